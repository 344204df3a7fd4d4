/*
 * Map overlay holding LibCustomOverlayItem markers. Tapping one shows a dialog with its details
 * and a button that starts navigation to it, falling back to a web maps address and then to an
 * error toast. onTap stores the tapped point in curLoc, which the navigation methods read when the
 * button is pressed. Only the two-argument constructor sets mContext, which onTap needs for the
 * dialog.
 */
package it.obvaria.gpslib.mapv1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;

import it.obvaria.gpslib.beans.LibPOIBean;
import it.obvaria.gpslibrary.R;

import java.util.ArrayList;

public class LibMappaPOIOverlay extends ItemizedOverlay<LibCustomOverlayItem> 
{
    private ArrayList<LibCustomOverlayItem> mOverlays = new ArrayList<LibCustomOverlayItem>();
    Context mContext;
    
    public LibMappaPOIOverlay(Drawable defaultMarker) 
    {
	  super(boundCenterBottom(defaultMarker));
    }
    
	  public LibMappaPOIOverlay(Drawable defaultMarker, Context context) 
	  {
		  super(boundCenterBottom(defaultMarker));
		  mContext = context;
	  }
	  
	  /**
	   * populate is called after every add so the base overlay rebuilds its items from createItem
	   * and size; each add repopulates the whole list.
	   */
	  public void addOverlay( LibCustomOverlayItem overlay)
	  {
	    mOverlays.add(overlay);
	    populate();
	  }
	  
	  @Override
	  protected LibCustomOverlayItem createItem(int i) 
	  {
	    return mOverlays.get(i);
	  }
	
	  @Override
	  public int size() 
	  {
	    return mOverlays.size();
	  }
	  
	  /**
	   * Point of the most recent tap, shared with NavigateTo and NavigateToAlternate so the
	   * dialog's navigate button targets that item.
	   */
	  private Location curLoc;
	  
	  @Override
	  protected boolean onTap(int index) 
	  {
	    LibCustomOverlayItem item = mOverlays.get(index);
	    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

	    curLoc = new Location("tap");
	    
	    // Converts microdegrees to degrees; the cast comes before the division, so 45123456 gives
	    // 45.123456 rather than an integer 45.
	    curLoc.setLatitude( (double) item.getPoint().getLatitudeE6()/1000000 );
	    curLoc.setLongitude(  (double) item.getPoint().getLongitudeE6()/1000000);

	    LibPOIBean poiBean = item.getPoiBean();
	    String msg = "";
	    
	    Resources res =  mContext.getResources();
	    
	    dialog.setTitle( poiBean.getLabel() );
	    
    	// Waypoints show symbol in upper case, name, then description and comment sections only
    	// when non-empty, then coordinates; other points show date and time before the
    	// coordinates. Displayed coordinates come from the POI bean, not the marker point.
    	if (item.isWaypoint())
    	{
    		msg += item.getSym().toUpperCase() + "\n";
    		msg += item.getName() + "\n\n";
    		
    		if (!item.getDesc().equals("")) 
    		{
    			msg += res.getString(R.string.lib_label_descrizione) + ":" +"\n";
    			msg += item.getDesc() + "\n\n";
    		}
    		if (!item.getCmt().equals("")) 
    		{
    			msg += res.getString(R.string.lib_label_commento) +":" + "\n";
    			msg += item.getCmt() + "\n\n";
    		}

            msg += poiBean.getLatitude() + "\n";
            msg += poiBean.getLongitude() + "\n";
            msg += poiBean.getAltitude();
	    }
	    else
	    {
            msg += poiBean.getDateTime() + "\n\n";
            msg += poiBean.getLatitude() + "\n";
            msg += poiBean.getLongitude() + "\n";
            msg += poiBean.getAltitude();
	    }

	    dialog.setMessage(msg);
	    // A null listener makes the positive button just dismiss the dialog; only the negative
	    // button navigates.
	    dialog.setPositiveButton(res.getString(R.string.lib_buttons_chiudi), null);
	    dialog.setNegativeButton(mContext.getString(R.string.lib_buttons_vai), new DialogInterface.OnClickListener() 
	    {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				NavigateTo();
			}
		});

	    Dialog dial = dialog.create();
	    dial.show();
	    
	    return true;
	  }
	  
	  /**
	   * Opens a navigation URI in car mode; if no app handles it, startActivity throws and the web
	   * maps address is tried instead.
	   */
	  private void NavigateTo()
	  {
		    double lat = curLoc.getLatitude();
		    double lon = curLoc.getLongitude();
			try
			{
			    Intent i = new Intent(android.content.Intent.ACTION_VIEW,
			    Uri.parse("google.navigation:ll=" + lat + "," + lon
			    + "&mode=c"));
			    mContext.startActivity(i);
			}
			catch(Exception ex)
			{
				NavigateToAlternate();
			}	    
	  }
	  
	  /**
	   * Last resort: opens a maps URL with the point as destination, and shows a toast if that
	   * also fails.
	   */
	  private void NavigateToAlternate()
	  {
		    double lat = curLoc.getLatitude();
		    double lon = curLoc.getLongitude();
		    
			try
			{
			    Intent intent = new Intent(Intent.ACTION_VIEW, 
			    		Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lon));
			    mContext.startActivity(intent);
			}
			catch(Exception ex)
			{
				Toast.makeText(mContext, mContext.getString(R.string.lib_message_toast_error_navigatore), Toast.LENGTH_SHORT).show();
			}	    
	  }
}
