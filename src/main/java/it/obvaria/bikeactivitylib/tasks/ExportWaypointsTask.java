/*
 * Builds a GPX file of waypoints on a background thread and hands the outcome to a listener on the
 * UI thread. doInBackground names the file from the current time and asks GpxUtils to write the
 * waypoints for the given id string. It then records the file name and the returned waypoints in
 * the shared ResultBean and logs an analytics event. onPostExecute passes that same ResultBean to
 * the TaskEnded listener, if one was set with setTaskEnded before the task finished.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ExportWaypointsTask extends AsyncTask<Integer, Integer, Boolean> {
	private ResultBean mResultBean;
	private String mIdWpt="";
	private Context context = null;

	public ExportWaypointsTask(String idWpt, Context ctx) {
		this.mIdWpt=idWpt;
		this.mResultBean = new ResultBean();
		context = ctx;
	}

    private TaskEnded taskEnded = null;

    public void setTaskEnded(TaskEnded l) {
        this.taskEnded = l;
    }

	@Override
	protected Boolean doInBackground(Integer... arg0) {
		Boolean esito=true;

		DBClass databaseWrite = new DBClass(context);

		GpxUtils myGpxUtils = new GpxUtils(databaseWrite);
		ResultBean myOutResultUtility = null;
		String outFile = "";
		
		Map<String, String> logFlurryParams = new HashMap<String, String>();
		// A comma in the id string marks a multi-id export, so "3,7" logs multiple_tracks=true
		// while "3" logs false.
		if(mIdWpt.indexOf(",")!=-1)
			logFlurryParams.put("multiple_tracks", "true");
		else
			logFlurryParams.put("multiple_tracks", "false");
		
		outFile = "Waypoints_"+GpxUtils.getStringDateTime(System.currentTimeMillis())+".gpx";
		
		// The timestamped name goes through CleanFileName before use, so both the generated file
		// and the name stored in the result use the cleaned form.
		outFile = MiscUtils.CleanFileName(outFile);
		
		myOutResultUtility = myGpxUtils.GenerateGpx4Wpt(mIdWpt, outFile);

		if (myOutResultUtility.isOk()) {
			esito=true;
			Hashtable<String,Object> fData = new Hashtable<String, Object>();
			fData.put("file_name", outFile);
			fData.put("waypoints", (String) myOutResultUtility.getFurtherData().get("waypoints"));
			
			mResultBean.setFurtherData((Hashtable<String, Object>) fData.clone());
		}
		else {
			esito=false;
			mResultBean.setMessage(context.getResources().getString(R.string.error_temp_file));
		}
		
		if(esito) logFlurryParams.put("result", "ok");
		else {
			logFlurryParams.put("result", "error");
			logFlurryParams.put("message", mResultBean.getMessage());
		}
		FlurryUtils.flurryOnEvent("track_exported", logFlurryParams);
		
		mResultBean.setOk(esito);

		return esito;
	}
	
	

	@Override
	protected void onPostExecute(Boolean result) {
        if(taskEnded!=null)
            taskEnded.onTaskEnded(mResultBean);
	}
}
