/*
 * Wraps one SQLite database behind a lazily built open helper. Its update and query calls open the
 * database themselves when it is closed, and close it afterwards only if they opened it. OpenDb
 * retries getWritableDatabase up to MAX_OPEN_TEMPTATIVES times, 200 ms apart, reporting each
 * failed attempt, and a later success, through the optional FlurryInterface. Query results come
 * back as a list of rows, each a Hashtable from column name to trimmed text. The transaction
 * methods, ExecuteUpdate and getDatabase use db directly, so they need OpenDb first or the second
 * constructor's database.
 */
package it.obvaria.gpslib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.obvaria.gpslib.constants.LibConstants;
import it.obvaria.gpslib.interfaces.FlurryInterface;
import it.obvaria.gpslib.utils.LibLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class LibDBClass {
	
	private final static String FOUND_LOCKED_DATABASE = "FoundLockedDataBase";
	private final static String BYPASSED_LOCKED_DATABASE = "BypassedLockedDataBase";
	
	private Context m_context;
	private SQLiteDatabase db;
	private LibDBOpenHelper m_openHelper = null;
	private FlurryInterface flurryInterface = null;
	
	private int MAX_OPEN_TEMPTATIVES = 10;
	/**
	 * Counts attempts within the current doOpen call and is reset to 1 when it ends.
	 */
	private int m_curTemptative = 1;
	
	public LibDBClass(Context _ctx) {
		m_context = _ctx;
	}
	
	public LibDBClass(Context _ctx, SQLiteDatabase _db)
	{
		m_context = _ctx;
		db = _db;
	}
	
	public void setFlurryInterface(FlurryInterface _flurryInterface)
	{
		flurryInterface = _flurryInterface;
	}
	
	
	public void beginTransaction()
	{
		db.beginTransaction();
	}
	
	public void setTransactionSuccessful()
	{
		db.setTransactionSuccessful();
	}
	
	public void endTransaction()
	{
		db.endTransaction();
	}
	
	public SQLiteDatabase getDatabase()
	{
		return db;
	}
	
	public boolean isDataBaseOpen()
	{
		return (db!=null && db.isOpen());
	}
		
	/**
	 * Closes only what it opened itself, so a connection the caller already opened stays open;
	 * unlike the execute methods it is not synchronized.
	 */
	public void EmptyTable(String table)
	{
		boolean mustClose = false;
		if (!isDataBaseOpen())
		{ OpenDb();	mustClose = true; }
		db.delete(table, null, null);
		if (mustClose) CloseDb();
	}
	
	/**
	 * Assumes db is open; an SQL error is logged and reported as false rather than thrown.
	 */
	public synchronized boolean ExecuteUpdate(String sql)
	{
		try
		{
			db.execSQL(sql);
			return true;
		}
		catch(SQLException err)
		{
			Log.e(LibConstants.TAG, err.getMessage());
			err.printStackTrace();
			return false;
		}
	}
	
	
	public synchronized boolean FastExecuteUpdate(String sql)
	{
		boolean was_already_open = true;
		if (db==null || !db.isOpen()) { was_already_open = false; OpenDb(); }
		boolean res = ExecuteUpdate(sql);
		if (!was_already_open) CloseDb();
		return res;
	}
	
	public synchronized ArrayList<Hashtable<String,String>> FastExecuteQuery(String sql)
	{
		boolean was_already_open = true;
		if (db==null || !db.isOpen()) { was_already_open = false; OpenDb(); }
		ArrayList<Hashtable<String,String>> vec = ExecuteQuery(sql);
		if (!was_already_open) CloseDb();
		return vec;
	}
	
	public synchronized ArrayList<Hashtable<String,String>> ExecuteQuery(String sql)
	{
		boolean was_opened = false;
		if (db==null || !db.isOpen()) { 
			LibLog.d(m_context, "--- REOPENING DB TO PREVENT SQLITE QUERY ERROR !"); 
			OpenDb(); 
			was_opened = true; 
		}
		
		Cursor cursor = null;
		ArrayList<Hashtable<String,String>> vec = new ArrayList<Hashtable<String,String>>(); 
		try
		{
			cursor = db.rawQuery(sql, null);
			if (cursor != null) 
			{
				if (cursor.moveToFirst()) // se ci sono dati
				{
					do
					{
						Hashtable<String, String> hash = new Hashtable<String,String>();
						
						// controllo string not null per evitare NPE
						for( int i = 0;i <cursor.getColumnCount(); i++){
							// Null column values become "" so callers never see null; non-null
							// values are trimmed of surrounding spaces.
							String val = "";
							if (cursor.getString(i)!=null) val = cursor.getString(i).trim(); 
							hash.put(cursor.getColumnName(i), val);
						}
						vec.add(hash);
					} while(cursor.moveToNext());
					

				}
			}
		} 
		catch(Exception e) 
		{
			// Any exception ends the row loop early, and the rows already read are still returned,
			// so an error and a short result look the same to the caller.
			e.printStackTrace();
		}
		finally
		{
			if (cursor!=null && !cursor.isClosed()) { 
				cursor.close();
			} 
		}
		
		// Closes only if this call opened db, so inside FastExecuteQuery the database stays open
		// here and the outer call does the closing.
		if (was_opened) CloseDb();
		
		return vec;
	}
	
	
	public void OpenDb() {
		if( m_openHelper == null ) 
			m_openHelper = new LibDBOpenHelper( m_context );
		if (db!=null) 
		{
			if (! db.isOpen()) 
			{
				doOpen();
			}
		} else { 
			doOpen(); 
		}
	}
		
	private void doOpen() {
		// Each pass tries to open the database. On failure it reports the attempt number,
		// increments the counter and sleeps 200 ms, so ten failures wait about two seconds and the
		// method then returns without throwing.
		while (!databaseOpened() && m_curTemptative<=MAX_OPEN_TEMPTATIVES)
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("current_temptative", ""+m_curTemptative);
			if (flurryInterface!=null) flurryInterface.onEvent(FOUND_LOCKED_DATABASE, params);
			m_curTemptative++;
			try {
				Thread.sleep(200L);	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// A success after at least one failure leaves the counter between 2 and 10; opening on the
		// third try, for example, gives 3. Once the counter reaches 11 no bypass event is sent.
		if (m_curTemptative>1 && m_curTemptative<=MAX_OPEN_TEMPTATIVES)
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("current_temptative", ""+m_curTemptative);
			if (flurryInterface!=null) flurryInterface.onEvent(BYPASSED_LOCKED_DATABASE, params);
		}
		
		m_curTemptative = 1;
	}
	
	private boolean databaseOpened() {
		boolean ret = false;
		try {
			// Any exception from getWritableDatabase counts as a failed attempt and leaves db as
			// it was.
			db = m_openHelper.getWritableDatabase();
			ret = true;
		} catch (Exception e) {
			// do nothing
		}
		return ret;
    }
	
	public void CloseDb() {
		if (db!=null) db.close();
	}
	
	/**
	 * Closes a still-open database when the object is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (isDataBaseOpen()) CloseDb();
		super.finalize();
	}
	
	
}
