// Stand-in for the StravaZpot client (not served): written from this project's callers. Holds the
// Retrofit set up for Strava's OAuth endpoint (no token yet), at StravaConfig.SERVER_URL.
package com.sweetzpot.stravazpot.common.api;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class AuthenticationConfig {

	private final Retrofit retrofit;

	private AuthenticationConfig(Retrofit retrofit) {
		this.retrofit = retrofit;
	}

	public Retrofit getRetrofit() {
		return retrofit;
	}

	public static Builder create() {
		return new Builder();
	}

	public static class Builder {

		public AuthenticationConfig build() {
			return new AuthenticationConfig(StravaConfig.makeRetrofit("oauth/", new OkHttpClient()));
		}
	}
}
