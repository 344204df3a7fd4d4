/*
 * Reads the license text shipped with the app from its assets and records acceptance as a boolean
 * in shared preferences. readEula picks one of two asset files by a language code and returns the
 * whole text, using closeStream to close the reader on every path.
 */
package it.obvaria.bikeactivitylib.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class Eula {
	
    public interface OnEulaAgreedTo {
        /**
         * Called when the user have agreed to the EULA
         */
        void onEulaAgreedTo();
    }
    
    private static int m_curLang;

    /**
     * Key of the boolean written by accept. It is written into whichever SharedPreferences object
     * the caller passes.
     */
    public static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
    public static final String PREFERENCES_EULA = "eula";

    /**
     * commit() writes synchronously. Its success flag is discarded here.
     */
    private static void accept(SharedPreferences preferences) {
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
    }

    private static void refuse(Activity activity) {
        activity.finish();
    }

    /**
     * Any nonzero curLang selects "eula_eng" and only 0 selects "eula_ita": curLang 2 reads the
     * English file. Each line gets a trailing '\n', so a two-line asset yields "a\nb\n". A missing
     * asset or read error returns "" rather than throwing.
     */
    public static CharSequence readEula(Activity activity, int curLang) {
    	BufferedReader in = null;
        try {
        	if (curLang != 0)
        		in = new BufferedReader(new InputStreamReader(activity.getAssets().open("eula_eng"), "UTF-8"));
        	else
        		in = new BufferedReader(new InputStreamReader(activity.getAssets().open("eula_ita"), "UTF-8"));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
            	buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            // in is still null if open() threw, which closeStream tolerates.
            closeStream(in);
        }
    }

    /**
     * Closes the specified stream.     
     * @param stream The stream to close.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
