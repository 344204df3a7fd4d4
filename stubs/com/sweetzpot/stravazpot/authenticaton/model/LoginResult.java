// Stand-in for the StravaZpot client (not served): written from this project's callers. The answer
// of the token exchange, read by Gson from the server's JSON.
package com.sweetzpot.stravazpot.authenticaton.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult {

	@SerializedName("access_token")
	private String accessToken;

	public Token getToken() {
		return new Token(accessToken);
	}
}
