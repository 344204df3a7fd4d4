// Stand-in for the Flurry analytics agent (an analytics service that uploads; the served SDK lacks
// these calls): the statics the app calls. Nothing leaves the device; events and errors are only
// kept in memory, so a test can read them back.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	/** Names of the events sent, then "error:" + id of the errors, in call order. */
	public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	/**
	 * Ignored here; the real agent reports uncaught exceptions when set.
	 */
	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void onEvent(String eventName) {
		LOGGED.add(eventName);
	}

	public static void onEvent(String eventName, Map<String, String> parameters) {
		LOGGED.add(eventName);
	}

	public static void onError(String errorId, String message, String errorClass) {
		LOGGED.add("error:" + errorId);
	}

	public static void onError(String errorId, String message, Throwable exception) {
		LOGGED.add("error:" + errorId);
	}
}
