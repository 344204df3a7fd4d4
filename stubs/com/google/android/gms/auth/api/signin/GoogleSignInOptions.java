// Stand-in for Google sign-in's GoogleSignInOptions (play-services-auth; sign-in is a service that
// can't be had here, see GoogleSignIn): what a sign-in asks for. The stand-in service grants
// everything, so nothing needs keeping.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	private GoogleSignInOptions() {
	}

	public static final class Builder {

		public Builder(GoogleSignInOptions options) {
		}

		public Builder requestEmail() {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
