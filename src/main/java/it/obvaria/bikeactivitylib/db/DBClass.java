/*
 * Wraps one SQLiteDatabase handle opened through DBOpenHelper and offers raw SQL execution, table
 * clearing, transaction control and refresh calls that are passed to the helper. OpenDb hands the
 * create/update listeners to the helper and, when the handle is null or closed, doOpen retries
 * getWritableDatabase with 200 ms pauses, sending an analytics event on each retry. ExecuteQuery
 * and ExecuteUpdate reopen a closed handle and leave it open. The Fast variants and EmptyTable
 * close it again only when they were the ones that opened it. Listeners set after an OpenDb call
 * reach the helper only at the next OpenDb.
 */
package it.obvaria.bikeactivitylib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.interfaces.CreateDBListener;
import it.obvaria.bikeactivitylib.interfaces.UpdateDBListener;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DBClass {

	public static final String TIPO_INTERVALLO_KM = "K";
	public static final String TIPO_INTERVALLO_MESI = "M";

	public static final int MESSAGGI_NON_PRESENTI = -1;
	public static final int MESSAGGI_INFORMATIVI = 0;
	public static final int MESSAGGI_ATTENZIONE = 1;
	public static final int MESSAGGI_SOSTITUIRE = 2;

	private Context m_context;
	private SQLiteDatabase db;
	private DBOpenHelper m_openHelper = null;

	private CreateDBListener DBClassCreateDBListener = null;
	private UpdateDBListener DBClassUpdateDBListener = null;

	/**
	 * Set true only by beginTransaction and false only by endTransaction;
	 * beginTransactionNonExclusive leaves it unchanged.
	 */
	private boolean isInTransaction = false;

	/**
	 * Attempt limit for doOpen; m_curTemptative counts attempts from 1 and is reset to 1 when each
	 * doOpen ends.
	 */
	private int MAX_OPEN_TEMPTATIVES = 10;
	private int m_curTemptative = 1;

	public DBClass(Context context) {
		m_context = context;
	}

	/**
	 * The helper stays null until OpenDb is called, so until then the Refresh and Delete methods
	 * return true without touching the database.
	 */
	public DBClass(Context context, SQLiteDatabase database) {
		m_context = context;
		db = database;
	}

	public boolean isInTransaction() {
		return isInTransaction;
	}

	public Context getContext() {
		return m_context;
	}

	public void setMyCreateDBListener(CreateDBListener myListener) {
		DBClassCreateDBListener = myListener;
	}

	public void setMyUpdateDBListener(UpdateDBListener myListener) {
		DBClassUpdateDBListener = myListener;
	}

	public void beginTransactionNonExclusive() {
		db.beginTransactionNonExclusive();
	}

	public void beginTransaction() {
		db.beginTransaction();
		isInTransaction = true;
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
		isInTransaction = false;
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	public boolean isDataBaseOpen() {
		return db != null && db.isOpen();
	}

	// pulisce la tabella argomento
	public void EmptyTable(String tableName) {

		// Records whether this call opened the database, so it closes only a connection it opened
		// itself and leaves a caller's open connection alone.
		boolean cloneDB = false;
		// se il db era chiuso lo apro e poi lo richiudo
		if (!isDataBaseOpen()) {
			OpenDb();
			cloneDB = true;
		}
		// A null where clause deletes every row of the table.
		db.delete(tableName, null, null);

		if (cloneDB)
			CloseDb();
	}

	/**
	 * Returns false only when execSQL throws SQLException; other runtime exceptions are not caught
	 * here and reach the caller.
	 */
	public synchronized boolean ExecuteUpdate(String SQL) {
		boolean bResult = false;
		try {

			// riapro il db se chiuso
			if (db == null || !db.isOpen()) {
				MyLog.d(m_context, "--- REOPENING DB TO PREVENT SQLITE UPDATE ERROR !"); 
				OpenDb();
			} 
			db.execSQL(SQL);
			bResult = true;
		} catch (SQLException e) {
			Log.e(LibProjectConstants.TAG, e.getMessage());
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_context, e);

			bResult = false;
		}
		return bResult;
	}

	public synchronized boolean FastExecuteUpdate(String SQL) {

		boolean wasOpen = false;

		// refresh connessione
		if (db != null && db.isOpen())
			wasOpen = true;
		else
			OpenDb();

		// Opening beforehand is what sets wasOpen, so the connection is closed afterwards only if
		// it was closed on entry.
		boolean update = ExecuteUpdate(SQL);

		if (!wasOpen)
			CloseDb();

		return update;
	}

	public synchronized ArrayList<Hashtable<String, String>> FastExecuteQuery(
			String query) {

		boolean wasOpen = false;

		// refresh connessione
		if (db != null && db.isOpen())
			wasOpen = true;
		else
			OpenDb();

		ArrayList<Hashtable<String, String>> records = ExecuteQuery(query);

		if (!wasOpen)
			CloseDb();

		return records;
	}

	public synchronized ArrayList<Hashtable<String, String>> ExecuteQuery(
			String query) {

		// Gets one Hashtable per row, keyed by column name; it stays empty when the query returns
		// no rows or throws.
		ArrayList<Hashtable<String, String>> tabella = new ArrayList<Hashtable<String, String>>();
		Cursor c = null;

		// riapro il db se chiuso
		if (db == null || !db.isOpen()) {
			MyLog.d(m_context, "--- REOPENING DB TO PREVENT SQLITE QUERY ERROR !"); 
			OpenDb();
		} 

		try {
			c = db.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				// ciclo le righe
				do {
					// corrente riga
					Hashtable<String, String> curRow = new Hashtable<String, String>();

					// ciclo le colonne
					for (int i = 0; i < c.getColumnCount(); i++) {
						// Hashtable rejects null values, so SQL NULL becomes an empty string;
						// other values are trimmed, e.g. " abc " is stored as "abc".
						String value = "";
						if (c.getString(i) != null)
							value = c.getString(i).trim();
						// When two columns share a name, the later column overwrites the earlier
						// one in the row map.
						curRow.put(c.getColumnName(i), value);
					}

					tabella.add(curRow);

				} while (c.moveToNext());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_context, ex);

		} finally {
			// chiudo il cursor
			if (c != null && !c.isClosed())
				c.close();
		}

		return tabella;
	}

	// apre il database con il dbhelper che esegue i vari check
	public void OpenDb() {

		// creo istanza helper
		if (m_openHelper == null) {
			m_openHelper = new DBOpenHelper(m_context);
		}

		// Passed again on every call, so listeners changed since the last open still reach the
		// helper.
		m_openHelper.setMyCreateDBListener(DBClassCreateDBListener);
		m_openHelper.setMyUpdateDBListener(DBClassUpdateDBListener);

		if (db != null) {
			if (!db.isOpen())
				doOpen();
		} else {
			doOpen();
		}
	}

	/**
	 * Each loop check calls databaseOpened, so every pass retries getWritableDatabase. If the
	 * third call succeeds, locked events go out with 1 and 2, the counter ends at 3 and a bypassed
	 * event is sent. If all fail, getWritableDatabase runs 11 times and the counter ends at 11. No
	 * bypassed event is sent then, and db keeps its previous value.
	 */
	private void doOpen() {
		
		// ritento l'apertura se il database e' bloccato
		while (!databaseOpened() && m_curTemptative <= MAX_OPEN_TEMPTATIVES) { 
			
			// flurry event
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("current_temptative", m_curTemptative + "");
			FlurryUtils.flurryOnEvent("database_locked_found", articleParams);
			
			m_curTemptative++;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(m_context, e);
			}
		}

		if ( m_curTemptative > 1 && m_curTemptative <= MAX_OPEN_TEMPTATIVES) {
			// flurry event
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("current_temptative", m_curTemptative + "");
			FlurryUtils.flurryOnEvent("database_lock_bypassed", articleParams);
		}
		
		// Reset so the next doOpen again gets the full number of attempts.
		m_curTemptative = 1; // reset

	}

	/**
	 * Any exception counts as a failed open and is swallowed; db is assigned only when
	 * getWritableDatabase returns.
	 */
	private boolean databaseOpened() {
		boolean bOpened = false;
		try {
			db = m_openHelper.getWritableDatabase();
			bOpened = true;
		} catch (Exception e) {
		}
		return bOpened;
	}

	// chiude il database
	public void CloseDb() {
		if (db != null && db.isOpen()) {
			try {
				db.close();
			} catch (NullPointerException e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(m_context, e);
			}
		}
	}

	/**
	 * Each of these calls passes the current handle to the helper and returns its result; without
	 * a helper they report true.
	 */
	public boolean RefreshLocalizedTablesUpdateParcoBici(boolean DB401) {
		if (m_openHelper != null)
			return m_openHelper.RefreshLocalizedTablesUpdateParcoBici(db,
					DB401);
		else
			return true;
	}

	public boolean RefreshPartsTables() {
		if (m_openHelper != null)
			return m_openHelper.RefreshPartsTables(db);
		else
			return true;
	}

	public boolean RefreshInitialSetupTable() {
		if (m_openHelper != null)
			return m_openHelper.RefreshInitialSetupTable(db);
		else
			return true;
	}

	public boolean DeleteMidiMiniThumb(boolean DB401) {
		if (m_openHelper != null)
			return m_openHelper.DeleteMiniMidiThumb(db, DB401);
		else
			return true;
	}

	// ### DISTRUTTORE
	protected void finalize() throws Throwable {
		// Closes a handle that is still open when the instance is garbage collected.
		if (isDataBaseOpen())
			CloseDb();
		super.finalize();
	}
}
