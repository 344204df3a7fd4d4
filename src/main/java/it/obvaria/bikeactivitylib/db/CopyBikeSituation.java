/*
 * Converts metric distance, elevation and weight to imperial units when the unit setting is 1,
 * works out how many kilometres and months a bike or one of its components has been in use, and
 * rebuilds maintenance alerts in the avvisi table. GenerateBikeSituation sets the working flag,
 * shows a progress dialog and starts GenerateSituationTask. The task walks each component's
 * deadlines inside one database transaction, using getHashKmMesi for usage and
 * getIncrementedInterval for thresholds. onPostExecute closes the dialog, clears the flag and
 * reports the result to the listener, so the listener must be set before GenerateBikeSituation is
 * called.
 */
package it.obvaria.bikeactivitylib.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.UsageBean;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.localization.Lang;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class CopyBikeSituation {

	/**
	 * Passed to the task's execute call; doInBackground reads no parameters, so the value has no
	 * effect.
	 */
	private static final int TASK_GENERATE_SITUATION = 0;

	/**
	 * Metric amount per imperial unit; conversions to imperial divide by these, conversions back
	 * to metric multiply.
	 */
	public static final double MetresForOneFoot = 0.3048;
	public static final double KgForOnePound = 0.4535923699997481;
	public static final double KmForOneMile = 1.609344;

	private Context m_context;

	private Lang ml;

	private MiscUtils utils;

	private ProgressDialog m_ProgressDialog = null;

	private UpdateMessagesFinishedListener myUpdateMessagesFinishedListener = null;

	/**
	 * Set to true by GenerateBikeSituation and back to false only in onPostExecute, so it reports
	 * whether a generation task is still running.
	 */
	private boolean m_working;

	/**
	 * typeOfUsage values for getUsageBean; only UTILIZZO_DAL_MONTAGGIO_PIU_USATO_TERZI changes the
	 * result, by adding the prior usage stored on the record.
	 */
	public static final int UTILIZZO_DAL_MONTAGGIO = 10;
	public static final int UTILIZZO_DA_ACQUISTO = 20;
	public static final int UTILIZZO_DAL_MONTAGGIO_PIU_USATO_TERZI = 30;

	/**
	 * The value 1 selects imperial output in every conversion method; any other value returns
	 * metric values unchanged.
	 */
	private int m_currentSystemOfUnits;

	public void setUpdateMessagesFinishedListener(
			UpdateMessagesFinishedListener listener) {
		this.myUpdateMessagesFinishedListener = listener;
	}

	public boolean isWorking() {
		return m_working;
	}

	public void setWorking(boolean working) {
		this.m_working = working;
	}

	public CopyBikeSituation(Context context, Lang l, int currentSystemOfUnits) {
		this.m_context = context;
		this.utils = new MiscUtils(m_context);
		this.ml = l;
		m_currentSystemOfUnits = currentSystemOfUnits;
	}

	public void ShowSimpleProgressDialog(String message) {
		// Indeterminate dialog with an empty title; the reference is kept so
		// CloseSimpleProgressDialog can dismiss it.
		m_ProgressDialog = ProgressDialog.show(m_context, "", message, true);
	}

	public void CloseSimpleProgressDialog() {
		try {
			// The field is cleared after dismiss, so a second call does nothing.
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
				m_ProgressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_context, e);
		}
	}

	public String GetConvertedWeight(String kiloValue) {
		BigDecimal value = new BigDecimal(kiloValue);
		return GetConvertedWeight(value);
	}

	public String GetConvertedWeight(BigDecimal kiloValue) {
		String sValue = "";

		if (m_currentSystemOfUnits == 1) {
			// The int 0 is BigDecimal's ROUND_UP mode, and the quotient keeps the scale of
			// kiloValue: "10" gives 23 pounds, while "10.0" gives 22.1.
			BigDecimal newValue = kiloValue.divide(
					new BigDecimal(KgForOnePound), 0);
			sValue = utils.FormatNumber(newValue.toString(), 2, true);
		} else {
			sValue = utils.FormatNumber(kiloValue.toString(), 2, true);
		}

		return sValue;
	}

	public double GetConvertedDistanceOnDouble(String kmValue) {
		BigDecimal value = new BigDecimal(kmValue);
		return GetConvertedDistanceOnDouble(value, true);
	}

	public double GetConvertedDistanceOnDouble(BigDecimal kmValue) {
		return GetConvertedDistanceOnDouble(kmValue, true);
	}

	public double GetConvertedDistanceOnDouble(String kmValue,
			boolean conversionRounding) {
		BigDecimal value = new BigDecimal(kmValue);
		return GetConvertedDistanceOnDouble(value, conversionRounding);
	}

	public String GetConvertedDistanceOnString(double kiloValue) {
		// new BigDecimal(double) takes the exact binary value, so the number carries many decimal
		// digits into the conversion.
		BigDecimal value = new BigDecimal(kiloValue);

		return GetConvertedDistanceOnString(value);
	}

	public String GetConvertedDistanceOnString(String kiloValue) {
		BigDecimal value = new BigDecimal(kiloValue);

		return GetConvertedDistanceOnString(value);
	}

	public String GetConvertedDistanceOnString(BigDecimal kiloValue) {
		String sValue = "" + GetConvertedDistanceOnDouble(kiloValue);
		// Drops a trailing ".0" so whole values print as integers, e.g. 12.0 becomes "12".
		if (sValue.endsWith(".0"))
			sValue = sValue.substring(0, sValue.indexOf("."));
		return sValue;
	}

	public double GetConvertedDistanceOnDouble(BigDecimal kmValue,
			boolean conversionRounding) {

		double sValue = 0;

		if (m_currentSystemOfUnits == 1) {
			// Multiplying by 10 before the ROUND_UP division keeps one decimal when kmValue has
			// scale 0: 100 km gives 1000 / 1.609344 = 621.37, rounded up to 622, then 62.2 miles.
			BigDecimal newValue = kmValue.multiply(new BigDecimal(10)).divide(
					new BigDecimal(KmForOneMile), 0);

			sValue = newValue.divide(new BigDecimal(10)).doubleValue();

		} else {
			sValue = kmValue.doubleValue();
		}

		// Truncates toward zero to one decimal rather than rounding: 12.37 becomes 12.3.
		if (conversionRounding) {
			sValue = (int) (sValue * 10);
			sValue = sValue / 10;
		}

		return sValue;
	}

	public String GetConvertedElevationOnString(double kiloValue) {
		BigDecimal value = new BigDecimal(kiloValue);

		return GetConvertedElevationOnString(value);
	}

	public String GetConvertedElevationOnString(String kiloValue) {
		BigDecimal value = new BigDecimal(kiloValue);

		return GetConvertedElevationOnString(value);
	}

	public String GetConvertedElevationOnString(BigDecimal kiloValue) {
		String sValue = "" + GetConvertedElevationOnDouble(kiloValue);
		if (sValue.endsWith(".0"))
			sValue = sValue.substring(0, sValue.indexOf("."));
		return sValue;
	}

	public double GetConvertedElevationOnDouble(double mValue) {
		BigDecimal kmValue = new BigDecimal(mValue);
		return GetConvertedElevationOnDouble(kmValue);
	}

	/**
	 * The argument holds metres despite its name; unlike the distance version, the result is
	 * always truncated to one decimal.
	 */
	private double GetConvertedElevationOnDouble(BigDecimal kmValue) {

		double sValue = 0;

		if (m_currentSystemOfUnits == 1) {
			// Same scheme as distance: 100 m gives 1000 / 0.3048 = 3280.8, rounded up to 3281,
			// then 328.1 ft.
			BigDecimal newValue = kmValue.multiply(new BigDecimal(10)).divide(
					new BigDecimal(MetresForOneFoot), 0);

			sValue = newValue.divide(new BigDecimal(10)).doubleValue();

		} else {
			sValue = kmValue.doubleValue();
		}

		sValue = (int) (sValue * 10);
		sValue = sValue / 10;

		return sValue;
	}

	public String DoubleToString(double value) {
		// Truncates to one decimal and drops ".0": 3.79 gives "3.7" and 4.0 gives "4".
		String tmp = (int) (value * 10) / 10.0 + "";
		if (tmp.endsWith(".0"))
			tmp = tmp.substring(0, tmp.indexOf("."));
		return tmp;
	}

	public double GetKgFromPounds(String pounds) {
		// Six significant digits rounded away from zero: 10 pounds gives 4.5359237 kg, which
		// becomes 4.53593.
		MathContext mcUp = new MathContext(6, RoundingMode.UP);
		BigDecimal temp = new BigDecimal(pounds);
		temp = temp.multiply(new BigDecimal(KgForOnePound));
		return temp.round(mcUp).doubleValue();
	}

	public double GetKmFromMiles(String miles) {
		// Four significant digits, half up: 10 miles gives 16.09 km and 100 miles gives 160.9 km.
		MathContext mcUp = new MathContext(4, RoundingMode.HALF_UP);
		BigDecimal temp = new BigDecimal(miles);
		temp = temp.multiply(new BigDecimal(KmForOneMile));
		return temp.round(mcUp).doubleValue();
	}

	public UsageBean getUsageBean(String id_bici, String id_componente,
			int typeOfUsage) {

		UsageBean usageBean = new UsageBean();

		String query = "";

		// An empty component id means the bike itself, whose usage starts from its purchase month
		// instead of a component's fitting month.
		if (id_componente.equals(""))
			query = getBikeMainUsageQuery(id_bici);
		else
			query = getMainQuery(id_bici, id_componente);

		DBClass dbc = new DBClass(m_context);
		dbc.OpenDb();

		BigDecimal vitakm = new BigDecimal(0);
		BigDecimal vitamesi = new BigDecimal(0);

		try {

			ArrayList<Hashtable<String, String>> result = dbc
					.ExecuteQuery(query);

			// An empty result makes get(0) throw; the catch below logs it and the bean gets zero
			// km and zero months.
			Hashtable<String, String> myhash = result.get(0);
			String annomesemontaggio;
			if (id_componente.equals(""))
				// è la bici stessa: la query contiene il dato di acquisto, non
				// di montaggio
				annomesemontaggio = myhash.get("annomeseacquisto");
			else
				annomesemontaggio = myhash.get("annomesemontaggio");

			String timestamp = MiscUtils.NullValue(myhash.get("timestamp"));

			if (!timestamp.equals(""))
				MyLog.d(m_context, "Data installazione componente: "
						+ GpxUtils.getStringDateTime(Long.parseLong(timestamp)));

			// Kilometres and months counted from the start month, excluding what was logged before
			// the component's timestamp.
			Hashtable<String, String> currentKmYears = getHashKmMesi(dbc,
					id_bici, annomesemontaggio, timestamp);

			vitakm = vitakm.add(new BigDecimal(currentKmYears.get("vitakm")));

			vitamesi = vitamesi
					.add(new BigDecimal(currentKmYears.get("vitamesi")));

			if (typeOfUsage == UTILIZZO_DAL_MONTAGGIO_PIU_USATO_TERZI) {

				// devo aggiungere anche i dati inseriti per scheda bici o
				// componente
				String usatokm = myhash.get("usatokm");
				String usatomesi = myhash.get("usatomesi");

				// Empty prior-usage values count as zero so the BigDecimal constructor does not
				// throw.
				if (usatokm.equals(""))
					usatokm = "0";
				if (usatomesi.equals(""))
					usatomesi = "0";

				vitakm = vitakm.add(new BigDecimal(usatokm));
				vitamesi = vitamesi.add(new BigDecimal(usatomesi));

			}

		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_context, e);
		} finally {
			dbc.CloseDb();
		}

		// getHashKmMesi subtracts earlier totals, so a result can fall below zero; negative totals
		// are reported as zero.
		if (vitakm.intValue() < 0)
			vitakm = new BigDecimal(0);

		if (vitamesi.intValue() < 0)
			vitamesi = new BigDecimal(0);

		// Kilometres go through the unit conversion and are truncated to one decimal; months keep
		// only the integer part.
		usageBean.setPercorrenzeUtilizzo(GetConvertedDistanceOnDouble(vitakm));
		usageBean.setMesiUtilizzo(vitamesi.intValue());

		return usageBean;

	}

	private String getBikeMainUsageQuery(String id_bici) {
		// Year and month are packed as year*100+month, e.g. April 2023 becomes 202304, so they
		// compare as plain integers with the mileage tables.
		String query = " SELECT     (annoacquisto*100)+meseacquisto annomeseacquisto,  ifnull(usatakm,0) usatokm,  ifnull(usatamesi,0) usatomesi  from ParcoBici ";
		query += " where id_bici = " + id_bici;
		return query;
	}

	public String getMainQuery(String id_bici, String id_componente) {

		// Null usage values become 0, and null coeff and visibility flags become 1, so later code
		// can parse and compare them directly.
		String query = " SELECT ElencoComponenti.timestamp, ElencoComponenti.id_componente, ElencoComponenti.descrizione, "
				+ "   ElencoComponenti.annomontaggio*100+ElencoComponenti.mesemontaggio annomesemontaggio, "
				+ " ifnull(ElencoComponenti.usatokm,0) usatokm, "
				+ " ifnull(ElencoComponenti.usatomesi,0) usatomesi, "
				+ " coeff_incremento_degrado , ifnull(vediinfo,1) vediinfo, ifnull(vediattn,1) vediattn, ifnull(vedisost,1) vedisost "
				+ " FROM ElencoComponenti , ParcoBici, Utilizzo "
				+ " where   ElencoComponenti.id_bici = ParcoBici.id_bici "
				+ " and  Utilizzo.id_utilizzo = ParcoBici.id_utilizzo "
				+ "and  Utilizzo.id_tipologia = ParcoBici.id_tipologia  and parcobici.id_bici = "
				+ id_bici;

		// With an empty component id, the query returns every component of the bike.
		if (!id_componente.equals(""))
			query += " and ElencoComponenti.id_componente = " + id_componente;

		return query;

	}

	public boolean GenerateBikeSituation(String id_bici) {
		return GenerateBikeSituation(id_bici, "");
	}

	public boolean GenerateBikeSituation(String id_bici, String id_componente) {

		boolean res = true;
		setWorking(true);

		ShowSimpleProgressDialog(m_context
				.getString(R.string.dialog_calcolo_avvisi));

		// execute is AsyncTask's, so it must be called on the main thread; the method returns true
		// at once and the real outcome reaches the listener.
		new GenerateSituationTask(id_bici, id_componente)
				.execute(TASK_GENERATE_SITUATION);

		return res;
	}

	/**
	 * Runs the alert generation off the main thread; the fields keep the ids for doInBackground.
	 */
	private class GenerateSituationTask extends
			AsyncTask<Integer, Integer, Boolean> {

		String m_id_bici;
		String m_id_componente;

		public GenerateSituationTask(String id_bici, String id_componente) {
			m_id_bici = id_bici;
			m_id_componente = id_componente;
		}

		/**
		 * All deletes and inserts share one transaction; a false update result ends both loops
		 * early, but the changes made so far are still marked successful.
		 */
		@Override
		protected Boolean doInBackground(Integer... params) {

			boolean res = true;

			DBClass dbc = new DBClass(m_context);
			dbc.OpenDb();
			dbc.beginTransaction();

			try {

				Calendar today = MiscUtils.getCalendar();
				// Calendar.MONTH is zero-based, so 1 is added to match the one-based month numbers
				// stored in avvisi.
				String currentMonth = (today.get(Calendar.MONTH) + 1) + "";
				String currentYear = today.get(Calendar.YEAR) + "";

				ArrayList<Hashtable<String, String>> result;

				result = dbc.ExecuteQuery(getMainQuery(m_id_bici,
						m_id_componente));
				int count = 0;
				while (count < result.size() && res) {
					Hashtable<String, String> myhash = result.get(count);
					// Loads the component's deadlines with their alert text in the current
					// language.
					ArrayList<Hashtable<String, String>> scadenze = dbc
							.ExecuteQuery("select ScadenzaComponenti.*, translation from ScadenzaComponenti,LangScadenzaComponenti where ScadenzaComponenti.id_scadenza = LangScadenzaComponenti.id_scadenza and id_lang = "
									+ ml.getCurLang()
									+ " and id_componente = "
									+ myhash.get("id_componente"));

					// Logs only for descriptions containing "ammortizzatore".
					if (myhash.get("descrizione").toLowerCase()
							.contains("ammortizzatore"))
						MyLog.d(m_context, "Verifico scadenze per componente: "
								+ myhash.get("descrizione"));

					int count2 = 0;
					while (count2 < scadenze.size() && res) {

						Hashtable<String, String> scadenza = scadenze
								.get(count2);

						String tipo_scadenza = scadenza.get("tipo_scadenza");
						String id_componente = myhash.get("id_componente");
						String id_scadenza = scadenza.get("id_scadenza");

						// Deadline types 0, 1 and 2 are processed only when the component's
						// matching vediinfo, vediattn or vedisost flag is "1"; any other type is
						// skipped.
						if ((tipo_scadenza.equals("0") && myhash.get("vediinfo")
								.equals("1"))
								|| (tipo_scadenza.equals("1") && myhash.get(
										"vediattn").equals("1"))
								|| (tipo_scadenza.equals("2") && myhash.get(
										"vedisost").equals("1"))) {

							// cancello dal database tutti gli avvisi da
							// inviare , quindi non ancora visti
							String delquery = "delete from avvisi where id_bici = "
									+ m_id_bici
									+ " and avvisi.id_componente = "
									+ id_componente
									+ " and id_scadenza = "
									+ id_scadenza
									+ " and visto = 0";

							// Removes alerts not yet seen for this deadline, so only seen alerts
							// remain when the last seen month is looked up below.
							res = dbc.ExecuteUpdate(delquery);

							// prima devo ricavarmi il mese dell'anno in cui è
							// stato visto per l'ultima volta
							// per quella scadenza la scadenza relativa a
							// quell'utilizzo...

							String secondaquery = "select ifnull(max(anno_visto*100+mese_visto) ,0)  annomese_visto from avvisi where "
									+ " avvisi.id_bici = "
									+ m_id_bici
									+ " and avvisi.id_componente = "
									+ id_componente
									+ " and id_scadenza = "
									+ id_scadenza
									+ " and visto = 1";

							// Gets the latest month in which an alert for this deadline was seen,
							// or 0 if none was ever seen.
							ArrayList<Hashtable<String, String>> res1 = dbc
									.ExecuteQuery(secondaquery);

							String annomesemontaggio = DBUtils.getFirstValue(
									res1, "annomese_visto");

							BigDecimal currentkmvita = new BigDecimal(0);
							BigDecimal currentmesividimarete = new BigDecimal(0);

							String timestamp = MiscUtils.NullValue(myhash
									.get("timestamp"));

							// Never seen: usage is counted from the fitting month plus the stored
							// prior usage. Otherwise it is counted from the last seen month, and
							// prior usage is left out.
							if (annomesemontaggio.equals("0")) {
								annomesemontaggio = myhash
										.get("annomesemontaggio");
								String usatokm = myhash.get("usatokm");
								String usatomesi = myhash.get("usatomesi");

								if (usatokm.equals(""))
									usatokm = "0";

								if (usatomesi.equals(""))
									usatomesi = "0";

								currentkmvita = currentkmvita
										.add(new BigDecimal(usatokm));
								currentmesividimarete = currentmesividimarete
										.add(new BigDecimal(usatomesi));
							}

							Hashtable<String, String> currentKmYears = getHashKmMesi(
									dbc, m_id_bici, annomesemontaggio,
									timestamp);

							currentkmvita = currentkmvita.add(new BigDecimal(
									currentKmYears.get("vitakm")));

							currentmesividimarete = currentmesividimarete
									.add(new BigDecimal(currentKmYears
											.get("vitamesi")));

							String avviso = scadenza.get("translation");

							// The default interval from the deadline; tipo_intervallo "M" means
							// months, and any other value is compared with kilometres.
							BigDecimal intervallo = new BigDecimal(scadenza
									.get("intervallo"));
							String tipo_intervallo = scadenza
									.get("tipo_intervallo");
							BigDecimal coeff_incremento_degrado = new BigDecimal(
									myhash.get("coeff_incremento_degrado"));

							boolean scadCustom = false;

							String valoreCustom = "";

							ArrayList<Hashtable<String, String>> result2 = dbc
									.ExecuteQuery("select valore from ScadenzeCustom where id_bici="
											+ m_id_bici
											+ " and id_componente="
											+ id_componente
											+ " and id_scadenza=" + id_scadenza);

							// A custom value from ScadenzeCustom is used as stored, with no
							// degradation scaling and no rounding, and the alert is flagged as
							// custom.
							if (result2.size() > 0) {
								valoreCustom = result2.get(0).get("valore");
								scadCustom = true;
								intervallo = new BigDecimal(valoreCustom);
							} else {
								intervallo = getIncrementedInterval(intervallo,
										tipo_intervallo,
										coeff_incremento_degrado);
							}

							// The month threshold fires only when strictly exceeded, whereas the
							// km branch below also fires on equality.
							if (tipo_intervallo.equals("M")) {
								if (currentmesividimarete.intValue() > intervallo
										.intValue()) {
									// The aggregate select over avvisi always yields one row, so
									// the new id is max+1, or 1 when the table is empty.
									String insertQueryStart = "insert into avvisi (id_avviso, id_bici,id_scadenza,id_componente,tipoavviso,anno_avviso,mese_avviso,vita_mesi,vita_km,avviso,visto, avviso_custom) "
											+ "select distinct ifnull(max(id_avviso),0)+1, "
											+ m_id_bici
											+ ","
											+ id_scadenza
											+ ","
											+ id_componente + ",";
									// A month-based alert stores the month count in vita_mesi and
									// -1 in vita_km.
									String insertQueryKm = insertQueryStart
											+ tipo_scadenza
											+ ","
											+ currentYear
											+ ","
											+ currentMonth
											+ ","
											+ currentmesividimarete.toString()
											+ ","
											+ "-1,'"
											+ MiscUtils
													.cambiaApici(avviso)
											+ "',0,"
											+ (scadCustom ? "1" : "0")
											+ " from avvisi ";

									String cancellaQuery = "delete from avvisi where id_bici = "
											+ m_id_bici
											+ " and id_scadenza = "
											+ scadenza.get("id_scadenza")
											+ " and id_componente = "
											+ myhash.get("id_componente")
											+ " and anno_avviso="
											+ currentYear
											+ " and mese_avviso = "
											+ currentMonth;

									// Deleting this month's alert for the deadline before
									// inserting keeps at most one such alert per month.
									res = dbc.ExecuteUpdate(cancellaQuery);

									if (res) {
										res = dbc.ExecuteUpdate(insertQueryKm);
									}

								}
							} else {
								if (currentkmvita.intValue() >= intervallo
										.intValue()) {
									String insertQueryStart = "insert into avvisi (id_avviso, id_bici,id_scadenza,id_componente,tipoavviso,anno_avviso,mese_avviso,vita_mesi,vita_km,avviso,visto, avviso_custom) "
											+ "select distinct ifnull(max(id_avviso),0)+1, "
											+ m_id_bici
											+ ","
											+ id_scadenza
											+ ","
											+ id_componente + ",";
									// A km-based alert stores -1 in vita_mesi and the km total in
									// vita_km.
									String insertQueryKm = insertQueryStart
											+ tipo_scadenza
											+ ","
											+ currentYear
											+ ","
											+ currentMonth
											+ ",-1,"
											+ currentkmvita.toString()
											+ "," + "'"
											+ MiscUtils.cambiaApici(avviso)
											+ "',0," + (scadCustom ? "1" : "0")
											+ " from avvisi ";

									String cancellaQuery = "delete from avvisi where id_bici = "
											+ m_id_bici
											+ " and id_scadenza = "
											+ scadenza.get("id_scadenza")
											+ " and id_componente = "
											+ myhash.get("id_componente")
											+ " and anno_avviso="
											+ currentYear
											+ " and mese_avviso = "
											+ currentMonth;

									res = dbc.ExecuteUpdate(cancellaQuery);

									if (res)
										res = dbc.ExecuteUpdate(insertQueryKm);

								}

							}

						}

						count2++;
					}

					count++;
				}

				// Reached only if no exception was thrown; an exception goes to the catch and
				// skips this call.
				dbc.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(m_context, e);
			} finally {
				dbc.endTransaction();
				dbc.CloseDb();
			}

			return res;
		}

		/**
		 * Runs on the main thread after doInBackground; the listener is called without a null
		 * check, so it must already be set.
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			CloseSimpleProgressDialog();

			setWorking(false);

			myUpdateMessagesFinishedListener
					.onUpdateMessagesFinished(result);

		}

	}

	/**
	 * Shortens the interval for wear coefficients above 1 by dividing by the coefficient and
	 * rounding up to a whole number; coefficients of 1 or less leave it unscaled. The last step
	 * then rounds to two significant digits of tens.
	 */
	public BigDecimal getIncrementedInterval(BigDecimal interval,
			String tipo_intervallo, BigDecimal coeff_incremento_degrado) {

		if (tipo_intervallo.equals("M")) {
			if (coeff_incremento_degrado.doubleValue() > 1) {
				// The multiply by 30 and divide by 30 cancel out, so this is the same scaling as
				// for km.
				interval = interval.multiply(new BigDecimal(30))
						.divide(coeff_incremento_degrado, 4, RoundingMode.HALF_UP)
						.divide(new BigDecimal(30), 4, RoundingMode.HALF_UP);

				// Rounds a fractional result up: 666.6667 becomes 667.
				if (interval.intValue() < interval.doubleValue())
					interval = new BigDecimal(interval.intValue() + 1);
			}

		} else if (tipo_intervallo.equals("K")) {

			// calcolo un intervallo pari a quello di base diviso per il
			// coefficiente
			if (coeff_incremento_degrado.doubleValue() > 1) {
				interval = interval.divide(coeff_incremento_degrado, 4, RoundingMode.HALF_UP);
				if (interval.intValue() < interval.doubleValue())
					interval = new BigDecimal(interval.intValue() + 1);
			}

		}

		// arrotondo a multipli di 10
		MathContext mcUp = new MathContext(2, RoundingMode.HALF_UP);
		// Two significant digits after dividing by 10: 667 gives 66.7, then 67, then 670; 1234
		// gives 1200; 6 months stays 6.
		interval = interval.divide(new BigDecimal(10));
		interval = interval.round(mcUp).multiply(new BigDecimal(10));
		return interval;

	}

	/**
	 * Computes usage since annomesemontaggio as totals from the mileage table minus what
	 * mileagelog holds before the timestamp. It returns a row with vitakm and vitamesi as strings.
	 */
	private Hashtable<String, String> getHashKmMesi(DBClass dbc, String id_bici,
			String annomesemontaggio, String timestamp) {

		// Without a timestamp the SQL literal null makes ifnull fall back to the row's own value,
		// so both "before" queries match nothing and subtract 0.
		if (timestamp.equals("") || timestamp.equals("0"))
			timestamp = "null";

		MyLog.d(m_context, "AnnoMese : " + annomesemontaggio);

		// Grouped by month, so each returned row is one month with km whose last log entry
		// precedes the timestamp.
		String queryMesi = "select ifnull(count(distinct(m.anno*100+m.mese)),0) from mileagelog m "
				+ "where id_bici =  "
				+ id_bici
				+ " and (m.anno*100)+m.mese >= "
				+ annomesemontaggio
				+ " and km>0 group by m.anno, m.mese having max(m.timestamp) < ifnull("
				+ timestamp + " ,max(m.timestamp))";

		MyLog.d(m_context, "Query Mesi Vita prec: " + queryMesi);

		ArrayList<Hashtable<String, String>> res = dbc.ExecuteQuery(queryMesi);

		// The row count is the number of such earlier months, not a value read from a column.
		int prevKmYear = res.size();

		MyLog.d(m_context, "NumMesiVitaPrecedentiInstallazione : "
				+ prevKmYear);

		// Kilometres logged from the start month with timestamps before the cutoff.
		String queryKm = "  select ifnull(sum(ifnull(km,0)),0) prevKmMese from mileagelog m "
				+ "where id_bici =  "
				+ id_bici
				+ " and (m.anno*100)+m.mese >= "
				+ annomesemontaggio
				+ " and m.timestamp < ifnull(" + timestamp + " ,m.timestamp)";

		MyLog.d(m_context, "Query KM Mesi Vita prec: " + queryKm);

		res = dbc.ExecuteQuery(queryKm);
		Hashtable<String, String> myhash2 = res.get(0);
		String prevKmMese = myhash2.get("prevKmMese");

		MyLog.d(m_context, "KmMeseVitaPrecedentiInstallazione : " + prevKmMese);
		
		//km mesi successivi
		res = dbc.ExecuteQuery(" select ifnull(sum(km),0) - "
									+ prevKmMese + " as vitakm, "
									+ "   ifnull(count(distinct(anno*100+mese)),0) - " + prevKmYear
									+ " as vitamesi  "
									+ " from mileage p "
									+ " where  p.id_bici = "
									+ id_bici
									+ " and (anno*100)+mese >= "
									+ annomesemontaggio
									+ " and km>0");
			
		// Example: mileage holds 100, 200 and 300 km for Jan–Mar, and 150 km were logged before a
		// mid-February timestamp with January fully earlier, giving vitakm 600-150=450 and
		// vitamesi 3-1=2.
		return res.get(0);

	}

}
