/*
 * Writes and merges per-bike distance and elevation records in two tables, mileage (one row per
 * minute) and mileagelog (one row per month and timestamp), by building SQL strings and running
 * them through DBClass. Each public method opens the database only if it is closed and then closes
 * it only in that case, so these calls can run inside a session that is already open. updateLog
 * and insertMileage either write GPS values directly or merge the new values with what is stored,
 * delete the old rows and insert one combined row. importFile parses a delimited text file, seeds
 * each year with insertYears, passes each data line to insertMileage and may finish with a
 * recompute through ImportUtils.
 */
package it.obvaria.bikeactivitylib.db;

import it.obvaria.bikeactivitylib.utils.ImportUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MileageUtils {

    /**
     * Shared database handle used by every method; it is not opened here, and each method checks
     * isDataBaseOpen itself.
     */
    private DBClass m_db;

    public MileageUtils(DBClass m) {
        m_db = m;
    }

    /**
     * Deletes mileagelog rows for one bike; an empty year_ or month_ drops that condition, so
     * year_ "2020" with month_ "" removes that whole year. The values are placed into the SQL text
     * unquoted, so they are expected to be numbers.
     */
    public boolean deleteLog(String bikeID_, String year_, String month_) {
        boolean res = false;
        String strDell;
        boolean closeDb = false;
        // closeDb records whether this call opened the database, so only that case closes it again
        // at the end.
        if (!m_db.isDataBaseOpen()) {
            closeDb = true;
            m_db.OpenDb();
        }

        strDell = "delete from mileagelog where id_bici = " + bikeID_;
        if (!year_.equals(""))
            strDell = strDell + " and anno = " + year_;
        if (!month_.equals(""))
            strDell = strDell + " and mese = " + month_;
        res = m_db.ExecuteUpdate(strDell);

        if (closeDb)
            m_db.CloseDb();
        return res;
    }


    /**
     * Convenience overload with an empty timestamp and addTImestamp false, so a non-GPS call
     * merges across every row of the month.
     */
    public boolean updateLog(String bikeID_, String year_, String month_, String kmLog, boolean fromGPS_, boolean AlwaysOverwrite, String elevpos_, String elevneg_) {
        return updateLog(bikeID_, year_, month_, kmLog, "", fromGPS_, AlwaysOverwrite, false, elevpos_, elevneg_);
    }

    /**
     * Writes the mileagelog row for one bike and month: GPS input is stored as given, and any
     * other input is first merged with the stored totals, then written with fromgps 0.
     */
    public boolean updateLog(String bikeID_, String year_, String month_, String kmLog, String timestampLog, boolean fromGPS_, boolean AlwaysOverwrite, boolean addTImestamp, String elevpos_, String elevneg_) {
        boolean res = false;
        String strSql;
        boolean closeDb = false;
        if (!m_db.isDataBaseOpen()) {
            closeDb = true;
            m_db.OpenDb();
        }

        // Empty inputs become "0" so the Double parsing and the SQL values below never see an
        // empty string.
        kmLog = kmLog.equals("") ? "0" : kmLog;
        elevpos_ = elevpos_.equals("") ? "0" : elevpos_;
        elevneg_ = elevneg_.equals("") ? "0" : elevneg_;

        if (fromGPS_) {
            // With no timestamp given, defaultTimestamp chooses one from whether the month is the
            // current, a past or a future month.
            if (timestampLog.equals(""))
                timestampLog = defaultTimestamp(year_, month_);
            strSql = "insert or replace into mileagelog (id_bici,anno,mese,km,timestamp, fromgps, elevpos, elevneg) values ( " +
                    bikeID_ + "," + year_ + ",";
            strSql += month_ + ", " + kmLog + ", " + timestampLog + "," +
                    (fromGPS_ ? "1" : "0") + "," + elevpos_ + "," + elevneg_ + ")";
            res = m_db.ExecuteUpdate(strSql);
        } else {
            if (!AlwaysOverwrite) {
                // Sums every stored row of the month, or only the row with this timestamp when
                // addTImestamp is set, so several rows collapse into one total.
                strSql = "select sum(ifnull(km,0)) km, sum(ifnull(elevpos,0)) elevpos, sum(ifnull(elevneg,0)) elevneg from mileagelog where id_bici = " + bikeID_ +
                        " and anno = " + year_ + " and mese = " + month_;
                if (addTImestamp)
                    strSql += " and timestamp = " + timestampLog;
                ArrayList<Hashtable<String, String>> tblLocal = m_db.ExecuteQuery(strSql);
                if (tblLocal.size() > 0) {
                    Hashtable<String, String> rowLocal = tblLocal.get(0);

                    // Merge rule: the first non-zero input among km, elevpos and elevneg keeps its
                    // new value, and the other two get the stored sums added. Example: km "12",
                    // elevpos "0", stored elevpos 300 gives km "12" and elevpos "300.0". The test
                    // is a string comparison with "0", so "0.0" counts as non-zero.
                    if (!kmLog.equals("0")) {
                        elevpos_ = Double.valueOf(elevpos_).doubleValue() + Double.valueOf((rowLocal.get("elevpos").equals("") ? "0" : rowLocal.get("elevpos"))) + "";
                        elevneg_ = Double.valueOf(elevneg_).doubleValue() + Double.valueOf((rowLocal.get("elevneg").equals("") ? "0" : rowLocal.get("elevneg"))) + "";
                    } else if (!elevpos_.equals("0")) {
                        kmLog = Double.valueOf(kmLog).doubleValue() + Double.valueOf((rowLocal.get("km").equals("") ? "0" : rowLocal.get("km"))) + "";
                        elevneg_ = Double.valueOf(elevneg_).doubleValue() + Double.valueOf((rowLocal.get("elevneg").equals("") ? "0" : rowLocal.get("elevneg"))) + "";
                    } else if (!elevneg_.equals("0")) {
                        kmLog = Double.valueOf(kmLog).doubleValue() + Double.valueOf((rowLocal.get("km").equals("") ? "0" : rowLocal.get("km"))) + "";
                        elevpos_ = Double.valueOf(elevpos_).doubleValue() + Double.valueOf((rowLocal.get("elevpos").equals("") ? "0" : rowLocal.get("elevpos"))) + "";
                    }
                }
                // The matched rows are removed before the combined row is inserted further down;
                // if all three totals end up zero, nothing is inserted and the month stays empty.
                m_db.ExecuteUpdate("delete from mileagelog where id_bici = " + bikeID_ + " and anno = " + year_ +
                        " and mese = " + month_ + (addTImestamp ? " and timestamp = " + timestampLog : ""));
            } else {
                // In this branch the input values are added to the row stored under this exact
                // timestamp, using only the first row returned, and no delete runs before the
                // insert below.
                strSql = "select km, elevpos, elevneg from mileagelog where id_bici = " + bikeID_ +
                        " and anno = " + year_ + " and mese = " + month_;
                strSql += " and timestamp = " + timestampLog;
                ArrayList<Hashtable<String, String>> tblLocal = m_db.ExecuteQuery(strSql);
                if (tblLocal.size() > 0) {
                    Hashtable<String, String> rowLocal = tblLocal.get(0);

                    kmLog = Double.valueOf(kmLog).doubleValue() + Double.valueOf((rowLocal.get("km").equals("") ? "0" : rowLocal.get("km"))) + "";
                    elevpos_ = Double.valueOf(elevpos_).doubleValue() + Double.valueOf((rowLocal.get("elevpos").equals("") ? "0" : rowLocal.get("elevpos"))) + "";
                    elevneg_ = Double.valueOf(elevneg_).doubleValue() + Double.valueOf((rowLocal.get("elevneg").equals("") ? "0" : rowLocal.get("elevneg"))) + "";
                }
            }
            if (Double.valueOf(kmLog).doubleValue() != 0 || Double.valueOf(elevpos_).doubleValue()  != 0 || Double.valueOf(elevneg_).doubleValue() != 0) {
                //logga solo valori diversi da 0
                Calendar mCal = MiscUtils.getCalendar();
                // Calendar.MONTH counts from 0, hence the increment to match the 1-based month_
                // values.
                int MeseAttuale = mCal.get(Calendar.MONTH);
                int AnnoAttuale = mCal.get(Calendar.YEAR);
                MeseAttuale++;

                if (timestampLog.equals("")) {
                    // Year times 100 plus month orders any month of a later year above every month
                    // of an earlier one, so one integer comparison tells current, past and future
                    // months apart.
                    if ((AnnoAttuale * 100 + MeseAttuale) == (Integer.valueOf(year_) * 100 + Integer.valueOf(month_))) {
                        // Current month: the timestamp is the present time in milliseconds.
                        timestampLog = new Date().getTime() + "";
                    } else {
                        if ((AnnoAttuale * 100 + MeseAttuale) > (Integer.valueOf(year_) * 100 + Integer.valueOf(month_))) {
                            // Past month: MiscUtils.getYesterDateTS gets the year, a two-digit
                            // month ("3" becomes "03") and day "01".
                            timestampLog = MiscUtils.getYesterDateTS(year_, (((month_).length() == 1) ? ("0" + month_) : month_), "01") + "";
                        } else {
                            // Future month: MiscUtils.getDateTS gets the same year, padded month
                            // and day "01".
                            timestampLog = MiscUtils.getDateTS(year_, (((month_).length() == 1) ? ("0" + month_) : month_), "01") + "";
                        }
                    }
                }
                strSql = "insert or replace into mileagelog (id_bici,anno,mese,km,timestamp, fromgps, elevpos, elevneg) values ( " +
                        bikeID_ + "," + year_ + ",";
                // This path always writes fromgps as 0, whatever the merged rows held.
                strSql += month_ + ", " + kmLog + ", " + timestampLog + ",0," + elevpos_ + "," + elevneg_ + ")";

                res = m_db.ExecuteUpdate(strSql);
            } else {
                // Nothing to log still counts as success.
                res = true;
            }
        }

        if (closeDb)
            m_db.CloseDb();
        return res;
    }

    /**
     * Writes one per-minute row in mileage for a bike, either directly (GPS) or merged with stored
     * values, in the same way updateLog treats mileagelog.
     */
    public boolean insertMileage(String bikeID_, String year_, String month_, String day_, String hour_, String minute_, String metresKm, boolean fromGPS_, boolean AlwaysOverwrite, boolean addTimeInDel, String elevpos, String elevneg) {
        boolean res = false;
        String strSql;
        boolean closeDb = false;
        if (!m_db.isDataBaseOpen()) {
            closeDb = true;
            m_db.OpenDb();
        }

        metresKm = metresKm.equals("") ? "0" : metresKm;
        elevpos = elevpos.equals("") ? "0" : elevpos;
        elevneg = elevneg.equals("") ? "0" : elevneg;

        if (fromGPS_) {
            // GPS input is written as given with fromGps 1 and no lookup of stored values.
            strSql = "insert or replace into mileage (id_bici, anno, mese, giorno, ora, minuto, km, fromGps, elevpos, elevneg) values (" + bikeID_ + "," + year_ + "," + month_ + "," + day_ + "," + hour_ + "," + minute_ + "," + metresKm + ",1," + elevpos + "," + elevneg + ")";
            res = m_db.ExecuteUpdate(strSql);
        } else {
            if (!AlwaysOverwrite) {
                String strTemp;
                strTemp = "select ";

                strTemp += "sum(ifnull(km,0)) km, sum(ifnull(elevpos,0)) elevpos, sum(ifnull(elevneg,0)) elevneg,";

                strTemp += "fromgps from mileage where id_bici = " + bikeID_ + " and anno = " + year_ + " and mese = " + month_;
                // With addTimeInDel the lookup and the delete below cover one minute; without it
                // they cover every row of the month, which then collapses into one row.
                if (addTimeInDel)
                    strTemp += " and giorno = " + day_ + " and ora = " + hour_ + " and minuto = " + minute_;
                ArrayList<Hashtable<String, String>> tblLog = m_db.ExecuteQuery(strTemp);
                if (tblLog.size() > 0) {
                    // Same merge rule as updateLog: the first non-zero input field is kept as
                    // given and the others are added to the stored sums. An empty stored sum
                    // counts as zero.
                    if (!metresKm.equals("0")) {
                        elevpos = Double.valueOf((elevpos)) + Double.valueOf(storedSum(tblLog.get(0), "elevpos")) + "";
                        elevneg = Double.valueOf((elevneg)) + Double.valueOf(storedSum(tblLog.get(0), "elevneg")) + "";
                    } else if (!elevpos.equals("0")) {
                        metresKm = Double.valueOf((metresKm)) + Double.valueOf(storedSum(tblLog.get(0), "km")) + "";
                        elevneg = Double.valueOf((elevneg)) + Double.valueOf(storedSum(tblLog.get(0), "elevneg")) + "";
                    } else if (!elevneg.equals("0")) {
                        metresKm = Double.valueOf((metresKm)) + Double.valueOf(storedSum(tblLog.get(0), "km")) + "";
                        elevpos = Double.valueOf((elevpos)) + Double.valueOf(storedSum(tblLog.get(0), "elevpos")) + "";
                    }
                    m_db.ExecuteUpdate("delete from mileage where id_bici = " + bikeID_ + " and anno = " + year_ +
                            " and mese = " + month_ + (addTimeInDel ? " and giorno = " + day_ + " and ora = " + hour_ + " and minuto = " + minute_ : ""));
                } else {
                    m_db.ExecuteUpdate("insert or replace into mileage (id_bici, anno, mese, giorno, ora, minuto, km, fromGps, elevpos, elevneg) values (" + bikeID_ + "," + year_ + "," + month_ + "," + day_ + "," + hour_ + "," + minute_ + "," + metresKm + ",0," + elevpos + "," + elevneg + ")");
                }
            } else {
                // In this branch the input is added to the row stored at this exact minute.
                // Example: stored km 5 plus input "3" gives "8.0", and that row is deleted so the
                // insert below writes the total.
                String strTemp;
                strTemp = "select ";
                strTemp += "km, elevpos, elevneg, fromgps from mileage where id_bici = " + bikeID_ + " and anno = " + year_ + " and mese = " + month_;
                strTemp += " and giorno = " + day_ + " and ora = " + hour_ + " and minuto = " + minute_;
                ArrayList<Hashtable<String, String>> tblLog = m_db.ExecuteQuery(strTemp);
                if (tblLog.size() > 0) {
                    metresKm = Double.valueOf((metresKm)) + Double.valueOf(tblLog.get(0).get("km")) + "";
                    String ElevPosTemp = tblLog.get(0).get("elevpos");
                    ElevPosTemp = ElevPosTemp.equals("") ? "0" : ElevPosTemp;
                    String ElevNegTemp = tblLog.get(0).get("elevneg");
                    ElevNegTemp = ElevNegTemp.equals("") ? "0" : ElevNegTemp;
                    elevpos = Double.valueOf((elevpos)) + Double.valueOf(ElevPosTemp) + "";
                    elevneg = Double.valueOf((elevneg)) + Double.valueOf(ElevNegTemp) + "";
                    // The merged row takes the stored fromgps flag, so a row that came from GPS
                    // keeps that flag after the merge.
                    fromGPS_ = tblLog.get(0).get("fromgps").equals("1");
                    m_db.ExecuteUpdate("delete from mileage where id_bici = " + bikeID_ + " and anno = " + year_ +
                            " and mese = " + month_ + (" and giorno = " + day_ + " and ora = " + hour_ + " and minuto = " + minute_));
                }
            }
            // A plain insert; the deletes above remove the rows whose values were merged into this
            // one.
            strSql = "insert into mileage (id_bici, anno, mese, giorno, ora, minuto, km, fromGps, elevpos, elevneg) values (" + bikeID_ + "," + year_;
            strSql += "," + month_ + "," + day_ + "," + hour_ + "," + minute_ + "," + metresKm + "," + (fromGPS_ ? "1" : "0") + "," + elevpos + "," + elevneg + ")";
            res = m_db.ExecuteUpdate(strSql);
        }

        if (closeDb)
            m_db.CloseDb();
        return res;
    }

    /**
     * Makes sure each month 1 to 12 of every year from firstYear to lastYear has a placeholder row
     * at day 1, ora 0, minuto 0 with km 0. It runs in one transaction that is marked successful
     * only if every insert succeeded; firstYear above lastYear does nothing and returns true.
     */
    public boolean insertYears(String bikeId_, int firstYear, int lastYear) {
        boolean res = true;
        boolean closeDb = false;
        if (!m_db.isDataBaseOpen()) {
            m_db.OpenDb();
            closeDb = true;
        }
        try {
            m_db.beginTransaction();
            // Both loops stop at the first failed insert, because res is part of each loop
            // condition.
            while (firstYear <= lastYear && res) {
                for (int i = 1; i <= 12 && res; i++) {
                    // The existence check matches only the placeholder minute, so other rows in
                    // that month do not stop the placeholder from being added.
                    ArrayList<Hashtable<String, String>> tblLog = m_db.ExecuteQuery("select 1 from mileage where id_bici = " + bikeId_ +
                            " and anno = " + firstYear + " and mese = " + i + " and giorno = 1 and ora = 0 and minuto = 0");
                    if (tblLog.size() == 0)
                        res = m_db.ExecuteUpdate("insert into mileage (id_bici, anno, mese, giorno, ora, minuto, km) values (" + bikeId_ + "," + firstYear + "," + i + ", 1, 0, 0, 0)");
                }
                firstYear++;
            }
            if (res)
                m_db.setTransactionSuccessful();
        } finally {
            // endTransaction runs even when a query throws; without setTransactionSuccessful it
            // leaves the inserts uncommitted.
            m_db.endTransaction();
        }
        if (closeDb)
            m_db.CloseDb();
        return res;
    }

    /**
     * Imports a text file of mileage records for one bike; unit 1 means distances are in miles and
     * get converted to km. It returns false on the first failed insert or any exception caught in
     * the try block, and ReadFile runs before that block, so its exceptions reach the caller.
     */
    public boolean importFile(String bikeId_, String sFileName, int unit) {
        boolean res = true;
        StringTokenizer tok;
        tok = MiscUtils.ReadFile(sFileName);
        boolean closeDb = false;
        try {
            if (!m_db.isDataBaseOpen()) {
                closeDb = true;
                m_db.OpenDb();
            }

            String curAnno = "";
            String curMese = "";
            String curGiorno = "";
            String curOra = "";
            String curMinuto = "";
            String curDist = "";
            String isFromGps = "";
            String reso = "";
            String temp = "";
            String elevpos = "";
            String elevneg = "";
            boolean calcPerc = false;
            while (tok.hasMoreTokens() && res) {
                reso = tok.nextToken();
                if (!reso.equals("")) {
                    // Fields are normalised to '|' separators with spaces removed, and each empty
                    // field becomes "0". The loop is needed because replace does not overlap
                    // matches: "|||" becomes "|0||" on the first pass and "|0|0|" on the second.
                    reso = reso.replace(";", "|");
                    reso = reso.replace(" ", "");
                    while (reso.indexOf("||") != -1)
                        reso = reso.replace("||", "|0|");

                    StringTokenizer tokenizer = new StringTokenizer(reso, "|");
                    temp = tokenizer.nextToken();
                    // A numeric first field marks a data line; any other line is treated as a
                    // header that may set the unit.
                    if (MiscUtils.isNumeric(temp)) {
                        // insertYears runs whenever the year differs from the previous data line;
                        // running it again for a year is harmless because it checks before
                        // inserting.
                        if (!curAnno.equals(temp)) {
                            insertYears(bikeId_, Integer.valueOf(temp), Integer.valueOf(temp));
                            curAnno = temp;
                        }

                        // Field order is year, month, distance, then optional day, hour, minute,
                        // GPS flag, elevpos and elevneg. A missing month or distance makes
                        // nextToken throw, which ends the import with false.
                        curMese = tokenizer.nextToken();
                        if (curMese.equals("6") && temp.equals("2017"))
                            curMese = curMese;

                        // A comma decimal separator becomes a dot so the value parses and fits
                        // into the SQL.
                        curDist = tokenizer.nextToken().replace(',', '.');
                        curGiorno = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "1";
                        curOra = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "1";

                        // a missing day, hour or minute means the mileage has to be recomputed afterwards
                        if (!tokenizer.hasMoreTokens()) {
                            calcPerc = true;
                        }

                        curMinuto = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "1";

                        // Only the text "1" marks a line as GPS; this flag is not passed through
                        // numericToken.
                        isFromGps = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "0";
                        elevpos = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "0";
                        elevneg = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "0";

                        // Each numeric field is checked here, and a bad value throws so the catch
                        // below stops the import.
                        curMese = numericToken(curMese);
                        curDist = numericToken(curDist);
                        curGiorno = numericToken(curGiorno);
                        curOra = numericToken(curOra);
                        curMinuto = numericToken(curMinuto);
                        elevpos = numericToken(elevpos);
                        elevneg = numericToken(elevneg);
                        // Miles are converted through BikeSituation, and any comma in the result
                        // becomes a dot.
                        if (unit == 1) {
                            BikeSituation bike = new BikeSituation(m_db.getContext(), null, unit);
                            curDist = bike.GetKmFromMiles(curDist) + "";
                            curDist = curDist.replace(',', '.');
                        }
                        // AlwaysOverwrite true with addTimeInDel false, so a non-GPS line is added
                        // to any row already stored at the same minute instead of replacing it.
                        res = insertMileage(bikeId_, curAnno, curMese, curGiorno, curOra, curMinuto, curDist, isFromGps.equals("1"), true, false, elevpos, elevneg);
                    } else {
                        String[] strVet;
                        strVet = reso.split("\\|");
                        // Header lines with a third field of "km" or "miles" change the unit for
                        // the data lines that follow.
                        if (strVet.length >= 3) {
                            if (strVet[2].equals("km")) {
                                unit = 0;
                            } else if (strVet[2].equals("miles")) {
                                unit = 1;
                            }
                        }
                    }
                }
            }
            // The recompute runs once, after all lines, if any data line ended before the minute
            // field.
            if (calcPerc) {
                ImportUtils obj = new ImportUtils(m_db, false);
                obj.UpdateInsMileageFromPercorrenze(bikeId_);
            }
        } catch (Exception ex) {
            // The stack trace is printed and the exception is also passed to SuperExceptionHandler
            // with the database context; the method then returns false.
            ex.printStackTrace();
            SuperExceptionHandler.LogException(m_db.getContext(), ex);
            res = false;
        } finally {
            if (closeDb)
                m_db.CloseDb();
        }
        return res;
    }

    /**
     * Validates a numeric field and returns the original text trimmed, not reformatted, so "12.50"
     * stays "12.50". parseDouble throws on non-numbers, and the text forms "NaN" and "Infinity",
     * which parse, are rejected here by hand.
     */
    private static String numericToken(String value) {
        double d = Double.parseDouble(value);
        if (Double.isNaN(d) || Double.isInfinite(d))
            throw new NumberFormatException(value);
        return value.trim();
    }

    /**
     * Reads one stored sum from a result row, treating a missing key or an empty value as "0".
     */
    private static String storedSum(Hashtable<String, String> row, String key) {
        String v = row.get(key);
        return (v == null || v.equals("")) ? "0" : v;
    }

    /**
     * Picks the timestamp for a GPS mileagelog row that has none, using the same year times 100
     * plus month comparison and helpers as the non-GPS path of updateLog.
     */
    private static String defaultTimestamp(String year_, String month_) {
        Calendar mCal = MiscUtils.getCalendar();
        int current = mCal.get(Calendar.YEAR) * 100 + mCal.get(Calendar.MONTH) + 1;
        int target = Integer.valueOf(year_) * 100 + Integer.valueOf(month_);
        String mm = (month_.length() == 1) ? ("0" + month_) : month_;
        if (current == target)
            return new Date().getTime() + "";
        if (current > target)
            return MiscUtils.getYesterDateTS(year_, mm, "01") + "";
        return MiscUtils.getDateTS(year_, mm, "01") + "";
    }
}
