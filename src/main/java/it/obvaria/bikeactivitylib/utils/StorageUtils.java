/*
 * Builds the app's storage folder paths. Each method joins the storage root returned by
 * LibProjectConstants.FOLDER_SDCARD for the given context, the application's main folder and a
 * fixed subfolder, so the root is looked up again on every call. The two static fields instead
 * resolve the public Downloads and Pictures directories.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.os.Environment;

import it.obvaria.bikeactivitylib.constants.LibProjectConstants;

public class StorageUtils {

	/**
	 * Every returned path ends with a slash, so callers can append a file name directly.
	 */
	public static String TMP_FOLDER(Context context) {
		return LibProjectConstants.FOLDER_SDCARD(context) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp/";
	}
	public static String ENC_FOLDER(Context context) {
		return LibProjectConstants.FOLDER_SDCARD(context) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.enc/";
	}
	public static String THUMB_FOLDER(Context context) {
		return LibProjectConstants.FOLDER_SDCARD(context) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/";
	}
	public static String SPARE_ENC_FOLDER(Context context) {
		return LibProjectConstants.FOLDER_SDCARD(context) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_enc/";
	}
	public static String SPARE_THUMB_FOLDER(Context context) {
		return LibProjectConstants.FOLDER_SDCARD(context) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.spare_thumbs/";
	}
	public static String BACKUP_FOLDER(Context context) {
		return LibProjectConstants.FOLDER_SDCARD(context) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/dat/";
	}
	/**
	 * Both public paths are computed once, when the class is first initialized, and do not take a
	 * context.
	 */
	public static String PUBLIC_DOWNLOAD_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/BikeActivity/";
	public static String PUBLIC_IMAGES_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";
}
