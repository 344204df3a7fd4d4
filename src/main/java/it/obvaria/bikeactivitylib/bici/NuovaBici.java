/*
 * Collects the data for a new bike on one form and saves it as a new row in the bike park. Each
 * text field opens a dialog or a number-entry activity on click, and the answer returns through
 * DialogPressedButtonOk or onActivityResult. Choosing a type in the first spinner loads the usage
 * and size spinners from the database for that type. Their row lists stay in fields, so SalvaDati
 * and someDataEntered can map spinner positions back to ids. Saving validates the fields and then,
 * in one transaction, inserts the bike, its standard components, a backup schedule and yearly
 * mileage rows. For a used bike it then starts the bike-situation generation, whose listener shows
 * the final message.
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
import android.widget.TextView;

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
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Members used here but not declared here, such as m_db, m_lu, m_globals, m_bikeSituation, ml, fV
 * and the ShowDialog helpers, come from the CustomActivity hierarchy.
 */
public class NuovaBici extends CustomActivity {

	// codici per le varie finestre di dialogo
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
	 * DialogPressedButtonOk routes on these ids, and DIALOG_PESO is also used as a request code
	 * for onActivityResult; the final save message is shown with id 1, which the one-argument
	 * DialogPressedButtonOk sends to its default branch.
	 */
	private static final int DIALOG_USCIRE_SENZA_SALVARE = 10;

	/**
	 * Rows with id_tipologia and a localized descrizione, loaded once in onCreate; the same list
	 * feeds the type spinner and is read back by Spinner_GetValue to turn the selection into an
	 * id.
	 */
	ArrayList<Hashtable<String, String>> m_arrTipologia;
	/**
	 * Usage rows for the chosen type, filled by CaricaSpinners; until a type is chosen it has not
	 * been assigned.
	 */
	ArrayList<Hashtable<String, String>> m_arrUtilizzo;
	/**
	 * Size rows for the chosen type, filled by CaricaSpinners together with m_arrUtilizzo.
	 */
	ArrayList<Hashtable<String, String>> m_arrTaglia;
	/**
	 * Set to true when the brand was typed as free text and to false when it was picked from the
	 * list; SalvaDati sends a custom_brand_bike event only when it is true.
	 */
	boolean marcaCustom;
	/**
	 * Holds the selected spinner position of the type spinner, which CaricaSpinners uses directly
	 * as id_tipologia in its queries.
	 */
	int m_idTipologia;
	/**
	 * Vertical scroll offset saved in onPause and restored in onResume; -1 means nothing has been
	 * saved yet.
	 */
	int m_lastScrollPosition = -1;
	/**
	 * Text prepared by SalvaDati for a used bike and shown by the UpdateMessagesFinishedListener
	 * once generation ends.
	 */
	String m_endOfWorkMessage = "";

	@Override
	public void onStart() {
		super.onStart();
		// A failure to start the analytics session is logged and does not stop the activity from
		// starting.
		try {
			FlurryAgent
					.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(this.getApplicationContext(), e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the session opened in onStart.
		FlurryAgent.onEndSession(this);
	}

	@SuppressWarnings("deprecation")
	private void SvuotaSpinners() {
		SpinnerSettingsBean SS = new SpinnerSettingsBean();
		SS.setPrimaRigaVuota(true);
		SS.setColorTestoDropdown(this.getResources().getColor(R.color.orange));
		SS.setColorTestoSpinnerPrimaRiga(this.getResources().getColor(
				R.color.black));
		SS.setTestoPrimaRigaVuota(getString(R.string.label_utilizzo));
		SS.setColorTestoSpinnerSelezionato(this.getResources().getColor(
				R.color.orange));
		SS.setSpinnerSimple(true);
		// No data list and no icon map are passed, so the spinner shows only the empty first row
		// carrying the placeholder text.
		m_lu.SpinnerComplex_Carica(this.getApplicationContext(),
				fV(R.id.spinnerUtilizzo), null, "descrizione",
				SS, null, mFont);
		fV(R.id.spinnerUtilizzo).setEnabled(false);

		SS = new SpinnerSettingsBean();
		SS.setPrimaRigaVuota(true);
		SS.setColorTestoDropdown(this.getResources().getColor(R.color.orange));
		SS.setColorTestoSpinnerPrimaRiga(this.getResources().getColor(
				R.color.black));
		SS.setTestoPrimaRigaVuota(getString(R.string.label_taglia));
		SS.setColorTestoSpinnerSelezionato(this.getResources().getColor(
				R.color.orange));
		SS.setSpinnerSimple(true);
		m_lu.SpinnerComplex_Carica(this.getApplicationContext(),
				fV(R.id.spinnerTaglia), null, "descrizione",
				SS, null, mFont);
		fV(R.id.spinnerTaglia).setEnabled(false);
	}

	@SuppressWarnings("deprecation")
	private void CaricaSpinners() {
		String query = "";
		m_db.OpenDb();
		try {
			// Joins with langutilizzo to get the text for the current language; the alias
			// descrizione is the column the spinner displays.
			query = "Select Utilizzo.id_utilizzo, translation descrizione "
					+ "from Utilizzo, langutilizzo where  Utilizzo.id_utilizzo = langutilizzo.id_utilizzo and id_lang = "
					+ ml.getCurLang() + " and id_tipologia = "
					+ m_idTipologia;
			query += " order by Utilizzo.id_utilizzo";
			m_arrUtilizzo = m_db.ExecuteQuery(query);
			SpinnerSettingsBean SS = new SpinnerSettingsBean();
			SS.setPrimaRigaVuota(true);
			SS.setColorTestoDropdown(this.getResources().getColor(
					R.color.orange));
			SS.setColorTestoSpinnerPrimaRiga(this.getResources().getColor(
					R.color.black));
			SS.setTestoPrimaRigaVuota(getString(R.string.label_utilizzo));
			SS.setColorTestoSpinnerSelezionato(this.getResources().getColor(
					R.color.orange));
			SS.setSpinnerSimple(true);
			m_lu.SpinnerComplex_Carica(this.getApplicationContext(),
					fV(R.id.spinnerUtilizzo), m_arrUtilizzo,
					"descrizione", SS, null, mFont);
			fV(R.id.spinnerUtilizzo).setEnabled(true);

			// Sizes are not translated; the rows must carry descrizione for display and id_taglia,
			// which is read when saving.
			query = "select * from Taglia where id_tipologia = "
					+ m_idTipologia;
			query += " order by id_taglia";
			m_arrTaglia = m_db.ExecuteQuery(query);
			SS = new SpinnerSettingsBean();
			SS.setPrimaRigaVuota(true);
			SS.setColorTestoDropdown(this.getResources().getColor(
					R.color.orange));
			SS.setColorTestoSpinnerPrimaRiga(this.getResources().getColor(
					R.color.black));
			SS.setTestoPrimaRigaVuota(getString(R.string.label_taglia));
			SS.setColorTestoSpinnerSelezionato(this.getResources().getColor(
					R.color.orange));
			SS.setSpinnerSimple(true);
			m_lu.SpinnerComplex_Carica(this.getApplicationContext(),
					fV(R.id.spinnerTaglia), m_arrTaglia,
					"descrizione", SS, null, mFont);
			fV(R.id.spinnerTaglia).setEnabled(true);

		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(this.getApplicationContext(), e);
		} finally {
			m_db.CloseDb();
		}

	}

	/**
	 * Tells whether the user has filled any of brand, model, purchase date, production year, type,
	 * size, usage, weight or used km. The field values are normalized the same way SalvaDati does
	 * it, so that both methods agree on what counts as empty.
	 */
	private boolean someDataEntered() {
		// The brand counts only through the tag the brand dialogs set, not through the text shown.
		boolean isEmpty = fV(R.id.txtMarca).getTag() == null;
		String m = MiscUtils.FirstUpperRestLower(m_lu
				.View_getText(fV(R.id.txtModello)));
		String msa = m_lu.View_getText(fV(R.id.txtMeseAnnoAcquisto));
		// An empty purchase date becomes the sentinel "null", the same marker SalvaDati validates
		// against.
		if (msa.equalsIgnoreCase(""))
			msa += "null";
		String ap = m_lu.View_getText(fV(R.id.txtAnnoProduzione), true);
		String umkm = m_lu.View_getText(fV(R.id.txtUsataKm), true);
		String umm = m_lu.View_getText(fV(R.id.txtUsataMesi), true);
		String tg_id = m_lu.Spinner_GetValue(fV(R.id.spinnerTaglia),
				m_arrTaglia, "id_taglia");
		String peso = m_lu.View_getText(fV(R.id.txtPeso), true);
		String tp_id = m_lu.Spinner_GetValue(fV(R.id.spinnerTipologia),
				m_arrTipologia, "id_tipologia");
		String ut_id = m_lu.Spinner_GetValue(fV(R.id.spinnerUtilizzo),
				m_arrUtilizzo, "id_utilizzo");
		String costo = m_lu.View_getText(fV(R.id.txtCostoDiAcquisto),
				true);

		if (ap.equalsIgnoreCase("") || ap.equals("0"))
			ap = "null";

		// Strips the unit suffix appended after the first space, e.g. "12 kg" becomes "12".
		if (umm.indexOf(" ") != -1)
			umm = umm.substring(0, umm.indexOf(" "));
		if (umkm.indexOf(" ") != -1)
			umkm = umkm.substring(0, umkm.indexOf(" "));
		if (peso.indexOf(" ") != -1)
			peso = peso.substring(0, peso.indexOf(" "));
		// In the imperial system weight and distance are converted to kg and km; a "0" becomes the
		// empty sentinel of its field before any conversion.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE) {
			// Converto i valori
			peso = peso.equalsIgnoreCase("0") ? "null" : m_bikeSituation.GetKgFromPounds(peso) + "";
			umkm = umkm.equalsIgnoreCase("0") ? "" : m_bikeSituation
					.GetKmFromMiles(umkm) + "";
		} else {
			peso = peso.equalsIgnoreCase("0") ? "null" : peso;
			umkm = umkm.equalsIgnoreCase("0") ? "" : umkm;
		}

		umm = umm.equalsIgnoreCase("0") ? "" : umm;
		costo = costo.equalsIgnoreCase("0") ? "null" : costo;

		// The form is empty only when every listed field holds its sentinel; a single chosen type,
		// for example, makes tp_id non-empty and the result true.
		isEmpty = msa.equals("null") && ap.equals("null")
						&& isEmpty
						&& (m.trim().equals("")) && (tp_id.equals(""))
						&& (tg_id.equals("")) && (ut_id.equals("")) && (peso.equals("null")) && (umkm
							.equals(""));

		return !isEmpty;

	}

	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();

		// With nothing entered it leaves at once; otherwise the OK of the confirmation dialog
		// reaches DialogPressedButtonOk with DIALOG_USCIRE_SENZA_SALVARE, which calls
		// ParcoBici(true).
		if (!someDataEntered())
			ParcoBici(true);
		else
			ShowTwoButtonsDialog(getString(R.string.dialog_uscire_senza_salvare), getString(R.string.buttons_esci), getString(R.string.buttons_annulla), DIALOG_USCIRE_SENZA_SALVARE);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(this.getApplicationContext(), "NuovaBici.onConfigurationChanged");
		// The layout is inflated again before CaricaDati, because CaricaDati looks up and
		// configures the views of the new layout.
		setContentView(R.layout.datibici);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
		// Calls onResume so the new views become clickable again and the saved scroll offset is
		// applied.
		this.onResume();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class runs its
		// own onCreate.
		m_skipDBActions = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datibici);
		// Installs the handler as the process-wide default for uncaught exceptions in every
		// thread.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(
				this.getApplicationContext()));
		FlurryUtils.flurryInsertActivity("NuovaBici" + this.m_portrait);
		String query = "";

		// Joins each type with its translation for the current language; the result also drives
		// the icon map keyed by position in CaricaDati.
		query = "Select TipologiaBici.id_tipologia, translation descrizione from TipologiaBici, langtipologia "
				+ "where  TipologiaBici.id_tipologia = langtipologia.id_tipologia and id_lang = "
				+ ml.getCurLang() + "";

		m_arrTipologia = m_db.FastExecuteQuery(query);
		// The listener fires after GenerateBikeSituation, which SalvaDati calls only for a used
		// bike: success shows the stored message, failure shows a toast.
		m_bikeSituation
				.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
					public void onUpdateMessagesFinished(boolean status) {
						// id diverso da DIALOG_ALERT_ON_SAVE: alla chiusura si torna al parco bici
						if (status)
							ShowOneButtonDialog(m_endOfWorkMessage,
									getString(R.string.buttons_chiudi),
									1);
						else
							MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
					}
				});
		// Runs after the listener is registered and the type list is loaded, because CaricaDati
		// passes m_arrTipologia to the type spinner.
		CaricaDati();

	} // FINE OnCreate

	@Override
	@SuppressWarnings("deprecation")
	public void CaricaDati() {
		super.CaricaDati();
		fV(R.id.linearLayoutLegendaDati).setVisibility(View.GONE);
		fV(R.id.linearLayoutDatiFacoltativi).setVisibility(View.GONE);
		fV(R.id.linear_segna_venduta).setVisibility(View.GONE);
		fV(R.id.linear_segna_dismessa).setVisibility(View.GONE);
		m_lu.SetLocalizedText(fV(R.id.labelNuovaModificaBici), getString(R.string.buttons_nuova_bici));
		m_lu.SetLocalizedHint(fV(R.id.txtMarca), getString(R.string.label_marca));
		m_lu.SetLocalizedHint(fV(R.id.txtModello), getString(R.string.label_modello));
		m_lu.SetLocalizedHint(fV(R.id.spinnerTipologia), getString(R.string.label_tipologia));
		m_lu.SetLocalizedHint(fV(R.id.spinnerTaglia), getString(R.string.label_taglia));
		m_lu.SetLocalizedHint(fV(R.id.spinnerUtilizzo), getString(R.string.label_utilizzo));
		m_lu.SetLocalizedHint(fV(R.id.txtMeseAnnoAcquisto),getString(R.string.label_mese_anno_di_acquisto));
		m_lu.SetLocalizedHint(fV(R.id.txtAnnoProduzione),getString(R.string.label_anno_di_produzione));
		m_lu.SetLocalizedHint(fV(R.id.txtPeso), getString(R.string.label_peso));
		m_lu.SetLocalizedHint(fV(R.id.txtCostoDiAcquisto), getString(R.string.label_costo_di_acquisto));
		m_lu.SetLocalizedText(fV(R.id.labelAcquistataUsata), getString(R.string.label_acquistata_usata));
		// The used-distance hint follows the unit system, km or miles.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
			m_lu.SetLocalizedHint(fV(R.id.txtUsataKm), getString(R.string.label_usata_km));
		else
			m_lu.SetLocalizedHint(fV(R.id.txtUsataKm), getString(R.string.label_usata_miglia));
		m_lu.SetLocalizedHint(fV(R.id.txtUsataMesi), getString(R.string.label_usata_mesi));

		// A null tag means no brand has been chosen; DIALOG_MARCA and DIALOG_MARCA_INPUT_TEXT set
		// it to "OK".
		fV(R.id.txtMarca).setTag(null);

		// The km and month fields start disabled; only CheckBoxClickHandler enables them when
		// chkUsata is ticked.
		SetViewsUsato(false);
		// Imposto l'adapter del primo spinner, spinnerTipologia
		Spinner spinnerTipologia = (Spinner) fV(R.id.spinnerTipologia);
		// Maps the spinner position, as a string, to a drawable id, as a string; key "0" is the
		// placeholder row and "1" to "3" are the three type icons.
		Hashtable<String, String> ItemsIcone = new Hashtable<String, String>();
		ItemsIcone.put("0",
				"" + it.obvaria.bikeactivitylib.R.drawable.foo_img); // Label
																// dummy
		ItemsIcone.put("1",
				""
						+ it.obvaria.bikeactivitylib.R.drawable.spinner_corsa);
		ItemsIcone
				.put("2", ""
						+ it.obvaria.bikeactivitylib.R.drawable.spinner_mountainfront);
		ItemsIcone
				.put("3", ""
						+ it.obvaria.bikeactivitylib.R.drawable.spinner_mountainfull);

		SpinnerSettingsBean SS = new SpinnerSettingsBean();
		SS.setPrimaRigaVuota(true);
		SS.setColorTestoDropdown(this.getResources().getColor(R.color.orange));
		SS.setColorTestoSpinnerPrimaRiga(this.getResources().getColor(
				R.color.black));
		SS.setTestoPrimaRigaVuota(getString(R.string.label_tipologia));
		SS.setColorTestoSpinnerSelezionato(this.getResources().getColor(
				R.color.orange));
		// This is the only spinner here loaded with SpinnerSimple set to false and with an icon
		// map.
		SS.setSpinnerSimple(false);
		m_lu.SpinnerComplex_Carica(this.getApplicationContext(), (Spinner) spinnerTipologia,
				m_arrTipologia, "descrizione", SS, ItemsIcone, mFont);

		this.SvuotaSpinners();

		spinnerTipologia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> fieldSpinner, View view, int position, long id) {
				// Position 0 is the empty placeholder row, so only a real choice loads usages and
				// sizes. For example, position 2 sets m_idTipologia to 2, and the queries then
				// filter on id_tipologia = 2.
				if(position > 0)
				{
					NuovaBici.this.m_idTipologia = position;
					NuovaBici.this.CaricaSpinners();
				}
				else
				{
					NuovaBici.this.SvuotaSpinners();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				// Nulla da fare
			}
		});

	}

	@Override
	public void onResume() {
		MyLog.d(this.getApplicationContext(), "onResume");

		super.onResume();
		// Every click handler disables its field while its dialog or activity is open, and this
		// makes all of them clickable again when the activity returns to the foreground.
		fV(R.id.txtMarca).setClickable(true);
		fV(R.id.txtModello).setClickable(true);
		fV(R.id.txtMeseAnnoAcquisto).setClickable(true);
		fV(R.id.txtCostoDiAcquisto).setClickable(true);
		fV(R.id.txtAnnoProduzione).setClickable(true);
		fV(R.id.txtPeso).setClickable(true);
		fV(R.id.txtUsataKm).setClickable(true);
		fV(R.id.txtUsataMesi).setClickable(true);

		// The scroll is posted to the main thread queue rather than run at once, so it happens
		// after the current callback completes.
		new Handler().post(new Runnable() {
			public void run() {
				try {
					if(m_lastScrollPosition != -1)
						((ScrollView)fV(R.id.scrollView1)).smoothScrollTo(0, m_lastScrollPosition);
					MyLog.d(NuovaBici.this.getApplicationContext(), "onResume - LastScrollPosition: " + m_lastScrollPosition);
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(
							NuovaBici.this.getApplicationContext(), e);
				}
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved here so onResume can bring the form back to the same place, for example after a
		// number-entry activity returns.
		m_lastScrollPosition = ((ScrollView)fV(R.id.scrollView1)).getScrollY();
		MyLog.d(this.getApplicationContext(), "onPause - LastScrollPosition: " + m_lastScrollPosition);
	}

	public void CheckBoxClickHandler(View v) {
		// Only chkUsata is handled; ticking it enables the km and month fields, and unticking
		// disables them without clearing their text.
		if (v.getId() == R.id.chkUsata) {
			boolean ch = ((CheckBox) v).isChecked();
			SetViewsUsato(ch);
		}

	}

	private void SetViewsUsato(boolean ch) {
		fV(R.id.txtUsataKm).setEnabled(ch);
		fV(R.id.txtUsataMesi).setEnabled(ch);
	}

	/**
	 * Dispatches a click on a form field to the matching input dialog or number-entry activity,
	 * seeding it with the field's current text. Each branch makes its field unclickable first,
	 * which blocks a second dialog from double taps. If an exception is thrown after that point,
	 * the field stays unclickable until the next onResume.
	 */
	public void TextViewClickHandler(View v) {
		try {
			String val = (((TextView) v).getText()).toString();
			StringTokenizer st;
			int y;
			String ss, ydatetosplit = "";

			if (v.getId() == R.id.txtMeseAnnoAcquisto) {
				fV(R.id.txtMeseAnnoAcquisto).setClickable(false);
				ydatetosplit = DBUtils.getDateForDb();
				ss = "";
				// The current year is read from the first four characters of DBUtils.getDateForDb.
				y = (Integer.valueOf(ydatetosplit.substring(0, 4))).intValue();
				// Builds a pipe-separated list from the current year down to the first year above
				// 1969; the loop leaves a trailing pipe, which is cut off next.
				while (y > 1969) {
					ss += y + "|";
					y--;
				}

				String YearsList = ss.substring(0, ss.length() - 1);
				ss = "";
				// Builds the month list "12|11|...|1" the same way.
				y = 12;
				while (y > 0) {
					ss += y + "|";
					y--;
				}
				String MonthsList = ss.substring(0, ss.length() - 1);
				String aa = "";

				String mm = "";
				// The stored text has the form first/second as written by
				// DIALOG_MESE_ANNO_ACQUISTO; the first token goes to mm, and if either part is
				// missing both are blanked.
				if (!val.equals("")) {
					st = new StringTokenizer(val, "/");
					mm = st.hasMoreTokens() ? st.nextToken() : "";
					aa = st.hasMoreTokens() ? st.nextToken() : "";
					if ((mm.equals("")) || (aa.equals("")))
						aa = mm = "";
				}
				ShowDialogAskForMonthYear(
						getString(R.string.dialog_title_meseanno_acquisto), mm,
						aa, MonthsList, YearsList,
						DIALOG_MESE_ANNO_ACQUISTO);

			} else if (v.getId() == R.id.txtAnnoProduzione) {
				fV(R.id.txtAnnoProduzione).setClickable(false);
				ydatetosplit = DBUtils.getDateForDb();
				ss = "";
				// Starting from the current year plus one lets the production year list include
				// the next year.
				y = (Integer.valueOf(ydatetosplit.substring(0, 4))).intValue() + 1;
				while (y > 1969) {
					ss += y + "|";
					y--;
				}

				ss = ss.substring(0, ss.length() - 1);
				if (val.equals(""))
					val += MiscUtils.getCalendar().get(Calendar.YEAR);
				ShowDialogAskForNumber1(getString(R.string.dialog_title_anno_di_produzione), val, ss, DIALOG_ANNO_PRODUZIONE);

			} else if (v.getId() == R.id.txtPeso) {
				// The number-entry activity gets a language code, title, decimal permission, a
				// 5-digit limit and the last value without its unit; the answer arrives in
				// onActivityResult under DIALOG_PESO.
				fV(R.id.txtPeso).setClickable(false);
				Bundle B = new Bundle();
				B.putString("LangCode", ml.getCurLang() + "");
				B.putString("Title", getString(R.string.dialog_title_peso));
				B.putString("DecimalsAllowed", "true");
				B.putString("MaxDigits", "5");
				B.putString("LastValue",
				// Per eliminare lunità di misura
						val.indexOf(" ") != -1 ? val.substring(0, val
								.indexOf(" ")) : val);
				StartActivityForResult(ToolInsNumber.class,
						ToolInsNumberPortrait.class, B, DIALOG_PESO);

			} else if (v.getId() == R.id.txtUsataKm) {
				fV(R.id.txtUsataKm).setClickable(false);
				// The unit is stripped before the value is used as a default, and an empty field
				// starts the dialog at "0000".
				if (val.indexOf(" ") != -1)
					val = val.substring(0, val.indexOf(" "));
				if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
					ShowDialogAskForNumber5(
							getString(R.string.dialog_title_km_gia_percorsi),
							val.equals("") ? "0000" : val, DIALOG_KMUSO, false, true);
				else
					ShowDialogAskForNumber5(
							getString(R.string.dialog_title_miglia_gia_percorse),
							val.equals("") ? "0000" : val, DIALOG_KMUSO, false, true);

			} else if (v.getId() == R.id.txtUsataMesi) {
				fV(R.id.txtUsataMesi).setClickable(false);
				if (val.indexOf(" ") != -1)
					val = val.substring(0, val.indexOf(" "));
				((TextView) fV(R.id.txtUsataMesi)).setClickable(false);
				// Months get the same unit stripping and "0000" default as the km field.
				ShowDialogAskForNumber3(
						getString(R.string.dialog_title_mesi_di_utilizzo),
						val.equals("") ? "0000" : val, DIALOG_MESIUSO);

			} else if (v.getId() == R.id.txtCostoDiAcquisto) {
				// Cost uses request code 99994, handled in onActivityResult, and its text carries
				// no unit, so it is passed unchanged.
				fV(R.id.txtCostoDiAcquisto).setClickable(false);
				Bundle B = new Bundle();
				B.putString("LangCode", ml.getCurLang() + "");
				B.putString("Title", getString(R.string.dialog_title_costo_di_acquisto));
				B.putString("DecimalsAllowed", "true");
				B.putString("MaxDigits", "8");
				B.putString("LastValue", val);
				StartActivityForResult(ToolInsNumber.class,
						ToolInsNumberPortrait.class, B, 99994);

			} else if (v.getId() == R.id.txtMarca) {
				fV(R.id.txtMarca).setClickable(false);
				// Costruisco l'array con le marche
				String b = this.getBikesBrands();
				if (b.endsWith("|"))
					b = b.substring(0, b.length() - 1);
				String searchedBrand = MiscUtils
						.FirstUpperRestLower(val);
				// Wrapping both sides in pipes matches whole entries only. For example, with
				// "Abc|Def" and the field "ghi", "|abc|def|" lacks "|ghi|", so "Ghi" is appended.
				String search = "|" + b.toLowerCase() + "|";
				if (search.indexOf("|" + searchedBrand.toLowerCase() + "|") == -1)
					b += ("|" + searchedBrand);
				// The pipe is escaped because split takes a regular expression.
				String[] brands = b.split("\\|");
				
				brands = sortBrands(brands);
				
				ShowDialogAskForBrand(
						getString(R.string.dialog_title_marca_della_bici),
						searchedBrand, brands, DIALOG_MARCA);
			} else if (v.getId() == R.id.txtModello) {
				fV(R.id.txtModello).setClickable(false);
				ShowDialogAskForText(getString(R.string.label_modello), val, DIALOG_MODELLO);
			}

		} catch (Exception e) {
			// Errors are reported as an analytics error with the stack trace and also logged.
			FlurryAgent
					.onError("NuovaBiciTextViewClick", "error msg: "
							+ e.getMessage() + "\n" + "Stacktrace: "
							+ MiscUtils.getStackTrace(e), "NuovaBici");
			e.printStackTrace();
			SuperExceptionHandler.LogException(this.getApplicationContext(), e);

		}

	}

	public void ButtonClickHandler(View v) {

		// Only the save button is handled here.
		if (v.getId() == R.id.btnSalva) {
			this.SalvaDati();
		}

	}

	@Override
	public void DialogPressedButtonOk(int id) {
		super.DialogPressedButtonOk(id);
		// DIALOG_ALERT_ON_SAVE keeps the user on the form to fix the data; any other id, including
		// the final message shown with id 1, returns to the bike park.
		switch (id) {
		case DIALOG_ALERT_ON_SAVE:
			break;
		case DIALOG_USCIRE_SENZA_SALVARE:
			ParcoBici(true);
			break;
		default:
			ParcoBici(true);
		}

	}

	@Override
	public void DialogPressedButtonOk(int id, String val, String val2,
			boolean isCheck) {
		super.DialogPressedButtonOk(id, val, val2, isCheck);
		int z;
		String s, aa, mm;
		switch (id) {
		case DIALOG_MESE_ANNO_ACQUISTO:
			z = R.id.txtMeseAnnoAcquisto;
			aa = val;
			mm = val2;
			// The text is written as val/val2; TextViewClickHandler and SalvaDati both read the
			// first part back as the month.
			if (aa.equals("") || mm.equals(""))
				m_lu.TextView_SetText(fV(z), "");
			else
				m_lu.TextView_SetText(fV(z), aa + "/" + mm);
			break;
		case DIALOG_ANNO_PRODUZIONE:
			z = R.id.txtAnnoProduzione;
			s = val;
			m_lu.TextView_SetText(fV(z), s);
			break;
		case DIALOG_KMUSO:
			z = R.id.txtUsataKm;
			s = val;
			// An all-zero answer such as "0000" clears the field. Otherwise "0120" reduces to
			// "12", which is not empty, so it is parsed to 120.0, formatted by DoubleToString and
			// followed by the unit label.
			s = (s.replace("0", "")).equals("") ? "" : m_bikeSituation
					.DoubleToString(Double.valueOf(s).doubleValue())
					+ " "
					+ (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km)
							: getString(R.string.label_miglia));
			m_lu.TextView_SetText(fV(z), s);
			break;
		case DIALOG_MESIUSO:
			z = R.id.txtUsataMesi;
			s = val;
			// For example "0012" becomes Integer 12, followed by the months label.
			s = (s.replace("0", "")).equals("") ? ""
					: Integer.valueOf(s) + " " + getString(R.string.label_mesi);
			m_lu.TextView_SetText(fV(z), s);
			break;
		case DIALOG_MARCA:
			z = R.id.txtMarca;
			aa = val;
			// An empty answer only clears the brand marker and leaves the shown text as it was.
			if (aa.equals(""))
				fV(z).setTag(null);
			else if (aa.equals("<BTN_ALTRO_PRESSED>")) {
				this.ShowDialogAskForText(getString(R.string.dialog_title_marca_della_bici), "", DIALOG_MARCA_INPUT_TEXT);
			} else {
				this.marcaCustom = false;
				// The "OK" tag is what someDataEntered and SalvaDati test to decide whether a
				// brand was chosen.
				fV(R.id.txtMarca).setTag("OK");
				m_lu.TextView_SetText(fV(z), aa);
			}
			break;
		case DIALOG_MODELLO:
			z = R.id.txtModello;
			m_lu.TextView_SetText(fV(z), val);
			// Chiudo il dialog se è aperto
			if (m_dial != null) {
				try {
					m_dial.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(this
							.getApplicationContext(), e);
				}
			}
			// The model field is made clickable again here, while the other fields wait for
			// onResume.
			fV(R.id.txtModello).setClickable(true);
			break;
		case DIALOG_MARCA_INPUT_TEXT:
			z = R.id.txtMarca;
			aa = val;
			// Unlike DIALOG_MARCA, the text is written in both branches, so an empty answer also
			// clears the field.
			if (aa.equals(""))
				fV(z).setTag(null);
			else {
				this.marcaCustom = true;
				aa = MiscUtils.FirstUpperRestLower(aa);
				fV(z).setTag("OK");
			}
			m_lu.TextView_SetText(fV(z), aa);
			// Chiudo il dialog se è aperto
			if (m_dial != null) {
				try {
					m_dial.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(this
							.getApplicationContext(), e);
				}
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with code 99995 are read; any other result code, such as a cancel, leaves
		// the field unchanged.
		if (resultCode != 99995)
			return;
		// The entered value travels in the extra "ReturnedValue".
		String val = (String) data.getExtras().get("ReturnedValue");
		switch (requestCode) {
		case DIALOG_PESO:
			if (val.equals(""))
				m_lu.TextView_SetText(fV(R.id.txtPeso), "");
			else {
				// Weight gets the unit label of the current system appended, which SalvaDati later
				// strips at the first space.
				val += " "
						+ (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_kg)
								: getString(R.string.label_libbre));
				m_lu.TextView_SetText(fV(R.id.txtPeso), val);
			}
			break;
		case 99994:
			m_lu.TextView_SetText(fV(R.id.txtCostoDiAcquisto), val);
			break;
		}

	}

	/**
	 * Validates the form and writes the new bike in a single transaction. The rows written are the
	 * bike itself, the standard components for its usage and type, a backup schedule and the
	 * yearly mileage rows. It then either shows a closing message or, for a used bike, starts the
	 * bike-situation generation.
	 */
	private void SalvaDati() {
		View vw;
		boolean marcaEmpty;
		String ma, mo, ap, tp_id, msa, tmkm, tg_id, tmm, ut_id, peso, costo;
		vw = fV(R.id.txtMarca);
		marcaEmpty = vw.getTag() == null;
		ma = MiscUtils.FirstUpperRestLower(m_lu
				.View_getText(vw));
		vw = fV(R.id.txtModello);
		mo = MiscUtils.FirstUpperRestLower(m_lu
				.View_getText(vw));
		msa = m_lu.View_getText(fV(R.id.txtMeseAnnoAcquisto));
		if (msa.equalsIgnoreCase(""))
			msa += "null";
		ap = m_lu.View_getText(fV(R.id.txtAnnoProduzione), true);
		tmkm = m_lu.View_getText(fV(R.id.txtUsataKm), true);
		tmm = m_lu.View_getText(fV(R.id.txtUsataMesi), true);
		tg_id = m_lu.Spinner_GetValue(fV(R.id.spinnerTaglia),
				m_arrTaglia, "id_taglia");
		peso = m_lu.View_getText(fV(R.id.txtPeso), true);
		tp_id = m_lu.Spinner_GetValue(fV(R.id.spinnerTipologia),
				m_arrTipologia, "id_tipologia");
		ut_id = m_lu.Spinner_GetValue(fV(R.id.spinnerUtilizzo),
				m_arrUtilizzo, "id_utilizzo");
		costo = m_lu.View_getText(fV(R.id.txtCostoDiAcquisto), true);

		if (ap.equalsIgnoreCase("") || ap.equals("0"))
			ap = "null";
		if (tmm.indexOf(" ") != -1)
			tmm = tmm.substring(0, tmm.indexOf(" "));
		if (tmkm.indexOf(" ") != -1)
			tmkm = tmkm.substring(0, tmkm.indexOf(" "));
		if (peso.indexOf(" ") != -1)
			peso = peso.substring(0, peso.indexOf(" "));
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE) {
			// Converto i valori
			peso = peso.equalsIgnoreCase("0") ? "null" : m_bikeSituation.GetKgFromPounds(peso) + "";
			tmkm = tmkm.equalsIgnoreCase("0") ? "" : m_bikeSituation
					.GetKmFromMiles(tmkm) + "";
		} else {
			peso = peso.equalsIgnoreCase("0") ? "null" : peso;
			tmkm = tmkm.equalsIgnoreCase("0") ? "" : tmkm;
		}

		tmm = tmm.equalsIgnoreCase("0") ? "" : tmm;
		costo = costo.equalsIgnoreCase("0") ? "null" : costo;

		// Brand, model, type, purchase date, production year, size and usage are required; weight
		// and cost may stay empty.
		boolean dataOK = !(msa.equals("null") || ap.equals("null")
				|| marcaEmpty || mo.trim().equals("") || tp_id.equals("") || tg_id
				.equals(""))
				&& (!ut_id.equals(""));
		/*
		 * OK se è selezionata la checkbox le cui viste sono abilitate debbo
		 * avere km e mesi
		 */
		boolean loadDataOK = !(((CheckBox) fV(R.id.chkUsata))
				.isChecked() && (tmkm.equals("") || tmm.equals("")));

		if (!dataOK) {
			ShowOneButtonDialog(
					getString(R.string.message_toast_necessario_inserire)
							+ "\n\n- " + getString(R.string.label_marca) + "\n- "
							+ getString(R.string.label_modello) + "\n- "
							+ getString(R.string.label_tipologia) + "\n- "
							+ getString(R.string.label_mese_anno_di_acquisto)
							+ "\n- " + getString(R.string.label_anno_di_produzione)
							+ "\n- " + getString(R.string.label_taglia) + "\n- "
							+ getString(R.string.label_utilizzo)
							+ "\n\n"
							+ getString(R.string.message_toast_per_poter_proseguire)
							+ ".", getString(R.string.buttons_chiudi),
					DIALOG_ALERT_ON_SAVE);
			return;
		}
		if (!loadDataOK) { // Per bici usata km e mesi sono obbligatori
			ShowOneButtonDialog(
					getString(R.string.message_toast_per_bici_usata_inserire_ecc_ec),
					getString(R.string.buttons_chiudi), DIALOG_ALERT_ON_SAVE);
			return;
		}

		int id = 0;
		// Scompongo la data di acquisto
		StringTokenizer st = new StringTokenizer(msa, "/");
		String mesemontaggio = st.nextToken();
		String annomontaggio = st.nextToken();
		boolean continua = true;
		if (marcaCustom) {
			Map<String,String> parameters = new HashMap<String,String>();
			parameters.put("brand", ma);
			FlurryUtils.flurryOnEvent("custom_brand_bike", parameters);
		}
		// setTransactionSuccessful is reached only when every step reports success, and
		// endTransaction and CloseDb run in finally in every case.
		m_db.OpenDb();
		try {
			m_db.beginTransaction();

			// Il nuovo id della bici è max(id)+1
			String maxidqry = "select max(id_bici) as maxid from ParcoBici";
			ArrayList<Hashtable<String, String>> idRes = m_db
					.ExecuteQuery(maxidqry);
			String maxid = DBUtils.getFirstValue(idRes, "maxid");
			id = (maxid.equals("") ? 0 : Integer.valueOf(maxid).intValue()) + 1;
			// Imposto i valori di default
			tmkm = tmkm.equals("") ? "0" : tmkm;
			tmm = tmm.equals("") ? "0" : tmm;
			ma = ma.trim();
			mo = mo.trim();
			// Padding dei parametri con X, in modo che per il codice
			// univoco siano di lunghezza almeno 3
			String maCodice = ma;
			while (maCodice.length() < 3) {
				maCodice += "X";
			}
			String moCodice = mo;
			while (moCodice.length() < 3) {
				moCodice += "X";
			}
			long time = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
			// The code joins the uppercased first three letters of brand and model with the size
			// id, the production year and the purchase year and month.
			String codice = maCodice.substring(0, 3).toUpperCase(Locale.getDefault())
					+ moCodice.substring(0, 3).toUpperCase(Locale.getDefault()) + tg_id + ap + annomontaggio + mesemontaggio;
			String unique_bike_id = null;
			// The current time in milliseconds is prefixed to the code, and the loop repeats until
			// no ParcoBici row has the same id; apostrophes are doubled for the SQL literal.
			do {
				time = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
				unique_bike_id = time + codice.replace("'", "''");
			} while (m_db.ExecuteQuery("select 1 from parcobici where unique_bike_id = '" + 	unique_bike_id + "'").size() > 0);
			String qries = "insert into ParcoBici "
					+ "( id_bici, id_taglia, id_utilizzo ,  id_tipologia,  marca, modello, annoproduzione,  annoacquisto,  "
					+ "meseacquisto,  peso, costoacquisto,  note, usatakm, usatamesi,unique_bike_id,venduta,dismessa) values ( "
					+ id
					+ ","
					+ tg_id
					+ ","
					+ ut_id
					+ ","
					+ tp_id
					+ ","
					+ "'"
					+ MiscUtils
							.cambiaApici(ma)
					+ "'"
					+ ","
					+ "'"
					+ MiscUtils
							.cambiaApici(mo)
					+ "'"
					+ ","
					+ ap
					+ ","
					+ annomontaggio
					+ ","
					+ mesemontaggio
					+ ","
					+ "'"
					+ peso + "','" + costo + "'," + "'',"
					+ tmkm + "," + tmm + ",'" + unique_bike_id + "','0','0'" + ")";
			// continua carries the outcome of each step, and each later step runs only when the
			// earlier ones succeeded.
			continua = m_db.ExecuteUpdate(qries);
			if (continua) {
				// Carico la dotazione di serie
				continua = this.CaricaComponentiStandard(id, ut_id, tp_id,
						mesemontaggio, annomontaggio, tmkm, tmm);
				if(continua)
				{
					Calendar ca = MiscUtils.getCalendar();
					// Records the current time as the last backup with interval 'M'; the result of
					// this insert does not change continua.
					Long backupInterval = DBUtils.getRightMillisIns(ca.get(Calendar.YEAR) + "",	(ca.get(Calendar.MONTH) + 1) + "",	ca.get(Calendar.DAY_OF_MONTH) + "", ca.get(Calendar.HOUR_OF_DAY) + "", ca.get(Calendar.MINUTE) + "");
					qries = "insert into schedulebackup (id_bici, ts_last_backup, interval) values (" + id + "," + backupInterval + ", 'M' ) ";
					m_db.ExecuteUpdate(qries);
				}
				// Carico il chilometraggio degli anni
				if (continua)
					continua = this.CaricaAnni("" + id,
							Integer.parseInt(annomontaggio));
				if (continua)
					m_db.setTransactionSuccessful();

			}

		} catch (Exception e) {
			// An exception skips setTransactionSuccessful and leads to the failure toast below.
			continua = false;
			e.printStackTrace();
			SuperExceptionHandler.LogException(this.getApplicationContext(), e);
		} finally {
			m_db.endTransaction();
			m_db.CloseDb();
		}
		String mbb = getString(R.string.label_La)
				+ " "
				+ ma
				+ " "
				+ mo
				+ " "
				+ (ap.equals("null") ? "" : ap)
				+ "\n\n"
				+ getString(R.string.label_Ora_e_nel_tuo_parco_bici)
				+ "\n\n"
				+ getString(R.string.label_Nella_lista_delle_tue_bikes_premila_a_lungo);
		// A used bike needs its situation generated first, so the message is stored for the
		// listener. A new bike shows it at once with id 1, whose OK returns to the bike park.
		if (((CheckBox) fV(R.id.chkUsata)).isChecked(
				)
				&& continua) {
			m_endOfWorkMessage = mbb;
			m_bikeSituation.GenerateBikeSituation("" + id);
		} else if (continua)
			// id diverso da DIALOG_ALERT_ON_SAVE: alla chiusura si torna al parco bici
			ShowOneButtonDialog(mbb, getString(R.string.buttons_chiudi),
					1);
		else
			MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));

	}

	/**
	 * Copies every component listed in dotazioneiniziale for this usage and type from Componenti
	 * into ElencoComponenti for the new bike. The mounting date is day 1 of the purchase month at
	 * 0:00, with all three view flags set to 1, the used-bike km and months, and
	 * componente_originale set to 1. The timestamp comes from DBUtils.getRightMillisIns with the
	 * purchase year and month and fixed remaining arguments, and the method returns the success
	 * flag of ExecuteUpdate.
	 */
	private boolean CaricaComponentiStandard(int id_bici, String ut_id,
			String tp_id, String mm, String aa, String kmu,
			String mu) {
		String query = "";
		query = "insert into ElencoComponenti "
				+ "(id_bici, id_componente, id_macrotipocomponente, annomontaggio, mesemontaggio, giornomontaggio, "
				+ "oramontaggio, minutomontaggio, descrizione, vediinfo, vedisost, vediattn , usatokm, usatomesi, componente_originale, timestamp) "
				+ "select "
				+ id_bici
				+ ",id_componente,id_macrotipocomponente,"
				+ aa
				+ ","
				+ mm
				+ ",1,0,0,"
				+ "descrizione, 1, 1, 1,"
				+ kmu
				+ ","
				+ mu
				+ ",1, " + DBUtils.getRightMillisIns(aa, mm, "1", "2", "3") + " "
				+ "from Componenti where id_componente in "
				+ "(select id_componente from dotazioneiniziale where id_utilizzo = "
				+ ut_id + " and id_tipologia = " + tp_id + ")";

		return m_db.ExecuteUpdate(query);
	}

	/**
	 * Hands the range from the base year to the current year to MileageUtils.insertYears on the
	 * same database connection, so the rows join the open transaction of SalvaDati, and returns
	 * its result.
	 */
	private boolean CaricaAnni(String bici_id, int AnnoDiBase) {
		int anno_corrente;
		
		anno_corrente = MiscUtils.getCalendar().get(Calendar.YEAR);
		MileageUtils MU = new MileageUtils(this.m_db);
		// lo faccio per tutti gli anni anche se la bici è nuova
		return MU.insertYears(bici_id, AnnoDiBase, anno_corrente);
	}
	
}
