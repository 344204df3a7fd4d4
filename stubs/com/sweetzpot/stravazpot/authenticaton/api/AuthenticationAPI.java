// Stand-in for the StravaZpot client (not served): written from this project's callers. Exchanges
// the authorization code from the login screen for a token:
// getTokenForApp(credentials).withCode(code).execute().
package com.sweetzpot.stravazpot.authenticaton.api;

import com.sweetzpot.stravazpot.authenticaton.model.AppCredentials;
import com.sweetzpot.stravazpot.authenticaton.model.LoginResult;
import com.sweetzpot.stravazpot.authenticaton.rest.AuthenticationRest;
import com.sweetzpot.stravazpot.common.api.AuthenticationConfig;
import com.sweetzpot.stravazpot.common.api.StravaAPI;

public class AuthenticationAPI extends StravaAPI {

	public AuthenticationAPI(AuthenticationConfig config) {
		super(config.getRetrofit());
	}

	public GetTokenRequest getTokenForApp(AppCredentials credentials) {
		return new GetTokenRequest(credentials);
	}

	public class GetTokenRequest {

		private final AppCredentials credentials;
		private String code;

		private GetTokenRequest(AppCredentials credentials) {
			this.credentials = credentials;
		}

		public GetTokenRequest withCode(String code) {
			this.code = code;
			return this;
		}

		public LoginResult execute() {
			AuthenticationRest rest = createRest(AuthenticationRest.class);
			return AuthenticationAPI.this.execute(
					rest.token(credentials.getClientID(), credentials.getClientSecret(), code));
		}
	}
}
