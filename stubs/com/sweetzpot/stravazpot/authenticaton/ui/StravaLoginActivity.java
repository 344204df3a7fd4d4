// Stand-in for the StravaZpot client (not served): written from this project's callers. The Strava
// sign-in is a sign-in service that can't be had here, so this plain login screen stands in for it:
// the athlete "approves" at once and it answers an authorization code in RESULT_CODE. The code is
// AUTHORIZATION_CODE, which the local server (localservers.StravaApiServer) accepts by default; a
// test may set another one.
package com.sweetzpot.stravazpot.authenticaton.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StravaLoginActivity extends Activity {

	public static final String EXTRA_LOGIN_URL = "StravaLoginActivity.EXTRA_LOGIN_URL";
	public static final String RESULT_CODE = "StravaLoginActivity.RESULT_CODE";

	public static String AUTHORIZATION_CODE = "local-strava-code";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra(RESULT_CODE, AUTHORIZATION_CODE);
		setResult(RESULT_OK, result);
		finish();
	}
}
