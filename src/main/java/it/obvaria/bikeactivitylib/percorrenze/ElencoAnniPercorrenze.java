/*
 * Shows one bike's mileage per year, newest first, with each year's total distance, monthly
 * average and positive elevation. CaricaDati runs on resume, after a configuration change and
 * after a year is inserted; it reloads the rows, fills the per-year average and elevation tables
 * that ItemsAdapter reads while drawing, and rebuilds the list. Dialogs are opened with numeric
 * codes, and the three DialogPressedButton handlers route each answer by that code to import,
 * export, email, new-year or purchase actions. Tapping a row opens the monthly screen for that
 * year and finishes this activity.
 */
package it.obvaria.bikeactivitylib.percorrenze;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.MileageUtils;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.tools.ToolFileDialog;
import it.obvaria.bikeactivitylib.tools.ToolFileDialogPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

public class ElencoAnniPercorrenze extends CustomActivity {

	ItemsAdapter m_itemsAdapter;

	/**
	 * Dialog codes are passed to the Show*Dialog helpers and come back in the DialogPressedButton*
	 * callbacks; the values are all distinct, so each answer maps to exactly one dialog.
	 */
	private final int DIALOG_CODE_NUOVO_ANNO = 10;
	private final int DIALOG_CODE_ASK_OVERWRITE_EXPORT_KM = 20;
	private final int DIALOG_CODE_ANNI_PERCORRENZE_ESPORTATI_OK = 30;
	private final int DIALOG_CODE_IMPORT_CSV_PRESSED = 40;
	private final int DIALOG_CODE_EXPORT_CSV_PRESSED = 50;
	private final int DIALOG_CODE_CLOSE_HELP = 60;
	private final int DIALOG_CODE_VUOI_INSERIRE_NUOVO_ANNO = 70;

	/**
	 * Preference file name; the key below is suffixed with the year, so the new-year prompt is
	 * tracked separately for each year.
	 */
	private static final String PREFERENCES_NEWYEARDIALOG = "NEW_YEAR_DIALOG";
	private static final String NEWYEARDIALOG_SHOWN = "NEW_YEAR_DIALOG_SHOWN";

	/**
	 * Request code passed to StartActivityForResult when the import file picker is opened.
	 */
	private final int TARGET_IMPORTA_ANNI = 1; 
	private final int TARGET_ESPORTA_ANNI = 2; 

	/**
	 * Full path of the file chosen in the picker, set in onActivityResult just before the import.
	 */
	private  String m_pathAndFile; 

	/**
	 * Set by CaricaDati to whether any yearly rows were loaded; MostraOpzioni hides the export
	 * entry when it is false.
	 */
	private boolean m_trovatePercorrenze = false;

	Dialog m_dial2;

	/**
	 * Lowest year offered by RichiestaNuovoAnno; it keeps 2001 until CaricaDati reads the bike's
	 * purchase year from parcobici.
	 */
	private int m_annoAcquisto = 2001;

	private final int DIALOG_CODE_CONSIDER_TO_PURCHASE = 170;
	/**
	 * EsportaFile stores the exported file's name and folder here, so the Email button on its
	 * success dialog attaches that same file.
	 */
	private String m_attachmentFileName =  "", m_attachmentFolder = "";
	/**
	 * Set once the purchase prompt has been shown, so it appears at most once for each instance of
	 * this activity and a later back press closes normally.
	 */
	private boolean commercialIssued = false;



	/**
	 * Runs after CaricaDati, because the else branch reads m_arrDati. With no row for the current
	 * year, it asks once per year whether to add that year. The flag is committed before the
	 * dialog appears, so declining never brings the prompt back that year. When the year exists
	 * and the screen was opened from the main menu, it jumps straight to row 0, the newest year
	 * given the descending order, and closes itself.
	 */
	private void CheckAndOpenNewYearDialog() {
		String currentYear = "" + MiscUtils.getCalendar().get(Calendar.YEAR);
		{
			ArrayList<Hashtable<String, String>> arrDati = m_db.FastExecuteQuery("select 1 from Mileage where id_bici = " + m_idBici + " and anno = " + currentYear);
			if (arrDati.size() == 0) {
				SharedPreferences prefs = getSharedPreferences(PREFERENCES_NEWYEARDIALOG, Context.MODE_PRIVATE);
				if (!prefs.getBoolean(NEWYEARDIALOG_SHOWN + currentYear, false)) {

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(NEWYEARDIALOG_SHOWN + currentYear, true);
					editor.commit();
					String testo = getString(R.string.dialog_vuoi_inserire_il_nuovo_anno);
					// The !ANNO! placeholder in the localized text is replaced with the current
					// year.
					testo = testo.replace("!ANNO!", currentYear);
					ShowTwoButtonsDialog(testo, getString(R.string.buttons_si), getString(R.string.buttons_no), DIALOG_CODE_VUOI_INSERIRE_NUOVO_ANNO);
				}
			} else {
				if (m_globals.isFromMainMenu()) {
					if (m_arrDati.size() > 0) {
						PercorrenzeMensili(0);
						finish();	
					}
				}
			}
		}

		

	}

	@Override
	public void onStart() {
		super.onStart();
		try {			
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();	    
		FlurryAgent.onEndSession(this);		
	}

	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		Indietro();
	}


	private void closeMe() {
		// When opened from the main menu it just finishes; otherwise it navigates to the bike view
		// through VediBici.
		if (m_globals.isFromMainMenu()) {
			finish();
		}
		else {
			VediBici();
		}
		
	}

	private void Indietro() {
		// The prompt only counts in the free version, and only when more than four distinct years
		// have a positive distance; five such years qualify, four do not.
		boolean stampaMessaggio = LibProjectConstants.IS_FREE_VERSION && m_db.FastExecuteQuery("select distinct anno from mileage where id_bici = " + m_idBici + " and km > 0").size() > 4;
		// The current time in milliseconds modulo 3 acts as a rough one-in-three chance of showing
		// the purchase prompt instead of closing.
		if ((MiscUtils.getCalendar().getTimeInMillis()%3) == 0 && stampaMessaggio && !commercialIssued) {
			commercialIssued = true;
		    ConsiderToPurchase();
		}
		else {
			closeMe();
		}
	}

	private void ConsiderToPurchase() {
		ShowTwoButtonsDialog(getString(R.string.dialog_considera_acquisto_versione_full), getString(R.string.buttons_acquista), getString(R.string.buttons_chiudi), DIALOG_CODE_CONSIDER_TO_PURCHASE);
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("Sezione", "ElencoAnniPercorrenze");
		FlurryUtils.flurryOnEvent("BuyCommercialVersion", parms);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(), "ElencoAnniPercorrenze.onConfigurationChanged");		
		// The layout is set again before the superclass call; the views are new, so CaricaDati
		// must rebuild the adapter and listeners on them.
		setContentView(R.layout.elencoannipercorrenze);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {        	        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elencoannipercorrenze);        

        // Every uncaught exception in the process is sent to SuperExceptionHandler from here on.
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		FlurryUtils.flurryInsertActivity("ElencoAnniPercorrenze" + m_portrait);
        
        // After an import finishes, the listener reports the outcome with a toast and an analytics
        // event; a false flag means no data was imported.
        m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {					
			@Override
			public void onUpdateMessagesFinished(boolean imported) {
				if (imported) {
					FlurryUtils.flurryOnEvent("imported_mileage", null);
					MessageToast(getString(R.string.message_toast_dati_importati));	
				}
				else {
					FlurryUtils.flurryOnEvent("mileage_not_imported", null);
					MessageToast(getString(R.string.message_toast_dati_non_importati));
				}
			}
		});
        
        m_lu.SetLocalizedText(fV(R.id.labelAnniInArchivio), getString(R.string.label_anni_in_archivio));
        // Column headers follow the unit system: km and metres for metric, miles and feet
        // otherwise.
        if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {
	        m_lu.SetLocalizedText(fV(R.id.labelMediaKmMese), getString(R.string.label_media_km_mese));
	        m_lu.SetLocalizedText(fV(R.id.labelKm), getString(R.string.label_km));
	        m_lu.SetLocalizedText(fV(R.id.labelDisliv), getString(R.string.label_dislivello) + " " + getString(R.string.label_metri_long));
        }
        else {
        	m_lu.SetLocalizedText(fV(R.id.labelMediaKmMese), getString(R.string.label_media_miglia_mese));
	        m_lu.SetLocalizedText(fV(R.id.labelKm), getString(R.string.label_miglia));
	        m_lu.SetLocalizedText(fV(R.id.labelDisliv), getString(R.string.label_dislivello) + " " + getString(R.string.label_piedi_long));
        }


    }


    @Override
    public void onResume() {
    	super.onResume();
        CaricaDati();

        // Sold or dismissed bikes never get the new-year prompt.
        if (!isSoldOrDismissedBike())
        	CheckAndOpenNewYearDialog();
        
    }

	
	@Override
	public void CaricaDati() {
		super.CaricaDati();
		m_db.OpenDb();
		try {
			// Returns one row per year: the year's total distance, the purchase year and month
			// from parcobici, and max_mese, the last month with a positive distance. max_mese is
			// empty when no month in that year has any distance.
			String query = "select sum(km) as totkm, anno, annoacquisto, meseacquisto, (select max(mese) from mileage a where a.id_bici = b.id_bici and a.anno = b.anno and a.km>0) max_mese from mileage b, parcobici where parcobici.id_bici = b.id_bici and b.id_bici = " + m_idBici + " group by b.anno order by b.anno desc";
			
			ArrayList<Hashtable<String, String>> parcobici = m_db.ExecuteQuery("select marca,modello,annoproduzione,annoacquisto,venduta from parcobici where id_bici = " + m_idBici);
			
			m_arrDati = m_db.ExecuteQuery(query);

			if (m_arrDati.size() > 0) {
				hashMedie = new Hashtable<String, String>();
				for (int i=0; i<m_arrDati.size(); i++) {
					// The total is converted to the user's unit before averaging, so the average
					// shares the unit of the displayed total.
					double tot = m_bikeSituation.GetConvertedDistanceOnDouble(getValue(i, "totkm"));
					int anno = Integer.parseInt(getValue(i, "anno"));
					int anno_acquisto = Integer.parseInt(getValue(i, "annoacquisto"));
					int mese_acquisto = Integer.parseInt(getValue(i, "meseacquisto"));
					String stringMese = getValue(i, "max_mese");
					BigDecimal media = new BigDecimal(0);
					
					// Without a month that has distance, the average stays 0, and the adapter
					// hides any average equal to "0".
					if (!stringMese.equals("")) {
						int divisore = Integer.parseInt(getValue(i, "max_mese"));
						
						// in the purchase year only the months since the purchase count
						if (anno == anno_acquisto)						
							divisore = divisore - mese_acquisto + 1;
	
						media = new BigDecimal(tot);
						// If the divisor is zero or negative, the average is the undivided total.
						// This happens when max_mese is earlier than the purchase month.
						if (divisore > 0)
							media = media.divide(new BigDecimal(divisore), 2, RoundingMode.HALF_UP);
					}
				
					// Keyed by the year as a string, the same key ItemsAdapter takes from the
					// row's anno column.
					hashMedie.put(anno + "", media.toString());
				}

				hashElevazioni = new Hashtable<String, String>();

				GpxUtils gpxUtils =  new GpxUtils(m_db);
				for (int i=0; i<m_arrDati.size(); i++) {
					int anno = Integer.parseInt(getValue(i, "anno"));
					// Passing -1 as the third argument to GetElevation; the result map supplies
					// elevpos, the positive elevation for that bike and year.
					Hashtable<String, String> elevations = gpxUtils.GetElevation(m_idBici, anno, -1);
						
					// An empty elevpos becomes 0, and the value is stored as a double string, so
					// an empty or zero elevation becomes "0.0", which the adapter hides.
					hashElevazioni.put(anno + "", m_bikeSituation.GetConvertedDistanceOnDouble(elevations.get("elevpos").equals("") ? "0" : elevations.get("elevpos")) + "");
				}				
			}
			
			m_lu.TextView_SetText(fV(R.id.txtBike), "<B>" + m_globals.getDescBici() + "</B>");
			
			// The purchase year is read here to bound the new-year choices. A parse failure ends
			// in the catch below and leaves the previous value.
			m_annoAcquisto = Integer.parseInt(DBUtils.getFirstValue(parcobici, "annoacquisto"));
			
			
		}
		catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
		finally {
			m_db.CloseDb();			
		}
	
		ListView list = (ListView) findViewById(R.id.listView1);
        list.setItemsCanFocus(true);        
        
        m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elencoannipercorrenze_riga, m_arrDati);
        list.setAdapter(m_itemsAdapter);        

        list.setTextFilterEnabled(true);        
        // With no rows, the list and its grey header are hidden, and the export option will not be
        // offered.
        if (m_arrDati.size() == 0) {
        	ChangeViewVisibility(list, false);
        	ChangeViewVisibility(fV(R.id.customGreyLayout), false);
        	m_trovatePercorrenze = false;
        }
        else {
        	ChangeViewVisibility(list, true);
        	ChangeViewVisibility(fV(R.id.customGreyLayout), true);
        	m_trovatePercorrenze = true;
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
				// The current scroll position is saved in the shared globals before leaving, and
				// the block below restores it the next time the list is built.
				m_globals.setCurrFirstVisiblePosition(""+((ListView)findViewById(R.id.listView1)).getFirstVisiblePosition());
				PercorrenzeMensili(arg2);
			}
		});
        
        // setto la linea individuata
        if (m_globals.getCurrFirstVisiblePosition() != -1) {
        	if (m_itemsAdapter.getCount() > m_globals.getCurrFirstVisiblePosition())
        		list.setSelection(m_globals.getCurrFirstVisiblePosition());
        }
        

	}


	/**
	 * Passes the row's year as a string to the monthly screen, in its landscape or portrait
	 * version, then finishes this one.
	 */
	private void PercorrenzeMensili(int row) {
		Bundle parms = new Bundle();
		parms.putString("anno", getValue(row, "anno"));
		StartActivity(PercorrenzeMensili.class, PercorrenzeMensiliPortrait.class, parms);
		finish();
	}


	public void ButtonClickHandler(View v) {
		if (v.getId() == R.id.btnOpzioni) {
			MostraOpzioni();
		}
		else if (v.getId() == R.id.btnOfficina) {
			// Leaving for the workshop or bike list clears the from-main-menu flag, which closeMe
			// and CheckAndOpenNewYearDialog read.
			m_globals.setFromMainMenu(false);			
			ElencoComponenti(false);
		}
		else if (v.getId() == R.id.btnParcoBici) {
			m_globals.setFromMainMenu(false);
			ParcoBici(true);
		}
		else if (v.getId() == R.id.btnGPS) {
			ElencoTracce();
		}
		else if (v.getId() == R.id.btnStats) {
			Statistiche();
		}
	}


	private void Statistiche() {
		Intent intent = new Intent(getApplicationContext(), StatisticheMensili.class);
		// The statistics screen always opens on the current year, whichever row is selected.
		intent.putExtra("anno", "" + Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR));
		
		StartActivity(StatisticheMensili.class, StatisticheMensiliPortrait.class, intent);
		
	}
	

	@Override
	public void MenuButtonPressed() {
		super.MenuButtonPressed();
		MostraOpzioni();
	}


	private void DialogScegliImportFile() {
		Intent myIntent = new Intent(getApplicationContext(), ToolFileDialog.class);
		// The picker is limited to txt files. When a last folder is recorded, it starts in the
		// public download folder.
		myIntent.putExtra("file_type", "txt"); 
		
		if (!m_globals.getLastFolder().equals(""))
			myIntent.putExtra("START_PATH", StorageUtils.PUBLIC_DOWNLOAD_FOLDER);
		
		StartActivityForResult(ToolFileDialog.class, ToolFileDialogPortrait.class, myIntent, TARGET_IMPORTA_ANNI);
		
	}



	// The file name is built from the bike description with spaces turned into underscores, the
	// unit label and the years label; the export and its overwrite use the same name.
	private String NomeFileKm() {
		return MiscUtils.CleanFileName(m_globals.getDescBici().replace(' ', '_') + "_" + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia)) + "_" + getString(R.string.label_anni) + ".csv");
	}

	/**
	 * Exports into the public download folder. If a file with the same name already exists, the
	 * user is asked first, and a yes recomputes the same name through NomeFileKm. Any exception
	 * ends in a toast saying storage is in use.
	 */
	private void EsportaKm() {
		try {
			String currentDir = StorageUtils.PUBLIC_DOWNLOAD_FOLDER;
			String fileName = NomeFileKm();
			if (new MiscUtils(getApplicationContext()).FileExists(currentDir, fileName)) {
				ShowTwoButtonsDialog(getString(R.string.dialog_il_file_percorrenze_esiste_gia), getString(R.string.buttons_si), getString(R.string.buttons_no), DIALOG_CODE_ASK_OVERWRITE_EXPORT_KM);
			}
			else {
				EsportaFile(currentDir, fileName);
			}
		} catch (Exception e) {		
			FlurryAgent.onError("EsportaKm", e.getMessage(), "ElencoAnniPercorrenze");
			MessageToast(getString(R.string.message_toast_sdCardInUse));
		}
	}



	/**
	 * Builds the options dialog each time it opens. The import and export entries first check
	 * storage write permission, using request codes 1 and 2, which onRequestPermissionsResult maps
	 * back to the matching confirmation dialog. Import is only for the paid version, export needs
	 * loaded rows, and sold or dismissed bikes lose the new-year and import entries.
	 */
	private void MostraOpzioni() {
		m_dial = new Dialog(this);		
		m_dial.setCancelable(true);		
		m_dial.setTitle(getString(R.string.dialog_title_opzioni));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		m_dial.setContentView(R.layout.dialog_opzionisceltaanno);
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelNuovoAnno), getString(R.string.label_nuovo_anno));
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {
        	m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelImportaCsv), getString(R.string.label_importa_anni_km));        	
	        m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelEsportaCsv), getString(R.string.label_esporta_anni_km));        	
        }
        else {
        	m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelImportaCsv), getString(R.string.label_importa_anni_miglia));        	
	        m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelEsportaCsv), getString(R.string.label_esporta_anni_miglia));        	
        }
		
		ImageButton myBtn = (ImageButton)m_dial.findViewById(R.id.btnNuovoAnno);
		myBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RichiestaNuovoAnno();
				try {
					// The options dialog is closed after the year prompt is opened; a failing
					// dismiss is only logged.
					m_dial.dismiss();
				}
				catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
			}
		});

		myBtn = (ImageButton)m_dial.findViewById(R.id.btnImportaCsv);
		myBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the free version the import button shows the paid-feature dialog instead.
				if (LibProjectConstants.IS_FREE_VERSION) {
					DialogFunzioneAPagamento();
				}
				else {
					String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					String rationale = getString(R.string.rationale_storage_files);
					if (HasMissingPermission(permission)) {
						if (ShouldShowExplanations(permission)) {
							ShowExplanationsDialog(permission, rationale, 1);
						}
						else {
							RequestPermission(permission, 1);
						}
						// Returns without the confirmation; it is shown later by
						// onRequestPermissionsResult if the permission is granted.
						return;
					}

					ShowThreeButtonsDialog(getString(R.string.dialog_importare_km_da_un_file), getString(R.string.buttons_importa), getString(R.string.buttons_aiuto), getString(R.string.buttons_annulla), DIALOG_CODE_IMPORT_CSV_PRESSED);
				}
			}
		});

		ImageButton btnEsporta = (ImageButton)m_dial.findViewById(R.id.btnEsportaCsv);
		if (m_trovatePercorrenze) {
			btnEsporta.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					String rationale = getString(R.string.rationale_storage_files);
					if (HasMissingPermission(permission)) {
						if (ShouldShowExplanations(permission)) {
							ShowExplanationsDialog(permission, rationale, 2);
						}
						else {
							RequestPermission(permission, 2);
						}
						return;
					}

					ShowThreeButtonsDialog(getString(R.string.dialog_esportare_km_da_un_file), getString(R.string.buttons_esporta), getString(R.string.buttons_aiuto), getString(R.string.buttons_annulla), DIALOG_CODE_EXPORT_CSV_PRESSED);

				}
			});

		}
		else {
			btnEsporta.setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelEsportaCsv).setVisibility(View.GONE);
		}


		if (isSoldOrDismissedBike()) {
			((ImageButton)m_dial.findViewById(R.id.btnNuovoAnno)).setVisibility(View.GONE);
			((ImageButton)m_dial.findViewById(R.id.btnImportaCsv)).setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelNuovoAnno).setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelImportaCsv).setVisibility(View.GONE);
		}

		m_dial.show();
		ApplyDialogStyle(m_dial);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first result is checked. A denial, or an empty result from a cancelled request,
		// does nothing.
		if (permissions.length> 0 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				switch(requestCode)
				{
					case 1: {
						ShowThreeButtonsDialog(getString(R.string.dialog_importare_km_da_un_file), getString(R.string.buttons_importa), getString(R.string.buttons_aiuto), getString(R.string.buttons_annulla), DIALOG_CODE_IMPORT_CSV_PRESSED);
						break;
					}

					case 2: {
						ShowThreeButtonsDialog(getString(R.string.dialog_esportare_km_da_un_file), getString(R.string.buttons_esporta), getString(R.string.buttons_aiuto), getString(R.string.buttons_annulla), DIALOG_CODE_EXPORT_CSV_PRESSED);
						break;
					}
				}
			}
		}
	}

	/**
	 * Offers the years from next year down to the purchase year as a pipe-separated list, with the
	 * current year preselected. For current year Y and purchase year Y-2 the list is
	 * Y+1|Y|Y-1|Y-2; the substring drops the trailing pipe.
	 */
	private void RichiestaNuovoAnno() {
		int anno = MiscUtils.getCalendar().get(Calendar.YEAR);
		int anno_max = anno + 1;
		String elencoAnni = "";
		for (int i=anno_max; i >= m_annoAcquisto; i--) {
			elencoAnni += i + "|";
		}
		elencoAnni = elencoAnni.substring(0, elencoAnni.length()-1);

		ShowDialogAskForNumber1(getString(R.string.dialog_nuovo_anno_percorrenze), "" + anno, elencoAnni, DIALOG_CODE_NUOVO_ANNO);

	}	
	
	@Override
	public void DialogPressedButtonNeutral(int code) {
		// The neutral button is the Help button of the import and export confirmations; it shows
		// help text that fits the unit system.
		switch (code) {
		case DIALOG_CODE_IMPORT_CSV_PRESSED:
			MostraAiutoImport();
			break;
		case DIALOG_CODE_EXPORT_CSV_PRESSED:
			MostraAiutoExport();
			break;
		default:
			break;
		}

	}

	private void MostraAiutoImport() {
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE) 
			ShowOneButtonDialog(getString(R.string.dialog_testo_aiuto_import_miglia), getString(R.string.buttons_chiudi), DIALOG_CODE_CLOSE_HELP);
		else
			ShowOneButtonDialog(getString(R.string.dialog_testo_aiuto_import), getString(R.string.buttons_chiudi), DIALOG_CODE_CLOSE_HELP);

	}

	private void MostraAiutoExport() {
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE) 
			ShowOneButtonDialog(getString(R.string.dialog_testo_aiuto_export_miglia), getString(R.string.buttons_chiudi), DIALOG_CODE_CLOSE_HELP);
		else
			ShowOneButtonDialog(getString(R.string.dialog_testo_aiuto_export), getString(R.string.buttons_chiudi), DIALOG_CODE_CLOSE_HELP);
	}



	@Override
	public void DialogPressedButtonCancel(int code) {
		// On the export success dialog the second button is Email, so a cancel there sends the
		// file by email. For the import and export confirmations it just closes the options
		// dialog.
		switch (code) {
		case DIALOG_CODE_ANNI_PERCORRENZE_ESPORTATI_OK:
			SpedisciEmail_CSVPercorrenze();
			break;
		case DIALOG_CODE_IMPORT_CSV_PRESSED:
		case DIALOG_CODE_EXPORT_CSV_PRESSED:
			try {
				m_dial.dismiss();
			}
			catch (Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
			break;
		default:
			break;
		}

	}


	/**
	 * Attaches the file recorded by the last EsportaFile call as CSV. The subject is the exported
	 * file name, and the body pairs the archive label with the bike description.
	 */
	private void SpedisciEmail_CSVPercorrenze() {
		EmailAttachmentBean eab = new EmailAttachmentBean();
		eab.setContentType("application/csv");
		eab.setFilePath(m_attachmentFolder);
		eab.setFileName(m_attachmentFileName);
		SendEmail(m_attachmentFileName, getString(R.string.label_anni_in_archivio) + ": " + m_descBici, eab, true); 
	}

	@Override
	public void DialogPressedButtonOk(int code) {

		super.DialogPressedButtonOk(code);
		
		// Routes the first button by dialog code: overwrite and export, choose an import file,
		// insert the current year, or open the purchase page.
		if (code == DIALOG_CODE_ASK_OVERWRITE_EXPORT_KM) {
			EsportaFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER, NomeFileKm());
		}
		else if (code == DIALOG_CODE_IMPORT_CSV_PRESSED) {
			try {
				m_dial.dismiss();
			}
			catch (Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
			DialogScegliImportFile();
		}
		else if (code == DIALOG_CODE_EXPORT_CSV_PRESSED) {
			try {
				m_dial.dismiss();
			}
			catch (Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
			EsportaKm();
		}
		else if (code == DIALOG_CODE_VUOI_INSERIRE_NUOVO_ANNO) {
			// The year is inserted first and the list reloaded afterwards, so the new row appears
			// at once.
			CaricaAnno("" + MiscUtils.getCalendar().get(Calendar.YEAR));
			CaricaDati();
		}
		else if (code == DIALOG_CODE_CONSIDER_TO_PURCHASE)
		{
			AcquistaVersioneCommerciale();
		}
	}


	/**
	 * Leaves this screen the same way as back does, then opens the store listing with a VIEW
	 * intent.
	 */
	private void AcquistaVersioneCommerciale() {
		closeMe();		
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=it.obvaria.android"));
		startActivity(viewIntent);		

	}


	@Override
	public void DialogPressedButtonOk(int code, String ret, String ret1, boolean ischeckboxchecked) {
		super.DialogPressedButtonOk(code, ret, ret1, ischeckboxchecked);
		// ret holds the year picked in the list built by RichiestaNuovoAnno.
		if (code == DIALOG_CODE_NUOVO_ANNO) {
			CaricaAnno(ret);
			CaricaDati();
		}
	}


	/**
	 * Handle the results from the file dialog activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	

		super.onActivityResult(requestCode, resultCode, data);

		// Only this result code from the picker triggers an import. The bike situation is
		// regenerated only when the import reports success, and the import listener set in
		// onCreate then shows the outcome.
		if (resultCode == 201123) {

			m_pathAndFile = (String) data.getExtras().get("RESULT_PATH");

			if (ImportaFile(m_pathAndFile)) {					
				m_bikeSituation.GenerateBikeSituation(m_idBici);
			}
		}
	}



	/**
	 * Writes every entry with a positive distance, oldest first, as semicolon-separated lines
	 * under a header. Failures are collected in errore, and a success dialog or an error toast
	 * follows. The name and folder are stored first, so the email action can find the file.
	 */
	private void EsportaFile(String currentDir, String fileName) {

		this.m_attachmentFileName = fileName;
		this.m_attachmentFolder = currentDir;

		boolean errore = false;
		try {
			MiscUtils mu = new MiscUtils(getApplicationContext());
	        
			m_db.OpenDb();
			try {
		        // Rows come out ordered by year, month, day, hour and minute, so the file is
		        // chronological.
		        ArrayList<Hashtable<String, String>> dati = m_db.ExecuteQuery("select * from mileage where id_bici = " + m_idBici + " and km > 0 order by anno, mese, giorno, ora, minuto");

		        // scrivo l'header
		        MiscUtils.DeleteFile(currentDir + "/" + fileName);
		        // The header names the distance column km or miles, matching the conversion
		        // applied to each row.
		        if (!mu.WritePlainFile(currentDir + "/" + fileName, "year;month;" + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? "km" : "miles") + ";day;hour;minute"))
		        	errore = true;
		        for (int i=0; i<dati.size(); i++) {
		        	Hashtable<String, String> record = dati.get(i);				        	
		        	// Example: an entry in month 3, day 14 at 9:30 with 12.5 in the user's unit
		        	// becomes year;3;12.5;14;9;30, where year is that entry's year.
		        	String row = record.get("anno") + ";" + record.get("mese") + ";" + m_bikeSituation.GetConvertedDistanceOnDouble(record.get("km")) + ";" + record.get("giorno") + ";" + record.get("ora") + ";" + record.get("minuto");		        	        	
		        	// A failed write sets errore but does not stop the loop, so later rows are
		        	// still tried.
		        	if (!mu.WritePlainFile(currentDir + "/" + fileName, row))
		        		errore = true;
		        }
			}
			catch (Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
				errore = true;
			}
			finally {
				 m_db.CloseDb();
			}			
		}
		catch (Exception e) {	
			FlurryAgent.onError("EsportaFile", e.getMessage(), "ElencoAnniPercorrenze");			
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
	        errore = true;
	    }
		

		
		
		if (errore == false) {			
			// The first button is OK; the second, Email, comes back as a cancel with this code.
			ShowTwoButtonsDialog(getString(R.string.dialog_file_percorrenze) + "\n\n" + m_attachmentFileName + "\n\n" + getString(R.string.dialog_esportato_nella) + "\n\n" + m_attachmentFolder, getString(R.string.buttons_ok), getString(R.string.buttons_email), DIALOG_CODE_ANNI_PERCORRENZE_ESPORTATI_OK);

		}			
		else {
			// non sono riuscito ad esportare
			MessageToast(getString(R.string.message_toast_file_non_esportato) + "\n\n" + getString(R.string.message_toast_sdcard_in_uso));						
	    }			            
	}



	private boolean ImportaFile(String percorso_file_importa) {
		// Delegates to MileageUtils, passing the bike and the unit system so the file's distances
		// are read in the user's unit; the boolean says whether the import succeeded.
		return new MileageUtils(m_db).importFile(m_idBici, percorso_file_importa, m_globals.getUnitSystem());
    }
	private void CaricaAnno(String ret) {
		m_db.OpenDb();
		try {
			// Any existing row for the year means it is already present, and nothing is inserted.
			ArrayList<Hashtable<String, String>> dati = m_db.ExecuteQuery("select 1 from mileage where id_bici = " + m_idBici + " and anno = " + ret);
			if (dati.size() > 0) {
				MessageToast(getString(R.string.dialog_anno) + " " + ret + " " + getString(R.string.message_toast_gia_presente_per_questa_bici));
			}					
			else {
				// A range from the year to itself inserts a single year for this bike.
				new MileageUtils(m_db).insertYears(m_idBici, Integer.valueOf(ret), Integer.valueOf(ret));
				ShowOneButtonDialog(getString(R.string.dialog_anno) + " " + ret + " " + getString(R.string.dialog_anno_inserito_ecc_ecc), getString(R.string.buttons_chiudi));
			}			
		}
		catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
		finally {
			m_db.CloseDb();
		}
	}

	
	/**
	 * Both tables are keyed by year string and rebuilt by CaricaDati. They stay null until a load
	 * finds rows, and the adapter only draws rows when some were loaded.
	 */
	Hashtable<String, String> hashMedie = null;
	Hashtable<String, String> hashElevazioni = null;



	/**
	 * Draws each year row from the list CaricaDati loaded. It takes the total from the row itself,
	 * and the average and elevation from the two tables above.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {
			private ArrayList<Hashtable<String, String>> items;
			MiscUtils m_miscutils;

			public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> items) {
				super(context, textViewResourceId, items);
				this.items = items;                        
				m_miscutils = new MiscUtils(getApplicationContext());
			}

			
			@Override
			public View getView(final int position, final View convertView, ViewGroup parent) {
	            View v = convertView;
	            // An existing row view is reused, and every field is set on each call, so no value
	            // left from another year remains visible.
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.elencoannipercorrenze_riga, null);
	            }


	            v.setVerticalFadingEdgeEnabled(true);
				v.setHorizontalFadingEdgeEnabled(true);

				v.setBackgroundResource(R.color.transparent);

	            View view = v.findViewById(R.id.txtAnno);  	              
	            String anno = DBUtils.getValue(items, position, "anno"); 	            	             
	            m_lu.TextView_SetText(view, ("<B>" + anno + "</B>"));

				view = v.findViewById(R.id.txtKm);
				String kmStr = m_bikeSituation.GetConvertedDistanceOnString(DBUtils.getValue(items, position, "totkm")); 
				m_lu.TextView_SetText(view, ("<B>" + kmStr + "</B>"));
	            

				String media = hashMedie.get(anno);
				view = v.findViewById(R.id.mediaKm);
				// An average of "0" marks a year with no month that has distance; the field is
				// made invisible instead of gone, so the columns stay aligned.
				if (!media.equals("0")) {
					view.setVisibility(View.VISIBLE);
					media = m_miscutils.FormatNumber(media, 2, false);
					m_lu.TextView_SetText(view, ("<B>" + media + "</B>"));									
				}
				else 
				{
					view.setVisibility(View.INVISIBLE);					
				}

				// support meters
				String elevpos = hashElevazioni.get(anno);
				view = v.findViewById(R.id.disPos);
				// Elevation is shown without decimals; a "0.0" value, meaning no elevation, is
				// hidden.
				if (!elevpos.equals("0.0")) {
					view.setVisibility(View.VISIBLE);
					elevpos = m_miscutils.FormatNumber(elevpos, 0, false);
					m_lu.TextView_SetText(view, ("<B>" + elevpos + "</B>"));									
				}
				else 
				{
					view.setVisibility(View.INVISIBLE);					
				}

				// The custom font is applied to every text in the row after its values are set.
				m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);

	            return v;
	    }
}
}
