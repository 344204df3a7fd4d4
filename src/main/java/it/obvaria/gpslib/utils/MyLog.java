/*
 * Logs to logcat under LibConstants.TAG and, when LOG_FOLDER is non-empty, also writes the message
 * through MiscUtils.WritePlainFile to a per-day file. The file name is the first ten characters of
 * getDateForDb plus _DEBUG.txt or _ERROR.txt. Both d and e depend on WANT_DEBUG_LOG, so error
 * messages are dropped too when it is off.
 */
package it.obvaria.gpslib.utils;

import android.content.Context;
import android.util.Log;

import it.obvaria.gpslib.constants.LibConstants;

public class MyLog {
    public static void d(Context ctx, String msg) {
        if (LibConstants.WANT_DEBUG_LOG) {
            Log.d(LibConstants.TAG, msg);
            if (!LibConstants.LOG_FOLDER.equals("")) {
                String dt = MiscUtils.getDateForDb();
                // substring(0, 10) needs a date string of at least ten characters.
                dt = dt.substring(0, 10);
                String filename = dt + "_DEBUG.txt";
                MiscUtils m = new MiscUtils(ctx);
                m.WritePlainFile(LibConstants.LOG_FOLDER + "/" + filename, msg);
            }
        }
    }

    public static void e(Context ctx, String msg) {
        if (LibConstants.WANT_DEBUG_LOG) {
            Log.e(LibConstants.TAG, msg);
            if (!LibConstants.LOG_FOLDER.equals("")) {
                String dt = MiscUtils.getDateForDb();
                dt = dt.substring(0, 10);
                String filename = dt + "_ERROR.txt";
                MiscUtils m = new MiscUtils(ctx);
                m.WritePlainFile(LibConstants.LOG_FOLDER + "/" + filename, msg);
            }
        }
    }
}
