/*
 * Android screen for editing one stored bike. It loads the bike's parcobici row into text fields,
 * checkboxes and three spinners, lets the user change each field through dialogs or a
 * numeric-input activity, then checks the values and writes them back. onCreate loads the row and
 * the localized type list, registers the completion listener and calls CaricaDati. CaricaDati
 * fills the views and calls CaricaSpinners, and each later type change reloads the size and usage
 * spinners. SalvaDati reads the views back, strips unit labels, turns imperial values into metric
 * and runs the updates. The listener then shows the result and leaves. m_onLoad is true only
 * between creation or rotation and the next onResume, so the stored size and usage are preselected
 * only during that first load.
 */
package it.obvaria.bikeactivitylib.bici;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.SpinnerSettingsBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.MileageUtils;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.tools.ToolInsNumber;
import it.obvaria.bikeactivitylib.tools.ToolInsNumberPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class ModificaBici extends CustomActivity {

	/**
	 * True from onCreate or onConfigurationChanged until the next onResume; while it is true,
	 * CaricaSpinners preselects the stored size and usage ids instead of leaving the placeholder
	 * row.
	 */
	private boolean m_onLoad = false;

	/**
	 * Ids handed to the dialog helpers and returned in DialogPressedButtonOk to tell which input
	 * answered; DIALOG_PESO (3) also serves as the request code of the weight activity and is
	 * matched by the literal case 3 in onActivityResult.
	 */
	private static final int DIALOG_MESE_ANNO_ACQUISTO = 1;
	private static final int DIALOG_ANNO_PRODUZIONE = 2;
	private static final int DIALOG_PESO = 3;
	private static final int DIALOG_KMUSO = 4;
	private static final int DIALOG_MESIUSO = 5;
	private static final int DIALOG_MARCA = 6;
	private static final int DIALOG_MARCA_INPUT_TEXT = 7;
	private static final int DIALOG_ALERT_ON_SAVE = 8;
	private static final int DIALOG_MODELLO = 9;

	/**
	 * Rows behind the size spinner, reloaded by CaricaSpinners; Spinner_GetValue uses them in
	 * SalvaDati to turn the selected position back into an id_taglia.
	 */
	ArrayList<Hashtable<String, String>> m_arrTaglia;
	ArrayList<Hashtable<String, String>> m_arrTipologia;
	ArrayList<Hashtable<String, String>> m_arrUtilizzo;
	/**
	 * Type id currently selected; it filters the size and usage queries, and is -1 while the type
	 * spinner shows its placeholder row.
	 */
	int m_idTipologia;
	/**
	 * True only when the brand was typed as free text rather than picked from the list; SalvaDati
	 * then sends a custom_brand_bike analytics event.
	 */
	boolean marcaCustom;

	/**
	 * Scroll offset saved on pause and before opening any input, restored in onResume; -1 means
	 * nothing has been saved yet.
	 */
	int m_lastScrollPosition = -1;

	/**
	 * Message built by a successful SalvaDati and shown by the completion listener registered in
	 * onCreate.
	 */
	String m_endOfWorkMessage = "";

	@Override
	public void onStart() {
		super.onStart();
		// A failure to start the analytics session is logged and swallowed, so it cannot stop the
		// screen from starting.
		try {
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Called when the type spinner goes back to its placeholder: the usage and size spinners are
	 * loaded with null data, so only their placeholder rows remain, and they are disabled until a
	 * real type is chosen.
	 */
	private void SvuotaSpinners() {

		// riempimento spinner della tipolgia di utilizzo della bici

		SpinnerSettingsBean settingsSpinner = new SpinnerSettingsBean();
		settingsSpinner.setPrimaRigaVuota(true);
		settingsSpinner.setColorTestoDropdown(getResources().getColor(
				R.color.orange));
		settingsSpinner.setColorTestoSpinnerPrimaRiga(getResources().getColor(
				R.color.black));
		settingsSpinner
				.setTestoPrimaRigaVuota(getString(R.string.label_utilizzo));
		settingsSpinner.setColorTestoSpinnerSelezionato(getResources()
				.getColor(R.color.orange));
		settingsSpinner.setSpinnerSimple(true);
		m_lu.SpinnerComplex_Carica(getApplicationContext(),
				fV(R.id.spinnerUtilizzo), null, "descrizione",
				settingsSpinner, null, mFont);

		fV(R.id.spinnerUtilizzo).setEnabled(false);

		// riempimento spinner della taglia
		SpinnerSettingsBean settingsTaglia = new SpinnerSettingsBean();
		settingsTaglia.setPrimaRigaVuota(true);
		settingsTaglia.setColorTestoDropdown(getResources().getColor(
				R.color.orange));
		settingsTaglia.setColorTestoSpinnerPrimaRiga(getResources().getColor(
				R.color.black));
		settingsTaglia
				.setTestoPrimaRigaVuota(getString(R.string.label_taglia));
		settingsTaglia.setColorTestoSpinnerSelezionato(getResources().getColor(
				R.color.orange));
		settingsTaglia.setSpinnerSimple(true);
		m_lu.SpinnerComplex_Carica(getApplicationContext(),
				fV(R.id.spinnerTaglia), null, "descrizione",
				settingsTaglia, null, mFont);

		fV(R.id.spinnerTaglia).setEnabled(false);
	}

	/**
	 * Rebuilds the usage and size spinners for m_idTipologia inside one open/close of the
	 * database; the finally block closes it even when a query or adapter call throws.
	 */
	private void CaricaSpinners() {

		m_db.OpenDb();
		try {
			// Stored ids are read before the spinners are rebuilt so they can be passed to
			// Spinner_SetToValue below.
			String defId_Utilizzo = getFirstValue("id_utilizzo");
			String defId_Taglia = getFirstValue("id_taglia");

			// riempimento spinner della tipolgia di utilizzo della bici

			String queryUtilizzo = "Select Utilizzo.id_utilizzo, translation descrizione from Utilizzo, langutilizzo where  Utilizzo.id_utilizzo = langutilizzo.id_utilizzo and id_lang = "
					+ ml.getCurLang() + " and id_tipologia = " + m_idTipologia;
			queryUtilizzo += " order by Utilizzo.id_utilizzo";
			m_arrUtilizzo = m_db.ExecuteQuery(queryUtilizzo);

			SpinnerSettingsBean settingsSpinner = new SpinnerSettingsBean();
			settingsSpinner.setPrimaRigaVuota(true);
			settingsSpinner.setColorTestoDropdown(getResources().getColor(
					R.color.orange));
			settingsSpinner.setColorTestoSpinnerPrimaRiga(getResources()
					.getColor(R.color.black));
			settingsSpinner
					.setTestoPrimaRigaVuota(getString(R.string.label_utilizzo));
			settingsSpinner.setColorTestoSpinnerSelezionato(getResources()
					.getColor(R.color.orange));
			settingsSpinner.setSpinnerSimple(true);
			m_lu.SpinnerComplex_Carica(getApplicationContext(),
					fV(R.id.spinnerUtilizzo), m_arrUtilizzo,
					"descrizione", settingsSpinner, null, mFont);

			fV(R.id.spinnerUtilizzo).setEnabled(true);

			Spinner spinnerUtilizzo = (Spinner) fV(R.id.spinnerUtilizzo);
			// Only on the first load; after a later type change the old stored id may not belong
			// to the new type, so the placeholder is left selected.
			if (m_onLoad)
				m_lu.Spinner_SetToValue(spinnerUtilizzo, m_arrUtilizzo,
						"id_utilizzo", defId_Utilizzo);

			// Size rows are filtered by type only, with no language join, unlike the usage query.
			String queryTipologia2 = "select id_taglia, descrizione from Taglia where id_tipologia = "
					+ m_idTipologia + " order by id_taglia";
			m_arrTaglia = m_db.ExecuteQuery(queryTipologia2);

			Spinner spinnerTaglia = (Spinner) fV(R.id.spinnerTaglia);
			SpinnerSettingsBean settingsTaglia = new SpinnerSettingsBean();
			settingsTaglia.setPrimaRigaVuota(true);
			settingsTaglia.setColorTestoDropdown(getResources().getColor(
					R.color.orange));
			settingsTaglia.setColorTestoSpinnerPrimaRiga(getResources()
					.getColor(R.color.black));
			settingsTaglia
					.setTestoPrimaRigaVuota(getString(R.string.label_taglia));
			settingsTaglia.setColorTestoSpinnerSelezionato(getResources()
					.getColor(R.color.orange));
			settingsTaglia.setSpinnerSimple(true);
			m_lu.SpinnerComplex_Carica(getApplicationContext(),
					fV(R.id.spinnerTaglia), m_arrTaglia, "descrizione",
					settingsTaglia, null, mFont);

			fV(R.id.spinnerTaglia).setEnabled(true);

			if (m_onLoad)
				m_lu.Spinner_SetToValue(spinnerTaglia, m_arrTaglia, "id_taglia",
						defId_Taglia);

		} catch (Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		} finally {
			m_db.CloseDb();
		}

	}

	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		// Leaves through VediBici, the same call the completion listener makes after a successful
		// save.
		VediBici();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(), "ModificaBici.onConfigurationChanged");
		// Both branches load the same layout, so orientation does not change which layout is used.
		if (!m_portrait.equals(""))
			setContentView(R.layout.datibici);
		else
			setContentView(R.layout.datibici);
		// Re-inflating the layout discards the views' state, so m_onLoad is set again and
		// CaricaDati refills everything from m_arrDati, which was read in onCreate; onResume is
		// then called directly to make the fields clickable again and restore the scroll offset.
		super.onConfigurationChanged(newConfig);
		m_onLoad = true;
		CaricaDati();
		onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!m_portrait.equals(""))
			setContentView(R.layout.datibici);
		else
			setContentView(R.layout.datibici);
		// Every uncaught exception on any thread from here on goes to SuperExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(
				getApplicationContext()));
		FlurryUtils.flurryInsertActivity("ModificaBici" + m_portrait);
		m_onLoad = true;

		// The bike row is read once, here; CaricaDati gets its field values from it.
		m_arrDati = m_db.FastExecuteQuery("select * from parcobici where id_bici = "
				+ m_idBici);

		String queryTipologia = "Select TipologiaBici.id_tipologia, translation descrizione from TipologiaBici, langtipologia where  TipologiaBici.id_tipologia = langtipologia.id_tipologia and id_lang = "
				+ ml.getCurLang();
		m_arrTipologia = m_db.FastExecuteQuery(queryTipologia);

		// The listener has to be registered before SalvaDati calls GenerateBikeSituation, because
		// navigation away after a save happens here and not in SalvaDati: on success it shows
		// m_endOfWorkMessage and calls VediBici, on failure it shows a toast and stays.
		m_bikeSituation
				.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
					@Override
					public void onUpdateMessagesFinished(boolean success) {
						if (success) {
							MessageToast(m_endOfWorkMessage);
							VediBici();
						} else {
							MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
						}
					}
				});

		CaricaDati();

	}

	@Override
	public void CaricaDati() {
		super.CaricaDati();

		View marca = fV(R.id.txtMarca);
		// The "OK" tag marks the brand as chosen; SalvaDati treats a null tag as a missing brand,
		// whatever text the view shows.
		marca.setTag("OK");
		m_lu.TextView_SetText(marca, getFirstValue("marca"));
		m_lu.TextView_SetText(fV(R.id.txtModello),
				getFirstValue("modello"));

		// Month and year are shown as one text such as "3/2015"; TextViewClickHandler and
		// SalvaDati both split it on "/".
		String meseAnno = getFirstValue("meseacquisto") + "/"
				+ getFirstValue("annoacquisto");
		m_lu.TextView_SetConditionalText(fV(R.id.txtMeseAnnoAcquisto),
				meseAnno, "");

		m_lu.TextView_SetConditionalText(fV(R.id.txtCostoDiAcquisto),
				getFirstValue("costoacquisto"), "");

		m_lu.TextView_SetConditionalText(fV(R.id.txtAnnoProduzione),
				getFirstValue("annoproduzione"), "");

		m_lu.SetLocalizedText(fV(R.id.labelNuovaModificaBici),
				getString(R.string.label_modifica_bici));
		m_lu.SetLocalizedHint(fV(R.id.txtMarca),
				getString(R.string.label_marca));
		m_lu.SetLocalizedHint(fV(R.id.txtModello),
				getString(R.string.label_modello));
		m_lu.SetLocalizedHint(fV(R.id.spinnerTipologia),
				getString(R.string.label_tipologia));
		m_lu.SetLocalizedHint(fV(R.id.spinnerTaglia),
				getString(R.string.label_taglia));
		m_lu.SetLocalizedHint(fV(R.id.spinnerUtilizzo),
				getString(R.string.label_utilizzo));
		m_lu.SetLocalizedHint(fV(R.id.txtMeseAnnoAcquisto),
				getString(R.string.label_mese_anno_di_acquisto));
		m_lu.SetLocalizedHint(fV(R.id.txtAnnoProduzione),
				getString(R.string.label_anno_di_produzione));
		m_lu.SetLocalizedHint(fV(R.id.txtPeso),
				getString(R.string.label_peso));
		m_lu.SetLocalizedHint(fV(R.id.txtCostoDiAcquisto),
				getString(R.string.label_costo_di_acquisto));
		m_lu.SetLocalizedText(fV(R.id.labelAcquistataUsata),
				getString(R.string.label_acquistata_usata));

		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {
			m_lu.SetLocalizedHint(fV(R.id.txtUsataKm),
					getString(R.string.label_usata_km));
		} else { // altrimenti miglia
			m_lu.SetLocalizedHint(fV(R.id.txtUsataKm),
					getString(R.string.label_usata_miglia));
		}
		m_lu.SetLocalizedHint(fV(R.id.txtUsataMesi),
				getString(R.string.label_usata_mesi));

		CheckBox chkbox = (CheckBox) fV(R.id.chkUsata);

		String usatakm = getFirstValue("usatakm");
		String usatamesi = getFirstValue("usatamesi");

		// venduta e dismessa si escludono a vicenda
		final CheckBox chkvenduta = (CheckBox) fV(R.id.chkVenduta);
		String venduta = getFirstValue("venduta");
		chkvenduta.setChecked(venduta.equals("1"));
		// Venduta and dismessa exclude each other: checking one unchecks the other, while
		// unchecking changes nothing else.
		chkvenduta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked())
					((CheckBox) fV(R.id.chkDismessa)).setChecked(false);
			}
		});

		final CheckBox chkdismessa = (CheckBox) fV(R.id.chkDismessa);
		String dismessa = getFirstValue("dismessa");
		chkdismessa.setChecked(dismessa.equals("1"));
		chkdismessa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked())
					((CheckBox) fV(R.id.chkVenduta)).setChecked(false);
			}
		});

		// In the free version, a bike that is already sold or retired gets both checkboxes
		// disabled when another active bike (neither flag set, NULL counted as '0') exists, so its
		// flags cannot be changed here.
		if (LibProjectConstants.IS_FREE_VERSION) {
			if (venduta.equals("1") || dismessa.equals("1")) {
				ArrayList<Hashtable<String, String>> arrDati = m_db
						.FastExecuteQuery("select 1 from parcobici where id_bici <> "
								+ m_idBici
								+ " and (ifnull(venduta,'0') = '0' and ifnull(dismessa,'0') = '0')");
				if (arrDati.size() > 0) {
					chkvenduta.setEnabled(false);
					chkdismessa.setEnabled(false);
				}
			}
		}

		// Blank values count as zero; the used checkbox is checked when either is non-zero, e.g.
		// usatakm "1200" and usatamesi "0" give "12000", which is not "00", so the box is checked.
		if (usatakm.equals(""))
			usatakm = "0";
		if (usatamesi.equals(""))
			usatamesi = "0";
		chkbox.setChecked(!(usatakm + usatamesi).equals("00"));
		SetViewsUsato(chkbox.isChecked());

		// A zero becomes the same "NOTFOUND!" marker that is checked for peso below and is passed
		// to TextView_SetConditionalText in place of a value; otherwise the stored distance is
		// converted for display and gets a unit label, which SalvaDati later strips at the first
		// space.
		if (usatakm.equals("0"))
			usatakm = "NOTFOUND!";
		else {
			usatakm = m_bikeSituation.GetConvertedDistanceOnString(usatakm)
					+ " "
					+ (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km)
							: getString(R.string.label_miglia));
		}
		if (usatamesi.equals("0"))
			usatamesi = "NOTFOUND!";
		else
			usatamesi += " " + getString(R.string.label_mesi);
		m_lu.TextView_SetConditionalText(fV(R.id.txtUsataKm), usatakm, "");
		m_lu.TextView_SetConditionalText(fV(R.id.txtUsataMesi),
				usatamesi, "");

		// Weight counts as missing when the marker, the text "null" or an empty string is found;
		// the text "null" appears because SalvaDati writes peso inside quotes.
		if (getFirstValue("peso").equals("NOTFOUND!")
				|| getFirstValue("peso").equals("null")
				|| getFirstValue("peso").equals("")) {
			String pesoVal = "NOTFOUND!";
			m_lu.TextView_SetConditionalText(fV(R.id.txtPeso), pesoVal,
					"");
		} else {
			String pesoVal = m_bikeSituation.GetConvertedWeight(getFirstValue("peso"))
					+ " "
					+ (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_kg)
							: getString(R.string.label_libbre));
			m_lu.TextView_SetConditionalText(fV(R.id.txtPeso), pesoVal,
					"");
		}

		// A bike with no stored type falls back to type 1.
		m_idTipologia = Integer.parseInt((!getFirstValue("id_tipologia")
				.equals("NOTFOUND!") ? getFirstValue("id_tipologia") : "1"));

		// Has to run after m_idTipologia is set, since both spinner queries filter on it.
		CaricaSpinners();

		Spinner spinnerTipologia = (Spinner) fV(R.id.spinnerTipologia);

		// Drawable resource ids, stored as strings under the keys "0" to "3", are handed to
		// SpinnerComplex_Carica for the image rows of the type spinner.
		Hashtable<String, String> imagemap = new Hashtable<String, String>();
		imagemap.put("0", "" + R.drawable.foo_img);
		imagemap.put("1", "" + R.drawable.spinner_corsa);
		imagemap.put("2", "" + R.drawable.spinner_mountainfront);
		imagemap.put("3", "" + R.drawable.spinner_mountainfull);
		SpinnerSettingsBean settingsSpinnerTipologia = new SpinnerSettingsBean();
		settingsSpinnerTipologia.setPrimaRigaVuota(true);
		settingsSpinnerTipologia.setColorTestoDropdown(getResources().getColor(
				R.color.orange));
		settingsSpinnerTipologia.setColorTestoSpinnerPrimaRiga(getResources()
				.getColor(R.color.black));
		settingsSpinnerTipologia
				.setTestoPrimaRigaVuota(getString(R.string.label_tipologia));
		settingsSpinnerTipologia.setColorTestoSpinnerSelezionato(getResources()
				.getColor(R.color.orange));
		// Unlike the size and usage spinners, the type spinner is not simple and is given the
		// image map.
		settingsSpinnerTipologia.setSpinnerSimple(false);
		m_lu.SpinnerComplex_Carica(getApplicationContext(),
				fV(R.id.spinnerTipologia), m_arrTipologia, "descrizione",
				settingsSpinnerTipologia, imagemap, mFont);

		m_lu.Spinner_SetToValue(spinnerTipologia, m_arrTipologia,
				"id_tipologia", "" + m_idTipologia);

		spinnerTipologia
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// Position 0 is the placeholder row added by setPrimaRigaVuota, so it clears
					// the type and empties the dependent spinners.
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						if (position > 0) {
							int sTipologia = Integer
									.parseInt(m_lu.Spinner_GetValue(
											fV(R.id.spinnerTipologia),
											m_arrTipologia, "id_tipologia"));

							// ricarica gli spinner solo se la tipologia e'
							// cambiata
							if (m_idTipologia != sTipologia) {
								m_idTipologia = sTipologia;
								CaricaSpinners();
							}

						} else {
							m_idTipologia = -1;
							SvuotaSpinners();
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Each click handler makes its field non-clickable while its input is open so a second tap
		// cannot open it again; resuming makes all of them clickable again.
		fV(R.id.txtMarca).setClickable(true);
		fV(R.id.txtModello).setClickable(true);
		fV(R.id.txtMeseAnnoAcquisto).setClickable(true);
		fV(R.id.txtAnnoProduzione).setClickable(true);
		fV(R.id.txtPeso).setClickable(true);
		fV(R.id.txtUsataKm).setClickable(true);
		fV(R.id.txtUsataMesi).setClickable(true);
		fV(R.id.txtCostoDiAcquisto).setClickable(true);

		// Clearing the flag here ends the first-load phase, so later type changes in
		// CaricaSpinners no longer reapply the stored ids.
		if (m_onLoad) {
			m_onLoad = false;
		}

		// The scroll is posted to the message queue so it runs after the layout pass; done
		// directly here, the ScrollView might not yet have its content height.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (m_lastScrollPosition != -1) {
						ScrollView scroll = ((ScrollView) fV(R.id.scrollView1));
						scroll.smoothScrollTo(0, m_lastScrollPosition);
					}
					MyLog.d(getApplicationContext(),
							"onResume - LastScrollPosition: "
									+ m_lastScrollPosition);
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(
							getApplicationContext(), e);
				}
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved here so onResume can restore the offset after an activity such as ToolInsNumber
		// returns, or after rotation.
		m_lastScrollPosition = ((ScrollView) fV(R.id.scrollView1))
				.getScrollY();
		MyLog.d(getApplicationContext(), "onPause - LastScrollPosition: "
				+ m_lastScrollPosition);
	}

	/**
	 * Public with a single View parameter, the form Android needs for handlers named in a layout's
	 * onClick attribute; the used checkbox only enables or disables the used km and months fields.
	 */
	public void CheckBoxClickHandler(View v) {
		if (v.getId() == R.id.chkUsata) {
			SetViewsUsato(((CheckBox) v).isChecked());
		}
	}

	private void SetViewsUsato(boolean chk) {
		fV(R.id.txtUsataKm).setEnabled(chk);
		fV(R.id.txtUsataMesi).setEnabled(chk);
	}

	public void TextViewClickHandler(View v) {

		try {

			// The offset is saved before any input opens, so the view can scroll back to the field
			// afterwards.
			m_lastScrollPosition = ((ScrollView) fV(R.id.scrollView1))
					.getScrollY();
			String value = m_lu.View_getText(v);

			if (v.getId() == R.id.txtMeseAnnoAcquisto) {
				fV(R.id.txtMeseAnnoAcquisto).setClickable(false);

				// The year is the first four characters of DBUtils.getDateForDb(); the list runs
				// from that year down to 1970 joined with "|", e.g. 2024 gives
				// "2024|2023|...|1970", and the trailing "|" is cut off below.
				int anno = Integer.valueOf(DBUtils.getDateForDb().substring(0, 4));
				String listaAnni = "";
				for (int i = anno; i > 1969; i--) {
					listaAnni += i + "|";
				}
				listaAnni = listaAnni.substring(0, listaAnni.length() - 1);

				String listaMesi = "";
				for (int i = 12; i > 0; i--) {
					listaMesi += i + "|";
				}
				listaMesi = listaMesi.substring(0, listaMesi.length() - 1);

				String mese = "";
				String anno1 = "";
				// The current "m/yyyy" text is split to preselect the dialog; if either part is
				// missing, both are cleared so the dialog opens blank rather than half filled.
				if (!value.equals("")) {
					StringTokenizer st = new StringTokenizer(value, "/");
					if (st.hasMoreTokens())
						mese = st.nextToken();
					if (st.hasMoreTokens())
						anno1 = st.nextToken();
					if (mese.equals("") || anno1.equals(""))
						mese = anno1 = "";
				} else
					mese = anno1 = "";

				ShowDialogAskForMonthYear(
						getString(R.string.dialog_title_meseanno_acquisto),
						mese, anno1, listaMesi, listaAnni,
						DIALOG_MESE_ANNO_ACQUISTO);

			} else if (v.getId() == R.id.txtAnnoProduzione) {
				fV(R.id.txtAnnoProduzione).setClickable(false);
				// The production-year list starts one year after the current one, e.g. 2024 gives
				// "2025|...|1970".
				int anno = Integer.valueOf(DBUtils.getDateForDb().substring(0, 4));
				anno++;
				String lista2 = "";
				for (int i = anno; i > 1969; i--) {
					lista2 += i + "|";
				}
				lista2 = lista2.substring(0, lista2.length() - 1);
				ShowDialogAskForNumber1(
						getString(R.string.dialog_title_anno_di_produzione),
						value, lista2, DIALOG_ANNO_PRODUZIONE);
			} else if (v.getId() == R.id.txtPeso) {
				fV(R.id.txtPeso).setClickable(false);
				Bundle b = new Bundle();
				b.putString("LangCode", "" + ml.getCurLang());
				b.putString("Title",
						getString(R.string.dialog_title_peso));
				b.putString("DecimalsAllowed", "true");
				b.putString("MaxDigits", "5");
				// Only the number before the first space is passed on, e.g. "12.5 kg" becomes
				// "12.5"; the request code DIALOG_PESO comes back as case 3 in onActivityResult.
				b.putString("LastValue",
						(value.indexOf(" ") != -1 ? value.substring(0,
								value.indexOf(" ")) : value));
				StartActivityForResult(ToolInsNumber.class, ToolInsNumberPortrait.class, b,
						DIALOG_PESO);
			} else if (v.getId() == R.id.txtUsataKm) {
				fV(R.id.txtUsataKm).setClickable(false);
				// The unit label is stripped, and an empty field opens the dialog at "0000"; both
				// unit systems use the same dialog and only its title changes.
				value = (value.indexOf(" ") != -1 ? value.substring(0,
						value.indexOf(" ")) : value);
				if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {
					ShowDialogAskForNumber5(
							getString(R.string.dialog_title_km_gia_percorsi),
							(value.equals("") ? "0000" : value), DIALOG_KMUSO,
							false, true);
				} else {
					ShowDialogAskForNumber5(
							getString(R.string.dialog_title_miglia_gia_percorse),
							(value.equals("") ? "0000" : value), DIALOG_KMUSO,
							false, true);
				}
			} else if (v.getId() == R.id.txtUsataMesi) {
				// Same stripping as the distance, e.g. "6 mesi" becomes "6", with "0000" when the
				// field is empty.
				value = (value.indexOf(" ") != -1 ? value.substring(0,
						value.indexOf(" ")) : value);
				fV(R.id.txtUsataMesi).setClickable(false);
				ShowDialogAskForNumber3(
						getString(R.string.dialog_title_mesi_di_utilizzo),
						(value.equals("") ? "0000" : value), DIALOG_MESIUSO);
			} else if (v.getId() == R.id.txtCostoDiAcquisto) {
				fV(R.id.txtCostoDiAcquisto).setClickable(false);
				Bundle b = new Bundle();
				b.putString("LangCode", "" + ml.getCurLang());
				b.putString("Title", getString(R.string.dialog_title_costo_di_acquisto));
				b.putString("DecimalsAllowed", "true");
				b.putString("MaxDigits", "8");
				// The cost is shown without a unit, so it is passed on whole; request code 99994
				// is matched in onActivityResult.
				b.putString("LastValue", value);
				StartActivityForResult(ToolInsNumber.class, ToolInsNumberPortrait.class, b,
						99994);
			} else if (v.getId() == R.id.txtMarca) {
				fV(R.id.txtMarca).setClickable(false);
				// The brand list is "|"-separated; the trailing "|" is cut so split does not yield
				// an empty entry.
				String bikeMarcheList2 = getBikesBrands();

				if (bikeMarcheList2.endsWith("|"))
					bikeMarcheList2 = bikeMarcheList2.substring(0,
							bikeMarcheList2.length() - 1);

				value = MiscUtils.FirstUpperRestLower(value);
				if (!value.trim().equals("")) {
					// Both sides are wrapped in "|" so only whole entries match,
					// case-insensitively: "Bian" will not match "Bianchi". The current brand and
					// the globally stored brand are added if they are absent, so both can always
					// be selected.
					if (("|" + bikeMarcheList2.toLowerCase() + "|")
							.indexOf("|" + value.toLowerCase() + "|") == -1) {
						bikeMarcheList2 += "|" + value;
					}
				}

				if (("|" + bikeMarcheList2.toLowerCase() + "|").indexOf("|"
						+ m_globals.getMarcaBici().toLowerCase() + "|") == -1)
					bikeMarcheList2 += "|" + m_globals.getMarcaBici();

				String[] values = sortBrands(bikeMarcheList2.split("\\|"));

				ShowDialogAskForBrand(
						getString(R.string.dialog_title_marca_della_bici),
						value, values, DIALOG_MARCA);

			} else if (v.getId() == R.id.txtModello) {
				fV(R.id.txtModello).setClickable(false);
				ShowDialogAskForText(getString(R.string.label_modello), value,
						DIALOG_MODELLO);
			}

		} catch (Exception e) {
			// Errors from any input are reported to analytics and logged; the clicked field may
			// then stay non-clickable until the next onResume.
			FlurryAgent.onError("ModificaBiciTextViewClick", "error msg: "
					+ e.getMessage() + "\nStacktrace: "
					+ MiscUtils.getStackTrace(e), "ModificaBici");
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	public void ButtonClickHandler(View v) {
		if (v.getId() == R.id.btnSalva) {
			SalvaDati();
		}
	}

	@Override
	public void DialogPressedButtonOk(int idDialogo) {
		super.DialogPressedButtonOk(idDialogo);
		// The alerts raised by SalvaDati use DIALOG_ALERT_ON_SAVE so the user stays and can fix
		// the fields; any other one-button dialog leads back through VediBici.
		if (idDialogo != DIALOG_ALERT_ON_SAVE)
			VediBici();
	}

	@Override
	public void DialogPressedButtonOk(int idDialogo, String returnedVal, String returnedVal2, boolean singleValue) {
		super.DialogPressedButtonOk(idDialogo, returnedVal, returnedVal2, singleValue);

		switch (idDialogo) {
			case DIALOG_MESE_ANNO_ACQUISTO:
				// An empty month and year clears the field; otherwise it is stored as
				// "month/year", the format the click handler and SalvaDati split.
				if (returnedVal.equals("") && returnedVal2.equals("")) {
					m_lu.TextView_SetText(fV(R.id.txtMeseAnnoAcquisto), "");
				} else {
					m_lu.TextView_SetText(fV(R.id.txtMeseAnnoAcquisto),
							returnedVal + "/" + returnedVal2);
				}
				break;
			case DIALOG_ANNO_PRODUZIONE:
				m_lu.TextView_SetText(fV(R.id.txtAnnoProduzione), returnedVal);
				break;
			case DIALOG_KMUSO: {
				// A value made only of zeros, e.g. "0000", clears the field; otherwise leading
				// zeros are dropped through Double, e.g. "0120" becomes 120.0, formatted by
				// DoubleToString and given the current unit label.
				String value1 = !returnedVal.replace("0", "").equals("") ?
						m_bikeSituation.DoubleToString(Double.valueOf(returnedVal)) + " "
								+ (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia))
						: "";

				m_lu.TextView_SetText(fV(R.id.txtUsataKm), value1);
				break;
			}
			case DIALOG_MESIUSO: {
				// Same rule for months: "0006" becomes "6" plus the months label, and all zeros
				// clear the field.
				String value2 = !returnedVal.replace("0", "").equals("") ?
						Integer.valueOf(returnedVal) + " "
								+ getString(R.string.label_mesi)
						: "";

				m_lu.TextView_SetText(fV(R.id.txtUsataMesi), value2);
				break;
			}
			case DIALOG_MARCA: {
				View marca = fV(R.id.txtMarca);
				// An empty answer clears the tag, so SalvaDati reports the brand as missing even
				// though the old text stays in the view.
				if (returnedVal.equals("")) {
					marca.setTag(null);
				} else {
					// This marker means the user asked for another brand, so a free-text dialog
					// opens and its answer arrives as DIALOG_MARCA_INPUT_TEXT.
					if (returnedVal.equals("<BTN_ALTRO_PRESSED>")) {
						ShowDialogAskForText(
								getString(R.string.dialog_title_marca_della_bici),
								"", DIALOG_MARCA_INPUT_TEXT);
					} else {
						marcaCustom = false;
						marca.setTag("OK");
						m_lu.TextView_SetText(marca, returnedVal);
					}
				}
				break;
			}
			case DIALOG_MARCA_INPUT_TEXT: {
				View marca = fV(R.id.txtMarca);
				// An empty free-text answer clears both the tag and the text; otherwise the brand
				// gets normalized capitalization and is marked as custom for the analytics event
				// sent on save.
				if (returnedVal.equals("")) {
					marca.setTag(null);
				} else {
					marcaCustom = true;
					returnedVal = MiscUtils.FirstUpperRestLower(returnedVal);
					marca.setTag("OK");
				}
				m_lu.TextView_SetText(marca, returnedVal);

				// Errors from dismiss are caught and logged, so a dialog that can no longer be
				// dismissed does not crash the screen.
				if (m_dial != null) {
					try {
						m_dial.dismiss();
					} catch (Exception iae) {
						iae.printStackTrace();
						SuperExceptionHandler.LogException(
								getApplicationContext(), iae);
					}
				}
				break;
			}
			case DIALOG_MODELLO: {
				m_lu.TextView_SetText(fV(R.id.txtModello), returnedVal);

				if (m_dial != null) {
					try {
						m_dial.dismiss();
					} catch (Exception iae) {
						iae.printStackTrace();
						SuperExceptionHandler.LogException(
								getApplicationContext(), iae);
					}
				}
				// Unlike the other inputs, the model field is made clickable again right here
				// instead of waiting for onResume.
				fV(R.id.txtModello).setClickable(true);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results carrying the code 99995 are applied; any other result, such as a cancel,
		// leaves the fields unchanged.
		if(resultCode == 99995){
			String receivedval = (String) data.getExtras().get("ReturnedValue");

			switch (requestCode) {
				case 99994: // risultato modifica costo di acquisto
					m_lu.TextView_SetText(fV(R.id.txtCostoDiAcquisto), receivedval);
					break;
				// 3 is DIALOG_PESO; an empty value clears the weight, otherwise the current unit
				// label is appended, which SalvaDati strips again.
				case 3:
					if (receivedval.equals("")) {
						m_lu.TextView_SetText(fV(R.id.txtPeso), "");
					} else {
						String pesoVal = receivedval
								+ " "
								+ (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_kg)
								: getString(R.string.label_libbre));
						m_lu.TextView_SetText(fV(R.id.txtPeso), pesoVal);
					}
					break;
				default:
					break;
			}
		}
	}

	private void SalvaDati() {

		// PARCO BICI
		View marca = fV(R.id.txtMarca);
		// The brand counts as missing when the tag is null, set by an empty brand answer; the text
		// itself is not checked.
		boolean marcette = marca.getTag() == null;
		String marca1 = MiscUtils.FirstUpperRestLower(m_lu.View_getText(marca));
		String modello = MiscUtils.FirstUpperRestLower(m_lu.View_getText(fV(R.id.txtModello)));
		String meseAnnoAcquisto = m_lu.View_getText(fV(R.id.txtMeseAnnoAcquisto));
		// "null" is used as the SQL literal for a missing value and also as the marker the
		// validation below checks.
		if (meseAnnoAcquisto.equalsIgnoreCase(""))
			meseAnnoAcquisto = "null";
		String annoProduzione = m_lu.View_getText(fV(R.id.txtAnnoProduzione), true);
		String kmPercorsi = m_lu.View_getText(fV(R.id.txtUsataKm), true);
		String mesiUtilizzo = m_lu.View_getText(fV(R.id.txtUsataMesi), true);
		String taglia2 = m_lu.Spinner_GetValue(fV(R.id.spinnerTaglia), m_arrTaglia, "id_taglia");
		String pesoBici = m_lu.View_getText(fV(R.id.txtPeso), true);
		String idtipologia = m_lu.Spinner_GetValue(fV(R.id.spinnerTipologia), m_arrTipologia, "id_tipologia");
		String utilizzo = m_lu.Spinner_GetValue(fV(R.id.spinnerUtilizzo), m_arrUtilizzo, "id_utilizzo");

		// salva anche il costo di acquisto
		String costodiacquisto = m_lu.View_getText(fV(R.id.txtCostoDiAcquisto), true);

		if (annoProduzione.equalsIgnoreCase(""))
			annoProduzione = "null";
		// Unit labels are cut at the first space, e.g. "120 km" becomes "120", so only the number
		// is saved.
		if (mesiUtilizzo.indexOf(" ") != -1)
			mesiUtilizzo = mesiUtilizzo.substring(0, mesiUtilizzo.indexOf(" "));
		if (kmPercorsi.indexOf(" ") != -1)
			kmPercorsi = kmPercorsi.substring(0, kmPercorsi.indexOf(" "));
		if (pesoBici.indexOf(" ") != -1)
			pesoBici = pesoBici.substring(0, pesoBici.indexOf(" "));

		// Se il sistema e' imperiale aggiorniamo sempre i dati con il valore
		// metrico corrispondente
		if (m_globals.getUnitSystem() != LibConstants.SISTEMA_IMPERIALE) {
			if (pesoBici.equalsIgnoreCase("0"))
				pesoBici = "null";
			if (kmPercorsi.equalsIgnoreCase("0"))
				kmPercorsi = "null";
		}
		else
		{
			if (pesoBici.equalsIgnoreCase("0"))
				pesoBici = "null";
			else
				// altrimenti convertiamo le libbre in KG
				pesoBici = ""+m_bikeSituation.GetKgFromPounds(pesoBici);
			if (kmPercorsi.equalsIgnoreCase("0"))
				kmPercorsi = "null";
			else
				// converto i miglia in km
				kmPercorsi = ""+m_bikeSituation.GetKmFromMiles(kmPercorsi);
		}
		if (mesiUtilizzo.equalsIgnoreCase("0"))
			mesiUtilizzo = "null";
		// peso and costoacquisto are quoted in the UPDATE, so "null" there is saved as the text
		// null instead of SQL NULL.
		if (costodiacquisto.equalsIgnoreCase("0"))
			costodiacquisto = "null";

		String vendu = ((CheckBox) fV(R.id.chkVenduta)).isChecked() ? "1"
				: "0";
		String dismi = ((CheckBox) fV(R.id.chkDismessa)).isChecked() ? "1"
				: "0";

		// Brand, model, type, purchase month/year, production year, size and usage are all
		// required; missing any one shows the alert and nothing is saved.
		if (meseAnnoAcquisto.equals("null") || annoProduzione.equals("null")
				|| marcette || modello.equals("") || idtipologia.equals("")
				|| taglia2.equals("") || utilizzo.equals("")) {

			ShowOneButtonDialog(
					getString(R.string.message_toast_necessario_inserire) + "\n\n"
							+ "- "+getString(R.string.label_marca)+"\n"
							+ "- "+getString(R.string.label_modello)+"\n"
							+ "- "+getString(R.string.label_tipologia)+"\n"
							+ "- "+getString(R.string.label_mese_anno_di_acquisto)+"\n"
							+ "- "+getString(R.string.label_anno_di_produzione)+"\n"
							+ "- "+getString(R.string.label_taglia)+"\n"
							+ "- "+getString(R.string.label_utilizzo)+"\n\n"
							+ getString(R.string.message_toast_per_poter_proseguire) + ".",
					getString(R.string.buttons_chiudi), DIALOG_ALERT_ON_SAVE);

		} else {

			CheckBox chkbox = (CheckBox) fV(R.id.chkUsata);
			// A bike marked as used also needs both the used distance and the months of use.
			if (chkbox.isChecked()
					&& (kmPercorsi.equals("null") || mesiUtilizzo.equals("null"))) {
				ShowOneButtonDialog(
						getString(R.string.message_toast_per_bici_usata_inserire_ecc_ec),
						getString(R.string.buttons_chiudi), DIALOG_ALERT_ON_SAVE);
				return;
			}

			m_db.OpenDb();

			boolean resultSet = false;

			try {

				// Validation has already ruled out the "null" marker, so the text is expected to
				// be "month/year" as written by the month/year dialog.
				StringTokenizer st = new StringTokenizer(meseAnnoAcquisto, "/");
				String meseAcquisto = st.nextToken();
				String annoAcquisto = st.nextToken();

				if (marcaCustom) {
					Map<String, String> lista = new HashMap<String, String>();
					lista.put("brand", marca1);
					FlurryAgent.onEvent("custom_brand_bike", lista);
				}

				// salva venduta e dismessa e costo di acquisto

				String update = "update ParcoBici set "
						+ "venduta = '"
						+ vendu
						+ "' , "
						+ "dismessa = '"
						+ dismi
						+ "', "
						+ "id_taglia = "
						+ taglia2
						+ ", id_utilizzo = "
						+ utilizzo
						+ " , "
						+ "id_tipologia = "
						+ idtipologia
						+ ", "
						+ "marca = '"
						+ (marca1.replace("'", "''"))
						+ "', modello = '"
						+ (modello.replace("'", "''"))
						+ "', "
						+ "annoproduzione = "
						+ annoProduzione
						+ ", "
						+ "meseacquisto = "
						+ meseAcquisto
						+ ", "
						+ "annoacquisto = "
						+ annoAcquisto
						+ ", "
						+ "costoacquisto = '"
						+ costodiacquisto
						+ "', "
						+ "peso = '"
						+ pesoBici
						+ "', "
						+ "usatakm = "
						+ kmPercorsi
						+ ", "
						+ "usatamesi = "
						+ mesiUtilizzo
						+ " "
						+ "where id_bici = " + m_idBici;
				resultSet = m_db.ExecuteUpdate(update);

				if (resultSet) {
					// After the bike row is saved, the global type is updated, and the bike's
					// original components (componente_originale = 1) get the same used distance
					// and months, with their mounting date set to the purchase month and year.
					m_globals.setTipologiaBici(Integer.parseInt(idtipologia));

					// ELENCO COMPONENTI
					update = "update elencocomponenti set usatokm = "
							+ kmPercorsi
							+ ", usatomesi = "
							+ mesiUtilizzo
							+ ", annomontaggio = "
							+ annoAcquisto
							+ ", mesemontaggio = "
							+ meseAcquisto
							+ " "
							+ "where id_bici = "
							+ m_idBici
							+ " and componente_originale = 1";
					resultSet = m_db.ExecuteUpdate(update);
				}

				// Each step runs only when the one before it succeeded; next, per-year mileage
				// rows are created from the purchase year up to the current year.
				if (resultSet) {

					int annoattuale = MiscUtils.getCalendar().get(Calendar.YEAR);

					MileageUtils mileageUtilis = new MileageUtils(m_db);
					resultSet = mileageUtilis.insertYears(m_idBici, Integer.valueOf(annoAcquisto), annoattuale);
				}

			} catch (Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			} finally {
				// The database is closed even when a step throws.
				m_db.CloseDb();
			}

			if (resultSet) {
				// The final message is built here but shown by the completion listener, e.g. "La
				// Bianchi Oltre 2020" followed by the modified text, once GenerateBikeSituation
				// reports back.
				m_endOfWorkMessage = getString(R.string.label_La)+" "
						+ marca1
						+ " "
						+ modello
						+ " "
						+ (annoProduzione.equals("null") ? "" : annoProduzione);
				m_endOfWorkMessage += "\n\n"
						+ getString(R.string.dialog_e_stata_modificata);

				m_bikeSituation.GenerateBikeSituation(m_idBici);

			} else {
				MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
			}

		}

	}

}
