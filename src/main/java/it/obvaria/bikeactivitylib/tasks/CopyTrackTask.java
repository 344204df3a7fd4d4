/*
 * Copies a track in the background. Caller-supplied trackpoint and waypoint rows are loaded into
 * temp tables, then saved as a new track through GpxUtils.SaveTrack. The resulting ResultBean is
 * handed to the TaskEnded listener on the main thread. Name, points, waypoints and, if needed,
 * bike id, description, mileage and delta must be set before execute, because doInBackground reads
 * them.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.gpslib.utils.LibGpxUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class CopyTrackTask extends AsyncTask<Integer, Integer, Boolean> {

	private Context context;
	private TaskEnded taskEnded = null;
	private DBClass m_db;
	private LibGpxUtils libGpxUtils = null; 
	private String trackName;
	private String trackDesc = "";
	private String idBici = "";
	private long mileageSentToBike = 0;
	private ArrayList<Hashtable<String, String>> arrTrackpoints = null;
	private ArrayList<Hashtable<String, String>> arrWaypoints = null;
	/**
	 * Time offset passed with the trackpoints to CopyTrackInTempTable; 0 unless setDelta is
	 * called.
	 */
	private long deltaTime = 0;

	
	private ResultBean resultBean;

	public CopyTrackTask(Context mActivity) {
		this.context = mActivity;
		this.m_db = new DBClass(context);
		libGpxUtils = new LibGpxUtils(context);
	}
	
	public void setDelta(long delta){
		this.deltaTime = delta;
	}
	
	public void setTaskEnded(TaskEnded event) {
		this.taskEnded = event;
	}

	@Override
	protected Boolean doInBackground(Integer... p1) {

		// clean temp tables
		libGpxUtils.CleanTempTrack();
		libGpxUtils.CleanTempWaypoints();
		
		// insert trackpoints in temp table 
		boolean pointsInserted = libGpxUtils.CopyTrackInTempTable(this.idBici, 
				arrTrackpoints, "id_trkpt,time_ts,paused_ms,lat,lon,ele,acc,pdop,hdop,vdop", this.deltaTime);
		
		// insert waypoints in temp table
		if (pointsInserted){
			// Waypoints are inserted only if the trackpoints went in; any false skips the save and
			// yields an error bean.
			pointsInserted = libGpxUtils.InsTmpWaypoint(arrWaypoints); 
		}

		// save track in database
		if (pointsInserted){
			GpxUtils gpxUtils = new GpxUtils(m_db);
			// The bean returned by SaveTrack becomes the result as it is, so its ok flag and
			// message reach the listener unchanged.
			resultBean = gpxUtils.SaveTrack(context,
					5.0,
					this.trackName,
					this.trackDesc,
					this.mileageSentToBike,
					false,
					false);
		}
		else {
			resultBean = new ResultBean();
			resultBean.setOk(false);
			resultBean.setMessage("error while cloning track");
		}

		// Always true; success or failure travels only in resultBean.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// With no listener set, the result is dropped.
		if (this.taskEnded != null)
			taskEnded.onTaskEnded(resultBean);
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}
	
	public void setTrackDesc(String trackDesc) {
		this.trackDesc = trackDesc;
	}
	
	public String getIdBici() {
		return idBici;
	}

	public void setIdBici(String idBici) {
		this.idBici = idBici;
	}

	public void setTrackPointsArrayList(ArrayList<Hashtable<String, String>> arrTrackpoints) {
		this.arrTrackpoints = arrTrackpoints;
	}
	
	public void setWayPointsArrayList(ArrayList<Hashtable<String, String>> arrWaypoints) {
		this.arrWaypoints = arrWaypoints;
	}
	
	public void setMileageSentToBike(long mileageSentToBike){
		this.mileageSentToBike = mileageSentToBike;
	}
	
}
