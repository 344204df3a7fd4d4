/*
 * Uploads a GPX file to Strava as a public ride with no trainer and no commute, on a background
 * thread, using the token, file path, name, description and track id set before execute. The
 * upload's status or error text goes into a StravaResultBean delivered to the StravaTaskEnded
 * listener on the UI thread. The Context is used only to build the unauthorized message.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.sweetzpot.stravazpot.authenticaton.model.Token;
import com.sweetzpot.stravazpot.common.api.StravaConfig;
import com.sweetzpot.stravazpot.common.api.exception.StravaUnauthorizedException;
import com.sweetzpot.stravazpot.upload.api.UploadAPI;
import com.sweetzpot.stravazpot.upload.model.DataType;
import com.sweetzpot.stravazpot.upload.model.UploadActivityType;
import com.sweetzpot.stravazpot.upload.model.UploadStatus;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.StravaResultBean;
import it.obvaria.bikeactivitylib.interfaces.StravaTaskEnded;

import java.io.File;

public class StravaUploadActivityTask extends AsyncTask<Integer, Integer, Boolean> {

	private StravaTaskEnded stravaTaskEnded = null;
	private StravaResultBean stravaResultBean;
	private Token token;
	private String filePathName;
	private String idTrack;
	private String trackName;
	private String trackDescription;
	
	private Context context;
	
	public StravaUploadActivityTask(Context ctx){
		this.context = ctx;
	}
	
	@Override
	protected Boolean doInBackground(Integer... arg0) {
		this.stravaResultBean = new StravaResultBean();
		try {
			this.stravaResultBean.setOk(true);
			// The token set by setToken authorises the call; a rejected token surfaces as the
			// StravaUnauthorizedException caught below.
			StravaConfig config = StravaConfig.withToken(this.token).build();
			UploadAPI uploadAPI = new UploadAPI(config);
			// The external id is built from the track id: idTrack "42" gives
			// "bikeactivity_track_42.gpx".
			UploadStatus uploaded = uploadAPI
			         .uploadFile(new File(this.filePathName))
			         .withDataType(DataType.GPX)
			         .withActivityType(UploadActivityType.RIDE)
			         .withName(this.trackName)
			         .withDescription(this.trackDescription) 
			         .isPrivate(false)
			         .hasTrainer(false)
			         .isCommute(false)
			         .withExternalID("bikeactivity_track_"+this.idTrack+".gpx")
			         .execute();
			String message = "";
			// An error text in the returned UploadStatus marks failure even though no exception
			// was thrown; otherwise the status text is passed on as the message and ok stays true.
			if(uploaded.getError() != null){
				this.stravaResultBean.setOk(false);
				this.stravaResultBean.setMessage(uploaded.getError());
			}
			else {
				message = uploaded.getStatus();
				this.stravaResultBean.setMessage(message);
			}
			
		} catch (StravaUnauthorizedException e){
			e.printStackTrace();
			// The unauthorized case gets a localised message, the app name followed by a resource
			// string, instead of the exception text.
			this.stravaResultBean.setMessage(this.context.getResources().getString(R.string.app_name)+" "+this.context.getResources().getString(R.string.error_app_not_authorized_to_upload_on_strava));
			this.stravaResultBean.setOk(false);			
		} 
		
		catch (Exception e) {
			// Any other failure passes the raw exception message on to the listener.
			e.printStackTrace();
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
	
	public void setStravaTaskEnded(StravaTaskEnded stravaTaskEnded) {
		this.stravaTaskEnded = stravaTaskEnded;
	}
	
	public void setToken(Token token) {
		this.token = token;
	}
	
	public void setFilePathName(String filePathName) {
		this.filePathName = filePathName;
	}
	
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}
	
	public void setTrackDescription(String trackDescription) {
		this.trackDescription = trackDescription;
	}
	
	public void setIdTrack(String idTrack) {
		this.idTrack = idTrack;
	}



}
