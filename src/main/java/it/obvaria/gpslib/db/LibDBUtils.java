/*
 * Adds columns to an existing database without recreating it. ControllaCreaColonne opens the
 * database and probes each column with a SELECT. When a probe fails, it runs ALTER TABLE, fills
 * the new column with a default, and finally closes the database. The probes call getDatabase
 * directly, so they depend on that earlier OpenDb.
 */
package it.obvaria.gpslib.db;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import it.obvaria.gpslib.constants.LibConstants;
import it.obvaria.gpslib.utils.MyLog;

import java.util.ArrayList;
import java.util.Hashtable;

public class LibDBUtils {
	
	private LibDBClass db;
	private Context ctx;

	public LibDBUtils(Context ctx) {
		this.ctx = ctx;
		this.db = new LibDBClass(ctx);
	}
	
	
	
	public void ControllaCreaTabelle()
	{
	}
	
	/**
	 * controlla se esistono le colonne e nel caso le crea, usato per gli aggiornamenti
	 * 
	 */
	public void ControllaCreaColonne() {
		db.OpenDb();

		// The sent column gets no default value, so existing rows hold NULL there.
		if (!CheckColumnExists("TmpGpsTrk", "sent")) {
			db.ExecuteUpdate("ALTER TABLE TmpGpsTrk ADD COLUMN sent INTEGER");
		}
		if (!CheckColumnExists("GPSConfig", "low_pass_filter_level")) {
			// The default is written only when the ALTER succeeds, so a failed ALTER leaves
			// existing rows untouched.
			if (db.ExecuteUpdate("ALTER TABLE GPSConfig ADD COLUMN low_pass_filter_level INTEGER")) {
				db.ExecuteUpdate("update GPSConfig set low_pass_filter_level = 2");
			}
		}
		if (!CheckColumnExists("GPSConfig", "run_gps_on_startup")) {
			if (db.ExecuteUpdate("ALTER TABLE GPSConfig ADD COLUMN run_gps_on_startup INTEGER")) {
				db.ExecuteUpdate("update GPSConfig set run_gps_on_startup = 1");
			}
		}
		
		if (!CheckColumnExists("GPSConfig", "dop_filter")) {
			if (db.ExecuteUpdate("ALTER TABLE GPSConfig ADD COLUMN dop_filter INTEGER")) {
				db.ExecuteUpdate("update GPSConfig set dop_filter = 0");
			}
		}

		if (!CheckColumnExists("GPSConfig", "tts_sms")) {
			if (db.ExecuteUpdate("ALTER TABLE GPSConfig ADD COLUMN tts_sms INTEGER")) {
				db.ExecuteUpdate("update GPSConfig set tts_sms = 0");
			}
		}
		
		if (!CheckColumnExists("GPSConfig", "fast_buttons")) {
			if (db.ExecuteUpdate("ALTER TABLE GPSConfig ADD COLUMN fast_buttons INTEGER")) {
				db.ExecuteUpdate("update GPSConfig set fast_buttons = 1");
			}
		}
		
		if (!CheckColumnExists("GPSConfig", "alternative_elevation")) {
			if (db.ExecuteUpdate("ALTER TABLE GPSConfig ADD COLUMN alternative_elevation INTEGER")) {
				db.ExecuteUpdate("update GPSConfig set alternative_elevation = 1");
			}
		}

		db.CloseDb();
		
	}
	

	/**
	 * Looks up the table name in sqlite_master and runs createQuery only when no row comes back.
	 * It returns false both when the table already exists and when the create fails.
	 */
	private boolean CheckAndCreateTable(String nomeTab, String createQuery)
	{
		// controlla se esiste la tabella
		ArrayList<Hashtable<String,String>> vec = db.ExecuteQuery("select name from sqlite_master where type='table' and name='"+ nomeTab +"'");

		// se esiste non creo nulla
		if (vec.size()==0) {
			MyLog.d(ctx, "creo tabella " + nomeTab);
			return db.ExecuteUpdate(createQuery);
		} else {
			return false;
		}
	}

	private boolean CheckColumnExists(String nomeTab, String nomeCol)
	{
		try
		{
			// controlla se esiste la colonna: la query fallisce se manca
			db.getDatabase().rawQuery("select "+nomeCol+" from " + nomeTab, null).close();
			return true;
		}
		catch (SQLiteException e) {
			Log.e(LibConstants.TAG, "la tabella " + nomeTab + " non contiene la colonna " + nomeCol);
			return false;
		}
	}

}
