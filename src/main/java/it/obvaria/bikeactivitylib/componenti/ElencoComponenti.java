/*
 * Shows the components fitted to one bike as a filterable list and handles the actions on that
 * list: adding a component (new or taken from spares), moving components to spares, setting alert
 * visibility for the whole bike, building a PDF list of open work, and exporting or importing the
 * component set as a zip. CaricaDati is the central reload. It builds SQL from the bike id, the
 * saved search text and four colour toggles, fills m_arrDati, narrows the toggles to the states
 * actually found and rebinds ItemsAdapter. Background work (the PDF thread and the export/import
 * AsyncTasks) reports back on the UI thread through PostMessage/onMessageReceived or
 * onPostExecute. Confirmations are routed by integer dialog id through the DialogPressedButton*
 * callbacks, and sub-activities return through onActivityResult. Fields such as m_importPath,
 * m_pdfFileName and m_valoriAvvisi therefore carry state between the step that opens a dialog and
 * the callback that acts on it.
 */
package it.obvaria.bikeactivitylib.componenti;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.dialogs.DialogGestAvvisi;
import it.obvaria.bikeactivitylib.dialogs.DialogGestAvvisiPortrait;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.pdf.BikeActivityPDFWriter;
import it.obvaria.bikeactivitylib.softwareversion.SoftwareVersion;
import it.obvaria.bikeactivitylib.tools.ToolFileDialog;
import it.obvaria.bikeactivitylib.tools.ToolFileDialogPortrait;
import it.obvaria.bikeactivitylib.tools.ToolSelezionaComponenti;
import it.obvaria.bikeactivitylib.tools.ToolSelezionaComponentiPortrait;
import it.obvaria.bikeactivitylib.tools.ToolSelezionaRicambi;
import it.obvaria.bikeactivitylib.tools.ToolSelezionaRicambiPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.ExportBike;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.ImportBike;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.PreferencesUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * Activity for one bike's component list; the bike id, database helper, globals and the m_arrDati
 * row list come from CustomActivity.
 */
public class ElencoComponenti extends CustomActivity{
	
	/**
	 * Dialog ids passed to the Show*Dialog helpers; the same number comes back in
	 * DialogPressedButtonOk/Neutral/Cancel, which picks the action by comparing against these
	 * constants.
	 */
	protected static final int DIALOG_CODE_COMPONENTE_AGGIUNTO = 100;
	protected static final int DIALOG_CONFIRM_GEST_AVVISI = 70;
	protected static final int DIALOG_CREARE_FILE_LAVORI_DA_FARE = 80;
	protected static final int DIALOG_EXPORT_COMPONENTS = 10;
	protected static final int DIALOG_EXPORT_COMPONENTS_OVERWRITE = 20;
	protected static final int DIALOG_FIND = 110;
	protected static final int DIALOG_GEST_AVVISI = 50;
	protected static final int DIALOG_IMPORT_COMPONENTS = 30;
	protected static final int DIALOG_LAVORI_DA_FARE_OK = 90;
	protected static final int DIALOG_ONE_BUTTON_THEN_REFRESH = 60;
	/**
	 * Message code posted by the PDF worker thread when saving fails; onMessageReceived turns it
	 * into a toast.
	 */
	private static final int PDF_KO = 222;
	/**
	 * Message code posted by the PDF worker thread on success; onMessageReceived turns it into the
	 * print/open/email dialog.
	 */
	private static final int PDF_OK = 111;
	protected static final int REQUEST_CODE_ZIP_FILE = 40;
	/**
	 * Also used as a posted message code after alert updates; because it is 0 and not a PDF code,
	 * onMessageReceived treats it as "reset all filters and reload".
	 */
	private static final int TASK_ESPORTA_COMPONENTI = 0;
	/**
	 * Same value as TASK_ESPORTA_COMPONENTI; it is only passed to AsyncTask.execute, and
	 * doInBackground does not read its parameters.
	 */
	private static final int TASK_IMPORTA_COMPONENTI = 0;
	
	/**
	 * Thumbnail cache keyed by component id. A key is present only for components that have a row
	 * in FotoComponenti, and its WeakReference lets the GC drop the bitmap, in which case getView
	 * decodes the file again.
	 */
	HashMap<String,WeakReference<Bitmap>> m_map = null;
	
	private ItemsAdapter m_itemsAdapter;
	/**
	 * Adapter for the "choose a new component" dialog; it wraps m_arrComponente so a clicked
	 * position maps to the same row index.
	 */
	ItemsAdapterScegliComponente m_itemsAdapterScegliComponente;
	/**
	 * Rows for the choose-component dialog; NuovoComponente reads id_componente from it by the
	 * clicked position, so it must stay unchanged while that dialog is open.
	 */
	ArrayList<Hashtable<String,String>> m_arrComponente;
    /**
     * The most recently created option dialog; each option dialog overwrites it, and the button
     * callbacks dismiss whatever it holds at that moment.
     */
    Dialog m_dial;
    /**
     * Three flags (info, attention, replace) returned by the alert-settings activity, held until
     * the confirm dialog's OK writes them to the database.
     */
    private boolean[] m_valoriAvvisi;

    /**
     * Request code for the storage permission needed to write the PDF; onRequestPermissionsResult
     * checks it to resume the PDF flow.
     */
    public static final int TARGET_STORAGE_PDF = 8;
    
    /**
     * Bare PDF file name, reused as the email attachment name and the print job title.
     */
    private String m_attachmentFileName = "";
    private String m_attachmentFolder = "";
    
    /**
     * Comma-separated component ids in list order, e.g. rows 3, 7 and 12 give "3,7,12"; handed to
     * globals when a component is opened.
     */
    private String componentsId = "";
    
    /**
     * Full path of the generated PDF (download folder + "/" + file name), used by MostraPDF and
     * the print intent.
     */
    private String m_pdfFileName = "";
    /**
     * Folder and file name of the zip chosen for import; both are set in onActivityResult and
     * cleared when the confirm dialog is cancelled or dismissed through its neutral button.
     */
    private String m_importPath = "";
    private String m_importFile = "";
    
	@Override
	public void onStart()
	{
		super.onStart();
		// Starts the analytics session; a failure is logged and the activity carries on.
		try
		{
	        // flurry!!
	        FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}catch(Exception ex)
		{
			ex.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
        // end flurry session
        FlurryAgent.onEndSession(this);
        
		// Drops the loaded rows and detaches the adapter while the screen is not visible; onResume
		// calls CaricaDati, which rebuilds both.
		if (m_arrDati != null)  m_arrDati.clear();
        ListView listView1 = (ListView)findViewById(R.id.listView1);
        listView1.setAdapter(null);
	}
	
	@Override
	public void BackButtonPressed()
	{
		super.BackButtonPressed();
        // Back always leaves this list for the bike view.
        VediBici();		
	}
	
	@Override
	protected void onMessageReceived(int nCode)
	{
		super.onMessageReceived(nCode);
		// Three cases: PDF_OK, PDF_KO, and any other code except 12123213, which causes a full
		// reload.
		if (nCode == PDF_OK)
		{
			// Text of the success dialog: file name, then the download folder where the PDF was
			// written.
			String message = getString(R.string.dialog_Lista_dei_lavori) + " " + m_attachmentFileName +"\n\n" +
					getString(R.string.dialog_generata_nella) + "\n\n" +
					StorageUtils.PUBLIC_DOWNLOAD_FOLDER;
			// Button order fixes the routing: positive (print) goes to DialogPressedButtonOk,
			// neutral (open) to DialogPressedButtonNeutral and MostraPDF, and the third (email) to
			// DialogPressedButtonCancel.
			ShowThreeButtonsDialog(message, getString(R.string.buttons_stampa),getString(R.string.buttons_apri),
			getString(R.string.buttons_email),true, DIALOG_LAVORI_DA_FARE_OK);
		}else if (nCode == PDF_KO)
		{
			String message = getString(R.string.message_toast_lista_dei_lavori_non_creata) + 
					getString(R.string.message_toast_sdcard_in_uso);
			MessageToast(message);
		}
		else if (nCode != 12123213)
		{
			showGreen = true;showInfo = true;showOrange=true;showRed = true;
			CaricaDati();			
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		MyLog.d(getApplicationContext(), "ElencoComponenti.onConfigurationChanged");
		// The layout is inflated again for the new configuration before the base class runs, and
		// CaricaDati then rebinds data and listeners to the fresh views.
		setContentView(R.layout.elencocomponenti);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.elencocomponenti);
        
		// Routes uncaught exceptions from any thread to SuperExceptionHandler for the application
		// context.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

        FlurryUtils.flurryInsertActivity("ElencoComponenti" + m_portrait);
                				        
        // Listener for the end of an alert-message regeneration; on success it posts code 0, which
        // onMessageReceived handles by reloading the list. The alert-settings confirm path later
        // replaces this listener with its own.
        m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener()
        {
			@Override
			public void onUpdateMessagesFinished(boolean bResult)
			{
				if (bResult)
				{
					ShowOneButtonDialog(getString(R.string.dialog_avvisi_aggiornati),getString(R.string.buttons_ok));
					PostMessage(TASK_ESPORTA_COMPONENTI);					
				}else
				{ 
					ShowOneButtonDialog(getString(R.string.dialog_avvisi_non_aggiornati),getString(R.string.buttons_ok));					
				}				
			}        	
        });
        
	}
	
	/**
	 * Registers in m_map each component of this bike that has a photo row, with an empty weak
	 * reference; getView only attempts to decode a thumbnail for ids found in m_map.
	 */
	private void CaricaThumbnails()
	{
		if (m_map == null) m_map = new HashMap<String,WeakReference<Bitmap>>();				
		// Selects photo rows for the current bike only; ids of other bikes never enter the map.
		String sql = "select id_componente from FotoComponenti where id_bici = " + m_idBici;
        ArrayList<Hashtable<String,String>> arrIdComponenti =  m_db.ExecuteQuery(sql);		
		try
		{
			for (Hashtable<String,String> hIndice: arrIdComponenti)
			{
				String idComponente = hIndice.get("id_componente");
				// Existing keys are kept so bitmaps already decoded and still strongly reachable
				// are not discarded on every reload.
				if (!m_map.containsKey(idComponente))
				{
					LoadWeakReferenceMap(idComponente,null);
				}
			}			
		}catch(Exception ex)
		{
			ex.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
	}
	
	private void LoadWeakReferenceMap(String idComponente,Bitmap bitmap)
	{
		// A WeakReference around null acts as a "has photo, not yet loaded" marker: getView sees
		// get() == null and decodes the file.
		WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(bitmap);
		m_map.put(idComponente, weakBitmap);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		
		// Without a bike id the list query cannot be built, so the activity logs and goes back to
		// the bike view instead of loading.
		if (m_idBici.equals(""))
		{
			WriteDebugLog(this.getApplicationContext(),"Lost bike id: closing!");
			VediBici();
		}else
		{
			CaricaDati();		
		}
	}
	
	
	private void VediComponente(int nPos)
	{
		// Passes the clicked row's id and the whole ordered id list through globals before opening
		// the component screen.
		m_globals.setId_componente(getValue(nPos, "id_componente"));
		m_globals.setListOfId(componentsId);
		VediComponente(true);
	}
	

	/**
	 * Colour filters: green = no open alerts, info = open type-0 alert, orange = open type-1
	 * alert, red = open type-2 alert. A true flag includes those rows; CaricaDati may switch a
	 * flag off again when no row of that state exists.
	 */
	private boolean showGreen = true,showInfo = true,showOrange = true,showRed = true;
	
	// gestione click viste visibili
	public void ViewClickHandler(View V)
	{				
		// Both the coloured icon and its checkbox toggle the same flag, and each toggle is
		// followed by a full reload so the SQL filter and the checkboxes stay in step.
		if (V.getId() == R.id.alert_green || V.getId() == R.id.checkGreen)
		{
			showGreen =! showGreen; CaricaDati();
		}else if (V.getId() == R.id.alert_info|| V.getId() == R.id.checkInfo)
		{
			showInfo =! showInfo; CaricaDati();
		}else if (V.getId() == R.id.alert_orange|| V.getId() == R.id.checkOrange)
		{
			showOrange =! showOrange; CaricaDati();
		}else if (V.getId() == R.id.alert_red|| V.getId() == R.id.checkRed)
		{
			showRed =! showRed; CaricaDati();
		}
	}	
	
	// gestione click viste visibili
	public void ButtonClickHandler(View V)
	{		
		// Dispatches the toolbar buttons by view id; ids not listed here are ignored.
		if (V.getId() == R.id.btnOpzioni)
		{
			MostraOpzioni();
		}else if (V.getId() == R.id.btnKmMensili)
		{
			ElencoAnniPercorrenze(true,true);
		}else if (V.getId() == R.id.btnParcoBici)
		{
			ParcoBici(true);
		}else if (V.getId() == R.id.btnGPS)
		{
			ElencoTracce();
		}else if (V.getId() == R.id.btnFind)
		{
			// Opens the shared search dialog; its OK arrives in DialogPressedButtonOk as
			// DIALOG_FIND with m_lastFindText already set.
			ShowDialogFind(DIALOG_FIND, tagsToBeFind.elencocomponenti);
		}

	}
	
	@Override
	public void MenuButtonPressed()
	{
		super.MenuButtonPressed();
		// The hardware menu key opens the same options dialog as btnOpzioni.
		MostraOpzioni();
	}
	
	/**
	 * Builds the options dialog; each of its buttons first dismisses the dialog, with failures
	 * only logged, and then starts the matching action, so a dismissal error never blocks the
	 * action.
	 */
	private void MostraOpzioni()
	{
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_opzioni_componenti));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
			}
		});		
		m_dial.setContentView(R.layout.dialog_opzionielencocomponenti);
		
		ImageButton btnAggiungiComponente = (ImageButton) m_dial.findViewById(R.id.btnAggiungiComponente);		
		btnAggiungiComponente.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
					try
					{
						m_dial.dismiss();					
					}catch (Exception ex)
					{
						ex.printStackTrace();
			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
					DialogOrigineNuovoComponente();
			}			
		});
		
		ImageButton btnGestAvvisi = (ImageButton) m_dial.findViewById(R.id.btnGestAvvisi);
		btnGestAvvisi.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
					try
					{
						m_dial.dismiss();					
					}catch (Exception ex)
					{
						ex.printStackTrace();
			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
					GestAvvisi();
			}
		});
		
		ImageButton btnCreaReport = (ImageButton) m_dial.findViewById(R.id.btnCreaReport);		
		btnCreaReport.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
					try
					{
						m_dial.dismiss();					
					}catch (Exception ex)
					{
						ex.printStackTrace();
			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
					// The PDF needs WRITE_EXTERNAL_STORAGE. When it is missing, either a rationale
					// dialog or the system request is shown with TARGET_STORAGE_PDF, and the flow
					// resumes in onRequestPermissionsResult; when granted, it goes straight to the
					// first step of ElencoLavoriDaFare.
					String permissionRationale = getString(R.string.rationale_storage_files);
					if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, 
									permissionRationale, TARGET_STORAGE_PDF);
						}else
						{
							RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,TARGET_STORAGE_PDF);
						}
					}else
					{
						ElencoLavoriDaFare(true);						
					}
				
			}			
		});

		ImageButton btnSpostaInRicambi = (ImageButton) m_dial.findViewById(R.id.btnSpostaInRicambi);		
		btnSpostaInRicambi.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
					try
					{
						m_dial.dismiss();					
					}catch (Exception ex)
					{
						ex.printStackTrace();
			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
					SpostaInRicambi();
			}			
		});

		
		m_dial.show();
		// The style is applied after show, once the dialog window exists.
		ApplyDialogStyle(m_dial);
	}
	
	/**
	 * Opens the component picker in mode 1 with the current search text as its initial filter.
	 */
	private void SpostaInRicambi()
	{
       	Intent myIntent = new Intent(this.getApplicationContext(), ToolSelezionaComponenti.class);
    	myIntent.putExtra("TipoAzione", 1);
    	myIntent.putExtra("FILTER", m_lastFindText);
    	StartActivity(ToolSelezionaComponenti.class, ToolSelezionaComponentiPortrait.class,myIntent);			
	}
	
	/**
	 * Asks where the new component comes from: a brand-new catalog entry (DialogScegliComponente)
	 * or an existing spare (DialogScegliRicambio).
	 */
	private void DialogOrigineNuovoComponente()
	{
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_aggiungi_componente));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
			}
		});		
		m_dial.setContentView(R.layout.dialog_opzionioriginenuovocomponente);
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelNuovo),getString(R.string.label_nuovocomponente));
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelDaRicambi),getString(R.string.label_dairicambi));
		ImageButton btnNuovo = (ImageButton) m_dial.findViewById(R.id.btnNuovo);
		btnNuovo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
					try
					{
						m_dial.dismiss();					
					}catch (Exception ex)
					{
						ex.printStackTrace();
			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
					DialogScegliComponente();
			}
		});
		ImageButton btnDaRicambi = (ImageButton) m_dial.findViewById(R.id.btnDaRicambi);
		btnDaRicambi.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
					try
					{
						m_dial.dismiss();
					}catch (Exception ex)
					{
						ex.printStackTrace();
			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
					DialogScegliRicambio();
			}
		});		
		m_dial.show();
		ApplyDialogStyle(m_dial);
	}

	
	private void DialogScegliRicambio()
	{
		// Saves the list's first visible row so CaricaDati can scroll back to it when this screen
		// reloads.
		m_globals.setCurrFirstVisiblePosition("" + ((ListView) findViewById(R.id.listView1)).getFirstVisiblePosition());
       	Intent myIntent = new Intent(this.getApplicationContext(), ToolSelezionaRicambi.class);
    	myIntent.putExtra("TipoAzione", 1);
    	myIntent.putExtra("TipologiaBici", m_globals.getTipologiaBici());
		PreferencesUtils prefUtils = new PreferencesUtils(this.getApplicationContext());
     	// The stored SPARE_FILTER is forwarded only when this screen itself has non-empty search
     	// text.
     	String str = prefUtils.getFromPreferences("SPARE_FILTER");
        if (str != null && !m_lastFindText.equals("")) 
        {
        	myIntent.putExtra("FILTER", str);
        }
    	StartActivity(ToolSelezionaRicambi.class, ToolSelezionaRicambiPortrait.class,myIntent);	
	}
	
	/**
	 * Lists catalog components valid for this bike type that are not yet on the bike, named in the
	 * current language and sorted by that name.
	 */
	private void DialogScegliComponente()
	{
	    String SQL = " SELECT c.translation descrizione, ordinamento, a.id_componente FROM Componenti a, ComponentiTipologiaBici b, LangComponenti c " +
    		"where a.id_componente = b.id_componente and a.id_componente = c.id_componente and c.id_lang = " + ml.getCurLang()+ 
    		" and a.id_componente not in (select id_componente from elencocomponenti where id_bici = " + m_idBici + " ) ";
	    
	    SQL += "and b.id_tipologia = " + m_globals.getTipologiaBici();
	    SQL += " order by c.translation ";
	    
	    m_arrComponente = m_db.FastExecuteQuery(SQL);
		// An empty result shows a toast instead of an empty dialog.
		if (m_arrComponente.size() == 0)
		{
			MessageToast(getString(R.string.message_toast_non_ci_sono_componenti_da_aggiungere_a_questa_bici));			
		}else
		{				
			m_dial = new Dialog(this);
			m_dial.setCancelable(true);
			m_dial.setTitle(getString(R.string.dialog_title_seleziona_nuovo_componente));
			m_dial.setCanceledOnTouchOutside(true);
			m_dial.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
				}
			});		
			m_dial.setContentView(R.layout.dialog_sceglicomponente);
			m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelComponentiInArchivio),getString(R.string.label_componenti_in_archivio));
			ListView listView1 = (ListView) m_dial.findViewById(R.id.listView1);			
			listView1.setItemsCanFocus(true);
			m_itemsAdapterScegliComponente = new ItemsAdapterScegliComponente(getApplicationContext(), R.layout.dialog_sceglicomponente_riga,m_arrComponente);
			listView1.setAdapter(m_itemsAdapterScegliComponente);			
			listView1.setTextFilterEnabled(true);
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// NuovoComponente starts the new-component screen and finishes this activity;
					// the dismissal that follows is wrapped because the dialog is closed as the
					// activity ends.
					NuovoComponente(position);
					try
					{
						m_dial.dismiss();
					}catch (Exception ex)
					{
						ex.printStackTrace();
			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
				}				
			});
			m_dial.show();
			ApplyDialogStyle(m_dial);
		}		
	}
	
		

	
	private void NuovoComponente(int nPos)
	{
		// Reads the id from m_arrComponente at the clicked position; this works because the dialog
		// adapter wraps that same list.
		String str = DBUtils.getValue(m_arrComponente,nPos,"id_componente");
       	Bundle myBundle = new Bundle();
       	myBundle.putString("nuovo_id_componente", str);
    	StartActivity(NuovoComponente.class, NuovoComponentePortrait.class,myBundle);	
    	finish();
    }
	
	
	/**
	 * Two phases sharing one method. With bFlag true it only checks that the bike has unseen
	 * alerts and asks for confirmation; the Yes answer (DIALOG_CREARE_FILE_LAVORI_DA_FARE) calls
	 * back with false, which writes the PDF on a worker thread.
	 */
	private void ElencoLavoriDaFare(boolean bFlag)
	{
		if (bFlag)
		{
			// "SELECT 1" with visto = 0 counts unseen alerts for this bike; any row is enough to
			// offer the PDF.
			String sql = "SELECT 1 FROM parcobici, avvisi, elencocomponenti " +
					"where parcobici.id_bici=elencocomponenti.id_bici " +
					"and avvisi.id_componente = elencocomponenti.id_componente " +
					"and avvisi.id_bici = elencocomponenti.id_bici and avvisi.id_bici = " + m_idBici +
					" and visto = 0";
			ArrayList<Hashtable<String, String>> dati = m_db.FastExecuteQuery(sql);
			if (dati.size() > 0)
				ShowTwoButtonsDialog(getString(R.string.dialog_creare_lista_lavori_da_fare),getString(R.string.buttons_si),getString(R.string.buttons_no),DIALOG_CREARE_FILE_LAVORI_DA_FARE);
			else
				MessageToast(getString(R.string.message_toast_non_ci_sono_lavori_per_questa_bici));
		}else
		{
			
			// File name from the buttons_officina string, an underscore and the bike description
			// with spaces turned into underscores, e.g. "Road Bike" gives "<label>_Road_Bike.pdf",
			// then passed through CleanFileName.
			String fileName = MiscUtils.CleanFileName(
					getString(R.string.buttons_officina) + "_" + m_descBici.replace(" ", "_") + ".pdf");
			m_pdfFileName = StorageUtils.PUBLIC_DOWNLOAD_FOLDER + "/" + fileName;	
			m_window = this.getWindow();

			// Stored before the thread starts because the print, open and email handlers read
			// these fields later, after the thread has finished.
			m_attachmentFileName = fileName;
			m_attachmentFolder = StorageUtils.PUBLIC_DOWNLOAD_FOLDER;
			FlurryUtils.flurryOnEvent("todo_list_create",null);
            // generate the PDF in background
    		new Thread(new Runnable() 
    		{		
    		   public void run() 
    		   {
    				boolean bOutcome = false;
    				// Gives the worker thread a Looper so Handler-based code reached from the PDF
    				// path can be created on it.
    				Looper.prepare();
    				try
    				{
                		// Unseen alerts of this bike joined with translated component and alert
                		// texts, ordered by component ordering, then alert type, then deadline id,
                		// which sets the order of lines in the PDF.
                		String sql = "SELECT *, langcomponenti.translation descrizione_componente, langscadenzacomponenti.translation alert FROM parcobici, avvisi, elencocomponenti, componenti, langscadenzacomponenti, langcomponenti " +
    							"where langscadenzacomponenti.id_scadenza = avvisi.id_scadenza " +
    							"and langcomponenti.id_componente = elencocomponenti.id_componente " +
    							"and elencocomponenti.id_componente = componenti.id_componente " +
    							"and parcobici.id_bici=elencocomponenti.id_bici " +
    							"and avvisi.id_componente = elencocomponenti.id_componente " +
    							"and avvisi.id_bici = elencocomponenti.id_bici and avvisi.id_bici = " + m_idBici +
    							" and langscadenzacomponenti.id_lang = " + ml.getCurLang() + 
        						" and langcomponenti.id_lang = " + ml.getCurLang() +
    							" and visto = 0 order by ordinamento, tipoavviso, avvisi.id_scadenza" ;
                		BikeActivityPDFWriter bikeActivityPdfWriter = 
                				new BikeActivityPDFWriter(m_db, m_ApplicationTitle, m_descBici, 
                						SoftwareVersion.getVersion(), ml, getResources(),
                						getApplicationContext(),m_globals.getUnitSystem());                			
                		String strPDF = bikeActivityPdfWriter.getPDFpostscriptElencoLavori(
                				m_db.FastExecuteQuery(sql));                			                			
                		// salvaPDF's boolean is the outcome; any exception in query, rendering or
                		// saving also ends as failure.
                		bOutcome = bikeActivityPdfWriter.salvaPDF(m_pdfFileName, strPDF,"UTF-8");
    				} catch (Exception ex)
    				{
						FlurryAgent.onError("ElencoLavoriDaFare", ex.getMessage(), "ElencoComponenti");
						ex.printStackTrace();
			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
			            bOutcome = false;
    				}                	
    				// The result reaches the UI thread as a posted message code, handled in
    				// onMessageReceived.
    				if (bOutcome) PostMessage(PDF_OK);
    				else PostMessage(PDF_KO);
    		      }
    		   }).start();
    		} // if (bFlag)			
	}
	
	
	
	/**
	 * Import/export choice dialog; in the free build the import button is disabled and gets no
	 * listener.
	 */
	private void DialogImpExp()
	{
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_elenco_componenti));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
			}
		});
		
		m_dial.setContentView(R.layout.dialog_opzioniimportaesporta);
		final ImageButton btnImportaCompCsv = (ImageButton) m_dial.findViewById(R.id.btnImportaCompCsv);		
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelImporta),getString(R.string.buttons_importa));
		if (LibProjectConstants.IS_FREE_VERSION)
			btnImportaCompCsv.setEnabled(false);
		else
		{
			btnImportaCompCsv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
						try
						{
							m_dial.dismiss();					
						}catch (Exception ex)
						{
							ex.printStackTrace();
			            	SuperExceptionHandler.LogException(getApplicationContext(), ex);
						}
						
						// Opens the file picker for component archives, starting from the last
						// used folder when one is stored; the chosen path returns in
						// onActivityResult.
						Intent myIntent = new Intent(getApplicationContext(), ToolFileDialog.class);
						myIntent.putExtra("file_type", "components");
						if (!m_globals.getLastFolder().equals("")) myIntent.putExtra("START_PATH", m_globals.getLastFolder());
						StartActivityForResult(ToolFileDialog.class, ToolFileDialogPortrait.class,myIntent, REQUEST_CODE_ZIP_FILE);											
				}
			});
		}
		
		ImageButton btnEsportaCompCsv = (ImageButton) m_dial.findViewById(R.id.btnEsportaCompCsv);
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelEsporta),getString(R.string.buttons_esporta));
		btnEsportaCompCsv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
					try
					{
						m_dial.dismiss();					
					}catch (Exception ex)
					{
						ex.printStackTrace();
			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
					String str = getString(R.string.dialog_esportare_elenco_componenti);
					// Export only starts after the user confirms; the Yes answer arrives as
					// DIALOG_EXPORT_COMPONENTS.
					ShowTwoButtonsDialog(str,getString(R.string.buttons_si),getString(R.string.buttons_no),DIALOG_EXPORT_COMPONENTS);
			}			
		});
		ApplyDialogStyle(m_dial);
		m_dial.show();
	}	
	
	/**
	 * Builds the initial state of the bike-wide alert-settings screen: a flag is true when at
	 * least one component of the bike has that alert type visible.
	 */
	public void GestAvvisi()
	{
		Bundle bundle = new Bundle();
		// Index 0 = vediinfo, 1 = vediattn, 2 = vedisost; the same order is used when the returned
		// values are written back.
		boolean[] trovatiAvvisi = new boolean[3]; // info, warning, replace
		// DISTINCT collapses the per-component rows, since every row of the bike yields the same
		// three EXISTS results; e.g. one component with vediattn=1 gives 0,1,0.
		String sql = "select distinct" +
				" case when exists (SELECT 1 FROM elencocomponenti a where a.vediinfo=1 and a.id_bici = d.id_bici) then 1 else 0 end vediinfo, " +   
				" case when exists (SELECT 1 FROM elencocomponenti b where b.vediattn=1 and b.id_bici = d.id_bici) then 1 else 0 end vediattn, " +   
				" case when exists (SELECT 1 FROM elencocomponenti c where c.vedisost=1 and c.id_bici = d.id_bici) then 1 else 0 end vedisost " +
				"from ElencoComponenti d " +
				"where  id_bici = " + m_idBici;
	    // With no rows in ElencoComponenti the result list is empty and every flag stays false.
	    ArrayList<Hashtable<String, String>> risultato = m_db.FastExecuteQuery(sql);
	    if (risultato.size() > 0)
	    {
	    Hashtable<String, String> indice = risultato.get(0);
	    trovatiAvvisi[0] = indice.get("vediinfo").equals("1");
	    trovatiAvvisi[1] = indice.get("vediattn").equals("1");
	    trovatiAvvisi[2] = indice.get("vedisost").equals("1");	
	    }
	    
		bundle.putString("Title",getString(R.string.dialog_title_gestione_avvisi_generali));
		bundle.putString("Title2",m_descBici);
		bundle.putBooleanArray("LastValue", trovatiAvvisi);
		// The activity's answer comes back in onActivityResult with resultCode 301123 and a
		// ReturnedValue boolean array.
		StartActivityForResult(DialogGestAvvisi.class,DialogGestAvvisiPortrait.class, bundle,DIALOG_GEST_AVVISI);
	}
	

	/**
	 * Rebuilds the whole list: labels, click handler, SQL from search text and colour toggles, row
	 * loading, toggle narrowing, thumbnail registration, adapter, and scroll position.
	 */
	@Override
	public void CaricaDati()
	{
	    super.CaricaDati();
		m_lu.SetLocalizedText(fV(R.id.labelElencoComponenti),getString(R.string.dialog_elenco_componenti));
		m_lu.TextView_SetText(fV(R.id.labelDescBici),"<b>" + m_descBici +"</b>");
		ListView listView1 = (ListView)findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{				
				m_globals.setCurrFirstVisiblePosition("" + ((ListView) findViewById(R.id.listView1)).getFirstVisiblePosition());
				// Dropping the key before opening the component means the old cached bitmap is not
				// reused; the next reload registers the id again if it still has a photo row, and
				// getView then decodes the file anew.
				m_map.remove(getValue(position,"id_componente")); // forza il reload dell'immagine
				VediComponente(position);
			}			
		});
        
        // The inner SELECT adds 0/1 columns per component: hasinfo, haswarning and hasreplace for
        // unseen alerts of type 0, 1 and 2, and hasnotes when a note exists; the outer SELECT can
        // then filter on these computed columns.
        String sql = "select * from ( SELECT e.*, c.translation descrizione_componente, ordinamento, " +
        " ifnull((select 1 from avvisi where avvisi.id_bici = e.id_bici and avvisi.id_componente = e.id_componente and visto = 0 and tipoavviso = 0),0) hasinfo , " + 
        " ifnull((select 1 from avvisi where avvisi.id_bici = e.id_bici and avvisi.id_componente = e.id_componente and visto = 0 and tipoavviso = 1),0) haswarning, " + 
        " ifnull((select 1 from avvisi where avvisi.id_bici = e.id_bici and avvisi.id_componente = e.id_componente and visto = 0 and tipoavviso = 2),0) hasreplace, " + 
        " ifnull((select 1 from notecomponenti where notecomponenti.id_bici = e.id_bici and notecomponenti.id_componente = e.id_componente ),0) hasnotes " + 
        " FROM ElencoComponenti e, componenti, LangComponenti c where e.id_componente = componenti.id_componente and " +
        " e.id_componente = c.id_componente and " +
        " c.id_lang = " + ml.getCurLang() + " and " +
        " e.id_bici = " + m_idBici;
        
		PreferencesUtils prefUtils = new PreferencesUtils(this.getApplicationContext());
        // With no search text in memory, the one saved for this bike is restored. It is stored as
        // "<bikeId>|<text>" under key "<bikeId>COMP_FILTER", e.g. bike 5 and "chain" give
        // "5|chain", and the prefix check makes sure the value belongs to this bike.
        if (m_lastFindText != null && m_lastFindText.equals(""))
        {
        	String stored = prefUtils.getFromPreferences(m_idBici + "COMP_FILTER");
        	if (stored.startsWith(m_idBici + "|"))
        		m_lastFindText = stored.replace(m_idBici+"|", "");
        }
        if (m_lastFindText != null && !m_lastFindText.equals(""))
        {
        	// Case-insensitive substring match on translated name, brand, model and tags; single
        	// quotes are doubled so the text stays inside the SQL string literal.
        	sql +=  " and ( upper(c.translation) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") +"%'" +
        			" or upper(e.marca) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") +"%'" +
        			" or upper(e.modello) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") +"%' "  +
        			" or upper(e.tags) like '%" + m_lastFindText.toUpperCase(Locale.getDefault()).replace("'", "''") +"%' " +
        			" ) ";
        }
        // Closes the inner SELECT so the colour constraint below applies to its computed columns.
        sql += ")";

    	// OR-joins one clause per enabled colour, e.g. green and red on give "( hasinfo = 0 and
    	// haswarning = 0 and  hasreplace=0 ) or ( hasreplace = 1 )" once the trailing " or " is
    	// cut.
    	String constraint = "";
        if ( showGreen) constraint += "( hasinfo = 0 and haswarning = 0 and  hasreplace=0 ) or ";
        if (showInfo) constraint += "( hasinfo = 1 ) or ";
        if (showOrange) constraint += "( haswarning = 1 ) or ";
        if (showRed) constraint += "( hasreplace = 1 ) or ";
        // All colours off without search text gives "1=2", which matches nothing. All off with
        // search text leaves the constraint empty, so no WHERE is added and every search match is
        // shown.
        if (!showGreen && !showInfo && !showOrange && !showRed && m_lastFindText.equals("")) constraint = "1=2";
        else if (constraint.endsWith(" or ")) constraint  = constraint.substring(0,constraint.length()-4);
                
        ImageButton btnFind = (ImageButton) fV(R.id.btnFind);
        // The search icon switches to its active variant while a search text is applied.
        btnFind.setImageDrawable(getResources().getDrawable(
        		m_lastFindText.equals("") ? R.drawable.find : R.drawable.find_active));                	
                
        if (!constraint.equals("")) sql += " where " + constraint;
        sql += " order by ordinamento";                 

        // The database is opened around the list query and CaricaThumbnails, and closed in finally
        // even when they throw.
        m_db.OpenDb();
		try
		{				
            m_arrDati =  m_db.ExecuteQuery(sql);
            componentsId = "";
            // ricalcolo i filtri disattivati
            boolean bGreen = false,bInfo = false,bOrange = false,bRed = false;
            for (Hashtable<String, String> indice : m_arrDati)
            {
            	if (indice.get("hasinfo").equals("0") && indice.get("haswarning").equals("0") && indice.get("hasreplace").equals("0")  && showGreen) bGreen = true;
            	if (indice.get("hasinfo").equals("1") && showInfo) bInfo = true;
            	if (indice.get("haswarning").equals("1") && showOrange) bOrange = true;
            	if (indice.get("hasreplace").equals("1") && showRed) bRed = true;
	            componentsId += indice.get("id_componente") + ",";
            }
            // Removes the trailing comma; with no rows componentsId stays empty.
            if (componentsId.equals("") == false) componentsId = componentsId.substring(0,componentsId.length()-1);
            showGreen= bGreen;CheckBox checkBox = (CheckBox) fV(R.id.checkGreen); checkBox.setChecked(bGreen);
            showInfo = bInfo;checkBox = (CheckBox) fV(R.id.checkInfo); checkBox.setChecked(bInfo);
            showOrange = bOrange;checkBox = (CheckBox) fV(R.id.checkOrange); checkBox.setChecked(bOrange);
            showRed = bRed; checkBox = (CheckBox) fV(R.id.checkRed); checkBox.setChecked(bRed);            
            CaricaThumbnails();			
		} catch (Exception ex)
		{
			ex.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}finally
		{
			m_db.CloseDb();			
		}
        // The adapter is built after the finally block, so it binds whatever m_arrDati holds even
        // when the query threw.
        listView1.setItemsCanFocus(true);
		m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elencocomponenti_riga,m_arrDati);				
		listView1.setAdapter(m_itemsAdapter);			
		listView1.setTextFilterEnabled(true);
		// With no rows both the list and its grey backing layout are hidden.
		if ( m_arrDati.size()==0)
		{
			ChangeViewVisibility(listView1, false);
			ChangeViewVisibility(fV(R.id.customGreyLayout), false);
		}
		else
		{
			ChangeViewVisibility(listView1, true);			
			ChangeViewVisibility(fV(R.id.customGreyLayout), true);
		}
		// -1 means no saved position; a saved position is applied only if it is still within the
		// new row count.
		if (m_globals.getCurrFirstVisiblePosition() != -1)
		{
			if (m_itemsAdapter.getCount() > m_globals.getCurrFirstVisiblePosition())
			{
				listView1.setSelection(m_globals.getCurrFirstVisiblePosition());
			}						
		}
	}
	

	
	@Override
	public void DialogPressedButtonCancel(int DialogID)
	{
		// Any cancel drops a pending import choice, so a later confirm cannot reuse an old path.
		m_importFile = "";m_importPath = "";
		try
		{
			m_dial.dismiss();
		}catch(Exception ex)
		{
			ex.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
		// For the PDF result dialog the third button means "email", which is delivered through
		// this cancel callback.
		if (DialogID == DIALOG_LAVORI_DA_FARE_OK)
		{  					
	        SpedisciEmail_PdfLavoriDaFare();  			        
		}
	}
	
	private void SpedisciEmail_PdfLavoriDaFare()
	{
        // The attachment points to the PDF written by ElencoLavoriDaFare through the folder and
        // name stored before its thread started.
        EmailAttachmentBean emailAttachmentBean = new EmailAttachmentBean();
        emailAttachmentBean.setContentType("application/pdf");
        emailAttachmentBean.setFilePath(m_attachmentFolder);
        emailAttachmentBean.setFileName(m_attachmentFileName);
		SendEmail(m_attachmentFileName, getString(R.string.dialog_Lista_dei_lavori) + m_descBici, emailAttachmentBean,true);  
	}
	
	
	@Override
	public void DialogPressedButtonNeutral(int DialogID)
	{
		// The neutral button also clears a pending import choice.
		m_importFile = "";m_importPath = "";
		try
		{
			m_dial.dismiss();
		}catch(Exception ex)
		{
			ex.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
		if (DialogID == DIALOG_LAVORI_DA_FARE_OK)
		{  					
			MostraPDF();	  			        
		}				
	}
	
	
	private void MostraPDF()
	{
        // Opens the PDF only when a viewer is available; otherwise a toast says none is installed.
        if (canDisplayPdf(getApplicationContext()))
        {               	
        	Map<String,String> paramMap = new HashMap<String,String>();
            paramMap.put("pdfType", "workshop_todo_list");
        	FlurryUtils.flurryOnEvent("open_pdf", paramMap);
        	
        	Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File f = new File(m_pdfFileName);
            // The viewer receives a file Uri for the path stored in m_pdfFileName.
            intent.setDataAndType(Uri.fromFile(f), "application/pdf");                                
            startActivity(intent);
        }else {
        	MessageToast(getString(R.string.message_toast_nessun_lettore_pdf_disponibile));
        }		
	}
		
	
	@Override
	public void DialogPressedButtonOk(int DialogID)
	{
		super.DialogPressedButtonOk(DialogID);
		// Each branch matches one dialog id; ids not listed fall through to the base class only.
		if (DialogID == DIALOG_CREARE_FILE_LAVORI_DA_FARE)
		{  					
			ElencoLavoriDaFare(false);  			        
		}else if (DialogID == DIALOG_LAVORI_DA_FARE_OK)
		{
			// Printing sends the PDF to the cloud print app via ACTION_SEND, and only when the
			// file still exists; without that app the user is sent to its store page instead.
			if (hasGoogleCloudPrint())
			{
		        File f = new File(m_pdfFileName);
		        if (f.exists())
		        {
		        	Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("application/pdf");
					share.setPackage("com.google.android.apps.cloudprint");
					share.putExtra(Intent.EXTRA_TITLE, m_attachmentFileName);
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					startActivity(share);
		        }				
			}else
			{
				startPlayStoreGoogleCloudPrint();
			}
		}else if (DialogID == DIALOG_EXPORT_COMPONENTS)
		{
			// Before exporting, checks for "<bike description with underscores>_components.zip" in
			// the download folder; if found, asks to overwrite, and that Yes comes back as
			// DIALOG_EXPORT_COMPONENTS_OVERWRITE.
			boolean exists = false;
			// check file esistente
			try
			{
		        MiscUtils miscUtil = new MiscUtils(this.getApplicationContext());
				exists = miscUtil.FileExists(StorageUtils.PUBLIC_DOWNLOAD_FOLDER, 
						m_globals.getDescBici().replace(' ', '_') + "_components.zip");
			}catch(Exception ex)
			{
				// An exception while checking storage is reported as storage in use, and the
				// export is not started.
				FlurryAgent.onError("sdcard_in_use",ex.getMessage(), "ElencoComponenti");
				String message = getString(R.string.message_toast_impossibile_leggere_da) + 
						" " +                                    
						LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
						+ "\n\n" + getString(R.string.message_toast_sdcard_in_uso);
				
                MessageToast(message);
                return;
			}
			if (exists)
			{
				ShowTwoButtonsDialog(getString(R.string.dialog_trovato_file) + " " + 
			             m_globals.getDescBici().replace(' ', '_')  + "_components.zip" + ", "  + getString(R.string.dialog_sostiruirlo),getString(R.string.buttons_si),getString(R.string.buttons_no),DIALOG_EXPORT_COMPONENTS_OVERWRITE);
			}else
			{
				EsportaComponenti();
			}			
		}else if (DialogID == DIALOG_ONE_BUTTON_THEN_REFRESH)
		{
			// After a successful import, OK on the info dialog regenerates the bike's alert
			// messages.
			m_bikeSituation.GenerateBikeSituation(m_idBici);
		}
		else if (DialogID == DIALOG_IMPORT_COMPONENTS)
		{
			ImportaComponenti();			
		}
		else if (DialogID == DIALOG_EXPORT_COMPONENTS_OVERWRITE)
		{
			EsportaComponenti();
		}
		else if (DialogID == DIALOG_CONFIRM_GEST_AVVISI)
		{  
			// Applies the three returned flags to every component of the bike, then deletes unseen
			// alerts of each type switched off (0 info, 1 attention, 2 replace). Each step runs
			// only if the previous one succeeded, so the first failure stops the rest.
			boolean bOutcome = true;
			int iUpdInfo = m_valoriAvvisi[0]?1:0;
			int iUpdAttn = m_valoriAvvisi[1]?1:0;
			int iUpdSost = m_valoriAvvisi[2]?1:0;				
			
			bOutcome = m_db.FastExecuteUpdate("update ElencoComponenti set vediinfo = "+iUpdInfo+
					", vediattn = "+ iUpdAttn + ", vedisost = " + iUpdSost +
					" where id_bici = " + m_idBici);
			if (bOutcome && iUpdInfo == 0)
				bOutcome = m_db.FastExecuteUpdate("delete from Avvisi where id_bici = " + m_idBici + 
						" and tipoavviso = 0 and visto = 0");
			if (bOutcome && iUpdAttn == 0)
				bOutcome = m_db.FastExecuteUpdate("delete from Avvisi where id_bici = " + m_idBici + 
						" and tipoavviso = 1 and visto = 0");
			if (bOutcome && iUpdSost == 0)
				bOutcome = m_db.FastExecuteUpdate("delete from Avvisi where id_bici = " + m_idBici + 
						" and tipoavviso = 2 and visto = 0");			

			// On success the alert messages are regenerated and the onCreate listener is replaced;
			// its success branch toasts and posts code 0 so the list reloads.
			if (bOutcome)
			{
                m_bikeSituation.GenerateBikeSituation(m_idBici);              
                m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener()
                {
					@Override
					public void onUpdateMessagesFinished(boolean bResult)
					{
						if (bResult)
						{
							MessageToast(getString(R.string.message_toast_impostazioni_salvate));
							PostMessage(TASK_ESPORTA_COMPONENTI);							
						}else
						{
							MessageToast(getString(R.string.message_toast_impostazioni_non_salvate));							
						}						
					}                	
                });
			}
			else MessageToast(getString(R.string.message_toast_impostazioni_non_salvate));			
		}else if (DialogID == DIALOG_FIND)
		{				
			PreferencesUtils prefUtils = new PreferencesUtils(this.getApplicationContext());
	     	// Saves the search text for this bike in the "<bikeId>|<text>" form that CaricaDati
	     	// checks when restoring it.
	     	prefUtils.setInPreferences(m_idBici + "COMP_FILTER", m_idBici + "|" + m_lastFindText);	     	
			// All colours are turned on before reloading so the new search is not hidden by
			// earlier narrowing.
			showOrange = true;showGreen = true; showInfo = true; showRed = true;
            CaricaDati();
		}					
		super.DialogPressedButtonOk(DialogID);
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {        
        super.onActivityResult(requestCode, resultCode, data);                    
        if (resultCode == 201123) { // ok  
        	// RESULT_PATH is a full path that is split at its last "/", e.g.
        	// "/sdcard/bk/road.components" gives folder "/sdcard/bk" and file "road.components".
        	String strComune = (String) data.getExtras().get("RESULT_PATH");
                
			m_importPath = strComune;
			m_importFile = strComune.substring(strComune.lastIndexOf("/")+1);
			m_importPath = m_importPath.substring(0,m_importPath.lastIndexOf("/"));
			
			String strMessage = getString(R.string.dialog_importare_i_componenti_dal_file) + "\n" +
					m_importFile + "?\n" +
					getString(R.string.dialog_i_componenti_attuali_verranno_sovrascritti);
			// Import starts only on confirmation (DIALOG_IMPORT_COMPONENTS); cancelling clears the
			// two import fields.
			ShowTwoButtonsDialog(strMessage, getString(R.string.buttons_importa), getString(R.string.buttons_annulla), DIALOG_IMPORT_COMPONENTS);                            
        }else if (resultCode == 301123)
        {
			// The three alert flags are held in m_valoriAvvisi until the confirm dialog's OK
			// writes them.
			m_valoriAvvisi = (boolean[]) data.getExtras().get("ReturnedValue");
			ShowTwoButtonsDialog(getString(R.string.dialog_questo_modifichera_quanto_impostato_per_i_singoli_componenti),getString(R.string.buttons_conferma),getString(R.string.buttons_annulla),DIALOG_CONFIRM_GEST_AVVISI);						
        }
    }
    
	/**
	 * Background export of the bike's components: temporary XML and media files are written to the
	 * app's tmp folder, then zipped into the public download folder.
	 */
	private class EsportaComponentiTask extends AsyncTask<Integer, Integer, Boolean> 
	{
		ResultBean bean;
		String fileName = "";
		String saveFolder = "";
		@Override
		protected Boolean doInBackground(Integer... params) {
			m_db.OpenDb();
			try
			{
				// Export steps run inside a database transaction opened on this worker thread,
				// with endTransaction and CloseDb in finally blocks.
				m_db.beginTransaction();
				try
				{
					MiscUtils miscUtil = new MiscUtils(getApplicationContext());
					saveFolder = StorageUtils.PUBLIC_DOWNLOAD_FOLDER;
					String tmpDir = LibProjectConstants.FOLDER_SDCARD(getApplicationContext())  +  LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp";
					
					fileName =  "export.xml";
		            // Clears leftover .xml, .jpg and .3gp files from earlier runs so they do not
		            // end up in the new zip.
		            miscUtil.DeleteFiles(tmpDir, ".xml");
		            miscUtil.DeleteFiles(tmpDir, ".jpg");
		            miscUtil.DeleteFiles(tmpDir, ".3gp");
					
					ExportBike exportBike =  new ExportBike(m_db,tmpDir);
					exportBike.setIdBici(m_idBici);
					// Chained steps: each runs only while bean reports success, so the bean
					// returned holds the first failure's state.
					bean = exportBike.EsportaComponents(true);
					if (bean.isOk()) bean = exportBike.EsportaNoteComponenti(true);
					if (bean.isOk()) bean = exportBike.EsportaAvvisi(true, true);
					if (bean.isOk()) bean = exportBike.EsportaAvvisiCustom(true);
	            	if (bean.isOk()) bean.setOk(exportBike.ScriviFooter());
					if (bean.isOk()) bean = exportBike.EsportaBikeImage();
					if (bean.isOk()) bean = exportBike.EsportaComponentsImages(true); 
					if (bean.isOk()) bean = exportBike.EsportaMontaggiComponenti(true);
					
					// The transaction is marked successful before the outcome of the export steps
					// is checked.
					m_db.setTransactionSuccessful();
					if (bean.isOk())
					{
						// The archive is named "<bike description with underscores>.components"
						// after CleanFileName, and any previous file of that name is deleted
						// first.
						fileName = MiscUtils.CleanFileName(m_globals.getDescBici().replace(' ', '_') + ".components");
						if (bean.isOk())
						{
							WriteDebugLog(getApplicationContext(),"delete "+fileName);
							bean.setOk(MiscUtils.DeleteFile(saveFolder + "/" + fileName));
							if (!bean.isOk()) bean.setMessage("errore durante canc. file prec.");
						}
						if (bean.isOk())
						{
							WriteDebugLog(getApplicationContext(),"zip "+fileName);
							// ZipFiles returns 1 on success; any other value marks the export as
							// failed.
							int iRC = miscUtil.ZipFiles(tmpDir + "/", fileName, saveFolder + "/");
							bean.setOk(iRC == 1);
							if (!bean.isOk())bean.setMessage("errore durante zip file");
						}
						if (bean.isOk())
						{
							WriteDebugLog(getApplicationContext(),"delete temp files");
			                // Temp files are removed only when the zip succeeded.
			                miscUtil.DeleteFiles(tmpDir, ".xml");
			                miscUtil.DeleteFiles(tmpDir, ".jpg");
			                miscUtil.DeleteFiles(tmpDir, ".3gp");
						}
					}
				} catch (Exception e) {
					FlurryAgent.onError("EsportaComponenti", e.getMessage(), "ElencoComponenti");
					bean.setMessage(MiscUtils.getStackTrace(e));
					bean.setOk(false);
				}finally
				{
					m_db.endTransaction();	                	
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), ex);
			}finally
			{
				m_db.CloseDb();
			}
			// Returns false when bean was never set or any step failed.
			return bean != null && bean.isOk();
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// Closes the progress dialog opened by EsportaComponenti, whatever the outcome.
			CloseSimpleProgressDialog();
			
			if (result)
			{		
				String message1 = getString(R.string.dialog_elenco_componenti) + "\n\n" + fileName + "\n\n" + getString(R.string.dialog_esportato_in) + "\n" + "\n" + saveFolder; 
				
				ShowOneButtonDialog(message1,getString(R.string.buttons_ok));
			}else
			{								
				String message = getString(R.string.dialog_elenco_componenti_non_esportato) + "\n\n" +
						getString(R.string.message_toast_sdcard_in_uso);
				ShowOneButtonDialog(message,getString(R.string.buttons_ok));
			}	            
		}		
	}

	/**
	 * Background import: unzips the chosen archive into the tmp folder and loads components,
	 * notes, alerts, custom alerts and images for the current bike inside one transaction.
	 */
	private class ImportaComponentiTask extends AsyncTask<Integer, Integer, Boolean> 
	{
		
		/**
		 * Declared but not read in the shown task code.
		 */
		private Hashtable<String, String> task_componentiAvvisiImportati; 
		@Override
		protected Boolean doInBackground(Integer... params)
		{
						Boolean bOutcome =false;
						MiscUtils miscUtils = new MiscUtils(getApplicationContext()); 			
						String tmpFolder = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp";										
						
						try {
							// Clears .xml, .jpg and .csv leftovers so files from an earlier
							// archive cannot be imported by mistake; a failure here is only
							// printed.
							miscUtils.DeleteFiles(tmpFolder, ".xml");
							miscUtils.DeleteFiles(tmpFolder, ".jpg");
							miscUtils.DeleteFiles(tmpFolder, ".csv");
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// UnZipFile returns 1 on success; otherwise the database is not touched
						// and the task returns false.
						int iRC = miscUtils.UnZipFile(m_importPath, m_importFile, tmpFolder, "");
            			bOutcome  = iRC == 1;
            			if (bOutcome)
            			{
            				m_db.OpenDb();
            				try
            				{
            					m_db.beginTransaction();
            					
            					String fileLst = miscUtils.GetFileList(tmpFolder, ".xml");
            					
            					// The archive must contain an XML file named export.xml; without
            					// it nothing is imported. fileLst is searched as one string, so a
            					// name embedded in a longer name also matches.
            					bOutcome = !fileLst.equals("") && fileLst.indexOf("export.xml") != -1;
            					if (bOutcome)
            					{
                				  ImportBike bike = new ImportBike(m_db,tmpFolder);
                              	  bike.setIdBici(m_idBici);
                              	  
                              	  // Each section reads from its own file when the archive has one
                              	  // (e.g. export_components.xml), otherwise from export.xml.
                              	  String fName = "export_components.xml";
	                            	  if (fileLst.indexOf(fName) != -1)
	                            	  {  
	            		              	bike.setInputFile(fName);
	                            	  }else 
	                            	  {	                            			                            	  
	            		              	bike.setInputFile("export.xml");
	                            	  }
            						  // Steps are chained through bOutcome: after the first
            						  // failure the later imports are skipped.
            						  bOutcome = bike.ImportaComponents(true); 

                            	  fName = "export_components_notes.xml";
                            	  if (fileLst.indexOf(fName) != -1)
	                            	  {  
	            		              	bike.setInputFile(fName);
	                            	  }else 
	                            	  {	                            			                            	  
	            		              	bike.setInputFile("export.xml");
	                            	  }
            						  if (bOutcome) bOutcome = bike.ImportaNoteComponenti(); 
            						  
                            	  fName = "export_messages.xml";
                            	  if (fileLst.indexOf(fName) != -1)
	                            	  {  
	            		              	bike.setInputFile(fName);
	                            	  }else 
	                            	  {	                            			                            	  
	            		              	bike.setInputFile("export.xml");
	                            	  }
            						  if (bOutcome) bOutcome = bike.ImportaAvvisi(); 
            						  
                            	  fName = "export_custom_alerts.xml";
                            	  if (fileLst.indexOf(fName) != -1)
	                            	  {  
	            		              	bike.setInputFile(fName);
	                            	  }else 
	                            	  {	                            			                            	  
	            		              	bike.setInputFile("export.xml");
	                            	  }
            						  if (bOutcome) bOutcome = bike.ImportaAvvisiCustom(); 
            						  if (bOutcome) bOutcome = bike.ImportaComponentsImages(getApplicationContext());            						              						              						  
              					}
            				    // The commit is marked only when every step succeeded; an
            				    // exception also leaves it unmarked.
            				    if (bOutcome) m_db.setTransactionSuccessful();
            				}catch(Exception ex)
            				{
            					FlurryAgent.onError("ImportaComponenti", ex.getMessage(), "ElencoComponenti");
								ex.printStackTrace();
        			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
            					bOutcome = false;
            				}finally
            				{
            					m_db.endTransaction();
            					m_db.CloseDb();
            				}
            				
            				// cancella i temporanei
    						try {
    				        	// Temp files are deleted after every import attempt that got past
    				        	// unzipping, whether or not it succeeded.
    				        	miscUtils.DeleteFiles(tmpFolder, ".xml");
    				        	miscUtils.DeleteFiles(tmpFolder, ".jpg");
    				        	miscUtils.DeleteFiles(tmpFolder, ".csv");
    						} catch (IOException e) {
    							e.printStackTrace();
    						}
            			}
						return bOutcome;			
			}
			
			@Override
			protected void onPostExecute(Boolean result)
			{
				CloseSimpleProgressDialog();
				if (result)
				{
					// On success the OK of this dialog (DIALOG_ONE_BUTTON_THEN_REFRESH)
					// regenerates alerts, while the list reloads right away with all colours on.
					ShowOneButtonDialog(getString(R.string.dialog_componenti_importati_verranno_aggiornati_gli_avvisi),getString(R.string.buttons_ok),DIALOG_ONE_BUTTON_THEN_REFRESH);
					showGreen = true;showInfo = true;showOrange=true;showRed = true;							
					CaricaDati();
				}else
				{
					ShowOneButtonDialog(getString(R.string.dialog_componenti_non_importati),getString(R.string.buttons_ok),TASK_ESPORTA_COMPONENTI);					
				}
			}
	}
	
	private void EsportaComponenti()
	{
		// The window is stored and the progress dialog shown before the task starts; onPostExecute
		// closes it.
		m_window = this.getWindow();
		String str = getString(R.string.dialog_export_in_corso_puo_richiedere_alcuni_minuti);
		ShowSimpleProgressDialog(str);
		FlurryUtils.flurryOnEvent("export_components",null);
		EsportaComponentiTask esportaComponentiTask = new EsportaComponentiTask();
		esportaComponentiTask.execute(TASK_ESPORTA_COMPONENTI);			
	}
	
	private void ImportaComponenti()
	{
		m_window = this.getWindow();
		String str = getString(R.string.dialog_import_in_corso_puo_richiedere_alcuni_minuti);
		ShowSimpleProgressDialog(str);		
		FlurryUtils.flurryOnEvent("import_components",null);
		ImportaComponentiTask importaComponentiTask = new ImportaComponentiTask();
		importaComponentiTask.execute(TASK_IMPORTA_COMPONENTI);			
	}

	/**
	 * Resumes the PDF flow at its confirmation step only when the first requested permission was
	 * granted for TARGET_STORAGE_PDF.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == TARGET_STORAGE_PDF)
		{
			ElencoLavoriDaFare(true);
		}
	}


	/**
	 * Row adapter for the main list; items is the same list as m_arrDati, so positions match
	 * getValue lookups in the click handler.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>>
	{
		private ArrayList<Hashtable<String, String>> items;
		
		public ItemsAdapter(Context context, int textViewResourceId,ArrayList<Hashtable<String, String>> nomeRam) {
                super(context, textViewResourceId, nomeRam);
                this.items = nomeRam;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row view when given; a new row is inflated only when
                // convertView is null.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.elencocomponenti_riga, null); 
                    java.lang.System.gc();                    
                }
                
   	            v.setVerticalFadingEdgeEnabled(true);
   	            v.setHorizontalFadingEdgeEnabled(true);
   	           
   	            v.setBackgroundResource(R.color.transparent);
                
                View tv1 = v.findViewById(R.id.txtComponente);
                // Title is the translated component name in bold.
                m_lu.TextView_SetText(tv1,"<B>" + MiscUtils.FirstUpperRestLower(DBUtils.getValue(items,position,"descrizione_componente"))+ "</B>");
                
                tv1 = v.findViewById(R.id.txtMarcaModello);
                m_lu.TextView_SetText(tv1,DBUtils.getValue(items,position,"marca",true) + " " + DBUtils.getValue(items,position,"modello",true));
                
                tv1 = v.findViewById(R.id.txtKmTotali);
                // The kilometre field is set to a single space, so recycled rows show no old
                // value.
                m_lu.TextView_SetText(tv1," ");
	                
                ImageView imgComp = (ImageView) v.findViewById(R.id.imgComponente); 
                		 
                String idComp = DBUtils.getValue(items,position,"id_componente");
                // Thumbnail path for bike and component, e.g. bike 5, component 12 gives
                // "<sdcard><main>/.thumbs/5/comp/12_mini.jpg".
                String strFile = LibProjectConstants.FOLDER_SDCARD(getApplicationContext())  + LibProjectConstants.FOLDER_APPLICATION_MAIN + 
				        "/.thumbs/" + m_idBici + "/comp/" + idComp + "_mini.jpg";
             	boolean fileExist = false;
            	File file = null;            	
                try
                {
                	file = new File(strFile);
                   	fileExist = file.exists();            	
                   	// Without write permission the file is treated as absent, and the placeholder
                   	// image is shown.
                   	if (fileExist && IS_MISSING_WRITE_PERMISSION)
                   		fileExist = false;
                }catch (Exception ex)
                {
    				ex.printStackTrace();
                }
    				                      		
				// A bitmap is decoded only when the id is registered in m_map and the file exists;
				// a cleared weak reference triggers a new decode that replaces the map entry.
				if (m_map.containsKey(idComp) && fileExist)
				{	
					try
					{
						WeakReference<Bitmap> Maphamburger = m_map.get(idComp);
						Bitmap mappaStrada = null;
						if (Maphamburger.get() == null)
						{
							ImageUtils imageUtils = new ImageUtils(getApplicationContext());
						    mappaStrada = imageUtils.FileToNonScaledRoundedBitmap(getApplicationContext(), strFile);
							m_map.remove(idComp);
							LoadWeakReferenceMap(idComp, mappaStrada);
						}else
						{
							mappaStrada = Maphamburger.get();
						}						
						imgComp.setImageBitmap(mappaStrada); 
					} catch (OutOfMemoryError e1)
					{
						VediBici();                		
					}catch (Exception e)
					{
						imgComp.setImageDrawable(getResources().getDrawable(R.drawable.nopicture128));
					}
				}
				else 
				{
					Integer.valueOf(idComp);
					imgComp.setImageDrawable(getResources().getDrawable(R.drawable.nopicture128));
				}
			             	
				ImageView imgStatus = (ImageView) v.findViewById(R.id.imgStatus); 
            	// Status icon priority: no icon when all three visibility flags are 0; otherwise
            	// red, orange, then info, each only when both the alert and its visibility flag
            	// are 1, else green. E.g. hasreplace=1 with vedisost=0 and haswarning=1 with
            	// vediattn=1 shows orange.
            	if (DBUtils.getValue(items,position,"vediinfo").equals("0") && DBUtils.getValue(items,position,"vediattn").equals("0") && 
            			DBUtils.getValue(items,position,"vedisost").equals("0"))  imgStatus.setImageDrawable(null);
            	else if (DBUtils.getValue(items,position,"hasreplace").equals("1") && DBUtils.getValue(items,position,"vedisost").equals("1")) imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.pallino_rosso));
            	else if (DBUtils.getValue(items,position,"haswarning").equals("1") && DBUtils.getValue(items,position,"vediattn").equals("1")) imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.pallino_arancione));
            	else if (DBUtils.getValue(items,position,"hasinfo").equals("1") && DBUtils.getValue(items,position,"vediinfo").equals("1")) imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.pallino_info));
            	else 	imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.pallino_verde));

            	ImageView imgNota = (ImageView) v.findViewById(R.id.imgNota); 
            	// INVISIBLE rather than GONE keeps the note icon's space, so rows stay aligned.
            	if (!DBUtils.getValue(items,position,"hasnotes").equals("1")) imgNota.setVisibility(View.INVISIBLE);
            	else imgNota.setVisibility(View.VISIBLE);            	
            	m_lu.setFont(getApplicationContext(), (ViewGroup) v,mFont);
                return v;
        }

    }

	
	/**
	 * Row adapter for the choose-component dialog over m_arrComponente.
	 */
	private class ItemsAdapterScegliComponente extends ArrayAdapter<Hashtable<String, String>>
	{
		private ArrayList<Hashtable<String, String>> items;
		
		public ItemsAdapterScegliComponente(Context context, int textViewResourceId,ArrayList<Hashtable<String, String>> nomeRam) {
                super(context, textViewResourceId, nomeRam);
                this.items = nomeRam;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.dialog_sceglicomponente_riga, null); 
                }
                
   	            v.setVerticalFadingEdgeEnabled(true);
   	            v.setHorizontalFadingEdgeEnabled(true);
   	           
   	            // Even positions get a translucent grey background and odd ones a transparent one;
   	            // both cases are set explicitly so recycled rows do not keep the wrong shade.
   	            if (position %2 == 0)
   	              v.setBackgroundResource(R.color.alphagrey);
   	            else 
   	              v.setBackgroundResource(R.color.transparent);   
   	          
                View tv1 = v.findViewById(R.id.txtDescrizioneComponente);
                // Shows the translated name with FirstUpperRestLower applied, in bold.
                m_lu.TextView_SetText(tv1,"<B>" + MiscUtils.FirstUpperRestLower(DBUtils.getValue(items,position,"descrizione")) + "</B>");

                m_lu.setFont(getApplicationContext(), (ViewGroup) v,mFont);
                return v;
        }

    }
	
}
