package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells whether the running build is a debug build, from the debuggable flag of the application.
 */
public class SignedAppUtils {

	public boolean isDebuggable(Context ctx) {
		// Non-zero only when the application is built with the debuggable flag.
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
