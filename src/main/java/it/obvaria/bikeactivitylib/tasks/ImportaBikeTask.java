/*
 * Imports a bike archive by unzipping it into a temporary folder under the application folder. It
 * reads the XML and CSV files into the database under a new bike id, recomputes mileage data, then
 * deletes the temporary files. All database writes share one transaction, which is committed only
 * if every checked step succeeded; an exception rolls it back and stores its message and stack
 * trace for onPostExecute. onPostExecute wraps the boolean outcome in a ResultBean for the
 * TaskEnded listener. Each step reads the file set through setInputFile on one shared ImportBike
 * and falls back to export.xml when its dedicated file is absent.
 */
package it.obvaria.bikeactivitylib.tasks;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.BikeSituation;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.ImportBike;
import it.obvaria.bikeactivitylib.utils.ImportUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class ImportaBikeTask  extends AsyncTask<Integer, Integer, Boolean> {
    /**
     * Kept false, so track heads and rows are first parsed with the SAX parser, and the known-tags
     * parser serves only as a fallback.
     */
    private static final boolean FORCE_KNOWN_TAGS_PARSER = false;
    String m_importFile = "";
	String m_importPath = "";
	BikeSituation m_bikeSituation;
	
	Context m_ctx = null;
	
	DBClass m_db = null;

	/**
	 * Set only by the exception handler in doInBackground; a failure without an exception
	 * therefore reports an empty message.
	 */
	String errMsg = "";

	int m_unitSystem = 0;

	public ImportaBikeTask(Context ctx, String importPath, String importFile, int unitSystem, BikeSituation bikeSituation) {
		m_ctx=ctx;
		m_importPath = importPath;
		m_importFile = importFile;
		m_db = new DBClass(m_ctx);
		m_unitSystem = unitSystem;
		m_bikeSituation = bikeSituation;
	}

    private TaskEnded taskEnded = null;

    public void setTaskEnded(TaskEnded l) {
        this.taskEnded = l;
    }

    /**
     * Deletes the listed file types from the temp folder. An IOException is printed and swallowed,
     * so a partial clean does not stop the import. It runs before unzipping, so leftovers from an
     * earlier import are not read as part of this archive, and again afterwards.
     */
    private void CleanFolder(String path, MiscUtils miscUtils) {
    	try {
			miscUtils.DeleteFiles(path, ".xml");
			miscUtils.DeleteFiles(path, ".jpg");
			miscUtils.DeleteFiles(path, ".jpeg");
			miscUtils.DeleteFiles(path, ".components");
			miscUtils.DeleteFiles(path, ".bike");
			miscUtils.DeleteFiles(path, ".csv");
			miscUtils.DeleteFiles(path, ".3gp");
			miscUtils.DeleteFiles(path, ".gpx");
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(Integer... p) {
		boolean esito = true;

		MiscUtils miscUtils = new MiscUtils(m_ctx);

		String importPath = LibProjectConstants.FOLDER_SDCARD(m_ctx) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp";

		CleanFolder(importPath, miscUtils);

		// UnZipFile must return exactly 1 to count as success; any other value skips the whole
		// import, and the database is never opened.
		esito = miscUtils.UnZipFile(m_importPath, m_importFile, importPath, "") == 1;
		if(esito) {
			m_db.OpenDb();
			try {
				m_db.beginTransaction();
	
				String allFiles = miscUtils.GetFileList(importPath);
				
				// GetFileList returns one string, so this check and the later presence checks are
				// substring searches; the archive needs at least one .xml entry to go on.
				esito=(!allFiles.equals("") && allFiles.indexOf(".xml")!=-1);
	
				if(esito) {
					
					//importo la bici
					String idBici = DBUtils.getFirstValue(m_db.ExecuteQuery("select max(id_bici) as maxid from ParcoBici"),"maxid");
					// The new bike id is one past the current maximum. An empty table gives 0+1=1,
					// and a maximum of 12 gives 13. If the maximum cannot be parsed, the fallback
					// 100 yields 101.
					int iIdBici = 100;
					if(idBici.equals("")) iIdBici=0;
					else {
						try {
							iIdBici=Integer.valueOf(idBici);
						} catch (Exception e) {}
					}
		
					iIdBici=iIdBici+1;
					
					// Thumbnail folders keyed by the new id, with a comp subfolder, are created
					// before any import step runs.
					miscUtils.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(m_ctx) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/"+iIdBici);
					miscUtils.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(m_ctx) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/"+iIdBici+"/comp");
		
					ImportBike myImportBike = new ImportBike(m_db, importPath);
					myImportBike.setIdBici(iIdBici+"");
		
					String importBikeFile= "export_bikes"+".xml";
					if(allFiles.indexOf(importBikeFile)!=-1)
						myImportBike.setInputFile(importBikeFile);
					else
						myImportBike.setInputFile("export.xml");
					myImportBike.ImportaBike();
		
					//importo i componenti di bici
					String importBikeComponentsFile= "export_components"+".xml";
					if(allFiles.indexOf(importBikeComponentsFile)!=-1)
						myImportBike.setInputFile(importBikeComponentsFile);
					else
						myImportBike.setInputFile("export.xml");
					myImportBike.ImportaComponents(false);
		
					//importo i montaggi dei componenti
					String importComponentsInstallationsFile= "export_components_installations"+".xml";
					if(allFiles.indexOf(importComponentsInstallationsFile)!=-1)
						myImportBike.setInputFile(importComponentsInstallationsFile);
					else
						myImportBike.setInputFile("export.xml");
					// The results of ImportaBike and ImportaComponents are not kept. The checked
					// chain starts here, and each later step runs only while esito stays true.
					esito = myImportBike.ImportaMontaggiComponenti();
					
					//importo le noteComponenti
					String importComponentsNotesFile= "export_components_notes"+".xml";
					if(allFiles.indexOf(importComponentsNotesFile)!=-1)
						myImportBike.setInputFile(importComponentsNotesFile);
					else
						myImportBike.setInputFile("export.xml");
					if(esito) esito = myImportBike.ImportaNoteComponenti();
		
					//importo gli audio notes
					String importAudioNotesFile = "export_audio_notes"+".xml";
					if(allFiles.indexOf(importAudioNotesFile)!=-1) {
						myImportBike.setInputFile(importAudioNotesFile);
					}
					else
						myImportBike.setInputFile("export.xml");
					if(esito)
						esito = myImportBike.ImportaAudioNotes();
		
					//importo gli avvisi
					String importMessagesFile = "export_messages"+".xml";
					if(allFiles.indexOf(importMessagesFile)!=-1) {
						myImportBike.setInputFile(importMessagesFile);
					}
					else
						myImportBike.setInputFile("export.xml");
					if(esito)
						esito = myImportBike.ImportaAvvisi();
		
					//importo gli avvisiCustom
					String importCustomAlertsFile = "export_custom_alerts"+".xml";
					if(allFiles.indexOf(importCustomAlertsFile)!=-1) {
						myImportBike.setInputFile(importCustomAlertsFile);
					}
					else
						myImportBike.setInputFile("export.xml");
					if(esito)
						esito = myImportBike.ImportaAvvisiCustom();
		
					//importo le tracce (testata o "unica tabella")
					String importTracksHeadsFile = "export_track_heads"+".xml";
					// When neither the dedicated file nor export.xml exists, setInputFile is not
					// called, so the input file set by the previous step stays in place.
					if(allFiles.indexOf(importTracksHeadsFile)!=-1) {
						myImportBike.setInputFile(importTracksHeadsFile);
					}
					else if(miscUtils.FileExists(importPath+"/"+"export.xml"))
						myImportBike.setInputFile("export.xml");
					// If the SAX parser fails, the known-tags parser is tried. Neither runs when an
					// earlier step already failed, so an earlier failure is kept.
					boolean esitoPrecedente = esito;
					if(FORCE_KNOWN_TAGS_PARSER && esito)
						esito = myImportBike.ImportaTracceTestataKnownTagsParser();
					else if(esito)
						esito = myImportBike.ImportaTracceTestataSaxParser();
					if(esitoPrecedente && !esito) {
						esito = myImportBike.ImportaTracceTestataKnownTagsParser();
					}
		
					//importo le tracce (righe o "unica tabella")
					String importTracksRowsFile = "export_track_rows"+".xml";
					if(allFiles.indexOf(importTracksRowsFile)!=-1) {
						myImportBike.setInputFile(importTracksRowsFile);
					}
					else if(miscUtils.FileExists(importPath+"/"+"export.xml"))
						myImportBike.setInputFile("export.xml");
					// esitoPrecedente is refreshed so the row fallback follows the same rule as
					// the heads: it runs only when the SAX attempt itself failed.
					esitoPrecedente = esito;
					if(FORCE_KNOWN_TAGS_PARSER && esito)
						esito = myImportBike.ImportaTracceRigheUnionKnownTagsParser();
					else if(esito)
						esito = myImportBike.ImportaTracceRigheUnionSaxParserSingleFile();
					if(esitoPrecedente && !esito) {
						esito = myImportBike.ImportaTracceRigheUnionKnownTagsParser();
					}
		
					//importo i waypoints
					String importWaypointsFile = "export_waypoints"+".xml";
					if(allFiles.indexOf(importWaypointsFile)!=-1) {
						myImportBike.setInputFile(importWaypointsFile);
					}
					else
						myImportBike.setInputFile("export.xml");
					if(esito) esito = myImportBike.ImportaWaypoints();
	
					//importo i waypointsTracks
					String importWaypointsTracksFile = "export_waypoints_tracks"+".xml";
					if(allFiles.indexOf(importWaypointsTracksFile)!=-1) {
						myImportBike.setInputFile(importWaypointsTracksFile);
					}
					else if(miscUtils.FileExists(importPath+"/"+"export.xml"))
						myImportBike.setInputFile("export.xml");
					if(esito) esito = myImportBike.ImportaWaypointsTracks();
		
					//importo limmagine della bici
					if(esito) esito = myImportBike.ImportaBikeImage(m_ctx);
		
					//importo le immagini dei componenti
					if(esito) esito = myImportBike.ImportaComponentsImages(m_ctx);
		
					//importo i file delle note audio
					if(esito) esito = myImportBike.ImportaAudioNotesFiles();
		
					//importo percorrenze
					if(esito && miscUtils.FileExists(importPath, "mileage.csv")) {
						// Both mileage CSV files are optional, and their import results are
						// ignored; only their presence and the earlier outcome decide whether they
						// run.
						myImportBike.setInputFile("mileage.csv");
						myImportBike.ImportaPercorrenze();
					}
		
					//importo dati percorrenze storiche
					if(esito && miscUtils.FileExists(importPath, "mileagelog.csv")) {
						myImportBike.setInputFile("mileagelog.csv");
						myImportBike.ImportaMileageLog();
					}
		
					ImportUtils iu = new ImportUtils(m_db, true);
		
					//aggiorno le percorrenze dal log
					if(esito) {
						esito = iu.UpdateMileageFromMileageLog(iIdBici+"");
					}
		
					//aggiorno l'origin mileage sulla bici
					if(esito) {
						// Only UpdateMileageFromMileageLog feeds esito. The later ImportUtils
						// updates run only after it succeeds, and their outcomes are not checked.
						iu.UpdateOriginMileageLog(iIdBici+"");
						iu.UpdateOriginMileage(iIdBici+"");
					}
		
					if(esito) {
						iu.UpdateMileageForElevations(iIdBici+"");
						iu.UpdateMileageLogForElevations(iIdBici+"");
					}
		
					//aggiorno il bikeUniqueID
					if(esito) {
						iu.UpdateBikeUniqueID(iIdBici+"");
					}
					
					//scheduler backups (se preesistente quindi già importato con xml, cancello e riaggiungo legando lid alla nuova bici)
					if(esito) {
						// The backup schedule defaults to interval M. An existing row for the new
						// id with any interval other than N is deleted and reinserted with that
						// interval and the current time. A row with N is left as it is, and
						// nothing is inserted.
						String interval = "M";
						ArrayList<Hashtable<String, String>> lsbb = m_db.ExecuteQuery("select * from schedulebackup where id_bici = " + iIdBici);
						if(lsbb.size()>0) {
							interval=lsbb.get(0).get("interval");
							if(!interval.equals("N"))
								m_db.ExecuteUpdate("delete from schedulebackup where id_bici = " + iIdBici);
						}
						if(!interval.equals("N"))
							m_db.ExecuteUpdate("insert into schedulebackup (id_bici, ts_last_backup, interval) values ("+iIdBici+",'"+Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis()+"',"+DatabaseUtils.sqlEscapeString(interval)+")");
					}
				}

				// A false esito without an exception leaves the transaction unmarked, so
				// endTransaction below rolls it back.
				if(esito)
					m_db.setTransactionSuccessful();
			}
			catch (Exception e) {
				FlurryAgent.onError("ImportaBici", e.getMessage() + " Stacktrace: " + MiscUtils.getStackTrace(e), "ParcoBici");
				e.printStackTrace();
	    		SuperExceptionHandler.LogException(m_db.getContext(), e);
				esito=false;
				errMsg = e.getMessage() + " Stacktrace: " + MiscUtils.getStackTrace(e);
			}
			finally {
				// Runs on every exit from the try block, so the transaction is ended and the
				// database opened above is closed on success, failure and exception alike.
				m_db.endTransaction();
	
				m_db.CloseDb();
			}

			// Runs after every successful unzip, whatever the import outcome. When unzipping fails
			// this cleanup is skipped, and the next run's initial clean handles any leftovers.
			CleanFolder(importPath, miscUtils);
		}

		return esito;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread with the doInBackground result; the error message is attached only
		// on failure.
		ResultBean r = new ResultBean();
		r.setOk(result);
		if(!result)
			r.setMessage(errMsg);
        if(taskEnded!=null)
            taskEnded.onTaskEnded(r);		
	}
}
