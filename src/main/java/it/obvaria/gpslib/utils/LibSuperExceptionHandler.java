/*
 * Reports an uncaught exception and then passes it on. It builds an error name from the device
 * model and a compacted timestamp, and sends the message and stack trace in chunks to the optional
 * FlurryInterface. It then writes the text through MyLog and delegates to the handler that was the
 * default when this object was constructed.
 */
package it.obvaria.gpslib.utils;

import android.content.Context;
import android.os.Build;

import it.obvaria.gpslib.interfaces.FlurryInterface;

import java.util.StringTokenizer;

public class LibSuperExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String SUPER_EXCEPTION_HANDLE = "SuperExceptionHandler";
    private Thread.UncaughtExceptionHandler defaultUEH;
    Context ctx;
    FlurryInterface flurryInterface = null;

    public LibSuperExceptionHandler(Context ctx, FlurryInterface flurryInterface) {
        this.ctx = ctx;
        this.flurryInterface = flurryInterface;
        // The previous default handler is captured here, so this object must be constructed before
        // it is installed as the default; if it were installed first, it would delegate to itself.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String ErrorName = android.os.Build.MODEL + " TOK" + LibUtils.getDateForDb().replace("-", "").replace(":", "").replace(' ', '.');
        String ErrorBody = "MESSAGE : " + e.getMessage() + "\nSTACKTRACE : " + LibUtils.getStackTrace(e);
        StringTokenizer st = LibUtils.SplitStackTrace(ErrorBody);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (flurryInterface != null)
                flurryInterface.onError(SUPER_EXCEPTION_HANDLE, ErrorName + "-" + token, t.getName());
        }
        MyLog.e(ctx, "LibSuperExceptionHandler.SuperException: " + ErrorBody);
        defaultUEH.uncaughtException(t, e);
    }
}
