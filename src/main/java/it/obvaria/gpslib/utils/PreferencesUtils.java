/*
 * Stores string values in one private SharedPreferences file named LibConstants.TAG plus "Config",
 * with key constants for recording, pause, distance, live-tracking and owner state. Reads fall
 * back to a default when a key is absent, writes commit one key at a time, and ClearPreferences
 * empties the whole file.
 */
package it.obvaria.gpslib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import it.obvaria.gpslib.constants.LibConstants;

public class PreferencesUtils {
    public static final String IS_ON_PAUSE = "IsOnPause";
    public static final String NOTIF_DRAWABLE_MESSAGE = "NotifDrawableMessage";
    public static final String NOTIF_DRAWABLE_ICON = "NotifDrawableIcon";
    public static final String IS_RECORDING = "IsRecording";
    public static final String PAUSED_REC_TIMES = "PausedRecTimes";
    public static final String START_PAUSE_MILLIS = "StartPauseMillis";
    public static final String COVERED_DISTANCE = "CoveredDistance";
    public static final String LAST_SENT_LIVE_IDTRACK = "LastSentLiveIdTrack";
    public static final String CURRENT_IDTRACK = "CurrentIdTrack";
    public static final String PREVIOUS_LIVE_TRACKING_POINTS = "PrevLiveTrackingPoints";
    public static final String LIVE_TRACKING_MODE = "LiveTrackingMode";
    public static final String LAST_LOCATION_MILLIS = "LastLocationMillis";
    public static final String FIRST_LOCATION_MILLIS = "FirstLocationMillis";
    public static final String ID_OWNER = "IdOwner";
    public static final String DESC_OWNER = "DescOwner";
    public static final String START_REC_ASA_FIX = "StartRecASAFix";
    public static final String LAST_KEEP_ALIVE_TIME = "LastKeepAliveTime";
    public static final String SAVE_MILLIS_PAUSED_ON_NEXT_LOCATION = "SaveMillisPausedOnNextLocation";
    private String PREFS_CONFIG_NAME = LibConstants.TAG + "Config";
    Context context;

    public PreferencesUtils(Context ctx) {
        context = ctx;
    }

    public String getFromPreferences(String key, boolean onlyNumbers) {
        String tmpKey = PREFS_CONFIG_NAME;
        SharedPreferences myPrefs = context.getSharedPreferences(tmpKey, Context.MODE_PRIVATE);
        // Absent keys return "0" when onlyNumbers is true, so the result still parses as a number,
        // and "" otherwise; a stored non-string value makes getString throw ClassCastException.
        return myPrefs.getString(key, onlyNumbers ? "0" : "");
    }

    public void setInPreferences(String key, String value) {
        String tmpKey = PREFS_CONFIG_NAME;
        SharedPreferences myPrefs = context.getSharedPreferences(tmpKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    public void ClearPreferences() {
        SharedPreferences myPrefs = context.getSharedPreferences(PREFS_CONFIG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.clear();
        // apply exists from Gingerbread on and writes asynchronously; older versions fall back to
        // the blocking commit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            editor.commit();
        else
            editor.apply();
    }
}
