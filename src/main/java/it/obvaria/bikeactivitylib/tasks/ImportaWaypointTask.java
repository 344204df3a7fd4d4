/*
 * Imports only the waypoints of a file in the background: the file is opened as a stream and
 * parsed by the SAX waypoint loader of XMLAdvancedUtils, and the loader's boolean becomes the ok
 * flag of a ResultBean handed to the TaskEnded listener in onPostExecute. setFileAndPath must be
 * called before execute.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.bikeactivitylib.utils.XMLAdvancedUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImportaWaypointTask extends AsyncTask<Integer, Integer, Boolean> {

	private Context context;
	private ResultBean resultBean;
	private XMLAdvancedUtils xmlUtils;
	private String fileAndPath;
	private TaskEnded taskEnded = null;

	public ImportaWaypointTask(Context ctx){
		this.context = ctx;
		xmlUtils = new XMLAdvancedUtils(ctx);
		this.resultBean = new ResultBean();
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
			boolean okWaypoints = false;
			okWaypoints = this.loadWaypoints(fileAndPath);
			// Copies the loader's flag into the bean, so false from the parser and a thrown error
			// look the same to the listener.
			if(okWaypoints){
				this.resultBean.setOk(true);
			}
			else {
				this.resultBean.setOk(false);
			}				
		}
		catch(Exception e){
			// Failures, such as a missing file, set ok to false and are reported to Flurry and
			// SuperExceptionHandler; the task still completes and the listener is still called.
			FlurryAgent.onError("ErrorImportTrack", "ImportWaypoints.doInBackground, file: " + this.fileAndPath, e);
			this.resultBean.setOk(false);
			e.printStackTrace();
			SuperExceptionHandler.LogException(context, e);
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(taskEnded != null) {
			taskEnded.onTaskEnded(this.resultBean);
		}
	}
	
	private boolean loadWaypoints(String fileAndPath) throws Exception{
		File f = new File(fileAndPath);
	    FileInputStream fis;
		fis = new FileInputStream(f);
	    boolean ok = this.loadWptTableSAX(fis);
		return ok;
	}

	//SAX
	private boolean loadWptTableSAX(InputStream is) throws Exception{
		// Each load builds a new XMLAdvancedUtils, replacing the one created in the constructor.
		xmlUtils = new XMLAdvancedUtils(context);
		return xmlUtils.WptTagsLoaderSAX(is, false,null);
	}

}
