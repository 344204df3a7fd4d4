/*
 * Shows the spare parts list and runs every action started from it. CaricaDati runs on each
 * resume, on a configuration change, after a search and after an import. It joins ElencoRicambi
 * with the localized component names and the unseen-alert flags, rebuilds sparesId and the
 * thumbnail keys, and binds a new ItemsAdapter. The options dialog leads to adding a spare (pick a
 * component, then NuovoRicambio), bulk deletion in ToolSelezionaRicambi, the workshop PDF built on
 * a worker thread, and an export or import run as an AsyncTask through a tmp folder and a zip in
 * the public download folder. Results come back through the DialogPressedButton callbacks keyed by
 * the DIALOG_ ids, through PostMessage codes in onMessageReceived, and through onActivityResult.
 */
package it.obvaria.bikeactivitylib.ricambi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.pdf.BikeActivitySparesPDFWriter;
import it.obvaria.bikeactivitylib.softwareversion.SoftwareVersion;
import it.obvaria.bikeactivitylib.tools.ToolFileDialog;
import it.obvaria.bikeactivitylib.tools.ToolFileDialogPortrait;
import it.obvaria.bikeactivitylib.tools.ToolSelezionaRicambi;
import it.obvaria.bikeactivitylib.tools.ToolSelezionaRicambiPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.ExportSpares;
import it.obvaria.bikeactivitylib.utils.FlurryEvents;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.ImportSpares;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.PreferencesUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Spare parts list (table ElencoRicambi), the twin of ElencoComponenti for the spares: search by
 * text or tag, new spare, delete, export/import of the spares and the workshop PDF of their
 * unseen alerts.
 */
public class ElencoRicambi extends CustomActivity{
	
	/**
	 * Dialog ids passed to the Show...Dialog helpers and handed back to the DialogPressedButton
	 * callbacks. Those callbacks branch on the id alone, so each id has to differ from the others
	 * used on this screen.
	 */
	protected static final int DIALOG_CREARE_FILE_LAVORI_DA_FARE = 80;
	protected static final int DIALOG_EXPORT_RICAMBI = 10;
	protected static final int DIALOG_EXPORT_RICAMBI_OVERWRITE = 20;
	protected static final int DIALOG_FIND = 110;
	protected static final int DIALOG_IMPORT_RICAMBI = 30;
	protected static final int DIALOG_LAVORI_DA_FARE_OK = 90;
	/**
	 * Codes posted by the PDF worker thread and tested in onMessageReceived. That method tests
	 * them in the same chain as the inherited MESSAGE_FILE_IS_READY, so the values must not
	 * coincide with it.
	 */
	private static final int PDF_KO = 222;
	private static final int PDF_OK = 111;
	/**
	 * Request code for the app's own file browser. onActivityResult recognises that browser's
	 * answer by the result code 201123, not by this value.
	 */
	protected static final int REQUEST_CODE_ZIP_FILE = 40;
	/**
	 * Request code of the storage permission asked before the workshop PDF. When it is granted,
	 * onRequestPermissionsResult restarts the PDF check with ElencoLavoriDaFare(true).
	 */
	public static final int TARGET_STORAGE_PDF = 8;
	
	/**
	 * Thumbnail cache keyed "id_ricambio|id_componente". Only spares with a row in FotoRicambi
	 * get a key; a null or cleared reference is decoded again by the adapter.
	 */
	HashMap<String,WeakReference<Bitmap>> m_map = null;
	
	private ItemsAdapter m_itemsAdapter;
	/**
	 * m_arrComponente holds the components offered by DialogScegliComponente, and that dialog's
	 * adapter shows them in the same order. NuovoRicambio reads the clicked position from this
	 * list.
	 */
	ItemsAdapterScegliComponente m_itemsAdapterScegliComponente;
	ArrayList<Hashtable<String,String>> m_arrComponente;
	
	/**
	 * "id_ricambio;id_componente" of the rows shown, joined by ",", for the swipe of VediRicambio.
	 */
	private String sparesId = "";
	
	/**
	 * Set when a PDF is started and read later by the print, open and e-mail buttons of the result
	 * dialog. They stay empty until a PDF has been built.
	 */
	private String m_attachmentFileName = "";
	private String m_attachmentFolder = "";
	private String m_pdfFileName = "";
	/**
	 * Filled by ChiediConfermaImport and read by ImportaRicambiTask. Every cancel or neutral
	 * button clears them, so a cancelled confirmation leaves nothing to import.
	 */
	private String m_importPath = "";
	private String m_importFile = "";
	
	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
	        // A failure to start the analytics session is only logged, so the screen still starts.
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
        FlurryAgent.onEndSession(this);
		// The rows are dropped and the list unbound together, because the adapter holds this same
		// list. onResume runs CaricaDati, which queries the rows again and binds a new adapter.
		if (m_arrDati != null)  m_arrDati.clear();
        ListView listView1 = (ListView)findViewById(R.id.listView1);
        listView1.setAdapter(null);
	}
	
	@Override
	public void BackButtonPressed()
	{
		super.BackButtonPressed();
		// Back always leaves for the bike park screen.
		ParcoBici(true);
	}
	
	@Override
	protected void onMessageReceived(int nCode)
	{
		// The base class handles the code first; the branches here only act on this screen's own
		// codes.
		super.onMessageReceived(nCode);
		if (nCode == PDF_OK)
		{
			String message = getString(R.string.dialog_Lista_dei_lavori) + " " + m_attachmentFileName +"\n\n" +
					getString(R.string.dialog_generata_nella) + "\n\n" +
					StorageUtils.PUBLIC_DOWNLOAD_FOLDER;
			// The buttons are print, open and e-mail, in that order. They come back as
			// DialogPressedButtonOk, Neutral and Cancel, each with DIALOG_LAVORI_DA_FARE_OK.
			ShowThreeButtonsDialog(message, getString(R.string.buttons_stampa),getString(R.string.buttons_apri),
			getString(R.string.buttons_email),true, DIALOG_LAVORI_DA_FARE_OK);
		}else if (nCode == PDF_KO)
		{
			String message = getString(R.string.message_toast_lista_dei_lavori_non_creata) + 
					getString(R.string.message_toast_sdcard_in_uso);
			MessageToast(message);
		}else if (nCode == MESSAGE_FILE_IS_READY)
		{
			// The file chosen with the system picker has been copied into the backup folder.
			ChiediConfermaImport(ImportPathAndFile);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		MyLog.d(getApplicationContext(), "ElencoRicambi.onConfigurationChanged");
		// The layout is inflated again before super, and CaricaDati then fills it, because the new
		// views have no adapter and no listeners.
		setContentView(R.layout.elencoricambi);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.elencoricambi);
        
		// Replaces the process-wide default handler, so any uncaught exception from this point on
		// goes through SuperExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

        FlurryUtils.flurryInsertActivity("ElencoRicambi" + m_portrait);
	}
	
	/**
	 * Adds a key holding an empty weak reference for each FotoRicambi row that is not yet in the
	 * map. Keys already present keep any bitmap they still hold. The adapter decodes a thumbnail
	 * only for keys present in the map, so a spare with no photo row always gets the placeholder
	 * image.
	 */
	private void CaricaThumbnails()
	{
		// The map is created lazily on the first load and then kept across reloads, so thumbnails
		// that are still decoded survive a resume.
		if (m_map == null) m_map = new HashMap<String,WeakReference<Bitmap>>();				
		String sql = "select id_ricambio, id_componente from FotoRicambi";
        ArrayList<Hashtable<String,String>> arrIdRicambi =  m_db.ExecuteQuery(sql);		
		try
		{
			for (Hashtable<String,String> hIndice: arrIdRicambi)
			{
				String chiave = hIndice.get("id_ricambio") + "|" + hIndice.get("id_componente");
				if (!m_map.containsKey(chiave))
				{
					LoadWeakReferenceMap(chiave,null);
				}
			}			
		}catch(Exception ex)
		{
			ex.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
	}
	
	private void LoadWeakReferenceMap(String chiave,Bitmap bitmap)
	{
		// The reference is weak, so the garbage collector may free the bitmap. A null bitmap gives
		// a reference that reads null, which the adapter takes to mean that the thumbnail must be
		// decoded again.
		WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(bitmap);
		m_map.put(chiave, weakBitmap);
	}
	
	/**
	 * Like DBClass.FastExecuteQuery, with the values passed as parameters: each row maps column
	 * name to trimmed text, with SQL NULL stored as "".
	 */
	private ArrayList<Hashtable<String, String>> EseguiQuery(String sql, String[] parametri)
	{
		ArrayList<Hashtable<String, String>> righe = new ArrayList<Hashtable<String, String>>();
		// The database is opened only when it was closed and is then closed again in finally. A
		// caller that already opened it, such as CaricaDati, finds it still open afterwards.
		boolean wasOpen = m_db.isDataBaseOpen();
		if (!wasOpen) m_db.OpenDb();
		Cursor c = null;
		try
		{
			// The values are bound as rawQuery arguments, so search text that contains quotes
			// needs no escaping.
			c = m_db.getDatabase().rawQuery(sql, parametri);
			while (c.moveToNext())
			{
				Hashtable<String, String> riga = new Hashtable<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++)
				{
					riga.put(c.getColumnName(i), c.getString(i) == null ? "" : c.getString(i).trim());
				}
				righe.add(riga);
			}
		}catch (Exception ex)
		{
			// An error is logged, not thrown, and the rows read up to that point are returned. A
			// failed query therefore looks the same as a shorter or empty result.
			ex.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}finally
		{
			if (c != null) c.close();
			if (!wasOpen) m_db.CloseDb();
		}
		return righe;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CaricaDati();		
	}
	
	private void VediRicambio(int nPos)
	{
		// The whole visible id list is saved, and setListOfId also writes it to the preferences,
		// before the detail screen opens on this row's spare.
		m_globals.setListOfId(sparesId);
		Bundle bundle = new Bundle();
		bundle.putString(VediRicambio.ID_RICAMBIO, getValue(nPos, "id_ricambio"));
		bundle.putString(VediRicambio.ID_COMPONENTE, getValue(nPos, "id_componente"));
		VediRicambio(true, bundle);
	}
	
	// gestione click viste visibili
	public void ButtonClickHandler(View V)
	{		
		if (V.getId() == R.id.btnOpzioni)
		{
			MostraOpzioni();
		}else if (V.getId() == R.id.btnFind)
		{
			// The find dialog comes back through DialogPressedButtonOk with DIALOG_FIND. That
			// branch saves m_lastFindText and reloads the list.
			ShowDialogFind(DIALOG_FIND, tagsToBeFind.elencoricambi);
		}
	}
	
	@Override
	public void MenuButtonPressed()
	{
		super.MenuButtonPressed();
		MostraOpzioni();
	}
	
	private void MostraOpzioni()
	{
		// m_dial is shared by every dialog on this screen, so ChiudiDialog dismisses whichever
		// dialog was created last. Each button closes the options dialog before it opens the next
		// one.
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_opzioni_ricambi));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setContentView(R.layout.dialog_opzionielencoricambi);
		
		ImageButton btnAggiungiRicambio = (ImageButton) m_dial.findViewById(R.id.btnAggiungiRicambio);		
		btnAggiungiRicambio.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				ChiudiDialog();
				DialogScegliComponente();
			}			
		});
		
		ImageButton btnCancellaRicambi = (ImageButton) m_dial.findViewById(R.id.btnCancellaRicambi);		
		btnCancellaRicambi.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				ChiudiDialog();
				CancellaRicambi();
			}			
		});
		
		ImageButton btnCreaReport = (ImageButton) m_dial.findViewById(R.id.btnCreaReport);		
		btnCreaReport.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				ChiudiDialog();
				String permissionRationale = getString(R.string.rationale_storage_files);
				// Without the write permission, the PDF waits for onRequestPermissionsResult with
				// TARGET_STORAGE_PDF, after the rationale dialog if it has to be shown. With the
				// permission it goes straight to the check for unseen alerts.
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
		
		ImageButton btnImportaEsporta = (ImageButton) m_dial.findViewById(R.id.btnImportaEsporta);		
		btnImportaEsporta.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				ChiudiDialog();
				DialogImpExp();
			}			
		});
		
		m_dial.show();
		ApplyDialogStyle(m_dial);
	}
	
	private void ChiudiDialog()
	{
		// Any error from dismiss is logged and ignored, including a NullPointerException when no
		// dialog was ever created. Callers can therefore call this whatever dialog is showing, or
		// when none is.
		try
		{
			m_dial.dismiss();					
		}catch (Exception ex)
		{
			ex.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
	}
	
	private void CancellaRicambi()
	{
       	Intent myIntent = new Intent(this.getApplicationContext(), ToolSelezionaRicambi.class);
    	myIntent.putExtra(ToolSelezionaRicambi.TIPO_AZIONE, ToolSelezionaRicambi.AZIONE_CANCELLARE);
    	// The current search text goes along as FILTER, together with the delete action.
    	myIntent.putExtra("FILTER", m_lastFindText);
    	StartActivity(ToolSelezionaRicambi.class, ToolSelezionaRicambiPortrait.class,myIntent);			
	}
	
	private void DialogScegliComponente()
	{
		// Any component can be kept as a spare part, whatever the bike type.
	    String SQL = " SELECT c.translation descrizione, ordinamento, a.id_componente FROM Componenti a, LangComponenti c " +
	    		"where a.id_componente = c.id_componente and c.id_lang = ? order by c.translation ";
	    
	    m_arrComponente = EseguiQuery(SQL, new String[] {"" + ml.getCurLang()});
		// An empty result, for example when the current language has no component translations,
		// only shows a toast.
		if (m_arrComponente.size() == 0)
		{
			MessageToast(getString(R.string.message_toast_non_ci_sono_componenti_da_aggiungere_a_questa_bici));			
		}else
		{				
			m_dial = new Dialog(this);
			m_dial.setCancelable(true);
			m_dial.setTitle(getString(R.string.dialog_title_seleziona_nuovo_componente));
			m_dial.setCanceledOnTouchOutside(true);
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
					// NuovoRicambio runs before the dialog closes, while m_arrComponente still
					// matches the positions of the rows shown.
					NuovoRicambio(position);
					ChiudiDialog();
				}				
			});
			m_dial.show();
			ApplyDialogStyle(m_dial);
		}		
	}
	
	private void NuovoRicambio(int nPos)
	{
		// The id is taken by list position, so a position past the end of m_arrComponente gives no
		// valid component.
		String str = DBUtils.getValue(m_arrComponente,nPos,"id_componente");
       	Bundle myBundle = new Bundle();
       	myBundle.putString("nuovo_id_componente", str);
    	StartActivity(NuovoRicambio.class, NuovoRicambioPortrait.class,myBundle);	
    	// NuovoRicambio reopens the list when it closes.
    	finish();
    }
	
	/**
	 * Works in two steps. With true it only checks that some spare has an unseen alert and asks
	 * for confirmation. The yes button (DIALOG_CREARE_FILE_LAVORI_DA_FARE) calls it again with
	 * false, and that call builds the PDF.
	 */
	private void ElencoLavoriDaFare(boolean bFlag)
	{
		if (bFlag)
		{
			// Counts only unseen alerts whose id_ricambio still has a row in elencoricambi.
			ArrayList<Hashtable<String, String>> dati = m_db.FastExecuteQuery("SELECT 1 FROM ricambiavvisi, elencoricambi " +
					"where ricambiavvisi.id_ricambio = elencoricambi.id_ricambio and visto = 0");
			if (dati.size() > 0)
				ShowTwoButtonsDialog(getString(R.string.dialog_creare_lista_lavori_da_fare),getString(R.string.buttons_si),getString(R.string.buttons_no),DIALOG_CREARE_FILE_LAVORI_DA_FARE);
			else
				MessageToast(getString(R.string.message_toast_non_ci_sono_lavori_per_i_ricambi));
		}else
		{
			// Spaces in the spares label become underscores before CleanFileName runs. For
			// example, "Workshop" and "Spare parts" are joined as Workshop_Spare_parts.pdf before
			// cleaning.
			String fileName = MiscUtils.CleanFileName(
					getString(R.string.buttons_officina) + "_" + getString(R.string.label_ricambi).replace(" ", "_") + ".pdf");
			m_pdfFileName = StorageUtils.PUBLIC_DOWNLOAD_FOLDER + "/" + fileName;	
			m_window = this.getWindow();
			m_attachmentFileName = fileName;
			m_attachmentFolder = StorageUtils.PUBLIC_DOWNLOAD_FOLDER;
			FlurryUtils.flurryOnEvent(FlurryEvents.CREATE_TODO_LIST,null);
            // generate the PDF in background
    		new Thread(new Runnable() 
    		{		
    		   public void run() 
    		   {
    				boolean bOutcome = false;
    				// Gives this worker thread its own Looper. Looper.loop is never called, so the
    				// Looper only serves calls that require one to exist.
    				Looper.prepare();
    				try
    				{
    					// Unseen alerts of every spare, grouped by component, then spare, alert type
    					// and deadline.
                		String sql = "SELECT e.id_componente, e.marca, e.modello, lc.translation descrizione_componente, ls.translation alert " +
                				"FROM ricambiavvisi a, elencoricambi e, componenti, langscadenzacomponenti ls, langcomponenti lc " +
    							"where ls.id_scadenza = a.id_scadenza " +
    							"and lc.id_componente = e.id_componente " +
    							"and e.id_componente = componenti.id_componente " +
    							"and a.id_ricambio = e.id_ricambio " +
    							"and a.id_componente = e.id_componente " +
    							"and ls.id_lang = ? and lc.id_lang = ? " +
    							"and a.visto = 0 order by ordinamento, e.id_ricambio, a.tipoavviso, a.id_scadenza" ;
                		BikeActivitySparesPDFWriter sparesPdfWriter = 
                				new BikeActivitySparesPDFWriter(m_db, m_ApplicationTitle, getString(R.string.label_ricambi), 
                						SoftwareVersion.getVersion(), ml, getResources(),
                						getApplicationContext(),m_globals.getUnitSystem());                			
                		// The same language id is bound twice: once for the alert texts and once
                		// for the component names.
                		String strPDF = sparesPdfWriter.getPDFpostscriptElencoLavori(
                				EseguiQuery(sql, new String[] {"" + ml.getCurLang(), "" + ml.getCurLang()}));                			                			
                		// Any exception raised while querying, writing or saving leaves the
                		// outcome false, so PDF_KO is posted.
                		bOutcome = sparesPdfWriter.salvaPDF(m_pdfFileName, strPDF,"UTF-8");
    				} catch (Exception ex)
    				{
						FlurryAgent.onError("ElencoLavoriDaFare", ex.getMessage(), "ElencoRicambi");
						ex.printStackTrace();
			            SuperExceptionHandler.LogException(getApplicationContext(), ex);
			            bOutcome = false;
    				}                	
    				// The outcome goes back through PostMessage, and onMessageReceived shows the
    				// dialogs; this thread touches no views.
    				if (bOutcome) PostMessage(PDF_OK);
    				else PostMessage(PDF_KO);
    		      }
    		   }).start();
    		} // if (bFlag)			
	}
	
	private void DialogImpExp()
	{
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.label_elenco_ricambi));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setContentView(R.layout.dialog_opzioniimportaesporta);
		final ImageButton btnImporta = (ImageButton) m_dial.findViewById(R.id.btnImportaCompCsv);		
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelImporta),getString(R.string.buttons_importa));
		// The free edition shows the import button disabled with no listener; export stays
		// available in every edition.
		if (LibProjectConstants.IS_FREE_VERSION)
			btnImporta.setEnabled(false);
		else
		{
			btnImporta.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					ChiudiDialog();
					// Above API level 29 the system document picker is used, below it the app's
					// own file browser.
					if (Build.VERSION.SDK_INT > 29)
					{
						performFileSearch(getString(R.string.label_scegli_un_file), EXTENSION_COMPONENTS_FILE);
					}else
					{
						Intent myIntent = new Intent(getApplicationContext(), ToolFileDialog.class);
						myIntent.putExtra("file_type", EXTENSION_COMPONENTS_FILE);
						// START_PATH is added only when a last folder is stored. getLastFolder
						// must not return null here, because equals is called on it.
						if (!m_globals.getLastFolder().equals("")) myIntent.putExtra("START_PATH", m_globals.getLastFolder());
						StartActivityForResult(ToolFileDialog.class, ToolFileDialogPortrait.class,myIntent, REQUEST_CODE_ZIP_FILE);
					}
				}
			});
		}
		
		ImageButton btnEsporta = (ImageButton) m_dial.findViewById(R.id.btnEsportaCompCsv);
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelEsporta),getString(R.string.buttons_esporta));
		btnEsporta.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				ChiudiDialog();
				// Export asks for a yes first. That answer arrives as DIALOG_EXPORT_RICAMBI, which
				// looks for an archive with the same name.
				ShowTwoButtonsDialog(getString(R.string.dialog_esportare_elenco_ricambi),getString(R.string.buttons_si),getString(R.string.buttons_no),DIALOG_EXPORT_RICAMBI);
			}			
		});
		ApplyDialogStyle(m_dial);
		m_dial.show();
	}	
	
	/**
	 * The export archive: the localized "Spare parts" label, with the extension of the
	 * components files, which ImportSpares also reads.
	 */
	private String getNomeFileExport()
	{
		// For example, the label "Spare parts" becomes Spare_parts followed by the components
		// extension, before CleanFileName runs.
		return MiscUtils.CleanFileName(getString(R.string.label_ricambi).replace(' ', '_') + "." + EXTENSION_COMPONENTS_FILE);
	}

	@Override
	public void CaricaDati()
	{
	    super.CaricaDati();
		m_lu.SetLocalizedText(fV(R.id.labelElencoRicambi),getString(R.string.label_elenco_ricambi));
		ListView listView1 = (ListView)findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{				
				// Saved so that the reload on return from the detail screen scrolls back to the
				// same row.
				m_globals.setCurrFirstVisiblePosition("" + ((ListView) findViewById(R.id.listView1)).getFirstVisiblePosition());
				// the detail screen may change the photo
				m_map.remove(getValue(position,"id_ricambio") + "|" + getValue(position,"id_componente"));
				VediRicambio(position);
			}			
		});
        
        // Each ifnull subquery gives 1 when the spare has an unseen alert of that tipoavviso (0, 1
        // or 2 for hasinfo, haswarning and hasreplace), and 0 otherwise. The adapter turns these
        // flags into the status dot.
        String sql = "SELECT e.*, c.translation descrizione_componente, ordinamento, " +
        " ifnull((select 1 from ricambiavvisi a where a.id_ricambio = e.id_ricambio and a.id_componente = e.id_componente and visto = 0 and tipoavviso = 0),0) hasinfo , " + 
        " ifnull((select 1 from ricambiavvisi a where a.id_ricambio = e.id_ricambio and a.id_componente = e.id_componente and visto = 0 and tipoavviso = 1),0) haswarning, " + 
        " ifnull((select 1 from ricambiavvisi a where a.id_ricambio = e.id_ricambio and a.id_componente = e.id_componente and visto = 0 and tipoavviso = 2),0) hasreplace " + 
        " FROM ElencoRicambi e, componenti, LangComponenti c where e.id_componente = componenti.id_componente and " +
        " e.id_componente = c.id_componente and " +
        " c.id_lang = ? ";
        ArrayList<String> parametri = new ArrayList<String>();
        parametri.add("" + ml.getCurLang());
        
		PreferencesUtils prefUtils = new PreferencesUtils(this.getApplicationContext());
        // An empty search text is restored from the preferences, where DIALOG_FIND saves it.
        if (m_lastFindText != null && m_lastFindText.equals(""))
        {
        	m_lastFindText = prefUtils.getFromPreferences(PreferencesUtils.SPARE_FILTER);
        }
        if (m_lastFindText != null && !m_lastFindText.equals(""))
        {
        	// The text is upper-cased with the device locale and wrapped in %, so "chain" becomes
        	// %CHAIN%. It is matched against the component name, brand, model and tags, and the
        	// four placeholders all get the same value.
        	String filtro = "%" + m_lastFindText.toUpperCase(Locale.getDefault()) + "%";
        	sql +=  " and ( upper(c.translation) like ? or upper(e.marca) like ? " +
        			" or upper(e.modello) like ? or upper(e.tags) like ? ) ";
        	for (int i = 0; i < 4; i++) parametri.add(filtro);
        }
        sql += " order by c.translation";
                
        ImageButton btnFind = (ImageButton) fV(R.id.btnFind);
        // The find icon switches to its active form while a filter is set.
        btnFind.setImageDrawable(getResources().getDrawable(
        		m_lastFindText.equals("") ? R.drawable.find : R.drawable.find_active));                	

        // Opened here, so EseguiQuery leaves the database open for the FotoRicambi query in
        // CaricaThumbnails; finally closes it.
        m_db.OpenDb();
		try
		{				
            m_arrDati = EseguiQuery(sql, parametri.toArray(new String[parametri.size()]));
            sparesId = "";
            for (Hashtable<String, String> indice : m_arrDati)
            {
	            // Spare 5 on component 3 and spare 7 on component 3 give "5;3,7;3," here; the
	            // trailing comma is cut just below, and an empty list stays "".
	            sparesId += indice.get("id_ricambio") + ";" + indice.get("id_componente") + ",";
            }
            if (sparesId.equals("") == false) sparesId = sparesId.substring(0,sparesId.length()-1);
            CaricaThumbnails();			
		} catch (Exception ex)
		{
			ex.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}finally
		{
			m_db.CloseDb();			
		}
        listView1.setItemsCanFocus(true);
		// A new adapter is built on each load, so the list always shows the rows of the latest
		// query.
		m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elencoricambi_riga,m_arrDati);				
		listView1.setAdapter(m_itemsAdapter);			
		listView1.setTextFilterEnabled(true);
		// With no rows, the list and its grey frame are hidden.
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
		// The saved position is restored only when the list still has more rows than that index.
		// For example, position 12 with 10 rows leaves the list at the top.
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
		// Any cancel clears the pending import, so a later import needs the file to be chosen
		// again.
		m_importFile = "";m_importPath = "";
		ChiudiDialog();
		if (DialogID == DIALOG_LAVORI_DA_FARE_OK)
		{  					
	        // In the PDF result dialog, the cancel button is the e-mail button.
	        SpedisciEmail_PdfLavoriDaFare();  			        
		}
	}
	
	private void SpedisciEmail_PdfLavoriDaFare()
	{
        EmailAttachmentBean emailAttachmentBean = new EmailAttachmentBean();
        emailAttachmentBean.setContentType("application/pdf");
        emailAttachmentBean.setFilePath(m_attachmentFolder);
        // The attachment points at the PDF that ElencoLavoriDaFare wrote, split into the download
        // folder and the file name kept in the fields.
        emailAttachmentBean.setFileName(m_attachmentFileName);
		SendEmail(m_attachmentFileName, getString(R.string.dialog_Lista_dei_lavori) + " " + getString(R.string.label_ricambi), emailAttachmentBean,true);  
	}
	
	@Override
	public void DialogPressedButtonNeutral(int DialogID)
	{
		m_importFile = "";m_importPath = "";
		ChiudiDialog();
		if (DialogID == DIALOG_LAVORI_DA_FARE_OK)
		{  					
			// In the PDF result dialog, the neutral button is the open button.
			MostraPDF();	  			        
		}				
	}
	
	private void MostraPDF()
	{
        // Checked first, so startActivity is never called when no app on the device can show a
        // PDF.
        if (canDisplayPdf(getApplicationContext()))
        {               	
        	HashMap<String,String> paramMap = new HashMap<String,String>();
            paramMap.put("pdfType", "workshop_spares_list");
        	FlurryUtils.flurryOnEvent(FlurryEvents.OPEN_PDF, paramMap);
        	
        	Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File f = new File(m_pdfFileName);
            intent.setDataAndType(Uri.fromFile(f), "application/pdf");                                
            startActivity(intent);
        }else {
        	MessageToast(getString(R.string.message_toast_nessun_lettore_pdf_disponibile));
        }		
	}
		
	@Override
	public void DialogPressedButtonOk(int DialogID)
	{
		// The base class handles the id first; the branches below act only on this screen's ids.
		super.DialogPressedButtonOk(DialogID);
		if (DialogID == DIALOG_CREARE_FILE_LAVORI_DA_FARE)
		{  					
			ElencoLavoriDaFare(false);  			        
		}else if (DialogID == DIALOG_LAVORI_DA_FARE_OK)
		{
			// The print button shares the PDF with the cloud print app if it is installed.
			if (hasGoogleCloudPrint())
			{
		        File f = new File(m_pdfFileName);
		        // When the PDF file is gone, the print button does nothing.
		        if (f.exists())
		        {
		        	Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("application/pdf");
					// setPackage sends the share only to that app, not through a chooser.
					share.setPackage("com.google.android.apps.cloudprint");
					share.putExtra(Intent.EXTRA_TITLE, m_attachmentFileName);
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					startActivity(share);
		        }				
			}else
			{
				startPlayStoreGoogleCloudPrint();
			}
		}else if (DialogID == DIALOG_EXPORT_RICAMBI)
		{
			boolean exists = false;
			try
			{
		        // Any failure while checking the download folder stops the export with a toast,
		        // before any dialog opens.
		        MiscUtils miscUtil = new MiscUtils(this.getApplicationContext());
				exists = miscUtil.FileExists(StorageUtils.PUBLIC_DOWNLOAD_FOLDER, getNomeFileExport());
			}catch(Exception ex)
			{
				FlurryAgent.onError("sdcard_in_use",ex.getMessage(), "ElencoRicambi");
				String message = getString(R.string.message_toast_impossibile_leggere_da) + 
						" " +                                    
						LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
						+ "\n\n" + getString(R.string.message_toast_sdcard_in_uso);
                MessageToast(message);
                return;
			}
			// An archive with the same name needs a second yes (DIALOG_EXPORT_RICAMBI_OVERWRITE).
			// The export task deletes the old archive before it zips.
			if (exists)
			{
				ShowTwoButtonsDialog(getString(R.string.dialog_trovato_file) + " " + 
			             getNomeFileExport() + ", "  + getString(R.string.dialog_sostiruirlo),getString(R.string.buttons_si),getString(R.string.buttons_no),DIALOG_EXPORT_RICAMBI_OVERWRITE);
			}else
			{
				EsportaRicambi();
			}			
		}
		else if (DialogID == DIALOG_EXPORT_RICAMBI_OVERWRITE)
		{
			EsportaRicambi();
		}
		else if (DialogID == DIALOG_IMPORT_RICAMBI)
		{
			ImportaRicambi();			
		}
		else if (DialogID == DIALOG_FIND)
		{				
			PreferencesUtils prefUtils = new PreferencesUtils(this.getApplicationContext());
	     	// Read back by CaricaDati and by ElencoComponenti, which hands it to
	     	// ToolSelezionaRicambi as its FILTER.
	     	prefUtils.setInPreferences(PreferencesUtils.SPARE_FILTER, m_lastFindText);	     	
            CaricaDati();
		}					
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {        
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201124)
        {
        	// System picker: the document is copied into the app folder first, and
        	// MESSAGE_FILE_IS_READY then asks for the import.
        	if (resultCode == RESULT_OK)
        	{
        		CopyFileToAppDirTask ct = new CopyFileToAppDirTask();
        		ct.SetAllowedExtension(WANTED_EXTENSION);
        		ct.execute(data.getData());
        	}
        }else if (resultCode == 201123) { // ok  
        	ChiediConfermaImport((String) data.getExtras().get("RESULT_PATH"));
        }
    }
    
    private void ChiediConfermaImport(String pathAndFile)
    {
		// Splits at the last "/": "/sd/backup/spares.zip" gives the path "/sd/backup" and the file
		// "spares.zip". The argument must contain a "/", because substring(0, -1) throws.
		m_importFile = pathAndFile.substring(pathAndFile.lastIndexOf("/")+1);
		m_importPath = pathAndFile.substring(0,pathAndFile.lastIndexOf("/"));
		String strMessage = getString(R.string.dialog_importare_i_ricambi_dal_file) + "\n" +
				m_importFile + "?\n" +
				getString(R.string.dialog_i_ricambi_verranno_aggiunti);
		ShowTwoButtonsDialog(strMessage, getString(R.string.buttons_importa), getString(R.string.buttons_annulla), DIALOG_IMPORT_RICAMBI);                            
    }
    
	/**
	 * Writes export.xml and the spare images into the tmp folder, then zips that folder into the
	 * download folder as getNomeFileExport. The steps run in sequence, and the first failure skips
	 * the rest. onPostExecute closes the progress dialog and reports the outcome with fileName and
	 * saveFolder, which stay empty when the task fails before setting them.
	 */
	private class EsportaRicambiTask extends AsyncTask<Integer, Integer, Boolean> 
	{
		String fileName = "";
		String saveFolder = "";
		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean bOk = false;
			// The database stays open for the whole export, and every section reads it in turn;
			// finally closes it.
			m_db.OpenDb();
			try
			{
				MiscUtils miscUtil = new MiscUtils(getApplicationContext());
				saveFolder = StorageUtils.PUBLIC_DOWNLOAD_FOLDER;
				// The storage root and the application folder are joined, then "/tmp" is added; a
				// root "/x" and a folder "/App" give "/x/App/tmp".
				String tmpDir = LibProjectConstants.FOLDER_SDCARD(getApplicationContext())  +  LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp";
				
	            // Files of these three kinds left by an earlier run are removed, so none of them
	            // end up in this archive.
	            miscUtil.DeleteFiles(tmpDir, ".xml");
	            miscUtil.DeleteFiles(tmpDir, ".jpg");
	            miscUtil.DeleteFiles(tmpDir, ".3gp");
				
				ExportSpares exportSpares = new ExportSpares(m_db, tmpDir);
				exportSpares.setOutputFile("export.xml");
				// Each section is written only if every earlier one succeeded.
				bOk = exportSpares.ScriviHeader();
				if (bOk) bOk = exportSpares.EsportaMontaggiRicambi();
				if (bOk) bOk = exportSpares.EsportaRicambi();
				if (bOk) bOk = exportSpares.EsportaNoteRicambi();
				if (bOk) bOk = exportSpares.EsportaRicambiAvvisi();
				if (bOk) bOk = exportSpares.EsportaRicambiScadenzeCustom();
				if (bOk) bOk = exportSpares.ScriviFooter();
				if (bOk) bOk = exportSpares.EsportaSparesImages();
				
				if (bOk)
				{
					fileName = getNomeFileExport();
					WriteDebugLog(getApplicationContext(),"delete "+fileName);
					bOk = MiscUtils.DeleteFile(saveFolder + "/" + fileName);
				}
				if (bOk)
				{
					WriteDebugLog(getApplicationContext(),"zip "+fileName);
					// ZipFiles reports success as 1; any other value fails the export.
					bOk = miscUtil.ZipFiles(tmpDir + "/", fileName, saveFolder + "/") == 1;
				}
				if (bOk)
				{
	                // The temporary files are removed only after a successful zip; on any failure
	                // they stay in tmp.
	                miscUtil.DeleteFiles(tmpDir, ".xml");
	                miscUtil.DeleteFiles(tmpDir, ".jpg");
	                miscUtil.DeleteFiles(tmpDir, ".3gp");
				}
			}catch(Exception ex)
			{
				FlurryAgent.onError("EsportaRicambi", ex.getMessage(), "ElencoRicambi");
				ex.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), ex);
                bOk = false;
			}finally
			{
				m_db.CloseDb();
			}
			return bOk;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			CloseSimpleProgressDialog();
			if (result)
			{		
				// fileName and saveFolder were set by doInBackground on the worker thread and are
				// read here on the UI thread once the task has finished.
				String message1 = getString(R.string.label_elenco_ricambi) + "\n\n" + fileName + "\n\n" + getString(R.string.dialog_esportato_in) + "\n" + "\n" + saveFolder; 
				ShowOneButtonDialog(message1,getString(R.string.buttons_ok));
			}else
			{								
				String message = getString(R.string.dialog_elenco_ricambi_non_esportato) + "\n\n" +
						getString(R.string.message_toast_sdcard_in_uso);
				ShowOneButtonDialog(message,getString(R.string.buttons_ok));
			}	            
		}		
	}

	private class ImportaRicambiTask extends AsyncTask<Integer, Integer, Boolean> 
	{
		@Override
		protected Boolean doInBackground(Integer... params)
		{
			Boolean bOutcome =false;
			MiscUtils miscUtils = new MiscUtils(getApplicationContext()); 			
			String tmpFolder = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp";										
			
			try {
				// A failure while clearing tmp is only printed, and the import carries on.
				miscUtils.DeleteFiles(tmpFolder, ".xml");
				miscUtils.DeleteFiles(tmpFolder, ".jpg");
				miscUtils.DeleteFiles(tmpFolder, ".csv");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A failed unzip ends the task before the database is opened, and it returns false.
			bOutcome = miscUtils.UnZipFile(m_importPath, m_importFile, tmpFolder, "") == 1;
			if (bOutcome)
			{
				m_db.OpenDb();
				try
				{
					// Every section runs in one transaction, which is marked successful only when
					// all steps succeed. Otherwise endTransaction rolls the whole import back.
					m_db.beginTransaction();
					// A spares export and a components export both hold export.xml.
					bOutcome = miscUtils.GetFileList(tmpFolder, ".xml").indexOf("export.xml") != -1;
					if (bOutcome)
					{
						ImportSpares importSpares = new ImportSpares(m_db, tmpFolder);
						importSpares.setInputFile("export.xml");
						bOutcome = importSpares.StartImport();
						// The spares come first: rows without id_ricambio get theirs here, and the
						// other sections then find them.
						if (bOutcome) bOutcome = importSpares.ImportaElencoRicambi();
						if (bOutcome) bOutcome = importSpares.ImportaMontaggiRicambi();
						if (bOutcome) bOutcome = importSpares.ImportaNoteRicambi();
						if (bOutcome) bOutcome = importSpares.ImportaRicambiAvvisi();
						if (bOutcome) bOutcome = importSpares.ImportaRicambiScadenzeCustom();
						// EndImport moves the rows in with new ids and returns old id -> new id,
						// which the photos need; an empty table means nothing was imported.
						Hashtable<String, String> nuoviId = null;
						if (bOutcome) nuoviId = importSpares.EndImport();
						// bOutcome is true here, so EndImport has already returned the id table.
						if (bOutcome) bOutcome = nuoviId.size() > 0;
						if (bOutcome) bOutcome = importSpares.ImportaRicambiImages(getApplicationContext(), nuoviId);
					}
					if (bOutcome) m_db.setTransactionSuccessful();
				}catch(Exception ex)
				{
					FlurryAgent.onError("ImportaRicambi", ex.getMessage(), "ElencoRicambi");
					ex.printStackTrace();
		            SuperExceptionHandler.LogException(getApplicationContext(), ex);
					bOutcome = false;
				}finally
				{
					// Runs even after an exception, so the transaction is always ended and the
					// database closed.
					m_db.endTransaction();
					m_db.CloseDb();
				}
				
				// cancella i temporanei
				try {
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
				ShowOneButtonDialog(getString(R.string.dialog_ricambi_importati),getString(R.string.buttons_ok));
				// On success the list is reloaded, so the imported spares appear.
				CaricaDati();
			}else
			{
				ShowOneButtonDialog(getString(R.string.dialog_ricambi_non_importati),getString(R.string.buttons_ok));					
			}
		}
	}
	
	private void EsportaRicambi()
	{
		m_window = this.getWindow();
		// The progress dialog stays up until the task's onPostExecute closes it.
		ShowSimpleProgressDialog(getString(R.string.dialog_export_in_corso_puo_richiedere_alcuni_minuti));
		FlurryUtils.flurryOnEvent(FlurryEvents.SPARES_EXPORT,null);
		new EsportaRicambiTask().execute(0);			
	}
	
	private void ImportaRicambi()
	{
		m_window = this.getWindow();
		// As with export: the dialog is closed in onPostExecute, whatever the outcome.
		ShowSimpleProgressDialog(getString(R.string.dialog_import_in_corso_puo_richiedere_alcuni_minuti));		
		FlurryUtils.flurryOnEvent(FlurryEvents.SPARES_IMPORT,null);
		new ImportaRicambiTask().execute(0);			
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first permission result is checked, and only for TARGET_STORAGE_PDF. A denial
		// does nothing here.
		if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == TARGET_STORAGE_PDF)
		{
			ElencoLavoriDaFare(true);
		}
	}

	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>>
	{
		private ArrayList<Hashtable<String, String>> items;
		
		public ItemsAdapter(Context context, int textViewResourceId,ArrayList<Hashtable<String, String>> nomeRam) {
                super(context, textViewResourceId, nomeRam);
                // items is the same list as m_arrDati, which onStop clears after unbinding the
                // adapter.
                this.items = nomeRam;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // convertView is reused, so every view in the row is set on each call; a recycled
                // row would otherwise keep the previous row's values.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.elencoricambi_riga, null); 
                }
                
   	            v.setVerticalFadingEdgeEnabled(true);
   	            v.setHorizontalFadingEdgeEnabled(true);
   	            v.setBackgroundResource(R.color.transparent);
                
                View tv1 = v.findViewById(R.id.txtComponente);
                m_lu.TextView_SetText(tv1,"<B>" + MiscUtils.FirstUpperRestLower(DBUtils.getValue(items,position,"descrizione_componente"))+ "</B>");
                
                tv1 = v.findViewById(R.id.txtMarcaModello);
                m_lu.TextView_SetText(tv1,DBUtils.getValue(items,position,"marca",true) + " " + DBUtils.getValue(items,position,"modello",true));
                
                tv1 = v.findViewById(R.id.txtKmTotali);
                // An empty value and "0" both mean the spare was never used. Any other value is
                // converted to the current unit system and given a km or miles suffix.
                String usatoKm = DBUtils.getValue(items,position,"usatokm",true);
                // A spare never used shows no distance.
                if (usatoKm.equals("0") || usatoKm.equals(""))
                	m_lu.TextView_SetText(tv1," ");
                else
                	m_lu.TextView_SetText(tv1,getString(R.string.label_utilizzato_per) + " " +
                			m_bikeSituation.GetConvertedDistanceOnString(usatoKm) + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? "km" : "miles"));
	                
                ImageView imgComp = (ImageView) v.findViewById(R.id.imgComponente); 
                String idRicambio = DBUtils.getValue(items,position,"id_ricambio");
                String idComp = DBUtils.getValue(items,position,"id_componente");
                String chiave = idRicambio + "|" + idComp;
                // For example, spare 5 on component 3 gives the thumbnail folder followed by
                // 5_3_mini.jpg. The folder is joined without a "/", so SPARE_THUMB_FOLDER has to
                // end with one.
                String strFile = StorageUtils.SPARE_THUMB_FOLDER(getApplicationContext()) + idRicambio + "_" + idComp + "_mini.jpg";
             	boolean fileExist = false;
                try
                {
                   	fileExist = new File(strFile).exists();            	
                   	// Without the write permission, the file counts as missing and the placeholder
                   	// is shown.
                   	if (fileExist && IS_MISSING_WRITE_PERMISSION)
                   		fileExist = false;
                }catch (Exception ex)
                {
    				ex.printStackTrace();
                }
    				                      		
				// A thumbnail is decoded only when the key came from FotoRicambi and the file
				// exists.
				if (m_map.containsKey(chiave) && fileExist)
				{	
					try
					{
						WeakReference<Bitmap> weakBitmap = m_map.get(chiave);
						Bitmap thumb = null;
						// A cleared or never-filled reference is decoded again and stored under a
						// new weak reference.
						if (weakBitmap.get() == null)
						{
							ImageUtils imageUtils = new ImageUtils(getApplicationContext());
							thumb = imageUtils.FileToNonScaledRoundedBitmap(getApplicationContext(), strFile);
							m_map.remove(chiave);
							LoadWeakReferenceMap(chiave, thumb);
						}else
						{
							thumb = weakBitmap.get();
						}						
						imgComp.setImageBitmap(thumb); 
					} catch (OutOfMemoryError e1)
					{
						// Running out of memory while decoding leaves this screen for the bike
						// park screen.
						ParcoBici(true);                		
					}catch (Exception e)
					{
						// Any other decode error shows the placeholder image instead.
						imgComp.setImageDrawable(getResources().getDrawable(R.drawable.nopicture128));
					}
				}
				else 
				{
					imgComp.setImageDrawable(getResources().getDrawable(R.drawable.nopicture128));
				}
			             	
				ImageView imgStatus = (ImageView) v.findViewById(R.id.imgStatus); 
            	// Hidden when all three alert kinds are off for the spare; otherwise red over
            	// orange over info, each only if its kind is on, and green otherwise.
            	if (DBUtils.getValue(items,position,"vediinfo").equals("0") && DBUtils.getValue(items,position,"vediattn").equals("0") && 
            			DBUtils.getValue(items,position,"vedisost").equals("0"))  imgStatus.setImageDrawable(null);
            	else if (DBUtils.getValue(items,position,"hasreplace").equals("1") && DBUtils.getValue(items,position,"vedisost").equals("1")) imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.pallino_rosso));
            	else if (DBUtils.getValue(items,position,"haswarning").equals("1") && DBUtils.getValue(items,position,"vediattn").equals("1")) imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.pallino_arancione));
            	else if (DBUtils.getValue(items,position,"hasinfo").equals("1") && DBUtils.getValue(items,position,"vediinfo").equals("1")) imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.pallino_info));
            	else 	imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.pallino_verde));

            	// The font is applied to the whole row on every call, so recycled rows stay
            	// styled.
            	m_lu.setFont(getApplicationContext(), (ViewGroup) v,mFont);
                return v;
        }
    }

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
   	            // Even positions get the grey background and odd positions are transparent. Both
   	            // cases are set each time, because rows are recycled.
   	            if (position %2 == 0)
   	              v.setBackgroundResource(R.color.alphagrey);
   	            else 
   	              v.setBackgroundResource(R.color.transparent);   
   	          
                View tv1 = v.findViewById(R.id.txtDescrizioneComponente);
                m_lu.TextView_SetText(tv1,"<B>" + MiscUtils.FirstUpperRestLower(DBUtils.getValue(items,position,"descrizione")) + "</B>");

                m_lu.setFont(getApplicationContext(), (ViewGroup) v,mFont);
                return v;
        }
    }
	
}
