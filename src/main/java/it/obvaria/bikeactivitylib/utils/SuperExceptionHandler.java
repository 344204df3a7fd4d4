package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.os.Build;

import com.flurry.android.FlurryAgent;

import java.util.StringTokenizer;

/**
 * A class for catch locally the exceptions that may happen during the program's execution 
 *
 */
public class SuperExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context ctx;
	private Thread.UncaughtExceptionHandler defaultUEH;

	public SuperExceptionHandler(Context ctx) {
		this.ctx = ctx;
		// Saves the handler that was installed before this one, so this object must be created
		// before it is itself installed, otherwise it would call itself.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

 
	@Override
	public void uncaughtException(Thread t, Throwable e) {

		// Every chunk of one crash is tagged with the device model and the current date-time, with
		// separators stripped, so the chunks can be grouped later.
		String TOKEN_RANDOM = Build.MODEL+" TOK" + DBUtils.getDateForDb().replace("-", "").replace(":", "").replace(' ', '.');

		final String errorMessage = "MESSAGE : "+ e.getMessage() +
				"\nSTACKTRACE : "+ MiscUtils.getStackTrace(e);

		// The message is split into pieces, each sent as a separate error event with the same tag.
		StringTokenizer strtok = MiscUtils.SplitStackTrace(errorMessage);
		while (strtok.hasMoreTokens()) {
			FlurryAgent.onError("SuperExceptionHandler", TOKEN_RANDOM + "-"+ strtok.nextToken(), t.getName());
		}

		MyLog.e(ctx,"SuperException: "+errorMessage);

		//call original handler
		defaultUEH.uncaughtException(t, e);
	}
	/**
	 * Logs the exception message and stack trace
	 * @param e the exception 
	 */
	public static void LogException(Context context, Throwable e) {

		// Only logs locally; nothing is sent to analytics.
		final String errorMessage = "MESSAGE : "+ e.getMessage() +
				"\nSTACKTRACE : "+ MiscUtils.getStackTrace(e);
		MyLog.e(context, errorMessage);

	}

	/**
	 * The method that has logged the exception and send it to Flurry
	 * @param e the exception 
	 */
	public static void LogExceptionOnFlurry(Context context, String extrainfo, Throwable e) {

		String TOKEN_RANDOM = Build.MODEL+" TOK" + DBUtils.getDateForDb().replace("-", "").replace(":", "").replace(' ', '.');

		final String errorMessage = "MESSAGE : "+ e.getMessage() +
				"\nSTACKTRACE : "+ MiscUtils.getStackTrace(e);

		StringTokenizer strtok = MiscUtils.SplitStackTrace(errorMessage);
		while (strtok.hasMoreTokens()) {
			// extrainfo replaces the thread name as the third argument, giving context for the
			// reported error.
			FlurryAgent.onError("ExceptionHandler", TOKEN_RANDOM + "-"+ strtok.nextToken(), extrainfo);
		}
		
		MyLog.e(context, extrainfo + " Exception: "+ errorMessage);

	}

}
