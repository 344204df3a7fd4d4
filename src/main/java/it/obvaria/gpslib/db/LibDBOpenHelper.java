/*
 * Creates and upgrades the library's SQLite schema using the name and version from LibDBStructure.
 * onCreate runs the three CREATE TABLE statements and inserts one default GPSConfig row. onUpgrade
 * drops every listed table and calls onCreate, so any version change discards all stored data.
 * Both run on the thread that opens the database.
 */
package it.obvaria.gpslib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import it.obvaria.gpslib.constants.LibConstants;

public class LibDBOpenHelper  extends SQLiteOpenHelper {

	Context m_context;
	
	/**
	 * Package-private, so only classes in this package, such as LibDBClass, can build the helper.
	 */
	LibDBOpenHelper(Context _ctx) {
		super(_ctx, LibDBStructure.DATABASE_NAME, null, LibDBStructure.DATABASE_VERSION);
		this.m_context = _ctx;
	}
	
	/************************************************************************************************
	 * 
	 * 
	 *  La prima volta che viene creato il database creo le tabelle
	 *  e inizializzo la tabella di configurazione
	 *  
	 *  
	 ************************************************************************************************/
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.w(LibConstants.TAG, "********************************");
		Log.w(LibConstants.TAG, "CREATO DATABASE: CREO LE TABELLE");
		Log.w(LibConstants.TAG, "********************************");
		// Calling doInBackground directly instead of execute keeps table creation synchronous, so
		// the tables exist before getWritableDatabase returns.
		new CreateDBTask(db).doInBackground(1);
	}
	
	private class CreateDBTask extends AsyncTask<Integer, Integer, Boolean> {

		SQLiteDatabase m_db;
		
		public CreateDBTask(SQLiteDatabase db)
		{
			m_db = db;
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			
			m_db.execSQL(LibDBStructure.tabTmpGpsTrk);
			m_db.execSQL(LibDBStructure.tabTmpGpsWpt);
			m_db.execSQL(LibDBStructure.tabGPSConfig);
			
			// The values map by position to the eleven listed columns: sound_effects 1, auto_pause
			// 1, auto_pause_level 2, detail_level 5, use_geoid 1, low_pass_filter_level 3,
			// run_gps_on_startup 0, dop_filter 0, tts_sms 0, fast_buttons 1, alternative_elevation
			// 1. The tabs and spaces inside the string are only whitespace to SQLite.
			m_db.execSQL(""
				+ "insert into GPSConfig (sound_effects, "
				+ "auto_pause, "
				+ "auto_pause_level, "
				+ "detail_level, "
				+ "use_geoid "
				+ ", low_pass_filter_level, "
				+ "run_gps_on_startup, "
				+ "dop_filter, "
				+ "tts_sms, "
				+ "fast_buttons, "
				+ "alternative_elevation"
				+ ") "
				+ "values"
				+ "(1,"
				+ "\t\t\t    1,"
				+ "\t\t\t2,"
				+ "\t\t\t\t  5,"
				+ "\t\t\t1 "	
				+ ", \t\t3, "
				+ "\t\t\t\t\t   0,"
				+ "                  0,          0,       1, \t\t\t  1)"
			);
			return true;
		}
	}
	

	/************************************************************************************************
	 * 
	 * 
	 * Al cambio di versione elimina tutte le tabelle e le ricrea
	 * 
	 * 
	 ************************************************************************************************/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(LibConstants.TAG, "***************************************************");
		Log.w(LibConstants.TAG, "CAMBIATA VERSIONE DATABASE: DROPPO LE TABELLE");
		Log.w(LibConstants.TAG, "***************************************************");
		// Tables are dropped in ElencoTabelle order; IF EXISTS keeps the drop from failing when a
		// table was never created.
		for(int i=0; i<LibDBStructure.ElencoTabelle.length; i++) {
			db.execSQL("DROP TABLE IF EXISTS " + LibDBStructure.ElencoTabelle[i]);
		}
		onCreate(db);
	}
	
}
