/*
 * Exchanges an authorization code for an access token with the Strava API through the StravaZpot
 * library, on a background thread. The constructor reads the app's client id and secret from
 * LibProjectConstants, setCode supplies the code, and the token or the error message goes into a
 * StravaResultBean for the StravaTaskEnded listener.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.sweetzpot.stravazpot.authenticaton.api.AuthenticationAPI;
import com.sweetzpot.stravazpot.authenticaton.model.AppCredentials;
import com.sweetzpot.stravazpot.authenticaton.model.LoginResult;
import com.sweetzpot.stravazpot.common.api.AuthenticationConfig;

import it.obvaria.bikeactivitylib.beans.StravaResultBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.interfaces.StravaTaskEnded;

public class StravaGetTokenTask extends AsyncTask<Integer, Integer, Boolean> {

	private StravaTaskEnded stravaTaskEnded = null;
	private StravaResultBean stravaResultBean;
	private String code = "";
	private String secret = "";
	private int clientId = 0;	
	
	public StravaGetTokenTask(Context ctx){
		// parseInt throws NumberFormatException at construction if the client id constant is not
		// numeric.
		this.clientId =  Integer.parseInt(LibProjectConstants.STRAVA_CLIENTID);
		this.secret =  LibProjectConstants.STRAVA_SECRET;
	}
	
	@Override
	protected Boolean doInBackground(Integer... arg0) {
		this.stravaResultBean = new StravaResultBean();
		try {
			// ok starts true and turns false only in the catch block, so ok true means the token
			// call did not throw.
			this.stravaResultBean.setOk(true);
			AuthenticationConfig config = AuthenticationConfig.create().build();
			AuthenticationAPI authApi = new AuthenticationAPI(config);
			// execute performs a blocking network request, which is why this runs in
			// doInBackground.
			LoginResult r = authApi.getTokenForApp(AppCredentials.with(clientId, secret)).withCode(code).execute();
			this.stravaResultBean.setStravaToken(r.getToken());
		} catch (Exception e) {
			e.printStackTrace();
			// The exception message, which may be null, becomes the message the listener receives.
			this.stravaResultBean.setMessage(e.getMessage());
			this.stravaResultBean.setOk(false);
		}		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(stravaTaskEnded != null){
			stravaTaskEnded.onTaskEnded(this.stravaResultBean);
		}
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public void setStravaTaskEnded(StravaTaskEnded stravaTaskEnded) {
		this.stravaTaskEnded = stravaTaskEnded;
	}

}
