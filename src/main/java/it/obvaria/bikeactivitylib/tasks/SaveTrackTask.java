/*
 * Saves a track through GpxUtils on a background thread, using the low-pass filter level and track
 * name set before execute, and hands the ResultBean returned by SaveTrack to the TaskEnded
 * listener. The description is passed as empty, with false and true as the two flags.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.gpslib.utils.MiscUtils;

public class SaveTrackTask extends AsyncTask<Integer, Integer, Boolean> {
	
	private DBClass m_db;
	private GpxUtils m_gpx = null;
	private Context context;
	private TaskEnded taskEnded = null;
	private ResultBean resultBean;
	private double lowPassFilterLevel;
	private String trackName;

	public SaveTrackTask(Context ctx){
		this.context = ctx;
		// GpxUtils shares the DBClass created here.
		m_db = new DBClass(ctx);		
		m_gpx = new GpxUtils(m_db);
	}

	public void setTaskEnded(TaskEnded taskEnded) {
		this.taskEnded = taskEnded;
	}

	public void setLowPassFilterLevel(double value){
		this.lowPassFilterLevel = value;
	}
	
	@Override
	protected Boolean doInBackground(Integer... arg0) {
		try {
			// Looper.prepare throws if the thread already has a Looper, as a reused pool thread
			// can; that case is only logged, so the save still runs.
			Looper.prepare();
		} catch (Exception e) {
			MyLog.e(this.context,"SaveTrackTask.doInBackground: " + MiscUtils.getStackTrace(e));
		}
		
		resultBean = m_gpx.SaveTrack(this.context,this.lowPassFilterLevel,this.trackName, "", false, true);
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(taskEnded != null){
			taskEnded.onTaskEnded(resultBean);
		}
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	

}
