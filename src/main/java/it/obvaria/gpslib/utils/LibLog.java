package it.obvaria.gpslib.utils;

import it.obvaria.gpslib.constants.LibConstants;

import java.io.File;

/**
 * The log of the gpslib (service and database): d and e as in MyLog, which writes the daily
 * _DEBUG and _ERROR files in LibConstants.LOG_FOLDER.
 */
public class LibLog extends MyLog {

	/**
	 * Deletes the daily debug files of the service log, as a new recording starts; the error files
	 * and the other files of the log folder stay.
	 */
	public static void deleteServiceLogs() {
		// An empty folder setting means there is no log folder, so nothing is deleted.
		if (LibConstants.LOG_FOLDER.equals("")) return;
		File[] files = new File(LibConstants.LOG_FOLDER).listFiles();
		// listFiles gives null when the folder is missing or unreadable.
		if (files == null) return;
		for (File f : files) {
			if (f.getName().endsWith("_DEBUG.txt")) f.delete();
		}
	}
}
