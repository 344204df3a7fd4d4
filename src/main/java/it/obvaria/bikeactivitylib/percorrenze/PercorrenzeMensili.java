/*
 * Shows one bike's distance and elevation for each month of one year, with each month compared
 * against an earlier year, and lets the user edit a month's values or delete the whole year.
 * onCreate reads the year from the passed parameters and loads the comparison-year distances into
 * m_hashAnnoPrec. CaricaDati runs the month queries, fills the two elevation tables and binds
 * ItemsAdapter, which draws each row from those shared fields. Tapping a row opens a number dialog
 * and then a date/time dialog; DialogPressedButtonOk keeps the entered value in fields between the
 * two dialogs before AggiornaKm or AggiornaElev writes it. Data is reloaded through PostMessage or
 * the bike-situation listener.
 */
package it.obvaria.bikeactivitylib.percorrenze;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.skydoves.balloon.Balloon;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.MileageUtils;
import it.obvaria.bikeactivitylib.dialogs.DialogShare;
import it.obvaria.bikeactivitylib.dialogs.DialogSharePortrait;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.tools.ToolListNumber6rows;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class PercorrenzeMensili extends CustomActivity {
	/**
	 * Dialog ids passed to the dialog helpers and matched again in the DialogPressedButtonOk
	 * overloads to decide what the confirmed dialog triggers.
	 */
	private static final int DIALOG_CODE_CONSIDER_TO_PURCHASE = 70;
	private static final int DIALOG_AFTER_YEAR_DELETED = 21110;
	public static final int DIALOG_DATETIME_PERCORRENZA_ELEV = 23330;
	public static final int DIALOG_RICHIESTA_KM_MESE_ELEV = 22220;
	/**
	 * Set to true before the purchase prompt is shown, so the prompt appears at most once for each
	 * instance of this activity.
	 */
	private boolean commercialIssued = false;

	private static final int BIKE_SITUATION_RUN_FROM_AGGIORNAKM = 0;
	private static final int BIKE_SITUATION_RUN_FROM_CANCELLA_ANNO = 1;

	/**
	 * Records which action started GenerateBikeSituation so the update listener knows whether to
	 * confirm a save or a year deletion; -1 matches neither case, so the listener does nothing on
	 * success.
	 */
	private int m_currentBikeSituationRun = -1;

	/**
	 * Year read from the extras in onCreate and concatenated unquoted into SQL and Integer.valueOf
	 * calls, so it must hold a plain numeric year.
	 */
	private String m_currAnno = "";
	/**
	 * Month of the tapped row as stored in the database, 1 to 12; it is used in SQL writes and,
	 * minus one, in Calendar.set.
	 */
	private String m_currMese;
	ItemsAdapter m_itemsAdapter;

	/**
	 * Keyed by the month strings "1" to "12" and holding converted elevation gain; the adapter
	 * looks them up with each row's mese value, so those values must match these keys.
	 */
	Hashtable<String, String> hashElevazioni = null;
	Hashtable<String, String> hashElevazioniAnnoPrec = null;

	public Balloon balloon = null;

	/**
	 * Stays null when no earlier year has mileage; otherwise it maps month to converted distance,
	 * but only for months at or after the purchase date.
	 */
	Hashtable<String, String> m_hashAnnoPrec = null;

	/**
	 * 12 when a later year has mileage, otherwise the last month with a positive distance;
	 * computed in CaricaDati.
	 */
	int m_ultimoMeseValorizzato = -1;

	private String m_pathAndFile;

	/**
	 * Options dialog built in MostraOpzioni and dismissed again by its own button and by the
	 * cancel handlers.
	 */
	Dialog m_dial;

	@Override
	public void onStart() {
		super.onStart();
		// A failed analytics session start is logged and swallowed, so the screen still opens.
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

	/**
	 * Free version only: sums the shown year's distance and decides on a purchase prompt by bike
	 * type, above 6000 for types 1 and 4 and above 4000 for types 2 and 3; any other type never
	 * prompts. For example, type 2 with 4500 sets doCommercial.
	 */
	private void Indietro() {
		boolean doCommercial = false;
		if (LibProjectConstants.IS_FREE_VERSION) {
			final String sqlKmTot = "select sum(km) as totkm from mileage where id_bici = "
					+ m_idBici + " and anno = " + m_currAnno;
			final ArrayList<Hashtable<String, String>> arrKmTot = m_db.FastExecuteQuery(sqlKmTot);
			final double totkm = Double.parseDouble(arrKmTot.get(0).get("totkm"));
			switch (m_globals.getTipologiaBici()) {
				case 1:
					if (totkm > 6000)
						doCommercial = true;
					break;
				case 2:
				case 3:
					if (totkm > 4000)
						doCommercial = true;
					break;
				case 4:
					if (totkm > 6000)
						doCommercial = true;
					break;
			}
		}
		final long timeInMillis = MiscUtils.getCalendar().getTimeInMillis();
		// Even when the threshold is passed, the prompt only appears when the current millisecond
		// count is divisible by 3; otherwise, or once it has already been shown, the screen
		// closes.
		if (timeInMillis % 3 == 0 && doCommercial && !commercialIssued) {
			commercialIssued = true;
			ConsiderToPurchase();
		} else
			closeMe();
	}

	private void ConsiderToPurchase() {
		ShowTwoButtonsDialog(getString(R.string.dialog_considera_acquisto_versione_full),
				getString(R.string.buttons_acquista),
				getString(R.string.buttons_chiudi), DIALOG_CODE_CONSIDER_TO_PURCHASE);
		final Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("Sezione", "PercorrenzeMensili");
		FlurryUtils.flurryOnEvent("BuyCommercialVersion", flurryParams);
	}

	/**
	 * Goes back to the year list when the screen was not opened from the main menu, otherwise just
	 * finishes.
	 */
	private void closeMe() {
		if (!m_globals.isFromMainMenu())
			ElencoAnniPercorrenze(false, true);
		else
			finish();
	}

	@Override
	protected void onMessageReceived(int taskId) {
		super.onMessageReceived(taskId);
		// Task id 12123213 shows the hint balloon on the mileage log button, below it in portrait
		// and to its right in landscape; every other id, such as the PostMessage(0) sent after a
		// save, reloads the data.
		if (taskId != 12123213)
			CaricaDati();
		else {
			MyLog.d(getApplicationContext(), "onMessageReceived");
			this.SetBalloonOffsetOrientation();
			offset = ArrowOffset.middle;
			balloon = CreateBalloon(balloon, "percMensiliMileageLog",
					getString(R.string.balloon_mileagelog), orientation, offset);
			if (balloon != null)
				if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
					balloon.showAlignBottom(fV(R.id.btnMileageLog));
				else
					balloon.showAlignRight(fV(R.id.btnMileageLog));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result code 1 from a launched screen, such as the mileage log, means data may have
		// changed, so the list is rebuilt.
		if (resultCode == 1)
			CaricaDati();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(), "PercorrenzeMensili.onConfigurationChanged");
		// The layout is set again so resources for the new configuration are used; CaricaDati then
		// refills the new, empty views.
		setContentView(R.layout.percmensili);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.percmensili);

		// Any uncaught exception on this thread from now on goes to SuperExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		FlurryUtils.flurryInsertActivity("PercorrenzeMensili" + m_portrait);

		m_currAnno = m_parametriPassati.getString("anno");

		// Called when GenerateBikeSituation finishes. On success it either toasts and reloads
		// through PostMessage(0) or shows the year-deleted dialog, depending on
		// m_currentBikeSituationRun.
		m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
			@Override
			public void onUpdateMessagesFinished(boolean success) {
				if (success) {
					switch (m_currentBikeSituationRun) {
					case BIKE_SITUATION_RUN_FROM_AGGIORNAKM:
						MessageToast(getString(R.string.message_toast_percorrenza_salvata));
						PostMessage(0);
						break;
					case BIKE_SITUATION_RUN_FROM_CANCELLA_ANNO:
						ShowOneButtonDialog(getString(R.string.dialog_anno_cancellato),
								getString(R.string.buttons_chiudi), DIALOG_AFTER_YEAR_DELETED);
						break;
					}
				} else
					MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
			}
		});

		m_db.OpenDb();
		try {

			// Finds the latest earlier year that has mileage, not necessarily the previous
			// calendar year: if the shown year is Y and data exists for Y-4 and Y-2, Y-2 is used.
			final String sqlMaxAnnoInf = "select max(anno) maxanno from mileage"
					+ " where id_bici = " + m_idBici + " and anno < " + m_currAnno;
			final ArrayList<Hashtable<String, String>> arrMaxAnnoInf = m_db
					.ExecuteQuery(sqlMaxAnnoInf);
			final String annoInf = DBUtils.getFirstValue(arrMaxAnnoInf, "maxanno");

			// "NOTFOUND!" and an empty string both mean there is no earlier year, so
			// m_hashAnnoPrec stays null and rows show no distance difference.
			if (!annoInf.equals("NOTFOUND!") && !annoInf.equals("")) {
				// show previous year data (for comparison)

				final String sqlAnnoPrecMesi = "select sum(km) as totkm, mese"
						+ " from mileage where mileage.id_bici = " + m_idBici + " and anno= "
						+ annoInf + " group by mese order by mese asc";
				final ArrayList<Hashtable<String, String>> arrAnnoPrecMesi = m_db
						.ExecuteQuery(sqlAnnoPrecMesi);
				if (arrAnnoPrecMesi.size() > 0) {

					// data di acquisto della bicicletta
					final String sqlDataAcquisto = "select annoacquisto, meseacquisto from parcobici where id_bici = "
							+ m_idBici;
					final ArrayList<Hashtable<String, String>> arrDataAcquisto = m_db
							.ExecuteQuery(sqlDataAcquisto);
					final Hashtable<String, String> hashAcquisto = arrDataAcquisto.get(0);

					// Encodes the purchase date as year*100+month so it can be compared with one
					// integer; a purchase in month 5 of year Y gives Y*100+5, and months 1 to 4 of
					// Y are then left out.
					final int annoAcquisto = Integer.valueOf(hashAcquisto.get("annoacquisto")) * 100
							+ Integer.valueOf(hashAcquisto.get("meseacquisto"));

					// Months before the purchase are not stored, and the adapter then treats them
					// as missing (-1) rather than as zero.
					m_hashAnnoPrec = new Hashtable<String, String>();
					for (int i = 0; i < arrAnnoPrecMesi.size(); i++) {
						final int annoMese = Integer.valueOf(annoInf) * 100
								+ Integer.valueOf(DBUtils.getValue(arrAnnoPrecMesi, i, "mese"));

						if (annoMese >= annoAcquisto)
							m_hashAnnoPrec.put(DBUtils.getValue(arrAnnoPrecMesi, i, "mese"), ""
									+ m_bikeSituation.GetConvertedDistanceOnString(DBUtils
											.getValue(arrAnnoPrecMesi, i, "totkm")));
					}

				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			m_db.CloseDb();
		}

		// azzero la position memorizzata
		m_globals.setCurrFirstVisiblePosition("-1");

		CaricaDati();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a bike id every query would be malformed, so the screen closes at once.
		if (m_idBici.equals("")) {
			WriteDebugLog(getApplicationContext(), "Lost bike id: closing!");
			finish();
		}
	}

	@Override
	public void CaricaDati() {
		super.CaricaDati();
		m_lu.TextView_SetText(fV(R.id.txtPercorrenze),
				getString(R.string.label_km_per_anno) + " " + m_currAnno);
		m_lu.SetLocalizedText(fV(R.id.labelDiffAltriAnni),
				getString(R.string.label_diff_mese_anno_prec));

		// Column headers follow the unit system: kilometres and metres for metric, miles and feet
		// otherwise.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {
			m_lu.SetLocalizedText(fV(R.id.labelKm), getString(R.string.label_km));
			m_lu.SetLocalizedText(fV(R.id.labelDisliv), getString(R.string.label_dislivello)
					+ " " + getString(R.string.label_metri_long));
		} else {
			m_lu.SetLocalizedText(fV(R.id.labelKm), getString(R.string.label_miglia));
			m_lu.SetLocalizedText(fV(R.id.labelDisliv), getString(R.string.label_dislivello)
					+ " " + getString(R.string.label_piedi_long));
		}

		m_db.OpenDb();
		try {
			final String sqlDataAcquisto = "select marca, modello, annoproduzione, annoacquisto, meseacquisto from parcobici where id_bici = "
					+ m_idBici;
			final ArrayList<Hashtable<String, String>> arrDataAcquisto = m_db
					.ExecuteQuery(sqlDataAcquisto);

			// Monthly sums treat null columns as 0. When the bike was bought in the shown year,
			// months before the purchase month are excluded.
			final String sql1 = "select sum(ifnull(km,0)) as totkm, sum(ifnull(elevpos,0)) as totelevpos, sum(ifnull(elevneg,0)) as totelevneg, mese from mileage where mileage.id_bici = "
					+ m_idBici + " and anno= " + m_currAnno;
			String query = sql1;
			if (DBUtils.getFirstValue(arrDataAcquisto, "annoacquisto").equals(m_currAnno)) {
				query = sql1 + " and mese >= "
						+ DBUtils.getFirstValue(arrDataAcquisto, "meseacquisto");
			}
			query += " group by mese order by mese asc";

			m_arrDati = m_db.ExecuteQuery(query);
			// trovo anche l'ultimo mese valorizzato
			final String sqlMaxAnno = "select 1 from mileage where mileage.id_bici = " + m_idBici
					+ " and anno > " + m_currAnno;
			final ArrayList<Hashtable<String, String>> arrMaxAnno = m_db.ExecuteQuery(sqlMaxAnno);
			// Any mileage in a later year means the shown year is complete, so the last filled
			// month is 12; otherwise the ascending loop keeps overwriting and ends on the last
			// month with positive distance.
			if (arrMaxAnno.size() > 0)
				m_ultimoMeseValorizzato = 12;
			else
				for (int i = 0; i < m_arrDati.size(); i++) {
					if (m_bikeSituation.GetConvertedDistanceOnDouble(getValue(i, "totkm")) > 0)
						m_ultimoMeseValorizzato = Integer.parseInt(getValue(i, "mese"));
				}

			final String decodBici = "<B>" + m_globals.getDescBici() + "</B>";
			m_lu.TextView_SetText(fV(R.id.txtBike), decodBici);

			hashElevazioni = new Hashtable<String, String>();
			hashElevazioniAnnoPrec = new Hashtable<String, String>();
			// Elevation is compared with the calendar year just before the shown year, while
			// distance uses the latest earlier year found in onCreate; an empty elevpos counts as
			// 0.
			final GpxUtils gpx = new GpxUtils(m_db);
			for (int i = 1; i < 13; i++) {
				final Hashtable<String, String> ht = gpx
						.GetElevation(m_idBici, Integer.valueOf(m_currAnno), i);
				hashElevazioni.put("" + i,
						("" + m_bikeSituation.GetConvertedDistanceOnDouble(ht.get("elevpos")
								.equals("") ? "0" : ht.get("elevpos"))) + "");

				final Hashtable<String, String> ht1 = gpx.GetElevation(m_idBici,
						Integer.valueOf(m_currAnno) - 1, i);
				hashElevazioniAnnoPrec.put(
						"" + i,
						("" + m_bikeSituation.GetConvertedDistanceOnDouble(ht1.get("elevpos")
								.equals("") ? "0" : ht1.get("elevpos"))) + "");

			}

		} catch (final Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		} finally {
			m_db.CloseDb();
		}

		final ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setItemsCanFocus(true);

		// The list and its grey background are hidden together when the year has no rows.
		if (m_arrDati.size() == 0) {
			ChangeViewVisibility(listView, false);
			ChangeViewVisibility(fV(R.id.customGreyLayout), false);
		} else {
			ChangeViewVisibility(listView, true);
			ChangeViewVisibility(fV(R.id.customGreyLayout), true);
		}

		m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.percmensili_riga,
				m_arrDati);
		listView.setAdapter(m_itemsAdapter);

		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View theView, int position, long id) {
				// Rows of sold or dismissed bikes cannot be edited. Before the dialog opens, the
				// first visible position is saved so the reload after a save can restore the
				// scroll.
				if (!isSoldOrDismissedBike()) {
					m_globals.setCurrFirstVisiblePosition(""
							+ ((ListView) findViewById(R.id.listView1)).getFirstVisiblePosition());
					ChiediPercorrenzeMensili(position);
				}
			}
		});

		// restore the saved list position
		if (m_globals.getCurrFirstVisiblePosition() != -1
				&& m_itemsAdapter.getCount() > m_globals.getCurrFirstVisiblePosition())
			listView.setSelection(m_globals.getCurrFirstVisiblePosition());

		// Delayed by 200 ms so the list has been laid out and getLastVisiblePosition returns a
		// real value.
		mHandlerPosizionaListView.postDelayed(runnablePosizionaListView, 200);

	}

	private Handler mHandlerPosizionaListView = new Handler();

	private Runnable runnablePosizionaListView = new Runnable() {
		@Override
		public void run() {
			PosizionaListView();
		}
	};

	/**
	 * Only for the current year, when the current month is below the visible rows, the list has
	 * enough rows and no position was saved. It selects the row index equal to the zero-based
	 * month: June gives index 5, which is June's row only when every month from January has a row.
	 */
	private void PosizionaListView() {

		// Drops any pending copy of this runnable so the positioning runs once for each post.
		mHandlerPosizionaListView.removeCallbacks(runnablePosizionaListView);

		try {
			// mi posiziono, se sono sull'anno in corso, sul mese in corso
			final Calendar cal = MiscUtils.getCalendar();
			if (m_currAnno.equals("" + cal.get(Calendar.YEAR))) {

				final ListView lv = (ListView) findViewById(R.id.listView1);

				if (lv.getLastVisiblePosition() < cal.get(Calendar.MONTH) + 1
						&& m_itemsAdapter.getCount() > cal.get(Calendar.MONTH)
						&& m_globals.getCurrFirstVisiblePosition() == -1)
					lv.setSelection(cal.get(Calendar.MONTH));
			}
		} catch (final Exception e) {
			// Positioning is cosmetic, so failures are only logged.
			Log.e(LibProjectConstants.TAG, e.getMessage());
		}

	}

	/**
	 * Converted values of the tapped month, kept as strings to prefill the number dialog.
	 */
	String kmAttuali = "";
	String elevCurrPos = "";
	String elevCurrNeg = "";

	/**
	 * Reads the tapped row's month, distance and elevations, converts them to the display unit and
	 * stores them with month-specific titles in the base-class lastVal and lastDialogTitle fields.
	 * It then opens the number dialog on the distance type.
	 */
	private void ChiediPercorrenzeMensili(int position) {

		m_currMese = DBUtils.getValue(m_arrDati, position, "mese");

		final Calendar calendar = MiscUtils.getCalendar();
		final int annoOdierno = calendar.get(Calendar.YEAR);
		final int meseOdierno = calendar.get(Calendar.MONTH);

		kmAttuali = ""
				+ m_bikeSituation.GetConvertedDistanceOnString(DBUtils.getNumericValue(m_arrDati,
						position, "totkm", true));
		elevCurrPos = ""
				+ m_bikeSituation.GetConvertedDistanceOnDouble(DBUtils.getNumericValue(m_arrDati,
						position, "totelevpos", true));
		elevCurrNeg = ""
				+ m_bikeSituation.GetConvertedDistanceOnDouble(DBUtils.getNumericValue(m_arrDati,
						position, "totelevneg", true));

		this.lastValMileage = kmAttuali;
		lastValElevPos = elevCurrPos;
		lastValElevNeg = elevCurrNeg;

		lastDialogTitleElevPos = getString(R.string.dialog_le_elevazioni_positive_di) + " "
				+ m_decodifiche.decodificaMese(m_currMese);
		lastDialogTitleElevNeg = getString(R.string.dialog_le_elevazioni_negative_di) + " "
				+ m_decodifiche.decodificaMese(m_currMese);
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE)
			lastDialogTitleMileage = getString(R.string.dialog_i_km_percorsi_in) + " "
					+ m_decodifiche.decodificaMese(m_currMese);
		else
			lastDialogTitleMileage = getString(R.string.dialog_le_miglia_percorse_in) + " "
					+ m_decodifiche.decodificaMese(m_currMese);

		ShowDialogAskForNumber6(lastDialogTitleMileage, lastValMileage, DIALOG_RICHIESTA_KM_MESE_ELEV, true, false,
				ToolListNumber6rows.TipoDato.percorrenze);

	}

	private String mileageToIns = "";
	private String elevPosToIns = "";
	private String elevNegToIns = "";

	private boolean elevAppend;
	private boolean mileageAppend;

	@Override
	public void DialogPressedButtonOk(int dialogIdFrom, String value, String value1,
			boolean checkBoxValue) {

		String datiDaChiedere = "";

		// Two-step edit: the number dialog stores the value and the append flag (value1 equal to
		// "true") in the fields for the selected data type, then asks for day and time within
		// m_currAnno and m_currMese. The date/time dialog then writes the stored value.
		switch (dialogIdFrom) {

		case DIALOG_RICHIESTA_KM_MESE_ELEV:
			switch (selectedTipoDato) {
			case elevazioni_pos:
				elevPosToIns = value;
				elevAppend = value1.equals("true");
				datiDaChiedere = getString(R.string.dialog_data_della_elevazione);
				break;
			case elevazioni_neg:
				elevNegToIns = value;
				elevAppend = value1.equals("true");
				datiDaChiedere = getString(R.string.dialog_data_della_elevazione);
				break;
			case percorrenze:
				mileageToIns = value;
				mileageAppend = value1.equals("true");
				datiDaChiedere = getString(R.string.dialog_data_della_percorrenza);
				break;
			}
			ShowDialogAskForDayTime(datiDaChiedere, m_currAnno, m_currMese,
					DIALOG_DATETIME_PERCORRENZA_ELEV);

			break;
		case DIALOG_DATETIME_PERCORRENZA_ELEV:// value: dd/mm/yy hh:mm (es 21:15)

			// An empty value or one without a space discards the edit without a message. Only the
			// day is taken from the date part, since year and month come from the shown row; for
			// day 5 at 9:05 this gives day2 "5", hour2 "9" and min2 "05".
			if (!value.equals("") && value.indexOf(" ") != -1) {
				// gestico la data della percorrenza
				final String str = value.split(" ")[0];
				final StringTokenizer stData = new StringTokenizer(str, "/");

				final String day2 = stData.nextToken();

				final String str1 = value.split(" ")[1];
				final StringTokenizer stOra = new StringTokenizer(str1, ":");
				final String hour2 = stOra.nextToken();
				final String min2 = stOra.nextToken();

				switch (selectedTipoDato) {
				case elevazioni_pos:
					AggiornaElevPos(elevPosToIns, elevAppend, day2, hour2, min2);
					break;
				case elevazioni_neg:
					AggiornaElevNeg(elevNegToIns, elevAppend, day2, hour2, min2);
					break;
				case percorrenze:
					AggiornaKm(mileageToIns, mileageAppend, day2, hour2, min2);
					break;
				}
			}

			break;

		// Dialog id 99998 passes its text on as the share message.
		case 99998:
			MostraDialogCondividi(value);
			break;
		}
	}

	private void AggiornaElevPos(String elevPosVal, boolean elevAppend, String dd, String hh,
			String mm) {

		AggiornaElev(true, elevPosVal, elevAppend, dd, hh, mm);
	}

	private void AggiornaElevNeg(String elevNegVal, boolean elevAppend, String dd, String hh,
			String mm) {
		AggiornaElev(false, elevNegVal, elevAppend, dd, hh, mm);
	}

	/**
	 * An empty entry is stored as 0, and imperial input is converted with GetKmFromMiles first.
	 * The value goes into the positive or negative slot depending on elevpos, the other slot gets
	 * "0", and km is "0", so only elevation changes.
	 */
	private void AggiornaElev(boolean elevpos, String elevVal, boolean elevAppend, String dd,
			String hh, String mm) {

		String valToIns = elevVal;

		if (elevVal.equals(""))
			valToIns = "0";
		else {
			if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE)
				valToIns = m_bikeSituation.GetKmFromMiles(elevVal);
		}

		final BigDecimal elev = new BigDecimal(valToIns);

		final Calendar calendar = MiscUtils.getCalendar();
		// Calendar months are zero-based, so m_currMese "3" becomes index 2 for the entry
		// timestamp.
		calendar.set(Integer.valueOf(m_currAnno), Integer.valueOf(m_currMese) - 1,
				Integer.valueOf(dd), Integer.valueOf(hh), Integer.valueOf(mm));

		boolean result = false;

		final MileageUtils mu = new MileageUtils(m_db);

		// The log entry is written before the mileage row, and only insertMileage's result decides
		// success.
		mu.updateLog(m_idBici, "" + m_currAnno, "" + m_currMese, "0",
				"" + calendar.getTimeInMillis(), false,
				elevAppend, // elev append
				false, // auto gen
				elevpos ? elev.toString() : "0", // elevpos
				!elevpos ? elev.toString() : "0"// elevneg
				);
		result = mu.insertMileage(m_idBici, "" + m_currAnno, "" + m_currMese, dd, hh, mm, "0", // dummy km
				false,
				elevAppend, // elev append
				false, // auto gen
				elevpos ? elev.toString() : "0", // elevpos
				!elevpos ? elev.toString() : "0"// elevneg
				);

		// On success the bike situation is not regenerated, unlike in AggiornaKm; PostMessage(0)
		// alone reloads the list through onMessageReceived.
		if (result) {
			final Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("elev_" + (elevpos ? "pos" : "neg") + "_inserita", valToIns);
			flurryParams.put("mese", "" + m_currMese);
			flurryParams.put("tipologia_bike", "" + m_globals.getTipologiaBici());
			flurryParams.put("origine", "vedi_bici");
			FlurryUtils.flurryOnEvent("elevation_inserted", flurryParams);

			MessageToast(getString(R.string.message_toast_dislivello_salvato));
			PostMessage(0);
		} else
			MessageToast(getString(R.string.message_toast_dislivello_non_salvato));

	}

	/**
	 * Follows the same conversion and writing path as AggiornaElev, with both elevations "0". Here
	 * any parse or database exception is caught and reported as a failed save.
	 */
	private void AggiornaKm(String value, boolean append, String dd, String hh, String mm) {
		boolean result = true;
		String mileageToIns = value;
		if (value.equals(""))
			mileageToIns = "0";
		else {
			if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE)
				mileageToIns = m_bikeSituation.GetKmFromMiles(value);
		}
		try {

			final BigDecimal km = new BigDecimal(mileageToIns);

			final Calendar calendar = MiscUtils.getCalendar();
			calendar.set(Integer.valueOf(m_currAnno), Integer.valueOf(m_currMese) - 1,
					Integer.valueOf(dd), Integer.valueOf(hh), Integer.valueOf(mm));

			final MileageUtils mu = new MileageUtils(m_db);

			mu.updateLog(m_idBici, m_currAnno, m_currMese, km.toString(),
					"" + calendar.getTimeInMillis(), false,
					append,
					false, // auto gen
					"0", // elevpos
					"0"// elevneg
					);
			result = mu.insertMileage(m_idBici, m_currAnno, m_currMese, dd, hh, mm, km.toString(), // km to ins
					false,
					append,
					false, // auto gen
					"0", // dummy elev
					"0" // dummy elev neg
					);

			if (result) {
				if (m_globals.getCurrFirstVisiblePosition() != -1
						&& m_itemsAdapter.getCount() > m_globals.getCurrFirstVisiblePosition())
					((ListView) findViewById(R.id.listView1)).setSelection(m_globals
							.getCurrFirstVisiblePosition());

				// The marker must be set before GenerateBikeSituation so the completion listener
				// toasts and reloads instead of showing the year-deleted dialog.
				m_currentBikeSituationRun = BIKE_SITUATION_RUN_FROM_AGGIORNAKM;
				m_bikeSituation.GenerateBikeSituation(m_idBici);
				final Map<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("km_inseriti", mileageToIns);
				flurryParams.put("mese", m_currMese);
				flurryParams.put("tipologia_bike", "" + m_globals.getTipologiaBici());
				flurryParams.put("origine", "percorrenze_mensili");
				FlurryUtils.flurryOnEvent("mileage_inserted", flurryParams);
			}
		} catch (final Exception e) {
			result = false;
		}

		if (!result)
			MessageToast(getString(R.string.message_toast_percorrenza_non_salvata));
	}

	@Override
	public void DialogPressedButtonOk(int dialogId) {

		super.DialogPressedButtonOk(dialogId);

		switch (dialogId) {
		case DIALOG_CODE_CONSIDER_TO_PURCHASE:
			AcquistaVersioneCommerciale();
			break;
		// Id 1 is the year-deletion confirmation from the options dialog. It removes every mileage
		// row for this bike and year, then the matching log entries, and regenerates the bike
		// situation; the listener then shows DIALOG_AFTER_YEAR_DELETED, and its OK closes the
		// screen.
		case 1:
			if (m_db.FastExecuteUpdate("delete from mileage where id_bici = " + m_idBici
					+ " and anno = " + m_currAnno)) {
				final MileageUtils mu = new MileageUtils(m_db);
				mu.deleteLog(m_idBici, m_currAnno, "");

				m_currentBikeSituationRun = BIKE_SITUATION_RUN_FROM_CANCELLA_ANNO;
				m_bikeSituation.GenerateBikeSituation(m_idBici);
			} else
				MessageToast(getString(R.string.message_toast_anno_non_cancellato));
			break;
		// Deletes the file at m_pathAndFile, reports the outcome in a toast and reloads; an
		// IOException only prints its stack trace, and the reload still runs.
		case 2:
			try {
				if (MiscUtils.DeleteFile(m_pathAndFile)) {
					MessageToast(getString(R.string.label_file) + "\n\n" + m_pathAndFile + "\n\n"
							+ getString(R.string.message_toast_cancellato));
				} else {
					MessageToast(getString(R.string.label_file)
							+ "\n\n"
							+ m_pathAndFile
							+ "\n\n"
							+ getString(R.string.message_toast_non_cancellato_rimuoverlo_manualmente));
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
			CaricaDati();
			break;
		case DIALOG_AFTER_YEAR_DELETED:
			finish();
			break;
		}
	}

	/**
	 * Closes this screen first, then opens the store listing with an ACTION_VIEW intent.
	 */
	private void AcquistaVersioneCommerciale() {
		closeMe();
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.cycling"));
		startActivity(intent);
	}

	@Override
	public void DialogPressedButtonCancel(int dialogId) {
		super.DialogPressedButtonCancel(dialogId);
		// Cancelling dialog 1 or 2 also dismisses the options dialog; only dialog 2 reloads the
		// data.
		switch (dialogId) {
		case 1:
			try {
				m_dial.dismiss();
			} catch (final Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
			break;
		case 2:
			try {
				m_dial.dismiss();
			} catch (final Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
			CaricaDati();
			break;

		}
	}

	public void ButtonClickHandler(View target) {

		// The hint balloon is removed before the mileage log opens so it does not stay over the
		// next screen.
		if (target.getId() == R.id.btnMileageLog) {
			DestroyBalloons(balloon, true);
			MileageLog();
		} else if (target.getId() == R.id.btnOpzioni) {
			MostraOpzioni();
		}
	}

	@Override
	public void onBalloonClick(View target) {
		super.onBalloonClick(target);
		DestroyBalloons(balloon, true);
	}

	/**
	 * Passes the shown year; on return, result code 1 reloads this list through onActivityResult.
	 */
	private void MileageLog() {
		final Bundle extras = new Bundle();
		extras.putString("anno", m_currAnno);
		StartActivityForResult(MileageLog.class, MileageLogPortrait.class, extras, 0);
	}

	@Override
	public void MenuButtonPressed() {
		super.MenuButtonPressed();
		MostraOpzioni();
	}

	/**
	 * Builds the options dialog, whose only visible action is removing the year; the share row is
	 * hidden. Removing dismisses this dialog and asks for confirmation with dialog id 1.
	 */
	private void MostraOpzioni() {

		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_opzioni));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}

		});
		m_dial.setContentView(R.layout.dialog_opzionipercmensili);

		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelRimuoviAnno),
				getString(R.string.label_rimuovi_anno));

		final ImageButton btnRimuoviAnno = (ImageButton) m_dial.findViewById(R.id.btnRimuoviAnno);
		btnRimuoviAnno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					m_dial.dismiss();
				} catch (final Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}

				final String title = getString(R.string.dialog_confermi_cancellazione_anno) + " "
						+ m_currAnno + " ?";
				ShowTwoButtonsDialog(title, getString(R.string.buttons_si),
						getString(R.string.buttons_no), 1);

			}
		});

		m_dial.findViewById(R.id.labelShare).setVisibility(View.GONE);
		m_dial.findViewById(R.id.btnShare).setVisibility(View.GONE);

		m_dial.show();
		ApplyDialogStyle(m_dial);
	}

	private void MostraDialogCondividi(String msg) {
		// The share screen receives the bike id, its description and the message to post.
		final Intent fbIntent = new Intent(getApplicationContext(), DialogShare.class);
		fbIntent.putExtra("Title", getString(R.string.dialog_title_condividi_su_facebook));
		fbIntent.putExtra("share_type", "wall");
		fbIntent.putExtra("idBici", m_idBici);
		fbIntent.putExtra("descBici", m_descBici);
		fbIntent.putExtra("wallMessage", msg);
		StartActivity(DialogShare.class, DialogSharePortrait.class, fbIntent);
	}

	// ====================================================================
	// CUSTOM ADAPTER
	// ====================================================================
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {
		private ArrayList<Hashtable<String, String>> items;
		MiscUtils commons;
		Calendar m_cal;

		public ItemsAdapter(Context context, int textViewResourceId,
				ArrayList<Hashtable<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			// Captured when the adapter is built, in each CaricaDati run, so current-month
			// highlighting and the future-month check use that moment.
			m_cal = MiscUtils.getCalendar();
			commons = new MiscUtils(getApplicationContext());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused only when it contains both difference views; otherwise a
			// fresh row is inflated.
			if (v == null || v.findViewById(R.id.diffElevAnniPrec) == null
					|| v.findViewById(R.id.diffKmMesiAnniPrec) == null) {
				final LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.percmensili_riga, null);
			}
			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);
			v.setBackgroundResource(R.color.transparent);

			final String meseCorrente = DBUtils.getValue(items, position, "mese");
			boolean currentMonth = false;
			if (m_currAnno.equals("" + m_cal.get(Calendar.YEAR))
					&& meseCorrente.equals("" + (m_cal.get(Calendar.MONTH) + 1))) {
				currentMonth = true;
			}

			final View mese = v.findViewById(R.id.txtMese);
			m_lu.TextView_SetText(mese, "<B>"
					+ MiscUtils.FirstUpperRestLower(m_decodifiche.decodificaMese(meseCorrente))
					+ "</B>");

			final double valMese = m_bikeSituation.GetConvertedDistanceOnDouble(DBUtils.getValue(
					items, position, "totkm"));

			final View km = v.findViewById(R.id.txtKm);

			m_lu.TextView_SetText(km, "<B>" + m_bikeSituation.DoubleToString(valMese) + "</B>");

			boolean diffKm = false;
			boolean datiKmPresenti = false;

			final View xm = v.findViewById(R.id.diffKmMesiAnniPrec);
			
			double diff = 0;
			// With no earlier year, a positive distance alone counts as an improvement and the
			// difference is hidden. Otherwise a missing month uses -1 as its comparison value,
			// which hides the difference. For example, 120 against 80 gives diff 40, shown in
			// green as "+40.0".
			if (m_hashAnnoPrec == null) {
				if (valMese > 0)
					diffKm = true;

				xm.setVisibility(View.GONE);

			} else {
				final String annoPrecValore;

				if (m_hashAnnoPrec.containsKey(meseCorrente)) {
					final String km_prec = m_hashAnnoPrec.get(meseCorrente);
					annoPrecValore = km_prec;
				} else {
					annoPrecValore = "-1";
				}

				if (valMese != 0 || Double.parseDouble(annoPrecValore) > 0)
					datiKmPresenti = true;

				diff = valMese - Double.parseDouble(annoPrecValore);
				if (diff > 0)
					diffKm = true;

				if (valMese == 0 && Double.parseDouble(annoPrecValore) == 0
						|| Double.parseDouble(annoPrecValore) == -1) {
					xm.setVisibility(View.GONE);
				} else {
					xm.setVisibility(View.VISIBLE);
					m_lu.TextView_SetText(xm,
							"<font color=\"" + ((diff >= 0) ? "#1D9705" : "#FF1100") + "\">"
									+ "<B>"
									+ (diff >= 0 ? "+" : "")
									+ commons.FormatNumber(diff, 1, false) + "</B></font>");
				}
			}

			// Elevation lookups depend on hashElevazioni holding the row's month as a key. From
			// here diff is reused for the elevation difference, and an improvement needs that
			// difference to be at least 0 and the distance difference to be above 0.
			final double valSettimanaElevPos = (new BigDecimal(hashElevazioni.get(meseCorrente)))
					.doubleValue();
			final View elevPos = v.findViewById(R.id.disPos);
			m_lu.TextView_SetText(elevPos, "<B>"
					+ commons.FormatNumber(valSettimanaElevPos, 0, false) + "</B>");

			boolean diffElevAnniPrec = false;

			final View element = v.findViewById(R.id.diffDisl);
			final double anniPrecDislivellostr = (new BigDecimal(hashElevazioniAnnoPrec
					.get(meseCorrente))).doubleValue();
			diff = valSettimanaElevPos - anniPrecDislivellostr;
			if (diff >= 0 && diffKm)
				diffElevAnniPrec = true;
			else
				diffElevAnniPrec = false;

			boolean elevNonEsistenti = false;
			// When both years have zero elevation for the month, both elevation views are hidden
			// and the month counts as having no elevation data.
			if (valSettimanaElevPos == 0 && anniPrecDislivellostr == 0) {
				elevNonEsistenti = true;
				elevPos.setVisibility(View.GONE);
				element.setVisibility(View.GONE);
			} else {
				element.setVisibility(View.VISIBLE);
				m_lu.TextView_SetText(element,
						"<font color=\"" + ((diff >= 0) ? "#1D9705" : "#FF1100") + "\">" + "<B>"
								+ (diff >= 0 ? "+" : "")
								+ commons.FormatNumber(diff, 0, false)
								+ "</B></font>");
			}

			// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
			// The current month is green or red according to the elevation difference, the last
			// value held in diff.
			if (Build.VERSION.SDK_INT < 16) {

				if (currentMonth) {
					if (diff >= 0)
						v.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.listview_currmonth_green));
					else
						v.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.listview_currmonth_red));
				} else {
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.z_customshape_transparent));
				}

			} else {

				if (currentMonth) {
					if (diff >= 0)
						v.setBackground(getResources().getDrawable(
								R.drawable.listview_currmonth_green));
					else
						v.setBackground(getResources().getDrawable(
								R.drawable.listview_currmonth_red));
				} else {
					v.setBackground(getResources().getDrawable(
							R.drawable.z_customshape_transparent));
				}
			}

			// Compares year*100+month with the present to skip future months; month 7 of the
			// current year seen in month 5 gives a larger value, so that row is not counted as
			// past.
			final int annoMeseCorrente = Integer.valueOf(m_currAnno) * 100
					+ Integer.valueOf(meseCorrente);
			// valuto solo i mesi non futuri che hanno dati
			boolean passato = false;
			if ((datiKmPresenti || !elevNonEsistenti)
					&& annoMeseCorrente <= m_cal.get(Calendar.YEAR) * 100 + m_cal.get(Calendar.MONTH) + 1) {
				passato = true;
			}

			// The thumb-up icon needs a distance gain, a matching elevation condition and a past
			// month with some data; every other row gets the foo_img drawable.
			if (diffKm && diffElevAnniPrec && passato)
				((ImageView) v.findViewById(R.id.imgThumb)).setImageDrawable(getResources()
						.getDrawable(R.drawable.thumb_up));
			else
				((ImageView) v.findViewById(R.id.imgThumb)).setImageDrawable(getResources()
						.getDrawable(R.drawable.foo_img));

			// The custom font is applied to every view in the row after all text has been set.
			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);

			return v;
		}
	}

}
