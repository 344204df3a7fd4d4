/*
 * Exports one stored track as a KML document, written line by line into a temporary file from its
 * header row, its linked waypoints and its ordered track points in the database. GenerateKml
 * drives the whole run. It deletes any earlier file of the same name and lets ScriviHeader start
 * buffered writing and emit the document head and styles. It then writes a Waypoints folder of
 * Placemarks and a Tracks folder holding a single gx:Track, and ends with ScriviFooter or an
 * inline close, either of which ends buffered writing. The database is opened at the start and
 * closed in a finally block, and the outcome is reported in a ResultBean.
 */
package it.obvaria.bikeactivitylib.utils;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.softwareversion.SoftwareVersion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Each instance works on the DBClass passed to the constructor, which GenerateKml opens on entry
 * and closes before returning.
 */
public class KmlUtils {

	/**
	 * Name template for the output file; the <IDTRACK> placeholder is replaced with the track id,
	 * so track 42 gives BikeActivity_track_42.kml.
	 */
	public static final String KML_TMP_FILE_NAME = "BikeActivity_track_<IDTRACK>.kml";
	
	private DBClass m_db = null;
	
	public KmlUtils(DBClass db) {
		
		m_db = db;
		
	}
	
	/**
	 * Builds the KML for the given track id. On success the ResultBean's message is the bare file
	 * name, and the file itself sits in StorageUtils.TMP_FOLDER. On any exception the message is a
	 * fixed error text instead.
	 */
	public ResultBean GenerateKml(int IdTrackDaEsportare) {
		
		ResultBean rb = new ResultBean();
		
		// Opened outside the try, and closed in the finally block whether the export succeeds or
		// throws.
		m_db.OpenDb();
		
		try {
			
			//recupero le informazioni dell'header della track
			ArrayList<Hashtable<String, String>> lHeaders = m_db.ExecuteQuery("select * from GpsTrkTesta t where t.id_track = " + IdTrackDaEsportare);
			
			String outFilename = KML_TMP_FILE_NAME.replace("<IDTRACK>", "" + IdTrackDaEsportare);
			
			MiscUtils mu = new MiscUtils(m_db.getContext());
			
			// Removes a file left by an earlier export of the same track, so the lines written
			// below start a fresh document.
			mu.DeleteFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename);
			
			//recupero il nome dell'activity per inserirlo nei dati relativi al percorso
			String trackName = "";
						
			// Only the first header row is used. When the track has no header row, no XML prolog,
			// Document element or styles are written, buffered writing is not started here, and
			// trackName stays empty.
			if (lHeaders.size() > 0) {
				
				//scrivo l'header del file kml
				ScriviHeader(mu, StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, lHeaders.get(0));
				
				//recupero il nome dell'attività
				trackName = lHeaders.get(0).get("name");
				
			}
			
			//recupero i waypoints relativi all'activity
			ArrayList<Hashtable<String, String>> lWpt = m_db.ExecuteQuery("select * from Waypoints t where t.id_wpt in (select id_wpt from waypointstracks where id_track = " + IdTrackDaEsportare + ")");
			
			//calendario di appoggio per manipolare le date
			Calendar cal = MiscUtils.getCalendar();
			
			//disegno i waypoints se ne ho
			if (lWpt.size() > 0) {
			
				//scrivo il tag di inizio della folder dei waypoints
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t<Folder>");
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t<name>Waypoints</name>");
				
			}
			
			for (int cw = 0; cw < lWpt.size(); cw ++) {
				
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t<Placemark>");
				
				Hashtable<String, String> oWpt = lWpt.get(cw);
				
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t<name><![CDATA[" + oWpt.get("name") + "]]></name>");
				
				// The description element is left out for a waypoint whose desc is the empty
				// string.
				if (!oWpt.get("desc").equals("")) {
					
					mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t<description><![CDATA[" + oWpt.get("desc") + "]]></description>");
					
				}
				
				//time
				cal.setTimeInMillis(Long.parseLong(oWpt.get("time_ts")));
				
				// Builds a yyyy-MM-ddTHH:mm:ssZ timestamp by hand. Calendar.MONTH is zero-based,
				// so 1 is added, and any field below 10 gets a leading zero: MONTH 8 becomes 09
				// while MONTH 9 becomes 10. The fields come from the calendar's own time zone, and
				// Z is appended as a literal.
				String dataEstesa = "" + cal.get(Calendar.YEAR) + "-";
				
				dataEstesa += "" + (cal.get(Calendar.MONTH) + 1 > 9 ? "" + (cal.get(Calendar.MONTH) + 1) : "0" + (cal.get(Calendar.MONTH) + 1)) + "-";
				
				dataEstesa += (cal.get(Calendar.DAY_OF_MONTH) > 9 ? "" + cal.get(Calendar.DAY_OF_MONTH) : "0" + cal.get(Calendar.DAY_OF_MONTH)) + "T";
				
				dataEstesa += (cal.get(Calendar.HOUR_OF_DAY) > 9 ? "" + cal.get(Calendar.HOUR_OF_DAY) : "0" + cal.get(Calendar.HOUR_OF_DAY)) + ":";
				
				dataEstesa += (cal.get(Calendar.MINUTE) > 9 ? "" + cal.get(Calendar.MINUTE) : "0" + cal.get(Calendar.MINUTE)) + ":";
				
				dataEstesa += (cal.get(Calendar.SECOND) > 9 ? "" + cal.get(Calendar.SECOND) : "0" + cal.get(Calendar.SECOND)) + "Z";
				
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t<TimeStamp><when>" + dataEstesa + "</when></TimeStamp>");
				
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t<styleUrl>#waypoint</styleUrl>");
				
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t<Point>");
				
				// KML Point coordinates are longitude first, then latitude and elevation,
				// separated by commas with no spaces.
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t\t<coordinates>" + oWpt.get("lon") + "," + oWpt.get("lat") + "," + mu.FormatNumber(oWpt.get("ele"), 1, false) + "</coordinates>");
				
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t</Point>");
				
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t</Placemark>");
				
				// The Waypoints folder is closed after the last waypoint; with no waypoints,
				// neither the opening tags above nor this closing tag are written.
				if (cw + 1 == lWpt.size()) {
					
					//scrivo il tag di chiusura della folder dei waypoints
					mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t</Folder>");

				}
				
			}
			
			//recupero la lista dei trkpt del percorso
			ArrayList<Hashtable<String, String>> lTrk = m_db.ExecuteQuery("select  time_ts, lat, lon, ele from GpsTrkRighe r where r.id_track = " + IdTrackDaEsportare + " order by id_trkpt");
			
			//disegno la track se ne ho
			if (lTrk.size() > 0) {
				
				//scrivo il tag di inizio della folder delle tracks
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t<Folder>");
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t<name>Tracks</name>");
				// A single Placemark holds the whole route; its name is the header's name and it
				// points at the multiTrack StyleMap defined in ScriviHeader.
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t<Placemark>");
				
				//scrivo il tag relativo al marker
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t<name><![CDATA[" + trackName + "]]></name>");
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t<styleUrl>#multiTrack</styleUrl>");
				
				//scrivo il tag di inizio track <gx:Track>
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t<gx:Track>");
				
			}
			
			//disegno la parte relativa al tempo (time) contente la data e l'ora di ogni trkpt del percorso
			for (int cm = 0; cm < lTrk.size(); cm ++) {
				
				// gx:Track expects every when element first and then every gx:coord, paired by
				// position. The points are therefore walked twice in the same id_trkpt order,
				// which keeps the two lists the same length.
				cal.setTimeInMillis(Long.parseLong(lTrk.get(cm).get("time_ts")));
				
				String dataEstesa = "" + cal.get(Calendar.YEAR) + "-";
				
				dataEstesa += "" + (cal.get(Calendar.MONTH) + 1 > 9 ? "" + (cal.get(Calendar.MONTH) + 1) : "0" + (cal.get(Calendar.MONTH) + 1)) + "-";
				
				dataEstesa += (cal.get(Calendar.DAY_OF_MONTH) > 9 ? "" + cal.get(Calendar.DAY_OF_MONTH) : "0" + cal.get(Calendar.DAY_OF_MONTH)) + "T";

				dataEstesa += (cal.get(Calendar.HOUR_OF_DAY) > 9 ? "" + cal.get(Calendar.HOUR_OF_DAY) : "0" + cal.get(Calendar.HOUR_OF_DAY)) + ":";
				
				dataEstesa += (cal.get(Calendar.MINUTE) > 9 ? "" + cal.get(Calendar.MINUTE) : "0" + cal.get(Calendar.MINUTE)) + ":";
				
				dataEstesa += (cal.get(Calendar.SECOND) > 9 ? "" + cal.get(Calendar.SECOND) : "0" + cal.get(Calendar.SECOND)) + "Z";

				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t\t<when>" + dataEstesa + "</when>");
				
			}
			
			//scrivo i dati relativi alle coordinate di ogni trkpt del percorso
			for (int cm = 0; cm < lTrk.size(); cm ++) {
				
				// Unlike Point coordinates, gx:coord separates longitude, latitude and elevation
				// with spaces.
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t\t\t\t<gx:coord>" + lTrk.get(cm).get("lon") + " " + lTrk.get(cm).get("lat") + " " + mu.FormatNumber(lTrk.get(cm).get("ele"), 1, false) + "</gx:coord>");
				
				// The footer is written after the last track point; with no track points the
				// document is closed after this loop instead.
				if (cm + 1 == lTrk.size()) {
					
					//scrivo il footer del foglio kml
					ScriviFooter(mu, StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename);
					
				}
				
			}
			
			// Closes the document when a header was written but the track has no points. The
			// Tracks folder was never opened, so only Document and kml are closed here, and then
			// buffered writing ends.
			if (lTrk.size() == 0 && lHeaders.size() > 0) {
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "\t</Document>");
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + outFilename, "</kml>");
				mu.BufferModeWritePlainFileEnd();
			}
			
			// The message holds only the file name, not the folder path.
			rb.setOk(true);
			rb.setMessage(outFilename);
			
		} catch(Exception e) {
			
			// Any exception from a query, from parsing time_ts or from a write lands here; it is
			// printed and passed to SuperExceptionHandler.
			rb.setOk(false);
			rb.setMessage("error generating KML file");
			
			e.printStackTrace();
			
			SuperExceptionHandler.LogException(m_db.getContext(), e);
			
		} finally {
			
			m_db.CloseDb();
			
		}
		
		return rb;
		
	}
	
	/**
	 * Must be the first writer for the file: it starts buffered writing, which ScriviFooter or the
	 * inline close in GenerateKml ends. It writes the prolog, the kml root with the gx extension
	 * namespace, the Document name and description from the header row, and the styles the
	 * placemarks refer to by id.
	 */
	private void ScriviHeader(MiscUtils mu, String FileFullPathName, Hashtable<String, String> hHeader) {

		//scrivo l'header del foglio kml
		mu.BufferModeWritePlainFileStart(FileFullPathName);
		mu.WritePlainFile(FileFullPathName, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		mu.WritePlainFile(FileFullPathName, "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">");
		mu.WritePlainFile(FileFullPathName, "\t<Document>");
		mu.WritePlainFile(FileFullPathName, "\t\t<name><![CDATA[" + hHeader.get("name") + "]]></name>");
		// The description is the stored header description followed by the app name and version
		// from SoftwareVersion.
		mu.WritePlainFile(FileFullPathName, "\t\t<description><![CDATA[" + hHeader.get("description") + " - creator: " + SoftwareVersion.getAppName() + " v" + SoftwareVersion.getVersion() + " - Sample Studio]]></description>");
		// multiTrack maps the normal and highlight states to the multiTrack_n and multiTrack_h
		// styles below. Those two differ in icon scale and in line width, 8 when highlighted and 6
		// otherwise.
		mu.WritePlainFile(FileFullPathName, "\t\t<StyleMap id=\"multiTrack\">");
		mu.WritePlainFile(FileFullPathName, "\t\t\t<Pair>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t<key>normal</key>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t<styleUrl>#multiTrack_n</styleUrl>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t</Pair>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t<Pair>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t<key>highlight</key>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t<styleUrl>#multiTrack_h</styleUrl>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t</Pair>");
		mu.WritePlainFile(FileFullPathName, "\t\t</StyleMap>");
		mu.WritePlainFile(FileFullPathName, "\t\t<Style id=\"multiTrack_h\">");
		mu.WritePlainFile(FileFullPathName, "\t\t\t<IconStyle>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t<scale>1.2</scale>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t<Icon>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t\t<href>http://earth.google.com/images/kml-icons/track-directional/track-0.png</href>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t</Icon>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t</IconStyle>");
		mu.WritePlainFile(FileFullPathName, "\t\t<LineStyle>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t<color>99ffac59</color>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t<width>8</width>");
		mu.WritePlainFile(FileFullPathName, "\t\t</LineStyle>");
		mu.WritePlainFile(FileFullPathName, "\t</Style>");
		mu.WritePlainFile(FileFullPathName, "\t<Style id=\"multiTrack_n\">");
		mu.WritePlainFile(FileFullPathName, "\t\t<IconStyle>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t<Icon>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t<href>http://earth.google.com/images/kml-icons/track-directional/track-0.png</href>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t</Icon>");
		mu.WritePlainFile(FileFullPathName, "\t\t</IconStyle>");
		mu.WritePlainFile(FileFullPathName, "\t\t<LineStyle>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t<color>99ffac59</color>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t<width>6</width>");
		mu.WritePlainFile(FileFullPathName, "\t\t</LineStyle>");
		mu.WritePlainFile(FileFullPathName, "\t</Style>");
		mu.WritePlainFile(FileFullPathName, "\t<Style id=\"waypoint_n\">");
		mu.WritePlainFile(FileFullPathName, "\t\t<IconStyle>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t<Icon>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t<href>http://maps.google.com/mapfiles/kml/pal4/icon61.png</href>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t</Icon>");
		mu.WritePlainFile(FileFullPathName, "\t\t</IconStyle>");
		mu.WritePlainFile(FileFullPathName, "\t</Style>");
		
	}

	/**
	 * Must run after the last gx:coord line: it closes the gx:Track, Placemark and Tracks Folder
	 * opened in GenerateKml, then Document and kml, and finally ends buffered writing.
	 */
	private void ScriviFooter(MiscUtils mu, String FileFullPathName) {
		
		mu.WritePlainFile(FileFullPathName, "\t\t\t\t</gx:Track>");
		mu.WritePlainFile(FileFullPathName, "\t\t\t</Placemark>");
		mu.WritePlainFile(FileFullPathName, "\t\t</Folder>");
		
		//scrivo il footer del foglio kml
		mu.WritePlainFile(FileFullPathName, "\t</Document>");
		mu.WritePlainFile(FileFullPathName, "</kml>");
		
		//scrivo fisicamente sul file
		mu.BufferModeWritePlainFileEnd();

	}
	
}
