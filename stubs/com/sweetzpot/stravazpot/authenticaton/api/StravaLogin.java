// Stand-in for the StravaZpot client (not served): written from this project's callers. Builds the
// Intent of the Strava login screen (StravaLoginActivity), which answers the authorization code in
// the extra StravaLoginActivity.RESULT_CODE.
package com.sweetzpot.stravazpot.authenticaton.api;

import android.content.Context;
import android.content.Intent;

import com.sweetzpot.stravazpot.authenticaton.ui.StravaLoginActivity;
import com.sweetzpot.stravazpot.common.api.StravaConfig;

public class StravaLogin {

	private final Context context;
	private int clientID;
	private String redirectURI;
	private ApprovalPrompt approvalPrompt = ApprovalPrompt.AUTO;
	private AccessScope accessScope = AccessScope.WRITE;

	private StravaLogin(Context context) {
		this.context = context;
	}

	public static StravaLogin withContext(Context context) {
		return new StravaLogin(context);
	}

	public StravaLogin withClientID(int clientID) {
		this.clientID = clientID;
		return this;
	}

	public StravaLogin withRedirectURI(String redirectURI) {
		this.redirectURI = redirectURI;
		return this;
	}

	public StravaLogin withApprovalPrompt(ApprovalPrompt approvalPrompt) {
		this.approvalPrompt = approvalPrompt;
		return this;
	}

	public StravaLogin withAccessScope(AccessScope accessScope) {
		this.accessScope = accessScope;
		return this;
	}

	/**
	 * The login screen gets the authorize address it would show.
	 */
	public Intent makeIntent() {
		String url = StravaConfig.SERVER_URL + "oauth/authorize?client_id=" + clientID
				+ "&response_type=code&redirect_uri=" + redirectURI
				+ "&approval_prompt=" + approvalPrompt + "&scope=" + accessScope;
		Intent intent = new Intent(context, StravaLoginActivity.class);
		intent.putExtra(StravaLoginActivity.EXTRA_LOGIN_URL, url);
		return intent;
	}
}
