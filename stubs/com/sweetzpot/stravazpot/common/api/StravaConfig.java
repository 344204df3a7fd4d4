// Stand-in for the StravaZpot client (not served): written from this project's callers. Holds the
// Retrofit set up for the Strava API with the athlete's token, and the one setting that says where
// the Strava server is.
package com.sweetzpot.stravazpot.common.api;

import com.sweetzpot.stravazpot.authenticaton.model.Token;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StravaConfig {

	/**
	 * Root of the Strava server: "oauth/" and "api/v3/" are resolved against it. It points at the
	 * local replacement server (localservers.StravaApiServer); the system property
	 * stravazpot.server, or a test writing this field, sets another one.
	 */
	public static String SERVER_URL = System.getProperty("stravazpot.server", "http://127.0.0.1:8092/");

	private final Retrofit retrofit;

	private StravaConfig(Retrofit retrofit) {
		this.retrofit = retrofit;
	}

	public Retrofit getRetrofit() {
		return retrofit;
	}

	public static Builder withToken(Token token) {
		return new Builder(token);
	}

	static Retrofit makeRetrofit(String path, OkHttpClient client) {
		return new Retrofit.Builder()
				.baseUrl(SERVER_URL + path)
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
	}

	public static class Builder {

		private final Token token;

		private Builder(Token token) {
			this.token = token;
		}

		public StravaConfig build() {
			OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					Request request = chain.request().newBuilder()
							.header("Authorization", String.valueOf(token))
							.build();
					return chain.proceed(request);
				}
			}).build();
			return new StravaConfig(makeRetrofit("api/v3/", client));
		}
	}
}
