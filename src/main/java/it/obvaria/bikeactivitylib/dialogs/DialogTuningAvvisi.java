/*
 * Shows one maintenance alert of a bike component and lets the user rescale its default interval
 * with a ten-step seek bar. onCreate reads the alert id and a previous value from the passed
 * parameters. CaricaDati then loads the component name, the alert row and the degradation
 * coefficient, converts the interval, and places the bar on the saved custom step or on the
 * default step. Each bar move goes through SetBarAndValue to ChangeBarVisibility and
 * ImpostaValore, which update m_customInterval and CUSTOM_PROGRESS. Confirm runs SalvaDati and
 * then asks m_bikeSituation to regenerate; the listener registered in CaricaDati toasts the
 * outcome and closes the dialog.
 */
package it.obvaria.bikeactivitylib.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DialogTuningAvvisi extends CustomActivity {
	private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10;
	private String m_descAlert, m_descComponente;
	/**
	 * Interval after the degradation increment and unit conversion; it is compared with
	 * m_customInterval to pick the custom icon and to decide whether SalvaDati inserts a row.
	 */
	private double m_originalInterval = 0.0;
	private double m_customInterval = 0.0;
	/**
	 * Step whose value reproduces the original interval; it becomes interval minus one below 6,
	 * because low-values mode shows progress plus one (interval 4 gives step 3, which shows 4).
	 */
	private int DEFAULT_PROGRESS = 4;
	/**
	 * -1 means no saved custom step; it is loaded from progress_custom, updated by ImpostaValore
	 * and saved as index_progress.
	 */
	private int CUSTOM_PROGRESS = -1;
	private boolean m_lowValues = false;
	/**
	 * Highest bar step, so the bar has ten positions (0 to 9), one per level image.
	 */
	private static final int MAX_VALUE = 9;
	public final static String ID_SCADENZA = "IDSCADENZA";
	public final static String VALORE_PRECEDENTE = "VALOREPRECEDENTE";

	private String m_idScadenza = "";
	private BigDecimal m_coeffDegrado;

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
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These flags are assigned before super.onCreate, which runs with whatever values they
		// hold at that moment.
		m_isADialogThemeActivity = true;
		m_hideTitle = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tuningavvisi);
		FlurryUtils.flurryInsertActivity("DialogTuningAvvisi");
		iv1 = (ImageView) fV(R.id.imgLevel1);
		iv2 = (ImageView) fV(R.id.imgLevel2);
		iv3 = (ImageView) fV(R.id.imgLevel3);
		iv4 = (ImageView) fV(R.id.imgLevel4);
		iv5 = (ImageView) fV(R.id.imgLevel5);
		iv6 = (ImageView) fV(R.id.imgLevel6);
		iv7 = (ImageView) fV(R.id.imgLevel7);
		iv8 = (ImageView) fV(R.id.imgLevel8);
		iv9 = (ImageView) fV(R.id.imgLevel9);
		iv10 = (ImageView) fV(R.id.imgLevel10);
		// The alert id is concatenated directly into the SQL of CaricaDati and SalvaDati, so it
		// must be present in the passed parameters.
		m_idScadenza = m_parametriPassati.getString(ID_SCADENZA);
		m_decodifiche = new Decodifiche(getResources());

		CaricaDati();
		// This runs after CaricaDati, so the passed previous value replaces the text ImpostaValore
		// just wrote, until the bar next moves.
		String valorePrecedente = m_parametriPassati
				.getString(VALORE_PRECEDENTE);
		m_lu.TextView_SetText(findViewById(R.id.txtIntervallo),
				valorePrecedente);
		ApplyDialogStyle(DialogTuningAvvisi.this);

	}

	/**
	 * Fills the level images bottom-up: iv10 shows from step 0 and iv1 only at step 9; step 4, for
	 * example, shows iv10 through iv6.
	 */
	private void ChangeBarVisibility(int progress) {
		iv10.setVisibility((progress >= 0) ? View.VISIBLE : View.INVISIBLE);
		iv9.setVisibility((progress >= 1) ? View.VISIBLE : View.INVISIBLE);
		iv8.setVisibility((progress >= 2) ? View.VISIBLE : View.INVISIBLE);
		iv7.setVisibility((progress >= 3) ? View.VISIBLE : View.INVISIBLE);
		iv6.setVisibility((progress >= 4) ? View.VISIBLE : View.INVISIBLE);
		iv5.setVisibility((progress >= 5) ? View.VISIBLE : View.INVISIBLE);
		iv4.setVisibility((progress >= 6) ? View.VISIBLE : View.INVISIBLE);
		iv3.setVisibility((progress >= 7) ? View.VISIBLE : View.INVISIBLE);
		iv2.setVisibility((progress >= 8) ? View.VISIBLE : View.INVISIBLE);
		iv1.setVisibility((progress < MAX_VALUE) ? View.INVISIBLE
				: View.VISIBLE);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void CaricaDati() {

		super.CaricaDati();
		m_db.OpenDb();

		try {
			String query = "select descrizione, marca, modello, translation from ElencoComponenti, LangComponenti where ElencoComponenti.id_componente = LangComponenti.id_componente and id_bici = "
					+ m_idBici
					+ "  and id_lang = "
					+ ml.getCurLang()
					+ " and ElencoComponenti.id_componente = " + m_idComponente;
			m_arrDati = m_db.ExecuteQuery(query);
			// getFirstValue reads from the first row of m_arrDati, here the component joined with
			// its translation in the current language.
			m_descComponente = getFirstValue("translation");
			m_lu.TextView_SetText(fV(R.id.txtComponente),
					m_descComponente);
			m_lu.SetLocalizedText(fV(R.id.labelModificaScadenza),
					getString(R.string.label_modifica_scadenza));
			// Cleared so that m_arrDati then holds only the alert rows, from which notice,
			// intervallo, tipo_intervallo and tipo_scadenza are read.
			m_arrDati.clear();

			// The ifnull subquery yields the saved index_progress, or -1 when the bike has no
			// custom row for this alert.
			query = "select scadenzacomponenti.*, translation notice, ifnull((select index_progress from ScadenzeCustom where id_scadenza = "
					+ m_idScadenza
					+ " and id_componente = scadenzacomponenti.id_componente and id_bici = "
					+ m_idBici
					+ " ),-1) progress_custom "
					+ "from scadenzacomponenti, langscadenzacomponenti where langscadenzacomponenti.id_scadenza = scadenzacomponenti.id_scadenza and "
					+ "scadenzacomponenti.id_componente = "
					+ m_idComponente
					+ " and id_lang = "
					+ ml.getCurLang()
					+ " and scadenzacomponenti.id_scadenza = "
					+ m_idScadenza
					+ " order by tipo_scadenza desc";

			m_arrDati = m_db.ExecuteQuery(query);

			query = "select coeff_incremento_degrado from utilizzo, parcobici where utilizzo.id_utilizzo = parcobici.id_utilizzo and id_bici = "
					+ m_idBici;
			// Takes the first row of the coefficient query; if there is none, the exception is
			// logged below and m_coeffDegrado stays null.
			m_coeffDegrado = new BigDecimal((String) ((Hashtable) m_db
					.ExecuteQuery(query).get(0)).get("coeff_incremento_degrado"));

		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);

		} finally {
			m_db.CloseDb();
		}
		m_descAlert = getFirstValue("notice");
		m_lu.TextView_SetText(findViewById(R.id.txtAvviso), "<B>" + m_descAlert
				+ "</B>");
		BigDecimal intervallo = new BigDecimal(getFirstValue("intervallo"));
		String TipoIntervallo = getFirstValue("tipo_intervallo");
		CUSTOM_PROGRESS = Integer.parseInt(m_arrDati.get(0).get(
				"progress_custom"));
		m_lu.TextView_SetText(fV(R.id.labelOgni), getString(R.string.label_ogni));
		final SeekBar sbar = (SeekBar) fV(R.id.seekBar);

		sbar.setMax(MAX_VALUE);
		// The default interval is first raised by the bike's degradation coefficient, and only
		// then converted for display.
		intervallo = m_bikeSituation.getIncrementedInterval(intervallo, TipoIntervallo, m_coeffDegrado);
		
		// Intervals of type "M" are counts of months, so the unit label is hidden and the integer
		// part is kept; distances are converted to the user's unit system.
		if (getFirstValue("tipo_intervallo").equals("M")) {
			findViewById(R.id.labelUniMis).setVisibility(View.INVISIBLE);
			this.m_originalInterval = intervallo.intValue();
		} else {
			m_lu.TextView_SetText(findViewById(R.id.labelUniMis), m_globals
					.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia));
			this.m_originalInterval = m_bikeSituation
					.GetConvertedDistanceOnDouble(intervallo);
		}
		// Short intervals switch to one unit per step; an interval of 3, for example, gives
		// DEFAULT_PROGRESS 2, which ImpostaValore shows as 3.
		if (m_originalInterval < 6) {
			m_lowValues = true;
			DEFAULT_PROGRESS = ((int) m_originalInterval) - 1;
		}

		// A saved step is restored by recomputing its value from the step index; the stored valore
		// column is not read back.
		if (CUSTOM_PROGRESS != -1) {
			sbar.setProgress(CUSTOM_PROGRESS);
			ChangeBarVisibility(CUSTOM_PROGRESS);
			ImpostaValore(CUSTOM_PROGRESS);
		} else {
			sbar.setProgress(DEFAULT_PROGRESS);
			ChangeBarVisibility(DEFAULT_PROGRESS);
			ImpostaValore(DEFAULT_PROGRESS);
		}
		sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Both callbacks perform the same update, and onProgressChanged also fires for
				// programmatic setProgress calls such as reset.
				SetBarAndValue(seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				SetBarAndValue(progress);
			}
		});
		// The dialog closes only through this listener, after regeneration reports back; a failed
		// save only toasts and leaves it open.
		m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {

			@Override
			public void onUpdateMessagesFinished(boolean valore) {
				if (valore) {
					MessageToast(getString(R.string.message_toast_impostazioni_salvate));
				} else {
					MessageToast(getString(R.string.message_toast_impostazioni_non_salvate));
				}
				finish();
			}
		});

	}

	private void SetBarAndValue(int progress) {
		ChangeBarVisibility(progress);
		ImpostaValore(progress);

	}

	/**
	 * Scales the original interval linearly by step: with an original of 1000 and DEFAULT_PROGRESS
	 * 4, step 2 gives 1000*2/4 = 500. divide(x, 0) keeps the dividend's scale and rounds with mode
	 * 0 (ROUND_UP).
	 */
	private void ImpostaValore(int progress) {
		double intervalloCorrente = 0;
		if (!m_lowValues) {
			intervalloCorrente = new BigDecimal(m_originalInterval).multiply(
					new BigDecimal(progress)).divide(
					new BigDecimal(DEFAULT_PROGRESS), 0).doubleValue();
			// fall back to half of the next step when the value is not
			// positive, and at least 1
			if (intervalloCorrente <= 0) {
				// Step 0 yields 0, so it falls back to half of step 1's value: with 1000,
				// 1000*1/4/2 = 125, and never less than 1.
				intervalloCorrente = new BigDecimal(m_originalInterval)
						.multiply(new BigDecimal(progress + 1)).divide(
								new BigDecimal(DEFAULT_PROGRESS), 0).divide(new BigDecimal(2), 0).doubleValue();
				if (intervalloCorrente <= 0) {
					intervalloCorrente = 1;
				}

			}
			// Step 0's fallback can produce 1, so a 1 at step 1 is raised to 2 to keep the two
			// steps distinct.
			if (progress == 1 && intervalloCorrente == 1) {
				intervalloCorrente = intervalloCorrente + 1;
			}
		} else { // low values
			intervalloCorrente = (progress + 1);
		}
		m_customInterval = intervalloCorrente;
		CUSTOM_PROGRESS = progress;
		String customInterval = "";
		// Month intervals are shown as years and months text via m_decodifiche; distances go
		// through DoubleToString.
		if (getFirstValue("tipo_intervallo").equals("M")) {
			customInterval = m_decodifiche.getAnniMesiUtilizzo(new BigDecimal(
					m_customInterval).intValue());
		} else {
			customInterval = this.m_bikeSituation
					.DoubleToString(m_customInterval);
		}

		m_lu.TextView_SetText(findViewById(R.id.txtIntervallo), customInterval);
		Drawable res = null;
		ImageView iv = (ImageView) findViewById(R.id.imgAvviso);
		// tipo_scadenza 0, 1 or 2 selects the dot colour, with the custom variant whenever the
		// value differs from the original; any other type leaves res null and clears the image.
		switch (Integer.parseInt(getFirstValue("tipo_scadenza"))) {
		case 0:
			res = getResources().getDrawable(
					m_originalInterval != m_customInterval ? R.drawable.pallino_info_custom
							: R.drawable.pallino_info);
			break;
		case 1:
			res = getResources().getDrawable(
					m_originalInterval != m_customInterval ? R.drawable.pallino_arancione_custom
							: R.drawable.pallino_arancione);
			break;
		case 2:
			res = getResources().getDrawable(
					m_originalInterval != m_customInterval ? R.drawable.pallino_rosso_custom
							: R.drawable.pallino_rosso);
			break;
		default:
			break;
		}

		iv.setImageDrawable(res);
	}

	/**
	 * Reset only moves the bar back to the default step; nothing is stored until Confirm.
	 */
	public void ButtonClickHandler(View v) {
		if (v.getId() == R.id.btnConferma) {
			if (SalvaDati()) {
				m_bikeSituation.GenerateBikeSituation(m_idBici, m_idComponente);
			} else {
				MessageToast(getString(R.string.message_toast_impostazioni_non_salvate));
			}
		} else if (v.getId() == R.id.btnReset) {
			final SeekBar sbar = (SeekBar) fV(R.id.seekBar);
			sbar.setProgress(DEFAULT_PROGRESS);
			ChangeBarVisibility(DEFAULT_PROGRESS);
			ImpostaValore(DEFAULT_PROGRESS);
		}
	}

	/**
	 * Deletes the existing custom row first, so each bike, component and alert has at most one; a
	 * new row is inserted only when the value differs from the original. Imperial values are
	 * stored converted back to km, and index_progress lets CaricaDati restore the bar. Any
	 * exception returns false.
	 */
	public boolean SalvaDati() {

		m_db.OpenDb();
		boolean sts = true;
		try {
			String query = "delete from ScadenzeCustom where id_bici = "
					+ m_idBici + " and id_componente = " + m_idComponente
					+ " and id_scadenza = " + m_idScadenza;
			sts = m_db.ExecuteUpdate(query);
			if (sts && m_originalInterval != m_customInterval) {
				if (getFirstValue("tipo_intervallo").equals("M")) {
					query = "insert into ScadenzeCustom (id_bici, id_componente, id_scadenza, valore, index_progress )values ("
							+ m_idBici
							+ ","
							+ m_idComponente
							+ ","
							+ m_idScadenza
							+ ","
							+ m_customInterval
							+ "," + CUSTOM_PROGRESS + ")";
				} else {
					query = "insert into ScadenzeCustom (id_bici, id_componente, id_scadenza, valore, index_progress )values ("
							+ m_idBici
							+ ","
							+ m_idComponente
							+ ","
							+ m_idScadenza
							+ ","
							+ (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE ? (""
									+ m_bikeSituation
											.GetKmFromMiles(""
													+ m_customInterval))
									: ("" + m_customInterval))
							+ "," + CUSTOM_PROGRESS + ")";
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("Bici", m_descBici);
				params.put("Componente", m_descComponente);
				params.put("Coeff.Degrado", "" + m_coeffDegrado);
				params.put("Scadenza", m_descAlert);
				params.put("ValorePredefinito", "" + m_originalInterval);
				params.put("ValoreCustom", "" + m_customInterval);
				// The analytics event is logged before the insert runs, so it is recorded even if
				// the insert then fails.
				FlurryUtils.flurryOnEvent("custom_alert_set", params);
				sts = m_db.ExecuteUpdate(query);
			}
		} catch (Exception e) {
			sts = false;
		} finally {
			m_db.CloseDb();
		}

		return sts;
	}
}
