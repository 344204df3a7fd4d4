/*
 * Loads one bike's exported data from files in a temporary folder into the database, tagging every
 * inserted row with the bike id set by setIdBici. Most Importa methods parse one XML tag from the
 * input file with XMLUtils.KnownTagsParser, build an SQL insert per record by walking a
 * comma-separated field list, and stop at the first statement that fails. The others read
 * plain-text, .jpg or .3gp files from the same folder. setIdBici and, for file-based methods,
 * setInputFile must be called first. ImportaAudioNotes must run before ImportaAudioNotesFiles, and
 * ImportaTracceTestata before ImportaTracceRighe and ImportaWaypointsTracks, because those later
 * steps read the id maps the earlier ones fill.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.util.Base64;

import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.db.DBFoto;
import it.obvaria.bikeactivitylib.db.MileageUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Import {
	
	private DBClass m_db;
	private String m_idBici;
	/**
	 * Folder holding the extracted import files; joined to the file name with "/", so folder "tmp"
	 * and file "bike.xml" give "tmp/bike.xml".
	 */
	private String m_tmpFolder = "";
	private String m_inputFile = "";
	private XMLUtils m_xmlUtils;
	/**
	 * Maps each track id found in the file to the new id given by ImportaTracceTestata; track rows
	 * and waypoint links look their track up here.
	 */
	Hashtable<String, String> m_hashIdTracks;
	/**
	 * Maps each audio note id in the file to its newly assigned id; created only by
	 * ImportaAudioNotes and read by ImportaAudioNotesFiles.
	 */
	Hashtable<String, String> hashImportedAudioNotes = null;
	
	/**
	 * Marker that stands for a line break inside exported text values.
	 */
	private static final String CRLF = "!!CRLF!!";
	
	public Import(DBClass _db, String _folder) {
		m_db = _db;
		m_tmpFolder = _folder;
		m_xmlUtils = new XMLUtils();
	}
	
	public void setIdBici(String _idBici) {
		m_idBici = _idBici;
	}
	
	/**
	 * Turns each marker back into a newline, so "a!!CRLF!!b" becomes "a" and "b" on two lines.
	 */
	private String ManageCRLF(String input) {
		return MiscUtils.NullValue(input).replace(CRLF, "\n");
	}

	public void setInputFile(String _inputFile) {
		m_inputFile = _inputFile;
	}

	/**
	 * Inserts each bike record into ParcoBici under m_idBici; returns false as soon as one insert
	 * fails and skips the remaining records.
	 */
	public boolean ImportaBike() {
		boolean ret = true;
		String query = "";
		String elencoCampiBike = "id_taglia,id_utilizzo,id_tipologia,marca,modello,annoproduzione,annoacquisto," +
			"meseacquisto,costoacquisto,escursione_anteriore,escursione_posteriore,usatakm,usatamesi,peso,note";
		
		Hashtable<String, Hashtable<String, String>> hash = m_xmlUtils.KnownTagsParser("bike", 
				m_tmpFolder + "/" + m_inputFile);
		if (hash != null) {
			Enumeration<String> enu = hash.keys();
			while (enu.hasMoreElements() && ret) {
				Hashtable<String, String> hashValues = hash.get(enu.nextElement());
				query = "insert into ParcoBici (id_bici," + elencoCampiBike + ") values (" + m_idBici + ",";
				StringTokenizer tok = new StringTokenizer(elencoCampiBike, ",");
				while (tok.hasMoreTokens()) {
					String campo = tok.nextToken();
					// Fields starting with id_ go in unquoted as numbers. The rest are quoted with
					// apostrophes doubled, so O'Brien becomes 'O''Brien'.
					if (campo.startsWith("id_"))
						query += ManageCRLF(hashValues.get(campo)) + ",";
					else
						query += "'" + ManageCRLF(hashValues.get(campo)).replace("'", "''") + "',";
				}
				// Drops the trailing comma left by the last field and closes the values list.
				query = query.substring(0, query.length()-1) + ")";
				ret = m_db.ExecuteUpdate(query);
			}
			hash.clear();
		}
		return ret;
	}
	
	/**
	 * When installOnActualMonthYear is true, the install date/time and timestamp come from the
	 * current clock rather than the file. Each component replaces any existing row with the same
	 * id for this bike.
	 */
	public boolean ImportaComponents(boolean installOnActualMonthYear) {
		boolean ret = true;
		String query = "";
		Calendar cal = MiscUtils.getCalendar();
		// Calendar.MONTH counts from zero, so March (2) is stored as 3.
		String actualMonth = cal.get(Calendar.MONTH) + 1 + "";
		String actualYear = cal.get(Calendar.YEAR) + "";
		String actualDay = cal.get(Calendar.DAY_OF_MONTH) + "";
		String actualHour = cal.get(Calendar.HOUR_OF_DAY) + "";
		String actualMinute = cal.get(Calendar.MINUTE) + "";
		
		String elencoCampiComponenti = "id_componente,id_macrotipocomponente,vediinfo,vediattn,vedisost," +
				"annomontaggio,mesemontaggio,giornomontaggio,oramontaggio,minutomontaggio,usatokm,usatomesi,descrizione,marca,modello," +
				"dataacquisto,costoacquisto,componente_originale,timestamp";
		Hashtable<String, Hashtable<String, String>> hash = m_xmlUtils.KnownTagsParser("component",
				m_tmpFolder + "/" + m_inputFile);
		if (hash != null) {
			Enumeration<String> enu = hash.keys();
			// Set when an imported component lacks the day, hour or minute of installation.
			// ImportUtils then updates those columns once after all inserts.
			boolean updateNewMontaggioFields = false;
			while (enu.hasMoreElements() && ret) {
				Hashtable<String, String> hashComponent = hash.get(enu.nextElement());
				query = "insert into ElencoComponenti (id_bici," + elencoCampiComponenti + ") values (" + m_idBici + ",";
				StringTokenizer tok = new StringTokenizer(elencoCampiComponenti, ",");
				String id_componente = hashComponent.get("id_componente");
				while (tok.hasMoreTokens()) {
					String campo = tok.nextToken();
					// Current epoch milliseconds replace the exported timestamp.
					if (installOnActualMonthYear && campo.equals("timestamp")) {
						query += new Date().getTime() + ",";
					} else if (installOnActualMonthYear && "annomontaggio, mesemontaggio, giornomontaggio, oramontaggio, minutomontaggio".indexOf(campo) != -1) {
						if (campo.equals("annomontaggio"))
							query += actualYear + ",";
						else if (campo.equals("mesemontaggio"))
							query += actualMonth + ",";
						else if (campo.equals("giornomontaggio"))
							query += actualDay + ",";
						else if (campo.equals("oramontaggio"))
							query += actualHour + ",";
						else if (campo.equals("minutomontaggio"))
							query += actualMinute + ",";
					} else if (campo.startsWith("id_")) {
						// A missing id_ value is concatenated as the text null.
						query += hashComponent.get(campo) + ",";
					} else {
						// Unlike the other methods, text fields here are not passed through
						// ManageCRLF. Absent fields become SQL null.
						if (hashComponent.containsKey(campo))
							query += "'" + hashComponent.get(campo).replace("'", "''") + "',";
						else {
							query += "null,";
							// Only reachable when installOnActualMonthYear is false, because
							// otherwise these fields take the current-time branch above.
							if (campo.equals("giornomontaggio") ||
								campo.equals("oramontaggio") ||
								campo.equals("minutomontaggio")) 
								updateNewMontaggioFields = true;
						}
					}	
				}
				query = query.substring(0, query.length()-1) + ")";
				// Deleting first makes re-importing a component replace it instead of adding a
				// duplicate. The insert runs only if the delete succeeded.
				ret = m_db.ExecuteUpdate("delete from ElencoComponenti where id_bici = " + m_idBici 
						+ " and id_componente = " + id_componente);
				if (ret)
					ret = m_db.ExecuteUpdate(query);
			}
			// Runs once after the loop, even if only one component lacked these fields.
			if (updateNewMontaggioFields) {
				ImportUtils importUtils = new ImportUtils(m_db);
				importUtils.UpdateInsElencoComponenti(m_idBici); 
			}
			hash.clear();
		}
		return ret;
	}
	
	/**
	 * Audio notes get fresh ids after the current maximum in NoteAudio, so imported notes never
	 * collide with existing ones. The audio payload column starts empty and is filled later by
	 * ImportaAudioNotesFiles.
	 */
	public boolean ImportaAudioNotes() {
		boolean ret = true;
		String query = "";
		String elencoCampiNoteAudio = "id_nota,descNota,dataRec";
		Hashtable<String, Hashtable<String, String>> hash = m_xmlUtils.KnownTagsParser("audio_note",
				m_tmpFolder + "/" + m_inputFile);
		if (hash != null) {
			hashImportedAudioNotes = new Hashtable<String, String>();
			Enumeration<String> enu = hash.keys();
			String maxid = DBUtils.getFirstValue(m_db.ExecuteQuery("select max(id_nota) as maxid from NoteAudio"), "maxid");
			int idNota = 0;
			// An empty result means the table has no notes, so numbering starts at 1. With a
			// current maximum of 7, the first imported note gets 8.
			if (!maxid.equals("")) 
				idNota = Integer.valueOf(maxid);
			while (enu.hasMoreElements() && ret) {
				idNota++;
				Hashtable<String, String> hashValues = hash.get(enu.nextElement());
				query = "insert into NoteAudio (id_bici,base64nota," + elencoCampiNoteAudio +
						") values (" + m_idBici + ",'',";
				StringTokenizer tok = new StringTokenizer(elencoCampiNoteAudio, ",");
				while (tok.hasMoreTokens()) {
					String campo = tok.nextToken();
					if (campo.equals("id_nota")) {
						// Records old id to new id so the matching audionote_<old>.3gp file can be
						// stored under the new id.
						hashImportedAudioNotes.put(hashValues.get("id_nota"), idNota + "");
						query += idNota + ",";
					} else if (campo.startsWith("id_"))
						query += ManageCRLF(hashValues.get(campo)) + ",";
					else
						query += "'" + ManageCRLF(hashValues.get(campo)).replace("'", "''") + "',";
				}
				query = query.substring(0, query.length()-1) + ")";
				ret = m_db.ExecuteUpdate(query);
			}
			hash.clear();
		}
		return ret;
	}

	/**
	 * Each component note replaces any existing note with the same component and note id for this
	 * bike.
	 */
	public boolean ImportaNoteComponenti() {
		boolean ret = true;
		String query = "";
		String elencoCampiNoteComponente = "id_componente,id_nota,titolo,nota,pdf_officina,pdf_bici";
		Hashtable<String, Hashtable<String, String>> hash = m_xmlUtils.KnownTagsParser("component_note", 
				m_tmpFolder + "/" + m_inputFile);
		if (hash != null) {
			Enumeration<String> enu = hash.keys();
			while (enu.hasMoreElements() && ret) {
				Hashtable<String, String> hashValues = hash.get(enu.nextElement());
				query = "insert into NoteComponenti (id_bici," + elencoCampiNoteComponente + ") values (" + m_idBici + ",";
				StringTokenizer tok = new StringTokenizer(elencoCampiNoteComponente, ",");
				String id_componente = hashValues.get("id_componente");
				String id_nota = hashValues.get("id_nota");
				while (tok.hasMoreTokens()) {
					String campo = tok.nextToken();
					// pdf_ fields are also written unquoted, like id_ fields.
					if (campo.startsWith("id_") || campo.startsWith("pdf_"))
						query += ManageCRLF(hashValues.get(campo)) + ",";
					else
						query += "'" + ManageCRLF(hashValues.get(campo)).replace("'", "''") + "',";
				}
				query = query.substring(0, query.length()-1) + ")";
				if (ret) ret = m_db.ExecuteUpdate("delete from NoteComponenti where id_bici = " + m_idBici
						+ " and id_componente = " + id_componente 
						+ " and id_nota = " + id_nota);
				if (ret) ret = m_db.ExecuteUpdate(query);
			}
			hash.clear();
		}
		return ret;
	}
	
	/**
	 * On the first alert seen for a component, all existing alerts for that component on this bike
	 * are deleted. Imported alerts therefore replace, rather than add to, the stored ones; the
	 * delete's result is not checked.
	 */
	public boolean ImportaAvvisi() {
		boolean ret = true;
		String query = "";
		String elencoCampiAvvisi = "id_scadenza,id_componente,tipoavviso,anno_avviso,mese_avviso,vita_mesi,vita_km," +
				"avviso,visto,anno_visto,mese_visto,giorno_visto,ora_visto,minuto_visto";
		String value;
		Hashtable<String, String> task_componentiAvvisiImportati = new Hashtable<String, String>();
		Hashtable<String, Hashtable<String, String>> hash = m_xmlUtils.KnownTagsParser("message", 
				m_tmpFolder + "/" + m_inputFile);
		if (hash != null) {
			Enumeration<String> enu = hash.keys();
			while (enu.hasMoreElements() && ret) {
				Hashtable<String, String> hashValues = hash.get(enu.nextElement());
				String id_componente = hashValues.get("id_componente");
				if (!task_componentiAvvisiImportati.containsKey(id_componente)) {
					task_componentiAvvisiImportati.put(id_componente, "");
					m_db.ExecuteUpdate("delete from Avvisi where id_bici = " + m_idBici 
							+ " and id_componente = " + id_componente);
				}
				
				
				// Uses insert ... select so the new id_avviso is computed in SQL as the table's
				// current maximum plus one, or 1 when the table is empty.
				query = "insert into Avvisi (id_avviso, id_bici," + elencoCampiAvvisi + ") ";
				query += "select distinct  ifnull(max(id_avviso),0)+1 , " + m_idBici + ",";
				StringTokenizer tok = new StringTokenizer(elencoCampiAvvisi, ",");
				while (tok.hasMoreTokens()) {
					String campo = tok.nextToken();
					
					// A missing day, hour or minute of the "seen" time defaults to 1. Every value,
					// numeric or not, is written quoted.
					if ("giorno_visto, ora_visto, minuto_visto".indexOf(campo) != -1 && !hashValues.containsKey(campo))
						value = "1";
					else
						value = ManageCRLF(hashValues.get(campo)).trim();
					
					query += "'" + value.replace("'", "''") + "',";
				}
				// Only the trailing comma is removed; the from clause supplies the table that
				// max(id_avviso) is read from.
				query = query.substring(0, query.length()-1);
				query += " from avvisi";
				ret = m_db.ExecuteUpdate(query);
			}
			task_componentiAvvisiImportati.clear();
			hash.clear();
		}
		return ret;
	}
	
	/**
	 * Each custom alert replaces any existing row with the same component and deadline id for this
	 * bike.
	 */
	public boolean ImportaAvvisiCustom() {
		boolean ret = true;
		String query = "";
		String elencoCampiAvvisiCustom = "id_componente,id_scadenza,valore,index_progress";
		Hashtable<String, Hashtable<String, String>> hash = m_xmlUtils.KnownTagsParser("custom_alert", 
				m_tmpFolder + "/" + m_inputFile);
		if (hash != null) {
			Enumeration<String> enu = hash.keys();
			while (enu.hasMoreElements() && ret) {
				Hashtable<String, String> hashValues = hash.get(enu.nextElement());
				query = "insert into ScadenzeCustom (id_bici," + elencoCampiAvvisiCustom + ") values (" + m_idBici + ",";
				StringTokenizer tok = new StringTokenizer(elencoCampiAvvisiCustom, ",");
				String id_componente = hashValues.get("id_componente");
				String id_scadenza = hashValues.get("id_scadenza");
				while (tok.hasMoreTokens()) {
					String campo = tok.nextToken();
					if (campo.startsWith("id_"))
						query += ManageCRLF(hashValues.get(campo)) + ",";
					else
						query += "'" + ManageCRLF(hashValues.get(campo)).replace("'", "''") + "',";
				}
				query = query.substring(0, query.length()-1) + ")";
				if (ret) ret = m_db.ExecuteUpdate("delete from ScadenzeCustom where id_bici = " + m_idBici
						+ " and id_componente = " + id_componente 
						+ " and id_scadenza = " + id_scadenza);
				if (ret) ret = m_db.ExecuteUpdate(query);
			}
			hash.clear();
		}
		return ret;
	}

	/**
	 * GetFileList's result is split on "|". Each .jpg whose name starts with bike.jpg is stored as
	 * the bike photo, stopping at the first failed save.
	 */
	public boolean ImportaBikeImage(Context _ctx) {
		boolean ret = true;
		String jpgFiles = new MiscUtils().GetFileList(m_tmpFolder, ".jpg");
		StringTokenizer tok = new StringTokenizer(jpgFiles, "|");
		DBFoto salvaFoto = new DBFoto(_ctx, m_idBici);
		ImageUtils imageUtils = new ImageUtils();
		while (tok.hasMoreTokens() && ret) {
			String curFile = tok.nextToken();
			if (curFile.startsWith("bike.jpg")) {
				MyLog.d("importo " + curFile + " ...");
				ret = salvaFoto.SalvaFotoBici(_ctx, m_db, imageUtils.FileToBytes(m_tmpFolder + "/" + curFile), m_idBici);
			}
		}
		return ret;
	}

	/**
	 * Stores component photos named picture_<id>.jpg; the component id is the text between the
	 * prefix and the first dot.
	 */
	public boolean ImportaComponentsImages(Context _ctx) {
		boolean ret = true;
		String jpgFiles = new MiscUtils().GetFileList(m_tmpFolder, ".jpg");
		StringTokenizer tok = new StringTokenizer(jpgFiles, "|");
		DBFoto salvaFoto = new DBFoto(_ctx, m_idBici);
		ImageUtils imageUtils = new ImageUtils();
		while (tok.hasMoreTokens() && ret) {
			String curFile = tok.nextToken();
			if (curFile.startsWith("picture_")) {
				MyLog.d("importo " + curFile + " ...");
				// For picture_12.jpg, indexOf(".") finds the dot before jpg, leaving picture_12,
				// and removing the prefix gives 12.
				String idComp = curFile.substring(0, curFile.indexOf(".")).replace("picture_", "").trim();
				ret = salvaFoto.SalvaFotoComponente(_ctx, m_db, imageUtils.FileToBytes(m_tmpFolder + "/" + curFile),
					m_idBici, idComp);
			}
		}
		return ret;
	}
	
	/**
	 * Stores each audionote_<id>.3gp as Base64 text in the NoteAudio row created by
	 * ImportaAudioNotes. Requires that method to have run on this instance, since the old-to-new
	 * id map is only created there.
	 */
	public boolean ImportaAudioNotesFiles() {
		boolean ret = true;
		String threegpFiles = new MiscUtils().GetFileList(m_tmpFolder, ".3gp");
		StringTokenizer tok = new StringTokenizer(threegpFiles, "|");
		ImageUtils imageUtils = new ImageUtils();
		while (tok.hasMoreTokens() && ret) {
			String curFile = tok.nextToken();
			if (curFile.startsWith("audionote_")) {
				MyLog.d("importo " + curFile + " ...");
				// For audionote_3.3gp the old id is 3, and newIdNota is whatever id that note
				// received on import.
				String oldIdNota = curFile.substring(0, curFile.indexOf(".")).replace("audionote_", "").trim();
				String newIdNota = hashImportedAudioNotes.get(oldIdNota);
				ret = m_db.ExecuteUpdate("update NoteAudio set base64nota = '" +
							Base64.encodeToString(imageUtils.FileToBytes(m_tmpFolder + "/" + curFile), Base64.DEFAULT) + "'" +
							" where id_bici = " + m_idBici + 
							" and id_nota = " + newIdNota);
			}
		}
		return ret;
	}
	
	/**
	 * Delegates mileage import for this bike to MileageUtils.importFile.
	 */
	public boolean ImportaPercorrenze() {
		MileageUtils utils = new MileageUtils(m_db);
		return utils.importFile(m_idBici, m_tmpFolder + "/" + m_inputFile, 0);
	}
	
	/**
	 * Replaces this bike's mileage log with the lines of the input file. The existing rows are
	 * deleted before any line is parsed, and that delete's result is not checked.
	 */
	public boolean ImportaMileageLog() {
		boolean ret = true;
		String query = "";
		StringTokenizer tok = MiscUtils.ReadFile(m_tmpFolder + "/" + m_inputFile);
		query = "delete from mileagelog where id_bici = " + m_idBici;
		m_db.ExecuteUpdate(query);
		try {
			while (tok.hasMoreTokens() && ret) {
				String anno, mese,km,ts;
				String fromgps = "0";
				String elevPos = "0";
				String elevNeg = "0";
				
				String riga = tok.nextToken();
				// Blank lines are skipped.
				if (!riga.equals("")) {
					// Semicolons become separators and spaces are removed. A line "a; b; 12,5; t"
					// yields four tokens, with km becoming 12.5 after the comma swap.
					riga = riga.replace(";", "|").replace(" ", "");
					StringTokenizer tok2 = new StringTokenizer(riga, "|");
					anno = tok2.nextToken();
					mese = tok2.nextToken();
					km = tok2.nextToken().replace(',','.');
					ts = tok2.nextToken();
					// GPS flag and elevation gain/loss are optional trailing fields and default to
					// 0.
					if (tok2.hasMoreTokens())
						fromgps = tok2.nextToken();
					if (tok2.hasMoreTokens())
						elevPos = tok2.nextToken();
					if (tok2.hasMoreTokens())
						elevNeg = tok2.nextToken();
					query = "insert into mileagelog (id_bici, anno, mese, km, timestamp,fromgps,elevpos,elevneg) values (" 
					        + m_idBici + ", " + anno + ", " + mese + ", " + km + ", " + ts
					        + "," + fromgps + "," + elevPos + "," + elevNeg + ")";
					ret = m_db.ExecuteUpdate(query);
				}
			}
		} catch (Exception ex) {
			// A line with fewer than four fields makes nextToken throw, which ends the import with
			// false.
			ret = false;
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Deletes all of this bike's existing track rows and then track headers before importing. Rows
	 * go first because they are selected through the headers. Each header then gets a fresh id
	 * after the current maximum.
	 */
	public boolean ImportaTracceTestata() {
		boolean ret = true;
		String query = "";
		// The trailing "|" becomes a trailing comma, so campiTxt + campiInt joins as
		// "...,elevneg,id_track,...", forming one valid column list.
		String campiTxt = "maxlat|maxlon|minlat|minlon|name|description|maxele|minele|elevpos|elevneg|".replace('|', ',');
		String campiInt = "id_track|start_time_ts|end_time_ts|paused_ms|distance_km|added_mileage".replace('|', ',');
		Hashtable<String, Hashtable<String, String>> hash = m_xmlUtils.KnownTagsParser("track_h", 
				m_tmpFolder + "/" + m_inputFile);
		if (hash != null) {
			m_db.ExecuteUpdate("delete from GpsTrkRighe where id_track in (select id_track from GpsTrkTesta where id_bici = " + m_idBici + ")");
			m_db.ExecuteUpdate("delete from GpsTrkTesta where id_bici = " + m_idBici);
			m_hashIdTracks = new Hashtable<String, String>();		
			Enumeration<String> enu = hash.keys();
			String maxid = DBUtils.getFirstValue(m_db.ExecuteQuery("select max(id_track) as maxid from GpsTrkTesta"), "maxid");
			int idTrack = 0;
			if (!maxid.equals("")) 
				idTrack = Integer.valueOf(maxid);
			while (enu.hasMoreElements() && ret) {
				idTrack++;
				Hashtable<String, String> hashValues = hash.get(enu.nextElement());
				query = "insert into GpsTrkTesta (id_bici," + campiTxt + campiInt + ") values (" + m_idBici + ",";
				StringTokenizer tok = new StringTokenizer(campiTxt + campiInt, ","); 
				while (tok.hasMoreTokens()) {
					String campo = tok.nextToken();
					if (campo.equals("id_track")) {
						query += idTrack + ",";
						// Records the file's track id to new id mapping for ImportaTracceRighe and
						// ImportaWaypointsTracks.
						m_hashIdTracks.put(hashValues.get(campo), idTrack + "");
					} else if (campiInt.indexOf(campo) != -1) {
						// Numeric fields that are absent or empty become SQL null.
						query += (hashValues.containsKey(campo) && !hashValues.get(campo).equals("")) ? hashValues.get(campo) : "null";
						query += ",";
					} else 
						query += "'" + ManageCRLF(hashValues.get(campo)).replace("'", "''") + "',";
				}
				query = query.substring(0, query.length()-1) + ")";
				if (ret) ret = m_db.ExecuteUpdate(query);
			}
			hash.clear();
		}
		return ret;
	}
	
	private int CreateTmpPartFile(String _oriFile, String _wantedTAG) {
		String destFile = _oriFile + "." + _wantedTAG + "_<NUM>.xml";
		
		try {
			int numFiles = 1;
			int curRecord = 0;
			FileInputStream fstream = new FileInputStream(_oriFile);
			FileOutputStream fos = new FileOutputStream(new File(destFile.replace("<NUM>", numFiles+"")));
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in), 8192);
			boolean copy = false;
			
			while (true) {
				String strLine = br.readLine();
				if (strLine == null) break;
				// Copying starts on the line with the opening tag and includes the line with the
				// closing tag. A record on a single line is copied and closed at once.
				if (strLine.contains("<" + _wantedTAG + ">")) copy = true;
				if (copy) fos.write((strLine + System.getProperty("line.separator")).getBytes());
				if (strLine.contains("</" + _wantedTAG + ">") && copy) {
					copy = false;
					curRecord++;
					// split the output into parts of at most about 500 records
					if (curRecord > 500) {
						curRecord = 0;
						fos.flush();
						fos.close();
						fos = null;
						numFiles++;
						fos = new FileOutputStream(new File(destFile.replace("<NUM>", numFiles+"")));
					}
				}
			}

			if (fos != null) {
				fos.flush();
				fos.close();
			}
			br.close();
			in.close();
			fstream.close();
			
			return numFiles;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Imports track points part by part, so each parse only holds one part's records in memory.
	 * The id map from ImportaTracceTestata must be filled on this instance first.
	 */
	public boolean ImportaTracceRighe() {
		boolean ret = true;
		String query = "";
		String campiTxt = "lat|lon|ele|acc|pdop|hdop|vdop|".replace('|', ',');
		String campiInt = "id_track|id_trkpt|time_ts|paused_ms".replace('|', ',');

		Hashtable<String, Hashtable<String, String>> hash;
		
		
		int numFiles = CreateTmpPartFile(m_tmpFolder + "/" + m_inputFile, "track_r");
		if (numFiles > 0) {
			// Must match the name pattern CreateTmpPartFile writes, with <NUM> replaced by 1
			// through numFiles.
			String partFile = m_tmpFolder + "/" + m_inputFile + "." + "track_r" + "_<NUM>.xml";
			m_db.ExecuteUpdate("delete from GpsTrkRighe where id_track in (select id_track from GpsTrkTesta where id_bici = " + m_idBici + ")");
			
			for (int i = 1; i <= numFiles; i++) {
				hash = m_xmlUtils.KnownTagsParser("track_r", partFile.replace("<NUM>", i + ""));
				if (hash != null) {
					Enumeration<String> enu = hash.keys();
					while (enu.hasMoreElements() && ret) {
						Hashtable<String, String> hashValues = hash.get(enu.nextElement());
						query = "insert into GpsTrkRighe (" + campiTxt + campiInt + ") values (";
						StringTokenizer tok = new StringTokenizer(campiTxt + campiInt, ",");
						while (tok.hasMoreTokens()) {
							String campo = tok.nextToken();
							// Fields missing from a record are stored as null, including id
							// fields.
							if (!hashValues.containsKey(campo)) {
								query += "null,";
								continue;
							}
							
							if (campo.equals("id_track")) {
								// Rewrites the file's track id to the id its header received in
								// ImportaTracceTestata.
								query += m_hashIdTracks.get(hashValues.get(campo)) + ",";
							} else if (campiInt.indexOf(campo) != -1) {
								query += ManageCRLF(hashValues.get(campo)) + ",";
							} else
								query += "'" + ManageCRLF(hashValues.get(campo)).replace("'", "''") + "',";
						}
						query = query.substring(0, query.length()-1) + ")";
						if (ret) ret = m_db.ExecuteUpdate(query);
					}
					hash.clear();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Adds waypoints whose exact lat/lon pair is not yet in Waypoints; existing coordinates are
	 * skipped. New ids are computed in SQL as max(id_wpt)+1, and every value is written quoted.
	 */
	public boolean ImportaWaypoints() {
		boolean ret = true;
		String query = "";
		String elencoCampi = "lat|lon|ele|time_ts|name|cmt|desc|sym".replace('|', ',');
		String lat, lon;
		Hashtable<String, Hashtable<String, String>> hash = m_xmlUtils.KnownTagsParser("wpt", 
				m_tmpFolder + "/" + m_inputFile);
		if (hash != null) {
			Enumeration<String> enu = hash.keys();
			while (enu.hasMoreElements() && ret) {
				Hashtable<String, String> hashValues = hash.get(enu.nextElement());
				lat = hashValues.get("lat");
				lon = hashValues.get("lon");
				if (m_db.ExecuteQuery("select 1 from Waypoints where lat = " + lat 
						+ " and lon = " + lon).size() == 0) {
					StringTokenizer tok = new StringTokenizer(elencoCampi, ","); 
					query = "insert into Waypoints (id_wpt, " + elencoCampi + ") select ifnull(max(id_wpt),0)+1,";
					while (tok.hasMoreTokens()) {
						String campo = tok.nextToken();
						query += "'" + ManageCRLF(hashValues.get(campo)).replace("'", "''") + "',";
					}
					query = query.substring(0, query.length()-1) + " from Waypoints";
					if (ret) ret = m_db.ExecuteUpdate(query);
				}
			}
			hash.clear();
		}
		return ret;
	}
	
	/**
	 * Links waypoints to tracks by finding the stored waypoint with the record's exact coordinates
	 * and the remapped track id. Records whose coordinates match no stored waypoint are skipped.
	 */
	public boolean ImportaWaypointsTracks() {
		boolean ret = true;
		
		String query = "";
		Hashtable<String, Hashtable<String, String>> hash = m_xmlUtils.KnownTagsParser("wpt_trk",
				m_tmpFolder + "/" + m_inputFile);
		String lat, lon, id_wpt;
		if (hash != null) {
			Enumeration<String> enu = hash.keys();
			while (enu.hasMoreElements() && ret) {
				Hashtable<String, String> hashValues = hash.get(enu.nextElement());
				lat = hashValues.get("lat");
				lon = hashValues.get("lon");
				ArrayList<Hashtable<String,String>> arr = m_db.ExecuteQuery("select id_wpt from Waypoints where lat = " + lat 
						+ " and lon = " + lon);
				if (arr.size() > 0) {
					// If several waypoints share the coordinates, the first row returned is used.
					id_wpt = arr.get(0).get("id_wpt");
					query = "insert into WaypointsTracks (id_wpt, id_track) values (" +  id_wpt + ","
						+ m_hashIdTracks.get(hashValues.get("id_track")) + ")";
					if (ret) ret = m_db.ExecuteUpdate(query);
				}
			}
			hash.clear();
		}
		return ret;
	}
	
}
