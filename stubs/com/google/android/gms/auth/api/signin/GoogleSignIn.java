// Stand-in for Google sign-in's GoogleSignIn (play-services-auth): a sign-in service that can't be
// had here. It answers one signed-in local account that holds every scope asked, so the Drive
// client (which talks to the local Drive server, localservers.DriveApiServer) can be built.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {

	private static final GoogleSignInAccount ACCOUNT = new GoogleSignInAccount("user@localhost");

	private GoogleSignIn() {
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return ACCOUNT;
	}

	public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
		// Ignores the scopes; the real check needs each one granted.
		return account != null;
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	/** Every scope is already granted, so there is nothing to ask the user. */
	public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
			GoogleSignInOptionsExtension extension) {
	}
}
