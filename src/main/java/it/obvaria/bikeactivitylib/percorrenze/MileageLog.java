/*
 * Shows and edits the mileage entries of one bike for one month of a year, read from the
 * mileagelog table and listed through ItemsAdapter. onCreate picks the starting month, CaricaDati
 * fills the month buttons and the list, and ButtonClickHandler moves between months and reloads.
 * Tapping a row stores its timestamp and elevation in fields that the later dialogs read: GPS rows
 * open an options dialog for viewing the track or deleting, while manual rows open a number prompt
 * whose value AggiornaKm saves. When m_bikeSituation reports its update finished, the listener set
 * in onCreate shows a toast and posts message 0, which onMessageReceived answers by setting result
 * 1 and reloading.
 */
package it.obvaria.bikeactivitylib.percorrenze;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.MileageUtils;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.tracce.VediTraccia;
import it.obvaria.bikeactivitylib.tracce.VediTracciaPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class MileageLog extends  CustomActivity   
{
    /**
     * Action code of the km prompt opened by ChiediPercorrenzePerData; DialogPressedButtonOk
     * matches on it to save the typed value.
     */
    public static final int DIALOG_RICHIESTA_KM_PER_DATA = 1000;

    /**
     * Year shown, as the string passed in the "anno" extra; it is parsed with Integer.valueOf and
     * spliced into SQL text, so it must be numeric.
     */
    private String m_currAnno = "";
    /**
     * Month shown, 1 to 12 as in the mileagelog mese column, unlike Calendar.MONTH, which starts
     * at 0.
     */
    private int m_currMese;

    /**
     * Purchase month and year of the bike, read once in onCreate; in the purchase year they set
     * the first month that can be reached.
     */
    private int meseAcquisto;
    private int annoAcquisto;

    private final static int DIALOG_CANCELLA_PERCORRENZA = 30;
    /**
     * Confirmation code for deleting a GPS-sourced row; besides the two log deletes it also clears
     * added_mileage on the matching track.
     */
    private final static int DIALOG_CANCELLA_PERCORRENZA_GPS = 40;
    /**
     * Timestamp in milliseconds, as text, of the last tapped row; the dialogs opened from that tap
     * use it to find, update or delete the row, so it must stay set until they close.
     */
    private String tsRigaSel = "";
    /**
     * Elevation values of the tapped row, passed back unchanged when its km are rewritten.
     */
    private String elevPos = "";
    private String elevNeg = "";
    Dialog m_dial;
    ItemsAdapter m_itemsAdapter;

    @Override
    public void onStart() {
    	super.onStart();

    	// Analytics failures are logged and swallowed so the activity still starts.
    	try {
   		FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);    	}
        catch (Exception e)
        {
            e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);
        }
    }

    @Override
    public void onStop() {
    	super.onStop();

    	// Ends the analytics session opened in onStart.
    	FlurryAgent.onEndSession(this);
    }
    
	@Override
	public void BackButtonPressed()
	{
		super.BackButtonPressed();
		finish();
	}

    @Override
    protected void onMessageReceived(int msg)
    {
        super.onMessageReceived(msg);

        // Every message except this one code marks the result as 1 for the caller and reloads the
        // current month; message 0 from the update listener takes this path.
        if (msg != 12123213)
        {
            this.setResult(1);
            CaricaDati();
        }

    }

    @Override
	public void onConfigurationChanged(Configuration arg0)
	{	
		MyLog.d(this.getApplicationContext(), "MileageLog"+m_portrait+".onConfigurationChanged");
		// The layout is inflated again before the superclass handles the change, and CaricaDati
		// then rebinds the new views, because the old views, their texts and the list adapter are
		// discarded.
		setContentView(R.layout.mileagelog);
		super.onConfigurationChanged(arg0);
		
		CaricaDati();
	}
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mileagelog);
		
		// From here on, uncaught exceptions on any thread go to SuperExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

    	FlurryUtils.flurryInsertActivity("MileageLog"+m_portrait);
    					
		m_currAnno = m_parametriPassati.getString("anno");
		
		// Registered once here; the toast text depends only on whether idTrack is empty, and
		// idTrack is set only when the GPS options dialog opens.
		m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
			@Override
			public void onUpdateMessagesFinished(boolean operationSuccess) 
			{
	    		if (idTrack.equals(""))
	    			MessageToast(getString(R.string.message_toast_percorrenza_salvata));
	    		else
	    			MessageToast(getString(R.string.message_toast_percorrenza_cancellata));
	    		
	    		// Message 0 reaches onMessageReceived, which reloads the list.
	    		PostMessage(0);
			}
		});


        Calendar cal = MiscUtils.getCalendar();
		
    	// Expects a parcobici row for m_idBici; an empty result makes get(0) throw.
    	Hashtable<String, String> rigaBici = m_db.FastExecuteQuery("select annoacquisto,meseacquisto from parcobici where id_bici = " + m_idBici).get(0);

    	meseAcquisto = Integer.valueOf(rigaBici.get("meseacquisto"));
    	annoAcquisto = Integer.valueOf(rigaBici.get("annoacquisto"));
		
		// The current year takes precedence over the purchase year and opens on today's month,
		// adding 1 because Calendar.MONTH is 0-based. In the purchase year the log opens on the
		// purchase month, say 5; any other year opens on January.
		if (m_currAnno.equals(""+cal.get(Calendar.YEAR)))
			m_currMese = cal.get(Calendar.MONTH) + 1;
		else if (Integer.valueOf(m_currAnno) == annoAcquisto)
			m_currMese = meseAcquisto;
		else	
			m_currMese = 1;

		CaricaDati();		
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (m_idBici.equals(""))
		{
			WriteDebugLog(getApplicationContext(),"Lost bike id: closing!");
			finish();
		}

	}

    Hashtable<String, String> m_hashAnnoPrec = null;
    int m_ultimoMeseValorizzato = -1;
		
	@Override
	public void CaricaDati()
	{
		super.CaricaDati();
		
		m_lu.TextView_SetText(fV(R.id.txtBike), "<B>"+m_descBici + "</B>");
		m_lu.TextView_SetText(fV(R.id.txtPercorrenze),getString(R.string.label_registropercorrenze)+" "+ m_currAnno);
        // The unit label follows the configured unit system.
        if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
        {
            m_lu.SetLocalizedText(fV(R.id.labelKm),getString(R.string.label_km));
        }
        else
        {
            m_lu.SetLocalizedText(fV(R.id.labelKm),getString(R.string.label_miglia));
        }

        m_globals.setCurrFirstVisiblePosition("-1");

		// The database is opened here and closed in finally, so it is closed even when the query
		// fails.
		m_db.OpenDb();
		
		Button botPrev = (Button) fV(R.id.btnPrevMonth);
		TextView botCur = (TextView) fV(R.id.btnCurMonth);
		Button botNext = (Button) fV(R.id.btnNextMonth);
				
		// The previous-month button stays inside the same year, so at month 1 it is hidden. In the
		// purchase year the bound is the purchase month instead: with meseAcquisto 4, month 5
		// shows the button (4 >= 4), but month 4 hides it (3 >= 4 fails).
		boolean mesePrecEseguitoNelloStessoAnno = m_currMese - 1 > 0;
        boolean mesePrecEseguitoNellAnnoAcquisto;

		if (Integer.valueOf(m_currAnno) == annoAcquisto)
		{
            mesePrecEseguitoNellAnnoAcquisto = m_currMese - 1 >= meseAcquisto;
			mesePrecEseguitoNelloStessoAnno = mesePrecEseguitoNellAnnoAcquisto;			
		}
				
		if (mesePrecEseguitoNelloStessoAnno)
		{
			botPrev.setVisibility(View.VISIBLE);
			
			botPrev.setText(m_decodifiche.decodificaMese(m_currMese-1));
		}
		else	
			botPrev.setVisibility(View.INVISIBLE);
		
		botCur.setText(m_decodifiche.decodificaMese(m_currMese));
		
		// Navigation forward stops at December; later months are not limited by today's date.
		if (m_currMese + 1 > 12)
			botNext.setVisibility(View.INVISIBLE);
		else
		{
			botNext.setVisibility(View.VISIBLE);
			
			botNext.setText(m_decodifiche.decodificaMese(m_currMese+1));
		}
				
		try
		{
			// Only rows with km above zero are listed, oldest first; the ids and the year are
			// concatenated into the SQL text.
			String sql = "select km, anno, mese, timestamp, fromgps,elevpos,elevneg from mileagelog where mileagelog.id_bici = " + m_idBici + " and mese = "+ m_currMese + " and anno= "+ m_currAnno + " and km>0 ";			
		
			sql += " order by timestamp asc";

			m_arrDati = m_db.ExecuteQuery(sql);		
		}
		catch (Exception e) {
			e.printStackTrace();
	    	SuperExceptionHandler.LogException(getApplicationContext(),e);
		}
		finally
		{
			m_db.CloseDb();			
		}

		ListView lv = (ListView)findViewById(R.id.listView1);
		lv.setItemsCanFocus(true);
		
		// Hides the list when the month has no entries and shows it otherwise.
		if (m_arrDati.size() == 0)
		{
		    ChangeViewVisibility(lv,false);
			ChangeViewVisibility(fV(R.id.listView1), false);
		}
		else 
		{
			ChangeViewVisibility(lv,true);
			ChangeViewVisibility(fV(R.id.listView1), true);
		}
		
        // A new adapter is built on each load over m_arrDati, so the list reflects the latest
        // query.
        m_itemsAdapter = 
        	new ItemsAdapter(getApplicationContext(), 
        	        R.layout.mileagelog_riga, m_arrDati);

        lv.setAdapter(m_itemsAdapter);
        
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) 
			{
				// Saves the scroll position so that AggiornaKm can restore it after a save.
				m_globals.setCurrFirstVisiblePosition(""+((ListView)findViewById(R.id.listView1)).getFirstVisiblePosition());
				
				// These fields carry the tapped row into the dialog handlers, which run later.
				tsRigaSel = DBUtils.getValue(m_arrDati, arg2, "timestamp");
				elevPos = DBUtils.getValue(m_arrDati, arg2, "elevpos");
				elevNeg = DBUtils.getValue(m_arrDati, arg2, "elevneg");
				
				// GPS rows open the options dialog even for a sold or dismissed bike, where
				// deletion is hidden; manual rows on such a bike open nothing.
				if (DBUtils.getValue(m_arrDati, arg2, "fromgps").equals("1"))
				{
					MostraDialogPercorrenzaMileagelog(arg2);
				}
				else
				{
					if (! isSoldOrDismissedBike())
						ChiediPercorrenzePerData(arg2);		
				}
			}
		});
        
        if (m_globals.getCurrFirstVisiblePosition() != -1)	
        	if (m_itemsAdapter.getCount() > m_globals.getCurrFirstVisiblePosition())
        		lv.setSelection(m_globals.getCurrFirstVisiblePosition());
	}
	
	String idTrack = "";
	
	/**
	 * Builds the options dialog for a GPS row: the track button works only when a track matches
	 * the row, and the delete button asks for confirmation with DIALOG_CANCELLA_PERCORRENZA_GPS.
	 */
	private void MostraDialogPercorrenzaMileagelog(int row)
	{
		m_dial = new Dialog(MileageLog.this);
		m_dial.setCancelable(true);
		m_dial.setTitle("");
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) 
			{

				
			}
		});
		  m_dial.setContentView(R.layout.dialog_opzionipercorrenza_mileagelog);
		  
		  ImageButton btnTraccia = (ImageButton) m_dial.findViewById(R.id.btnTraccia);
		  
		  // The track is matched by end time at whole-second precision, with both sides divided by
		  // 1000 using integer division: timestamps 1234567 and 1234999 both become 1234.
		  ArrayList<Hashtable<String, String>> rigaTrack =  m_db.FastExecuteQuery("select id_track from gpstrktesta where id_bici = "+ m_idBici + " and (end_time_ts/1000) = " + Long.parseLong(tsRigaSel)/1000);
		    
		  if (rigaTrack.size() > 0)
		  {
			  // The first matching track is used; idTrack also decides the toast text and whether
			  // a delete clears added_mileage.
			  idTrack = rigaTrack.get(0).get("id_track");
			  
			  btnTraccia.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v) 
  				{
  					try
  					{
  						m_dial.dismiss();
  					}
  					catch (Exception e) {
  						e.printStackTrace();
  				    	SuperExceptionHandler.LogException(getApplicationContext(),e);
  					}
  					
  					ApriTraccia();

  				}
  			});		  
		  }
		  else
		  {
			  // With no matching track, idTrack is reset so a value from an earlier tap does not
			  // carry over, and the track button is disabled.
			  idTrack = "";			  
			  btnTraccia.setEnabled(false);
		  }
				    
		  ImageButton btnElimina = (ImageButton) m_dial.findViewById(R.id.btnElimina);
		    
		  if (isSoldOrDismissedBike())
		  {
		      btnElimina.setVisibility(View.GONE);
		      m_dial.findViewById(R.id.labelElimina).setVisibility(View.GONE);
		  }
		  else
		  {
		      btnElimina.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v)
		            {
		                // The confirmation's OK comes back through DialogPressedButtonOk(int) with
		                // this code; the options dialog is closed either way.
		                ShowTwoButtonsDialog(getString(R.string.dialog_confermi_cancellazione_percorrenza), getString(R.string.buttons_rimuovi), getString(R.string.buttons_annulla), DIALOG_CANCELLA_PERCORRENZA_GPS);
		                try
		                {
		                    m_dial.dismiss();
		                }
		                catch (Exception e) {
		                    e.printStackTrace();
		                    SuperExceptionHandler.LogException(getApplicationContext(),e);
		                }
		            }
		        });
		    }
		    
		  m_dial.show();	
		  ApplyDialogStyle(m_dial);
	}

    /**
     * Opens the track viewer for idTrack, passed as the IdTrack extra, with request code 0.
     */
    private void ApriTraccia()
    {
    	Intent i;
    	
    	i = new Intent(getApplicationContext(),VediTraccia.class);
    	
    	i.putExtra("IdTrack", idTrack);
    	
		StartActivityForResult(VediTraccia.class,VediTracciaPortrait.class, i, 0);
    }
	

	/**
	 * Binds each mileagelog row to a mileagelog_riga view showing the weekday, day and time, the
	 * converted distance, and a GPS or manual icon.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {

		private ArrayList<Hashtable<String, String>> items;
        /**
         * One Calendar is shared by all rows; getView sets it from the row timestamp before
         * reading any field, so values do not leak between rows.
         */
        Calendar m_cal;
        MiscUtils utils;
        
		public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> items)
		{
				super(context, textViewResourceId, items);
				
		        this.items = items;

		        m_cal = MiscUtils.getCalendar();
		        
		        utils = new MiscUtils(getApplicationContext());
	    }

@Override
public View getView(int position, View convertView, ViewGroup parent)
{
// A recycled view is reused; a new one is inflated only when none is given.
View v = convertView;
if (v == null) {
    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    v = vi.inflate(R.layout.mileagelog_riga, null);
}

v.setVerticalFadingEdgeEnabled(true);
v.setHorizontalFadingEdgeEnabled(true);

v.setBackgroundResource(R.color.transparent);

    
// The timestamp must be numeric text, or Long.parseLong throws.
long timestamp = Long.parseLong(DBUtils.getValue(items,position,"timestamp"));
   						
m_cal.setTimeInMillis(timestamp);

String fromGps = DBUtils.getValue(items,position,"fromgps");

ImageView imgReminder = (ImageView)v.findViewById(R.id.imgOrigin);

if (fromGps.equals("1"))
	imgReminder.setImageResource(R.drawable.gps_w_mileage);
else
	imgReminder.setImageResource(R.drawable.mileage2);
								
// Hour and minute are zero-padded to two digits, so 7 and 5 become "07:05".
String hou = "" + m_cal.get(Calendar.HOUR_OF_DAY);
String min = "" + m_cal.get(Calendar.MINUTE);

if (hou.length() == 1)			
	hou = "0" + hou;

if (min.length() == 1)		
	min = "0" + min;

View txtView = v.findViewById(R.id.txtDateTime);
m_lu.TextView_SetText(txtView, "<B>"+MiscUtils.FirstUpperRestLower(m_decodifiche.decodificaGiorno(m_cal.get(Calendar.DAY_OF_WEEK))) + " " + m_cal.get(Calendar.DAY_OF_MONTH) +" " + getString(R.string.label_alle)+" "+hou+":"+min+"</B>");

// Stored km are converted to the display unit before formatting.
double km = m_bikeSituation.GetConvertedDistanceOnDouble(DBUtils.getValue(items,position,"km"));

txtView = v.findViewById(R.id.txtKm);						
m_lu.TextView_SetText(txtView, "<B>"+m_bikeSituation.DoubleToString(km)+"</B>");
    

m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
    
return v;

}
}
		
	/**
	 * Opens the numeric prompt for a manual row, titled with the unit, weekday, day and time of
	 * tsRigaSel and prefilled with the row's current distance in the display unit.
	 */
	private void ChiediPercorrenzePerData(int row)
	{
		Calendar cal = MiscUtils.getCalendar();
		
	    cal.setTimeInMillis(Long.parseLong(tsRigaSel));
		
    	kmAttuali = "" + m_bikeSituation.GetConvertedDistanceOnString(DBUtils.getNumericValue(m_arrDati,row,"km",true));

    	String preMsg = "";
    	
        // The weekday name is lowercased with the device locale because it follows the unit label
        // in the title.
        preMsg = m_decodifiche.decodificaGiorno(cal.get(Calendar.DAY_OF_WEEK)).toLowerCase(Locale.getDefault())+" "+cal.get(Calendar.DAY_OF_MONTH)+" "+getString(R.string.label_alle)+" ";

        String hou = "" + cal.get(Calendar.HOUR_OF_DAY);
		String min = "" + cal.get(Calendar.MINUTE);
		
		if (hou.length() == 1)			
			hou = "0" + hou;

		if (min.length() == 1)		
			min = "0" + min;

		preMsg += hou+":"+min;
		
		// Between metric and imperial, only the unit word of the title differs.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
		{
			ShowDialogAskForNumber6(MiscUtils.FirstUpperRestLower(getString(R.string.label_km)) + " " + getString(R.string.label_di) + " " + preMsg, kmAttuali, DIALOG_RICHIESTA_KM_PER_DATA,false,true);
		}
		else
	    	{
	    	ShowDialogAskForNumber6(MiscUtils.FirstUpperRestLower(getString(R.string.label_miglia)) + " " + getString(R.string.label_di) + " " + preMsg, kmAttuali, DIALOG_RICHIESTA_KM_PER_DATA,false,true);
	    	}
	
	}
	
	String kmAttuali = "";
	
	@Override
	public void DialogPressedButtonOk(int action, String textVal, String textVal2,
			boolean checkboxFlag) {
		
			// Day, hour and minute are derived again from tsRigaSel, so the rewritten entry keeps
			// its original time; month and year come from the page shown.
			if (action == DIALOG_RICHIESTA_KM_PER_DATA)
			{
				Calendar cal = MiscUtils.getCalendar();				
				cal.setTimeInMillis(Long.parseLong(tsRigaSel));
				
				AggiornaKm(textVal, ""+cal.get(Calendar.DAY_OF_MONTH),""+cal.get(Calendar.HOUR_OF_DAY),""+cal.get(Calendar.MINUTE));
			}		
	}

	/**
	 * Rewrites a row's distance: updateLog changes the mileagelog row identified by tsRigaSel,
	 * then insertMileage records the value for the same day and time; on success the list position
	 * is restored, the bike situation is regenerated and an analytics event is sent.
	 */
	private void AggiornaKm(String km, String giornoInserito, String oraInserita, String minutoInserito)
	{
		String kmLoc = km;

		// An empty entry is saved as 0; imperial input is converted to km first, so the value
		// written is in km.
		if (kmLoc.equals(""))
			kmLoc = "0";
		else
		{
	    	if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE)
	    		kmLoc = m_bikeSituation.GetKmFromMiles(km);
		}
		
		// BigDecimal throws NumberFormatException if the text is not a plain number.
		BigDecimal bkm = new BigDecimal(kmLoc);

		// aggiorno la percorrenza
        MileageUtils mileUtils = new MileageUtils(m_db);
		mileUtils.updateLog(m_idBici, m_currAnno, ""+m_currMese, bkm.toString(), tsRigaSel,false, false, true, elevPos, elevNeg);
		
		// Only the insert's outcome decides between success and the not-saved toast.
		boolean ret = mileUtils.insertMileage(m_idBici, m_currAnno, ""+m_currMese, giornoInserito, oraInserita, minutoInserito, bkm.toString(), false, false, true, elevPos, elevNeg);
		
		if (ret)
		{
            if (m_globals.getCurrFirstVisiblePosition() != -1)
            	if (m_itemsAdapter.getCount() > m_globals.getCurrFirstVisiblePosition())
            		((ListView)findViewById(R.id.listView1)).setSelection(m_globals.getCurrFirstVisiblePosition());
			
			m_bikeSituation.GenerateBikeSituation(m_idBici);

		    Map<String, String> parameters = new HashMap<String, String>();
			// The event records the value in km, after any conversion.
			parameters.put("km_inseriti", kmLoc);
			parameters.put("mese", ""+m_currMese);
			parameters.put("tipologia_bike", ""+m_globals.getTipologiaBici());			
			parameters.put("origine", "mileage_log");

			FlurryUtils.flurryOnEvent("mileage_inserted", parameters);
		}
		else
			MessageToast(getString(R.string.message_toast_percorrenza_non_salvata));

	}
	
    @Override
    public void DialogPressedButtonOk(int azione)
    {
    	boolean retOk = true;
    	
        super.DialogPressedButtonOk(azione);
        
        
        // Deletes the tapped entry: first its mileagelog row by timestamp, then the mileage row
        // whose day, hour and minute come from the same timestamp, and for GPS rows the
        // added_mileage flag on the matched track. Each step runs only if the previous one
        // succeeded.
        if (azione == DIALOG_CANCELLA_PERCORRENZA
        		|| azione == DIALOG_CANCELLA_PERCORRENZA_GPS)
        {
        	m_db.OpenDb();
    	
        	try
        	{
        		String sql = "delete from mileagelog where id_bici = " + m_idBici + " and mese = "+ m_currMese + " and anno = "+ m_currAnno+" and timestamp = "+tsRigaSel;
        			
        		retOk = m_db.ExecuteUpdate(sql);
        		
        		if (retOk)
        		{
        			Calendar cal = MiscUtils.getCalendar();
        			
        				cal.setTimeInMillis(Long.parseLong(tsRigaSel));
        			
        			sql = "delete from mileage where id_bici = " + m_idBici + " and mese = "+ m_currMese + " and anno = "+ m_currAnno+" and giorno = "+cal.get(Calendar.DAY_OF_MONTH)+" and ora = "+cal.get(Calendar.HOUR_OF_DAY)+" and minuto = " + cal.get(Calendar.MINUTE);
        			retOk = m_db.ExecuteUpdate(sql);
        		
            		if (retOk && (azione == DIALOG_CANCELLA_PERCORRENZA_GPS))
            		{
            			// When no track matched, the track update is skipped and retOk keeps the
            			// result of the previous step.
            			if (! idTrack.equals(""))
            			{
            				sql = "update gpstrktesta set added_mileage = 0 where id_bici = "+m_idBici+" and id_track = " + idTrack;
            			
            				retOk = m_db.ExecuteUpdate(sql);
            			}
            		}
        		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
            	SuperExceptionHandler.LogException(getApplicationContext(),e);
            	
    		}
    		finally
    		{
    			// Closed in finally whatever happened in the deletes.
    			m_db.CloseDb();			
    		}

        	if (retOk)
        	{
        		m_bikeSituation.GenerateBikeSituation(m_idBici);
        	}
            else
            	MessageToast(getString(R.string.message_toast_percorrenza_non_salvata));
        }
        
    }

	
	/**
	 * Moves one month back or forward and reloads; the 1 to 12 range is kept only by CaricaDati
	 * hiding the buttons at the limits.
	 */
	public void ButtonClickHandler(View v)
	{
		
		
		if (v.getId() == R.id.btnPrevMonth)
		{
			m_currMese -= 1;
			CaricaDati();
		}
		else if (v.getId() == R.id.btnNextMonth)
		{
			m_currMese += 1;
			CaricaDati();
		}
	}	

	@Override
	public void MenuButtonPressed()
	{
		super.MenuButtonPressed();

	}
}
