/*
 * Converts stored metric values (weight, distance, elevation) into the unit system given at
 * construction, and works out component usage and maintenance alerts from a SQLite database
 * reached through DBClass. getUsageBean adds up the kilometres and distinct months in the mileage
 * table since a purchase or mounting point, adds any pre-used amounts, and attaches an average
 * daily distance. GenerateBikeSituation sets the working flag, shows a progress dialog and starts
 * a background task. For each component and each of its deadline rows, that task deletes
 * unconfirmed alerts and inserts new ones when usage reaches the interval. onPostExecute closes
 * the dialog, clears the flag and notifies the listener, so the listener has to be set before the
 * task finishes. Dates are compared as integers packed as year, month, day, hour and minute.
 */
package it.obvaria.bikeactivitylib.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.ViewGroup;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.UsageBean;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.localization.Lang;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.LayoutUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class BikeSituation {

/**
 * Passed as the single argument to execute; doInBackground never reads its params.
 */
private static final int TASK_GENERATE_SITUATION = 0;
private ProgressDialog m_ProgressDialog = null;
private Context m_context;
/**
 * Set to true when GenerateBikeSituation starts and back to false in onPostExecute, so callers can
 * poll isWorking to see whether a recalculation is still running.
 */
private boolean m_working;
private Lang ml;
private UpdateMessagesFinishedListener myUpdateMessagesFinishedListener = null;
/**
 * Loaded from assets on the first ShowSimpleProgressDialog call and reused by later dialogs.
 */
public Typeface mFont = null;
private MiscUtils utils;
/**
 * Only the value 1 switches conversions to pounds, miles and feet; any other value leaves values
 * metric.
 */
private int m_currentSystemOfUnits;
/**
 * The factors are kept as decimal text so each BigDecimal built from them is exact, not the
 * nearest binary double.
 */
public final static String KgForOnePound = "0.4535923699997481";
public final static String MetresForOneFoot = "0.3048";
public final static String KmForOneMile = "1.609344";
public final static int UTILIZZO_DAL_MONTAGGIO = 10;
public final static int UTILIZZO_DA_ACQUISTO_BICI = 20;
public final static int UTILIZZO_DAL_MONTAGGIO_PIU_USATO_TERZI = 30;

public BikeSituation(Context context, Lang l, int currentSystemOfUnits)
{
    m_context = context;
    ml = l;
    m_currentSystemOfUnits = currentSystemOfUnits;
    utils = new MiscUtils(m_context);
}

public int getCurrentSystemOfUnits() {
    return m_currentSystemOfUnits;
}

public void setUpdateMessagesFinishedListener(UpdateMessagesFinishedListener listener) {
    myUpdateMessagesFinishedListener = listener;
}

public boolean isWorking() {
    return m_working;
}

public void setWorking(boolean working) {
    m_working = working;
}

public void ShowSimpleProgressDialog(String msg)
{
    // Indeterminate and with an empty title; the dialog is kept in the field so
    // CloseSimpleProgressDialog can dismiss it later.
    m_ProgressDialog = ProgressDialog.show(m_context, "", msg,true);
    if (mFont == null)
        mFont = Typeface.createFromAsset(m_context.getAssets(), "fonts/negotiateFree.ttf");
    // The custom font is handed to LayoutUtils together with the dialog's root view.
    ViewGroup root = (ViewGroup)m_ProgressDialog.getWindow().getDecorView();
    LayoutUtils layout = new LayoutUtils(m_context);
    layout.setFont(m_context, root, mFont);
}

public void CloseSimpleProgressDialog()
{
    try
    {
        // The field is cleared after dismissing, so a second call does nothing.
        if (m_ProgressDialog!=null) 
        {
            m_ProgressDialog.dismiss();
            m_ProgressDialog = null;
        }
    }
    catch (Exception e) {
        e.printStackTrace();
        SuperExceptionHandler.LogException(m_context, e);
    }
}

public String GetConvertedWeight(String grams) {
    // Non-numeric or empty text makes the BigDecimal constructor throw NumberFormatException.
    BigDecimal _weight = new BigDecimal(grams);
    return GetConvertedWeight(_weight);
}

public String GetConvertedWeight(BigDecimal grams) {
    // Divides by the kg-per-pound factor, kept to 2 decimals and rounded half up, so "10" kg
    // gives 22.05 and a weight stored from 10 lb gives 10.00.
    if(m_currentSystemOfUnits == 1) {
        // we have to convert weight into pounds
        BigDecimal pounds = grams.divide(new BigDecimal(KgForOnePound), 2, RoundingMode.HALF_UP);
        String p = pounds.toString();
        p = utils.FormatNumber(p,2,true);
        return p;
    }
    // In any other unit system the value is not converted, only formatted to two decimals.
    String f = grams.toString();
    f = utils.FormatNumber(f,2,true);
    return f;
}

public double GetConvertedDistanceOnDouble(String kilometers) {
    BigDecimal _distance = new BigDecimal(kilometers);
    // The short overloads default to truncating at one decimal place.
    return GetConvertedDistanceOnDouble(_distance, true, 1);
}

public double GetConvertedDistanceOnDouble(BigDecimal kilometers) {
    return GetConvertedDistanceOnDouble(kilometers, true, 1);
}

public double GetConvertedDistanceOnDouble(String kilometers, boolean truncate, int decimalPlaces) {
    BigDecimal _distance = new BigDecimal(kilometers);
    return GetConvertedDistanceOnDouble(_distance, truncate, decimalPlaces);
}

public String GetConvertedDistanceOnString(double kilometers, boolean truncate, int decimalPlaces) {
    // new BigDecimal(double) takes the double's exact binary value, for example 0.1 becomes
    // 0.1000000000000000055…, and the later truncation to a fixed number of decimals removes that
    // tail.
    BigDecimal _distance = new BigDecimal(kilometers);
    return GetConvertedDistanceOnString(_distance, truncate, decimalPlaces);
}

public String GetConvertedDistanceOnString(String kilometers, boolean truncate, int decimalPlaces) {
    BigDecimal _distance = new BigDecimal(kilometers);
    return GetConvertedDistanceOnString(_distance, truncate, decimalPlaces);
}

public String GetConvertedDistanceOnString(BigDecimal kilometers) {
    return GetConvertedDistanceOnString(kilometers, true, 1);
}

public String GetConvertedDistanceOnString(double kilometers) {
    BigDecimal _distance = new BigDecimal(kilometers);
    return GetConvertedDistanceOnString(_distance, true, 1);
}


public String GetConvertedDistanceOnString(String kilometers) {
    // Only this String overload maps empty input to an empty result; the others throw on "".
    if(kilometers.equals(""))
        return "";
    BigDecimal _distance = new BigDecimal(kilometers);
    return GetConvertedDistanceOnString(_distance, true, 1);
}

public String GetConvertedDistanceOnString(BigDecimal kilometers, boolean truncate, int decimalPlaces) {
    double d = GetConvertedDistanceOnDouble(kilometers, truncate, decimalPlaces);
    // Built with Double.toString; only "0.0" is shortened to "0", so 12.0 stays "12.0".
    String f = "" + d;
    if(f.equals("0.0"))
        f = "0";
    return f;
}

public double GetConvertedDistanceOnDouble(BigDecimal kilometers, boolean truncate, int decimalPlaces) {
    if(m_currentSystemOfUnits == 1) {
        // we have to convert distance into miles
        BigDecimal tenthMeters = kilometers.multiply(new BigDecimal(10));
        BigDecimal miles = tenthMeters.divide(new BigDecimal(KmForOneMile), 0);
        BigDecimal rounded = miles.divide(new BigDecimal(10));
        kilometers = rounded;
    }
    double d = kilometers.doubleValue();
    // Builds the power of ten for decimalPlaces, so 1 gives "10" and 2 gives "100"; ten or more
    // places exceed the int range and Integer.valueOf throws.
    String decimalStr = "1";
    for(int i=0; i<decimalPlaces; i++) {
        decimalStr += "0";
    }
    int decimal = Integer.valueOf(decimalStr).intValue();
    if(truncate)
    {
        // Truncates toward zero rather than rounding: 6.38 becomes 63.8, then 63, then 6.3.
        d = d * decimal;
        int temp = (int)d;
        d = temp;
        d = d / decimal;
    }
    // With truncate false, the converted value is returned at full double precision.
    return d;
}

public String GetConvertedElevationOnString(double meters) {
    BigDecimal _distance = new BigDecimal(meters);
    return GetConvertedElevationOnString(_distance);
}

public String GetConvertedElevationOnString(String meters) {
    if(meters.equals(""))
        return "";
    BigDecimal _distance = new BigDecimal(meters);
    return GetConvertedElevationOnString(_distance);
}

public String GetConvertedElevationOnString(BigDecimal meters) {
    double d = GetConvertedElevationOnDouble(meters);
    String f = "" + d;
    if(f.equals("0.0"))
        f = "0";
    return f;
}

public double GetConvertedElevationOnDouble(double meters) {
    BigDecimal _distance = new BigDecimal(meters);
    return GetConvertedElevationOnDouble(_distance);
}

private double GetConvertedElevationOnDouble(BigDecimal meters) {
    BigDecimal f;
    if(m_currentSystemOfUnits == 1) {
        // we have to convert elevation into feet
        BigDecimal tenthMeters = meters.multiply(new BigDecimal(10));
        BigDecimal feet = tenthMeters.divide(new BigDecimal(MetresForOneFoot), 0);
        BigDecimal rounded = feet.divide(new BigDecimal(10));
        f = rounded;
    }
    else {
        f = meters;
    }
    double d = f.doubleValue();
    // Elevation is always truncated to one decimal, whatever the unit system.
    d = d * 10;
    int temp = (int)d;
    d = temp;
    d = d / 10;
    
    return d;
}

/**
 * Truncates to one decimal and drops a trailing ".0": 3.97 gives "3.9" and 4.0 gives "4". A value
 * that Double.toString prints in exponent form, such as 1.0E7, does not end in ".0" and is
 * returned as printed.
 */
public String DoubleToString(double d) {
    d = d * 10;
    int temp = (int)d;
    d = temp;
    d = d / 10;
    String f = "" + d;
    if(f.endsWith(".0"))
        return f.substring(0, f.indexOf("."));
    else
        return f;
}

public double GetKgFromPounds(String pounds) {

    BigDecimal bd = new BigDecimal(pounds);
    BigDecimal bdKgForOnePound = new BigDecimal(KgForOnePound);
    BigDecimal kg = bd.multiply(bdKgForOnePound);
    // Keeps six significant digits, rounding away from zero: 10 lb gives 4.535923699997481, which
    // becomes 4.53593.
    MathContext mc = new MathContext(6, RoundingMode.UP);
    kg = kg.round(mc);
    return kg.doubleValue();
}

public String GetKmFromMiles(String miles) {
    BigDecimal bd = new BigDecimal(miles);
    BigDecimal bdKmForOneMile = new BigDecimal(KmForOneMile);
    BigDecimal km = bd.multiply(bdKmForOneMile);
    // 10 miles gives exactly 16.09344, which rounds up at six digits to 16.0935.
    MathContext mc = new MathContext(6, RoundingMode.UP);
    km = km.round(mc);
    return km.toString();
}


/**
 * An empty idComponente measures the whole bike from its purchase year and month; otherwise usage
 * runs from the component's packed mounting datetime. Kilometres are converted and truncated for
 * display, and months are truncated to an int.
 */
public UsageBean getUsageBean(String idBici, String idComponente, int tipoUtilizzo) {
    UsageBean ub = new UsageBean();
    String query = "";
    if (idComponente.equals(""))
        query = getBikeMainUsageQuery(idBici);
    else
        query = getMainQuery(idBici, idComponente);
    
    DBClass conn = new DBClass(m_context);
    conn.OpenDb();
    // faccio inizializzare km = 0 e mesi = 0
    BigDecimal km = new BigDecimal(0);
    BigDecimal mesi = new BigDecimal(0);   
    try
    {
        // tiro fuori le percorrenze della componente ed i mesi di vita per calcolare la scadenza
        Hashtable<String, String> myRow = new Hashtable<String, String>();
        ArrayList<Hashtable<String, String>> list = conn.ExecuteQuery(query);
        // An exception anywhere in this block, such as get(0) finding no row, is logged and the
        // bean is still returned with the totals reached so far, 0 at worst.
        myRow = list.get(0);
        
        Hashtable<String, String> myRow2 = new Hashtable<String, String>();
                
        String s = "0";
        
        //tirare fuori km e mesi (se componente si dal montaggio a oggi se bici corrente si dall'acquisto a oggi
        myRow2 = getHashKmMesi(conn, idBici, idComponente.equals("") ? myRow.get("annomeseacquisto") : myRow.get("datetimemontaggio"));
            
        km = km.add(new BigDecimal(myRow2.get("vitakm")));
        mesi = mesi.add(new BigDecimal(myRow2.get("vitamesi")));
        
        // per una componente vanno aggiunti km e mesi di usato della tabella montaggi
        if(idComponente.equals("") == false)
        {
            // Pre-used kilometres and months come from MontaggiRicambio only for a component; for
            // a whole bike, s stays "0". A null result means an empty id or no matching row.
            myRow2 = getHashStoricoMontaggi(conn, idComponente, myRow.get("id_ricambio"), myRow.get("unique_bike_id"));
            if (myRow2 !=null)
            {
                s = myRow2.get("usatokm");
                mesi = mesi.add(new BigDecimal(myRow2.get("usatomesi")));
            } else
                s = "0";
        }
        km = km.add(new BigDecimal(s));
        
        // ora che ho ricavato km e mesi di vita della componente vado a vedere il km giornaliero in base ai km totali in mileage percorsi dalla bici
        if (km.equals(new BigDecimal(0)))
            ub.setPercorrenzaGiornaliera(0);
        else
        {
            String kmPerDay = getMileagePerDay(conn, idBici);
            ub.setPercorrenzaGiornaliera(GetConvertedDistanceOnDouble(kmPerDay));
        }
    }
    catch(Exception e) {
        e.printStackTrace();
        SuperExceptionHandler.LogException(m_context, e);
    }
    finally
    {
        conn.CloseDb();
    }
    
    // Negative totals are clamped to zero before they reach the bean.
    if (km.intValue() < 0)
        km = new BigDecimal(0);
    if (mesi.intValue() < 0)
        mesi = new BigDecimal(0);
    
    ub.setPercorrenzeUtilizzo(GetConvertedDistanceOnDouble(km));
    ub.setMesiUtilizzo(mesi.intValue());
    return ub;
}

/**
 * Returns null unless both ids are non-empty and a row matches. Single quotes in uniqueBikeId are
 * doubled for the SQL literal, while the two numeric ids go in unquoted and must be plain numbers.
 */
private Hashtable<String, String> getHashStoricoMontaggi(DBClass conn, String idComponente, String idRicambio, String uniqueBikeId) {
    Hashtable<String, String> hash = null;
    if(idRicambio.equals("") == false && uniqueBikeId.equals("") == false) {
        String sql = " select usatokm, usatomesi" +
                     " from MontaggiRicambio" +
                     " where id_ricambio = " + idRicambio + " and id_componente = " + idComponente + " and unique_bike_id = '" + uniqueBikeId.replace("'","''") + "'";
        ArrayList<Hashtable<String, String>> list = conn.ExecuteQuery(sql);
        if (list.size()>0)
            hash = list.get(0);
    }
    return hash;
}

private String getBikeMainUsageQuery(String idBici) {
    // annomeseacquisto is year*100+month, and getUsageBean passes it unchanged as the lower bound
    // to getHashKmMesi.
    String query = " SELECT     (annoacquisto*100)+meseacquisto annomeseacquisto" +
                   ",  ifnull(usatakm,0) usatokm" +
                   ",  ifnull(usatamesi,0) usatomesi" +
                   " " +
                   " from ParcoBici " +
                   " where id_bici = " + idBici;
    
    return query;
}

public String getMainQuery(String idBici, String idComponente) {
    String query = " SELECT ElencoComponenti.id_ricambio, ParcoBici.unique_bike_id" +
    ", ElencoComponenti.timestamp" +
    ", ElencoComponenti.id_componente" +
    ", ElencoComponenti.descrizione" +
    ",    ((ElencoComponenti.annomontaggio*100000000)+(ElencoComponenti.mesemontaggio*1000000)+(ifnull(ElencoComponenti.giornomontaggio,1)*10000)+(ifnull(ElencoComponenti.oramontaggio,0)*100)+ifnull(ElencoComponenti.minutomontaggio,0)) as ";
        query += " datetimemontaggio";
    query += ",  ifnull(ElencoComponenti.usatokm,0) usatokm" +
    ",  ifnull(ElencoComponenti.usatomesi,0) usatomesi" +
    ",  coeff_incremento_degrado" +
    " , ifnull(vediinfo,1) vediinfo, ifnull(vediattn,1) vediattn, ifnull(vedisost,1) vedisost" +
    "  FROM ElencoComponenti " +
    ", ParcoBici, Utilizzo " +
    " where  " +
    " ElencoComponenti.id_bici = ParcoBici.id_bici " +
    " and  Utilizzo.id_utilizzo = ParcoBici.id_utilizzo and  Utilizzo.id_tipologia = ParcoBici.id_tipologia " +
    " and parcobici.id_bici = " + idBici;
    // Without a component id, every component of the bike is returned, which is how
    // GenerateSituationTask processes all of them.
    if (idComponente.equals("")==false)
        query += " and ElencoComponenti.id_componente = " + idComponente;
    return query;
}

/**
 * calcola i messaggi in alert
 * @param idBici 
 * @return true
 */
public boolean GenerateBikeSituation(String idBici) {
    return GenerateBikeSituation(idBici, "");
}
// idComponente vuoto: calcola gli avvisi di tutte le componenti della bici
public boolean GenerateBikeSituation(String idBici, String idComponente) {

    // Returns true at once; the real outcome reaches the listener from onPostExecute. As with any
    // AsyncTask, execute has to be called from the UI thread.
    setWorking(true);
    ShowSimpleProgressDialog(m_context.getString(R.string.dialog_calcolo_avvisi));

    GenerateSituationTask gst = new GenerateSituationTask(idBici, idComponente);
    gst.execute(TASK_GENERATE_SITUATION);
    
    return true;

}

private class GenerateSituationTask extends AsyncTask<Integer, Integer, Boolean> {

    String m_idBici;
    String m_idComponente;
    
    public GenerateSituationTask(String idBici, String idComponente) {
        m_idBici = idBici;
        m_idComponente = idComponente;
    }
    
    @Override
    protected Boolean doInBackground(Integer... params) {
        DBClass conn = new DBClass(m_context); 
        conn.OpenDb();
        // setTransactionSuccessful is reached only if no exception escapes the loops. A failed
        // ExecuteUpdate only sets success to false, which stops both loops, after which the
        // transaction is still marked successful.
        conn.beginTransaction();
        
        boolean success = true;
        
        try
        {
            Calendar calendar = MiscUtils.getCalendar();
            // Calendar.MONTH counts from zero, hence the +1 stored as the alert month.
            String curMonth = calendar.get(Calendar.MONTH)+1 + "";
            String curYear = calendar.get(Calendar.YEAR) + "";
            BigDecimal percorrenzaBikeTotale = new BigDecimal(0);

            ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
            Hashtable<String, String> myRow = new Hashtable<String, String>();
            Hashtable<String, String> myRow2 = new Hashtable<String, String>();
            
            // ora tiro fuori le componenti
            list = conn.ExecuteQuery(getMainQuery(m_idBici, m_idComponente));
            
            for(int j=0; j<list.size() && success==true; j++) {
                myRow = list.get(j);
                String query = "select ScadenzaComponenti.*, translation from ScadenzaComponenti,LangScadenzaComponenti where ScadenzaComponenti.id_scadenza = LangScadenzaComponenti.id_scadenza and id_lang = " + ml.getCurLang() + " and id_componente = " + myRow.get("id_componente");
                ArrayList<Hashtable<String, String>> scadenze = conn.ExecuteQuery(query);

                // The flag only adds log output for components whose description contains the
                // given word; alert logic is unaffected.
                boolean debug = false;
                if(myRow.get("descrizione").toLowerCase().contains("ammortizzatore"))
                    debug = true;
                
                if (debug)
                    MyLog.d(m_context, "Verifico scadenze per componente: " + myRow.get("descrizione"));
                for(int i=0; i<scadenze.size() && success==true; i++) {
                    Hashtable<String, String> hash = scadenze.get(i);
                    // se messaggi info non settati per l'utente skippa
                    String tipo_scadenza = hash.get("tipo_scadenza");
                    String id_componente = myRow.get("id_componente");
                    String id_scadenza = hash.get("id_scadenza");
                    // Types 0, 1 and 2 are gated by the vediinfo, vediattn and vedisost flags,
                    // which the query defaults to 1 when null; rows of any other type are skipped.
                    if (tipo_scadenza.equals("0") && myRow.get("vediinfo").equals("1") == false)
                        continue;
                    if (tipo_scadenza.equals("1") && myRow.get("vediattn").equals("1") == false)
                        continue;                                   
                    if (tipo_scadenza.equals("2") && myRow.get("vedisost").equals("1") == false)
                        continue;                                   
                    if (!tipo_scadenza.equals("0") && !tipo_scadenza.equals("1") && !tipo_scadenza.equals("2"))
                        continue;
                    
                    // delete avvisi della componente/scadenza senza conferma
                    String updateQuery = "delete from avvisi where id_bici = " + m_idBici + " and avvisi.id_componente = " + id_componente + " and id_scadenza = " + id_scadenza + " and visto = 0";
                    success = conn.ExecuteUpdate(updateQuery);

                    // cerco l'ultima conferma (se esiste) in questo caso il datetime da prendere in considerazione 
                    query  = "select ifnull(max((anno_visto*100000000)+(mese_visto*1000000)+(giorno_visto*10000)+(ora_visto*100)+minuto_visto) ,0) as datetime_visto";
                    query += " from avvisi";
                    query += " where  avvisi.id_bici = " + m_idBici + " and avvisi.id_componente = " + id_componente;
                    query += " and id_scadenza = " + id_scadenza;
                    query += " and visto = 1";

                    String datetime_visto = DBUtils.getFirstValue(conn.ExecuteQuery(query), "datetime_visto");
                    
                    percorrenzaBikeTotale = new BigDecimal(0);
                    BigDecimal mesiTotali = new BigDecimal(0);
                    
                    String datetime = "";
                    // With no confirmation, usage counts from mounting plus the component's
                    // pre-used amounts; after a confirmation only mileage from then on counts.
                    // Example: 200 pre-used km and 1300 km since mounting give 1500.
                    if (datetime_visto.equals("0"))
                    {
                        datetime = myRow.get("datetimemontaggio");
                        String km = myRow.get("usatokm");
                        String mesi = myRow.get("usatomesi");

                        if(km.equals(""))
                            km = "0";

                        if(mesi.equals(""))
                            mesi = "0";

                        percorrenzaBikeTotale = percorrenzaBikeTotale.add(new BigDecimal(km));
                        mesiTotali = mesiTotali.add(new BigDecimal(mesi));

                    }
                    else
                    {
                        datetime = datetime_visto;
                    }

                    // vitamesi is the number of distinct year-months with positive km rows, not
                    // elapsed calendar months.
                    myRow2 = getHashKmMesi(conn, m_idBici, datetime);
                    percorrenzaBikeTotale =  percorrenzaBikeTotale.add(new BigDecimal(myRow2.get("vitakm")));
                    mesiTotali = mesiTotali.add(new BigDecimal(myRow2.get("vitamesi")));
                    
                    String titoloScadenza = hash.get("translation");

                    // l'intervallo della scadenza viene ridotto in base al coefficiente di incremento del degrado della componente
                    BigDecimal interrogative = new BigDecimal(hash.get("intervallo"));
                    String intervalloType = hash.get("tipo_intervallo");
                    BigDecimal coeffIncrDegrado = new BigDecimal(myRow.get("coeff_incremento_degrado"));
                    // value from customized deadline
                    ArrayList<Hashtable<String, String>> customDeadline = conn.ExecuteQuery("select valore from ScadenzeCustom where id_bici=" + m_idBici + " and id_componente=" + id_componente + " and id_scadenza=" + id_scadenza);
                    boolean isCustom = false;
                    if(customDeadline.size() > 0) {
                        Hashtable<String, String> customHash = customDeadline.get(0);
                        interrogative = new BigDecimal(customHash.get("valore"));
                        isCustom = true;
                    }
                    else {
                        interrogative = getIncrementedInterval(interrogative, intervalloType, coeffIncrDegrado);
                    }
                    
                    // KILOMETRI
                    if(!intervalloType.equals("M") && percorrenzaBikeTotale.intValue() >= interrogative.intValue()) {
                        // ********************
                        // * INSERISCO AVVISO *
                        // ********************
                        String insertAvvisi = "insert into avvisi (id_avviso, id_bici,id_scadenza,id_componente" +
                        ",tipoavviso,anno_avviso,mese_avviso,vita_mesi,vita_km,avviso,visto, avviso_custom)" +
                        " select distinct ifnull(max(id_avviso),0)+1, " +
                          m_idBici + "," + id_scadenza + "," + id_componente + "," +
                         tipo_scadenza + "," + curYear + "," + curMonth + ",";
                        insertAvvisi += "-1," + percorrenzaBikeTotale.toString() + ",'" + MiscUtils.cambiaApici(titoloScadenza) + "'," +
                        "0," + (isCustom ? "1":"0") + " from avvisi ";
                        success = conn.ExecuteUpdate(insertAvvisi);
                    }

                    // MESI
                    if(intervalloType.equals("M") && mesiTotali.intValue() > interrogative.intValue()) {
                        // ********************
                        // * INSERISCO AVVISO *
                        // ********************
                        String insertAvvisi = "insert into avvisi (id_avviso, id_bici,id_scadenza,id_componente" +
                        ",tipoavviso,anno_avviso,mese_avviso,vita_mesi,vita_km,avviso,visto, avviso_custom)" +
                        " select distinct ifnull(max(id_avviso),0)+1, " +
                        m_idBici + "," + id_scadenza + "," + id_componente + "," +
                        tipo_scadenza + "," + curYear + "," + curMonth + ",";
                        // Mirror of the distance insert: vita_mesi gets the month total and
                        // vita_km is -1.
                        insertAvvisi += "" + mesiTotali.toString() + ",-1" + ",'" + MiscUtils.cambiaApici(titoloScadenza) + "'," +
                        "0," + (isCustom ? "1":"0") + " from avvisi ";
                        success = conn.ExecuteUpdate(insertAvvisi);

                    }
                    
                } // fine for scadenze
            } // fine for componenti
            conn.setTransactionSuccessful();
        } // fine try
        catch (Exception e) {
            // The exception is logged and setTransactionSuccessful is not reached, so
            // endTransaction closes without marking it successful.
            e.printStackTrace();
            SuperExceptionHandler.LogException(m_context, e);
        }
        finally
        {
            conn.endTransaction();
            conn.CloseDb();
        }
        return success;
    }

    /**
     * Runs on the UI thread after doInBackground and calls the listener field directly.
     */
    protected void onPostExecute(Boolean result) {
        CloseSimpleProgressDialog();
        setWorking(false);
        myUpdateMessagesFinishedListener.onUpdateMessagesFinished(result);
    }
}
private Hashtable<String, String> getHashKmMesi(DBClass conn, String idBici, String datetime) {
    Hashtable<String, String> myRow2;
    // Sums only rows with km above zero at or after the packed datetime. datetime is concatenated
    // as a bare number, and ifnull makes both totals "0" when nothing matches.
    String query = " select ifnull(sum(km),0)  as vitakm,   " +
                   " ifnull(count(distinct(anno*100+mese)),0)  as vitamesi  " +
                   " from mileage p " +
                   " where  p.id_bici = " + idBici + 
                   " and ((anno*100000000)+(mese*1000000)+(giorno*10000)+(ora*100)+minuto) >= " + datetime +
                   // solo le registrazioni con km > 0
                   " and km>0";
    ArrayList<Hashtable<String, String>> arList = conn.ExecuteQuery(query);
    myRow2 = arList.get(0);
    return myRow2;
}

private String getMileagePerDay(DBClass conn, String idBici) {
    Hashtable<String, String> myRow2;
    
    // Formats the latest positive-km row as zero-padded 'YYYY-MM-DD HH:MM:00' so strftime can
    // parse it; with no rows, lastDay stays 'now'.
    String lastRegQuery = "select cast(anno as text) || '-' || case when mese < 10 then '0' else '' end || cast(mese as text) || '-' ||  case when giorno < 10 then '0' else '' end ||cast(giorno as text) || ' ' ||" +
    "   case when ora< 10 then '0' else '' end ||cast(ora as text) || ':' ||  case when minuto< 10 then '0' else '' end ||cast(minuto as text) || ':00' lastDay from mileage where id_bici = " + idBici + " and km > 0 order by (anno*100000000)+(mese*1000000)+(giorno*10000)+(ora*100)+minuto desc limit 1";
    ArrayList<Hashtable<String, String>> arrLastReg = conn.ExecuteQuery(lastRegQuery);
    String lastDay = "now";
    if (arrLastReg.size()>0)
        lastDay = arrLastReg.get(0).get("lastDay");
    
    // Divides the bike's total km by the days from its earliest positive-km row to lastDay: 300 km
    // over 30 days gives 10. The seconds difference is divided as integers, so the day count is
    // whole days. A span under one day makes it 0, SQLite returns NULL for division by zero, and
    // ifnull turns that into 0.
    String query = " SELECT " +
    "  ifnull((select sum(km) from mileage m where m.id_bici = mileage.id_bici)  /  ((strftime('%s','" + lastDay + "') -  strftime('%s', cast(anno as text) || '-' ||  case when mese < 10 then '0' else '' end || cast(mese as text) || '-' " +
    "||  case when giorno < 10 then '0' else '' end ||cast(giorno as text) || ' ' ||   case when ora< 10 then '0' else '' end ||cast(ora as text) || ':' || " +
    " case when minuto< 10 then '0' else '' end ||cast(minuto as text) || ':00') ) / 60 / 60 / 24),0) kmperday" +
            " FROM mileage " +
            " where id_bici = " + idBici + " and km > 0" + 
            " order by anno,mese,giorno,ora,minuto LIMIT 1";
    ArrayList<Hashtable<String, String>> arList = conn.ExecuteQuery(query);

    // An empty string is returned when the bike has no positive-km rows.
    if (arList.size()>0)
    {
        myRow2 = arList.get(0);
        return myRow2.get("kmperday");
    }
    else
        return "";
}

/**
 * A coefficient above 1 shortens the interval and rounds it up to a whole number; otherwise the
 * interval only gets the final rounding. Kilometres: 1000 / 1.5 = 666.6667, rounded up to 667.
 * Months: scaling by 30 and back amounts to interval / coefficient at four decimals, so 12 / 1.5
 * gives 8.
 */
public BigDecimal getIncrementedInterval(BigDecimal interval, String intervalloType, BigDecimal coeffIncrDegrado) {
    BigDecimal interrogative = interval;
    // intervallo in mesi  
    
    if(intervalloType.equals("M")) {
        if(coeffIncrDegrado.doubleValue() > 1) {
            interrogative = interrogative.multiply(new BigDecimal(30)).divide(coeffIncrDegrado, 4, RoundingMode.HALF_UP);
            interrogative = interrogative.divide(new BigDecimal(30), 4, RoundingMode.HALF_UP);
            if(interrogative.intValue() < interrogative.doubleValue())
                interrogative = new BigDecimal(interrogative.intValue()+1);
        }
        
    }
    else if(intervalloType.equals("K")) {
        if(coeffIncrDegrado.doubleValue() > 1) {
            interrogative = interrogative.divide(coeffIncrDegrado, 4, RoundingMode.HALF_UP);
            if(interrogative.intValue() < interrogative.doubleValue())
                interrogative = new BigDecimal(interrogative.intValue()+1);
        }
    }
    
    // arrotonda a due cifre significative
    interrogative = interrogative.divide(new BigDecimal(10)).round(new MathContext(2, RoundingMode.HALF_UP)).multiply(new BigDecimal(10));

    return interrogative;
}
}
