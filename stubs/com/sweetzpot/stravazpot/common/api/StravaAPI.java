// Stand-in for the StravaZpot client (not served): written from this project's callers. Base of the
// API classes: makes the Retrofit services and runs a call, turning an HTTP error into an exception.
package com.sweetzpot.stravazpot.common.api;

import com.sweetzpot.stravazpot.common.api.exception.StravaUnauthorizedException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class StravaAPI {

	private final Retrofit retrofit;

	protected StravaAPI(Retrofit retrofit) {
		this.retrofit = retrofit;
	}

	protected <T> T createRest(Class<T> restClass) {
		return retrofit.create(restClass);
	}

	/**
	 * Runs the call. A 401 throws StravaUnauthorizedException, any other failure a RuntimeException
	 * carrying the server's answer.
	 */
	public <T> T execute(Call<T> call) {
		Response<T> response;
		try {
			response = call.execute();
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		if (response.isSuccessful())
			return response.body();
		String error = "HTTP " + response.code();
		try {
			if (response.errorBody() != null)
				error += " " + response.errorBody().string();
		} catch (IOException e) {
			// the status code alone is the message
		}
		if (response.code() == 401)
			throw new StravaUnauthorizedException(error);
		throw new RuntimeException(error);
	}
}
