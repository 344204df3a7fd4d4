// Stand-in for Google Play services' GoogleAuthUtil (a sign-in service that can't be had here): the
// real GoogleAccountCredential (google-api-client-android) asks it for the OAuth token of the
// selected account before each Drive request. It answers a local token that the local Drive server
// (localservers.DriveApiServer) accepts.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		return "local-drive-token-" + accountName;
	}

	/**
	 * No-op here; the real call invalidates the token.
	 */
	public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
	}
}
