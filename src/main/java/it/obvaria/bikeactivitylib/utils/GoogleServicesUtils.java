package it.obvaria.bikeactivitylib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleServicesUtils {

	/**
	 * Each check runs only if the previous passed, so the first failing condition decides the
	 * result; a missing package is caught and yields false.
	 */
	public static boolean isDeviceEligibleForV2Maps(Context context) {
		boolean ok = false;
		try {
			// check Google Play Services availability
			ok = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
			
			// check glEsVersion (2.0)
			if (ok) {
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ConfigurationInfo info = manager.getDeviceConfigurationInfo();
				// 0x00020000 is OpenGL ES 2.0, with the major version in the high 16 bits and the
				// minor in the low 16.
				ok = info.reqGlEsVersion >= 0x00020000;
			}
			
			// check Base version (>1)
			if (ok)
				ok = getVersionFromPackageManager(context) > 1;
			
			// checks for Vending version (>1)
			if (ok)
				ok = context.getPackageManager().getPackageInfo("com.android.vending", 0).versionCode > 1;
			
			// checks for Google Play Services version (>=3136136)
			if (ok)
				ok = context.getPackageManager().getPackageInfo(
						"com.google.android.gms", 0).versionCode >= 3136136;
			
			// checks if com.google.android.maps.v2.API_KEY is set
			if (ok){
				ApplicationInfo ai = context.getPackageManager().
				    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				// A null metaData bundle or a missing key means the key is not set, so the
				// device is reported as not eligible.
				String apiKey = bundle == null ? null : bundle.getString("com.google.android.maps.v2.API_KEY");
				if (apiKey == null || apiKey.equals("")) ok=false;
			} 
				
				
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(context, e);
		}
		return ok;
	}

	/**
	 * Returns 1 when no feature entry has a null name or when the lookup throws, so such devices
	 * fail the "> 1" check.
	 */
	private static int getVersionFromPackageManager(Context context) {
		try {
			FeatureInfo[] featureInfos = context.getPackageManager()
					.getSystemAvailableFeatures();
			if (featureInfos != null && featureInfos.length > 0) {
				for (FeatureInfo featureInfo : featureInfos) {
					// Null feature name means this feature is the open gl es
					// version feature.
					if (featureInfo.name == null) {
						if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
							return getMajorVersion(featureInfo.reqGlEsVersion);
						} else {
							return 1; // Lack of property means OpenGL ES
										// version 1
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(context, e);
		}
		return 1;
	}

	/** @see FeatureInfo#getGlEsVersion() */
	private static int getMajorVersion(int glEsVersion) {
		// Keeps the high 16 bits, e.g. 0x00030001 gives 3.
		return ((glEsVersion & 0xffff0000) >> 16);
	}

}
