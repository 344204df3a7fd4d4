/*
 * Shows the user's bikes as a list read from the local database, with this year's riding totals
 * and a chain of hint balloons over the toolbar buttons. onResume and onConfigurationChanged
 * either bind the background service or post code 12344321; onMessageReceived then lets the
 * service finish pending jobs or calls CaricaDati. CaricaDati fills m_arrDati and hashPerDay, and
 * ItemsAdapter draws each row from them. Importing a bike goes options dialog, storage permission,
 * OpzioniImportBike, a local or Google Drive file choice, onActivityResult, then ImportaBici.
 * ImportaBici hands m_importPath and m_importFile to the service, and its result comes back
 * through onBikeImportEnded or onPendingResult to ImportaBiciTerminato, which reloads the list on
 * success.
 */
package it.obvaria.bikeactivitylib.bici;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.skydoves.balloon.Balloon;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.StatisticalDataBean;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.percorrenze.StatisticheMensili;
import it.obvaria.bikeactivitylib.percorrenze.StatisticheMensiliPortrait;
import it.obvaria.bikeactivitylib.service.BackgroundService;
import it.obvaria.bikeactivitylib.tools.ToolElencoBikeOrComponentsFiles;
import it.obvaria.bikeactivitylib.tools.ToolElencoBikeOrComponentsFilesPortrait;
import it.obvaria.bikeactivitylib.tools.ToolFileDialog;
import it.obvaria.bikeactivitylib.tools.ToolFileDialogPortrait;
import it.obvaria.bikeactivitylib.tracce.ElencoWaypoints;
import it.obvaria.bikeactivitylib.tracce.ElencoWaypointsPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;
import it.obvaria.gpslib.utils.MiscUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

/**
 * ParcoBici: l'elenco delle bici dell'utente
 * 
 */
public class ParcoBici extends CustomActivity {

	/**
	 * Dialog ids passed to ShowTwoButtonsDialog; DialogPressedButtonOk switches on them to pick
	 * the action for the positive button.
	 */
	private static final int DIALOG_ACQUISTA_VERSIONE_COMMERCIALE = 10;
	private static final int DIALOG_CODE_VUOI_INSERIRE_UNA_BICI = 20;
	protected static final int DIALOG_IMPORT_BIKE = 30;
	protected static final int REQUEST_CODE_BIKE_FILE = 40;
	protected static final int DIALOG_SPEDISCI_SEGNALAZIONE = 50;
	/**
	 * Request code for the storage permission, passed to RequestPermission and
	 * ShowExplanationsDialog and matched again in onRequestPermissionsResult.
	 */
	public static final int TARGET_STORAGE_BACKUP = 6;

	
	/**
	 * Replaced by a new adapter on every CaricaDati call.
	 */
	private ItemsAdapter m_itemsAdapter;
	/**
	 * Set before the dialog is shown, so the "insert a bike?" prompt appears at most once for each
	 * instance of this activity, however often the list reloads empty.
	 */
	private boolean addABikeMessageShown = false;
	/**
	 * Copy of the global flag, read in onCreate and toggled by btnAllBikes; when false, CaricaDati
	 * leaves sold and disused bikes out of the query.
	 */
	private boolean ShowSoldDisused = false;
	
	/**
	 * Result of the last import, kept so the error-report dialog can send it if the user confirms.
	 */
	ResultBean importBean;
	String importFileName = "";
	/**
	 * Directory and file name of the bike file to import; both must be set before ImportaBici,
	 * which passes them to the service.
	 */
	private String m_importPath = "";
	private String m_importFile = "";
	
	/**
	 * One balloon for each hint; CreateBalloon may return null, and the hint chain then moves on
	 * to the next button.
	 */
	public Balloon balloonOp = null;
	public Balloon balloonSt = null;
	public Balloon balloonRi = null;
	public Balloon balloonWa = null;
	public Balloon balloonAb = null;
	
	/**
	 * Maps id_bici to its km-per-day text. It is rebuilt in CaricaDati before the adapter is
	 * created; a bike with no mileage row above zero gets no entry, so its row shows no per-day
	 * part.
	 */
	private Hashtable<String, String> hashPerDay = new Hashtable<String, String>();
	
	
	public void onStart()
    {
        super.onStart();
        try {
        	// An analytics failure is logged and swallowed, so it never stops the activity from
        	// starting.
        	FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
    }
    
    @Override
    public void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
       // The list data is released only while the background service is absent or idle; during
       // background work the rows stay as they are.
       if ((mBackGService == null || !mBackGService.isWorkingInBackground())) {
	       // m_arrDati is the same list the adapter was built on, so clearing it also empties the
	       // adapter before it is detached.
	       if (m_arrDati != null)
			    m_arrDati.clear();
		    ListView lv = (ListView)findViewById(R.id.listView1);
		    lv.setAdapter(null);
       }	
    }
    
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public void BackButtonPressed() 
	{
	    super.BackButtonPressed();
		finish();
	}
	
	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) 
    {
     	m_CurrentActivity = "ParcoBici";
     	m_skipDBActions = true;         	/* disabilita azioni automatiche su DB in CustomActivity.onMessageReceived() */
     	m_svuotaTipologia = true;     	/* parco bici: tutti */
     	
     	super.onCreate(savedInstanceState);
     	
     	ShowSoldDisused = m_globals.isShowSoldDisused();
     	
        // The layout is set only after the base onCreate has run.
        setContentView(R.layout.parcobici);
        
        //imposta gestione personalizzata degli errori
     	Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
     	
       	//Inserisce su Flurry l'attività in esecuzione
     	FlurryUtils.flurryInsertActivity("ParcoBici" + m_portrait);
    }

    public void onConfigurationChanged(Configuration newConfig) 
    {
    	MyLog.d(getApplicationContext(), "ParcoBici.onConfigurationChanged");
    	// The layout is inflated again so resources for the new orientation apply; the new list
    	// starts empty, so both branches below must lead to a reload.
    	setContentView(R.layout.parcobici);    	
    	super.onConfigurationChanged(newConfig);
    	if (checkAndStartGps)  
    	{
    		if (!mBoundBackG) StartAndBindBackGService();
            else {
            	// The service is already bound, so the same message that follows a fresh bind is
            	// posted directly to trigger the reload.
            	PostMessage(12344321);
            }
    	}
    	else CaricaDati();
    }

    public void onResume()
    {
    	super.onResume();
    	// Same as onConfigurationChanged but with no else branch: when checkAndStartGps is false,
    	// nothing is reloaded here.
    	if (checkAndStartGps)
    	{
    		if (!mBoundBackG) StartAndBindBackGService();
    		else PostMessage(12344321);
    	}
    }

    
    /**
     * Controlla se sono presenti bici nel parco bici;
     * se non ce ne sono propone di inserirne una
     */
    private void CheckAndOpenNewBikeDialog()
    {
    	// Requires m_arrDati already loaded by CaricaDati; this is called right after that load in
    	// message 12344321.
    	if (m_arrDati.size() == 0 && !addABikeMessageShown)
    	{
    		addABikeMessageShown = true;
			ShowTwoButtonsDialog(getString(R.string.dialog_vuoi_inserire_una_bici),getString(R.string.buttons_si), getString(R.string.buttons_no), DIALOG_CODE_VUOI_INSERIRE_UNA_BICI);
    	}
    }
  
    public void ButtonClickHandler(View v) {
    	// Each button first dismisses its own hint balloon. Spare parts sets the bike type to 10
    	// before opening the list. The all-bikes button flips the filter, saves it globally and
    	// reloads.
    	if(v.getId()==R.id.btnOpzioni) { DestroyBalloons(balloonOp,true); DialogOpzioniParcoBici(); }
    	else if(v.getId()==R.id.btnRicambi) { DestroyBalloons(balloonRi,true); m_globals.setTipologiaBici(10); ElencoRicambi(true); }
    	else if(v.getId()==R.id.btnWaypoints) { DestroyBalloons(balloonWa,true); VediWaypoints(); }
    	else if (v.getId()==R.id.btnAllBikes) { ShowSoldDisused=!ShowSoldDisused; m_globals.setShowSoldDisused(ShowSoldDisused); CaricaDati();  }
    	else if (v.getId()==R.id.btnStats) { DestroyBalloons(balloonSt,true); Statistiche(); }
    }

    /**
     * Apre la form per le statistiche mensili dell'anno in corso
     */
	private void Statistiche() {
		Intent i = new Intent(getApplicationContext(), StatisticheMensili.class);
		// The year comes from the default time zone, e.g. 2024 becomes the string "2024";
		// all_bikes "1" asks for totals over every bike.
		String anno = "" + Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR);
		i.putExtra("anno",anno);
		i.putExtra("all_bikes","1");
		StartActivity(StatisticheMensili.class, StatisticheMensiliPortrait.class, i);
	}

	private void VediWaypoints() {
		StartActivity(ElencoWaypoints.class, ElencoWaypointsPortrait.class);
	}

	@Override
	public void MenuButtonPressed() 
	{
		super.MenuButtonPressed();
		DialogOpzioniParcoBici();
	}
    
	/**
	 * Avvia l'inserimento di una nuova bici, se i limiti lo consentono
	 */
	private void NuovaBici()
	{
		// Controllo limiti
     	if (LimitManagementOfBikes()) {
			// Over the bike limit, the form is not opened; the user is offered the store page, and
			// the event is logged with the section name.
			ShowTwoButtonsDialog(getString(R.string.dialog_solo_una_bici_consentita_acquista_versione_commerciale),
					getString(R.string.buttons_market), getString(R.string.buttons_chiudi), DIALOG_ACQUISTA_VERSIONE_COMMERCIALE);
			Map<String, String> p = new HashMap<String, String>();
        	p.put("Sezione", "ParcoBici");
        	FlurryUtils.flurryOnEvent("BuyCommercialVersion", p);			
		}
		else
		{
			StartActivity(NuovaBici.class, NuovaBiciPortrait.class);	 /* Chiamo la form di nuova bici */
			// The list activity finishes after opening the new-bike form, so it leaves the back
			// stack.
			finish();
		}
	}

	
	/**
	 *  Dialog di scelta fra nuova bici e importa bici
	 */
	private void DialogOpzioniParcoBici() 
	{
		// m_dial is a shared field that OpzioniImportBike also replaces; the click listeners
		// dismiss whatever dialog it refers to when they run.
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.label_opzioni));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setContentView(R.layout.dialog_opzioniparcobici);
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelNuovaBici),getString(R.string.buttons_nuova_bici));
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelImportaBici),getString(R.string.buttons_importa));
		
		
		ImageButton btnNuovaBici = (ImageButton) m_dial.findViewById(R.id.btnNuovaBici);
		btnNuovaBici.setOnClickListener(new android.view.View.OnClickListener() 
        {
			public void onClick(final View v) 
            {
				// A failed dismiss is only logged, so the chosen action still runs.
				try {
					m_dial.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				NuovaBici();
            }
		});

		ImageButton btnImportaBici = (ImageButton) m_dial.findViewById(R.id.btnImportaBici);
		btnImportaBici.setOnClickListener(new android.view.View.OnClickListener() 
        {
			public void onClick(final View v) 
            {
				try {
					m_dial.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				//richiede il permesso per l'accesso in scrittura
     			String rationale = getString(R.string.rationale_storage_backup);
     			// With the permission missing, the flow either explains first or asks directly, in
     			// both cases with TARGET_STORAGE_BACKUP; the import options then open from
     			// onRequestPermissionsResult, and only if the permission is granted.
     			if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
     			{	//permesso mancante
     				if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
     					ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE,rationale,TARGET_STORAGE_BACKUP);
					}
     				else
					{
     					RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,TARGET_STORAGE_BACKUP);
					}
     			}
     			else
     			{
     				OpzioniImportBike();  //permesso presente
     			}
            }
		});
		
		ApplyDialogStyle(m_dial);
        m_dial.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				
			}
        });

		m_dial.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A cancelled request delivers empty arrays, which are ignored here. Only the first result
		// is read because a single permission is requested.
		if ((permissions.length > 0) && (grantResults.length > 0))
		{
			switch (requestCode)
			{
				case TARGET_STORAGE_BACKUP:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						OpzioniImportBike();
					}
					break;
			}
		}
	}

	private void OpzioniImportBike()
	{
		// Same bike-limit check as NuovaBici, so importing cannot go past the limit either.
		if (LimitManagementOfBikes()) {
			ShowTwoButtonsDialog(getString(R.string.dialog_solo_una_bici_consentita_acquista_versione_commerciale),
					getString(R.string.buttons_market), getString(R.string.buttons_chiudi), DIALOG_ACQUISTA_VERSIONE_COMMERCIALE);
			Map<String, String> p = new HashMap<String, String>();
        	p.put("Sezione", "ParcoBici");
        	FlurryUtils.flurryOnEvent("BuyCommercialVersion", p);			
		}
		else
		{
			// Dialog di scelta delle possibili modalità di importa bici
			m_dial = new Dialog(this);
			m_dial.setCancelable(true);
			m_dial.setTitle(getString(R.string.label_opzioni));
			m_dial.setCanceledOnTouchOutside(true);
			m_dial.setContentView(R.layout.dialog_opzioniimport);
			ImageButton btnSmartphone = (ImageButton) m_dial.findViewById(R.id.btnSmartphone);
			btnSmartphone.setOnClickListener(new android.view.View.OnClickListener()
			{
				public void onClick(final View v)
				{
					try
					{
						m_dial.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), e);
					}
					DialogImportaBici();
				}
			});

			ImageButton btnGoogleDrive = (ImageButton) m_dial.findViewById(R.id.btnGoogleDrive);
			btnGoogleDrive.setOnClickListener(new android.view.View.OnClickListener()
			{
				public void onClick(final View v)
				{
					try
					{
						m_dial.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), e);
					}
					// The Drive path goes on through the DRIVE_ helpers; message 100211341 in
					// onMessageReceived runs the .bike file search.
					DRIVE_CheckForGooglePermissions(ParcoBici.this);
				}
			});
			ApplyDialogStyle(m_dial);
			m_dial.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface arg0)
				{

				}
			});

			m_dial.show();
		}
		
	}

	private void DialogImportaBici() 
	{
		// onActivityResult reads this value: "LOCAL" means the returned path is a local file, and
		// any other value means a Drive download.
		m_wantedImportType="LOCAL";	/* Importa da SmartPhone */
	    // On API 30 and above the system picker is used, and its result comes back under request
	    // code 201124. Older versions use the in-app file list, which answers with result codes
	    // 201123 or 401123.
	    if (Build.VERSION.SDK_INT > 29)
		{
		    performFileSearch(getString(R.string.label_scegli_una_bici),"bike");
		}
		else
		{
			Bundle bundle = new Bundle();
	        bundle.putString("FileType","bike"); 
	    	StartActivityForResult(ToolElencoBikeOrComponentsFiles.class,ToolElencoBikeOrComponentsFilesPortrait.class, bundle, REQUEST_CODE_BIKE_FILE);
		}

	}

	private void DialogBrowseBici() {
		Intent i = new Intent(getApplicationContext(), ToolFileDialog.class); 
		i.putExtra("file_type","bike");  
		// START_PATH is added only when a last folder is remembered; otherwise the browser opens
		// at its own default.
		if (!m_globals.getLastFolder().equals("")) i.putExtra("START_PATH", StorageUtils.PUBLIC_DOWNLOAD_FOLDER );
		StartActivityForResult(ToolFileDialog.class, ToolFileDialogPortrait.class, i, REQUEST_CODE_BIKE_FILE);	        	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	     super.onActivityResult(requestCode, resultCode, data);
	     // Files picked in the system picker are copied into the app folder, accepting only
	     // WANTED_EXTENSION, before any import.
	     if(requestCode == 201124) //ritorna dal browser interno di Android
	     {
	         if(resultCode == RESULT_OK) 
	         {
	      	    CopyFileToAppDirTask ct = new CopyFileToAppDirTask(); 
	      	    ct.SetAllowedExtension(WANTED_EXTENSION);
	      	    ct.execute(data.getData());
	         }
	     }		
		else if (requestCode != 100005)
		{
		 	switch (resultCode) 
		 	{
		 	case 201123: //ritorna da ToolElencoBikeComponentsFiles
		 		// For result 201123, data must be non-null and carry the extras read below.
		 		Bundle extras = data.getExtras();
	 			if (m_wantedImportType.equals("LOCAL")) //se importa da Smartphone
	 			{
	 				//recupero il path del backup e il nome del file
	 				m_importPath = (String)extras.get("RESULT_PATH");
	 				// RESULT_PATH must contain a '/'; e.g. "/sdcard/Download/mybike.bike" gives
	 				// the file "mybike.bike" and the path "/sdcard/Download".
	 				m_importFile = m_importPath.substring(m_importPath.lastIndexOf("/")+1);
	 				m_importPath = m_importPath.substring(0,m_importPath.lastIndexOf("/"));
	 				//avvia l'importa bici
	 				ImportaBici(true); 								
	 			}
	 			else
	 			{
	 				// For Drive, the file is downloaded from the id in RESULT_PATH to the backup
	 				// folder under the name in RESULT_PATH2; the progress dialog opens first and
	 				// the window is captured as in ImportaBici.
	 				m_importPath = StorageUtils.BACKUP_FOLDER(getApplicationContext());
	 				m_importFile = (String)extras.get("RESULT_PATH2");
	 				String fullPath = m_importPath + "/" + m_importFile;	
	 				m_window = getWindow(); 
	 				ShowSimpleProgressDialog(getString(R.string.dialog_import_in_corso_puo_richiedere_alcuni_minuti));	
	 				DRIVE_DownloadFile((String)extras.get("RESULT_PATH"),fullPath);
	 			}
		 		break;
		 	case 401123: //ritorna da ToolElencoBikeComponentsFiles (file system)
		 		// The in-app list asked for free browsing, so the file browser is opened, again
		 		// with REQUEST_CODE_BIKE_FILE.
		 		DialogBrowseBici();                      //Apre il Browser interno
		 		break;
		 	}			
		}
	}

	/*
	 * Button dei dialog domande con due bottoni (conferme o scelte)
	 */
	@Override
	public void DialogPressedButtonOk(final int id_dialog) {
		super.DialogPressedButtonOk(id_dialog);
		
		// Only the positive button lands here: the store page, the options dialog after the
		// "insert a bike?" prompt, or an error report carrying importBean.
		switch (id_dialog) {
		case DIALOG_ACQUISTA_VERSIONE_COMMERCIALE:
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=it.obvaria.android"));
			startActivity(marketIntent);
			break;
		case DIALOG_CODE_VUOI_INSERIRE_UNA_BICI:
			DialogOpzioniParcoBici(); 
			break;
		case DIALOG_SPEDISCI_SEGNALAZIONE:
			SpedisciSegnalazione(getString(R.string.label_importa),importBean,false);
			break;
		}		
		super.DialogPressedButtonOk(id_dialog);
	}
	
	
	/**
	 * Avvia l'importazione della bici selezionata
	 * @param revealProgressDialog fa vedere/nascondere il dialog di avanzamento
	 */
	private void ImportaBici(boolean revealProgressDialog) 
	{
		// Nothing happens, not even the progress dialog, while the service is unbound. With
		// revealProgressDialog false (message 4321007) the import runs without a progress dialog.
		if (revealProgressDialog) m_window = getWindow(); 
		if (mBackGService != null)
		{
			if (revealProgressDialog) ShowSimpleProgressDialog(getString(R.string.dialog_import_in_corso_puo_richiedere_alcuni_minuti));	
			// The service reports back through onBikeImportEnded or onPendingResult, which both
			// lead to ImportaBiciTerminato.
			mBackGService.ImportBike(m_importPath, m_importFile,m_globals.getUnitSystem(), m_bikeSituation);
		}
	}

	@Override
	public void onBikeImportEnded(ResultBean bean) 
	{
		super.onBikeExportEnded(bean);
		ImportaBiciTerminato(bean);
	}

	@Override
	public void onPendingResult(BackgroundService.BackgroundJobType bJob, boolean bIsSuccess) 
	{
		super.onPendingResult(bJob,bIsSuccess);
		// Only failures are handled here; the failed result is read from the service, so
		// mBackGService must be non-null.
		if (!bIsSuccess)
		{
			ImportaBiciTerminato(mBackGService.getPendingResultBean());
		}
	}
	
	public void ImportaBiciTerminato(ResultBean bean)
	{
        // On API 30 and above, message 347243 is posted before the progress dialog is closed.
        if (Build.VERSION.SDK_INT > 29) PostMessage(347243);
		CloseSimpleProgressDialog();
		Map<String, String> p = new HashMap<String, String>();
        // The analytics event records "success" or "error" with a database-format timestamp.
        p.put("esito", bean.isOk() ? "success" : "error");
        p.put("timestamp", DBUtils.getDateForDb());
        FlurryUtils.flurryOnEvent("import_bike", p);
		// Kept so the report dialog below can send it if the user picks email.
		importBean = bean;
		if (bean.isOk())
		{
			ShowOneButtonDialog(getString(R.string.dialog_bicicletta_importata), getString(R.string.buttons_ok));
			// Message 0 falls into the default case of onMessageReceived, which reloads the list.
			PostMessage(0);  // possono cambiare le bici o lo stato delle bici, quindi ricarico
		}
		else
		{	//Errore nell'importazione
			ShowTwoButtonsDialog(getString(R.string.dialog_bicicletta_non_importata)+ "\n\n" + getString(R.string.dialog_spedisci_segnalazione_sviluppatori),
					getString(R.string.buttons_email),getString(R.string.buttons_chiudi), DIALOG_SPEDISCI_SEGNALAZIONE);
		}
	}

	protected void onMessageReceived(int what) 
	{
		super.onMessageReceived(what);
		switch (what)
		{
		// ImportPathAndFile holds a full path, split just like RESULT_PATH in onActivityResult; it
		// must contain a '/'.
		case 347241: m_importPath = ImportPathAndFile;
					   			 m_importFile = m_importPath.substring(m_importPath.lastIndexOf("/")+1);
					   			 m_importPath = m_importPath.substring(0,m_importPath.lastIndexOf("/"));
								 ImportaBici(true);
								 break;
		case 4321007: ImportaBici(false); //Importa senza mostrare dialog ;
                                    break;
		// Only the first balloon that CreateBalloon returns non-null is shown, and each break ends
		// the chain there. The order is options, statistics, spare parts, waypoints, then all
		// bikes; with orientation 1 the balloon sits under its button, otherwise to its right.
		case 12123213: // mostra il primo suggerimento disponibile
					   SetBalloonOffsetOrientation();
					   balloonOp=CreateBalloon(balloonOp,"parcoBiciOptions",getString(R.string.balloon_opzioni_della_schermata),orientation,offset);
					   if (balloonOp!=null) { if (CURRENT_ORIENTATION==1) balloonOp.showAlignBottom(fV(R.id.btnOpzioni)); else balloonOp.showAlignRight(fV(R.id.btnOpzioni)); break; }
					   // The options balloon keeps the offset from SetBalloonOffsetOrientation;
					   // the next hints use the middle offset.
					   offset=ArrowOffset.middle;
					   balloonSt=CreateBalloon(balloonSt,"parcoBiciStatistiche",getString(R.string.balloon_statistiche),orientation,offset);
					   if (balloonSt!=null) { if (CURRENT_ORIENTATION==1) balloonSt.showAlignBottom(fV(R.id.btnStats)); else balloonSt.showAlignRight(fV(R.id.btnStats)); break; }
					   balloonRi=CreateBalloon(balloonRi,"parcoBiciRicambi",getString(R.string.balloon_ricambi),orientation,offset);
					   if (balloonRi!=null) { if (CURRENT_ORIENTATION==1) balloonRi.showAlignBottom(fV(R.id.btnRicambi)); else balloonRi.showAlignRight(fV(R.id.btnRicambi)); break; }
					   balloonWa=CreateBalloon(balloonWa,"parcoBiciWaypoints",getString(R.string.balloon_waypoints),orientation,offset);
					   if (balloonWa!=null) { if (CURRENT_ORIENTATION==1) balloonWa.showAlignBottom(fV(R.id.btnWaypoints)); else balloonWa.showAlignRight(fV(R.id.btnWaypoints)); break; }
					   // The all-bikes hint appears only while its button is enabled, which
					   // CaricaDati allows only when some bike is sold or disused.
					   if (fV(R.id.btnAllBikes).isEnabled())
					   {
						   if (CURRENT_ORIENTATION==1) offset=ArrowOffset.rightmost; else offset=ArrowOffset.middle;
						   balloonAb=CreateBalloon(balloonAb,"parcoBiciAllBikes",getString(R.string.balloon_all_bikes),orientation,offset);
						   if (balloonAb!=null) if (CURRENT_ORIENTATION==1) balloonAb.showAlignBottom(fV(R.id.btnAllBikes)); else balloonAb.showAlignRight(fV(R.id.btnAllBikes));
					   }
					   break;
        // While the service is busy or still holds a result, it is asked to deliver its jobs
        // instead of the list being reloaded; a failed result then comes back through
        // onPendingResult.
        case 12344321: if (mBackGService != null && 
        									(mBackGService.isWorkingInBackground() ||
        									mBackGService.getPendingResultBean() != null))
		                                  {
        									mBackGService.CheckBackgroundJobs();
		                                  }
			                              else 
			                              {
			                            	  CaricaDati();
			                                  // After the reload, the current bike and the fast
			                                  // audio-note mode are cleared, and the first-bike
			                                  // prompt may open.
			                                  m_idBici="";				//azzera la bici corrente
			                                  m_onFastAudioNoteMode=false;
			                                  CheckAndOpenNewBikeDialog();  
			                              }
                                          break;
        case 100211341: if (!DRIVE_NeedToSignAndAuthorizeAgain()) DRIVE_SearchForFiles(".bike", "BikeActivity");
                        break;
         // Any other code, including the 0 posted after a successful import, reloads the list.
         default : CaricaDati(); break;
		}
	}
	
	public void onBalloonClick(View view) 
	{
		super.onBalloonClick(view);
		// Clicking a balloon closes it and opens the next hint in the same order as the chain in
		// onMessageReceived, always with the middle offset except all bikes in orientation 1.
		SetBalloonOffsetOrientation();
		offset = ArrowOffset.middle;
		if (GetBalloonCode(view).equals("parcoBiciOptions"))
			{
			   DestroyBalloons(balloonOp,true);
			   balloonSt=CreateBalloon(balloonSt,"parcoBiciStatistiche",getString(R.string.balloon_statistiche),orientation,offset);
			   if (balloonSt!=null) if (CURRENT_ORIENTATION==1) balloonSt.showAlignBottom(fV(R.id.btnStats)); else balloonSt.showAlignRight(fV(R.id.btnStats));
			}
			else if (GetBalloonCode(view).equals("parcoBiciStatistiche"))
			{
				   DestroyBalloons(balloonSt,true);
				   balloonRi=CreateBalloon(balloonRi,"parcoBiciRicambi",getString(R.string.balloon_ricambi),orientation,offset);
				   if (balloonRi!=null) if (CURRENT_ORIENTATION==1) balloonRi.showAlignBottom(fV(R.id.btnRicambi)); else balloonRi.showAlignRight(fV(R.id.btnRicambi));
			}
			else if (GetBalloonCode(view).equals("parcoBiciRicambi"))
			{
				   DestroyBalloons(balloonRi,true);
				   balloonWa=CreateBalloon(balloonWa,"parcoBiciWaypoints",getString(R.string.balloon_waypoints),orientation,offset);
				   if (balloonWa!=null) if (CURRENT_ORIENTATION==1) balloonWa.showAlignBottom(fV(R.id.btnWaypoints)); else balloonWa.showAlignRight(fV(R.id.btnWaypoints));
			}
			else if (GetBalloonCode(view).equals("parcoBiciWaypoints"))
			{
				   DestroyBalloons(balloonWa,true);
				   if (fV(R.id.btnAllBikes).isEnabled())
				   {
					   if (CURRENT_ORIENTATION==1) offset=ArrowOffset.rightmost; else offset=ArrowOffset.middle;
					   balloonAb=CreateBalloon(balloonAb,"parcoBiciAllBikes",getString(R.string.balloon_all_bikes),orientation,offset);
					   if (balloonAb!=null) if (CURRENT_ORIENTATION==1) balloonAb.showAlignBottom(fV(R.id.btnAllBikes)); else balloonAb.showAlignRight(fV(R.id.btnAllBikes));
				   }
			}
			else 
			{
				   // The all-bikes balloon, or any unknown code, ends the chain.
				   DestroyBalloons(balloonAb,true);
			}		
	}	
	
	@Override
	public void CaricaDati () 
	{
		super.CaricaDati();
		m_lu.SetLocalizedText(fV(R.id.labelBiciArchivio), getString(R.string.label_bici_in_archivio));
		((ImageButton)fV(R.id.btnAllBikes)).setImageDrawable(getResources().getDrawable(ShowSoldDisused ? R.drawable.parcobici_on : R.drawable.parcobici));
		/* Apro il DB */
   		m_db.OpenDb();
   		try {
		 String sqlStr = ""; 
		 // For each bike, haFotobici is 'mini' for a photo taken after 2011-12-30, 'midi' for an
		 // older one and '' for none. Months compare as anno*100+mese, so March 2021 gives 202103,
		 // which counts against a December 2020 purchase (202012). kmtot sums km from the purchase
		 // month on, and mesitot counts distinct months with km. The 0/1 flags mark unseen notices
		 // of types 1, 2 and 0, audio notes, GPS tracks and components with alerts enabled.
		 sqlStr = "select *,  "
				        + "ifnull((select case when datascatto > '2011-12-30 00:00:00' then 'mini' else 'midi' end from FotoBici where FotoBici.id_bici = parcobici.id_bici and ifnull(base64,'') <> ''),'') as haFotobici,  "
				        + "(select sum(km) from mileage where mileage.id_bici = parcobici.id_bici and (anno*100)+mese >= (annoacquisto*100)+meseacquisto) as kmtot,  "
				        + "(select count(distinct ((anno*100)+mese)) from mileage where mileage.id_bici = parcobici.id_bici and mileage.km > 0 and (anno*100)+mese >= (annoacquisto*100)+meseacquisto) as mesitot,  "
				        + "ifnull((select 1 from avvisi where avvisi.id_bici = parcobici.id_bici and visto = 0 and tipoavviso = 1),0) haswarning, "
				        + "ifnull((select 1 from avvisi where avvisi.id_bici = parcobici.id_bici and visto = 0 and tipoavviso = 2),0) hasreplace,  "
				        + "ifnull((select 1 from avvisi where avvisi.id_bici = parcobici.id_bici and visto = 0 and tipoavviso = 0),0) hasinfo,  "
				        + "ifnull((select 1 from noteaudio where noteaudio.id_bici = parcobici.id_bici),0) hasnotaaudio,  "
				        + "ifnull((select 1 from GpsTrkTesta where GpsTrkTesta.id_bici = parcobici.id_bici),0) hasgpstrack,  "
				        + "ifnull((select 1 from elencocomponenti where id_bici=parcobici.id_bici and (vediinfo<>0 or vediattn<>0 or vedisost<>0)),0) showalerts  "
				        + "from parcobici ";
		 if (!ShowSoldDisused) sqlStr+="where venduta <> '1' and dismessa <> '1'";
		 // A null venduta or dismessa sorts as '0', so active bikes come first, then brand and
		 // model.
		 sqlStr+=" order by  ifnull(venduta,'0'), ifnull(dismessa,'0'), marca, modello";
		 /* Carico l'elenco delle bici */
		 m_arrDati = m_db.ExecuteQuery(sqlStr);
		 //Carico in una hash table anche la media chilometrica fornita al giorno di ogni bici
		 hashPerDay.clear();
		 // Two queries are run for each bike, so load time grows with the number of bikes.
		 for (int i=0;i<m_arrDati.size();i++)  {
			 String cod_bici = m_arrDati.get(i).get("id_bici");
			 // Builds the latest mileage time above zero, padded with zeros; e.g. anno 2023, mese
			 // 5, giorno 7, ora 9, minuto 4 gives "2023-05-07 09:04:00".
			 ArrayList<Hashtable<String,String>> lastday = m_db.ExecuteQuery("select cast(anno as text) || '-' || case when mese < 10 then '0' else '' end || cast(mese as text) || '-'"
														+" ||  case when giorno < 10 then '0' else '' end ||cast(giorno as text) || ' '"
														+" ||   case when ora< 10 then '0' else '' end ||cast(ora as text) || ':'"
														+" ||  case when minuto< 10 then '0' else '' end ||cast(minuto as text) || ':00' lastDay "
														+"from mileage where id_bici = " + cod_bici + " and km > 0 order by anno desc, mese desc, giorno desc, ora desc, minuto desc limit 1");
		     // Total km divided by the days between the earliest record above zero and lastDay, or
		     // now when there is none; strftime('%s') gives seconds, and /60/60/24 turns them into
		     // days. E.g. 600 km from 2023-01-01 to 2023-01-31 gives 600/30 = 20. Equal times
		     // divide by zero, which SQLite turns into NULL and ifnull into 0.
		     String sql = " SELECT   " 
	    				+ "ifnull((select sum(km) from mileage m where m.id_bici = mileage.id_bici) " 
	    				+ " /  " 
	    				+ "((strftime('%s','"+ (lastday.size()>0 ?  lastday.get(0).get("lastDay") : "now" ) + "') -  strftime('%s', cast(anno as text) || '-' ||  case when mese < 10 then '0' else '' end || cast(mese as text) || '-'"
	    						+" ||  case when giorno < 10 then '0' else '' end ||cast(giorno as text) || ' '"
	    						+" ||   case when ora< 10 then '0' else '' end ||cast(ora as text) || ':'"
	    						+" ||  case when minuto< 10 then '0' else '' end ||cast(minuto as text) || ':00') ) / 60 / 60 / 24),0)  kmperday "
		    			+ " FROM mileage "
		    			+ " where id_bici = "+cod_bici+" and km > 0 order by anno,mese,giorno,ora,minuto LIMIT 1 ";	 			

		     ArrayList<Hashtable<String,String>> res = m_db.ExecuteQuery(sql);
		     if (res.size()>0) {
		    	 String s = res.get(0).get("kmperday");
		    	 // A minus sign is stripped, e.g. "-12.5" becomes "12.5"; a bike with no record
		    	 // above zero gets no entry.
		    	 hashPerDay.put(cod_bici, s.replace('-', ' ').trim());
		     }
		 }
		 
		 ListView lv = (ListView)findViewById(R.id.listView1); 
		 lv.setItemsCanFocus(true); 
		 // The adapter holds m_arrDati itself, not a copy, which is why onStop's clear also
		 // empties the rows.
		 lv.setAdapter(m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.parcobici_riga, m_arrDati));
		 lv.setTextFilterEnabled(true);
		
		 // An empty list hides both the list and the grey background.
		 if (m_arrDati.size() == 0){
			 ChangeViewVisibility(lv, false);
			 ChangeViewVisibility(fV(R.id.customGreyLayout), false);
		 }
		 else
		 {
			 ChangeViewVisibility(lv, true);
			 ChangeViewVisibility(fV(R.id.customGreyLayout), true);
		 }
		 
		  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
            {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
					/* poniamo id_bici nella classe globale, così è accessibile a tutti i contesti */
					m_globals.setId_bici(getValue(position,"id_bici"));
					// Integer.parseInt throws if id_tipologia is not numeric; both values are
					// stored globally before VediBici runs.
					m_globals.setTipologiaBici(Integer.parseInt(getValue(position,"id_tipologia")));
					VediBici();
				}
			});

		  /* Caricamento delle statistiche per l'anno in corso */
		  GpxUtils gpx =  new GpxUtils(m_db);
	      Calendar calendar = MiscUtils.getCalendar();
	      int currentyear = calendar.get(Calendar.YEAR);
	      // Totals for the current year, with -1 passed as the second argument; a null result
	      // hides the whole statistics block.
	      StatisticalDataBean stats = gpx.GetStatistics(currentyear, -1, m_bikeSituation, m_globals.getUnitSystem(),getApplicationContext());
	      if (stats != null)
		  {
	    	m_lu.TextView_SetText(fV(R.id.txtYear), currentyear + "");
		    m_lu.TextView_SetText(fV(R.id.txtDuration),stats.getRunningTime());  
	        m_lu.TextView_SetText(fV(R.id.txtMileage), stats.getDistance());
	        m_lu.TextView_SetText(fV(R.id.txtElevGain), stats.getVertGainUp() + " / " +stats.getVertGainDown());
		  }
	      else
		  {
	    	View v  = fV(R.id.layoutStatistics);
	    	if (v != null) v.setVisibility(View.GONE);
		  }
     
		  ArrayList<Hashtable<String,String>> hasVendute = m_db.FastExecuteQuery("select 1 from parcobici where ifnull(parcobici.venduta,'0') = '1' or ifnull(parcobici.dismessa,'0') = '1' ");
		  // The all-bikes button is enabled only if at least one bike is sold or disused.
		  if (hasVendute.size()>0) fV(R.id.btnAllBikes).setEnabled(true); else fV(R.id.btnAllBikes).setEnabled(false);

	  }			
	  catch (Exception e) 
       {
        	// Registra l'eccezione
    	    e.printStackTrace();
	        SuperExceptionHandler.LogException(getApplicationContext(),  e);
       }
      finally  
       {
      	 m_db.CloseDb();
       } 
	} 

    /**
     * Turns each row map into the parcobici_riga layout, reading hashPerDay, m_bikeSituation and
     * m_globals from the activity.
     */
    private class ItemsAdapter extends ArrayAdapter<Hashtable<String,String>> 
    {
            private ArrayList<Hashtable<String,String>> items;
            Decodifiche dec = new Decodifiche(getResources());
       
            public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String,String>> items) 
            {
                    super(context, textViewResourceId, items);
                    this.items = items;
            }
       
            public View getView(int position, View convertView, ViewGroup parent) 
            {
                    View v = convertView;
                    // Recycled rows are reused, so every view below is set or hidden on each call,
                    // so that no values remain from another bike.
                    if (v == null)  
                    {
                        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.parcobici_riga, null);
                    }
                    
                    v.setVerticalFadingEdgeEnabled(true);
                    v.setHorizontalFadingEdgeEnabled(true);
                    v.setBackgroundResource(R.color.transparent);
                    		
                    String venduta = DBUtils.getValue(items, position,"venduta");
                    String dismessa = DBUtils.getValue(items, position,"dismessa");
                    
                    // Pone la marca e il modello
        			View tv = v.findViewById(R.id.txtMarcaModelloAnnoBici);
        			// A bold title such as "[ label ] marca modello annoproduzione", with a
        			// bracketed label for sold or disused bikes and the spaces removed from the
        			// label.
        			m_lu.TextView_SetText(tv,"<B>"+ (venduta.equals("1") ? "[ " + getString(R.string.label_venduta).replace(" ", "") + " ] " : "") 
                                      + (dismessa.equals("1") ? "[ " + getString(R.string.label_dismessa).replace(" ", "") + " ] " : "") + DBUtils.getValue(items, position,"marca") + " " 
        								+ DBUtils.getValue(items, position,"modello") + " " 
        								+ DBUtils.getValue(items, position,"annoproduzione")+"</B>");
        			
        			//Pone i km utilizzati e per quanti mesi
        			View tv2 = v.findViewById(R.id.txtKmMesiUso);
        			TextView tv3 = (TextView)v.findViewById(R.id.txtVendutaDismessa);
        			// The text changes only for sold or disused bikes; for other bikes the view is
        			// hidden, so stale text from a recycled row never shows.
        			if (venduta.equals("1")) tv3.setText(getString(R.string.label_venduta));
        			else if (dismessa.equals("1")) tv3.setText(getString(R.string.label_dismessa));
        			tv3.setVisibility((venduta.equals("1") || dismessa.equals("1")) ? View.VISIBLE : View.INVISIBLE);

        			String km = DBUtils.getNumericValue(items, position,"kmtot", true);
				    String m = DBUtils.getNumericValue(items, position,"mesitot", true);
        			String key = DBUtils.getValue(items, position,"id_bici");
				    String perDay = "";
				    if (hashPerDay.containsKey(key))
				    	perDay = hashPerDay.get(key);
        			// The usage line is built only when kmtot is non-zero and non-empty. Language
        			// 2 puts label_utilizzata_per at the end and every other language at the
        			// start; mesitot goes through BigDecimal to an int month count.
        			if (!km.equals("0") && !km.equals("")) 
                      {
        				 String val = m_bikeSituation.GetConvertedDistanceOnString(km);
                         String s = null;
                         if(ml.getCurLang() != 2)
                         {
                        	 s = getString(R.string.label_utilizzata_per) + " " + val +" " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia)) 
                        	 + " " + getString(R.string.label_in) + " " + dec.getAnniMesiUtilizzo(new BigDecimal(m).intValue());
                         }
                         else
                         {
                        	s = val + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia)) 
                        	 + " " + getString(R.string.label_in) + " " + dec.getAnniMesiUtilizzo(new BigDecimal(m).intValue()) + " " + getString(R.string.label_utilizzata_per);
                         }
                          // The per-day part is added in brackets; a conversion error is only
                          // logged and the line is kept without it.
                          if (!perDay.equals("")) {
                        	  try {
                        		  perDay = m_bikeSituation.GetConvertedDistanceOnString(perDay);
                        		  s+=" ( " + perDay +" " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia)) + " " + getString(R.string.label_al_giorno) + " )";
							} catch (Exception e) {
			        			MyLog.e(getApplicationContext(),e.getMessage());
							}
                          }
                          m_lu.TextView_SetText(tv2,s);
                      }
                      else m_lu.TextView_SetText(tv2," ");		

                    // Pone la foto bici

        			ImageView tv4 = (ImageView)v.findViewById(R.id.imgBike);
                    String haFotobici = DBUtils.getValue(items, position,"haFotobici");
                    // The thumbnail is <sdcard><main folder>/.thumbs/<id>/<id>_mini.jpg or
                    // _midi.jpg, depending on haFotobici.
                    String pathFotobici = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.thumbs/"+DBUtils.getValue(items,position,"id_bici")+"/"+DBUtils.getValue(items,position,"id_bici");
                    if (haFotobici.equals("mini")) pathFotobici+="_mini.jpg";
                    else if (haFotobici.equals("midi")) pathFotobici+="_midi.jpg";
                	
                    boolean fileExists=false;
        			try {
						File f = new File(pathFotobici);
						fileExists = f.exists();
						// Without storage permission, the thumbnail counts as absent even if it
						// exists, so the type icon is used.
						if (fileExists) if (IS_MISSING_WRITE_PERMISSION) fileExists=false; //senza il permesso di accesso all'archiviazione il file è considerato assente
        			} catch (Exception e) {
						fileExists=false;
						e.printStackTrace();
					}
                	
                	// The fallback icon depends on id_tipologia: 1 gives corsa, 2 gives
                	// mountainfront and any other value gives mountainfull; the same icon is used
                	// when decoding the bitmap throws.
                	if (haFotobici.equals("") || !fileExists)
        			{
            			// Pone l'icona della bici corretta
        				Drawable dr = DBUtils.getValue(items, position,"id_tipologia").equals("1") 
        				       		  ? getResources().getDrawable(R.drawable.corsa) 
        				              : DBUtils.getValue(items, position,"id_tipologia").equals("2")
        				              ? getResources().getDrawable(R.drawable.mountainfront) 
        				              : getResources().getDrawable(R.drawable.mountainfull);
        				tv4.setImageDrawable(dr);
        			}
        			else 
        			{
        				try {
        					tv4.setImageBitmap(new ImageUtils(getApplicationContext()).FileToNonScaledRoundedBitmap(getApplicationContext(), pathFotobici));   
        				} catch (Exception e) {
        	        		// Pone l'icona della bici corretta
        					Drawable dr = DBUtils.getValue(items, position,"id_tipologia").equals("1") 
        		       		?  getResources().getDrawable(R.drawable.corsa) 
        	                		: DBUtils.getValue(items, position,"id_tipologia").equals("2")
        				    ? getResources().getDrawable(R.drawable.mountainfront) 
        				    : getResources().getDrawable(R.drawable.mountainfull);
        					tv4.setImageDrawable(dr);        					
        				}
        			}	
                   
                    // Pone lo stato corrente -> assistenza, manutenzione imminente o in ritardo
        			
        			ImageView tv5 = (ImageView)v.findViewById(R.id.imgStatus);
        			// The dot shows only for bikes not sold that have alerts enabled; priority
        			// goes red for replacement, then orange for warning, then info, then green.
        			if (!venduta.equals("1") && DBUtils.getValue(items, position,"showalerts").equals("1")) {
        				tv5.setVisibility(View.VISIBLE);
            			tv5.setImageDrawable(DBUtils.getValue(items, position,"hasreplace").equals("1")
            			              ? getResources().getDrawable(R.drawable.pallino_rosso)
            			              : DBUtils.getValue(items, position,"haswarning").equals("1")
            			              ? getResources().getDrawable(R.drawable.pallino_arancione)
            			              : DBUtils.getValue(items, position,"hasinfo").equals("1")
                				      ? getResources().getDrawable(R.drawable.pallino_info)
            			              : getResources().getDrawable(R.drawable.pallino_verde));
            		}
            		else {
            			tv5.setVisibility(View.INVISIBLE);
            		}
        			
        			ImageView tv6 = (ImageView)v.findViewById(R.id.imgNotaAudio);
        			// The flag "0" hides the icon and any other value shows it; INVISIBLE keeps
        			// the row layout from shifting.
        			if (DBUtils.getValue(items, position,"hasnotaaudio").equals("0")) tv6.setVisibility(View.INVISIBLE);
        				else tv6.setVisibility(View.VISIBLE);
        			
        			ImageView tv7 = (ImageView)v.findViewById(R.id.imgMap);
        			if (DBUtils.getValue(items, position,"hasgpstrack").equals("0")) tv7.setVisibility(View.INVISIBLE);
        				else tv7.setVisibility(View.VISIBLE);
        			
        			// The font is applied to the whole row on every call, including recycled rows.
        			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
           			return v;
            }
    }	
    
}	/* fine activity */
