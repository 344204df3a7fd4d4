// Stand-in for the StravaZpot client (not served): written from this project's callers. Retrofit
// interface of the OAuth token exchange.
package com.sweetzpot.stravazpot.authenticaton.rest;

import com.sweetzpot.stravazpot.authenticaton.model.LoginResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthenticationRest {

	@FormUrlEncoded
	@POST("token")
	Call<LoginResult> token(@Field("client_id") int clientID,
							@Field("client_secret") String clientSecret,
							@Field("code") String code);
}
