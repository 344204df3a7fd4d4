/*
 * Exports one bike's data, chosen by the id given to setIdBici, from the database into files in a
 * temporary folder. It writes XML for the bike, its components, installations, notes, alerts,
 * audio notes, tracks and waypoints, semicolon-separated CSV for mileage, and decoded binary files
 * for photos and audio recordings. Each XML export sets the shared xmlFileName field and calls
 * ScriviHeader, which starts MiscUtils buffer mode. It then runs a query and writes one element
 * per row, with one child element per name in a fixed pipe-separated list, and finally calls
 * ScriviFooter, which ends buffer mode. Every export returns a ResultBean whose flag stops the
 * loops at the first failed write and whose message is "ok", a default write-error text or a stack
 * trace.
 */
package it.obvaria.bikeactivitylib.utils;

import android.util.Base64;

import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.db.DBFoto;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Holds the database handle, the target folder and the bike id that all exports read. Each export
 * overwrites xmlFileName, which ScriviHeader, ScriviFooter and the row writes all read. The
 * header, body and footer of one export therefore reach the same file only while no other export
 * on this instance runs in between.
 */
public class ExportBike {
	
	/**
	 * Runs every query and supplies the Android context for the helpers and for exception logging.
	 */
	private DBClass m_db;
	/**
	 * Folder that receives every output file; each path is built as m_tmpFolder + "/" + file name.
	 */
	private String m_tmpFolder = "";
	/**
	 * Bike id pasted as text into the SQL of every export except EsportaWaypoints, so it must be
	 * set before those run.
	 */
	private String m_idBici;
	/**
	 * Name of the file the current export writes to. Each XML export sets it before ScriviHeader,
	 * and the two mileage exports reuse it for their CSV names.
	 */
	private String xmlFileName = "";
	/**
	 * Placeholder written in place of each newline in a value, so every element's text stays on
	 * the one line of its element.
	 */
	private static final String CRLF = "!!CRLF!!";
	/**
	 * Optional progress and error log; it is null unless setMiscUtils is called, and every use
	 * checks for null first.
	 */
	MiscUtils logUtils = null;
	
	/**
	 * Stores the database and the folder and builds the XML writer from the database's context; db
	 * must not be null, because getContext is called here.
	 */
	public ExportBike(DBClass db, String tmpFolder) {
		m_db = db;
		m_tmpFolder = tmpFolder;
		uti = new MiscUtils(m_db.getContext());
	}
	
	/**
	 * Writer shared by all XML exports; its buffer mode runs from ScriviHeader to ScriviFooter.
	 */
	MiscUtils uti;
	
	public void setIdBici(String idBici) {
		m_idBici = idBici;
	}
	
	/**
	 * Starts buffer mode on the current xmlFileName and writes the XML declaration, then the
	 * opening export element only if the declaration was written; xmlFileName must already be set.
	 */
	public boolean ScriviHeader() {
		if (logUtils != null)
			logUtils.WriteLogFile("    scrivo header");
		boolean ok;
		uti.BufferModeWritePlainFileStart(m_tmpFolder + "/" + xmlFileName);
		ok = uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
									, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (ok)
			ok = uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
					, "<export>");
		return ok;
	}

	/**
	 * Writes the closing export element and only then ends buffer mode, so the closing line is
	 * written before the buffered file is finished. Callers invoke it after their try block, so it
	 * also runs when the body threw.
	 */
	public boolean ScriviFooter() {
		boolean ok;
		ok = uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
									, "</export>");
		uti.BufferModeWritePlainFileEnd();
		if (logUtils != null)
			logUtils.WriteLogFile("    scrivo footer");
		return ok;
	}

	// sostituisce i ritorni a capo con un segnaposto
	private String ManageCRLFAndSpecialCharacters(String strOriginale) {
		if (strOriginale == null) return "";
		return strOriginale.replace("\n",CRLF);
	}
	
	/**
	 * Writes export_bikes.xml with one bike element holding the 18 listed columns of the first
	 * parcobici row that matches the bike id.
	 */
	public ResultBean EsportaBike() {
		if (logUtils != null)
			logUtils.WriteLogFile("inizio export bike");
		ResultBean ret = new ResultBean();
		// The result starts ok but carries the write-error text; the message is switched to "ok"
		// only after every write has succeeded.
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		xmlFileName = "export_";
    	xmlFileName += "bikes";
    	xmlFileName += ".xml";

		// The header is written before the try block, so the file gets its header and footer even
		// when the query fails.
		ScriviHeader();
		try {
			ArrayList<Hashtable<String, String>> listTableRows;
			listTableRows = m_db.ExecuteQuery(
							"select * from parcobici where id_bici = " 
							+ m_idBici);
			ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  <bike>") );
			// Each name is both the row-map key and the child element name, and this order is the
			// order of the child elements.
			String campi ="id_taglia|id_utilizzo|id_tipologia|marca|modello|annoproduzione|annoacquisto|meseacquisto|costoacquisto|escursione_anteriore|escursione_posteriore|usatakm|usatamesi|peso|note|unique_bike_id|venduta|dismessa";
			StringTokenizer st = new StringTokenizer(campi,"|");
			String campo;
			// Only the first row is read. If no row matches, get(0) throws after the opening bike
			// line is already written, and the catch turns this into a failed result.
			Hashtable<String, String> hashRec = listTableRows.get(0);
			// The loop ends at the first failed write; the closing bike line below is written only
			// if every field succeeded.
			while (st.hasMoreTokens() && ret.isOk()) {
				campo = st.nextToken();
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
							, "      <" + campo + ">" + ManageCRLFAndSpecialCharacters(hashRec.get(campo)) + "</" + campo + ">") );
			}
			if (ret.isOk()) {
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </bike>") );
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			// Any exception ends the export as failed, with the stack trace as its message. It is
			// also sent to the file log, standard error and SuperExceptionHandler.
			ret.setMessage(MiscUtils.getStackTrace(ex));
			if (logUtils != null) logUtils.WriteLogFile("errore export bike: " + ret.getMessage());
			ret.setOk( false );
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
		}
		// Runs whether or not the body failed, so the export element is closed and buffer mode
		// ends every time.
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export bike");
		return ret;
		
	}
	
	/**
	 * Writes one component element per component of the bike. With daEliminare the file is
	 * export.xml, usage is enlarged from mileage and some component ids are left out. Otherwise
	 * the file is export_components.xml and holds the stored values.
	 */
	public ResultBean EsportaComponents(boolean daEliminare) {
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		if (logUtils != null) logUtils.WriteLogFile("inizio export components");
		ret.setMessage("errore di scrittura file");
		if (daEliminare)
			xmlFileName = "export.xml";
		else {
			xmlFileName = "export_";
			xmlFileName += "components";
			xmlFileName += ".xml";
		}

		ScriviHeader();
		try {
			ArrayList<Hashtable<String, String>> listTableRows;
			String query = "select ";
			// Builds the select list from the same names used for output, with pipes turned into
			// commas and a trailing comma, e.g. "a|b" gives "select a,b,"; the branch below adds
			// more columns after it.
			query += "id_componente|id_macrotipocomponente|vediinfo|vediattn|vedisost|annomontaggio|mesemontaggio|usatokm|usatomesi|descrizione|marca|modello|dataacquisto|costoacquisto|componente_originale|timestamp|giornomontaggio|oramontaggio|minutomontaggio|id_ricambio|tags".replace('|', ',') + ",";
			if (daEliminare)
				query += " '' timestamp, ifnull(usatokm,0) + ifnull(sum(km),0) as usatokm, ";
			else
				query += " timestamp, usatokm, usatomesi";
			if (daEliminare) {
				// Derived months equal stored usatomesi plus the number of distinct keys
				// anno*100+mese among the joined rows. For example, rows at year 12 month 4, year
				// 12 month 4 and year 12 month 5 give keys 1204 and 1205, which adds 2.
				query += " ifnull(usatomesi,0) + ifnull(count(distinct(anno*100+mese)),0) as usatomesi ";
				// This is a left join with mileage, so a component with no qualifying mileage row
				// for this bike is still exported, with only its stored usage.
				query += " FROM elencocomponenti left join mileage ";
                query += " on mileage.id_bici = elencocomponenti.id_bici ";
                query += " and km>0 ";
                // A mileage row counts only if its month key is at or after the installation key.
                // For an installation at year 12 month 11 (key 1211), a row at year 13 month 1
                // (1301) counts and one at year 12 month 10 (1210) does not.
                query += " and (anno*100)+mese >= (annomontaggio*100)+mesemontaggio ";
                // Components with these ids are left out in this mode; the other daEliminare
                // exports apply the same id list.
                query += " where elencocomponenti.id_bici = " + m_idBici + " and id_componente not in (43,70,4,7,33,34)"; 
				// Grouping by id_componente folds the joined mileage rows, so each component
				// yields one row carrying the summed km and counted months.
				query += " group by id_componente ";
			}
			else {
				// Without daEliminare the rows come straight from elencocomponenti, with no join
				// and no aggregation.
				query += " from elencocomponenti where id_bici = " + m_idBici;
			}
			listTableRows = m_db.ExecuteQuery(query);
			ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "  <components>") );
			String campi;
			StringTokenizer st;
			String campo;
			Hashtable<String, String> hashRec;
			// The loop ends after the last row or at the first failed write. The field list and
			// tokenizer are rebuilt for each row, because a StringTokenizer can be read through
			// only once.
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				campi ="id_componente|id_macrotipocomponente|vediinfo|vediattn|vedisost|annomontaggio|mesemontaggio|usatokm|usatomesi|descrizione|marca|modello|dataacquisto|costoacquisto|componente_originale|timestamp|giornomontaggio|oramontaggio|minutomontaggio|id_ricambio|tags";
				st= new StringTokenizer(campi,"|");
				hashRec = listTableRows.get(i);
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
								, "    <component>") );
				while (st.hasMoreTokens() && ret.isOk()) {
					campo = st.nextToken();
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
									, "      <" + campo + ">" + ManageCRLFAndSpecialCharacters(hashRec.get(campo)) + "</" + campo + ">") );
				}
				if (ret.isOk()) {
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "    </component>") );
				}
			}
			// The closing components line is written only when every row succeeded.
			if (ret.isOk()) {
				uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </components>");
			}
            if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export components: " + ret.getMessage());
		}
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export components");
		return ret;
		
	}
	
	/**
	 * Writes the MontaggiRicambio rows whose id_ricambio belongs to one of the bike's components,
	 * as installation elements with six fields, to export.xml or
	 * export_components_installations.xml.
	 */
	public ResultBean EsportaMontaggiComponenti(boolean daEliminare) {
		if (logUtils != null) logUtils.WriteLogFile("inizio export montaggi ricambi (attualmente componenti)");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		if (daEliminare)
			xmlFileName = "export.xml";
		else {
			xmlFileName = "export_";
			xmlFileName += "components_installations";
			xmlFileName += ".xml";
		}

		ScriviHeader();
		try {
			ArrayList<Hashtable<String, String>> listTableRows;
			String query;
			// The subquery is left open here so the optional filter joins its where clause.
			// Excluded components therefore drop out of the set of qualifying id_ricambio values.
			query = "select * from MontaggiRicambio where id_ricambio in (select id_ricambio from elencocomponenti where id_bici = " + m_idBici;
			if (daEliminare) {
                query += " and id_componente not in (43,70,4,7,33,34)"; 
			}
			// Closes the subquery opened above; it must come after the optional filter.
			query += " )";
			listTableRows = m_db.ExecuteQuery(query);
			ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "  <installations>") );
			String campi;
			StringTokenizer st;
			String campo;
			Hashtable<String, String> hashRec;
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				campi ="id_ricambio|unique_bike_id|id_componente|ts_ultimo_smontaggio|usatokm|usatomesi";
				st= new StringTokenizer(campi,"|");
				hashRec = listTableRows.get(i);
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
								, "    <installation>") );
				while (st.hasMoreTokens() && ret.isOk()) {
					campo = st.nextToken();
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
									, "      <" + campo + ">" + ManageCRLFAndSpecialCharacters(hashRec.get(campo)) + "</" + campo + ">") );
				}
				if (ret.isOk()) {
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "    </installation>") );
				}
			}
			if (ret.isOk()) {
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </installations>") );
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export montaggi ricambi (attualmente componenti): " + ret.getMessage());
		}
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export montaggi ricambi (attualmente componenti)");
		return ret;
		
	}
	
	/**
	 * Writes the bike's notecomponenti rows as component_note elements with six fields, to
	 * export.xml or export_components_notes.xml.
	 */
	public ResultBean EsportaNoteComponenti(boolean daEliminare) {
		if (logUtils != null) logUtils.WriteLogFile("inizio export note componenti");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		if (daEliminare)
			xmlFileName = "export.xml";
		else {
			xmlFileName = "export_";
			xmlFileName += "components_notes";
			xmlFileName += ".xml";
		}

		ScriviHeader();
		try {
			ArrayList<Hashtable<String, String>> listTableRows;
			String query;
			query = "select * from notecomponenti where id_bici = " + m_idBici;
			if (daEliminare) {
				query += " and id_componente not in (43,70,4,7,33,34)";
			}
			listTableRows = m_db.ExecuteQuery(query);
			ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "  <components_notes>") );
			String campi;
			StringTokenizer st;
			String campo;
			Hashtable<String, String> hashRec;
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				// Rebuilt for each row because the tokenizer below consumes it; these names are
				// also the element names.
				campi ="id_componente|id_nota|titolo|nota|pdf_officina|pdf_bici";
				st= new StringTokenizer(campi, "|");
				hashRec = listTableRows.get(i);
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
								, "    <component_note>") );
				while (st.hasMoreTokens() && ret.isOk()) {
					campo = st.nextToken();
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
									, "      <" + campo + ">" + ManageCRLFAndSpecialCharacters(hashRec.get(campo)) + "</" + campo + ">") );
				}
				if (ret.isOk()) {
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "    </component_note>") );
				}
			}
			if (ret.isOk()) {
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </components_notes>") );
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export note componenti: " + ret.getMessage());
		}
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export note componenti");
		return ret;
		
	}
	
	/**
	 * Writes the bike's avvisi rows as message elements with sixteen fields, to export.xml or
	 * export_messages.xml. The messages element is opened before the query runs, so it is in the
	 * file even if the query throws.
	 */
	public ResultBean EsportaAvvisi(boolean escludiNonVisibili, boolean daEliminare) {
		if (logUtils != null) logUtils.WriteLogFile("inizio export avvisi");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		if (daEliminare)
			xmlFileName = "export.xml";
		else {
			xmlFileName = "export_";
			xmlFileName += "messages";
			xmlFileName += ".xml";
		}

		ScriviHeader();
		try {
			ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
					, "  <messages>") );
			ArrayList<Hashtable<String, String>> listTableRows;
			// When escludiNonVisibili is true no visto filter is added; when it is false, only
			// rows with visto = 1 are exported.
			String query ="select * from avvisi where id_bici = " + m_idBici 
							+ (escludiNonVisibili? "" : " and visto = 1");
			if (daEliminare) {
				query += " and id_componente not in (43,70,4,7,33,34)";
			}
			listTableRows = m_db.ExecuteQuery(query);
			String campi;
			StringTokenizer st;
			String campo;
			Hashtable<String, String> hashRec;
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				campi = "id_scadenza|id_componente|tipoavviso|anno_avviso|mese_avviso|vita_mesi|vita_km|avviso|visto|anno_visto|mese_visto|giorno_visto|ora_visto|minuto_visto|costo_sostenuto|avviso_custom";
				st= new StringTokenizer(campi,"|");
				hashRec = listTableRows.get(i);
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
								, "    <message>") );
				while (st.hasMoreTokens() && ret.isOk()) {
					campo = st.nextToken();
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
									, "      <" + campo + ">" + ManageCRLFAndSpecialCharacters(hashRec.get(campo)) + "</" + campo + ">") );
				}
				if (ret.isOk()) {
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "    </message>") );
				}
			}
			if (ret.isOk()) {
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </messages>") );
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export avvisi: " + ret.getMessage());
		}
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export avvisi");
		return ret;
		
	}

	/**
	 * Writes the bike's ScadenzeCustom rows as custom_alert elements with four fields, to
	 * export.xml or export_custom_alerts.xml.
	 */
	public ResultBean EsportaAvvisiCustom(boolean daEliminare) {
		if (logUtils != null) logUtils.WriteLogFile("inizio export avvisi custom");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		if (daEliminare)
			xmlFileName = "export.xml";
		else {
			xmlFileName = "export_";
			xmlFileName += "custom_alerts";
			xmlFileName += ".xml";
		}

		ScriviHeader();
		try {
			// The opening element is written before the query, as in EsportaAvvisi.
			ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
					, "  <custom_alerts>") );
			ArrayList<Hashtable<String, String>> listTableRows;
			String query = "select * from ScadenzeCustom where id_bici = " + m_idBici;
			if (daEliminare) {
				query += " and id_componente not in (43,70,4,7,33,34)";
			}
			listTableRows = m_db.ExecuteQuery(query);
			String campi;
			StringTokenizer st;
			String campo;
			Hashtable<String, String> hashRec;
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				campi = "id_componente|id_scadenza|valore|index_progress";
				st= new StringTokenizer(campi,"|");
				hashRec = listTableRows.get(i);
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
								, "    <custom_alert>") );
				while (st.hasMoreTokens() && ret.isOk()) {
					campo = st.nextToken();
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
									, "      <" + campo + ">" + ManageCRLFAndSpecialCharacters(hashRec.get(campo)) + "</" + campo + ">") );
				}
				if (ret.isOk()) {
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "    </custom_alert>") );
				}
			}
			if (ret.isOk()) {
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </custom_alerts>") );
			}
            if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export avvisi custom: " + ret.getMessage());
		}
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export avvisi custom");
		return ret;
		
	}
	
	/**
	 * Writes the bike's photo as bike.jpg in the folder; it touches neither the XML writer nor
	 * xmlFileName. Only the first row with a non-empty base64 column is used, and with no such row
	 * the result stays ok and no file is written.
	 */
	public ResultBean EsportaBikeImage() {
		if (logUtils != null) logUtils.WriteLogFile("inizio export bike image");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");

		try {
			ImageUtils imageUtils = new ImageUtils(m_db.getContext());
			ArrayList<Hashtable<String, String>> listTableRows;
			listTableRows = m_db.ExecuteQuery("select base64 from fotobici where " +
					"id_bici = " + m_idBici + " and ifnull(base64,'') <> '' ");
			if (listTableRows.size() > 0) {
				// A value starting with "sdcard=" names a file path after its 7-character prefix,
				// e.g. "sdcard=/x/y.jpg" gives "/x/y.jpg". If that file no longer exists, the
				// photo is skipped and the result stays ok. Otherwise, as for inline values, the
				// stored value is passed to DBFoto.getBase64 and decoded with Base64 flag 0
				// (DEFAULT).
				if (listTableRows.get(0).get("base64").startsWith("sdcard=")) {
					File fileTrovato = new File(listTableRows.get(0).get("base64").substring(7));
					if (!fileTrovato.exists()) {
						// foto non più presente su sdcard
						ret.setOk(true);
					}
					else
						ret.setOk( imageUtils.BytesToDisk(
								Base64.decode(DBFoto.getBase64(m_db.getContext(),listTableRows.get(0).get("base64")), 0)
								, m_tmpFolder 
								, "bike.jpg") );
				}
				else
					ret.setOk( imageUtils.BytesToDisk(
						Base64.decode(DBFoto.getBase64(m_db.getContext(),listTableRows.get(0).get("base64")), 0)
						, m_tmpFolder 
						, "bike.jpg") );
			}
			// Drops the reference to the encoded photo string and asks the VM to collect;
			// System.gc is only a request.
			listTableRows.clear();
			System.gc();
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export bike image: " + ret.getMessage());
		}
		if (logUtils != null) logUtils.WriteLogFile("fine export bike image");
		return ret;
		
	}
	
	/**
	 * Writes one picture_<id>.jpg per component photo of the bike. The ids are queried first, and
	 * each photo is then fetched on its own, so only one encoded image is held at a time. With
	 * daEliminare the same component ids are excluded as in the XML exports.
	 */
	public ResultBean EsportaComponentsImages(boolean daEliminare) {
		if (logUtils != null) logUtils.WriteLogFile("inizio export components image");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");

		try {
			ImageUtils imageUtils = new ImageUtils(m_db.getContext());
			ArrayList<Hashtable<String, String>> listTableRowsQuery;
			Hashtable<String, String> listTableRows;
			String fileName;
			String query = "select id_componente from fotocomponenti where " +
								"id_bici = " + m_idBici + " and ifnull(base64,'') <> '' ";
			if (daEliminare) {
				query += " and id_componente not in (43,70,4,7,33,34)";
			}
			listTableRowsQuery = m_db.ExecuteQuery(query);
			for (int i=0; i < listTableRowsQuery.size() && ret.isOk(); i++) {
				String idComp = listTableRowsQuery.get(i).get("id_componente");
				// get(0) takes the first matching row, so only one photo per bike and component is
				// written.
				listTableRows = m_db.ExecuteQuery("select base64 from fotocomponenti where " +
									"id_bici = " + m_idBici + " and id_componente = " + idComp ).get(0);
				// For example, component id 12 gives picture_12.jpg.
				fileName = "picture_" + idComp + ".jpg";
				MyLog.d(m_db.getContext(), "Foto " + fileName);
				// Handles the sdcard= prefix in the same way as EsportaBikeImage: a file that is
				// gone is skipped and the loop goes on.
				if (listTableRows.get("base64").startsWith("sdcard=")) {
					File fileTrovato = new File(listTableRows.get("base64").substring(7));
					if (!fileTrovato.exists()) {
						// foto non più presente su sdcard
						ret.setOk(true);
					}
					else
						ret.setOk( imageUtils.BytesToDisk(
								Base64.decode(DBFoto.getBase64(m_db.getContext(), listTableRows.get("base64")), 0)
								, m_tmpFolder 
								, fileName
								) );
				}
				else
					ret.setOk( imageUtils.BytesToDisk(
							Base64.decode(DBFoto.getBase64(m_db.getContext(), listTableRows.get("base64")), 0)
							, m_tmpFolder 
							, fileName 
							) );
				// Clears the row map and requests a collection before the next photo is loaded.
				listTableRows.clear();
				System.gc();
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export components image: " + ret.getMessage());
		}
		if (logUtils != null) logUtils.WriteLogFile("fine export components image");
		return ret;
		
	}
	
	/**
	 * Writes the bike's noteaudio metadata as audio_note elements with three fields to
	 * export_audio_notes.xml; EsportaAudioNotesFiles writes the recordings themselves.
	 */
	public ResultBean EsportaAudioNotes() {
		if (logUtils != null) logUtils.WriteLogFile("inizio export audio notes");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		xmlFileName = "export_";
    	xmlFileName += "audio_notes";
    	xmlFileName += ".xml";

		ScriviHeader();
		try {
			ArrayList<Hashtable<String, String>> listTableRows;
			listTableRows = m_db.ExecuteQuery("select * from noteaudio where id_bici = " + m_idBici);
			ret.setOk(uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "  <audio_notes>") );
			String campi;
			StringTokenizer st;
			String campo;
			Hashtable<String, String> hashRec;
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				campi = "id_nota|descNota|dataRec";
				st= new StringTokenizer(campi,"|");
				hashRec = listTableRows.get(i);
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
								, "    <audio_note>") );
				while (st.hasMoreTokens() && ret.isOk()) {
					campo = st.nextToken();
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
									, "      <" + campo + ">" + ManageCRLFAndSpecialCharacters(hashRec.get(campo)) + "</" + campo + ">") );
				}
				if (ret.isOk()) {
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "    </audio_note>") );
				}
			}
			// The closing line is written only when all rows succeeded, and its own write result
			// is not stored.
			if (ret.isOk()) {
				uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </audio_notes>") ;
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk( false );
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export audio notes: " + ret.getMessage());
		}
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export audio notes");
		return ret;
		
	}
	
	/**
	 * Writes the bike's GpsTrkTesta rows to export_track_heads.xml as track_h elements with 19
	 * fields each.
	 */
	public ResultBean EsportaTracceTestate() {
		if (logUtils != null) logUtils.WriteLogFile("inizio export tracce testate");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		xmlFileName = "export_";
    	xmlFileName += "track_heads";
    	xmlFileName += ".xml";

		ScriviHeader();
		try {
			ArrayList<Hashtable<String, String>> listTableRows;
			listTableRows = m_db.ExecuteQuery("select * from GpsTrkTesta where id_bici = " + m_idBici);
			ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "  <track_heads>") );
			StringTokenizer st;
			String campo;
			Hashtable<String, String> hashRec;
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				String campi ="id_track|start_time_ts|end_time_ts|paused_ms|maxlat|maxlon|minlat|minlon|name|description|distance_km|maxele|minele|elevpos|elevneg|added_mileage|favorite|tags|sent_to_strava";
				st= new StringTokenizer(campi,"|");
				hashRec = listTableRows.get(i);
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
								, "    <track_h>") );
				boolean cdata;
				while (st.hasMoreTokens() && ret.isOk()) {
					campo = st.nextToken();
					// Only name and description are wrapped in CDATA, so their text is read back
					// as character data, not parsed as markup.
					cdata = campo.equals("name") || campo.equals("description");
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
									, "      <" + campo + ">" 
									+ (cdata? "<![CDATA[" : "")
									+ ManageCRLFAndSpecialCharacters(hashRec.get(campo)) 
									+ (cdata? "]]>" : "")
									+ "</" + campo + ">") );
				}
				if (ret.isOk()) {
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "    </track_h>") );
				}
			}
			if (ret.isOk()) {
				uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </track_heads>") ;
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk( false );
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export tracce testate: " + ret.getMessage());
		}
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export tracce testate");
		return ret;
		
	}
	
	/**
	 * Writes GPS points to export_track_rows.xml. The bike's track ids are fetched first and
	 * GpsTrkRighe is then queried once per track, so only one track's points are held in memory,
	 * and they are cleared before the next track.
	 */
	public ResultBean EsportaTracceRighe() {
		if (logUtils != null) logUtils.WriteLogFile("inizio export tracce righe");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		xmlFileName = "export_";
    	xmlFileName += "track_rows";
    	xmlFileName += ".xml";

		ScriviHeader();
		try {
			ArrayList<Hashtable<String, String>> listTableRows;
			ArrayList<Hashtable<String, String>> getTracks;
			getTracks = m_db.ExecuteQuery("select id_track from GpsTrkTesta where id_bici = " + m_idBici);
			ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "  <track_rows>") );
			StringTokenizer st;
			String campo;
			Hashtable<String, String> hashRec;
            String query;
			for (int i=0; i<getTracks.size() && ret.isOk(); i++) {
				String getTrack = getTracks.get(i).get("id_track");
                query = "select ";
                // The same pipe-to-comma conversion gives eleven columns, with no trailing comma
                // because " from" follows directly.
                query += "id_track|id_trkpt|time_ts|paused_ms|lat|lon|ele|acc|pdop|hdop|vdop".replace('|', ',');
                query += " from GpsTrkRighe where id_track = " + getTrack;
				listTableRows = m_db.ExecuteQuery(query);
				for (int j=0; j<listTableRows.size() && ret.isOk(); j++) {
					// The names must match the selected columns above, because each is looked up
					// by name in the row map.
					String campi = "id_track|id_trkpt|time_ts|paused_ms|lat|lon|ele|acc|pdop|hdop|vdop";
					st= new StringTokenizer(campi,"|");
					hashRec = listTableRows.get(j);
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
									, "    <track_r>") );
					while (st.hasMoreTokens() && ret.isOk()) {
						campo = st.nextToken();
						ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
										, "      <" + campo + ">" + ManageCRLFAndSpecialCharacters(hashRec.get(campo)) + "</" + campo + ">") );
					}
					if (ret.isOk()) {
						ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
								, "    </track_r>") );
					}
				}
				// Releases this track's points and requests a collection before the next track is
				// queried.
				listTableRows.clear();
				System.gc();
			}
			if (ret.isOk()) {
				uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </track_rows>") ;
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk( false );
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export tracce righe: " + ret.getMessage());
		}
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export tracce righe");
		return ret;
		
	}
	
	/**
	 * Joins Waypoints, WaypointsTracks and GpsTrkTesta to list the coordinates of each waypoint
	 * linked to one of the bike's tracks. Each link becomes one wpt_trk element with lat, lon and
	 * id_track, written to export_waypoints_tracks.xml.
	 */
	public ResultBean EsportaWaypointsTracks() {
		if (logUtils != null) logUtils.WriteLogFile("inizio export waypoints tracks");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		xmlFileName = "export_";
    	xmlFileName += "waypoints_tracks";
    	xmlFileName += ".xml";

		ScriviHeader();
		try {
			ArrayList<Hashtable<String, String>> listTableRows;
			String query = "" +
				"select lat, lon, b.id_track" +
				" from Waypoints a, WaypointsTracks b, GpsTrkTesta c" +
				" where a.id_wpt = b.id_wpt" +
				" and b.id_track = c.id_track" +
				" and c.id_bici = " + m_idBici;
			listTableRows = m_db.ExecuteQuery(query);
			ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "  <waypoints_tracks>") );
			StringTokenizer st;
			String campo;
			Hashtable<String, String> hashRec;
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				String campi = "lat|lon|id_track";
				st= new StringTokenizer(campi,"|");
				hashRec = listTableRows.get(i);
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
								, "    <wpt_trk>") );
				while (st.hasMoreTokens() && ret.isOk()) {
					campo = st.nextToken();
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
									, "      <" + campo + ">" + ManageCRLFAndSpecialCharacters(hashRec.get(campo)) + "</" + campo + ">") );
				}
				if (ret.isOk()) {
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "    </wpt_trk>") );
				}
			}
			if (ret.isOk()) {
				uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </waypoints_tracks>") ;
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk( false );
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export waypoints tracks: " + ret.getMessage());
		}
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export waypoints tracks");
		return ret;
		
	}
	
	/**
	 * Writes waypoints to export_waypoints.xml; this query has no bike filter, so it covers every
	 * row of Waypoints.
	 */
	public ResultBean EsportaWaypoints() {
		if (logUtils != null) logUtils.WriteLogFile("inizio export waypoints");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		xmlFileName = "export_";
    	xmlFileName += "waypoints";
    	xmlFileName += ".xml";

		ScriviHeader();
		try {
			ArrayList<Hashtable<String, String>> listTableRows;
			// distinct drops rows that are equal in all nine selected columns.
			String query = "" +
				"select distinct lat,lon,ele,time_ts,name,cmt,desc,sym,favorite from Waypoints" +
				"";
			listTableRows = m_db.ExecuteQuery(query);
			ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "  <waypoints>") );
			StringTokenizer st;
			String campo;
			Hashtable<String, String> hashRec;
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				String campi = "lat|lon|ele|time_ts|name|cmt|desc|sym|favorite|tags";
				st= new StringTokenizer(campi,"|");
				hashRec = listTableRows.get(i);
				ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
								, "    <wpt>") );
				while (st.hasMoreTokens() && ret.isOk()) {
					campo = st.nextToken();
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
									, "      <" + campo + ">" + ManageCRLFAndSpecialCharacters(hashRec.get(campo)) + "</" + campo + ">") );
				}
				if (ret.isOk()) {
					ret.setOk( uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
							, "    </wpt>") );
				}
			}
			if (ret.isOk()) {
				uti.WritePlainFile(m_tmpFolder + "/" + xmlFileName
						, "  </waypoints>") ;
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk( false );
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export waypoints: " + ret.getMessage());
		}
		ScriviFooter();
		if (logUtils != null) logUtils.WriteLogFile("fine export waypoints");
		return ret;
		
	}
	
	/**
	 * Decodes each non-empty base64nota of the bike and writes it as audionote_<id>.3gp, e.g. note
	 * 5 gives audionote_5.3gp. The column is decoded directly, with no sdcard= path handling. Ids
	 * are fetched first, then each recording by its own query.
	 */
	public ResultBean EsportaAudioNotesFiles() {
		if (logUtils != null) logUtils.WriteLogFile("inizio export audio notes files");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");

		try {
			ImageUtils imageUtils = new ImageUtils(m_db.getContext());
			ArrayList<Hashtable<String, String>> listTableRowsQuery;
			Hashtable<String, String> listTableRows;
			String fileName;
			listTableRowsQuery = m_db.ExecuteQuery("select id_nota from noteaudio where " +
								"id_bici = " + m_idBici + " and ifnull(base64nota,'') <> '' ");
			for (int i=0; i < listTableRowsQuery.size() && ret.isOk(); i++) {
				String idNota = listTableRowsQuery.get(i).get("id_nota");
				listTableRows = m_db.ExecuteQuery("select base64nota from noteaudio where " +
									"id_bici = " + m_idBici + " and id_nota = " + idNota ).get(0);
				fileName = "audionote_" + idNota + ".3gp";
				MyLog.d(m_db.getContext(), "Nota audio " + fileName);
				// Each file is written in turn; a failed write stops the loop, and the files
				// already written stay in the folder.
				ret.setOk( imageUtils.BytesToDisk(
						Base64.decode(listTableRows.get("base64nota"), 0)
						, m_tmpFolder 
						, fileName
						) );
				listTableRows.clear();
				System.gc();
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export audio notes files: " + ret.getMessage());
		}
		if (logUtils != null) logUtils.WriteLogFile("fine export audio notes files");
		return ret;
		
	}
	
	/**
	 * Writes mileage.csv with one semicolon-separated line per mileage row of the bike, sorted by
	 * year and month. A separate MiscUtils writes it and buffer mode is not started. For example,
	 * anno 12, mese 3, km 40, giorno 5, ora 8, minuto 30, an empty fromgps, elevpos 200 and
	 * elevneg 190 give "12;3;40;5;8;30;0;200;190".
	 */
	public ResultBean EsportaPercorrenze() {
		if (logUtils != null) logUtils.WriteLogFile("inizio export percorrenze");
		xmlFileName = "mileage.csv";
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");

		try {
			MiscUtils localUti = new MiscUtils(m_db.getContext());
			ArrayList<Hashtable<String, String>> listTableRows;
			listTableRows = m_db.ExecuteQuery("select * from mileage where id_bici = " + m_idBici +
					" order by anno, mese");
			Hashtable<String, String> rec;
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				rec = listTableRows.get(i);
				ret.setOk( localUti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
										, rec.get("anno") 
										+ ";" + rec.get("mese")
										+";" + rec.get("km")
										+";" + rec.get("giorno")
										+";" + rec.get("ora")
										+";" + rec.get("minuto")
										+";" + (rec.get("fromgps") == null || rec.get("fromgps").equals("") ? "0" : rec.get("fromgps"))
										+";" + rec.get("elevpos")
										+";" + rec.get("elevneg")
										) );
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export percorrenze: " + ret.getMessage());
		}
		if (logUtils != null) logUtils.WriteLogFile("fine export percorrenze");
		return ret;
		
	}
	
	/**
	 * Writes mileagelog.csv with seven fields per row, sorted by year and month. It has a single
	 * timestamp where mileage.csv has day, hour and minute, and the same fromgps default of 0.
	 */
	public ResultBean EsportaMileageLog() {
		if (logUtils != null) logUtils.WriteLogFile("inizio export mileagelog");
		ResultBean ret = new ResultBean();
		ret.setOk( true );
		ret.setMessage("errore di scrittura file");
		xmlFileName = "mileagelog.csv";

		try {
			MiscUtils localUti = new MiscUtils(m_db.getContext());
			ArrayList<Hashtable<String, String>> listTableRows;
			listTableRows = m_db.ExecuteQuery("select * from mileagelog where id_bici = " + m_idBici +
					" order by anno, mese");
			Hashtable<String, String> rec;
			for (int i=0; i<listTableRows.size() && ret.isOk(); i++) {
				rec = listTableRows.get(i);
				ret.setOk( localUti.WritePlainFile(m_tmpFolder + "/" + xmlFileName 
										, rec.get("anno") 
										+ ";" + rec.get("mese")
										+";" + rec.get("km")
										+";" + rec.get("timestamp")
										+";" + (rec.get("fromgps") == null || rec.get("fromgps").equals("") ? "0" : rec.get("fromgps"))
										+";" + rec.get("elevpos")
										+";" + rec.get("elevneg")
										) );
			}
			if (ret.isOk()) ret.setMessage("ok");
		}
		catch (Exception ex) {
			ret.setMessage(MiscUtils.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
			if (logUtils != null) logUtils.WriteLogFile("errore export mileagelog: " + ret.getMessage());
		}
		if (logUtils != null) logUtils.WriteLogFile("fine export mileagelog");
		return ret;
		
	}
	
    /**
     * Turns on progress and error logging for every export; passing null turns it off, since each
     * log call checks for null.
     */
    public void setMiscUtils(MiscUtils logUtils) {
    	this.logUtils = logUtils;
    }
	
}
