// Stand-in for Google Play services' GoogleAuthException: named by the real GoogleAccountCredential
// (google-api-client-android); the stand-in GoogleAuthUtil never throws it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
