/*
 * Imports a GPX-style file in the background: track points are parsed through XMLAdvancedUtils
 * together with the bike id, waypoints are parsed too when loadFromTap is set, and GpxUtils then
 * saves the parsed track. doInBackground reads fileAndPath, idBici, trackName and trackDesc
 * directly, so their setters must be called before execute. The outcome reaches the TaskEnded
 * listener on the UI thread as a ResultBean holding an ok flag and a table of "1"/"0" flags named
 * "tracks" and "waypoints". The Boolean result is true on both the normal and the caught-exception
 * path, so callers must read the bean.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.bikeactivitylib.utils.XMLAdvancedUtils;
import it.obvaria.gpslib.utils.LibTrackFilter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

public class ImportaTracciaTask extends AsyncTask<Integer, Integer, Boolean> {

	private Context context;
	private DBClass m_db;
	private ResultBean resultBean;
	private XMLAdvancedUtils xmlUtils;
	private String idBici;
	private String trackName;
	/**
	 * Defaults to empty, so SaveTrack still gets a non-null description when setTrackDesc is never
	 * called.
	 */
	private String trackDesc = "";
	private String fileAndPath;
	private TaskEnded taskEnded = null;
	/**
	 * When true, waypoints in the file are imported as well, and they alone can make the import
	 * count as successful.
	 */
	private boolean loadFromTap = false;

	/**
	 * resultBean is created here so the catch block and the no-track branch can set its ok flag
	 * even when SaveTrack never runs.
	 */
	public ImportaTracciaTask(Context ctx){
		this.context = ctx;
		this.m_db = new DBClass(this.context);
		xmlUtils = new XMLAdvancedUtils(this.context);
		this.resultBean = new ResultBean();
	}
	
    public void setLoadFromTap(boolean value){
    	this.loadFromTap = value;
    }
    
	public String getIdBici() {
		return idBici;
	}

	public void setIdBici(String idBici) {
		this.idBici = idBici;
	}
	
	public void setTrackName(String value){
		this.trackName = value;
	}
	
	public void setTrackDesc(String value){
		this.trackDesc = value;
	}

	public void setFileAndPath(String fileAndPath) {
		this.fileAndPath = fileAndPath;
	}
	
	public TaskEnded getTaskEnded() {
		return taskEnded;
	}

	public void setTaskEnded(TaskEnded taskEnded) {
		this.taskEnded = taskEnded;
	}

	@Override
	protected Boolean doInBackground(Integer... arg0) {
		try{
			if(xmlUtils == null) {
				xmlUtils = new XMLAdvancedUtils(context);
			}
			boolean okTracks = false;
			// Files without track content skip track loading, which leaves okTracks false and
			// sends control to the waypoint-only branch below.
			if(xmlUtils.fileContainsTracks(fileAndPath)){
				okTracks = this.loadTempTrackFromFile(fileAndPath);
			}
			else {
				//non ci sono tracks nel file	
			}
			boolean okWaypoints = false;
			Hashtable<String,String> ht = new Hashtable<String, String>();
			if(loadFromTap){
				if(xmlUtils.fileContainsWaypoints(fileAndPath)){
					okWaypoints = this.loadWaypointsFromFile(fileAndPath);
				}
				else {
					//non ci sono waypoints
				}
			}
			// Both trailing SaveTrack flags are passed as the negation of this check, so a pause
			// file turns both off.
			boolean isPauseFile = xmlUtils.fileContainsBikeActivityPause(this.fileAndPath);
			if(okTracks){
				GpxUtils gpx = new GpxUtils(this.m_db);
				// SaveTrack replaces resultBean, so its ok flag comes from the saved track, and the
				// import default is passed as the filter level.
				this.resultBean = gpx.SaveTrack(context, LibTrackFilter.DEFAULT_IMPORT_LOWPASS_FILTER_VALUE, this.trackName,
						this.trackDesc, !isPauseFile, !isPauseFile);
				// Waypoints can rescue a failed track save: isOk false with okWaypoints true gives
				// ok true.
				if(loadFromTap){
					this.resultBean.setOk(this.resultBean.isOk() || okWaypoints);
				}
			}
			else {
				// Without a parsed track, success depends only on the waypoints, and only when
				// loadFromTap is set.
				if(loadFromTap){
					this.resultBean.setOk(okWaypoints);
				}
				else {
					this.resultBean.setOk(false);
				}				
			}
			
			// Example: a file with a track, imported with loadFromTap off, reports tracks "1" and
			// waypoints "0".
			ht.put("tracks", (okTracks?"1":"0"));
			ht.put("waypoints", (okWaypoints?"1":"0"));
			// The bean receives a clone, so it keeps a table separate from the local ht.
			this.resultBean.setFurtherData((Hashtable<String, String>)ht.clone());
		}
		catch(Exception e){
			// Any failure, including a missing file, is sent to Flurry with the file path, flagged
			// as not ok and logged through SuperExceptionHandler.
			FlurryAgent.onError("ErrorImportTrack", "ImportaTracciaTask.doInBackground, file: " + this.fileAndPath, e);
			this.resultBean.setOk(false);
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// The listener is optional; without it the result is dropped.
		if(taskEnded != null) {
			taskEnded.onTaskEnded(this.resultBean);
		}
	}
	
	/**
	 * Opens the file and hands the stream to the SAX track-point loader with idBici, returning the
	 * loader's flag; a missing file throws FileNotFoundException, which doInBackground catches.
	 */
	private boolean loadTempTrackFromFile(String fileAndPath) throws Exception{
		if(this.xmlUtils == null){
			this.xmlUtils = new XMLAdvancedUtils(context);
		}
		File f = new File(fileAndPath);
	    FileInputStream fis;
		fis = new FileInputStream(f);
	    boolean ok = this.xmlUtils.TrkptTagsLoaderSAX(fis, this.idBici);
		return ok;
	}

	/**
	 * Same flow as the track loader, but the SAX waypoint loader receives false and null as its
	 * extra arguments.
	 */
	private boolean loadWaypointsFromFile(String fileAndPath) throws Exception{
		if(this.xmlUtils == null){
			this.xmlUtils = new XMLAdvancedUtils(context);
		}
		File f = new File(fileAndPath);
	    FileInputStream fis;
		fis = new FileInputStream(f);
	    boolean ok = this.xmlUtils.WptTagsLoaderSAX(fis, false,null);
		return ok;
	}

}
