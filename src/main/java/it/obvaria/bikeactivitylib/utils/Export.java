/*
 * Writes one bike's data from the database into files inside a working folder: XML documents for
 * the bike, its components, component notes, alerts, custom alerts, audio notes, GPS tracks and
 * waypoints, semicolon-separated CSV files for mileage, and binary files decoded from Base64 for
 * photos and audio recordings. Each method queries DBClass, then writes the result one line per
 * WriteLogFile call, all to the path built from m_tmpFolder and the shared field xmlFileName. The
 * XML methods set xmlFileName first, then call ScriviHeader, write their rows and call
 * ScriviFooter, so the header and footer go to whichever name was set last. setIdBici must be
 * called before any export that filters by bike, because m_idBici is pasted into those queries as
 * text. Every method reports through a ResultBean rather than by throwing.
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
 * Each export method follows the same result rule: ok starts true and the message starts as the
 * write-error text; the message becomes "ok" only when every write succeeded, and any exception
 * sets ok to false with the stack trace as the message.
 */
public class Export {
	/**
	 * Marker that ManageCRLF puts in place of each newline, so every XML element stays on a single
	 * written line.
	 */
	private final static String CRLF = "!!CRLF!!";
	private DBClass m_db;
	private String m_idBici;
	/**
	 * Folder that receives every exported file; each path is this value, a "/" and the file name.
	 */
	private String m_tmpFolder = "";
	/**
	 * Name of the file currently being written, shared by ScriviHeader, ScriviFooter and the
	 * export methods; it stays empty until an XML or CSV export sets it.
	 */
	private String xmlFileName = "";
	MiscUtils uti;
	
	/**
	 * Only stores its arguments; no file or query is touched until an export method runs.
	 */
	public Export(DBClass _db, String _folder) {
		uti = new MiscUtils();
		m_db = _db;
		m_tmpFolder = _folder;
	}

	/**
	 * The id is concatenated unquoted into SQL, so a null id becomes the text "null" in the WHERE
	 * clause.
	 */
	public void setIdBici(String _idBici) {
		m_idBici = _idBici;
	}

	/**
	 * Writes the XML declaration and the opening root element to the current xmlFileName; the root
	 * line is written only if the declaration write succeeded, and the result is true only when
	 * both writes succeeded.
	 */
	public boolean ScriviHeader() {
		boolean ret = false;
		
		ret = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>");
		
		if (ret) {
			ret = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "<export>");
		}
		
		return ret;
	}
	
	/**
	 * Closes the root element opened by ScriviHeader, in the same file, so xmlFileName must not
	 * change between the two calls.
	 */
	public boolean ScriviFooter() {
		boolean ret = false;
		
		ret = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "</export>");
		
		return ret;
	}
	
	/**
	 * Only "\n" is replaced, so "a\r\nb" becomes "a\r!!CRLF!!b". A null input throws
	 * NullPointerException, which the export methods catch and turn into a failed result.
	 */
	private String ManageCRLF(String input)	{
		String output = input;
		
		return	output.replace("\n", CRLF);
	}
	
	/**
	 * Exports the single bike row as export_bikes.xml, with one element per name in
	 * elencoCampiBike, in that list's order.
	 */
	public ResultBean EsportaBike() {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		String elencoCampiBike = "id_taglia|id_utilizzo|id_tipologia|marca|modello|annoproduzione" +
				"|annoacquisto|meseacquisto|costoacquisto|escursione_anteriore|escursione_posteriore" +
				"|usatakm|usatamesi|peso|note"; 
		
		xmlFileName = "export_"; 
		xmlFileName += "bikes";
		xmlFileName += ".xml";
		// The header is written before the try block and the footer after it, so even a failed
		// query leaves a file holding the declaration and an empty root element.
		this.ScriviHeader();

		try	{
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			arr = m_db.ExecuteQuery("select * from parcobici where id_bici = " + m_idBici);

			ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  <bike>");
			
			StringTokenizer tok = new StringTokenizer(elencoCampiBike, "|");
			
			// Only the first row is used. An empty result makes get(0) throw, and the catch turns
			// that into ok false.
			Hashtable<String, String> hash = arr.get(0); 
			while (tok.hasMoreTokens() && ret.ok) {
				String tag = tok.nextToken();

				// Each value is looked up by column name; for tag "marca" and value "A\nB" the
				// line is "      <marca>A!!CRLF!!B</marca>". If a listed column is missing from
				// the row, get returns null and ManageCRLF throws.
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "      <" + tag + ">" + ManageCRLF(hash.get(tag)) + "</" + tag + ">");
			}
			
			if (ret.ok) {
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  </bike>");
			}
			
			if (ret.isOk()) {
				ret.setMessage("ok");
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		// Runs after the catch, so the root element is closed whether the export succeeded or not.
		this.ScriviFooter();
		
		return ret;
	}
	
	

	/**
	 * With exportForDetach the output goes to export.xml, the same name the notes and alert
	 * exports use in that mode; otherwise it goes to export_components.xml.
	 */
	public ResultBean EsportaComponents(boolean exportForDetach) {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		String elencoCampiComp = "id_componente|id_macrotipocomponente|vediinfo|vediattn|vedisost" +
				"|annomontaggio|mesemontaggio|usatokm|usatomesi|descrizione" +
				"|marca|modello|dataacquisto|costoacquisto|componente_originale|timestamp"+
				"|giornomontaggio|oramontaggio|minutomontaggio"; 
		if (exportForDetach) {
			xmlFileName = "export.xml";
		} else {
			xmlFileName = "export_"; 
			xmlFileName += "components";
			xmlFileName += ".xml";
		}
		this.ScriviHeader();
		String query = "";

		try	{
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			// The select order does not matter: rows are read by column name, and elements are
			// written in elencoCampiComp order.
			query = 
			"select " +
					"id_componente," +
					"id_macrotipocomponente," +
					"vediinfo," +
					"vediattn," +
					"vedisost," +
					"annomontaggio," +
					"mesemontaggio," +
					"descrizione," +
					"marca," +
					"modello," +
					"dataacquisto," +
					"costoacquisto," +
					"componente_originale," +
					"giornomontaggio," +
					"oramontaggio," +
					"minutomontaggio,";
			

			// In detach mode, the usage totals add the bike's mileage recorded since the mounting
			// month. For example, with mounting 2020-05 (202005), a stored usatokm of 100, and
			// mileage rows 2020-04 40 km, 2020-05 30 km and 2020-07 20 km, the April row is
			// excluded, so usatokm is 150 and usatomesi is the stored months plus 2. The timestamp
			// is emitted as an empty string.
			if (exportForDetach) {
				query = query + " '' timestamp, " +
						"ifnull(usatokm,0) + ifnull(sum(km),0) as usatokm, ";
				query = query +
						" ifnull(usatomesi,0) + ifnull(count(distinct(anno*100+mese)),0) as usatomesi ";
				query = query + " FROM elencocomponenti left join mileage ";
				query = query + " on mileage.id_bici = elencocomponenti.id_bici ";
				query = query + " and km>0 ";
				query = query + " and (anno*100)+mese >= (annomontaggio*100)+mesemontaggio ";
				// The same fixed id_componente exclusion list appears in every detach-mode query
				// in this class; the grouping yields one row per component.
				query = query + " where elencocomponenti.id_bici = " + m_idBici + " and id_componente not in (43,70,4,7,33,34)";
				query = query + " group by id_componente ";
			} else {
				// Outside detach mode the stored timestamp and usage values are exported as they
				// are.
				query = query + " timestamp, usatokm, usatomesi";
				query = query + " from elencocomponenti where id_bici = " + m_idBici;
			}
			
			arr = m_db.ExecuteQuery(query);

			ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  <components>");
			
			// Rows are written in query order; the loop stops at the first failed write and skips
			// the closing tags that follow.
			for (int i=0; i<arr.size() && ret.ok; i++) {
				StringTokenizer tok = new StringTokenizer(elencoCampiComp, "|");

				Hashtable<String, String> hash = arr.get(i);
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    <component>");

				while (tok.hasMoreTokens() && ret.ok) {
					String tag = tok.nextToken();
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "      <" + tag + ">" + ManageCRLF(hash.get(tag)) + "</" + tag + ">");
				}
				
				if (ret.ok) {
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    </component>");
				}
			}
			
			if (ret.ok) {
				uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  </components>");
			}
			
			if (ret.isOk()) {
				ret.setMessage("ok");
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		this.ScriviFooter();
		
		return ret;
	}
	
	
	/**
	 * Exports the bike's component notes, filtered by the same component exclusion list when
	 * exportForDetach is true.
	 */
	public ResultBean EsportaNoteComponenti(boolean exportForDetach) {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		String elencoCampiNoteComponente = "id_componente|id_nota|titolo|nota|pdf_officina|pdf_bici"; 
		
		if (exportForDetach) {
			xmlFileName = "export.xml";
		} else {
			xmlFileName = "export_"; 
			xmlFileName += "components_notes";
			xmlFileName += ".xml";
		}
		this.ScriviHeader();

		try	{
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			String query = "select * from notecomponenti where id_bici = " + m_idBici;
			if (exportForDetach) {
				query = query + " and id_componente not in (43,70,4,7,33,34)";
			}
			arr = m_db.ExecuteQuery(query);

			ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  <components_notes>");
			
			for (int i=0; i<arr.size() && ret.ok; i++) {
				StringTokenizer tok = new StringTokenizer(elencoCampiNoteComponente, "|");

				Hashtable<String, String> hash = arr.get(i);
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    <component_note>");

				while (tok.hasMoreTokens() && ret.ok) {
					String tag = tok.nextToken();
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "      <" + tag + ">" + ManageCRLF(hash.get(tag)) + "</" + tag + ">");
				}
				
				if (ret.ok) {
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    </component_note>");
				}
			}
			
			if (ret.ok) {
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  </components_notes>");
			}
			
			if (ret.isOk()) {
				ret.setMessage("ok");
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		this.ScriviFooter();
		
		return ret;
	}
	
	
	/**
	 * Exports the bike's alerts. tuttiGliStati false restricts the export to rows with visto = 1;
	 * exportForDetach also excludes the fixed component list.
	 */
	public ResultBean EsportaAvvisi(boolean tuttiGliStati, boolean exportForDetach) {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		String elencoCampiAvv = "id_scadenza|id_componente|tipoavviso|anno_avviso|mese_avviso|vita_mesi|vita_km|avviso|visto|anno_visto|mese_visto|giorno_visto|ora_visto|minuto_visto|costo_sostenuto|avviso_custom"; 
		
		if (exportForDetach) {
			xmlFileName = "export.xml";
		} else {
			xmlFileName = "export_"; 
			xmlFileName += "messages";
			xmlFileName += ".xml";
		}
		this.ScriviHeader();

		try	{
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			// The section's opening tag is written before the query runs, so a failing query still
			// leaves the opening tag in the file.
			ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  <messages>");

			String query = "select * from avvisi where id_bici = " + m_idBici + (tuttiGliStati ? "" : " and visto = 1");
			if (exportForDetach) {
				query = query + " and id_componente not in (43,70,4,7,33,34)";
			}
 
			arr = m_db.ExecuteQuery(query);
			
			for (int i=0; i<arr.size() && ret.ok; i++) {
				StringTokenizer tok = new StringTokenizer(elencoCampiAvv, "|");

				Hashtable<String, String> hash = arr.get(i);
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    <message>");

				while (tok.hasMoreTokens() && ret.ok) {
					String tag = tok.nextToken();
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "      <" + tag + ">" + ManageCRLF(hash.get(tag)) + "</" + tag + ">");
				}

				if (ret.ok) {
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    </message>");
				}
			}
			
			if (ret.ok) {
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  </messages>");
			}
			
			if (ret.isOk()) {
				ret.setMessage("ok");
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		this.ScriviFooter();
		
		return ret;
	}
	
	/**
	 * Exports the ScadenzeCustom rows of the bike as custom_alert elements, using the same detach
	 * filter as the other component exports.
	 */
	public ResultBean EsportaAvvisiCustom(boolean exportForDetach) {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		String elencoCampiAvvisiCustom = "id_componente|id_scadenza|valore|index_progress"; 
		
		if (exportForDetach) {
			xmlFileName = "export.xml";
		} else {
			xmlFileName = "export_"; 
			xmlFileName += "custom_alerts";
			xmlFileName += ".xml";
		}
		this.ScriviHeader();

		try	{
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  <custom_alerts>");

			String query = "select * from ScadenzeCustom where id_bici = " + m_idBici;
			if (exportForDetach) {
				query = query + " and id_componente not in (43,70,4,7,33,34)";
			}
			
			arr = m_db.ExecuteQuery(query);
			
			for (int i=0; i<arr.size() && ret.ok; i++) {
				StringTokenizer tok = new StringTokenizer(elencoCampiAvvisiCustom, "|");

				Hashtable<String, String> hash = arr.get(i);
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    <custom_alert>");

				while (tok.hasMoreTokens() && ret.ok) {
					String tag = tok.nextToken();
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "      <" + tag + ">" + ManageCRLF(hash.get(tag)) + "</" + tag + ">");
				}

				if (ret.ok) {
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    </custom_alert>");
				}
			}
			
			if (ret.ok) {
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  </custom_alerts>");
			}
			
			if (ret.isOk()) {
				ret.setMessage("ok");
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		this.ScriviFooter();
		
		return ret;
	}
	
	
	/**
	 * Writes the bike photo as bike.jpg in the folder. No XML file is involved, so xmlFileName is
	 * left unchanged.
	 */
	public ResultBean EsportaBikeImage() {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		
		try	{
			ImageUtils imgUti = new ImageUtils();

			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			// Only rows whose base64 column is neither NULL nor empty are returned; if none exist,
			// nothing is written and the result is still ok.
			arr = m_db.ExecuteQuery("select base64 from fotobici where id_bici = " + m_idBici + " and ifnull(base64,'') <> '' ");

			if (arr.size() > 0) {
				boolean readFile = true;
				// A value starting with "sdcard=" holds a file path after that 7-character prefix.
				// For example, "sdcard=/x/y.jpg" checks "/x/y.jpg".
				if (arr.get(0).get("base64").startsWith("sdcard=")) {
					File file = new File(arr.get(0).get("base64").substring(7)); 
					readFile = file.exists();
				}
				if (readFile) {
					String fileName = "bike.jpg";
					// The stored value passes through DBFoto.getBase64 and is then decoded with
					// Android's DEFAULT Base64 flags before the bytes go to disk.
					ret.ok = imgUti.BytesToDisk(Base64.decode(DBFoto.getBase64(arr.get(0).get("base64")),0), m_tmpFolder, fileName);
				} else {
					// A referenced file that no longer exists is skipped and counted as a success.
					ret.ok = true;
				}
			}

			// Drops the row list and requests garbage collection once the image has been handled.
			arr.clear();
			System.gc();

			if (ret.isOk()) {
				ret.setMessage("ok");
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		
		return ret;
	}
	

	/**
	 * Writes one picture_<id_componente>.jpg per component photo of the bike, with the detach
	 * filter applied as in the XML exports.
	 */
	public ResultBean EsportaComponentsImages(boolean exportForDetach) {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		
		try	{
			ImageUtils imgUti = new ImageUtils();

			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			// The first query reads only ids; each photo's data is then loaded by its own query,
			// so only one image value is held per iteration.
			String query = "select id_componente from fotocomponenti where id_bici = " + m_idBici + " and ifnull(base64,'') <> '' ";
			if (exportForDetach) {
				query = query + " and id_componente not in (43,70,4,7,33,34)";
			} 
			arr = m_db.ExecuteQuery(query);

			for (int i=0; i<arr.size() && ret.ok; i++) {
				String id_componente = arr.get(i).get("id_componente");

				// Only the first row per component is used; its id came from the same table in the
				// query above.
				Hashtable<String, String> hash = m_db.ExecuteQuery("select base64 from fotocomponenti where id_bici = " + m_idBici + " and id_componente = " + id_componente).get(0);
				
				String fileName = "picture_" + id_componente + ".jpg";
				MyLog.d("Foto " + fileName); 
				boolean readFile = true;
				if (hash.get("base64").startsWith("sdcard=")) {
					File file = new File(hash.get("base64").substring(7)); 
					readFile = file.exists();
				}

				// Same sdcard handling as EsportaBikeImage: a missing file is skipped, and the
				// loop continues with ok true.
				if (readFile) {
					ret.ok = imgUti.BytesToDisk(Base64.decode(DBFoto.getBase64(hash.get("base64")),0), m_tmpFolder, fileName);
				} else {
					ret.ok = true;
				}
				hash.clear();
				System.gc();
			}

			if (ret.isOk()) {
				ret.setMessage("ok");
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	
	/**
	 * Exports the audio note metadata (id, description, recording date) as export_audio_notes.xml;
	 * the recordings themselves are written by EsportaAudioNotesFiles.
	 */
	public ResultBean EsportaAudioNotes() {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		
		xmlFileName = "export_"; 
		xmlFileName += "audio_notes";
		xmlFileName += ".xml";
		this.ScriviHeader();

		try	{
			String elencoCampiNoteAudio = "id_nota|descNota|dataRec";
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			arr = m_db.ExecuteQuery("select * from noteaudio where id_bici = " + m_idBici);

			ret.setOk(uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  <audio_notes>"));
			
			for (int i=0; i<arr.size() && ret.isOk(); i++) {
				StringTokenizer tok = new StringTokenizer(elencoCampiNoteAudio, "|");

				Hashtable<String, String> hash = arr.get(i);
				ret.setOk(uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    <audio_note>"));

				while (tok.hasMoreTokens() && ret.isOk()) {
					String tag = tok.nextToken();
					ret.setOk(uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "      <" + tag + ">" + ManageCRLF(hash.get(tag)) + "</" + tag + ">"));
				}
				
				if (ret.isOk()) {
					ret.setOk(uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    </audio_note>"));
				}
			}
			
			if (ret.isOk()) {
				uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  </audio_notes>");
			}
			
			if (ret.isOk()) {
				ret.setMessage("ok");
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		this.ScriviFooter();
		
		return ret;
	}
	
	/**
	 * Exports the bike's track header rows from GpsTrkTesta as export_track_heads.xml, one track_h
	 * element per track.
	 */
	public ResultBean EsportaTracceTestate() {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		String elencoCampi = "id_track|start_time_ts|end_time_ts|paused_ms|maxlat|maxlon|minlat|minlon|name|description|distance_km|maxele|minele|elevpos|elevneg|added_mileage"; 
		
		xmlFileName = "export_"; 
		xmlFileName += "track_heads";
		xmlFileName += ".xml";
		this.ScriviHeader();

		try	{
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			arr = m_db.ExecuteQuery("select * from GpsTrkTesta where id_bici = " + m_idBici);

			ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  <track_heads>");

			for (int i=0; i<arr.size() && ret.ok; i++) {
				StringTokenizer tok = new StringTokenizer(elencoCampi, "|");

				Hashtable<String, String> hash = arr.get(i);
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    <track_h>");

				while (tok.hasMoreTokens() && ret.ok) {
					String tag = tok.nextToken();
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "      <" + tag + ">" + ManageCRLF(hash.get(tag)) + "</" + tag + ">");
				}
				
				if (ret.ok) {
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    </track_h>");
				}
			}
			
			if (ret.ok) {
				uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  </track_heads>");
			}
			
			if (ret.ok) {
				ret.message = "ok";
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		this.ScriviFooter();
		
		return ret;
	}
	
	/**
	 * Exports every point of every track of the bike into export_track_rows.xml, all inside a
	 * single track_rows element.
	 */
	public ResultBean EsportaTracceRighe() {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		String elencoCampi = "id_track|id_trkpt|time_ts|paused_ms|lat|lon|ele|acc|pdop|hdop|vdop"; 
		
		xmlFileName = "export_"; 
		xmlFileName += "track_rows";
		xmlFileName += ".xml";
		this.ScriviHeader();

		try	{
			ArrayList<Hashtable<String, String>> arrId = new ArrayList<Hashtable<String, String>>();
			arrId = m_db.ExecuteQuery("select id_track from GpsTrkTesta where id_bici = " + m_idBici);

			ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  <track_rows>");

			// Points are queried one track at a time, so only one track's rows are held at once;
			// the list is cleared before the next track.
			for (int j=0; j<arrId.size() && ret.ok; j++) {
				ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
				arr = m_db.ExecuteQuery("select * from GpsTrkRighe where id_track = " + arrId.get(j).get("id_track"));

				for (int i=0; i<arr.size() && ret.ok; i++) {
					StringTokenizer tok = new StringTokenizer(elencoCampi, "|");

					Hashtable<String, String> hash = arr.get(i);
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    <track_r>");

					while (tok.hasMoreTokens() && ret.ok) {
						String tag = tok.nextToken();
						ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "      <" + tag + ">" + ManageCRLF(hash.get(tag)) + "</" + tag + ">");
					}
					
					if (ret.ok) {
						ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    </track_r>");
					}
				}
				
				arr.clear();
				System.gc();
			}
			
			if (ret.ok) {
				uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  </track_rows>");
			}
			
			if (ret.ok) {
				ret.message = "ok";
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		this.ScriviFooter();
		
		return ret;
	}

	/**
	 * Exports the links between waypoints and the bike's tracks. Joining through GpsTrkTesta keeps
	 * only the links whose track belongs to this bike.
	 */
	public ResultBean EsportaWaypointsTracks() {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		String elencoCampi = "lat|lon|id_track"; 
		
		xmlFileName = "export_"; 
		xmlFileName += "waypoints_tracks";
		xmlFileName += ".xml";
		this.ScriviHeader();

		try	{
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			
			String query = "select lat, lon, b.id_track from Waypoints a, WaypointsTracks b, GpsTrkTesta c";
			query += " where a.id_wpt = b.id_wpt and b.id_track = c.id_track and c.id_bici = " + m_idBici;
			
			arr = m_db.ExecuteQuery(query);

			ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  <waypoints_tracks>");

			for (int i=0; i<arr.size() && ret.ok; i++) {
				StringTokenizer tok = new StringTokenizer(elencoCampi, "|");

				Hashtable<String, String> hash = arr.get(i);
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    <wpt_trk>");

				while (tok.hasMoreTokens() && ret.ok) {
					String tag = tok.nextToken();
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "      <" + tag + ">" + ManageCRLF(hash.get(tag)) + "</" + tag + ">");
				}
				
				if (ret.ok) {
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    </wpt_trk>");
				}
			}
			
			if (ret.ok) {
				uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  </waypoints_tracks>");
			}
			
			if (ret.ok) {
				ret.message = "ok";
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		this.ScriviFooter();
		
		return ret;
	}
	
	/**
	 * This query has no bike filter: it exports every distinct waypoint in the table, whatever
	 * bike they belong to.
	 */
	public ResultBean EsportaWaypoints() {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		String elencoCampi = "lat|lon|ele|time_ts|name|cmt|desc|sym"; 
		
		xmlFileName = "export_"; 
		xmlFileName += "waypoints";
		xmlFileName += ".xml";
		this.ScriviHeader();

		try	{
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			
			String query = "select distinct lat,lon,ele,time_ts,name,cmt,desc,sym from Waypoints";
			
			arr = m_db.ExecuteQuery(query);

			ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  <waypoints>");

			for (int i=0; i<arr.size() && ret.ok; i++) {
				StringTokenizer tok = new StringTokenizer(elencoCampi, "|");

				Hashtable<String, String> hash = arr.get(i);
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    <wpt>");

				while (tok.hasMoreTokens() && ret.ok) {
					String tag = tok.nextToken();
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "      <" + tag + ">" + ManageCRLF(hash.get(tag)) + "</" + tag + ">");
				}
				
				if (ret.ok) {
					ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "    </wpt>");
				}
			}
			
			if (ret.ok) {
				uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, "  </waypoints>");
			}
			
			if (ret.ok) {
				ret.message = "ok";
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		this.ScriviFooter();
		
		return ret;
	}
	
	
	/**
	 * Writes each audio recording of the bike as audionote_<id_nota>.3gp in the folder, loading
	 * one recording per query.
	 */
	public ResultBean EsportaAudioNotesFiles() {
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		
		try	{
			ImageUtils imgUti = new ImageUtils();

			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			
			arr = m_db.ExecuteQuery("select id_nota from noteaudio where id_bici = " + m_idBici + " and ifnull(base64nota,'') <> '' ");

			for (int i=0; i<arr.size() && ret.ok; i++) {
				String id_nota = arr.get(i).get("id_nota");

				Hashtable<String, String> hash = m_db.ExecuteQuery("select base64nota from noteaudio where id_bici = " + m_idBici + " and id_nota = " + id_nota).get(0);
				
				String fileName = "audionote_" + id_nota + ".3gp";
				MyLog.d("Nota audio " + fileName); 
				
				// Unlike the image exports, there is no "sdcard=" check here; the stored value is
				// decoded directly as Base64.
				ret.ok = imgUti.BytesToDisk(Base64.decode(hash.get("base64nota"), 0), m_tmpFolder, fileName);
				
				hash.clear();
				System.gc();
			}
			
			if (ret.ok) {
				ret.message = "ok";
			}
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Writes the bike's monthly mileage to mileage.csv, ordered by year and month, with no header
	 * line.
	 */
	public ResultBean EsportaPercorrenze() {
		xmlFileName = "mileage.csv";
		
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		
		try {
			// This local MiscUtils hides the field inside the try block; the catch block, outside
			// that scope, uses the field.
			MiscUtils uti = new MiscUtils();
			
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();
			arr = m_db.ExecuteQuery("select * from mileage where id_bici = " + m_idBici + " order by anno, mese");
			
			for (int i=0; i<arr.size() && ret.ok; i++) {
				Hashtable<String, String> hash = arr.get(i);
				// Field order is anno;mese;km;giorno;ora;minuto;fromgps;elevpos;elevneg, for
				// example "2021;3;120;15;9;30;1;200;180". A missing column becomes the text "null"
				// through string concatenation.
				String export = hash.get("anno") + ";" + hash.get("mese") + ";" + hash.get("km") + ";" + hash.get("giorno") + ";" + hash.get("ora") + ";" + hash.get("minuto") + ";" + hash.get("fromgps"); 
				export += ";" + hash.get("elevpos") + ";" + hash.get("elevneg");
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, export);
			}
			
			if (ret.ok)	ret.message="ok"; 
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
			
		return ret;
	}
	
	/**
	 * Writes the bike's mileage log to mileagelog.csv in year and month order, one
	 * semicolon-separated line per row.
	 */
	public ResultBean EsportaMileageLog()	{
		ResultBean ret = new ResultBean();
		ret.setOk(true);
		ret.setMessage("errore di scrittura file");
		
		xmlFileName = "mileagelog.csv";
		
		try 
		{
			MiscUtils uti = new MiscUtils();
			
			ArrayList<Hashtable<String, String>> arr = new ArrayList<Hashtable<String, String>>();

			arr = m_db.ExecuteQuery("select * from mileagelog where id_bici = " + m_idBici + " order by anno, mese");
			
			for (int i=0; i<arr.size() && ret.ok; i++) {
				Hashtable<String, String> hash = arr.get(i);
				// Field order is anno;mese;km;timestamp;fromgps;elevpos;elevneg, with the single
				// timestamp column taking the place of the day and time fields in mileage.csv.
				String export = hash.get("anno") + ";" + hash.get("mese") + ";" + hash.get("km") + ";" + hash.get("timestamp") + ";" + hash.get("fromgps"); 
				export += ";" + hash.get("elevpos") + ";" + hash.get("elevneg");
				
				ret.ok = uti.WriteLogFile(m_tmpFolder + "/" + xmlFileName, export);
			}
			
			if (ret.ok)	ret.message="ok"; 
		} catch (Exception ex) {
			ret.setMessage(uti.getStackTrace(ex));
			ret.setOk(false);
			ex.printStackTrace();
		}
			
		return ret;
	}

}
