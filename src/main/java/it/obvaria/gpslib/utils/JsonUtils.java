/*
 * Copies the GPSConfig settings into a JSON object and writes them back. getSettings reads eleven
 * named columns into string-valued JSON keys. setSettings builds one UPDATE from whichever of
 * those same keys the JSON holds and ignores any other keys. That UPDATE has no WHERE clause, so
 * it applies to every row of GPSConfig.
 */
package it.obvaria.gpslib.utils;

import it.obvaria.gpslib.db.LibDBClass;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import android.database.DatabaseUtils;

public class JsonUtils {
	
	public static JSONObject getSettings(LibDBClass ldbc) {
		String query = "select sound_effects, auto_pause, auto_pause_level, detail_level , use_geoid, low_pass_filter_level, run_gps_on_startup, dop_filter, tts_sms, fast_buttons, alternative_elevation  from GPSConfig";
		ArrayList<Hashtable<String, String>> listSettings = ldbc.FastExecuteQuery(query);
		// Only the first row is read, and the query must return at least one row. Hashtable key
		// order is arbitrary, which does not matter for a JSONObject.
		Hashtable<String, String> ht = listSettings.get(0);
		JSONObject obj = new JSONObject();
		Enumeration<String> enu = ht.keys();
		try {			
			while (enu.hasMoreElements()) {
				String key = enu.nextElement();
				obj.put(key, ht.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}	

	public static boolean setSettings(JSONObject pJsonObj,LibDBClass ldbc) {
		String query="";
		boolean success =false;
		try {
			// Each present key adds "column = value,", with sqlEscapeString quoting the value. For
			// example, {"auto_pause":"1"} becomes update GPSConfig set auto_pause = '1', once the
			// trailing comma is cut. Spacing differs between keys but is harmless in SQL.
			query = "update GPSConfig set ";
			if (pJsonObj.has("sound_effects")) {
				query += "sound_effects = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("sound_effects")) + ",";
			}
			if (pJsonObj.has("auto_pause")) {
				query += "auto_pause = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("auto_pause")) + ",";
			}
			if (pJsonObj.has("auto_pause_level")) {
				query += "auto_pause_level = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("auto_pause_level")) + ",";
			}
			if (pJsonObj.has("detail_level")) {
				query += "detail_level = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("detail_level")) + ",";
			}
			if (pJsonObj.has("use_geoid")) {
				query += " use_geoid = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("use_geoid")) + ",";
			}
			if (pJsonObj.has("low_pass_filter_level")) {
				query += " low_pass_filter_level = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("low_pass_filter_level")) + ",";
			}
			if (pJsonObj.has("run_gps_on_startup")) {
				query += " run_gps_on_startup = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("run_gps_on_startup")) + ",";
			}
			if (pJsonObj.has("dop_filter")) {
				query += " dop_filter = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("dop_filter")) + ",";
			}
			if (pJsonObj.has("tts_sms")) {
				query += " tts_sms = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("tts_sms")) + ",";
			}
			if (pJsonObj.has("fast_buttons")) {
				query += " fast_buttons = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("fast_buttons")) + ",";
			}
			if (pJsonObj.has("alternative_elevation")) {
				query += " alternative_elevation = " + DatabaseUtils.sqlEscapeString(pJsonObj.getString("alternative_elevation")) + ",";
			}
			// drop the trailing comma
			query=query.substring(0, query.length()-1);
			success = ldbc.FastExecuteUpdate(query);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is false when a JSONException occurs; otherwise it is whatever FastExecuteUpdate
		// returned.
		return success;
	}

}
