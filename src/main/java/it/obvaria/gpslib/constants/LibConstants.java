/*
 * Holds library-wide settings as statics: two unit-system codes and three fixed flags as
 * constants. It also holds a log tag, a log folder and a debug switch; the static setters replace
 * these for every user of the class at once, since they are not final.
 */
package it.obvaria.gpslib.constants;

public class LibConstants {

	
	public static final int SISTEMA_METRICO_DECIMALE = 0;
	public static final int SISTEMA_IMPERIALE = 1;
	
	public static String TAG = "EDGpsLibrary";
	public static String LOG_FOLDER = ""; // cartella dei log
	public static boolean WANT_DEBUG_LOG = false;
	
	public static final boolean ALWAYS_LOCATION = false;
	public static final int CHECK_GPS_LISTENER_INTERVAL = 1;
	public static final boolean RESTART_SERVICE_IF_NEEDED = true;
	
	public static void setTag(String TAG)
	{
		LibConstants.TAG = TAG;
	}
	
	public static void setLogFolder(String f)
	{
		LibConstants.LOG_FOLDER = f;
	}
	
	public static void wantDebugLog(boolean w)
	{
		LibConstants.WANT_DEBUG_LOG = w;
	}
}
