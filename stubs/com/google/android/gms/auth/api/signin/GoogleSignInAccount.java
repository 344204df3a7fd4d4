// Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth; sign-in is a service that
// can't be had here, see GoogleSignIn): the signed-in user.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public final class GoogleSignInAccount {

	private final String email;

	GoogleSignInAccount(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public Account getAccount() {
		return new Account(email, "com.google");
	}
}
