/*
 * Builds a .bike package for one bike in the background. It clears a temp folder and runs
 * ExportBike's steps in a fixed order, writing files there. It then zips the folder into the
 * public download folder under a name made from the bike description, removes the temp files and
 * records a backup row in schedulebackup. Each step runs only while the previous bean is ok, so
 * the first failing step's bean is the final result. onPostExecute adds the file name and folder
 * to that bean and passes it to TaskEnded.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.BikeSituation;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.ExportBike;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class EsportaBikeTask extends AsyncTask<Integer, Integer, Boolean> {

	private Context context;
	String fileName = "";
	String saveFolder = "";
	String m_idBici = "";
	String m_descBici = "";
	private TaskEnded taskEnded = null;
	BikeSituation bikeSit = null;

	DBClass m_db;
	ResultBean bean;

	public EsportaBikeTask(DBClass db, String idBici, String descBici) {

		// A null db leaves m_db unset; doInBackground then builds one from the context, so
		// setContext must be called before execute.
		if (db != null)
			this.m_db = db;
		this.m_idBici = idBici;
		this.m_descBici = descBici;

	}

	public void setContext(Context mContext) {

		this.context = mContext;

	}

	public void setTaskEnded(TaskEnded event) {

		this.taskEnded = event;

	}

	public void setBikeSituation(BikeSituation situation) {

		this.bikeSit = situation;

	}

	@Override
	protected Boolean doInBackground(Integer... p1) {

		MiscUtils mUtils = new MiscUtils(context);

		// The database opened here is closed in the finally block whether the export succeeds or
		// throws.
		if (m_db == null && context != null)
			m_db = new DBClass(context);

		m_db.OpenDb();

		try {

			saveFolder = StorageUtils.PUBLIC_DOWNLOAD_FOLDER;

			// cartella temporanea del telefono
			String tempFolder = LibProjectConstants.FOLDER_SDCARD(context) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp"; 
			// Placeholder name; it is what onPostExecute reports if the export fails before the
			// package name is built.
			fileName = "export.xml";
			
			// The log lives in the temp folder. The .log cleanup just below removes the previous
			// run's log, and the post-zip cleanup does not touch .log files.
			mUtils.setLogFileName(tempFolder + "/export.log");
			
			// delete previous logs and temp files (will be zipped)
			mUtils.DeleteFiles(tempFolder, ".log");
			mUtils.DeleteFiles(tempFolder, ".xml");
			mUtils.DeleteFiles(tempFolder, ".jpg");
			mUtils.DeleteFiles(tempFolder, ".3gp");
			mUtils.DeleteFiles(tempFolder, ".csv");
			mUtils.DeleteFiles(tempFolder, ".gpx");
			
			mUtils.WriteLogFile("inizio export");

			ExportBike exportbike = new ExportBike(m_db, tempFolder);
			exportbike.setMiscUtils(mUtils);

			// imposta idBici
			exportbike.setIdBici(m_idBici);

			// export bici
			bean = exportbike.EsportaBike();

			// export componenti
			if (bean.isOk()) {
				// Every following step repeats this guard, so one failure skips all later steps
				// and keeps the failing bean with its message.
				bean = exportbike.EsportaComponents(false);
			}

			// Note Componenti
			if (bean.isOk()) {
				bean = exportbike.EsportaNoteComponenti(false);
			}

			// Note vocali
			if (bean.isOk()) {
				bean = exportbike.EsportaAudioNotes();
			}

			// Avvisi
			if (bean.isOk()) {
				bean = exportbike.EsportaAvvisi(true, false);
			}

			// Avvisi per personalizzazione
			if (bean.isOk()) {
				bean = exportbike.EsportaAvvisiCustom(false);
			}

			// Tracce
			if (bean.isOk()) {
				bean = exportbike.EsportaTracceTestate();
			}

			if (bean.isOk()) {
				bean = exportbike.EsportaTracceRighe();
			}

			if (bean.isOk()) {
				bean = exportbike.EsportaWaypoints();
			}

			if (bean.isOk()) {
				bean = exportbike.EsportaWaypointsTracks();
			}

			// Montaggi
			if (bean.isOk()) {
				bean = exportbike.EsportaMontaggiComponenti(false);
			}

			if (bean.isOk()) {
				bean = exportbike.EsportaAudioNotesFiles();
			}

			if (bean.isOk()) {
				bean = exportbike.EsportaBikeImage();
			}

			if (bean.isOk()) {
				bean = exportbike.EsportaComponentsImages(false);
			}

			if (bean.isOk()) {
				bean = exportbike.EsportaPercorrenze();
			}

			if (bean.isOk()) {
				bean = exportbike.EsportaMileageLog();
			}

			// build the zip package, then delete temp files
			if (bean.isOk()) {

				// For example, "Mountain Bike" becomes "Mountain_Bike.bike" before CleanFileName
				// is applied.
				fileName = m_descBici.replace(' ', '_') + ".bike";
				fileName = MiscUtils.CleanFileName(fileName);
				
				mUtils.WriteLogFile("in preparazione pacchetto " + fileName);					

				// delete yet created bike package
				MyLog.d(context, "delete " + fileName);
				// An existing package with the same name is removed first; if that delete reports
				// false, zipping is skipped and the message names the path.
				bean.setOk(MiscUtils.DeleteFile(saveFolder + "/" + fileName));
				if (!bean.isOk()){
					mUtils.WriteLogFile("errore cancellando precedente file .bike : " + saveFolder + "/" + fileName);
					bean.setMessage("errore cancellando precedente file .bike : " + saveFolder + "/" + fileName);
				}

				if (bean.isOk()) {
					MyLog.d(context, "creo zip file " + fileName);
					
					mUtils.WriteLogFile("comprimo files in " + tempFolder + 
							", salvo zip in cartella " + saveFolder);
					
					// create zip file
					bean.setOk(mUtils.ZipFiles(tempFolder + "/", fileName, saveFolder + "/") == 1);
					
					// ZipFiles must return exactly 1 to count as success; any other value fails
					// the export.
					if (!bean.isOk())
						bean.setMessage("errore durante zip file");
				}

				// delete tmp files
				if (bean.isOk()) {
					
					// Temp files are removed only after a successful zip, so a failed zip leaves
					// them for inspection until the next export clears them.
					MyLog.d(context, "delete temp files xml");
					mUtils.DeleteFiles(tempFolder, ".xml");
					
					MyLog.d(context, "delete temp files jpg");
					mUtils.DeleteFiles(tempFolder, ".jpg");
					
					MyLog.d(context, "delete temp files 3gp");
					mUtils.DeleteFiles(tempFolder, ".3gp");
					
					MyLog.d(context, "delete temp files csv");
					mUtils.DeleteFiles(tempFolder, ".csv");
					
					MyLog.d(context, "delete temp files gpx");
					mUtils.DeleteFiles(tempFolder, ".gpx");					
				}
				
				// save backup in programmed archive
				if (this.bean.isOk()) {
					// With no row for the bike, a new row with "M" is inserted. A row whose
					// interval is not "N" is replaced by one with the same interval and the
					// current time in milliseconds. With "N", the table is left unchanged.
					String backupInt = "M";
					ArrayList<Hashtable<String, String>> arr = m_db.ExecuteQuery("select * from schedulebackup where id_bici = " + this.m_idBici);
					if (arr.size() > 0){
						backupInt = arr.get(0).get("interval");
						
						// delete past record
						if (!backupInt.equals("N")) {
							m_db.ExecuteUpdate("delete from schedulebackup where id_bici = " + this.m_idBici);
						}						
					}
					
					// save new backup
					if (!backupInt.equals("N")) {
					
						m_db.ExecuteUpdate(
								"insert into schedulebackup " +
								"(id_bici, ts_last_backup, interval) " +
								"values (" + m_idBici +
								"," + "'" + Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis() +
								"','" + backupInt + "')" );
						
					}
					
				}

			} // end if export ok

		} // end try
		catch (Exception ex) {

			mUtils.WriteLogFile("errore in main export: " + MiscUtils.getStackTrace(ex));
				
			// bean is still null if the exception came before the first export step, so it is
			// created here.
			if (bean == null)
				bean = new ResultBean();
			bean.setMessage(MiscUtils.getStackTrace(ex));
			bean.setOk(false);
			
			ex.printStackTrace();
			// Uses the database's context because that context is the one known to exist here.
			SuperExceptionHandler.LogException(m_db.getContext(), ex);

		} finally {
			if (m_db.isDataBaseOpen())
				m_db.CloseDb();
		}

		// Always true; the outcome is carried by bean.
		return true;

	}

	@Override
	protected void onPostExecute(Boolean result) {

		// These entries let the listener locate the package; on failure fileName may still be
		// "export.xml" or the .bike name.
		Hashtable<String, String> a = new Hashtable<>();
		a.put("filename", fileName);
		a.put("savefolder", saveFolder);
		bean.setFurtherData(a);

		if (this.taskEnded != null)
			taskEnded.onTaskEnded(bean);

	}

}
