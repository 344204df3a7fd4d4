/*
 * Helpers for query results stored as lists of string Hashtables, one table per row. They also
 * build SQL text, timestamps and table or column checks for a DBClass. The getters turn missing
 * rows, fields and the text "null" into "" or VALORE_NON_TROVATO, and the numeric variants fold
 * "0" and empty into one chosen value. ExecuteComplexUpdates turns tables with reserved keys into
 * UPDATE statements. getDateForDb formats times in the Europe/Rome zone.
 */
package it.obvaria.bikeactivitylib.utils;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public class DBUtils {
	public static final String HASHTABLE_KEY_NOMETABELLA = "*TABLENAME*";
	public static final String HASHTABLE_KEY_CAMPICHIAVE = "*CAMPICHIAVE*";
	public static final String VALORE_NON_TROVATO = "NOTFOUND!";
	public static final String VALORE_NULL = "null";
	private static final TimeZone TimeZ = TimeZone.getTimeZone("Europe/Rome");

	// variabili
	private ArrayList<Hashtable<String, String>> m_arrDati = null;

	public static String getValue(
			ArrayList<Hashtable<String, String>> myArray, int index,
			String fieldName) {
		return DBUtils.getValue(myArray, index, fieldName, false);
	}

	/**
	 * A row index past the end gives "" or VALORE_NON_TROVATO, depending on the flag. For a row
	 * that exists, a missing field gives "", and a stored "null" also becomes "".
	 */
	public static String getValue(
			ArrayList<Hashtable<String, String>> myArray, int index,
			String fieldName, boolean giveEmptyStringIfNotFound) {
		String retStr = "";
		if (myArray.size() > index) {
			Hashtable<String, String> hash = myArray.get(index);
			retStr = DBUtils.getFromHash(hash, fieldName);
			if (retStr.equals(VALORE_NULL)) {
				retStr = "";
			}
			return retStr;
		}
		if (giveEmptyStringIfNotFound)
			retStr = "";
		else
			retStr = VALORE_NON_TROVATO;
		return retStr;
	}

	/**
	 * A missing row, an empty value or "0" all become "0" when returnZero is set, and ""
	 * otherwise. Other values are returned unchanged.
	 */
	public static String getNumericValue(
			ArrayList<Hashtable<String, String>> mDati, int curData,
			String fieldName, boolean returnZero) {
		String retStr = DBUtils.getValue(mDati, curData, fieldName);
		if (retStr.equals(VALORE_NON_TROVATO))
			retStr = "";
		if (retStr.equals("0") || retStr.equals("")) {
			if (returnZero)
				retStr = "0";
			else
				retStr = "";
		}
		return retStr;
	}

	public static String getFirstValue(
			ArrayList<Hashtable<String, String>> myArray, String fieldName) {
		return getValue(myArray, 0, fieldName);
	}

	public static String getNumericValue(
			ArrayList<Hashtable<String, String>> myArray, String fieldName,
			boolean returnZero) {
		return getNumericValue(myArray, 0, fieldName, returnZero);
	}

	public static Hashtable<String, String> getHash(
			ArrayList<Hashtable<String, String>> myArray, int index) {
		if (myArray.size() > index)
			return myArray.get(index);
		return null;
	}

	/**
	 * Tries the lower-case name, then the exact name, then the upper-case name in the default
	 * locale. It returns "" for a null hash or when no form matches.
	 */
	public static String getFromHash(Hashtable<String, String> hash,
			String fieldName) {
		if (hash != null) {
			if (hash.containsKey(fieldName.toLowerCase())) {
				return hash.get(fieldName.toLowerCase());
			} else if (hash.containsKey(fieldName)) {
				return hash.get(fieldName);
			} else if (hash.containsKey(fieldName.toUpperCase(Locale
					.getDefault()))) {
				return hash.get(fieldName.toUpperCase(Locale.getDefault()));
			}
		}
		return "";
	}

	public static String prepareValueForDB(String value) {
		return MiscUtils.cambiaApici(value);
	}

	public static String getDateForDb() {
		return getDateForDb(true, -1);
	}

	public static String getDateForDb(boolean putZero) {
		return getDateForDb(putZero, -1);
	}

	/**
	 * Uses the current time when timeIntoMillis is -1. Hour, minute and second are always padded
	 * to two digits. Month and day are padded only when putZero is set: month 3 and day 7 give
	 * "03-07" with the flag and "3-7" without it.
	 */
	public static String getDateForDb(boolean putZero, long timeIntoMillis) {
		// restituisce la data-ora nel formato necessario al database, ovvero:
		// yyyy-mm-dd hh:mm:ss
		Calendar mycal = Calendar.getInstance(TimeZ);
		if (timeIntoMillis != -1) {
			mycal.setTimeInMillis(timeIntoMillis);
		}
		String year, month, day, hour, minute, second;
		int iVal = mycal.get(Calendar.YEAR);
		year = Integer.toString(iVal);
		iVal = mycal.get(Calendar.MONTH) + 1;
		month = Integer.toString(iVal);
		iVal = mycal.get(Calendar.DAY_OF_MONTH);
		day = Integer.toString(iVal);
		iVal = mycal.get(Calendar.HOUR_OF_DAY);
		hour = Integer.toString(iVal);
		iVal = mycal.get(Calendar.MINUTE);
		minute = Integer.toString(iVal);
		iVal = mycal.get(Calendar.SECOND);
		second = Integer.toString(iVal);
		String tDate = year + "-";
		if (month.length() == 1 && putZero)
			month = "0" + month;
		tDate += month + "-";
		if (day.length() == 1 && putZero)
			day = "0" + day;
		tDate += day + " ";
		if (hour.length() == 1)
			hour = "0" + hour;
		tDate += hour + ":";
		if (minute.length() == 1)
			minute = "0" + minute;
		tDate += minute + ":";
		if (second.length() == 1)
			second = "0" + second;
		tDate += second;
		return tDate;
	}

	/**
	 * Each hash holds one update: the table under *TABLENAME*, comma-separated key columns under
	 * *CAMPICHIAVE*, and column values under the other keys. For example, {*TABLENAME*=t,
	 * *CAMPICHIAVE*=id_a, id_a=5, name=x} yields "update t set ... where id_a = 5". SET columns
	 * follow Hashtable enumeration order.
	 */
	public static boolean ExecuteComplexUpdates(DBClass db,
			ArrayList<Hashtable<String, String>> queries) {
		int nChiudiDbForzato = 0;
		boolean eseguita = true;
		// If the database was closed, it is opened here and closed at the end. A connection the
		// caller opened stays open.
		if (db.isDataBaseOpen() == false) {
			db.OpenDb();
			nChiudiDbForzato = 1;
		}
		for (int i = 0; i < queries.size(); i++) {
			Hashtable<String, String> oHash = queries.get(i);
			String sql = "update " + oHash.get(HASHTABLE_KEY_NOMETABELLA)
					+ " set ";
			String value;
			Enumeration<String> hashKeys = oHash.keys();
			while (hashKeys.hasMoreElements()) {
				String curKey = hashKeys.nextElement();
				if (",*TABLENAME*,*CAMPICHIAVE*,".indexOf("," + curKey + ",") != -1) {
					continue;
				}
				String tmpSql = sql + curKey + " = ";
				value = oHash.get(curKey).trim();
				// Columns starting with id_ and empty values are written without quotes, and empty
				// becomes null. Other values are quoted after prepareValueForDB.
				if (curKey.toLowerCase().startsWith("id_") || value.equals("")) {
					if (value.equals(""))
						value = VALORE_NULL;
					tmpSql += value + ", ";
				} else {
					tmpSql += "'" + prepareValueForDB(value) + "', ";
				}
				sql = tmpSql;
			}
			// Removes the trailing ", " left after the last SET column.
			sql = sql.substring(0, sql.length() - 2);
			sql = sql + " where ";
			String campichiave = oHash
					.get(HASHTABLE_KEY_CAMPICHIAVE);
			String[] elCampiChiave = campichiave.split(",");
			// Key values are put in the WHERE clause without quotes, exactly as stored in the
			// hash.
			for (int z = 0; z < elCampiChiave.length; z++) {
				sql += elCampiChiave[z] + " = "
						+ oHash.get(elCampiChiave[z]) + " and ";
			}
			if (sql.endsWith(" and ")) {
				sql = sql.substring(0, sql.length() - 5);
			}
			boolean esecuzione = db.ExecuteUpdate(sql);
			// A failed statement marks the result false, but the remaining updates still run.
			if (esecuzione == false) {
				eseguita = false;
			}
		}
		if (db.isDataBaseOpen() && (nChiudiDbForzato == 1))
			db.CloseDb();
		return eseguita;
	}

	/**
	 * Looks the table up in sqlite_master. It returns the create statement's result only when the
	 * table was missing, and false when it already exists.
	 */
	public static boolean CheckAndCreateTable(DBClass db, String nomeTabella,
			String sqlCreazioneTabella) {
		boolean esegui = false;
		String appoggio = "select name from sqlite_master where type='table' and name='"
				+ nomeTabella + "'";
		ArrayList<Hashtable<String, String>> arrAppoggio = db
				.ExecuteQuery(appoggio);
		if (arrAppoggio.size() == 0) {
			if (LibProjectConstants.WANT_DEBUG_LOG)
				Log.d("BikeActivity", "creo tabella " + nomeTabella);
			esegui = true;
		}
		if (esegui) {
			return db.ExecuteUpdate(sqlCreazioneTabella);
		}
		return false;
	}

	/**
	 * Selecting the column is used as the test: a missing column makes rawQuery throw
	 * SQLiteException, which gives false.
	 */
	public static boolean CheckColumnExists(DBClass dbc, String tableName,
			String columnName) {
		boolean tuttoOk = true;
		try {
			dbc.getDatabase().rawQuery(
					"select " + columnName + " from " + tableName, null);
		} catch (SQLiteException se) {
			Log.e(LibProjectConstants.TAG, "la tabella " + tableName
					+ " non contiene la colonna " + columnName);
			tuttoOk = false;
		}
		return tuttoOk;
	}

	/**
	 * The five strings are parsed in order into year, month, day, hour and minute, with seconds
	 * set to 0. The month value goes to Calendar.set unchanged, and Calendar months count from
	 * zero. A non-numeric string throws NumberFormatException.
	 */
	public static long getRightMillisIns(String progressivoXX, String progressivoYY, String rowYear, String rowMonth, String rowHour) {
		Calendar mycal = MiscUtils.getCalendar();
		int defYear = Integer.valueOf(progressivoXX);
		int defMonth = Integer.valueOf(progressivoYY);
		int defDay = Integer.valueOf(rowYear);
		int defHour = Integer.valueOf(rowMonth);
		int defMinute = Integer.valueOf(rowHour);
		int defSecond = 0;
		mycal.set(defYear, defMonth, defDay, defHour, defMinute, defSecond);
		return mycal.getTimeInMillis();
	}
}
