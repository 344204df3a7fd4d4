/*
 * Sends named events to FlurryAgent, optionally with string parameters. flurryInsertActivity
 * always attaches a "timestamp" parameter taken from DBUtils.getDateForDb.
 */
package it.obvaria.bikeactivitylib.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryUtils {
	
	public static void flurryInsertActivity(String eventName) {
		Map<String, String> params = new HashMap<>();
		params.put("timestamp", DBUtils.getDateForDb());
		FlurryAgent.onEvent(eventName, params);
	}	
	
	public static void flurryOnEvent(String eventName) {
		flurryOnEvent(eventName, null);
	}
	
	/**
	 * A null map selects the one-argument FlurryAgent.onEvent, so no empty parameter map is sent.
	 */
	public static void flurryOnEvent(String eventName, Map<String, String> params) {
		if (params != null)
			FlurryAgent.onEvent(eventName, params);
		else
			FlurryAgent.onEvent(eventName);
	}
}
