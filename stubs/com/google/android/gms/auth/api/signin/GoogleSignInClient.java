// Stand-in for Google sign-in's GoogleSignInClient (play-services-auth; sign-in is a service that
// can't be had here, see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

	GoogleSignInClient() {
	}

	/** The stand-in service grants again whatever is asked, so the user stays signed in. */
	public Task<Void> revokeAccess() {
		return Tasks.forResult(null);
	}
}
