/*
 * Shows the recorded GPS tracks of one bike, or of all bikes, for one year, filtered by favourites
 * and search text, and starts the actions on them: recording, opening, importing, exporting,
 * deleting and adding their distance to the mileage log. CaricaAnni queries the start timestamps
 * to build the year spinner with per-year counts and settles choosenYear; CaricaDati then loads
 * the rows for that year into the list. Both must run again after any filter or data change, and
 * onMessageReceived does this for generic message ids. The delete, export and mileage actions go
 * through ToolSelezionaTracce and come back in onActivityResult as a "returnedAction" plus a
 * comma-separated id list. Importing takes two passes through ImportaTraccia: a parse that asks
 * for confirmation, then, from DialogPressedButtonOk, a background import that reuses the parsed
 * fields.
 */
package it.obvaria.bikeactivitylib.tracce;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;
import com.skydoves.balloon.Balloon;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.SpinnerSettingsBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.MileageUtils;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.tasks.ExportTracceTask;
import it.obvaria.bikeactivitylib.tasks.ImportaTracciaTask;
import it.obvaria.bikeactivitylib.tools.ToolFileDialog;
import it.obvaria.bikeactivitylib.tools.ToolFileDialogPortrait;
import it.obvaria.bikeactivitylib.tools.ToolGPSRecorder;
import it.obvaria.bikeactivitylib.tools.ToolGPSRecorderPortrait;
import it.obvaria.bikeactivitylib.tools.ToolSelezionaTracce;
import it.obvaria.bikeactivitylib.tools.ToolSelezionaTraccePortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.bikeactivitylib.utils.XMLAdvancedUtils;
import it.obvaria.gpslib.beans.GPXTrackInfoBean;
import it.obvaria.gpslib.beans.TrackDataBean;
import it.obvaria.gpslib.utils.LibGPSUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class ElencoTracce extends CustomActivity {



	/**
	 * Request codes passed to RequestPermission or ShowExplanationsDialog;
	 * onRequestPermissionsResult acts on TARGET_EXPORT_GPS and TARGET_NEW_GPS only.
	 */
	private static final int TARGET_EXPORT_GPS = 1;

	private static final int TARGET_IMPORT_GPS = 2;

	private static final int TARGET_NEW_GPS = 3;

	/**
	 * Dialog ids handed to the two-button and find dialogs and returned to DialogPressedButtonOk
	 * to tell which confirmation was pressed.
	 */
	private static final int DIALOG_IMPORTA_TRACCIA = 10;

	private static final int DIALOG_FIND_IN_TRACKS = 20;

	private static final int ACTION_DELETE = 1;

	private static final int ACTION_EXPORT = 2;
	

	/**
	 * Holds the raw timestamp rows of the query while CaricaAnni runs, then the spinner entries
	 * with keys "desc_year" and "year".
	 */
	ArrayList<Hashtable<String,String>> arrYears;
	
	/**
	 * Stays -1 until onCreate sets it to the current year; CaricaAnni replaces it when the
	 * filtered tracks have no row for it.
	 */
	private int choosenYear = -1;
	
	/**
	 * Both flags are put into the queries of CaricaAnni and CaricaDati, so a change to either must
	 * be followed by both calls.
	 */
	private boolean onlyFavorite = false;
	private boolean showAllBikes = false;
	
    /**
     * Set by the parse pass of ImportaTraccia and read again by the confirm pass; the same holds
     * for trackInfoBean, trackName and trackAuthor.
     */
    String tracciaImportPathAndFile;
	private ItemsAdapter m_itemsAdapter;
	GPXTrackInfoBean trackInfoBean = null;
	
	String trackName ="";
	String trackAuthor = "";

	/**
	 * Hint balloons for the favourites and new-track buttons, chained by onMessageReceived and
	 * onBalloonClick.
	 */
	public Balloon balloonPr = null;
	public Balloon balloonRe = null;
	


	/**
	 * The layout is inflated again, so the spinner and list are empty and lose their listeners
	 * until CaricaAnni and CaricaDati fill them again.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {    

		MyLog.d(getApplicationContext(),"ElencoTracce.onConfigurationChanged");
  	    setContentView(R.layout.elencotracce);
        super.onConfigurationChanged(newConfig);    
        CaricaAnni();
        CaricaDati();
    }


	/**
	 * Installs the app-wide uncaught exception handler, then shows the current year so the first
	 * load lands on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryUtils.flurryOnEvent("ElencoTracce"+m_portrait, null);
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext())); 
		setContentView(R.layout.elencotracce);
		choosenYear = MiscUtils.getCalendar().get(Calendar.YEAR);
		CaricaAnni();
		CaricaDati();
	}

	
	 /**
	  * Pairs with onStop so each visible period is one analytics session; a start failure is
	  * logged and does not stop the screen.
	  */
	 public void onStart() {
	    super.onStart();
	    try {
	    	FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
	    }  catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(),e);
		}
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	  }

	
	
	

	
	/**
	 * Confirming the import dialog runs the real import of the file kept by the parse pass;
	 * confirming the find dialog reloads with the new search text.
	 */
	@Override
	public void DialogPressedButtonOk(int DialogType) {
		super.DialogPressedButtonOk(DialogType);
		switch (DialogType) {

		case DIALOG_IMPORTA_TRACCIA:
			ImportaTraccia(tracciaImportPathAndFile, false);
			break;
		case DIALOG_FIND_IN_TRACKS:
			CaricaAnni();
			CaricaDati();
			break;

		}
		
	}

	
	
	/**
	 * Builds the year spinner from the timestamps of the tracks that pass the current bike,
	 * favourite and search filters, and adjusts choosenYear to a year it lists.
	 */
	public void CaricaAnni(){
		
		if (arrYears != null){
			arrYears.clear();
		}
		// "where 1=1" lets each optional filter start with " and " whatever filters come before
		// it.
		String SqlQuery = "select start_time_ts ts from GpsTrkTesta where 1=1";
		if (!showAllBikes){
			SqlQuery = SqlQuery + " and id_bici = " + m_idBici;
		}
		if (onlyFavorite){
			SqlQuery = SqlQuery + " and favorite = 1";
		}
		if (m_lastFindText != null && ! m_lastFindText.equals("")){
			// The search text is uppercased and its single quotes are doubled so it stays inside
			// the SQL string literal; it is matched against name, description and tags.
			SqlQuery = SqlQuery + " and ( upper(name) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") + "%' or upper(description) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") + "%' " 
					+ " or upper(tags) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") + "%'  ) ";
		}
		SqlQuery = SqlQuery + " order by start_time_ts desc";
		MyLog.d(getApplicationContext(),"Carica Anni: " + SqlQuery);
		// Rows come newest first, so all tracks of one year follow one another and the counting
		// loop below only has to notice when the year changes.
		arrYears = m_db.FastExecuteQuery(SqlQuery);
		
		Calendar calTemp;
		calTemp = MiscUtils.getCalendar();
		
		String year = "";
		String countYear = "";
		// Seeded with the current year so that year is always the first entry, even with no tracks
		// in it.
		String combinedYear = MiscUtils.getCalendar().get(Calendar.YEAR) + "|";
		String combinedCount = "";
		int count = 0;
		// Counts runs of equal years: with current year Y and rows in Y, Y, Y-1, the counts go 1,
		// 2, then Y-1 is new, so "2|" is appended and count restarts at 1. Result "Y|Y-1|" and
		// "2|1". If the first row is older than Y, a "0" is appended for Y.
		for (int idx = 0; idx < arrYears.size(); idx++){
			calTemp.setTimeInMillis(Long.parseLong(arrYears.get(idx).get("ts")));
			year = "" + calTemp.get(Calendar.YEAR);
			if (!combinedYear.contains(year)){
				countYear = "" + count;
				combinedYear = combinedYear + calTemp.get(Calendar.YEAR) + "|";
				combinedCount = combinedCount + countYear + "|";
				count = 1;
			}
			else{
				count = count + 1;
			}
		}
		// Closes the last run; with no rows at all this gives combinedCount "0" and a single entry
		// for the current year with count 0.
		combinedCount = combinedCount + count;
		
		arrYears.clear();
		// Drops the trailing "|" so the split yields exactly one entry per year, matching the
		// entries of arrCount index by index.
		combinedYear = combinedYear.substring(0,combinedYear.length()-1);
		String[] arrYear = combinedYear.split("\\|");
		String[] arrCount = combinedCount.split("\\|");

		
		
		// Each entry gets a display label with its count, e.g. "… Y (2)", and the bare year that
		// Spinner_SetToValue and Spinner_GetValue look up.
		for (int idx = 0; idx < arrYear.length;idx++){
			Hashtable<String,String> map = new Hashtable<String,String>();
			year = arrYear[idx];
			map.put("desc_year",getString(R.string.label_elencotracce) + " " +year + " (" + arrCount[idx] + ")" );
			map.put("year",year);
			arrYears.add((Hashtable<String, String>) map.clone());
		}
		
		
    	// One identical icon for each position up to 40.
    	Hashtable<String,String> mapIconSpinner = new Hashtable<String,String>();
		for (int idx = 0; idx < 40;idx++){
			mapIconSpinner.put(""+idx,""+R.drawable.gps_foo_right);
		}

    	SpinnerSettingsBean spinnerSettingsBean = new SpinnerSettingsBean();
    	spinnerSettingsBean.setPrimaRigaVuota(false);
    	spinnerSettingsBean.setColorTestoDropdown(getResources().getColor(R.color.orange));
    	spinnerSettingsBean.setColorTestoSpinnerPrimaRiga(getResources().getColor(R.color.black));
    	spinnerSettingsBean.setColorTestoSpinnerSelezionato(getResources().getColor(R.color.black));
    	spinnerSettingsBean.setSpinnerSimple(true);
    	Spinner spinner = (Spinner)fV(R.id.spinnerAnni);
		m_lu.SpinnerComplex_Carica(getApplicationContext(), spinner, arrYears, "desc_year",spinnerSettingsBean,mapIconSpinner,mFont);
		
		
		
		
		// If the chosen year has no tracks under the current filters, it falls back to the first
		// four characters, i.e. the current year, which the spinner shows first. Otherwise the
		// spinner is moved only when the year is not already first.
		if (! combinedYear.contains("" + choosenYear)){
			choosenYear = Integer.valueOf(combinedYear.substring(0,4));
		}
		else{
			if (!combinedYear.startsWith( "" + choosenYear)){
				m_lu.Spinner_SetToValue(spinner,arrYears,"year","" + choosenYear);
			}
		}
		
		// The selection listener is attached only on the first touch, so the selection the spinner
		// reports when it is filled or set here does not trigger an extra CaricaDati.
		spinner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				SpinnerAttachOnSelectedEvent();
				return false;
			}
		});
	}
	
	/**
	 * Attaches the year listener once per spinner instance; later touches find it set and only
	 * log. After setContentView the new spinner has none, so it is attached again.
	 */
	private void SpinnerAttachOnSelectedEvent() {
		
		Spinner spinner = (Spinner)fV(R.id.spinnerAnni);
		if (spinner.getOnItemSelectedListener() == null){
			MyLog.d(getApplicationContext(), "setOnItemSelectedListener set");
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
			    	// Reads the "year" value of the selected entry from arrYears, so arrYears must
			    	// still hold the list the spinner was filled with.
			    	choosenYear = Integer.valueOf(m_lu.Spinner_GetValue(fV(R.id.spinnerAnni), arrYears, "year"));

					CaricaDati();
				}
				
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
			});
		}
		else{
			MyLog.d(getApplicationContext(), "setOnItemSelectedListener already set");
		}

	}


	/**
	 * Loads the tracks of choosenYear, joined to their bike row, with the same bike, search and
	 * favourite filters as CaricaAnni. It then rebinds the list and its click handler and
	 * registers the reload that runs after mileage messages are saved.
	 */
	public void CaricaDati(){
		super.CaricaDati();
		MyLog.d(getApplicationContext(), "CaricaDati");

		if (!showAllBikes){
			m_lu.TextView_SetText(fV(R.id.txtBici), "<b>" + m_descBici + "</b>");
		}
		else{
			m_lu.TextView_SetText(fV(R.id.txtBici), "<b>"+getString(R.string.label_tutte_le_mie_bici)+"</b>");
		}


		
		// The find icon shows its active form whenever a search text is set, as a reminder that
		// the list is filtered.
		fV(R.id.labelElencoTracce).setVisibility(View.GONE);

		ImageButton btnFind = (ImageButton)fV(R.id.btnFind);
		btnFind.setImageDrawable(getResources().getDrawable(m_lastFindText.equals("")?R.drawable.find:R.drawable.find_active));

		// ifnull turns a missing Strava flag into '0', which the row adapter checks; getTSInterval
		// supplies the time condition for the chosen year.
		String SqlQuery = "select *, ifnull(sent_to_strava,'0') sent_to_strava from GpsTrkTesta t, ParcoBici p where " + getTSInterval(choosenYear);
		SqlQuery = SqlQuery + " and t.id_bici = p.id_bici ";
		if (!showAllBikes){
			SqlQuery = SqlQuery + " and t.id_bici = " + m_idBici;
		}
		if (m_lastFindText != null && ! m_lastFindText.equals("")){
			SqlQuery = SqlQuery + " and ( upper(name) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") + "%' or upper(description) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") + "%' " 
					+ "  or upper(tags) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") + "%'  ) ";
		}
		
		if (onlyFavorite){
			SqlQuery = SqlQuery + " and favorite = 1";
		}
		

		SqlQuery = SqlQuery + " order by start_time_ts desc";
		m_arrDati = m_db.FastExecuteQuery(SqlQuery);
		
		// With no rows the grey container is made invisible, not gone, so the layout keeps its
		// space.
		if (m_arrDati.size() == 0){
			fV(R.id.customGreyLayout).setVisibility(View.INVISIBLE);
		}
		else{
			fV(R.id.customGreyLayout).setVisibility(View.VISIBLE);
		}


		ListView lv1 = (ListView)fV(R.id.listView1);
		
		lv1.setItemsCanFocus(true);
		m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elencotracce_riga, m_arrDati);
		lv1.setAdapter(m_itemsAdapter);
		lv1.setTextFilterEnabled(true);
		lv1.setDividerHeight(0);
		
		// Before opening a track the first visible row is saved globally, so the next CaricaDati
		// scrolls back to it.
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				m_globals.setCurrFirstVisiblePosition(""+((ListView)
						ElencoTracce.this.findViewById(R.id.listView1)).getFirstVisiblePosition());
				ApriTraccia(pos);
			}
		});

		// The saved position is restored only when the new list is long enough; -1 means none was
		// saved.
		if (m_globals.getCurrFirstVisiblePosition() != -1){
			if (m_itemsAdapter.getCount() > m_globals.getCurrFirstVisiblePosition()){
				lv1.setSelection(m_globals.getCurrFirstVisiblePosition());
			}
		}
		
				
		// Cleared before being set so only this screen's reload listener is active; on success the
		// mileage change is reloaded through both load methods.
		m_bikeSituation.setUpdateMessagesFinishedListener(null);
		m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
			
			@Override
			public void onUpdateMessagesFinished(boolean result) {
				if (result){
					MessageToast(getString(R.string.message_toast_percorrenza_salvata));

					CaricaAnni();
					CaricaDati();
		       }
				else {
					MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
				}
			}
		});

		
		// A sold or dismissed bike gets the disabled record icon; ButtonClickHandler ignores the
		// record button in the same case.
		if (this.isSoldOrDismissedBike()){
			ImageButton btnNew = (ImageButton)fV(R.id.btnNuovaTraccia);
			btnNew.setImageDrawable(getResources().getDrawable(R.drawable.gps_icon_disabled));
		}

	}

	
	/**
	 * Sends the id_track of the tapped row to VediTraccia, or its portrait variant.
	 */
	private void ApriTraccia(int indice) {
		
		String idTrack = m_arrDati.get(indice).get("id_track");
		Intent intent = new Intent(getApplicationContext(),VediTraccia.class);
	    intent.putExtra("IdTrack", idTrack);

		StartActivityForResult(VediTraccia.class,VediTracciaPortrait.class, intent, 0);
	
	}
	
	

	public void BackButtonPressed(){
		super.BackButtonPressed();
		VediBici();
	}
	

	
	/**
	 * Dispatches all button clicks of the layout by view id.
	 */
	public void ButtonClickHandler(final View src) {
		
		int IdBtn = src.getId();
		
		if (IdBtn == R.id.btnOpzioni){
			MostraOpzioni();
		} else if (IdBtn == R.id.btnNuovaTraccia){
			DestroyBalloons(balloonRe,true);

			// Recording asks first for fine location, then for background location; the same
			// request code is used for both, and recording starts only when neither is missing.
			if (!isSoldOrDismissedBike()){

				String message = getString(R.string.rationale_localization);
				String perm = Manifest.permission.ACCESS_FINE_LOCATION;

				int requestId = TARGET_NEW_GPS;

				if (HasMissingPermission(perm)) {
					if (ShouldShowExplanations(perm)) {
						ShowExplanationsDialog(perm, message, requestId);
					} else {
						RequestPermission(perm, requestId);
					}
				} else { // have fine localization permission

					message = getString(R.string.rationale_background_localization);

					if (IsMissingBackgroundPermission()) {
						perm = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
						if (ShouldShowExplanations(perm)) {
							ShowExplanationsDialog(perm, message, requestId);
						} else {
							RequestPermission(perm, requestId);
						}
					} else { // have both localization permissions
						RegistraGPSTrack();
					}
				}

			}
		} else if (IdBtn == R.id.btnOfficina){
			ElencoComponenti(true);
		} else if (IdBtn == R.id.btnKmMensili){
			m_globals.setFromMainMenu(false);
			ElencoAnniPercorrenze(true,true);
		} else if (IdBtn == R.id.btnFind){
			// The find dialog returns as DIALOG_FIND_IN_TRACKS; showAllBikes tells it whether to
			// search all bikes.
			ShowDialogFind(DIALOG_FIND_IN_TRACKS, CustomActivity.tagsToBeFind.tracce,showAllBikes);
		}else if (IdBtn == R.id.btnPreferiti){
			DestroyBalloons(balloonPr,true);

			// Toggles the favourite filter; the icon shows the outline form while only favourites
			// are listed.
			onlyFavorite = !onlyFavorite;
			
			ImageButton btnPreferiti = (ImageButton)src;
			btnPreferiti.setImageDrawable(getResources().getDrawable(onlyFavorite?R.drawable.favorite_outline:R.drawable.favorite));
			
			
			CaricaAnni();
			CaricaDati();
			
		}
		
		
	}

	private void RegistraGPSTrack() {
		m_globals.setFromMainMenu(false);
		StartActivityForResult(ToolGPSRecorder.class,ToolGPSRecorderPortrait.class, 0);
	}
	

	public void MenuButtonPressed(){
		super.MenuButtonPressed();
		MostraOpzioni();
	}


	/**
	 * Acts only when the first result is a grant. A grant of fine location starts recording
	 * directly, without checking background location again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if ((permissions.length > 0) && (grantResults.length > 0) &&
			 grantResults[0] == PackageManager.PERMISSION_GRANTED){

			switch (requestCode){
				case TARGET_EXPORT_GPS:
					CheckEsportaTracce();
					break;
				case TARGET_NEW_GPS:
					RegistraGPSTrack();
					break;
			}
		}
	}

	/**
	 * Builds the options dialog anew on each call; each button dismisses it first, with failures
	 * only logged, then starts its action.
	 */
	private void MostraOpzioni() {
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_opzioni));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
		    public void onDismiss(DialogInterface arg0) {

			}
		});
		m_dial.setContentView(R.layout.dialog_opzionielencotracce);
		ImageButton btnMileageTrack = (ImageButton) m_dial.findViewById(R.id.btnAddMileage);
		btnMileageTrack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					m_dial.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(),e);
				}
				CheckAddMileage();
			}
		});
		
		ImageButton btnCancellaGpx = (ImageButton) m_dial.findViewById(R.id.btnElimina);
		btnCancellaGpx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					m_dial.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(),e);
				}
				CheckCancellaTracce();
			}
		});
		
		ImageButton btnImportaGpx = (ImageButton) m_dial.findViewById(R.id.btnImporta);
		btnImportaGpx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					m_dial.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(),e);
				}
				// Above API 29 the import uses the system document picker, whose result comes back
				// as request 201124. Older versions need storage permission and use the in-app
				// file dialog.
				if (Build.VERSION.SDK_INT > 29){
					performFileSearch(getString(R.string.label_traccia),"gpx");
				}
				else{
					String message = getString(R.string.rationale_storage_tracks);
					String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;

					int requestId = TARGET_IMPORT_GPS;

					if (HasMissingPermission(perm)){
						if (ShouldShowExplanations(perm)) {
							ShowExplanationsDialog(perm, message, requestId);
						} else {
							RequestPermission(perm, requestId);
						}
					}
					else{ // have storage permissions
						FileDialogGPX();
					}
				}
			}

		});


		ImageButton btnShowTracksAllBikes = (ImageButton) m_dial.findViewById(R.id.btnShowTracksAllBikes);
		// In the free build the all-bikes toggle and its label are hidden, so showAllBikes stays
		// false.
		if (LibProjectConstants.IS_FREE_VERSION){
			m_dial.findViewById(R.id.labelShowTracksAllBikes).setVisibility(View.GONE);
			btnShowTracksAllBikes.setVisibility(View.GONE);
		}
		else{
			btnShowTracksAllBikes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						m_dial.dismiss();
					}catch (Exception e) {
						e.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(),e);
					}
					// Toggles between the current bike and all bikes; the icon and both queries
					// follow the flag.
					showAllBikes = !showAllBikes;
					ImageButton btnShowTracksAllBikes = m_dial.findViewById(R.id.btnShowTracksAllBikes);

					btnShowTracksAllBikes.setImageDrawable(getResources().getDrawable(showAllBikes?R.drawable.parcobici_on:R.drawable.parcobici));

					CaricaAnni();
					CaricaDati();

				}
			});
			btnShowTracksAllBikes.setImageDrawable(getResources().getDrawable(showAllBikes?R.drawable.parcobici_on:R.drawable.parcobici));
	
		}



		m_dial.show();
		ApplyDialogStyle(m_dial);

	}



	/**
	 * Opens the in-app picker on the public download folder for .gpx files; its result comes back
	 * with resultCode 201123.
	 */
	private void FileDialogGPX(){
		  Bundle bundle = new Bundle();
		  bundle.putString("file_type","gpx");
		  bundle.putString("START_PATH", StorageUtils.PUBLIC_DOWNLOAD_FOLDER);
		  StartActivityForResult(ToolFileDialog.class,ToolFileDialogPortrait.class, bundle, 1);
	}



	/**
	 * Each Check method opens the track selector only when the list has rows, passing the chosen
	 * year and search text. The "forDelete" or "forMileage" flag selects the mode, and with
	 * neither it is the export selection.
	 */
	private void CheckCancellaTracce() {
		if (m_arrDati.size() > 0){
			Bundle bundle = new Bundle();
			bundle.putString("forDelete", "true");
			bundle.putString("YEAR",""+choosenYear);
			bundle.putString("FILTER",m_lastFindText);
			StartActivityForResult(ToolSelezionaTracce.class, ToolSelezionaTraccePortrait.class,bundle, 0);
		}

	}
	
	private void CheckEsportaTracce() {
		if (m_arrDati.size() > 0){
			Bundle bundle = new Bundle();
			bundle.putString("YEAR",""+choosenYear);
			bundle.putString("FILTER",m_lastFindText);
			StartActivityForResult(ToolSelezionaTracce.class, ToolSelezionaTraccePortrait.class,bundle, 0);
		}

	}
	
	private void CheckAddMileage() {
		if (m_arrDati.size() > 0){
			Bundle bundle = new Bundle();
			bundle.putString("forMileage", "true");
			bundle.putString("YEAR",""+choosenYear);
			bundle.putString("FILTER",m_lastFindText);
			StartActivityForResult(ToolSelezionaTracce.class, ToolSelezionaTraccePortrait.class,bundle, 0);
		}

	}


	/**
	 * Branches mostly on resultCode, not requestCode: 99995 from the track selector, 201123 from
	 * the file dialog, plus request 201124 from the document picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// A picked document is copied into the app folder by a background task limited to
		// WANTED_EXTENSION; the copied file is parsed when message 347241 arrives.
		if (requestCode == 201124) {
			if (resultCode == Activity.RESULT_OK) {
				CopyFileToAppDirTask task = new CopyFileToAppDirTask();
				task.SetAllowedExtension(WANTED_EXTENSION);
				task.execute(data.getData());

			}
		}else if (resultCode == 99995){
		   // The selector returns an action name and its chosen track ids as a comma-separated
		   // "returnedVal"; "saved_or_deleted" only needs a reload.
		   if (data.getExtras().getString("returnedAction").equals("delete")){
			   CancellaTracce(data.getExtras().getString("returnedVal"));
		   } else if (data.getExtras().getString("returnedAction").equals("send")){
			   EsportaTracce(data.getExtras().getString("returnedVal"));
		   } else if (data.getExtras().getString("returnedAction").equals("mileage")){
			   CaricaMileageTracce(data.getExtras().getString("returnedVal"));
		   }else if (data.getExtras().getString("returnedAction").equals("saved_or_deleted")){
			   CaricaAnni();
			   CaricaDati();
		   }
		}else if (resultCode == 201123){
			// The in-app file dialog returns a full path, which is only parsed here; the import
			// itself waits for confirmation.
			String fileAndPath = (String) data.getExtras().get("RESULT_PATH");
			ImportaTraccia(fileAndPath,true);
		}

	}

	/**
	 * With onlyParse true, reads the file's name and author and asks to confirm, storing what the
	 * confirm pass needs. With false, imports fileAndPath in the background using trackInfoBean
	 * from the parse pass, so that pass must have run first.
	 */
	private void ImportaTraccia(String fileAndPath, boolean onlyParse) {

		boolean importOk = true;
		if (onlyParse){
			// A "track.zip" archive is unpacked into the temp folder after its old .gpx files are
			// deleted, so the first .gpx listed there is the one just unpacked.
			if (fileAndPath.endsWith("track.zip")){
				MiscUtils misc = new MiscUtils(getApplicationContext());

				try {
					misc.DeleteFiles(StorageUtils.TMP_FOLDER(getApplicationContext()),"gpx");
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The archive is split at its last '/' into folder and file name; any result other
				// than 1 marks the import as failed.
				int unZipOkResult = misc.UnZipFile(fileAndPath.substring(0, fileAndPath.lastIndexOf('/')),
						fileAndPath.substring(fileAndPath.lastIndexOf('/')+1), StorageUtils.TMP_FOLDER(getApplicationContext()),"gpx");

				if (unZipOkResult==1){
					String fileList = misc.GetFileList(StorageUtils.TMP_FOLDER(getApplicationContext()), "gpx");
					StringTokenizer strTok = new StringTokenizer(fileList, "|");
					// The file list is "|"-separated and only its first .gpx is imported.
					fileAndPath =  StorageUtils.TMP_FOLDER(getApplicationContext())+"/"+ strTok.nextToken();
				}
				else{
					importOk = false;
				}
			}

			if (importOk){
				XMLAdvancedUtils util = new XMLAdvancedUtils(getApplicationContext());
				// A file whose info cannot be read shows the import error dialog instead of the
				// confirmation.
				trackInfoBean = util.getTrackInfo(fileAndPath);
				if (trackInfoBean.isOk()) {
					tracciaImportPathAndFile = fileAndPath;
					trackName = trackInfoBean.getTrackName();
					// A blank name is replaced by the next default track name and a blank author
					// by the "unknown" label; both are shown in the dialog and sent to analytics.
					if (trackName.equals("")){
						GpxUtils gpxUtils = new GpxUtils(m_db);
						String nomeDefaultTraccia = gpxUtils.GetNextTrackName(getResources());
						trackName = nomeDefaultTraccia;
					}
					trackAuthor = trackInfoBean.getAuthor();
					if (trackAuthor.equals("")){
						trackAuthor = getString(R.string.label_sconosciuto);
					}

					// The |NAME| and |CREATOR| placeholders are filled in; confirming comes back
					// as DIALOG_IMPORTA_TRACCIA.
					ShowTwoButtonsDialog(getString(R.string.dialog_confermi_import_traccia).replace("|NAME|", trackName).replace("|CREATOR|", trackAuthor), getString(R.string.buttons_conferma), getString(R.string.buttons_chiudi),DIALOG_IMPORTA_TRACCIA);
				}
				else{
					importOk = false;
				}
			}


			if (!importOk){
			   	ShowOneButtonDialog(getString(R.string.dialog_error_import_traccia), getString(R.string.buttons_chiudi));			
			}

		}
		else{

			// The window is kept so the progress dialog can be shown over it while the task runs.
			m_window = getWindow();
			ShowSimpleProgressDialog();
			ImportaTracciaTask task = new ImportaTracciaTask(getApplicationContext());
			// Name and description are taken from the parsed bean as read, and the track is
			// assigned to the current bike.
			task.setTrackName(trackInfoBean.getTrackName());
			task.setTrackDesc(trackInfoBean.getTrackDesc());
			task.setFileAndPath(fileAndPath);
			task.setIdBici(m_idBici);

			// Runs when the import task ends: above API 29 message 347243 is posted first, then
			// the progress dialog is closed and the outcome shown.
			task.setTaskEnded(new TaskEnded() {
				@Override
				public void onTaskEnded(ResultBean resultBean) {

					if (Build.VERSION.SDK_INT > 29){
						PostMessage(347243);
					}
					CloseSimpleProgressDialog();
					GestioneEsitoImport(resultBean);
				}
			});
			task.execute(100);
		}
		


	}

	/**
	 * On success the temp .gpx files are removed, and PostMessage(0) reaches the default branch of
	 * onMessageReceived, which reloads the screen; either way an analytics event carries the name
	 * and author.
	 */
	private void GestioneEsitoImport(ResultBean resultBean) {
		Map<String,String> params = new HashMap<>();
		params.put("track_name", trackName);
		params.put("trach_creator",trackAuthor);
		if (resultBean.isOk()) {
			try {
				MiscUtils misc = new MiscUtils(this.getApplicationContext());
				misc.DeleteFiles(StorageUtils.TMP_FOLDER(getApplicationContext()), "gpx");
			} catch (IOException e) {
				e.printStackTrace();
			}
			ShowOneButtonDialog(getString(R.string.dialog_traccia_importata), getString(R.string.buttons_chiudi));
			FlurryUtils.flurryOnEvent("track_imported", params);
			PostMessage(0);
		} else {
			FlurryUtils.flurryOnEvent("track_not_imported", params);
			ShowOneButtonDialog(getString(R.string.dialog_error_import_traccia), getString(R.string.buttons_chiudi));
		}

	}

	/**
	 * Besides the two explicit ids, every message, such as 0 or 347243 posted here, reloads the
	 * years and the list.
	 */
	@Override
	  protected void onMessageReceived(int msgId) {
		   super.onMessageReceived(msgId);

		   switch (msgId) {

			case 347241:
				ImportaTraccia(ImportPathAndFile,true);
				break;

			// Starts the hint sequence with the favourites balloon, below the button in portrait
			// and to its right otherwise.
			case 12123213:
			   SetBalloonOffsetOrientation();
			   offset = ArrowOffset.middle;
			   balloonPr = CreateBalloon(balloonPr,"traccePreferiti",getString(R.string.balloon_mostra_solo_preferiti), orientation, offset);
			   if (balloonPr != null){
				   if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
					   balloonPr.showAlignBottom(fV(R.id.btnPreferiti));
				   }else{
					   balloonPr.showAlignRight(fV(R.id.btnPreferiti));
				   }
			   }
			   else{
				   // When no favourites balloon is created, portrait goes straight to the
				   // new-track hint, with the arrow at the right end.
				   if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
					   offset = ArrowOffset.rightmost;
					   balloonRe = CreateBalloon(balloonRe, "tracceNuova", getString(R.string.balloon_registra_nuova_traccia), orientation, offset);
					   if (balloonRe != null) {balloonRe.showAlignBottom(fV(R.id.btnNuovaTraccia));}
				   }
			   }
			   break;
		   default:
			   CaricaAnni();
			   CaricaDati();
			   break;
		   }
	   }	

	/**
	 * Clicking the favourites hint closes it and opens the new-track hint; clicking any other
	 * balloon closes the new-track hint, ending the sequence.
	 */
	@Override
	public void onBalloonClick(View view) {
		super.onBalloonClick(view);

		SetBalloonOffsetOrientation();
		offset = ArrowOffset.middle;
		if (GetBalloonCode(view).equals("traccePreferiti")){
			DestroyBalloons(balloonPr,true);
			if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {offset = ArrowOffset.rightmost;}
			balloonRe = CreateBalloon(balloonRe,"tracceNuova",getString(R.string.balloon_registra_nuova_traccia), orientation, offset);
			if (balloonRe != null){
				if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT ) {
					balloonRe.showAlignBottom(fV(R.id.btnNuovaTraccia));
				}else{
					balloonRe.showAlignRight(fV(R.id.btnNuovaTraccia));
				}
			}
		}
		else {DestroyBalloons(balloonRe,true);}

	}

	/**
	 * Adds each selected track's distance and climb to its bike's mileage log and marks the track,
	 * inside one open database session closed in finally. The loop stops at the first insert that
	 * fails.
	 */
	private void CaricaMileageTracce(String codTracce){

		String[] listaIdTracce = codTracce.split(",");

		boolean respOk = true;
		m_db.OpenDb();
		try{
			String idTrack;
			// respOk is also the loop guard, so tracks after a failed insert are not processed.
			for (int idx = 0; idx < listaIdTracce.length && respOk; idx++) {
				idTrack = listaIdTracce[idx];
				GpxUtils gpxUtils = new GpxUtils(m_db);
				Calendar calendar;
				TrackDataBean trackDatabean = gpxUtils.GetTrackData(Integer.valueOf(idTrack), m_bikeSituation, m_globals.getUnitSystem(), getApplicationContext());
				long dateTs = trackDatabean.getMsOraInizio();
				// Year and month come from the start time; the month part is shifted by one before
				// it is stored.
				int year = GpxUtils.getStringDatePart(dateTs, 1);
				int month = GpxUtils.getStringDatePart(dateTs, 2);
				month = month + 1;

				String idBici = trackDatabean.getIdOwner();
				// The distance is kept in km, as the mileage is stored, cut to one decimal.
				double distanceKm = Double.valueOf(m_bikeSituation.DoubleToString(trackDatabean.getDistanceDouble()));

				long datetimeTs = trackDatabean.getMsOraFine();

				String gainUp = "" + trackDatabean.getVertGainUpDouble();
				String gainDown = "" + trackDatabean.getVertGainDownDouble();

				// The log entry uses the end time, and the day, hour and minute of the mileage row
				// below come from that end time too.
				MileageUtils mileageUtils = new MileageUtils(m_db);
				mileageUtils.updateLog(idBici, "" + year, "" + month, "" + distanceKm, "" + datetimeTs, true, false, true,gainUp,gainDown);

				calendar = MiscUtils.getCalendar();
				calendar.setTimeInMillis(datetimeTs);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minutes = calendar.get(Calendar.MINUTE);
				// A year row is created for the bike when the mileage table has none for that
				// year, before the mileage is inserted.
				List<Hashtable<String,String>> arrMileageYears = m_db.ExecuteQuery("select 1 from mileage where id_bici = " + idBici + " and anno = " + year);

				if (arrMileageYears.size() == 0){
					mileageUtils.insertYears(idBici,year,year);
				}

				// Only a successful insert stamps added_mileage with the current time; the row
				// adapter shows the mileage icon when it is above zero.
				respOk = mileageUtils.insertMileage(idBici, "" + year, "" + month, "" + day, "" + hour, "" + minutes, "" + distanceKm, true, false, true,gainUp,gainDown);

				if (respOk){
					m_db.ExecuteUpdate("update GpsTrkTesta set added_mileage = " + System.currentTimeMillis() + " where id_track = " + idTrack + " and id_bici = " + idBici);
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(),e);
		} finally {
			// Closed even when an exception was logged, so each call leaves the database as it
			// found it.
			m_db.CloseDb();
		}

		// On success the current bike's summary is regenerated and an analytics event records the
		// inserted track ids; otherwise a toast reports the failure.
		if (respOk) {

			m_bikeSituation.GenerateBikeSituation(m_idBici);



			Map<String,String> params = new HashMap<>();
			params.put("tipologia_bike",""+m_globals.getTipologiaBici());
			params.put("origine","elenco_tracce");
			params.put("elenco_id",codTracce);
			FlurryUtils.flurryOnEvent("mileage_inserted", params);



		} else {
			MessageToast(getString(R.string.message_toast_percorrenza_non_salvata));
		}

	}

	
	/**
	 * Exports the comma-separated tracks in the background under a progress dialog, converting
	 * with the current unit system.
	 */
	private void EsportaTracce(String codTracce){
		m_window = getWindow();
		ShowSimpleProgressDialog();
		ExportTracceTask exportTask = new ExportTracceTask(codTracce, m_globals.getUnitSystem(), m_bikeSituation, getApplicationContext());
		exportTask.setTaskEnded(new TaskEnded(){

			@Override
			public void onTaskEnded(ResultBean resultBean) {
				CloseSimpleProgressDialog();
				SegnalaEsitoExportTracce(resultBean);
			}
		});
		exportTask.execute(100);

	}

	/**
	 * The dialog names the download folder on success or the task's message on failure;
	 * PostMessage(0) then reloads the screen in both cases.
	 */
	private void SegnalaEsitoExportTracce(ResultBean resultBean) {
		if (resultBean.isOk()){
			ShowOneButtonDialog(getString(R.string.dialog_export_completato)+"\n\n"+StorageUtils.PUBLIC_DOWNLOAD_FOLDER,getString(R.string.buttons_ok));
		}
		else{
			ShowOneButtonDialog(getString(R.string.dialog_export_non_completato)+"\n\n"+resultBean.getMessage(),getString(R.string.buttons_ok));
		}
		PostMessage(0);

	}

	/**
	 * Reloads even on failure, so tracks that were deleted leave the list.
	 */
	private void CancellaTracce(String codTracce){	
		GpxUtils gpxUtils = new GpxUtils(m_db);
		boolean respOk = gpxUtils.CancellaTracce(codTracce);
		if (!respOk){
			ShowOneButtonDialog(getString(R.string.dialog_cancellazione_non_completata),getString(R.string.buttons_chiudi));
		}		
		CaricaAnni();
		CaricaDati();
	}




	/**
	 * Builds each list row from one query row: date, name, distance, climb, duration, average
	 * speed and a status icon.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String,String>> {

		private ArrayList<Hashtable<String,String>> items;
		MiscUtils m_mu;

		public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String,String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			m_mu = new MiscUtils(getApplicationContext());
		}



		/**
		 * Rows are inflated only when no recycled view is given; recycled rows are overwritten
		 * field by field below.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {


			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.elencotracce_riga, null);
				System.gc();
			}
			row.setVerticalFadingEdgeEnabled(true);
			row.setHorizontalFadingEdgeEnabled(true);

			row.setBackgroundResource(R.color.transparent);
			
			// A blank added_mileage is read as 0, i.e. no mileage added.
			String strMileageTs = DBUtils.getValue(items,pos,"added_mileage");
			if (strMileageTs.equals("")){
				strMileageTs = "0";
			}
			long mileageTs = Long.valueOf(strMileageTs);
				
			long dateTs = Long.valueOf(DBUtils.getValue(items,pos,"start_time_ts"));
			long datetimeFineTs = Long.valueOf(DBUtils.getValue(items,pos,"end_time_ts"));
			long pauseMillis = Long.valueOf(DBUtils.getValue(items,pos,"paused_ms"));


			String date = GpxUtils.getStringDate(dateTs);
			m_lu.TextView_SetText(row.findViewById(R.id.txtDataTraccia), (dateTs>0?date:"-"));
			
			
			m_lu.TextView_SetText(row.findViewById(R.id.txtNomeTraccia), DBUtils.getValue(items,pos,"name"));

			// Truncates the distance to three decimals, not rounding: "12.34567" times 1000 is
			// 12345.67, longValue 12345, divided by 1000 gives 12.345.
			double distanceKm = new BigDecimal(DBUtils.getValue(items,pos,"distance_km")).multiply(new BigDecimal(1000)).longValue() / 1000.0;
			m_lu.TextView_SetText(row.findViewById(R.id.txtDistanza), m_bikeSituation.GetConvertedDistanceOnString(distanceKm) + " " + getLabelKmMiles());

			// Climb is truncated to whole units before conversion to metres or feet.
			BigDecimal elevz = new BigDecimal(DBUtils.getValue(items,pos,"elevpos"));
			m_lu.TextView_SetText(row.findViewById(R.id.txtElevazione), m_bikeSituation.GetConvertedElevationOnString(elevz.longValue()) + " " + getLabelMtFeet());

			// A start time of zero or less shows "-" for both duration and speed; speed uses the
			// paused time and the truncated distance.
			m_lu.TextView_SetText(row.findViewById(R.id.txtDurata), (dateTs>0?LibGPSUtils.getDuration(dateTs, datetimeFineTs):"-"));

			m_lu.TextView_SetText(row.findViewById(R.id.txtMedia), (dateTs>0?m_bikeSituation.GetConvertedDistanceOnString(LibGPSUtils.getSpeed(dateTs, datetimeFineTs, pauseMillis, (float) (distanceKm))) + " " + getLabelKmMilesPerHour():"-"));

			ImageView imgGps = (ImageView) row.findViewById(R.id.imgGps);
			
			// Three flags, Strava sent, favourite and mileage added, choose one of eight icons.
			if (DBUtils.getValue(items,pos,"sent_to_strava").equals("0")) {
				if (DBUtils.getValue(items, pos, "favorite").equals("1")) {
					if (mileageTs > 0) {
						imgGps.setImageDrawable(getResources().getDrawable(R.drawable.gps_w_mileage_preferiti));
					} else {
						imgGps.setImageDrawable(getResources().getDrawable(R.drawable.gps_preferiti));
					}
				} else {
					if (mileageTs > 0) {
						imgGps.setImageDrawable(getResources().getDrawable(R.drawable.gps_w_mileage));
					} else {
						imgGps.setImageDrawable(getResources().getDrawable(R.drawable.gps));
					}
				}
			} else {
				if (DBUtils.getValue(items, pos, "favorite").equals("1")) {
					if (mileageTs > 0) {
						imgGps.setImageDrawable(getResources().getDrawable(R.drawable.gps_w_mileage_preferiti_strava));
					} else {
						imgGps.setImageDrawable(getResources().getDrawable(R.drawable.gps_preferiti_strava));
					}
				} else {
					if (mileageTs > 0) {
						imgGps.setImageDrawable(getResources().getDrawable(R.drawable.gps_w_mileage_strava));
					} else {
						imgGps.setImageDrawable(getResources().getDrawable(R.drawable.gps_strava));
					}

				}

			}

			// The font is applied to the whole row each time, so recycled rows get it as well.
			m_lu.setFont(getApplicationContext(),(ViewGroup) row, mFont);
			return row;
		}




	}

}
