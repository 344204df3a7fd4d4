// Stand-in for Google sign-in's GoogleSignInOptionsExtension (play-services-auth; sign-in is a
// service that can't be had here, see GoogleSignIn): extra scopes asked at sign-in.
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public interface GoogleSignInOptionsExtension {

	int getExtensionType();

	Bundle toBundle();

	List<Scope> getImpliedScopes();
}
