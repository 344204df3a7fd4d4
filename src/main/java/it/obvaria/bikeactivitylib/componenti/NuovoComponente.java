/*
 * Screen for adding a component to the current bike. It loads the bike's purchase month and the
 * component's localized description and macro type. The user fills in brand, model, fitting date,
 * purchase date, cost and used-part values through dialogs and number-input activities. Results
 * return through the DialogPressedButtonOk overloads and onActivityResult, which show display text
 * while keeping the raw dates for saving. SalvaDati validates the input, replaces or moves aside
 * any existing row for the component, inserts the new row and regenerates the bike situation,
 * whose listener reports the outcome.
 */
package it.obvaria.bikeactivitylib.componenti;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBRicambi;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class NuovoComponente extends CustomActivity {

	/**
	 * Validation alerts use this id; the single-argument DialogPressedButtonOk treats id 1 as
	 * "stay on the form".
	 */
	private final static int DIALOG_ALERT_ON_SAVE = 1;
	private final static int DIALOG_DATETIME_MONTAGGIO = 1;
	private final static int DIALOG_KMUSO = 4;
	private final static int DIALOG_MESIUSO = 5;
	private final static int DIALOG_MARCA = 6;
	private final static int DIALOG_MARCA_INPUT_TEXT = 7;
	private final static int DIALOG_MODELLO = 9;

	public static final String MARCA_PRECEDENTE = "MarcaPrec";
	public static final String MODELLO_PRECEDENTE = "ModelloPrec";

	/**
	 * True only when the brand was typed by hand rather than picked from the list; SalvaDati then
	 * sends a custom_brand_component analytics event.
	 */
	boolean marcaCustom;

	/**
	 * Display flags copied verbatim into the inserted row; onCreate sets all three to "1".
	 */
	String m_vediinfo, m_vedisost, m_vediattn;

	String m_idComponente, m_macroTipo;

	/**
	 * Bike purchase year and month, loaded in onCreate; they stay -1 if that query fails.
	 */
	int annoBike = -1, meseBike = -1;

	/**
	 * Raw picker output kept for saving; the text fields may show a reordered form for language 1.
	 */
	String dateTimeMontaggio = "", dateAcquisto = "";

	ArrayList<Hashtable<String, String>> m_arrTipoComponente;

	/**
	 * Scroll offset saved in onPause; -1 means nothing has been saved yet, so onResume does not
	 * scroll.
	 */
	int m_lastScrollPosition = -1;

	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.onStartSession(this,
					LibProjectConstants.FLURRY_APP_ID);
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
		this.ElencoComponenti(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(this.getApplicationContext(),
				"NuovoComponente.onConfigurationChanged");
		setContentView(R.layout.nuovocomponente);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
		onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nuovocomponente);

		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(
				this.getApplicationContext()));

		FlurryUtils.flurryInsertActivity("NuovoComponente" + m_portrait);

		// The component id arrives in the launch parameters and is concatenated unquoted into the
		// queries below and the final insert.
		m_idComponente = m_parametriPassati.getString("nuovo_id_componente");
		m_db.OpenDb();
		try {
			// Takes row 0, so the bike must exist in parcobici; an empty result throws and is
			// caught below, leaving annoBike and meseBike at -1.
			Hashtable<String, String> hash = (Hashtable<String, String>) m_db
					.ExecuteQuery(
							"select annoacquisto,meseacquisto from parcobici where id_bici = "
									+ m_idBici).get(0);

			annoBike = Integer.valueOf(hash.get("annoacquisto"));
			meseBike = Integer.valueOf(hash.get("meseacquisto"));

			String strQ = "select translation descrizione, id_macrotipocomponente "
					+ "from Componenti, LangComponenti "
					+ "where Componenti.id_componente = LangComponenti.id_componente "
					+ " and id_lang = "
					+ ml.getCurLang()
					+ " and Componenti.id_componente = "
					+ m_idComponente + " order by translation";

			// m_arrDati is inherited state; getFirstValue("descrizione") in CaricaDati reads from
			// it.
			m_arrDati = m_db.ExecuteQuery(strQ);

			m_macroTipo = m_arrDati.get(0).get("id_macrotipocomponente");

			m_vediinfo = "1";
			m_vedisost = "1";
			m_vediattn = "1";
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			// The connection is closed whether or not the queries succeed.
			m_db.CloseDb();
		}
		
		// GenerateBikeSituation, called at the end of SalvaDati, finishes by invoking this
		// listener. The resulting dialog's OK then goes through DialogPressedButtonOk(int).
		m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {

			@Override
			public void onUpdateMessagesFinished(boolean success) {
				if (success)

					ShowOneButtonDialog(
							getString(R.string.dialog_componente_aggiunto),
							getString(R.string.buttons_chiudi));
				else
					ShowOneButtonDialog(
							getString(R.string.dialog_componente_non_aggiunto),
							getString(R.string.buttons_chiudi));
			}
		});
		
		CaricaDati();
	}

	@Override
	public void CaricaDati() {
		super.CaricaDati();

		m_lu.SetLocalizedHint(this.fV(R.id.txtMarca),
				this.getString(R.string.label_marca));
		m_lu.SetLocalizedHint(this.fV(R.id.txtModello),
				this.getString(R.string.label_modello));
		m_lu.SetLocalizedHint(this.fV(R.id.txtDateTimeMontaggio),
				this.getString(R.string.label_data_montaggio));

		m_lu.SetLocalizedText(fV(R.id.labelAcquistatoUsato),
				getString(R.string.label_acquistato_usato));

		// The used-distance hint follows the unit system; SalvaDati converts imperial values back
		// to km.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {

			m_lu.SetLocalizedHint(this.fV(R.id.txtUsatoKm),
					this.getString(R.string.label_usato_km));
		} else {
			m_lu.SetLocalizedHint(this.fV(R.id.txtUsatoKm),
					this.getString(R.string.label_usato_miglia));
		}

		m_lu.SetLocalizedHint(this.fV(R.id.txtUsatoMesi),
				this.getString(R.string.label_usato_mesi));

		m_lu.SetLocalizedHint(this.fV(R.id.txtDataDiAcquisto),
				this.getString(R.string.label_data_di_acquisto));
		m_lu.SetLocalizedHint(this.fV(R.id.txtCostoDiAcquisto),
				this.getString(R.string.label_costo_di_acquisto));

		m_lu.TextView_SetText(this.fV(R.id.txtDateOriOnBike),
				m_decodifiche.decodificaMese(meseBike) + " " + annoBike);

		m_lu.TextView_SetText(this.fV(R.id.txtBici), "<B>" + m_descBici
				+ "</B>");

		m_lu.TextView_SetText(this.fV(R.id.txtComponente),
				getFirstValue("descrizione"));

		View v = this.fV(R.id.txtMarca);
		// A null tag marks "no brand chosen"; only a brand picked or typed in a dialog sets it to
		// "OK", and SalvaDati checks this.
		v.setTag(null);
		m_lu.TextView_SetText(v, "");

		m_lu.TextView_SetText(this.fV(R.id.txtModello), "");

		// Used-part fields start disabled until the chkUsato checkbox is ticked.
		SetViewsUsato(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables every field that TextViewClickHandler made unclickable while its dialog or
		// input activity was open.
		this.fV(R.id.txtMarca).setClickable(true);
		this.fV(R.id.txtModello).setClickable(true);
		this.fV(R.id.txtDateTimeMontaggio).setClickable(true);
		this.fV(R.id.txtDataDiAcquisto).setClickable(true);
		this.fV(R.id.txtCostoDiAcquisto).setClickable(true);
		this.fV(R.id.txtUsatoKm).setClickable(true);
		this.fV(R.id.txtUsatoMesi).setClickable(true);

		Handler h = new Handler();
		// Posted to run after onResume returns, so the scroll view is restored once the restored
		// layout is in place.
		h.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (m_lastScrollPosition != -1)

						((ScrollView) fV(R.id.scrollView1))
								.smoothScrollTo(0, m_lastScrollPosition);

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
		// Saved here so that returning from a number-input activity, or a rotation, keeps the
		// user's place in the form.
		m_lastScrollPosition = ((ScrollView) fV(R.id.scrollView1))
				.getScrollY();
		MyLog.d(this.getApplicationContext(), "onPause - LastScrollPosition: "
				+ m_lastScrollPosition);
	}

	public void CheckBoxClickHandler(View view) {

		if (view.getId() == R.id.chkUsato) {
			CheckBox chkBox = (CheckBox) view;

			SetViewsUsato(chkBox.isChecked());

		} else if (view.getId() == R.id.chkComponenteOriginale) {
			CheckBox chkBox = (CheckBox) view;

			SetViewsOriginale(chkBox.isChecked());
		}
	}

	/**
	 * Exactly one of the two date views is visible: the bike's original purchase month for an
	 * original part, or the editable fitting date otherwise.
	 */
	private void SetViewsOriginale(boolean originale) {
		if (originale) {
			this.fV(R.id.txtDateOriOnBike).setVisibility(View.VISIBLE);
			this.fV(R.id.txtDateTimeMontaggio).setVisibility(
					View.INVISIBLE);

		} else {
			this.fV(R.id.txtDateOriOnBike).setVisibility(View.INVISIBLE);
			this.fV(R.id.txtDateTimeMontaggio).setVisibility(
					View.VISIBLE);
		}
	}

	private void SetViewsUsato(boolean usato) {
		this.fV(R.id.txtUsatoKm).setEnabled(usato);
		this.fV(R.id.txtUsatoMesi).setEnabled(usato);

	}

	/**
	 * Each branch disables its field before opening the input, so a double tap cannot open two
	 * dialogs. onResume, or the DIALOG_MODELLO result, re-enables it.
	 */
	public void TextViewClickHandler(View view) {

		try {
			String value = m_lu.View_getText(view);

			Bundle params = new Bundle();

			if (view.getId() == R.id.txtDateTimeMontaggio) {
				this.fV(view.getId()).setClickable(false);

				ShowDialogAskForDateTime(
						this.getString(R.string.label_data_montaggio), value,
						DIALOG_DATETIME_MONTAGGIO);
			} else if (view.getId() == R.id.txtUsatoKm) {
				this.fV(view.getId()).setClickable(false);
				if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {

					// An empty field is offered as "0000" to the number dialog; the result comes
					// back as dialog id 4.
					ShowDialogAskForNumber6(
							this.getString(R.string.label_km_gia_percorsi),
							value.equals("") ? "0000" : value, DIALOG_KMUSO,
							false, true);
				} else {
					ShowDialogAskForNumber6(
							this.getString(R.string.label_miglia_gia_percorse),
							value.equals("") ? "0000" : value, DIALOG_KMUSO,
							false, true);
				}
			} else if (view.getId() == R.id.txtUsatoMesi) {
				this.fV(view.getId()).setClickable(false);

				ShowDialogAskForNumber3(
						this.getString(R.string.label_mesi_di_utilizzo),
						value.equals("") ? "0000" : value, DIALOG_MESIUSO);
			} else if (view.getId() == R.id.txtDataDiAcquisto) {

				this.fV(view.getId()).setClickable(false);

				// Request code 99993 is matched in onActivityResult to fill the purchase date.
				this.ShowDialogAskForDate(
						this.getString(R.string.label_data_di_acquisto),
						value.equals("") ? "" : value,
						99993);
			} else if (view.getId() == R.id.txtCostoDiAcquisto) {
				this.fV(R.id.txtCostoDiAcquisto).setClickable(false);
				params.putString("Title",
						this.getString(R.string.label_costo_di_acquisto));
				params.putString("LangCode", "" + ml.getCurLang());
				// Cost allows decimals and up to 7 digits; request code 99994 routes the returned
				// value to txtCostoDiAcquisto.
				params.putString("DecimalsAllowed", "true");
				params.putString("MaxDigits", "7");

				params.putString("LastValue", value);
				StartActivityForResult(ToolInsNumber.class,
						ToolInsNumberPortrait.class, params,
						99994);
			} else if (view.getId() == R.id.txtMarca) {

				this.fV(R.id.txtMarca).setClickable(false);

				String strMarche = getPartsBrands();
				// The brand list is pipe-separated; a trailing pipe would produce an empty entry
				// when split.
				if (strMarche.endsWith("|"))
					strMarche = strMarche.substring(0, strMarche.length() - 1);

				// aggiungo il valore attuale (che è soggetto a first-upper
				// rest-lower)
				// anche se non c'è

				String newV = MiscUtils.FirstUpperRestLower(value);

				// Wrapping both sides in pipes makes the test match whole entries only. For
				// example, with "Shimano|Sram" and value "Campagnolo", "|shimano|sram|" has no
				// "|campagnolo|", so it is appended. A value "Sra" would not falsely match inside
				// "|sram|".
				if (!newV.trim().equals("")
						&& ("|" + strMarche.toLowerCase() + "|")
								.indexOf("|" + newV.toLowerCase() + "|") == -1) {
					strMarche += "|" + newV;
				}

				// se non c'è aggiungo la marca della bici
				if (("|" + strMarche.toLowerCase() + "|").indexOf("|"
						+ m_globals.getMarcaBici().toLowerCase() + "|") == -1) {
					strMarche += "|" + m_globals.getMarcaBici();
				}

				String[] arrM = strMarche.split("\\|");

				// ordino le marche

				arrM = sortBrands(arrM);

				ShowDialogAskForBrand(this
						.getString(R.string.dialog_title_marca_del_componente),
						newV, arrM, DIALOG_MARCA);

			} else if (view.getId() == R.id.txtModello) {
				this.fV(R.id.txtModello).setClickable(false);

				ShowDialogAskForText(
						this.getString(R.string.label_modello), value,
						DIALOG_MODELLO);
			}

		} catch (Exception e) {
			FlurryAgent
					.onError("NuovoComponenteTextViewClick",
							"error msg: " + e.getMessage()
									+ "\nStacktrace: "
									+ MiscUtils.getStackTrace(e),
							"NuovoComponente");
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	public void ButtonClickHandler(View view) {
		if (view.getId() == R.id.btnSalva)
			SalvaDati();
	}

	@Override
	public void DialogPressedButtonOk(int idDialog) {
		super.DialogPressedButtonOk(idDialog);
		// Id 1 is the validation alert from SalvaDati, so closing it leaves the form open; any
		// other id returns to the component list.
		if (idDialog != 1)
			this.ElencoComponenti(false);
	}

	@Override
	public void DialogPressedButtonOk(int idDialog, String reason,
			String value, boolean fixed) {
		super.DialogPressedButtonOk(idDialog, reason, value, fixed);
		switch (idDialog) {
		case 1:
			// The unformatted value is kept for saving; only the displayed text is reordered
			// below.
			dateTimeMontaggio = reason;

			// For language 1 the first two date parts are swapped for display. The time is taken
			// from the first space onward. For example "05/03/2018 10:30" is shown as "03/05/2018
			// 10:30".
			if (ml.getCurLang() == 1 && !reason.equals("")) {
				String tOrig = reason
						.substring(reason.indexOf(" "), reason.length())
						.trim();
				String[] tmp = reason.replace(tOrig, "").trim().split("/");
				reason = tmp[1] + "/" + tmp[0] + "/" + tmp[2] + " " + tOrig;
			}

			if (reason.equals(""))
				m_lu.TextView_SetText(this.fV(R.id.txtDateTimeMontaggio),
						"");
			else
				m_lu.TextView_SetText(this.fV(R.id.txtDateTimeMontaggio),
						reason);
			break;
		case 4:
			// An empty or all-zero entry clears the field, which SalvaDati then reads as "0". For
			// example "0000" becomes "". "0150" is parsed as 150.0 and formatted by
			// DoubleToString.
			if (reason.equals(""))
				reason = "";
			else if (reason.replace("0", "").equals(""))
				reason = "";
			else
				reason = m_bikeSituation.DoubleToString(Double
						.valueOf(reason));
			m_lu.TextView_SetText(this.fV(R.id.txtUsatoKm), reason);
			break;
		case 5:
			if (reason.equals(""))
				reason = "";
			else if (reason.replace("0", "").equals(""))
				reason = "";
			else
				reason = "" + Integer.valueOf(reason);
			m_lu.TextView_SetText(this.fV(R.id.txtUsatoMesi), reason);
			break;
		case DIALOG_MARCA:
			View v = this.fV(R.id.txtMarca);
			if (reason.equals(""))
				v.setTag(null);
			else if (reason.equals("<BTN_ALTRO_PRESSED>")) {
				// last line pressed
				// ask for brand
				ShowDialogAskForText(
						this.getString(R.string.dialog_title_marca_del_componente),
						"", DIALOG_MARCA_INPUT_TEXT);
			} else {
				marcaCustom = false;
				v.setTag("OK");
				m_lu.TextView_SetText(v, reason);
			}

			break;
		case DIALOG_MARCA_INPUT_TEXT:
			v = this.fV(R.id.txtMarca);
			if (reason.equals(""))
				v.setTag(null);
			else {
				marcaCustom = true;
				// Typed brands are normalized with the same FirstUpperRestLower used when building
				// the list and when saving.
				String brandName = MiscUtils.FirstUpperRestLower(reason);
				reason = brandName;
				v.setTag("OK");
			}
			m_lu.TextView_SetText(this.fV(R.id.txtMarca), reason);
			if (m_dial != null)
				try {
					m_dial.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(this
							.getApplicationContext(), e);
				}

			break;
		case DIALOG_MODELLO:

			m_lu.TextView_SetText(this.fV(R.id.txtModello), reason);
			if (m_dial != null)
				try {
					m_dial.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(this
							.getApplicationContext(), e);
				}

			// This branch re-enables the model field itself instead of waiting for onResume.
			this.fV(R.id.txtModello).setClickable(true);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Results count only with code 99995; any other result code leaves the fields unchanged.
		if (resultCode == 99995) {
			Bundle extras = intent.getExtras();
			String strVal = (String) extras.get("ReturnedValue");
			switch (requestCode) {
			case 99994:
				m_lu.TextView_SetText(this.fV(R.id.txtCostoDiAcquisto),
						strVal);
				break;
			case 99993:
				View view = this.fV(R.id.txtDataDiAcquisto);
				dateAcquisto = strVal;
				// Same language-1 swap as the fitting date, but dateAcquisto keeps the unswapped
				// value for the insert.
				if (ml.getCurLang() == 1 && !strVal.equals("")) {
					String[] parts = strVal.split("/");
					strVal = parts[1] + "/" + parts[0] + "/" + parts[2] + " ";
				}
				m_lu.TextView_SetText(view, strVal);

				break;
			case 4:
				view = this.fV(R.id.txtUsataKm);
				m_lu.TextView_SetText(view, strVal);
				break;
			case 5:
				view = this.fV(R.id.txtUsataMesi);
				m_lu.TextView_SetText(view, strVal);
				break;
			default:
				break;
			}
		}
	}

	private void SalvaDati() {

		View view = this.fV(R.id.txtMarca);
		// Read from the tag, not the text, so only a brand confirmed through a dialog counts.
		boolean marcaNonImmessa = (view.getTag() == null);

		String marca = m_lu.View_getText(view);

		marca = MiscUtils.FirstUpperRestLower(marca);

		view = this.fV(R.id.txtModello);
		String modello = m_lu.View_getText(view);

		modello = MiscUtils.FirstUpperRestLower(modello);

		CheckBox chk = (CheckBox) this.fV(R.id.chkComponenteOriginale);

		String dataOraMontaggio;

		if (chk.isChecked()) {
			// The original part's fitting date is the first of the bike's purchase month at 00:00.
			// The day/month order matches the picker's stored output. For example, month 3 of
			// 2018 gives "01/03/2018 00:00" in every language.
			dataOraMontaggio = "01/" + (meseBike < 10 ? "0" : "")
					+ meseBike + "/" + annoBike + " 00:00";
		} else {
			// An empty fitting date becomes the text "null", which fails the validation below.
			dataOraMontaggio = dateTimeMontaggio;
			if (dataOraMontaggio.equalsIgnoreCase(""))
				dataOraMontaggio = "null";
		}

		String usatoKm = m_lu
				.View_getText(this.fV(R.id.txtUsatoKm), true);
		String usatoMesi = m_lu.View_getText(this.fV(R.id.txtUsatoMesi),
				true);
		String costoAcquisto = m_lu.View_getText(
				this.fV(R.id.txtCostoDiAcquisto), true);

		// Zero means "not entered" and becomes SQL NULL. Imperial distances are converted to km
		// before storing.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE) {

			if (!usatoKm.equalsIgnoreCase("0"))
				usatoKm = "" + m_bikeSituation.GetKmFromMiles(usatoKm);
			else
				usatoKm = "null";
		} else {
			if (usatoKm.equalsIgnoreCase("0"))
				usatoKm = "null";
		}

		if (usatoMesi.equalsIgnoreCase("0"))
			usatoMesi = "null";

		if (dateAcquisto.equalsIgnoreCase(""))
			dateAcquisto = "null";

		if (costoAcquisto.equalsIgnoreCase("0"))
			costoAcquisto = "null";

		// Fitting date, brand and model are required; the alert uses DIALOG_ALERT_ON_SAVE so the
		// form stays open.
		if (dataOraMontaggio.equals("null") || marcaNonImmessa
				|| modello.equals("")) {

			ShowOneButtonDialog(
					getString(R.string.dialog_necessario_inserire_dati_componente),
					getString(R.string.buttons_chiudi),
					DIALOG_ALERT_ON_SAVE);
			return;
		}

		CheckBox chkUsato = (CheckBox) this.fV(R.id.chkUsato);

		// A used part needs both distance and months. Since zero was mapped to "null" above, a
		// zero in either field is rejected.
		if (chkUsato.isChecked() && (usatoKm.equals("null") || usatoMesi.equals("null"))) {
			ShowOneButtonDialog(
					getString(R.string.dialog_per_componente_usato_bisogna_inserire),
					getString(R.string.buttons_chiudi),
					DIALOG_ALERT_ON_SAVE);
			return;
		}

		StringTokenizer t0, t1;

		// The date splits on "/" into the first, second and third parts, and the time on ":". The
		// first two parts are in day/month order in every language.
		t0 = new StringTokenizer(dataOraMontaggio.split(" ")[0], "/");

		String g, m, a, oo, mm;
		g = t0.nextToken();
		m = t0.nextToken();
		a = t0.nextToken();

		// Both the built original-part date and the picker output carry a space followed by HH:mm,
		// so index 1 exists.
		t1 = new StringTokenizer(dataOraMontaggio.split(" ")[1], ":");
		oo = t1.nextToken();
		mm = t1.nextToken();

		// salvo tutto

		String sql;

		String descrComp = m_lu.View_getText(this.fV(R.id.txtComponente));

		boolean isOK = false;
		m_db.OpenDb();

		try {

			// An original part replaces whatever row exists for this component on the bike.
			// Otherwise a mounted one is moved to spare parts first, and the insert runs only if
			// that move succeeds.
			if (chk.isChecked()) {
				// se è originale elimino il componente già presente
				isOK = m_db.ExecuteUpdate("delete from ElencoComponenti "
						+ "where id_bici = " + m_idBici
						+ " and id_componente = " + m_idComponente);
			} else if (m_db.ExecuteQuery(
					"select 1 from elencocomponenti  where id_bici = "
							+ m_idBici + " and id_componente = "
							+ m_idComponente).size() > 0) {
				// se è già montato lo sposto in ricambi
				DBRicambi ricambi = new DBRicambi(m_db);
				isOK = ricambi.SpostaComponenteInRicambi(m_idBici,
						m_idComponente);

			} else {
				isOK = true;
			}

			if (marcaCustom) {
				Map<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("brand", marca);
				FlurryUtils.flurryOnEvent("custom_brand_component",
						flurryParams);
			}

			if (isOK) {

				sql = "insert into ElencoComponenti "
						+ "(id_bici, id_componente, id_macrotipocomponente, "
						+ "annomontaggio, mesemontaggio, giornomontaggio, oramontaggio, minutomontaggio, ";

				sql += "descrizione, marca, modello, vediinfo, vedisost, vediattn , "
						+ "usatokm, usatomesi, dataacquisto, costoacquisto, timestamp, componente_originale "
						+ ")";

				sql += " values (";
				sql += "" + m_idBici + "," + m_idComponente + ","
						+ m_macroTipo + "," + a + "," + m + "," + g + ","
						+ oo + "," + mm + ",";
				// Free text is passed through cambiaApici before being placed inside single
				// quotes.
				sql += "'" + MiscUtils.cambiaApici(descrComp) + "',";
				sql += "'" + MiscUtils.cambiaApici(marca) + "',";
				sql += "'" + MiscUtils.cambiaApici(modello) + "',";
				sql += "" + m_vediinfo + "," + m_vedisost + "," + m_vediattn
						+ ",";
				// Unquoted, so the "null" text set above becomes SQL NULL and numbers go in as
				// numbers.
				sql += "" + usatoKm + "," + usatoMesi + ",";
				// A "null" purchase date or cost is written as SQL NULL; other values are quoted.
				sql += (dateAcquisto.equals("null") ? "null" : "'" + dateAcquisto + "'") + ","
						+ (costoAcquisto.equals("null") ? "null" : "'" + costoAcquisto + "'") + ", "
						+ DBUtils.getRightMillisIns(a, m, g, oo, mm) + ","
						+ (chk.isChecked() ? "1" : "0");

				sql += ")";

				// Any exception during the delete, move or insert leaves isOK false, or as it last
				// was, and the connection is closed in finally.
				isOK = m_db.ExecuteUpdate(sql);

			}

		} catch (Exception e) {

			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);

		} finally {
			m_db.CloseDb();
		}

		if (isOK) {

			// Success is reported through the listener registered in onCreate; failure shows only
			// a toast.
			m_bikeSituation.GenerateBikeSituation(m_idBici, m_idComponente);

		} else

			MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
	}
}
