/*
 * Reads and writes the single string of balloon codes stored in the BalloonsToBeShown table. Each
 * call opens its own DBClass connection and closes it in finally.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.util.Log;

import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;

import java.util.ArrayList;
import java.util.Hashtable;

public class DBBalloonsUtils {

	Context ctx;
	
	public DBBalloonsUtils(Context ctx0) {
		ctx = ctx0;
	}
	
	/**
	 * Takes balloon_codes from the first row. If the table is empty, get(0) throws; the error is
	 * logged and "" is returned.
	 */
	public String getBalloonsToBeShown() {
		DBClass db = null;
		try
		{
			db = new DBClass(ctx);
			db.OpenDb();
			String cmd = "select * from BalloonsToBeShown";
			ArrayList<Hashtable<String, String>> checkDati = db.ExecuteQuery(cmd);
			cmd = (String)checkDati.get(0).get("balloon_codes");
			return cmd;
		}
		catch (Exception e)
		{
            if (e.getMessage() != null) Log.e(LibProjectConstants.TAG, e.getMessage());
		}
	    finally 
	    {
	    	if (db != null)
	    		db.CloseDb();
	    }
		return "";
	}

	public void setBalloonsToBeShown(String balloonsDaVisualizzare) {
		// The database is opened before the try, so the finally block always has a connection to
		// close.
		DBClass db = new DBClass(ctx);
		db.OpenDb();
		try {
			// prima dell'inserimento azzerare sempre tutta la tabella
			String sql = "delete from BalloonsToBeShown";
			db.ExecuteUpdate(sql);
			// gli apici vengono raddoppiati per non spezzare la stringa SQL
			sql = "insert into BalloonsToBeShown (balloon_codes) values ('"
					+ String.valueOf(balloonsDaVisualizzare).replace("'", "''") + "')";
			db.ExecuteUpdate(sql);
		} catch (Exception e) {
			// Failures are logged only, and the caller gets no error. A failed insert after the
			// delete leaves the table empty.
			MyLog.e(ctx, e.getMessage() + " - " + e.getStackTrace());
		} finally {
			db.CloseDb();
		}
	}
}
