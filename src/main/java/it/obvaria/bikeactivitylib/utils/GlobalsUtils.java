/*
 * Fills a fresh LibProjectConstants for ricaricaGlobals. SetPreferencesIfNeeded runs first. Only
 * while the preference "id_bici" is empty or missing, it copies the first AppVariables row into
 * the object through the setters without the true flag. ricaricaGlobals then sets every field
 * again from preferences through the setters that take true, so the database step must come before
 * the preference reads.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.util.Log;

import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;

import java.util.ArrayList;
import java.util.Hashtable;

public class GlobalsUtils {
	/**
	 * Any exception, such as a failed parseInt, stops the copy at that column: setters already
	 * called keep their values, and the later ones are skipped.
	 */
	private void SetPreferencesIfNeeded(Context context,
			LibProjectConstants c, PreferencesUtils p) {
		// la prima volta vado a prendere il tutto dal database e lo metto sulle global
		if (p.getFromPreferences("id_bici", "").equals("")){
			MyLog.d(context, "Recupero variabili da DB !!!");
			// Declared outside the try so that finally can close it; it stays null when the
			// constructor throws, and then no close is attempted.
			DBClass db = null;
			try {
				db = new DBClass(context);
				db.OpenDb();
				ArrayList<Hashtable<String, String>> ds = db.ExecuteQuery("select * from AppVariables");
				// An empty table leaves the object unchanged; rows after the first are ignored.
				if(ds.size() > 0){
					MyLog.d(context, "metto in preferences le var globali");
					String id_bici = DBUtils.getNumericValue(ds, 0, "id_bici", true);
					c.setId_bici(id_bici);
					c.setListOfId(DBUtils.getValue(ds, 0, "csvseparator"));
					c.setDescBici(DBUtils.getValue(ds, 0, "descbici"));
					c.setId_componente(DBUtils.getValue(ds, 0, "Id_componente"));
					c.setLangCode(DBUtils.getValue(ds, 0, "langcode"));
					// A flag becomes true only for the text "true" in any letter case; any other
					// value, such as "1", gives false.
					c.setLowResScreen(DBUtils.getValue(ds, 0, "LowResScreen").equalsIgnoreCase("true"));
					c.setHiResScreen(DBUtils.getValue(ds, 0, "HiResScreen").equalsIgnoreCase("true"));
					c.setMarcaBici(DBUtils.getValue(ds, 0, "marcaBici"));
					c.setTipologiaBici(Integer.parseInt(DBUtils.getNumericValue(ds, 0, "tipologiaBici", true)));
					c.setUnitSystem(Integer.parseInt(DBUtils.getNumericValue(ds, 0, "unitSystem", true)));
					c.setLastFolder(DBUtils.getValue(ds, 0, "lastfolder"));
					c.setFromMainMenu(DBUtils.getValue(ds, 0, "frommainmenu").equalsIgnoreCase("true"));
					c.setCurrFirstVisiblePosition(DBUtils.getNumericValue(ds, 0, "currfirstvisibleposition", true));
					c.setShowSoldDisused(DBUtils.getValue(ds, 0, "showsolddisused").equalsIgnoreCase("true"),true);
				}
			} catch (Exception e) {
				if (e.getMessage() != null){
					Log.e(LibProjectConstants.TAG, e.getMessage());
				}
			} finally {
				if (db != null)
					db.CloseDb();
			}
		}
	}
	
	public LibProjectConstants ricaricaGlobals(Context context) {
		LibProjectConstants c = new LibProjectConstants(context);
		PreferencesUtils p = new PreferencesUtils(context);
		SetPreferencesIfNeeded(context, c,p);
		MyLog.d(context, "recupero var globali");
		c.setId_bici(p.getFromPreferences("id_bici"), true);
		c.setListOfId(p.getFromPreferences("csvseparator"), true);
		c.setDescBici(p.getFromPreferences("descbici"), true);
		c.setId_componente(p.getFromPreferences("id_componente"), true);
		c.setLangCode(p.getFromPreferences("langcode"), true);
		c.setLowResScreen(p.getFromPreferences("lowresscreen").equalsIgnoreCase("true"), true);
		c.setHiResScreen(p.getFromPreferences("hiresscreen").equalsIgnoreCase("true"),true);
		c.setMarcaBici(p.getFromPreferences("marcabici"),true);
		// A missing key yields the default "0", so the field becomes 0; a stored non-integer
		// throws out of this method, since nothing here catches it.
		c.setTipologiaBici(Integer.parseInt(p.getFromPreferences("tipologiabici","0")),true);
		c.setUnitSystem(Integer.parseInt(p.getFromPreferences("unitsystem","0")),true);
		c.setLastFolder(p.getFromPreferences("lastfolder"),true);
		c.setFromMainMenu(p.getFromPreferences("frommainmenu").equalsIgnoreCase("true"),true);
		c.setCurrFirstVisiblePosition(p.getFromPreferences("currfirstvisibleposition"),true);
		c.setShowSoldDisused(p.getFromPreferences("showsolddisused").equalsIgnoreCase("true"),true);
		return c;
	}
}
