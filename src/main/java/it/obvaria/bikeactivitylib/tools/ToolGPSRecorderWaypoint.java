/*
 * Saves a waypoint at a position passed in by the caller, together with a name, description,
 * comment and point-of-interest type. CaricaDati reads the LAT, LON and ALT extras plus the
 * optional ISRECORDING and TRACKID. It shows the coordinates and fills the type spinner from a
 * resource list. Tapping a text field or its label opens ToolInserisciDatiPOI for editing, and
 * lastTextView remembers which field the returned text belongs to. SalvaEsci stores the waypoint
 * through GpxUtils and, when a track id was passed, links the new waypoint to that track before
 * closing.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.SpinnerSettingsBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.utils.LibGPSUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class ToolGPSRecorderWaypoint extends CustomActivity
{
    /**
     * Which text field is being edited in the external editor: 0 name, 1 description, 2 comment,
     * -1 none.
     */
    int lastTextView = -1;
	/**
	 * Position read from the launch extras in CaricaDati and used unchanged by SalvaEsci.
	 */
	double lat,lon,ele;
    public String m_portrait = "";
	/**
	 * Empty means there is no track to link; a non-empty value is parsed as an integer in
	 * SalvaEsci.
	 */
	String trackId = "";
	private MiscUtils miscUtils;
    private boolean isRecording =false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        m_isGPSDashboard=true;
    	super.onCreate(savedInstanceState);
        MyLog.d(getApplicationContext(),"ToolGPSRecorderWaypoint" + m_portrait + ".onCreate");
        FlurryUtils.flurryOnEvent("ToolGPSRecorderWaypoint" + m_portrait, null);
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
        setContentView(R.layout.tool_gpsrecorder_waypoint);
        // Created before CaricaDati, which uses it to format the elevation.
        miscUtils = new MiscUtils(getApplicationContext());
        CaricaDati();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        MyLog.d(getApplicationContext(),"ToolGPSRecorderWaypoint.onConfigurationChanged");
        // The layout is inflated again for the new configuration, so CaricaDati must run
        // afterwards and the typed texts are put back to refill every view.
        String nome = m_lu.View_getText(fV(R.id.txtNome));
        String descrizione = m_lu.View_getText(fV(R.id.txtDescrizione));
        String commento = m_lu.View_getText(fV(R.id.txtCommento));
        setContentView(R.layout.tool_gpsrecorder_waypoint);
    	super.onConfigurationChanged(newConfig);
        CaricaDati();
        m_lu.TextView_SetText(fV(R.id.txtNome), nome);
        m_lu.TextView_SetText(fV(R.id.txtDescrizione), descrizione);
        m_lu.TextView_SetText(fV(R.id.txtCommento), commento);
    }

    @Override
    public void CaricaDati()
    {
    	super.CaricaDati();
    	MyLog.d(getApplicationContext(),"ToolGPSRecorderWaypoint" + m_portrait + ".CaricaDati");
    	
    	try
    	{
    		// controllo se sto registrando un percorso
    		isRecording = m_parametriPassati.getString("ISRECORDING")!=null;
    		if (m_parametriPassati.getString("TRACKID")!=null)
    		{
    			// sono in fase di registrazione di un percorso esistente
        		trackId = m_parametriPassati.getString("TRACKID");    			
    		}

            m_lu.TextView_SetText(fV(R.id.txtBici), m_descBici);
            
            lat = m_parametriPassati.getDouble("LAT");
            // Coordinates stay in decimal degrees in the fields and are only shown in degrees,
            // minutes and seconds.
            m_lu.TextView_SetText(fV(R.id.txtLatitudine), LibGPSUtils.DegreesToDMS(lat));
            lon = m_parametriPassati.getDouble("LON");
            m_lu.TextView_SetText(fV(R.id.txtLongitudine), LibGPSUtils.DegreesToDMS(lon));
            ele = m_parametriPassati.getDouble("ALT");
            // Elevation is converted to the display unit and formatted with zero decimals,
            // followed by the matching metre or feet label.
            m_lu.TextView_SetText(fV(R.id.txtAltitudine), miscUtils.FormatNumber(m_bikeSituation.GetConvertedElevationOnDouble(ele),0,false) + getLabelMtFeet());

            // Kept as a field so SalvaEsci can map the selected spinner row back to its id.
            m_arrDati = new ArrayList<Hashtable<String,String>>();
    		// The poi_types resource lists entries separated by "|", each one "description,id".
    		// After sorting, an entry such as "Fountain,12" becomes a row with desc "Fountain" and
    		// id "12". An entry without a comma throws, and loading ends in the catch below.
    		String[] arrPoiTypes = sortBrands(getString(R.string.poi_types).split("\\|"));
            for (int i=0; i<arrPoiTypes.length; i++)
    		{
    			Hashtable<String, String> row = new Hashtable<String, String>();
    			String[] riga = arrPoiTypes[i].split("\\,");    			
    			row.put("id", riga[1]);
    			row.put("desc", riga[0]);
    			m_arrDati.add((Hashtable<String, String>)row.clone());
    		}

    		Hashtable<String, String> conversionTable = new Hashtable<String, String>();
            // Keys "0" to "19" all map to the same small geotag drawable, stored as its resource
            // id in string form.
            for (int i=0;i<20;i++)
            {
            	conversionTable.put(""+i,""+R.drawable.geotag_little);
            }

    		SpinnerSettingsBean spinnerSettings = new SpinnerSettingsBean();
    		spinnerSettings.setPrimaRigaVuota(false);
    		spinnerSettings.setColorTestoDropdown(getResources().getColor(R.color.orange));
    		spinnerSettings.setColorTestoSpinnerPrimaRiga(getResources().getColor(R.color.grey));
    		spinnerSettings.setColorTestoSpinnerSelezionato(getResources().getColor(R.color.black));
    		spinnerSettings.setSpinnerSimple(false); // mostro immagini    		

    		// The spinner shows each row's desc field next to an icon taken from conversionTable.
    		m_lu.SpinnerComplex_Carica(getApplicationContext(),
            		fV(R.id.spinnerPOIType), 
            		m_arrDati, 
            		"desc",
            		spinnerSettings,
            		conversionTable,
            		mFont);
    	}
		catch(Exception e)
		{
			e.printStackTrace();
	        SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
    }

	public void ButtonClickHandler(View view)
    {
    	// Reset on every click so a click that opens no editor leaves no field selected.
    	lastTextView = -1;
		Intent iDatiPOI = null;
		if (view.getId()==R.id.btnSalva)
		{
			// The name is the only required field; saving with an empty name only shows a message.
			if (m_lu.View_getText(fV(R.id.txtNome)).equals(""))
			{
   				MessageToast(getString(R.string.messagetoast_inserire_almeno_il_nome));
			}
			else
			{
				SalvaEsci();
			}
		}
		else if (view.getId()==R.id.txtNome || view.getId()==R.id.labelNome)
		{
			lastTextView = 0;
    	    iDatiPOI = new Intent(getApplicationContext(), ToolInserisciDatiPOI.class);
    	    // TIPODATO tells the editor which field it edits, as the same 0, 1 or 2 held in
    	    // lastTextView; TEXT carries the field's current content.
    	    iDatiPOI.putExtra("TIPODATO", ""+ lastTextView);
    	    iDatiPOI.putExtra("TEXT", m_lu.View_getText(fV(R.id.txtNome)));
		}
		else if (view.getId()==R.id.txtDescrizione || view.getId()==R.id.labelDescrizione)
		{
			lastTextView = 1;
    	    iDatiPOI = new Intent(getApplicationContext(), ToolInserisciDatiPOI.class);
    	    iDatiPOI.putExtra("TIPODATO", ""+ lastTextView);
    	    iDatiPOI.putExtra("TEXT", m_lu.View_getText(fV(R.id.txtDescrizione)));
		}
		else if (view.getId()==R.id.txtCommento || view.getId()==R.id.labelCommento)
		{
			lastTextView = 2;
    	    iDatiPOI = new Intent(getApplicationContext(), ToolInserisciDatiPOI.class);
    	    iDatiPOI.putExtra("TIPODATO", ""+ lastTextView);
    	    iDatiPOI.putExtra("TEXT", m_lu.View_getText(fV(R.id.txtCommento)));
		}
		if (iDatiPOI!=null)
		{
        	// Both the landscape and portrait editor classes are handed to the base helper
        	// together with request code 1.
        	StartActivityForResult(
        			ToolInserisciDatiPOI.class, 
        			ToolInserisciDatiPOIPortrait.class, 
        			iDatiPOI, 
        			1);
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// 99995 is the result code for which the editor's text is read from RetVal; any other
		// result leaves the fields unchanged.
		if (resultCode == 99995)
		{
	       	String retVal = intent.getExtras().getString("RetVal");
	        int iRes = -1;
	        // lastTextView selects the field to update, so it must still hold the value set when
	        // the editor was launched.
	        switch(lastTextView)
	        {
		        case 0:
		        	iRes = R.id.txtNome;
		        	break;
		        case 1:
		        	iRes = R.id.txtDescrizione;
		        	break;
		        case 2:
		        	iRes = R.id.txtCommento;
		        	break;
	        }
	        m_lu.TextView_SetText(fV(iRes), retVal);
 		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.d(getApplicationContext(),"ToolGPSRecorderWaypoint" + m_portrait + ".onResume");
    }

    @Override
    public void onStart()
    {
    	super.onStart();
    	// Recreated on each start, replacing the instance made in onCreate.
    	miscUtils = new MiscUtils(getApplicationContext());
        MyLog.d(getApplicationContext(),"ToolGPSRecorderWaypoint" + m_portrait + ".onStart");    	
    	try
    	{
        	FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
	        SuperExceptionHandler.LogException(getApplicationContext(), e);
    	}    	
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
        MyLog.d(getApplicationContext(),"ToolGPSRecorderWaypoint" + m_portrait + ".onPause");    	
    }

    @Override
    public void onStop()
    {
    	super.onStop();
        MyLog.d(getApplicationContext(),"ToolGPSRecorderWaypoint" + m_portrait + ".onStop");    	        
        FlurryAgent.onEndSession(this);            	
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
	    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean flagHandled;
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
        	// evito che venga visualizzato il menu standard  
        	flagHandled = true;
        }
        else
        {
            // Back discards the entered data without saving.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                flagHandled = false;
            }
            else
            {
            	flagHandled = super.onKeyDown(keyCode, event);
            }
        }
        return flagHandled;
    }
        
	@Override
	public void DialogPressedButtonCancel(int codice)
	{
        super.DialogPressedButtonCancel(codice);
	}
    
	/**
	 * Saves the waypoint with the current time and the position from the extras, passing
	 * isRecording through to SaveWaypoint. The activity closes only when every step succeeded.
	 * Otherwise it stays open with an error message so the user can try again.
	 */
	private void SalvaEsci()
	{
		boolean isOk;
	
		GpxUtils gUtil = new GpxUtils(m_db);
		gUtil.setIdBici(m_idBici);
		// The provider string only labels the Location; the time is passed separately to
		// SaveWaypoint.
		Location localizzazione = new Location("bike activity");
		localizzazione.setAltitude(ele);
		localizzazione.setLongitude(lon);
		localizzazione.setLatitude(lat);
		
		isOk = gUtil.SaveWaypoint(
    			getApplicationContext(),
    			System.currentTimeMillis(), 
    			localizzazione, 
    			m_lu.View_getText(fV(R.id.txtNome)), 
    			m_lu.View_getText(fV(R.id.txtDescrizione)), 
    			m_lu.View_getText(fV(R.id.txtCommento)), 
    			m_lu.Spinner_GetValue(fV(R.id.spinnerPOIType), m_arrDati, "id" ),
    			isRecording);

		// se sono in fase di registrazione di un percorso,
	    // devo collegare l'ultimo waypoint inserito con il percorso in via di registrazione
		if (isOk)
		{
			// From here on isOk also requires the optional linking step to succeed.
			isOk = false;
			if (!trackId.equals(""))
			{
				// The highest id_wpt is taken as the id of the waypoint just inserted. That holds
				// only if no row with a higher id was written in between.
				String sqlQuery = "select max(id_wpt) maxIdWpt from Waypoints";
				ArrayList<Hashtable<String,String>> rs = m_db.FastExecuteQuery(sqlQuery);
				String idWpt = rs.get(0).get("maxIdWpt");
				Hashtable<String, String> waypoints = new Hashtable<String, String>();
				// The link map holds one entry, keyed by waypoint id with the value "lat|lon", for
				// example "45.1|9.2".
				waypoints.put(idWpt, lat + "|" + lon);			
				isOk = gUtil.linkWaypointsToExistingTrack(waypoints, Integer.valueOf(trackId)).isOk();		
			}
			else
			{
				// With no track id there is nothing to link, so a successful save is enough.
				isOk = true;
			}
		}
		
		if (isOk)
		{
			MessageToast(getString(R.string.messagetoast_salvataggio_poi_ok));
			finish();			
		}
		else
		{
			MessageToast(getString(R.string.messagetoast_salvataggio_poi_ko));
		}
	}

}
