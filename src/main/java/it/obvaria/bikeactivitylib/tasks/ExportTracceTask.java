/*
 * Exports one or more tracks, given as comma-separated ids, as GPX files. For each id it reads the
 * track data and generates the GPX. Unless the export is for a bike package or Strava, it then
 * copies the file to public downloads under a name based on the track, optionally zipped with a
 * description text. The loop stops at the first failure. An outcome event goes to FlurryUtils, and
 * the shared result bean, set ok or not, is passed to TaskEnded in onPostExecute. The mode flags
 * must be set before execute.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.db.BikeSituation;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.gpslib.beans.TrackDataBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ExportTracceTask extends AsyncTask<Integer, Integer, Boolean> {

	private String mIdTracks = "";
	private Context context;
	private TaskEnded taskEnded = null;
	private ResultBean mResultBean;
	/**
	 * Measure system passed on to GetTrackData and getTrackDescription.
	 */
	private int systemUnit = -1;
	private BikeSituation bikeSituation = null;
	private boolean createZip = true;
	private boolean forBikeExport = false; // publish in app directory and not
											// public directory
	private boolean forStrava = false;

	public ExportTracceTask(String idTracks, int currMeasureSystem,
			BikeSituation bikeSit, Context context) {

		this.mIdTracks = idTracks;
		this.mResultBean = new ResultBean();
		this.context = context;
		this.systemUnit = currMeasureSystem;
		this.bikeSituation = bikeSit;

	}

	/**
	 * flag for tracks export for bike export or personal export
	 * 
	 * @param value
	 */
	public void isForBikeExport(boolean value) {
		forBikeExport = value;
	}

	/**
	 * export track as gpx for strava
	 * 
	 * @param value
	 */
	public void isForStrava(boolean value) {
		forStrava = value;
	}

	/**
	 * if true, export track as zip format
	 * 
	 * @param val
	 */
	public void isZipAllowed(boolean val) {
		createZip = val;
	}

	public void setTaskEnded(TaskEnded event) {
		this.taskEnded = event;
	}

	@Override
	protected Boolean doInBackground(Integer... p1) {

		boolean esitoOk = true;

		StringTokenizer st = new StringTokenizer(mIdTracks, ",");

		DBClass dbc = new DBClass(context);
		// gpx manager
		GpxUtils gpxUtils = new GpxUtils(dbc);

		MiscUtils utils = new MiscUtils(context);

		Map<String, String> params = new HashMap<String, String>();
		// For example, "4,9" gives multiple_tracks "true" and "4" gives "false".
		if (mIdTracks.indexOf(",") != -1){
			params.put("multiple_tracks", "true");
		}
		else {
			params.put("multiple_tracks", "false");
		}

		// export one by one with gpx format
		while (st.hasMoreTokens() && esitoOk) {

			// Each token must be an integer; Integer.valueOf throws on anything else, and nothing
			// here catches it.
			final int idTrk = Integer.valueOf(st.nextToken());

			TrackDataBean bean = gpxUtils.GetTrackData(idTrk, this.bikeSituation, this.systemUnit, this.context);

			// generate gpx
			ResultBean res = gpxUtils.GenerateGpx(idTrk);

			// Written again on each pass under the same key, so it appears once in the further
			// data.
			if (forStrava)
				mResultBean.AddToFurtherData("FORSTRAVA", "1");

			// In bike-export or Strava mode the GPX stays where GenerateGpx left it, and only a
			// GenerateGpx failure is checked.
			if (!forBikeExport && !forStrava) { // export in downloads folder

				if (res.isOk()) {

					// trasferisci su download della memoria interna

					String realFileName = bean.getNome().replace(' ', '_') + ".gpx";

					// For example, "Morning Ride" becomes "Morning_Ride.gpx" before CleanFileName,
					// with "Morning_Ride.txt" for the text; replace swaps every ".gpx" in the
					// name.
					realFileName = MiscUtils.CleanFileName(realFileName);

					String txtFileName = realFileName.replace(".gpx", ".txt");

					// The text file is written before the copy, so if the copy fails it remains in
					// downloads.
					if (createZip) {
						// create txt file with track description
						String strCoords = gpxUtils.getTrackDescription(bean, systemUnit)
								.replace("\n", "\r\n") + "\r\n\r\n" + new MiscUtils(
								context).getFooterSignature(context);

						// description txt file
						(new MiscUtils(context)).WritePlainFile(
								StorageUtils.PUBLIC_DOWNLOAD_FOLDER
										+ txtFileName, strCoords);

					}

					// copy gpx file to download dir
					boolean copied = MiscUtils.CopyFile(context,
							StorageUtils.TMP_FOLDER(context)
									+ "BikeActivity_track_<IDTRACK>.gpx".replace("<IDTRACK>", "" + idTrk),
							StorageUtils.PUBLIC_DOWNLOAD_FOLDER + realFileName);
					// The temp GPX, for example BikeActivity_track_7.gpx for id 7, is deleted only
					// after a successful copy; a delete error is only printed.
					if (copied) {

						// remove temp gpx file
						try {
							final String srcFile = StorageUtils.TMP_FOLDER(context) + "BikeActivity_track_<IDTRACK>.gpx"
									.replace("<IDTRACK>", "" + idTrk);
							MiscUtils.DeleteFile(srcFile);
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (createZip) {

							// For example, "Morning_Ride.track.zip", holding the GPX and text
							// files named in the "|"-separated list.
							String zipFileName = realFileName.replace(".gpx",
									".track.zip");

							boolean esitoZip = utils
									.ZipSpecificFiles(
											StorageUtils.PUBLIC_DOWNLOAD_FOLDER,
											zipFileName,
											StorageUtils.PUBLIC_DOWNLOAD_FOLDER,
											realFileName + "|" + txtFileName);

							if (esitoZip) {

								// After zipping, the loose files are removed so only the zip
								// remains in downloads.
								try {
									MiscUtils
											.DeleteFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER
													+ realFileName);
									MiscUtils
											.DeleteFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER
													+ txtFileName);
								} catch (IOException e) {
									e.printStackTrace();
								}

							} else {
								esitoOk = false;
								mResultBean.setMessage(context.getResources()
										.getString(
												R.string.error_temp_file));
								break;
							}
						}

					} else {
						esitoOk = false;
						mResultBean.setMessage(context.getResources()
								.getString(R.string.error_temp_file));
						break;
					}

				} // end if ok
				else {
					esitoOk = false;
					mResultBean.setMessage(context.getResources().getString(
							R.string.error_temp_file));
					break;
				}

			} // end if export in downloads folder
			else if (!res.isOk()) {
				esitoOk = false;
				mResultBean.setMessage(context.getResources().getString(
						R.string.error_temp_file));
				break;
			}

		} // end while

		// The event records ok, or error with the message of the step that failed.
		if (esitoOk)
			params.put("result", "ok");
		else {
			params.put("result", "error");
			params.put("message", mResultBean.getMessage());
		}
		FlurryUtils.flurryOnEvent("track_exported", params);

		mResultBean.setOk(esitoOk);

		// onPostExecute ignores this value; the listener reads the outcome from mResultBean.
		return esitoOk;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (this.taskEnded != null)
			taskEnded.onTaskEnded(mResultBean);

	}

}
