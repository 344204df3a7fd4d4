/*
 * Loads the data exported for one bike, read from a file in a temporary folder, into the database
 * reached through m_db. Each public Importa method reads one kind of record, either through
 * XMLUtils.KnownTagsParser, a SAX handler or a plain text read. It builds SQL insert text field by
 * field, usually after deleting the bike's matching rows, and runs it with m_db.ExecuteUpdate.
 * Callers set the bike id with setIdBici and the file name with setInputFile before each call. Id
 * maps are shared between methods: ImportaComponents fills hashImportedSpareIds for
 * ImportaMontaggiComponenti, ImportaAudioNotes fills hashImportedAudioNotes for
 * ImportaAudioNotesFiles, and the track header imports fill m_hashIdTracks for the track row and
 * waypoint track imports, so those calls must come in that order.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.util.Base64;

import it.obvaria.bikeactivitylib.beans.TrackHeadBean;
import it.obvaria.bikeactivitylib.beans.TrackRowBean;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.db.DBFoto;
import it.obvaria.bikeactivitylib.db.MileageUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the target bike id, the folder and file name, and the id maps between calls, so a single
 * instance has to run all the dependent imports of one bike.
 */
public class ImportBike {

	/**
	 * Database wrapper used for every query, every update and the Android context passed to
	 * helpers and logging.
	 */
	private DBClass m_db = null;
	/**
	 * Bike id that is pasted unquoted into every statement, so it has to be a numeric literal for
	 * that SQL to parse.
	 */
	private String m_idBici;
	/**
	 * Folder that is joined with "/" and m_inputFile to build the path of every file that is read.
	 */
	private String m_tmpFolder = "";
	private String m_inputFile = "";
	/**
	 * Created once in the constructor and reused by every KnownTagsParser call.
	 */
	private XMLUtils m_xmlUtils = null;

	// objects dealing with journeys
	final int MAX_PART_RECORDS = 750;
	/**
	 * Size of the read buffer, in characters, given to the BufferedReader in CreateTmpPartFile.
	 */
	private static final int BUFFER_SIZE = 16384;
	/**
	 * Marker that ManageCRLF turns back into a newline in text read from the export.
	 */
	private static final String CRLF = "!!CRLF!!";

	/**
	 * Maps each spare id read from the export to the id ImportaComponents gave it in this
	 * database. ImportaMontaggiComponenti reads it, so both must run on the same instance and in
	 * that order.
	 */
	Hashtable<String, String> hashImportedSpareIds = new Hashtable<String, String>();
	/**
	 * Stays null until ImportaAudioNotes runs, and ImportaAudioNotesFiles calls get on it, so that
	 * import must come first.
	 */
	Hashtable<String,String> hashImportedAudioNotes = null;
	/**
	 * Maps exported track ids to newly assigned ones. The header imports rebuild it, and the row
	 * and waypoint track imports translate id_track through it.
	 */
	Hashtable<String, String> m_hashIdTracks;
	/**
	 * Counter for new track ids in the SAX header import, seeded from the current maximum
	 * id_track.
	 */
	int idTrack = 0;
	/**
	 * Result flag kept as a field because the anonymous SAX handlers cannot assign a local of the
	 * enclosing method. Both SAX methods reset it to true when they start.
	 */
	boolean ret = true;

	/**
	 * Number of row selects waiting in queryRigheUnion. The SAX row import resets it to 0 after
	 * each batch of 500.
	 */
	public int numRigheUnion = 0;
	/**
	 * Insert text built up across SAX row callbacks, as one insert prefix followed by selects
	 * joined with " union ".
	 */
	StringBuffer queryRigheUnion = new StringBuffer();

	/**
	 * Only stores its arguments; the bike id and input file are set separately before any import.
	 */
	public ImportBike(DBClass db, String tmpFolder) {

		m_db = db;
		m_tmpFolder = tmpFolder;
		m_xmlUtils = new XMLUtils();
	}

	public void setIdBici(String idBici) {

		m_idBici = idBici;
	}

	/**
	 * Passes the value through MiscUtils.NullValue and then turns every CRLF marker into "\n", so
	 * exported multi-line notes get their line breaks back.
	 */
	private String ManageCRLF(String value) {

		return MiscUtils.NullValue(value).replace(CRLF, "\n");
	}

	/**
	 * File name relative to m_tmpFolder. It is read again by every import that parses it.
	 */
	public void setInputFile(String inputFile) {
		m_inputFile = inputFile;
	}

	/*
	 * importa una bici dall'xml al db
	 */
	public boolean ImportaBike() {

		// This local hides the field of the same name, so the SAX handlers never see this result.
		boolean ret = true;
		// KnownTagsParser returns one field map per "bike" record, keyed by a record id. A null
		// result skips the whole import and returns true.
		Hashtable<String, Hashtable<String, String>> hash_xml = m_xmlUtils
				.KnownTagsParser(m_db.getContext(), "bike", m_tmpFolder + "/" + m_inputFile);
		if (hash_xml != null) {
			Enumeration<String> keys = hash_xml.keys();
			// The loop stops after the first failed insert, and false is returned.
			while (keys.hasMoreElements() && ret) {
				String id_xml = (String) keys.nextElement();
				Hashtable<String, String> hashRow = hash_xml.get(id_xml);

				// The values are appended in this same token order, so the column list and the
				// value list stay aligned.
				String lista_valori = "id_taglia,id_utilizzo,id_tipologia,marca,modello,annoproduzione,annoacquisto,meseacquisto,costoacquisto,"
						+ "escursione_anteriore,escursione_posteriore,usatakm,usatamesi,peso,note,unique_bike_id,venduta,dismessa";

				// The bike id comes from setIdBici rather than from the export, so the row is
				// stored under the local bike.
				String sqlIns = "insert into ParcoBici (id_bici,"
						+ lista_valori + ") values (" + m_idBici + ",";

				StringTokenizer campi = new StringTokenizer(lista_valori, ",");
				while (campi.hasMoreTokens()) {
					String nomeCampo = campi.nextToken();
					// Columns starting with id_ are written without quotes, as numeric literals.
					if (nomeCampo.startsWith("id_")) {
						sqlIns += ManageCRLF(hashRow.get(nomeCampo)) + ",";
					} else if (hashRow.containsKey(nomeCampo)) {
						// Other fields that are present are quoted, with single quotes doubled.
						// For example it's becomes 'it''s'.
						sqlIns += "'" + ManageCRLF(hashRow.get(nomeCampo)).replace("'", "''") + "',";
					} else {
						// A text field missing from the record is stored as an empty string, not
						// null.
						sqlIns += "'',";
					}
				}

				// Drops the trailing comma left by the loop and closes the values list.
				sqlIns = sqlIns.substring(0, sqlIns.length() - 1) + ")";
				
				// Only the insert decides the result; the two updates after it are not checked.
				ret = m_db.ExecuteUpdate(sqlIns);
				// venduta and dismessa come in as '' when missing from the record. These updates
				// change them to '0' for this bike.
				m_db.ExecuteUpdate("update parcobici set venduta = '0' where venduta = '' and id_bici = " + m_idBici);
				m_db.ExecuteUpdate("update parcobici set dismessa = '0' where dismessa = '' and id_bici = " + m_idBici);
			}

			hash_xml.clear();
		}

		return ret;
	}

	/*
	 * importa componenti dall'xml al db
	 */
	public boolean ImportaComponents(boolean addTimestamps) {

		// Result of the last delete or insert; the first failure ends the loop.
		boolean ret = true;
		
		// Read once so that every component stamped in this call gets the same installation date
		// and time.
		Calendar calendar = MiscUtils.getCalendar();
		// Calendar.MONTH counts from zero, so March gives 2 and is stored as "3".
		String month = "" + (calendar.get(Calendar.MONTH) + 1);
		String year = "" + calendar.get(Calendar.YEAR);
		String day  = "" + calendar.get(Calendar.DAY_OF_MONTH);
		String hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
		String min  = "" + calendar.get(Calendar.MINUTE);
		
		// estraggo gli id ricambio gia' usati fuori da questa bici
		String sqlQuery = "select id_ricambio from elencoricambi " +
						  "union select id_ricambio from elencocomponenti where id_bici not in (" + m_idBici + ")";

		// Becomes a comma list such as "3,7,12" of spare ids in use outside this bike. Blank ids
		// are skipped.
		String listaIdRicambi = "";
		ArrayList<Hashtable<String, String>> rows = m_db.ExecuteQuery(sqlQuery);
		for (Hashtable<String, String> row : rows) {
			if (!row.get("id_ricambio").equals(""))
				listaIdRicambi += row.get("id_ricambio") + ",";
		}

		// With an empty list nothing is deleted. Otherwise this removes every MontaggiRicambio row
		// whose spare id is not among those in use outside this bike.
		if (!listaIdRicambi.equals("")) {
			listaIdRicambi = listaIdRicambi.substring(0, listaIdRicambi.length() - 1);
			sqlQuery = "delete from MontaggiRicambio where id_ricambio not in (" + listaIdRicambi + ")";
			m_db.ExecuteUpdate(sqlQuery);
		}


		// One field map per "component" record. If this is null, nothing further is inserted and
		// true is returned.
		Hashtable<String, Hashtable<String, String>> hashCompXml = m_xmlUtils
				.KnownTagsParser(m_db.getContext(), "component", m_tmpFolder
						+ "/" + m_inputFile);
		if (hashCompXml != null) {
			// Pipes around each id let indexOf match whole ids only: "3,7,12" becomes "|3|7|12|",
			// so looking for "|1|" does not match 12. An empty list becomes "||".
			listaIdRicambi = "|" + listaIdRicambi.replace(',', '|') + "|";
			Enumeration<String> keys = hashCompXml.keys();
			// Set when a record lacks giornomontaggio, oramontaggio or minutomontaggio, so one
			// repair pass runs after the loop.
			boolean needUpdate = false;
			while (keys.hasMoreElements() && ret) {
				String id_xml = (String) keys.nextElement();
				Hashtable<String, String> hashRow = hashCompXml.get(id_xml);

				// Column order here drives both the insert column list and the order in which
				// values are appended.
				String lista_valori = "id_componente,id_macrotipocomponente,"
						+ "vediinfo,vediattn,vedisost," + "annomontaggio,mesemontaggio,"
						+ "giornomontaggio,oramontaggio,minutomontaggio,"
						+ "usatokm,usatomesi,descrizione,marca,modello," + "dataacquisto,"
						+ "costoacquisto,componente_originale,timestamp,id_ricambio,tags";

				String sqlIns = "insert into ElencoComponenti (id_bici,"
						+ lista_valori + ") values (" + m_idBici + ",";
				StringTokenizer campi = new StringTokenizer(lista_valori, ",");
				// Used for the delete that makes a re-import replace the component rather than
				// duplicate it.
				String id_componente = hashRow.get("id_componente");
				String id_ricambio = "";

				// check and set id_ricambio
				if (hashRow.containsKey("id_ricambio")) {

					// An empty id_ricambio is left as is and later becomes SQL null.
					id_ricambio = hashRow.get("id_ricambio");
					if (!id_ricambio.equals("")) {
						// A non-numeric id throws NumberFormatException, which is not caught here.
						int i = Integer.valueOf(id_ricambio);
						// Increments the exported id until it is neither used outside this bike
						// nor already given out in this import. For example, 7 with "|3|7|8|"
						// tries 7 and 8 and settles on 9.
						boolean loop = true;
						while (loop) {
							String id = "|" + i + "|";
							if (listaIdRicambi.indexOf(id) != -1
									|| hashImportedSpareIds.containsValue(i+"")) {
								i++;
							} else {
								loop = false;
							}
						}
						// Keyed by the exported id, so ImportaMontaggiComponenti can turn the same
						// id into 9.
						hashImportedSpareIds.put(id_ricambio, i +"");
						// Overwrites the row so that the insert below writes the remapped id.
						hashRow.put("id_ricambio", i + "");
					}
				}

				while (campi.hasMoreTokens()) {

					String nomeCampo = campi.nextToken();

					// With addTimestamps, the timestamp is the current time in milliseconds
					// instead of the exported value.
					if (addTimestamps && nomeCampo.equals("timestamp")) {
						sqlIns += (new Date()).getTime() + ",";
					} 
					else if (addTimestamps && "annomontaggio, mesemontaggio, giornomontaggio, oramontaggio, minutomontaggio".indexOf(nomeCampo) != -1) {
						
						// Reached only with addTimestamps, for the five installation fields found
						// in the literal. Each one gets the part of the date and time read at the
						// start.
						if (nomeCampo.equals("annomontaggio"))
							sqlIns += year + ",";
						else if (nomeCampo.equals("mesemontaggio"))
							sqlIns += month + ",";
						else if (nomeCampo.equals("giornomontaggio"))
							sqlIns += day + ",";
						else if (nomeCampo.equals("oramontaggio"))
							sqlIns += hour + ",";
						else if (nomeCampo.equals("minutomontaggio"))
							sqlIns += min + ",";
					} 
					else if (nomeCampo.startsWith("id_")) {
						// Id fields that are absent or empty become SQL null; otherwise they are
						// written unquoted.
						sqlIns += ((hashRow.containsKey(nomeCampo) && !hashRow.get(nomeCampo).equals("")) ? hashRow
									.get(nomeCampo) : "null") + ",";
					} 
					else if (hashRow.containsKey(nomeCampo)) {
						// Present text fields are quoted with quotes doubled. Unlike the other
						// imports, the value is not passed through ManageCRLF here.
						sqlIns += "'" + hashRow.get(nomeCampo).replace("'", "''") + "',";
					} else {
						// missing day/hour/minute fields are set to null and flagged for a later update
						if (nomeCampo.equals("giornomontaggio") || nomeCampo.equals("oramontaggio") || nomeCampo.equals("minutomontaggio")) {
							// Day, hour and minute stay null for now and are filled in by the pass
							// after the loop.
							sqlIns += "null,";
							needUpdate = true;
						}
						else {
							// Any other field missing from the record is stored as null.
							sqlIns += "null,";
						}
					}
				}

				// Strips the trailing comma and closes the values list.
				sqlIns = sqlIns.substring(0, sqlIns.length() - 1) + ")";

				// Deletes this bike's component with the same id, so importing twice leaves one
				// row.
				String sqlDel = "delete from ElencoComponenti where id_bici = "
						+ m_idBici + " and id_componente = " + id_componente;

				// The insert runs only after a successful delete, and its result becomes the loop
				// result.
				ret = m_db.ExecuteUpdate(sqlDel);
				if (ret)
					ret = m_db.ExecuteUpdate(sqlIns);
			}
			
			// if a missing field was set in the previous steps, update the inserted components
			if (needUpdate) {
				// Runs once after all components, not for each row, and only if some time field
				// was missing.
				ImportUtils importUtils = new ImportUtils(m_db, true);
				importUtils.UpdateInsElencoComponenti(m_idBici);
			}

			// Clears the parsed map once the loop is done.
			hashCompXml.clear();
		}

		return ret;
	}

	/*
	 * importa audio notes dall'xml al db
	 */
	public boolean ImportaAudioNotes() {

		// Result of the last insert; the first failure ends the loop.
		boolean ret = true;
		Hashtable<String, Hashtable<String, String>> hash_xml = m_xmlUtils
				.KnownTagsParser(m_db.getContext(), "audio_note", m_tmpFolder + "/" + m_inputFile);
		if (hash_xml != null) {
			// Rebuilt on each call, mapping exported note ids to the ids given here.
			hashImportedAudioNotes = new Hashtable<String,String>();
			Enumeration<String> keys = hash_xml.keys();
			String idNote = "";
			// New note ids continue after the highest id_nota across the whole table. When maxid
			// comes back empty, the counter starts at 0, so the first note gets 1.
			ArrayList<Hashtable<String,String>> rows = m_db.ExecuteQuery("select max(id_nota) as maxid from NoteAudio");
			String maxid = DBUtils.getFirstValue(rows,"maxid");
			int id = 0;
			if (!maxid.equals(""))
				id = Integer.valueOf(maxid);
			while (keys.hasMoreElements() && ret) {
				String id_xml = (String) keys.nextElement();
				Hashtable<String, String> hashRow = hash_xml.get(id_xml);
				// Incremented before use, so with a maximum of 12 the notes get 13, 14 and so on.
				id++;
				
				String lista_valori = "id_nota,descNota,dataRec";
				// base64nota starts as an empty string. ImportaAudioNotesFiles fills it later from
				// the audio files.
				String sqlIns = "insert into NoteAudio (id_bici,base64nota,"
						+ lista_valori + ") values (" + m_idBici + ",'',";

				StringTokenizer campi = new StringTokenizer(lista_valori, ",");
				while (campi.hasMoreTokens()) {
					String nomeCampo = campi.nextToken();

					if (nomeCampo.equals("id_nota")) {
						
						// The exported id is kept only as the key of the map; the row gets the new
						// id.
						idNote = hashRow.get(nomeCampo);
						hashImportedAudioNotes.put(idNote,id + "");
						sqlIns += id + ",";
					} else if (nomeCampo.startsWith("id_")) {
						sqlIns += ManageCRLF(hashRow.get(nomeCampo)) + ",";
					} else {
						
						// descNota and dataRec are quoted, with their CRLF markers restored and
						// quotes doubled.
						sqlIns += "'" + ManageCRLF(hashRow.get(nomeCampo)).replace("'", "''") + "',";
					}
				}

				sqlIns = sqlIns.substring(0, sqlIns.length() - 1) + ")";
				// One insert per note; there is no delete, so existing notes stay.
				ret = m_db.ExecuteUpdate(sqlIns);
			}
			
			hash_xml.clear();
		}

		return ret;
	}

	/*
	 * importa montaggi ricambi dall'xml al db
	 */
	public boolean ImportaMontaggiComponenti() {

		// Result of the last delete or insert; the first failure ends the loop.
		boolean ret = true;
		// The pipe-separated list is turned into commas, giving both the column list and the order
		// of values.
		String listaCampi = ("id_ricambio|unique_bike_id|id_componente|"
				+ "ts_ultimo_smontaggio|usatokm|usatomesi")
				.replace('|', ',');
		// One field map per "installation" record; a null result leaves the table as it is.
		Hashtable<String, Hashtable<String, String>> hashXml = m_xmlUtils
				.KnownTagsParser(m_db.getContext(), "installation", m_tmpFolder
						+ "/" + m_inputFile);
		if (hashXml != null) {
			Enumeration<String> keys = hashXml.keys();

			while (keys.hasMoreElements() && ret) {
				String id_xml = (String) keys.nextElement();
				Hashtable<String, String> hashRow = hashXml.get(id_xml);

				String sqlIns = "insert into MontaggiRicambio (" + listaCampi
						+ ") values (";
				StringTokenizer campi = new StringTokenizer(listaCampi, ",");
				// Left untranslated; only the spare id is remapped.
				String id_componente = hashRow.get("id_componente");

				// Turns the exported spare id into the one assigned by ImportaComponents. An id
				// with no entry gives null, which string concatenation writes as the SQL literal
				// null.
				String id_ricambio = hashImportedSpareIds.get(hashRow.get("id_ricambio"));

				while (campi.hasMoreTokens()) {
					String nomeCampo = campi.nextToken();
					if (nomeCampo.equals("id_ricambio")) {
						// Writes the translated spare id, not the value from the record.
						sqlIns += id_ricambio + ",";
					} else if (nomeCampo.startsWith("id_")
						|| nomeCampo.startsWith("pdf_")) {
						// unique_bike_id and id_componente are written unquoted, with CRLF markers
						// restored.
						sqlIns += ManageCRLF(hashRow.get(nomeCampo)) + ",";
					} else {
						// ts_ultimo_smontaggio, usatokm and usatomesi are written quoted.
						sqlIns += "'" + ManageCRLF(hashRow.get(nomeCampo)).replace("'", "''") + "',";
					}
				}

				sqlIns = sqlIns.substring(0, sqlIns.length() - 1) + ")";

				// Removes the same component and spare pair first, so a re-import replaces the
				// installation row.
				String sqlDel = "delete from MontaggiRicambio where id_componente = "
						+ id_componente + " and id_ricambio = " + id_ricambio;

				ret = m_db.ExecuteUpdate(sqlDel);
				if (ret)
					ret = m_db.ExecuteUpdate(sqlIns);
			}

			hashXml.clear();
		}

		return ret;
	}

	/*
	 * importa note ricambi dall'xml al db
	 */
	public boolean ImportaNoteComponenti() {

		// Result of the last delete or insert; the first failure ends the loop.
		boolean ret = true;

		Hashtable<String, Hashtable<String, String>> hashXml = m_xmlUtils
				.KnownTagsParser(m_db.getContext(), "component_note", m_tmpFolder
						+ "/" + m_inputFile);
		if (hashXml != null) {
			Enumeration<String> keys = hashXml.keys();
			while (keys.hasMoreElements() && ret) {
				String id_xml = (String) keys.nextElement();
				Hashtable<String, String> hashRow = hashXml.get(id_xml);

				// Columns starting with id_ or pdf_ are written unquoted; titolo and nota are
				// quoted.
				String lista_valori = "id_componente,id_nota,titolo,nota,pdf_officina,pdf_bici";
				String sqlIns = "insert into NoteComponenti (id_bici,"
						+ lista_valori + ") values (" + m_idBici + ",";
				StringTokenizer campi = new StringTokenizer(lista_valori, ",");
				String id_componente = hashRow.get("id_componente");
				String id_nota = hashRow.get("id_nota");

				while (campi.hasMoreTokens()) {

					String nomeCampo = campi.nextToken();
					if (nomeCampo.startsWith("id_")
							|| nomeCampo.startsWith("pdf_")) {
						sqlIns += ManageCRLF(hashRow.get(nomeCampo)) + ",";
					} else {
						sqlIns += "'" + ManageCRLF(hashRow.get(nomeCampo)).replace("'", "''") + "',";
					}
				}

				sqlIns = sqlIns.substring(0, sqlIns.length() - 1) + ")";

				// The key is bike, component and note, so only the note being imported is
				// replaced.
				String sqlDel = "delete from NoteComponenti where id_bici = "
						+ m_idBici + " and id_componente = " + id_componente
						+ " and id_nota = " + id_nota;

				ret = m_db.ExecuteUpdate(sqlDel);
				if (ret)
					ret = m_db.ExecuteUpdate(sqlIns);
			}

			hashXml.clear();
		}

		return ret;
	}

	/*
	 * importa avvisi dall'xml al db
	 */
	public boolean ImportaAvvisi() {
		// Result of the last insert; the first failure ends the loop.
		boolean ret = true;

		Hashtable<String, Hashtable<String, String>> hashXml = m_xmlUtils
				.KnownTagsParser(m_db.getContext(), "message", m_tmpFolder + "/"
						+ m_inputFile);
		if (hashXml != null) {
			// Records which components have already had their alerts deleted in this call. That
			// way the delete runs before the first alert of a component and does not remove alerts
			// inserted earlier in the same loop.
			Hashtable<String,String> hashImported = new Hashtable<String,String>();
			Enumeration<String> keys = hashXml.keys();
			while (keys.hasMoreElements() && ret) {
				String id_xml = (String) keys.nextElement();
				Hashtable<String, String> hashRow = hashXml.get(id_xml);

				String idComp = hashRow.get("id_componente"); 
				if (!hashImported.containsKey(idComp)) {
					hashImported.put(idComp, "");
					// prima della prima insert cancello gli avvisi relativi a quel componente 
					String sqlDel = "delete from Avvisi where id_bici = " + m_idBici + " and id_componente = " + idComp;
					// The result of the delete is not checked, and only the inserts set ret.
					m_db.ExecuteUpdate(sqlDel);
				}
				
				String lista_valori = "id_scadenza,"
						+ "id_componente," + "tipoavviso," + "anno_avviso,"
						+ "mese_avviso," + "vita_mesi," + "vita_km," + "avviso,"
						+ "visto," + "anno_visto," + "mese_visto,"
						+ "giorno_visto," + "ora_visto,"
						+ "minuto_visto";

				// id_avviso comes from the SQL itself as the table maximum plus 1. On an empty
				// table, max is null and ifnull turns it into 0, so the first id is 1. Each insert
				// sees the rows added before it.
				String sqlIns = "insert into Avvisi (id_avviso, id_bici,"
						+ lista_valori + ") "
						+ "select distinct  ifnull(max(id_avviso),0)+1 , "
						+ m_idBici + ",";

				StringTokenizer campi = new StringTokenizer(lista_valori, ",");

				while (campi.hasMoreTokens()) {
					String nomeCampo = campi.nextToken();

					// A field that is missing from the record and whose name occurs in the
					// literal, such as ora_visto, gets "1". Every other value is read through
					// ManageCRLF and trimmed.
					String valore = ("giorno_visto, ora_visto, minuto_visto".indexOf(nomeCampo) != -1 && !hashRow.containsKey(nomeCampo)) ? 
							"1" : ManageCRLF(hashRow.get(nomeCampo)).trim();
					// Every value is quoted, ids included.
					sqlIns += "'" + valore.replace("'", "''") + "',";
				}

				// Adds the "from avvisi" clause that the select needs for its max.
				sqlIns = sqlIns.substring(0, sqlIns.length() - 1) + " from avvisi";
				ret = m_db.ExecuteUpdate(sqlIns);
			}

			hashImported.clear();
			hashXml.clear();
		}

		return ret;
	}

	/*
	 * importa custom alerts dall'xml al db
	 */
	public boolean ImportaAvvisiCustom() {
		
		// Result of the last delete or insert; the first failure ends the loop.
		boolean ret = true;

		Hashtable<String, Hashtable<String, String>> hashXml = m_xmlUtils.KnownTagsParser(m_db.getContext(), "custom_alert", m_tmpFolder
														+ "/" + m_inputFile);
		if (hashXml != null) {

			Enumeration<String> keys = hashXml.keys();
			while (keys.hasMoreElements() && ret) {
				String id_xml = (String) keys.nextElement();
				Hashtable<String, String> hashRow = hashXml.get(id_xml);

				String lista_valori = "id_componente,id_scadenza,valore,index_progress";
				// Only index_progress and valore are quoted; the id_ columns are written bare.
				String sqlIns = "insert into ScadenzeCustom (id_bici," + lista_valori + ") values (" + m_idBici + ",";
				
				StringTokenizer campi = new StringTokenizer(lista_valori, ",");
				String id_componente = hashRow.get("id_componente");
				String id_scadenza = hashRow.get("id_scadenza");

				while (campi.hasMoreTokens()) {
					String nomeCampo = campi.nextToken();
					if (nomeCampo.startsWith("id_")) {
						sqlIns += ManageCRLF(hashRow.get(nomeCampo)) + ",";
					} else {
						sqlIns += "'" + ManageCRLF(hashRow.get(nomeCampo)).replace("'", "''") + "',";
					}
				}

				sqlIns = sqlIns.substring(0, sqlIns.length() - 1) + ")";

				// Replaces any alert of this bike with the same component and alert id.
				String sqlDel = "delete from ScadenzeCustom where id_bici = "
						+ m_idBici + " and id_componente = " + id_componente
						+ " and id_scadenza = " + id_scadenza;

				// The insert runs only after the delete succeeds.
				ret = m_db.ExecuteUpdate(sqlDel);
				if (ret)
					ret = m_db.ExecuteUpdate(sqlIns);
			}

			hashXml.clear();
		}

		return ret;
	}

	// importa immagini della bici dai files
	public boolean ImportaBikeImage(Context context) {

		// Result of the last save; the first failure stops the scan of files.
		boolean ret = true;

		// leggo i nomi dei files esportati nella sd card
		String listaFiles = (new MiscUtils(context)).GetFileList(m_tmpFolder, ".jpg");
		// GetFileList returns the .jpg names in the folder, separated by "|".
		StringTokenizer tokens = new StringTokenizer(listaFiles, "|");
		// Created once and reused for every matching file.
		DBFoto dbFoto = new DBFoto(context, m_idBici);
		ImageUtils imgUtils = new ImageUtils(context);
		while (tokens.hasMoreTokens() && ret) {

			String file = tokens.nextToken();
			// Only names starting with "bike.jpg" are treated as the bike picture.
			if (file.startsWith("bike.jpg")) {

				MyLog.d(context, "importo " + file + " ...");
				// Reads the whole file into memory and saves it for this bike.
				ret = dbFoto.SalvaFotoBici(context, m_db, imgUtils.FileToBytes(m_tmpFolder + "/" + file), m_idBici);
			}
		}

		return ret;
	}

	// importa immagini componenti dai files
	public boolean ImportaComponentsImages(Context context) {

		// Result of the last save; the first failure stops the scan of files.
		boolean ret = true;

		// leggo i nomi dei files esportati nella sd card
		String listaFiles = (new MiscUtils(context)).GetFileList(m_tmpFolder, ".jpg");
		StringTokenizer tokens = new StringTokenizer(listaFiles, "|");
		DBFoto dbFoto = new DBFoto(context, m_idBici);
		ImageUtils imgUtils = new ImageUtils(context);
		while (tokens.hasMoreTokens() && ret) {

			String file = tokens.nextToken();
			if (file.startsWith("picture_")) {

				MyLog.d(context, "importo " + file + " ...");
				// The component id is the text between "picture_" and the first dot:
				// "picture_12.jpg" becomes "12".
				String id_comp = file.substring(0, file.indexOf(".")).replace("picture_", "").trim();
				// Saves the bytes under this bike and that component id as it appears in the
				// export.
				ret = dbFoto.SalvaFotoComponente(context, m_db, imgUtils.FileToBytes(m_tmpFolder + "/" + file), m_idBici, id_comp);
			}
		}

		return ret;
	}

	// importa audio notes dai files
	public boolean ImportaAudioNotesFiles() {

		// Result of the last update; the first failure stops the scan of files.
		boolean ret = true;

		// leggo i nomi dei files esportati nella sd card
		String listaFiles = (new MiscUtils(m_db.getContext())).GetFileList(m_tmpFolder, ".3gp");
		StringTokenizer tokens = new StringTokenizer(listaFiles, "|");
		ImageUtils imgUtils = new ImageUtils(m_db.getContext());
		while (tokens.hasMoreTokens() && ret) {
			String file = tokens.nextToken();
			if (file.startsWith("audionote_")) {
				MyLog.d(m_db.getContext(), "importo " + file + " ...");
				// "audionote_4.3gp" gives "4", the note id used in the export.
				String id_audionote = file.substring(0, file.indexOf(".")).replace("audionote_", "").trim();
				// id della nota assegnato in fase di import
				id_audionote = hashImportedAudioNotes.get(id_audionote);
				// compongo la query x salvare l'audio
				String sqlAudio = "update NoteAudio set " +
							  "base64nota = '"+ 
 							  Base64.encodeToString(imgUtils.FileToBytes(m_tmpFolder + "/" + file), Base64.DEFAULT) 
								+ "' where id_bici = " + m_idBici + " and id_nota = " + id_audionote;
				// The whole file goes into the SQL string as Base64. Its alphabet has no single
				// quote, so the text needs no escaping. With the DEFAULT flag, line breaks are
				// added to the encoded text.
				ret = m_db.ExecuteUpdate(sqlAudio);
			}
		}

		return ret;
	}
	
	// importa percorrenze dal file
	public boolean ImportaPercorrenze() {
		
		// Hands the bike id and the full input path to MileageUtils.importFile and returns its
		// result.
		MileageUtils imp = new MileageUtils(m_db);
		return imp.importFile(m_idBici, m_tmpFolder + "/" + m_inputFile, 0);
	}

	/**
	 * Rebuilds the mileagelog rows of this bike from a text file read by MiscUtils.ReadFile, one
	 * token per record.
	 */
	public boolean ImportaMileageLog() {
		
		boolean ret = true;
		// esempio: 2012;6;590,00;1343772305|2012;9;1443,40;1346042650|
		StringTokenizer token = MiscUtils.ReadFile(m_tmpFolder + "/" + m_inputFile);
		// Kept local, so every statement below uses the id as it was on entry.
		String idBike = m_idBici;

		// cancello tutte le percorrenze salvate sulla bici
		String query = "delete from mileagelog where id_bici = " + idBike;
		// Runs before any record is read, so a failure later leaves the bike with only the rows
		// inserted up to that point.
		m_db.ExecuteUpdate(query);
		
		try 
		{
			while (token.hasMoreTokens() && ret) 
			{
				// An empty record is skipped and does not stop the loop.
				String strLine = token.nextToken();
				// riga vuota?
				if (strLine.equals("")) {
					
					continue;
				}
				// uso | come separatore e tolgo gli spazi
				strLine = strLine.replace(";", "|").replace(" ", "");
				// sostituisco eventuali campi vuoti, ex: ||| con |0|0|0|
				while (strLine.indexOf("||") != -1) 
					strLine = strLine.replace("||", "|0|");

				// Padding is needed because StringTokenizer skips empty tokens. For example,
				// "2012;9;;1346042650" becomes "2012|9||1346042650" and then
				// "2012|9|0|1346042650", so the timestamp stays fourth.
				StringTokenizer tok = new StringTokenizer(strLine, "|");
				// anno, mese, km and timestamp are required. A shorter record throws
				// NoSuchElementException, which the catch below turns into false.
				String anno = tok.nextToken();
				String mese = tok.nextToken();
				// A decimal comma becomes a point, so "590,00" is written as the numeric literal
				// 590.00.
				String km = tok.nextToken().replace(',', '.');
				String timestamp = tok.nextToken();
				// fromgps, elevpos and elevneg are optional trailing fields and default to 0.
				String fromgps = "0";
				String elevpos = "0";
				String elevneg = "0";
				if (tok.hasMoreTokens())
					fromgps = tok.nextToken();
				if (tok.hasMoreTokens())
					elevpos = tok.nextToken();
				if (tok.hasMoreTokens())
					elevneg = tok.nextToken();

				query = "insert into mileagelog (id_bici, anno, mese, km, timestamp,fromgps,elevpos,elevneg) "
						+ "values ("+ idBike  +", "+ anno +", "+ mese +", "+ km +", "+ timestamp + "," +
							fromgps + "," + elevpos + "," + elevneg + ")";

				ret = m_db.ExecuteUpdate(query);
			}
		}
		catch (Exception ex) {

			// Any exception ends the import with false; rows inserted before it stay.
			ret = false;
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
		}

		return ret;
	}

	public boolean ImportaTracceTestataSaxParser() {
		
		// Resets the shared flag, which the handler sets to false on a failed insert.
		ret = true;
		
		String query = "delete from GpsTrkTesta where id_bici = " + m_idBici;
		// Deletes all of this bike's headers before parsing; this happens even when parsing fails
		// later.
		m_db.ExecuteUpdate(query);

		// A fresh map, so ids left from an earlier import cannot be used by mistake.
		m_hashIdTracks = new Hashtable<String, String>();
		
		// New ids continue after the highest id_track left in the table after the delete.
		ArrayList<Hashtable<String,String>> rows = m_db.ExecuteQuery("select max(id_track) as maxid from GpsTrkTesta");
		String maxid = DBUtils.getFirstValue(rows,"maxid");
		if (!maxid.equals(""))
			idTrack = Integer.valueOf(maxid);
		
		try {
			// SAX callbacks build one TrackHeadBean per track_h element and insert it when the
			// element closes.
			DefaultHandler handler = new DefaultHandler() {

			    // Replaced at each track_h start; the setters below fill the current bean.
			    TrackHeadBean headBean = null;

			    // True only between the start and the end of a track_h, so tags with the same
			    // names elsewhere are ignored.
			    boolean isOnTag = false;
			    boolean id_track = false;
			    boolean start_time_ts = false;
			    boolean end_time_ts = false;
			    boolean paused_ms = false;
			    boolean maxlat = false;
			    boolean maxlon = false;
			    boolean minlat = false;
			    boolean minlon = false;
			    boolean name = false;
			    boolean description = false;
			    boolean distance_km = false;
			    boolean maxele = false;
			    boolean minele = false;
			    boolean elevpos = false;
			    boolean elevneg = false;
			    boolean added_mileage = false;
			    boolean favorite = false;
			    boolean tags = false;
			    boolean sent_to_strava = false;
			    
			    // Gathers the text of the open child element until its end tag.
			    StringBuffer buffer = new StringBuffer();

			    @Override
			    public void startElement(String uri, String localName, String qName, Attributes attributes)
							    	throws SAXException {
			    	
			    	// Every flag is cleared at each start tag, so only the most recently opened
			    	// child collects text.
			    	id_track = false;
				    start_time_ts = false;
				    end_time_ts = false;
				    paused_ms = false;
				    maxlat = false;
				    maxlon = false;
				    minlat = false;
				    minlon = false;
				    name = false;
				    description = false;
				    distance_km = false;
				    maxele = false;
				    minele = false;
				    elevpos = false;
				    elevneg = false;
				    added_mileage = false;
				    favorite = false;
				    tags = false;
				    sent_to_strava = false;

			        if(qName.equals("track_h")) {
			            
			           isOnTag = true;
			           headBean = new TrackHeadBean();
			        }
					else if (qName.equals("id_track") && isOnTag) {	            
		           		id_track = true;
					}
					else if (qName.equals("start_time_ts") && isOnTag) {	            
			            start_time_ts = true;
					}
					else if (qName.equals("end_time_ts") && isOnTag) {	            
			            end_time_ts = true;
					}
					else if (qName.equals("paused_ms") && isOnTag) {	            
			            paused_ms = true;
					}
					else if (qName.equals("maxlat") && isOnTag) {	            
			            maxlat = true;
					}
					else if (qName.equals("maxlon") && isOnTag) {	            
			            maxlon = true;
					}
					else if (qName.equals("minlat") && isOnTag) {	            
			            minlat = true;
					}
					else if (qName.equals("minlon") && isOnTag) {	            
			            minlon = true;
					}
					else if (qName.equals("name") && isOnTag) {	            
		            	name = true;
					}
					else if (qName.equals("description") && isOnTag) {	            
		            	description = true;
					}
					else if (qName.equals("distance_km") && isOnTag) {	            
		            	distance_km = true;
					}
					else if (qName.equals("maxele") && isOnTag) {	            
		            	maxele = true;
					}
					else if (qName.equals("minele") && isOnTag) {	            
		            	minele = true;
					}
					else if (qName.equals("elevpos") && isOnTag) {	            
		            	elevpos = true;
					}
					else if (qName.equals("elevneg") && isOnTag) {	            
		            	elevneg = true;
					}
					else if (qName.equals("added_mileage") && isOnTag) {	            
		            	added_mileage = true;
					}
					else if (qName.equals("favorite") && isOnTag) {	            
		            	favorite = true;
					}
					else if (qName.equals("tags") && isOnTag) {	            
		            	tags = true;
					}
					else if (qName.equals("sent_to_strava") && isOnTag) {	            
		            	sent_to_strava = true;
					}
			    }

			    @Override
			    public void endElement(String uri, String localName, String qName)
			    		throws SAXException {

			        // A closing track_h turns the finished bean into one insert.
			        if(qName.equals("track_h") && isOnTag){
			            
				        isOnTag = false;
				         
				        String strSql = GetHeadInsert(headBean);

				        // A failed insert sets the shared flag to false, but parsing and later
				        // inserts go on.
				        if (!m_db.ExecuteUpdate(strSql)) {
				        	
				        	ret = false;
				        }
				        
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("id_track") && isOnTag){
			            
				        // Gives the track a new id and records it. For example, a table maximum of
				        // 40 and an exported id 7 give 41, and "7" maps to "41".
				        id_track = false;
				        
				        // assign a new id_track and remember the mapping from the imported one
						idTrack++;
						m_hashIdTracks.put(buffer.toString(), idTrack+"");
						headBean.setId_track(idTrack+"");
				         
				        buffer = new StringBuffer();
			        }
			        else if(qName.equals("name") && isOnTag){
			            
				        name = false;
				        // Each child end copies the buffer into the bean and starts a new buffer,
				        // because characters keeps appending to it.
				        headBean.setName(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("start_time_ts") && isOnTag){
			            
				        start_time_ts = false;
				        headBean.setStart_time_ts(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("end_time_ts") && isOnTag){
			            
				        end_time_ts = false;
				        headBean.setEnd_time_ts(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("paused_ms") && isOnTag){
			            
				        paused_ms = false;
				        headBean.setPaused_ms(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("distance_km") && isOnTag){
			            
				        distance_km = false;
				        headBean.setDistance_km(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("maxlat") && isOnTag){
			            
				        maxlat = false;
				        headBean.setMaxlat(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("maxlon") && isOnTag){
			            
				        maxlon = false;
				        headBean.setMaxlon(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("minlat") && isOnTag){
			            
				        minlat = false;
				        headBean.setMinlat(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("minlon") && isOnTag){
			            
				        minlon = false;
				        headBean.setMinlon(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("description") && isOnTag){
			            
				        description = false;
				        headBean.setDescription(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("maxele") && isOnTag){
			            
				        maxele = false;
				        headBean.setMaxele(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("minele") && isOnTag){
			            
				        minele = false;
				        headBean.setMinele(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("elevpos") && isOnTag){
			            
				        elevpos = false;
				        headBean.setElevpos(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("elevneg") && isOnTag){
			            
				        elevneg = false;
				        headBean.setElevneg(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("added_mileage") && isOnTag){
			            
				        added_mileage = false;
				        headBean.setAdded_mileage(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("favorite") && isOnTag){
			            
				        favorite = false;
				        headBean.setFavorite(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("tags") && isOnTag){
					           
				        tags = false;
				        headBean.setTags(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("sent_to_strava") && isOnTag){
				           
				        sent_to_strava = false;
				        headBean.setSent_to_strava(buffer.toString());
				        buffer = new StringBuffer();
				    }
			    }

				// Builds one insert. Ids, times, distance, added_mileage and favorite are written
				// unquoted; the other fields are quoted, and only name, description and tags have
				// their quotes doubled.
				private String GetHeadInsert(TrackHeadBean b) 
				{
					String sqlHead = "";
					sqlHead += "insert into GpsTrkTesta (id_bici,"
						+ "id_track,start_time_ts,end_time_ts,paused_ms,distance_km,added_mileage,favorite"
						+ ","
						+ "maxlat,maxlon,minlat,minlon,name,description,maxele,minele,elevpos,elevneg,tags,sent_to_strava"
						+ ")";
		
					sqlHead += " values (";
		
					sqlHead += m_idBici + ","
					+ b.getId_track() + ","
					+ b.getStart_time_ts() + ","
					+ b.getEnd_time_ts() + ","
					+ b.getPaused_ms() + ","
					+ b.getDistance_km() + ","
					+ b.getAdded_mileage() + ","
					+ b.getFavorite() + ","
					;
		
					sqlHead += 
						"'"+ b.getMaxlat() + "',"
						+ "'"+ b.getMaxlon() + "',"
						+ "'"+ b.getMinlat() + "',"
						+ "'"+ b.getMinlon() + "',"
						+ "'"+ b.getName().replace("'", "''") + "',"
						+ "'"+ b.getDescription().replace("'", "''") + "',"
						+ "'"+ b.getMaxele() + "',"
						+ "'"+ b.getMinele() + "',"
						+ "'"+ b.getElevpos() + "',"
						+ "'"+ b.getElevneg() + "',"
						+ "'"+ b.getTags().replace("'", "''") + "',"
						+ "'"+ b.getSent_to_strava() + "'"
						;
		
					sqlHead += ")";
					return sqlHead;
				}

			    // SAX may deliver an element's text in several pieces, so they are appended
			    // instead of assigned.
			    @Override
			    public void characters(char[] ch, int start, int length)
			    		throws SAXException {

		    		// controllo gli eventi solo se sono al'interno di un tag di nostro interesse
		    		if (isOnTag && (id_track || start_time_ts || end_time_ts || paused_ms
			    		|| maxlat || maxlon || minlat || minlon || name || description || distance_km 
			    		|| maxele || minele || elevpos || elevneg || added_mileage || favorite 
			    		|| tags || sent_to_strava ))
					{
			    		buffer.append(new String(ch,start,length));
					}
			    }
			};

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader rd;
			rd = parser.getXMLReader();
			// With namespaces turned off, qName is the tag exactly as written, which is what the
			// handlers compare against.
			rd.setFeature("http://xml.org/sax/features/namespaces", false);
			rd.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			rd.setContentHandler(handler);
			
			InputSource inputSource = new InputSource(new FileInputStream(new File(m_tmpFolder +  "/" + m_inputFile)));
			// Declares the byte stream as UTF-8 to the parser.
			inputSource.setEncoding("UTF-8");
			rd.parse(inputSource);
		}
		catch (SAXException | ParserConfigurationException | IOException e) {

			// Parser and I/O errors end the import with false; headers inserted before the error
			// stay.
			ret = false;
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}
		
		return ret;
	}
	
	/**
	 * Imports the track_h headers through KnownTagsParser, giving each one a new id and recording
	 * the mapping in m_hashIdTracks.
	 */
	public boolean ImportaTracceTestataKnownTagsParser() {
	
		boolean ret = true;

		// Text columns, written quoted with CRLF markers restored.
		String columns = "maxlat|maxlon|minlat|minlon|name|description|maxele|minele|elevpos|elevneg|tags|sent_to_strava".replace('|', ',');

		// assign new ids to imported journeys
		String columns2 = "id_track|start_time_ts|end_time_ts|paused_ms|distance_km|added_mileage|favorite".replace('|', ',');
		// One field map per track_h record. If this is null, no delete happens and true is
		// returned.
		Hashtable<String, Hashtable<String, String>> xmlHash = m_xmlUtils.KnownTagsParser(m_db.getContext(), "track_h", m_tmpFolder + "/" + m_inputFile);
		if (xmlHash != null) {
			
			// cancello le precedenti tracce della bici
			String query = "delete from GpsTrkTesta where id_bici = " + m_idBici;
			// Old headers of the bike are deleted only once parsing has produced a map.
			m_db.ExecuteUpdate(query);

			m_hashIdTracks = new Hashtable<String, String>();
			
			Enumeration<String> keys = xmlHash.keys();
			// This local hides the idTrack field, so the SAX import's counter is not touched.
			int idTrack = 0;
			// Read after the delete, so new ids continue after the highest id left in the table.
			String maxid = DBUtils.getFirstValue(m_db.ExecuteQuery("select max(id_track) as maxid from GpsTrkTesta"),"maxid");
			if (!maxid.equals(""))
				idTrack = Integer.valueOf(maxid);
					
			while (keys.hasMoreElements() && ret) {

				// One new id per record, assigned before the columns are written.
				idTrack++;
				String idXml = (String) keys.nextElement();
				Hashtable<String, String> hashRow = xmlHash.get(idXml);

				String sqlIns = "insert into GpsTrkTesta (id_bici,"
								+ columns + "," + columns2 + ") values (" + m_idBici + ",";
				StringTokenizer campi = new StringTokenizer(columns + "," + columns2, ",");
				while (campi.hasMoreTokens()) 
				{
					String nomeCampo = campi.nextToken();
					if (nomeCampo.equals("id_track")) 
					{
						sqlIns += idTrack + ",";
						// Records which new id the exported id got, for the row and waypoint track
						// imports.
						m_hashIdTracks.put(hashRow.get(nomeCampo), idTrack+"");
					}
					else 
					{
						// Numeric columns from columns2 that are absent or empty become null;
						// otherwise they are written unquoted.
						if (columns2.indexOf(nomeCampo) != -1) 
							sqlIns += (hashRow.containsKey(nomeCampo) && !hashRow.get(nomeCampo).equals("") ? hashRow.get(nomeCampo) : "null") + ",";
						else 
							sqlIns += "'" + ManageCRLF(hashRow.get(nomeCampo)).replace("'", "''") + "',";
					}
				}

				// Drops the trailing comma and closes the values list.
				sqlIns = sqlIns.substring(0, sqlIns.length() - 1) + ")";

				if (ret)
					ret = m_db.ExecuteUpdate(sqlIns);
			}

			xmlHash.clear();
		}

		return ret;
	}

	/**
	 * Copies every record element of a large export into numbered part files, each wrapped in an
	 * export and track_rows header so it can be parsed alone. Returns the number of part files, or
	 * 0 after any exception.
	 */
	private int CreateTmpPartFile(String originalInputFile, String recordName)
	{
		// Gives names such as "<input>.track_r_1.xml", "<input>.track_r_2.xml", and so on.
		String TMP_FILE = originalInputFile + "." + recordName + "_<NUM>.xml";
		try {

		    FileInputStream fstream = new FileInputStream(originalInputFile);

		    int count = 1;
		    // The first part file is opened before any line is read, so at least one part always
		    // exists.
		    FileOutputStream fos = new FileOutputStream(new File(TMP_FILE.replace("<NUM>", "" + count)));
		    
			// write file header
			fos.write(("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?> " + 
					System.getProperty("line.separator")).getBytes());
			fos.write(("<export> " + System.getProperty("line.separator")).getBytes());
			fos.write(("  <track_rows> " + System.getProperty("line.separator")).getBytes());

		    String line;
		    boolean startRow = false;
		    int numRows = 0;
		    
		    DataInputStream in  = new DataInputStream(fstream);
		    BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"), BUFFER_SIZE);
		    // Works line by line, so a record is copied only if its opening and closing tags begin
		    // and end whole lines of text. Lines outside records are skipped.
		    while ((line = br.readLine()) != null)   
		    {
		      // Starts copying from the line that holds the opening tag.
		      if (line.contains("<" + recordName + ">")) 
		      {
		    	  startRow = true;
		      }
		      
		      if (startRow)
		    	  fos.write((line + System.getProperty("line.separator")).getBytes());

		      // A closing tag ends the record; if no record was open, the line is ignored.
		      if (line.contains("</" + recordName + ">")) 
		      {
		    	  if (!startRow) {
		    		  
		    		  continue;
		    	  }

		    	  // Counts finished records in the current part file.
		    	  numRows++;
		    	  
			      // close the current part file and start a new one
			      if (numRows > MAX_PART_RECORDS) 
			      {
			    	  // The check runs after the record has been written, so every full part holds
			    	  // 751 records (MAX_PART_RECORDS + 1) before a new part starts.
			    	  numRows = 0;
		    		  fos.write(("</track_rows>" + System.getProperty("line.separator")).getBytes());
			    	  fos.write(("</export>" + System.getProperty("line.separator")).getBytes());
			    	  fos.flush();
			    	  fos.close();
			    	  count++;
			    	  
			    	  // The new part gets the same header as the first one.
			    	  fos = new FileOutputStream(new File(TMP_FILE.replace("<NUM>", "" + count)));
			    	  fos.write(("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?> " + 
							System.getProperty("line.separator")).getBytes());
					  fos.write(("<export> " + System.getProperty("line.separator")).getBytes());
					  fos.write(("  <track_rows> " + System.getProperty("line.separator")).getBytes());
			      }

			      // Lines after the closing tag are not copied until the next opening tag.
			      startRow = false;
		      }
		    }

		    // Closes the last part even when it is empty, which happens when the total count is an
		    // exact multiple of 751.
		    fos.write(("</track_rows>" + System.getProperty("line.separator")).getBytes());
	    	fos.write(("</export>" + System.getProperty("line.separator")).getBytes());
	    	fos.flush();
	    	fos.close();

		    br.close();
		    in.close();
		    fstream.close();
	    
			// count equals the highest part number written, which callers loop up to.
			return count;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			SuperExceptionHandler.LogException(m_db.getContext(), ex);
		}
		
		// Zero tells callers that the split failed, and they then skip the import.
		return 0;
	}

	/**
	 * Streams track_r rows with SAX and inserts them in batches of up to 500 selects joined by
	 * union, translating id_track through m_hashIdTracks.
	 */
	public boolean ImportaTracceRigheUnionSaxParserSingleFile()
	{
		// Resets the shared flag that the handler sets on a failed batch.
		ret = true;

		// Removes the rows of every track whose id is currently listed in GpsTrkTesta for this
		// bike.
		String query = "delete from GpsTrkRighe where id_track in (select id_track from GpsTrkTesta where id_bici = " + m_idBici + ")";
		m_db.ExecuteUpdate(query);

		try {

			// Builds one TrackRowBean per track_r and adds it to the pending batch.
			DefaultHandler handler = new DefaultHandler() {
				
			    TrackRowBean rowBean = null;

			    boolean isOnTag = false;
			    boolean id_track = false;
			    boolean id_trkpt = false;
			    boolean time_ts = false;
			    boolean paused_ms = false;

			    boolean lat = false;
			    boolean lon = false;
			    boolean ele = false;
			    boolean acc = false;
			    boolean pdop = false;
			    boolean hdop = false;
			    boolean vdop = false;

			    StringBuffer buffer = new StringBuffer();

			    @Override
			    public void startElement(String uri, String localName, String qName, Attributes attributes)
							    	throws SAXException {

			        // Opening a track_r starts a new bean; its children are read only inside it.
			        if(qName.equals("track_r")) {
			            
			           isOnTag = true;
			           rowBean = new TrackRowBean();
			        }
					else if (qName.equals("id_track") && isOnTag) {	            
		           		id_track = true;
					}
					else if (qName.equals("id_trkpt") && isOnTag) {	            
			            id_trkpt = true;
					}
					else if (qName.equals("time_ts") && isOnTag) {	            
			            time_ts = true;
					}
					else if (qName.equals("paused_ms") && isOnTag) {	            
			            paused_ms = true;
					}
					else if (qName.equals("lat") && isOnTag) {	            
			            lat = true;
					}
					else if (qName.equals("lon") && isOnTag) {	            
		            	lon = true;
					}
					else if (qName.equals("ele") && isOnTag) {	            
			            ele = true;
					}
					else if (qName.equals("acc") && isOnTag) {	            
			            acc = true;
					}
					else if (qName.equals("pdop") && isOnTag) {	            
		            	pdop = true;
					}
					else if (qName.equals("hdop") && isOnTag) {	            
		            	hdop = true;
					}
					else if (qName.equals("vdop") && isOnTag) {	            
		            	vdop = true;
					}
			    }

			    @Override
			    public void endElement(String uri, String localName, String qName)
			    		throws SAXException {

			        // Closing a track_r adds its select to the pending batch.
			        if(qName.equals("track_r") && isOnTag){
			            
				        isOnTag = false;

				        // After a failure, rows are no longer buffered, but parsing goes on to the
				        // end.
				        if (ret) {
							// Incremented before GetRowInsert, so a count of 1 marks the first
							// select of a batch.
							numRigheUnion++;
				            
				            queryRigheUnion.append(GetRowInsert(rowBean));
				            
				            // The 500th row sends the whole "insert ... select ... union select
				            // ..." statement. For example, rows 1 to 499 are each followed by "
				            // union ", and row 500 completes the statement.
				            if (numRigheUnion == 500) {
					            
				        		MyLog.d(m_db.getContext(), "inserting 500 rows ...");
				            	
					            if (!m_db.ExecuteUpdate(queryRigheUnion.toString())) {
	
					            	ret = false;
					            }
					            
					            // Starting again at 0 makes the next row open a new insert.
					            queryRigheUnion = new StringBuffer();
					            numRigheUnion = 0;
				            }
							else {
								// The separator is added after each row except the 500th, so
								// unfinished batches end with " union ".
								queryRigheUnion.append(" union ");
							}
				        }

				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("id_track") && isOnTag){
			            
				        id_track = false;
				        rowBean.setId_track(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("id_trkpt") && isOnTag){
			            
				        id_trkpt = false;
				        rowBean.setId_trkpt(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("time_ts") && isOnTag){
			            
				        time_ts = false;
				        rowBean.setTime_ts(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("paused_ms") && isOnTag){
			            
				        paused_ms = false;
				        rowBean.setPaused_ms(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("lat") && isOnTag){
			            
				        lat = false;
				        rowBean.setLat(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("lon") && isOnTag){
			            
				        lon = false;
				        rowBean.setLon(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("ele") && isOnTag){
			            
				        ele = false;
				        rowBean.setEle(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("acc") && isOnTag){
			            
				        acc = false;
				        rowBean.setAcc(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("pdop") && isOnTag){
			            
				        pdop = false;
				        rowBean.setPdop(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("hdop") && isOnTag){
			            
				        hdop = false;
				        rowBean.setHdop(buffer.toString());
				        buffer = new StringBuffer();
				    }
			        else if(qName.equals("vdop") && isOnTag){
			            
				        vdop = false;
				        rowBean.setVdop(buffer.toString());
				        buffer = new StringBuffer();
				    }
			    }

				// The first select of a batch carries the insert prefix and column aliases; later
				// selects are bare values. UNION removes duplicate rows, so identical points
				// collapse into one.
				private String GetRowInsert(TrackRowBean b) 
				{
					String sqlDef = "";
					if (numRigheUnion == 1) {
						sqlDef += "insert into GpsTrkRighe (";
						sqlDef += "id_track,id_trkpt,time_ts,paused_ms"
							+ ","
							+ "lat,lon,ele,acc,pdop,hdop,vdop"
							+ ") ";
					}
					sqlDef += " select ";

					if (numRigheUnion == 1) {
			           // id_track is translated through m_hashIdTracks, so a header import must
			           // already have run. An unknown id is written as the literal null.
			           sqlDef += 
							  m_hashIdTracks.get(b.getId_track()) + " as id_track,"
							+ b.getId_trkpt() + " as id_trkpt,"
							+ b.getTime_ts() + " as time_ts,"
							+ b.getPaused_ms() + " as paused_ms,"
	
							+ "'"+ b.getLat() + "' as lat,"
							+ "'"+ b.getLon() + "' as lon,"
							+ "'"+ b.getEle() + "' as ele,"
							+ "'"+ b.getAcc() + "' as acc,"
							+ "'"+ b.getPdop() + "' as pdop,"
							+ "'"+ b.getHdop() + "' as hdop,"
							+ "'"+ b.getVdop() + "' as vdop"
							;
					}
					else {
						sqlDef += 
							  m_hashIdTracks.get(b.getId_track()) + ","
							+ b.getId_trkpt() + ","
							+ b.getTime_ts()+ ","
							+ b.getPaused_ms() + ","
	
							+ "'"+ b.getLat() + "',"
							+ "'"+ b.getLon() + "',"
							+ "'"+ b.getEle() + "',"
							+ "'"+ b.getAcc() + "',"
							+ "'"+ b.getPdop() + "',"
							+ "'"+ b.getHdop() + "',"
							+ "'"+ b.getVdop() + "'"
							;
					}
					
					return sqlDef;
				}

			    @Override
			    public void characters(char[] ch, int start, int length)
			    		throws SAXException {

		    		// controllo gli eventi solo se sono al'interno di un tag di nostro interesse
		    		if (isOnTag && (id_track || id_trkpt || time_ts || paused_ms 
		    				|| lat || lon || ele || acc || pdop || hdop || vdop)) 
		    		{
		    			// Text arriving in pieces is joined here until the end tag.
		    			buffer.append(new String(ch,start,length));
					}
			    }
			    
			};

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader rd;
			rd = parser.getXMLReader();
			rd.setFeature("http://xml.org/sax/features/namespaces", false);
			rd.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			rd.setContentHandler(handler);
			
			// Logged before opening, so the path appears in the log even if the open fails.
			MyLog.d(m_db.getContext(), "opening " + m_tmpFolder +  "/" + m_inputFile + " ...");
			InputSource inputSource = new InputSource(new FileInputStream(new File(m_tmpFolder +  "/" + m_inputFile)));
			inputSource.setEncoding("UTF-8");
			rd.parse(inputSource);

			// inserisco eventuali righe non inserite
			if (queryRigheUnion.length() > 0) {
				
				// Sends the final partial batch left after parsing.
				MyLog.d(m_db.getContext(), "inserting remaining rows ...");
				String sqlInsert = queryRigheUnion.toString();
				// Removes the trailing " union ", 7 characters, left by the last buffered row.
				if (sqlInsert.endsWith(" union "))
					sqlInsert = sqlInsert.substring(0, sqlInsert.length() - 7);

	            if (!m_db.ExecuteUpdate(sqlInsert)) {

	            	ret = false;
	            }
			}
		}
		catch (SAXException | ParserConfigurationException | IOException e) {

			// The file path is logged together with the error.
			ret = false;
			MyLog.e(m_db.getContext(), "in file: " + m_tmpFolder + "/" + m_inputFile);
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}

		return ret;
	}

	/*
	 * importa tracce righe dall'xml al db
	 */
	public boolean ImportaTracceRigheUnionKnownTagsParser() {

		// Result of the batch inserts; the first failure stops the loops.
		boolean ret = true;
		// Holds the selects of the current batch, joined by " UNION ".
		StringBuffer sqlQuery = new StringBuffer();

		// insert part
		String insertPart = "insert into GpsTrkRighe (";
		// Column order has to match the order in which lista_valori fills each select.
		insertPart += "lat,lon,ele,acc,pdop,hdop,vdop,"
				   + "id_track,id_trkpt,time_ts,paused_ms"
				   + ")";
		insertPart += " ";

		// creo dei nuovi files xml di max MAX_PART_RECORDS righe cadauno
		int fileIndex = CreateTmpPartFile(m_tmpFolder +  "/" + m_inputFile, "track_r");
		// Zero part files means the split failed, and no rows are deleted or inserted.
		if (fileIndex > 0)
		{
			// Has to match the naming used in CreateTmpPartFile.
			String TMP_FILE = m_tmpFolder +  "/" + m_inputFile + ".track_r_<NUM>.xml";

			// cancello le precedenti righe tracce della bici
			String query = "delete from GpsTrkRighe where id_track in (select id_track from GpsTrkTesta where id_bici = " + m_idBici + ")";
			// Old rows are deleted only after the split has succeeded.
			m_db.ExecuteUpdate(query);

			// Position within the current batch; 1 marks the select that carries the column
			// aliases.
			int count = 0;
			for (int i = 1; i <= fileIndex && ret; i++) 
			{
				// Parses one part file at a time, so only about 751 records are in memory at once.
				Hashtable<String, Hashtable<String, String>> hash_xml = m_xmlUtils
						.KnownTagsParser(m_db.getContext(), "track_r", TMP_FILE
								.replace("<NUM>", "" + i));
				if (hash_xml != null) {
					Enumeration<String> keys = hash_xml.keys();
					while (keys.hasMoreElements() && ret) {

						// Incremented before use, so the first select of each batch gets its
						// aliases.
						count++;
						String id_xml = (String) keys.nextElement();
						Hashtable<String, String> hashRow = hash_xml.get(id_xml);

						String lista_valori = "lat,lon,ele,acc,pdop,hdop,vdop,"
								   + "id_track,id_trkpt,time_ts,paused_ms";
						String sqlSelect = "select ";
						StringTokenizer campi = new StringTokenizer(lista_valori, ",");
						while (campi.hasMoreTokens()) 
						{
							String nomeCampo = campi.nextToken();
							if (!hashRow.containsKey(nomeCampo))	
							{
								// A missing field becomes null, with an alias when it is in the
								// first select.
								sqlSelect += "null" + (count == 1 ? " as " + nomeCampo : "") + ",";
							}
							else if (nomeCampo.equals("id_track")) 
							{
								// The exported track id is replaced by the new one from the header
								// import; an unknown id is written as null.
								sqlSelect += m_hashIdTracks.get(hashRow.get(nomeCampo)) + (count == 1 ? " as " + nomeCampo : "") + ",";
							}
							else 
							{
								// The numeric fields are written unquoted; lat, lon, ele and the
								// dop fields are quoted.
								if ("id_track,id_trkpt,time_ts,paused_ms".indexOf(nomeCampo) != -1) 
									sqlSelect += ManageCRLF(hashRow.get(nomeCampo)) + (count == 1 ? " as " + nomeCampo : "") + ",";
								else 
									sqlSelect += "'" + ManageCRLF(hashRow.get(nomeCampo)).replace("'", "''") + "'" + (count == 1 ? " as " + nomeCampo : "") + ",";
							}
						}

						// Drops the trailing comma of the select list.
						sqlSelect = sqlSelect.substring(0, sqlSelect.length() - 1);
						sqlQuery.append(sqlSelect);
						
						// Selects 1 to 499 are followed by " UNION ". The 500th sends the batch
						// and resets count, so the next select opens a new batch with aliases.
						if (count < 500)
							sqlQuery.append(" UNION ");
						else {

				            if (!m_db.ExecuteUpdate(insertPart + sqlQuery.toString())) {

				            	ret = false;
				            }
				            
							sqlQuery.delete(0, sqlQuery.length());
							count = 0;
						}
					}
					
					// ending part, max tot righe
					if (!sqlQuery.toString().equals("") && ret) {
						
			            // Leftovers are sent at the end of each part file, so a batch never spans
			            // two parts.
			            if (sqlQuery.toString().endsWith(" UNION ")) {
			            	
			            	// Removes the 7 characters of " UNION " before running the statement.
			            	sqlQuery.delete(sqlQuery.length() - 7, sqlQuery.length());
			            }

			            if (!m_db.ExecuteUpdate(insertPart + sqlQuery.toString())) {

			            	ret = false;
			            }

						// Resetting here lets the next part file start a fresh batch with aliases.
						sqlQuery.delete(0, sqlQuery.length());
						count = 0;
					}
					
					hash_xml.clear();
				}
			}
		}

		return ret;
	}

	/*
	 * importa tracce righe dall'xml al db
	 */
	public boolean ImportaTracceRighe() 
	{
		// Result of the last insert. After a failure the inner loop stops, and later part files
		// are parsed but get no inserts.
		boolean ret = true;

		// The trailing pipe leaves a trailing comma, so columns + columns2 joins into one list,
		// "lat,...,vdop,id_track,...,paused_ms".
		String columns = "lat|lon|ele|acc|pdop|hdop|vdop|".replace('|', ',');

		// associate new assign journeys ids
		String columns2 = "id_track|id_trkpt|time_ts|paused_ms".replace('|', ',');

		// creo dei nuovi files xml di max MAX_PART_RECORDS righe cadauno
		int fileIndex = CreateTmpPartFile(m_tmpFolder +  "/" + m_inputFile, "track_r");
		// Zero part files means the split failed, and nothing is deleted or inserted.
		if (fileIndex > 0)
		{
			// Has to match the naming used in CreateTmpPartFile.
			String TMP_FILE = m_tmpFolder +  "/" + m_inputFile + ".track_r_<NUM>.xml";

			// cancello le precedenti righe tracce della bici
			String query = "delete from GpsTrkRighe where id_track in (select id_track from GpsTrkTesta where id_bici = " + m_idBici + ")";
			// Same delete as the batched versions, run once before the part files are read.
			m_db.ExecuteUpdate(query);

			for (int i = 1; i <= fileIndex; i++) 
			{
				Hashtable<String, Hashtable<String, String>> hash_xml = m_xmlUtils
						.KnownTagsParser(m_db.getContext(), "track_r", TMP_FILE.replace("<NUM>", ""
								+ i));
				if (hash_xml != null) {
					Enumeration<String> keys = hash_xml.keys();
					while (keys.hasMoreElements() && ret) {
						
						String id_xml = (String) keys.nextElement();
						Hashtable<String, String> hashRow = hash_xml.get(id_xml);

						// One insert per point, unlike the union-batched imports.
						String sqlIns = "insert into GpsTrkRighe (" + columns + columns2 + ") values (";
						StringTokenizer campi = new StringTokenizer(columns + columns2, ",");
						while (campi.hasMoreTokens()) 
						{
							String nomeCampo = campi.nextToken();
							if (!hashRow.containsKey(nomeCampo)) 
							{
								// A field missing from the record is stored as null.
								sqlIns += "null,";
							}
							else if (nomeCampo.equals("id_track")) 
							{
								// Translated through m_hashIdTracks; an unknown id is written as
								// null.
								sqlIns += m_hashIdTracks.get(hashRow.get(nomeCampo)) + ",";
							}
							else 
							{
								// id_trkpt, time_ts and paused_ms are written unquoted; the
								// coordinate fields are quoted.
								if (columns2.indexOf(nomeCampo) != -1) 
									sqlIns += ManageCRLF(hashRow.get(nomeCampo)) + ",";
								else 
									sqlIns += "'" + ManageCRLF(hashRow.get(nomeCampo)).replace("'", "''") + "',";
							}
						}
		
						sqlIns = sqlIns.substring(0, sqlIns.length() - 1) + ")";
		
						if (ret)
							ret = m_db.ExecuteUpdate(sqlIns);
					}
		
					hash_xml.clear();
				}
			}
		}

		return ret;
	}

	/*
	 * importa waypoints dall'xml al db
	 */
	public boolean ImportaWaypoints() {

		// Result of the last insert; the first failure ends the loop.
		boolean ret = true;

		// Every column, lat and lon included, is inserted quoted.
		String columns = "lat|lon|ele|time_ts|name|cmt|desc|sym|favorite|tags"
				.replace('|', ',');
		Hashtable<String, Hashtable<String, String>> xmlHash = m_xmlUtils
				.KnownTagsParser(m_db.getContext(), "wpt", m_tmpFolder + "/"
						+ m_inputFile);
		if (xmlHash != null) {
			Enumeration<String> keys = xmlHash.keys();
			while (keys.hasMoreElements() && ret) {
				String idXml = (String) keys.nextElement();
				Hashtable<String, String> hashRow = xmlHash.get(idXml);

				// Pasted unquoted into the lookup below, so they are compared as numbers.
				String lat = hashRow.get("lat");
				String lon = hashRow.get("lon");
				// check if there is some coordinates in table
				ArrayList<Hashtable<String, String>> rows = m_db
						.ExecuteQuery("select 1 from Waypoints where lat = "
								+ lat + " and lon = " + lon);
				// A waypoint is inserted only when no row has the same lat and lon, so a re-import
				// does not duplicate points.
				if (rows.size() == 0) {
					// if wp isn't already in table
					String sqlIns = "insert into Waypoints (id_wpt, " + columns
							+ ") " + "select ifnull(max(id_wpt),0)+1," ;
					// id_wpt is computed in the SQL as the table maximum plus 1, and ifnull makes
					// the first id 1 on an empty table.
					StringTokenizer campi = new StringTokenizer(columns, ",");
					while (campi.hasMoreTokens()) {
						String nomeCampo = campi.nextToken();
						sqlIns += "'"
								+ ManageCRLF(hashRow.get(nomeCampo)).replace(
										"'", "''") + "',";
					}

					// Adds the "from Waypoints" clause that the select needs for its max.
					sqlIns = sqlIns.substring(0, sqlIns.length() - 1)
							+ " from Waypoints";
					if (ret)
						ret = m_db.ExecuteUpdate(sqlIns);
				}
			}

			xmlHash.clear();
		}

		return ret;
	}
	
	/*
	 * importa wayponts tracks dall'xml al db
	 */
	public boolean ImportaWaypointsTracks() {

		// Result of the last insert; the first failure ends the loop.
		boolean ret = true;

		Hashtable<String, Hashtable<String, String>> xmlHash = m_xmlUtils
				.KnownTagsParser(m_db.getContext(), "wpt_trk", m_tmpFolder + "/"
						+ m_inputFile);
		if (xmlHash != null) {
			Enumeration<String> keys = xmlHash.keys();
			while (keys.hasMoreElements() && ret) {
				String idXml = (String) keys.nextElement();
				Hashtable<String, String> hashRow = xmlHash.get(idXml);

				// Coordinates are the only link from a waypoint track record to a stored waypoint.
				String lat = (String) hashRow.get("lat");
				String lon = (String) hashRow.get("lon");
				// check if there is some coordinates in table
				ArrayList<Hashtable<String, String>> rows = m_db
						.ExecuteQuery("select id_wpt from Waypoints where lat = "
								+ lat + " and lon = " + lon);
				// A link is made only when a waypoint with these coordinates exists, for example
				// one added by ImportaWaypoints.
				if (rows.size() > 0) {
					
					// The first matching row is used if several share the same coordinates.
					String idWpt = (String) rows.get(0).get("id_wpt");
					// Needs a header import earlier in this instance; otherwise m_hashIdTracks is
					// empty or null.
					String idTrack = (String) m_hashIdTracks.get(hashRow.get("id_track"));
	
					String sqlIns = "insert or replace into WaypointsTracks (id_wpt, id_track) " 
								  + "values ("+ idWpt + "," + idTrack + ")";

					// "insert or replace" keeps a single link when the same pair is imported
					// again.
					if (ret)
						ret = m_db.ExecuteUpdate(sqlIns);
				}
			}

			xmlHash.clear();
		}

		return ret;
	}
}
