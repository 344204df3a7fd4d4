/*
 * Finds stored waypoints that lie near a track but are not yet linked to it. Two queries read the
 * unlinked waypoints and the track's points, then every waypoint is compared with every point, so
 * the work grows as waypoints times points. Matches reach the TaskEnded listener as a table from
 * waypoint id to "lat|lon". The track id is concatenated into both SQL statements, so setIdTrack
 * must be called before execute.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchWaypointsTask extends AsyncTask<Integer, Integer, Boolean> {
	
	private DBClass m_db;
	private ResultBean resultBean;
	private Context context;
	private String id_track = "";
	private TaskEnded taskEnded = null;

	public SearchWaypointsTask(Context ctx){
		this.context = ctx;
		m_db = new DBClass(ctx);		
	}

	@Override
	protected Boolean doInBackground(Integer... arg0) {
		// The database stays open for both queries and is closed in finally, even when parsing
		// fails.
		m_db.OpenDb();
		Hashtable<String, String> htWpt = null;
		try {
			// The subquery leaves out waypoints already linked to this track in WaypointsTracks.
			String wptQuery = 	"select * from Waypoints where id_wpt not in " + 
								"(select id_wpt from WaypointsTracks where id_track = " + this.id_track + ")";
			
			ArrayList<Hashtable<String, String>> wpt =  
									this.m_db.FastExecuteQuery(wptQuery);
			
			String trackQuery = 	"select lat, lon, ele from GpsTrkRighe " + 
									"where id_track in (" + this.id_track + ")";
			
			ArrayList<Hashtable<String, String>> track =  
										this.m_db.FastExecuteQuery(trackQuery);
			
			htWpt = new Hashtable<String, String>();
			
			for (int i = 0; i < wpt.size(); i++) {
				//make a location from the wpt position
				Location locWpt = new Location("tmpwpt");
				String id_wpt = wpt.get(i).get("id_wpt");
				String latWpt = wpt.get(i).get("lat");
				String lonWpt = wpt.get(i).get("lon");
				// Double.parseDouble throws on a null or malformed column, and the catch block
				// then ends the whole search.
				locWpt.setLatitude(Double.parseDouble(latWpt));
				locWpt.setLongitude(Double.parseDouble(lonWpt));
				locWpt.setAltitude(Double.parseDouble(wpt.get(i).get("ele")));
				for (int j = 0; j < track.size(); j++) {
					Location locTrk = new Location("tmptrk");
					locTrk.setLatitude(Double.parseDouble(track.get(j).get("lat")));
					locTrk.setLongitude(Double.parseDouble(track.get(j).get("lon")));
					locTrk.setAltitude(Double.parseDouble(track.get(j).get("ele")));
					// distanceTo returns metres, so 500 keeps waypoints within half a kilometre of
					// at least one track point.
					float distance = locWpt.distanceTo(locTrk);
					if(distance<500){
						// The check is on the "lat|lon" value: waypoint 5 at 45.1|9.2 near twenty
						// track points is stored once, and a later waypoint 8 at the same 45.1|9.2
						// is left out.
						if(!htWpt.containsValue(latWpt+"|"+lonWpt))
							htWpt.put(id_wpt, latWpt+"|"+lonWpt);
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			SuperExceptionHandler.LogException(this.m_db.getContext(), e);
		}
		finally{
			this.m_db.CloseDb();
		}
		this.resultBean = new ResultBean();
		// ok is set to true after a caught error as well, so callers go by the table's contents.
		this.resultBean.setOk(true);
		this.resultBean.setFurtherData((Hashtable<String, String>)htWpt.clone());
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(taskEnded != null){
			taskEnded.onTaskEnded(this.resultBean);
		}
	}

	public void setIdTrack(String id_track) {
		this.id_track = id_track;
	}
	
	public void setTaskEnded(TaskEnded taskEnded) {
		this.taskEnded = taskEnded;
	}

}
