// Stand-in for Google Play services' GooglePlayServicesUtil (play-services-base): the availability
// check the map screens make. Play services are not on this machine; the stand-in map
// (com.google.android.gms.maps) takes their place, so the check answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** A plain dialog naming the error code; the caller decides whether to show it. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services: error " + errorCode).create();
	}
}
