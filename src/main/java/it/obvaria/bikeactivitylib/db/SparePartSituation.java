/*
 * Converts stored metric weights and distances for display, switching to pounds and miles when the
 * unit setting is 1, and builds spare-part usage figures and maintenance warnings from the
 * database. getRicambioUsageBean and the warning task both read the part's row through
 * getSpareMainQuery. GenerateSpareSituation sets the working flag, shows a progress dialog and
 * starts GenerateSpareSituationTask. That task compares the part's stored km and months against
 * each due rule of its component and, in one transaction, deletes unseen warnings and inserts new
 * ones into ricambiavvisi. When the task ends, onPostExecute closes the dialog, clears the flag
 * and reports the result to the listener, which must be set by then.
 */
package it.obvaria.bikeactivitylib.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.UsageBean;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.localization.Lang;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class SparePartSituation {
	/**
	 * Kilograms in one pound, kept as text so that new BigDecimal(String) builds the exact decimal
	 * rather than a binary double approximation.
	 */
	public static final String KgForOnePound = "0.4535923699997481";
	/**
	 * Kilometres in one mile, kept as text for the same exact BigDecimal parsing.
	 */
	public static final String KmForOneMile = "1.609344";
	public static final int UTILIZZO_DAL_MONTAGGIO = 10;
	public static final int UTILIZZO_DA_ACQUISTO = 20;
	public static final int UTILIZZO_DAL_MONTAGGIO_PIU_USATO_TERZI = 30;
	
	/**
	 * Set true by GenerateSpareSituation and back to false in onPostExecute, so isWorking reports
	 * whether a warning task is still running.
	 */
	private boolean m_working;
	/**
	 * Holds the dialog that is showing so it can be dismissed later; null when no dialog is open.
	 */
	private ProgressDialog m_ProgressDialog = null;
	private UpdateMessagesFinishedListener myUpdateMessagesFinishedListener = null;
	private Context m_context;
	private MiscUtils utils;
	private Lang ml;
	/**
	 * 1 selects imperial output; any other value leaves values in the stored metric units.
	 */
	private int m_currentSystemOfUnits;
	
	private static final int TASK_GENERATE_SITUATION=0;
	
	public SparePartSituation(Context context, Lang ml, int currentSystemOfUnits){
		this.m_context = context;
		this.utils = new MiscUtils(context);
		this.ml = ml;
		this.m_currentSystemOfUnits = currentSystemOfUnits;
	}

	public void setUpdateMessagesFinishedListener(UpdateMessagesFinishedListener notifyMessagesFinishedListener){
		this.myUpdateMessagesFinishedListener = notifyMessagesFinishedListener;
	}
	
	public boolean isWorking() {
		return m_working;
	}

	public void setWorking(boolean working) {
		this.m_working = working;
	}

	public void ShowSimpleProgressDialog(String dialogText)
	{
		// Indeterminate dialog with an empty title; a second call replaces the reference, and only
		// the newest dialog can then be dismissed.
		m_ProgressDialog = ProgressDialog.show(m_context, "", dialogText, true);
	}
	/**
	 * Safe to call twice: after the first dismissal the field is null and nothing happens; any
	 * exception from dismiss is logged, not rethrown.
	 */
	public void CloseSimpleProgressDialog()
	{
		try {
			if (m_ProgressDialog != null)
			{
				m_ProgressDialog.dismiss(); 
				m_ProgressDialog = null;
			}
		}
		catch (Exception e) {e.printStackTrace();
		SuperExceptionHandler.LogException(m_context, e);
		}
	}
	
	public String GetConvertedWeight(String InBaseSystem)  {
		// new BigDecimal(String) throws NumberFormatException on empty or non-numeric text, so
		// callers must pass a numeric string.
		BigDecimal weight = new BigDecimal(InBaseSystem);
		return GetConvertedWeight(weight);
	}
	
	public String GetConvertedWeight(BigDecimal InBaseSystem)  {
		BigDecimal rateo;
		String value;
		// 1: sistema imperiale
		if (m_currentSystemOfUnits == 1){
			rateo = new BigDecimal(KgForOnePound);
			// The quotient is kept to 2 decimals and rounded half up. "10" kg and "10.00" kg both
			// give 10 / 0.4536 = 22.05, and a weight stored from 10 lb gives 10.00.
			value = InBaseSystem.divide(rateo, 2, BigDecimal.ROUND_HALF_UP).toString();
		}
		else{
			// Metric values pass through unchanged and are only formatted with 2 as the decimals
			// argument.
			value = InBaseSystem.toString();
		}
		return utils.FormatNumber(value, 2, true);
	}
	
	public double GetConvertedDistanceOnDouble(BigDecimal kilometers)  {
		// Overloads without options default to truncation at 1 decimal.
		return GetConvertedDistanceOnDouble(kilometers, true, 1);
	}
	
	public double GetConvertedDistanceOnDouble(String kilometers)  {
		return GetConvertedDistanceOnDouble(new BigDecimal(kilometers), true, 1);
	}
	
	public double GetConvertedDistanceOnDouble(String kilometers, boolean tronca, int decimals)  {
		return GetConvertedDistanceOnDouble(new BigDecimal(kilometers), tronca, decimals);
	}
	
	public String GetConvertedDistanceOnString(double kilometers, boolean tronca, int decimals)  {
		// new BigDecimal(double) keeps the exact binary value, e.g. 0.1 becomes
		// 0.1000000000000000055..., which the truncation step then hides.
		return GetConvertedDistanceOnString(new BigDecimal(kilometers), tronca, decimals);
	}
	
	public String GetConvertedDistanceOnString(String kilometers, boolean tronca, int decimals)  {
		return GetConvertedDistanceOnString(new BigDecimal(kilometers), tronca, decimals);
	}

	public String GetConvertedDistanceOnString(BigDecimal kilometers)  {
		return GetConvertedDistanceOnString(kilometers, true, 1);
	}
	
	public String GetConvertedDistanceOnString(double kilometers)  {
		return GetConvertedDistanceOnString(new BigDecimal(kilometers), true, 1);
	}
	
	public String GetConvertedDistanceOnString(String kilometers)  {
		return GetConvertedDistanceOnString(new BigDecimal(kilometers), true, 1);
	}
	
	public String GetConvertedDistanceOnString(BigDecimal kilometers, boolean tronca, int decimals)  {
		// Double.toString of a whole number ends in ".0", which is cut off: 12.0 gives "12", 12.5
		// stays "12.5". Values of 10^7 and above print in exponent form and are left as they are.
		String sRet = GetConvertedDistanceOnDouble(kilometers, tronca, decimals) + "";
		if (sRet.endsWith(".0"))
		{
			sRet = sRet.substring(0, sRet.indexOf("."));
		}
		return sRet;
	}

	public double GetConvertedDistanceOnDouble(BigDecimal kilometers, boolean tronca, int decimals)  {
		double ret;
		// 1: sistema imperiale
		if (m_currentSystemOfUnits == 1){
			// The km value is scaled by 10, divided with ROUND_UP at the km value's own scale,
			// then divided by 10 exactly. For "100": 1000 / 1.609344 = 621.37 rounds up to 622,
			// giving 62.2 miles. For "100.5": 1005.0 / 1.609344 = 624.47 rounds up to 624.5,
			// giving 62.45.
			ret = kilometers.multiply(new BigDecimal(10)).divide(new BigDecimal(KmForOneMile), BigDecimal.ROUND_UP).divide(new BigDecimal(10)).doubleValue();
		}
		else
		{
			ret = kilometers.doubleValue();			
		}
		// Builds 10^decimals as text: 1 gives "10", 2 gives "100". Ten or more decimals overflow
		// Integer.valueOf and throw NumberFormatException.
		String sDecimalsMultiplicator = "1";
		for (int i=0; i<decimals; i++)
		{
			sDecimalsMultiplicator += "0";
		}
		if (tronca)	{
			// Truncates toward zero by scaling, casting to int and scaling back: 62.47 with 1
			// decimal becomes 624.7, then 624, then 62.4.
			ret = (double)((int)(ret* Integer.valueOf(sDecimalsMultiplicator))) / Integer.valueOf(sDecimalsMultiplicator);
		}
		return ret;
	}
	
	public String DoubleToString(double input)
	{
		// Same ".0" stripping as GetConvertedDistanceOnString, for any double.
		String sRet = input + "";
		if (sRet.endsWith(".0"))
		{
			sRet = sRet.substring(0, sRet.indexOf("."));
		}
		return sRet;
	}

	public double GetKgFromPounds(String pounds)  {
		// Rounds to 6 significant digits away from zero: 10 lb gives 4.5359236999... and then
		// 4.53593 kg.
		MathContext mathContext = new MathContext(6, RoundingMode.UP);
		return new BigDecimal(pounds).multiply(new BigDecimal(SparePartSituation.KgForOnePound)).round(mathContext).doubleValue();
	}
	
	public String GetKmFromMiles(String miles)  {
		// 10 miles gives exactly 16.09344, which has 7 significant digits, so it rounds up to
		// "16.0935".
		MathContext mathContext = new MathContext(6, RoundingMode.UP);
		return new BigDecimal(miles).multiply(new BigDecimal(SparePartSituation.KmForOneMile)).round(mathContext).toString();
	}
	
	public UsageBean getRicambioUsageBean(String idRicambio) {
		UsageBean usageBean = new UsageBean();
		String strQuery = getSpareMainQuery(idRicambio);

		DBClass dbc = new DBClass(m_context);
		dbc.OpenDb();

		// Both totals start at zero and stay zero if reading the row fails, so the bean reports no
		// usage instead of an error.
		BigDecimal bdKm = new BigDecimal(0);
		BigDecimal bdMesi = new BigDecimal(0);
		try {
			// Only the first row is used; an empty result throws IndexOutOfBoundsException, which
			// is caught and logged below.
			ArrayList<Hashtable<String, String>> testata = dbc.ExecuteQuery(strQuery);
			Hashtable<String, String> ricambio = testata.get(0);
			String usatoKm = ricambio.get("usatokm");
			String usatoMesi = ricambio.get("usatomesi");
			// Empty text would make new BigDecimal throw, so it is treated as zero usage.
			if (usatoKm.equals(""))
			{
				usatoKm="0";
			}
			if (usatoMesi.equals(""))
			{
				usatoMesi="0";
			}
			BigDecimal bKmRicambio = new BigDecimal(usatoKm);
			BigDecimal bMesiRicambio = new BigDecimal(usatoMesi);
			bdKm = bdKm.add(bKmRicambio);
			bdMesi = bdMesi.add(bMesiRicambio);
		}
		catch (Exception e) {e.printStackTrace();
			SuperExceptionHandler.LogException(m_context, e);
		}
		finally
		{
			// Closed in finally so the database is released on both success and failure.
			dbc.CloseDb();			
		}

		// Stored km go through the display conversion, so imperial users get miles truncated to 1
		// decimal. Months are truncated to a whole number by intValue.
		usageBean.setPercorrenzeUtilizzo(GetConvertedDistanceOnDouble(bdKm));
		usageBean.setMesiUtilizzo(bdMesi.intValue());
		return usageBean;
	}

	public String getSpareMainQuery(String idRicambio){
		// idRicambio is appended as-is into the SQL text, so it must be a numeric id. ifnull gives
		// 0 for missing usage and 1 for the three flags.
		String riceasql = " SELECT id_ricambio, id_componente, ifnull(ElencoRicambi.usatokm,0) usatokm, "+
				" ifnull(ElencoRicambi.usatomesi,0) usatomesi, "+
				" ifnull(vediinfo,1) vediinfo, ifnull(vediattn,1) vediattn, ifnull(vedisost,1) vedisost "+
				" FROM ElencoRicambi  where ElencoRicambi.id_ricambio = " + idRicambio;
		return riceasql;
	}

	public boolean GenerateSpareSituation(String idRicambio) {
		setWorking(true);
		ShowSimpleProgressDialog(m_context.getString(R.string.dialog_calcolo_avvisi));
		new GenerateSpareSituationTask(idRicambio).execute(TASK_GENERATE_SITUATION);
		// Always returns true at once; the real outcome arrives later through the listener.
		return true;
	}

	/**
	 * Runs the warning regeneration off the UI thread; its Boolean result is true unless an
	 * ExecuteUpdate call returned false.
	 */
	private class GenerateSpareSituationTask extends AsyncTask<Integer, Integer,Boolean> {
		String m_idRicambio = null;

		public GenerateSpareSituationTask(String Param1){
			this.m_idRicambio = Param1;
		}

		@Override
		protected Boolean doInBackground(Integer... param) {

			DBClass dbc = new DBClass(m_context);
			dbc.OpenDb();
			// All deletes and inserts share one transaction, which commits only if
			// setTransactionSuccessful is reached; an exception skips it and rolls everything
			// back.
			dbc.beginTransaction();
			boolean runSelect;

			// Cleared by the first ExecuteUpdate that returns false, which stops both loops.
			runSelect=true;
			String strRicambiToCheck = getSpareMainQuery(m_idRicambio);

			try {
				Calendar oggi = MiscUtils.getCalendar();
				// Calendar.MONTH is 0-based, so +1 gives 1 to 12 for mese_avviso.
				int mese = oggi.get(Calendar.MONTH) + 1;
				int anno = oggi.get(Calendar.YEAR);
				String sMese = "" + mese;
				String sAnno = "" + anno;

				ArrayList<Hashtable<String, String>> ricambiToCheck = dbc.ExecuteQuery(strRicambiToCheck);
				for (int i=0; i<ricambiToCheck.size() && runSelect; i++) {						
					Hashtable<String, String> ricambio = ricambiToCheck.get(i);
					String usatoKm = ricambio.get("usatokm");
					String usatoMesi = ricambio.get("usatomesi");
					// Due rules for the part's component in the current language, minus two fixed
					// lists of rule ids.
					String strSQLscadenza = "select ScadenzaComponenti.*, translation " +
							"from ScadenzaComponenti,LangScadenzaComponenti " +
							"where " +
							"ScadenzaComponenti.id_scadenza = LangScadenzaComponenti.id_scadenza " +
							"and id_lang = " + ml.getCurLang() + " " +
							"and id_componente = " + ricambio.get("id_componente") + " " +
							"and ScadenzaComponenti.id_scadenza not in " +
							"(202,206,210,212,214,2,6,7,11,13,34,35,36,39,41,45,46,47,50,52,71,72,75,78,93,98,100) " +
							"and ScadenzaComponenti.id_scadenza not in " +
							"(104,106,110,112,128,129,132,133,136,139,144,155,157,159,162,163,218,220,222)";
					String idComponente = ricambio.get("id_componente");
					ArrayList<Hashtable<String, String>> scadenze = dbc.ExecuteQuery(strSQLscadenza);
					for (int j=0; j<scadenze.size() && runSelect; j++) {
						Hashtable<String, String> scadenza = scadenze.get(j);
						String tipoScadenza = scadenza.get("tipo_scadenza");
						String sQuery = null;
						String idScadenza = scadenza.get("id_scadenza");

						// Only rule types 0, 1 and 2 produce warnings; any other type is skipped.
						if (tipoScadenza.equals("0") || tipoScadenza.equals("1") || tipoScadenza.equals("2"))
						{
							// Removes only unseen warnings (visto = 0) for this rule, so rerunning
							// replaces them instead of stacking duplicates, while seen ones are
							// kept.
							String sDelete = "delete from ricambiavvisi where id_ricambio = " + m_idRicambio + " and id_componente = " +
							idComponente + " and id_scadenza = " + idScadenza + " and visto = 0";
							runSelect = dbc.ExecuteUpdate(sDelete);
							BigDecimal kUtilizzo = new BigDecimal(usatoKm);
							BigDecimal mUtilizzo = new BigDecimal(usatoMesi);
							String sTranslation = scadenza.get("translation");
							String kIntervallo = scadenza.get("intervallo");
							String tipoIntervallo = scadenza.get("tipo_intervallo");
							// 1 is passed as the factor below, so the stored interval is only
							// rounded to two significant digits, not divided.
							BigDecimal bIntervallo = new BigDecimal(1);
							BigDecimal bIntervalloInput = new BigDecimal(kIntervallo);
							boolean valoreCustom=false;
							String strSQLvaloreCustom = "select valore from ricambiScadenzeCustom where id_ricambio=" + m_idRicambio + " and id_componente="+idComponente+" and id_scadenza="+idScadenza;
							ArrayList<Hashtable<String, String>> arraylistValoreCustom = dbc.ExecuteQuery(strSQLvaloreCustom);
							// A custom interval for this part and rule overrides the default, is
							// used without rounding, and marks the warning with avviso_custom = 1.
							if (arraylistValoreCustom.size()>0){
								Hashtable<String, String> valoreCustom_record = arraylistValoreCustom.get(0);
								kIntervallo = valoreCustom_record.get("valore");
								bIntervallo = new BigDecimal(kIntervallo);
								valoreCustom=true;
							}else{
								bIntervallo = getIncrementedInterval(bIntervalloInput, tipoIntervallo, bIntervallo);
							}
							
							if (tipoIntervallo.equals("M")){
								// Month rules fire only when usage is strictly greater than the
								// interval: 13 months against 12 fires, 12 does not. Both sides
								// are truncated by intValue.
								if (mUtilizzo.intValue() > bIntervallo.intValue())
								{
									// The new id is max(id_avviso)+1 over the whole table; ifnull
									// makes it 1 when the table is empty. The aggregate always
									// yields one row, so exactly one warning is inserted.
									sQuery = "insert into ricambiavvisi (id_avviso, id_ricambio,id_scadenza,id_componente,tipoavviso,anno_avviso,mese_avviso,vita_mesi,vita_km,avviso,visto, avviso_custom) " +
									"select distinct ifnull(max(id_avviso),0)+1, " + m_idRicambio + "," + idScadenza + "," + idComponente + "," + tipoScadenza+","+sAnno+","+sMese+",";
									// Month warnings store the months used and -1 for km. The
									// translation goes through MiscUtils.cambiaApici before it is
									// placed inside quotes.
									sQuery = sQuery + mUtilizzo.toString() + ",-1,'"+ MiscUtils.cambiaApici(sTranslation)+"',0,";
									if (valoreCustom){
										sQuery = sQuery + "1";
									}
									else
									{
										sQuery = sQuery + "0";
									}
									sQuery = sQuery + " from ricambiavvisi ";
								}
							}
							else
							{
								// Any non-month rule compares the raw stored km, not converted to
								// miles, and fires at equality: 1000 km against 1000 fires.
								if (kUtilizzo.intValue() >= bIntervallo.intValue())
								{
									sQuery = "insert into ricambiavvisi (id_avviso, id_ricambio,id_scadenza,id_componente,tipoavviso,anno_avviso,mese_avviso,vita_mesi,vita_km,avviso,visto, avviso_custom) " +
									"select distinct ifnull(max(id_avviso),0)+1, " + m_idRicambio + "," + idScadenza + "," + idComponente + "," + tipoScadenza+","+sAnno+","+sMese+",";
									// Km warnings store -1 for months and the km used.
									sQuery = sQuery + "-1" + "," +
									kUtilizzo.toString()+",'"+ MiscUtils.cambiaApici(sTranslation)+"',0,";
									if (valoreCustom){
										sQuery = sQuery + "1";
									}
									else
									{
										sQuery = sQuery + "0";
									}
									sQuery = sQuery + " from ricambiavvisi ";
								}							
							}
							if (sQuery != null){
								runSelect = dbc.ExecuteUpdate(sQuery);
							}
						}
					}
				}
				// Reached even when a false ExecuteUpdate ended the loops early, so work done up
				// to that point is still committed.
				dbc.setTransactionSuccessful();
			}
			catch (Exception e) {e.printStackTrace();
				SuperExceptionHandler.LogException(m_context, e);
			}
			finally
			{
				dbc.endTransaction();
				dbc.CloseDb();
			}
			
			return runSelect;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			CloseSimpleProgressDialog();
			setWorking(false);
			myUpdateMessagesFinishedListener.onUpdateMessagesFinished(result);
		}
	}

	/**
	 * With a factor above 1 the interval is divided by it, then raised to the next whole number if
	 * a fraction remains. A factor of 1 or less leaves it as it is. Either way it is finally
	 * rounded to two significant digits.
	 */
	public BigDecimal getIncrementedInterval(BigDecimal bIntervallo, String tipoIntervallo, BigDecimal bFattore){
		if (tipoIntervallo.equals("M"))
		{
			if (bFattore.doubleValue()>1){
				// The argument 4 is the rounding mode ROUND_HALF_UP, not a scale, so each quotient
				// keeps the dividend's scale. For 12 months and factor 7: 360 / 7 gives 51, then
				// 51 / 30 = 1.7 gives 2.
				bIntervallo = bIntervallo.multiply(new BigDecimal(30)).divide(bFattore, 4).divide(new BigDecimal(30), 4);
				if (bIntervallo.intValue() < bIntervallo.doubleValue())
				{
					bIntervallo = new BigDecimal(bIntervallo.intValue()+1);
				}
			}
		}
		else
		{
			if (tipoIntervallo.equals("K"))
			{
				if (bFattore.doubleValue()>1){
					// For 5000 km and factor 3: 1666.67 rounds half up to 1667, and the final step
					// turns that into 1700.
					bIntervallo = bIntervallo.divide(bFattore, 4);
					if (bIntervallo.intValue() < bIntervallo.doubleValue())
					{
						bIntervallo = new BigDecimal(bIntervallo.intValue()+1);
					}
				}
			}
		}
		
		//arrotondamento a due cifre significative
		bIntervallo = bIntervallo.divide(new BigDecimal(10)).round(new MathContext(2, RoundingMode.HALF_UP)).multiply(new BigDecimal(10));
		// Examples of the rounding above: 1234 gives 1200, 1250 gives 1300, 999 gives 1000, 12
		// stays 12.
		return bIntervallo;
	}
}
