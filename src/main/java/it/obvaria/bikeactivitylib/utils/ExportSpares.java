/*
 * Exports spare-part data from the database as XML into a file in a temporary folder, and writes
 * stored spare photos as JPEG files into the same folder. Callers set the file name with
 * setOutputFile and then call ScriviHeader, the section methods and ScriviFooter in that order.
 * Every XML fragment goes through a separate MiscUtils.WritePlainFile call on the same path, so
 * sections come out in call order. Each section method runs one query, writes an opening element,
 * one child element per row with a fixed list of column tags, and a closing element. Each returns
 * false once a write fails or an exception is caught.
 */
package it.obvaria.bikeactivitylib.utils;

import android.util.Base64;

import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.db.DBFoto;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ExportSpares {
	
	private DBClass m_db;
	/**
	 * Both default to "", so until setOutputFile runs every write targets "<tmpFolder>/".
	 */
	private String m_tmpFolder = "";
	private String m_outputFile = "";
	private XMLUtils m_xmlUtils;
	/**
	 * Marker that stands in for each newline inside a value, keeping every written element on one
	 * line.
	 */
	private static final String CRLF = "!!CRLF!!";
	MiscUtils uti;

	public ExportSpares(DBClass db, String tmpFolder) {
		m_db = db;
		uti = new MiscUtils(m_db.getContext());		
		m_tmpFolder = tmpFolder;
		m_xmlUtils = new XMLUtils();
	}
	
	/**
	 * Replaces each "\n" with the marker, so "a\nb" becomes "a!!CRLF!!b". A null input throws
	 * NullPointerException, which each caller's catch turns into a false result.
	 */
	private String ManageCRLF(String tmpString) {
		return tmpString.replace("\n", CRLF);
	}
	
	public void setOutputFile(String outputFile) {
		m_outputFile = outputFile;
	}
	
	/**
	 * The opening element is written only after the declaration line succeeds. ScriviFooter writes
	 * the matching closing element.
	 */
	public boolean ScriviHeader() {
		boolean bHeader = false;
		bHeader = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>");
		if (bHeader) {
			bHeader = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "<export>");
		}
		return bHeader;
	}

	public boolean ScriviFooter() {
		return uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "</export>");
	}	

	/**
	 * Exports only installations whose id_ricambio also appears in elencoricambi.
	 */
	public boolean EsportaMontaggiRicambi() {
		boolean bMontaggi = false;
		try {
			String Query = "select * from MontaggiRicambio where id_ricambio in (select id_ricambio from elencoricambi)";
			Hashtable<String, String> tmphash;
			ArrayList<Hashtable<String, String>> alDati = m_db.ExecuteQuery(Query);
			bMontaggi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "  <montaggi_ricambi>");
			// The loop condition stops at the first failed write, so later rows are not attempted.
			for (int i = 0; i < alDati.size() && bMontaggi; i++) {
				// The tokenizer is consumed by the inner loop, so a fresh one is built per row.
				// The tokens double as column keys and XML tag names.
				StringTokenizer st = new StringTokenizer("id_ricambio|unique_bike_id|id_componente|ts_ultimo_smontaggio|usatokm|usatomesi", "|");
				tmphash = alDati.get(i);
				bMontaggi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "    <installation>");
				String strTag = "";
				String strVal = "";
				while (st.hasMoreTokens() && bMontaggi) {
					strTag = st.nextToken();
					// A token with no matching column in the row gives null here. ManageCRLF then
					// throws, and the method returns false.
					strVal = tmphash.get(strTag);
					strVal = ManageCRLF(strVal);
					bMontaggi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "      <" + strTag + ">" + strVal + "</" + strTag + ">");
				}
				if (bMontaggi) {
					bMontaggi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "    </installation>");
				}
			}
			// The result of this closing write is not assigned, so the return value reflects only
			// the writes before it.
			if (bMontaggi) {
				uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "  </montaggi_ricambi>");
			}
		} catch (Exception e) {
			bMontaggi = false;
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);			
		}
		return bMontaggi;
	}

	/**
	 * Same per-row layout as EsportaMontaggiRicambi, over every row of elencoricambi with fourteen
	 * columns per component.
	 */
	public boolean EsportaRicambi() {
		boolean bRicambi = false;
		try {
			String Query = "select * from elencoricambi ";
			Hashtable<String, String> tmphash;
			ArrayList<Hashtable<String, String>> alDati = m_db.ExecuteQuery(Query);
			bRicambi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "  <components>");
			for (int i = 0; i < alDati.size() && bRicambi; i++) {
				StringTokenizer st = new StringTokenizer("id_ricambio|id_componente|id_macrotipocomponente|usatokm|usatomesi|vediinfo|vediattn|vedisost|descrizione|marca|modello|dataacquisto|costoacquisto|tags", "|");
				tmphash = alDati.get(i);
				bRicambi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "    <component>");
				String strTag = "";
				String strVal = "";
				while (st.hasMoreTokens() && bRicambi) {
					strTag = st.nextToken();
					strVal = tmphash.get(strTag);
					strVal = ManageCRLF(strVal);
					bRicambi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "      <" + strTag + ">" + strVal + "</" + strTag + ">");
				}
				if (bRicambi) {
					bRicambi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "    </component>");
				}
			}
			if (bRicambi) {
				uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "  </components>");
			}
		} catch (Exception e) {
			bRicambi = false;
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);			
		}
		return bRicambi;
	}
	
	/**
	 * Writes every row of RicambiNoteComponenti. Unlike the two methods above, the result of the
	 * closing write counts toward the return value.
	 */
	public boolean EsportaNoteRicambi() {
		boolean bRicambi = false;
		try {
			String Query = "select * from RicambiNoteComponenti ";
			Hashtable<String, String> tmphash;
			ArrayList<Hashtable<String, String>> alDati = m_db.ExecuteQuery(Query);
			bRicambi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "  <components_notes>");
			for (int i = 0; i < alDati.size() && bRicambi; i++) {
				StringTokenizer st = new StringTokenizer("id_ricambio|id_componente|id_nota|titolo|nota|pdf_officina|pdf_bici", "|");
				tmphash = alDati.get(i);
				bRicambi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "    <component_note>");
				String strTag = "";
				String strVal = "";
				while (st.hasMoreTokens() && bRicambi) {
					strTag = st.nextToken();
					strVal = tmphash.get(strTag);
					strVal = ManageCRLF(strVal);
					bRicambi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "      <" + strTag + ">" + strVal + "</" + strTag + ">");
				}
				if (bRicambi) {
					bRicambi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "    </component_note>");
				}
			}
			if (bRicambi) {
				bRicambi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "  </components_notes>");
			}
		} catch (Exception e) {
			bRicambi = false;
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);			
		}
		return bRicambi;
	}	

	/**
	 * The opening element is written before the query runs. If the query throws, the file keeps an
	 * unclosed <messages>.
	 */
	public boolean EsportaRicambiAvvisi() {
		boolean bAvvisi = false;
		try {
			bAvvisi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "  <messages>");
			String Query = "select * from ricambiavvisi ";
			Hashtable<String, String> tmphash;
			ArrayList<Hashtable<String, String>> alDati = m_db.ExecuteQuery(Query);
			for (int i = 0; i < alDati.size() && bAvvisi; i++) {
				StringTokenizer st = new StringTokenizer("id_ricambio|id_avviso|id_scadenza|id_componente|tipoavviso|anno_avviso|mese_avviso|vita_mesi|vita_km|avviso|visto|anno_visto|mese_visto|giorno_visto|ora_visto|minuto_visto|costo_sostenuto|avviso_custom", "|");
				tmphash = alDati.get(i);
				bAvvisi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "    <message>");
				String strTag = "";
				String strVal = "";
				while (st.hasMoreTokens() && bAvvisi) {
					strTag = st.nextToken();
					strVal = tmphash.get(strTag);
					strVal = ManageCRLF(strVal);
					bAvvisi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "      <" + strTag + ">" + strVal + "</" + strTag + ">");
				}
				if (bAvvisi) {
					bAvvisi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "    </message>");
				}
			}
			if (bAvvisi) {
				bAvvisi = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "  </messages>");
			}
		} catch (Exception e) {
			bAvvisi = false;
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}
		return bAvvisi;
	}

	/**
	 * Same structure as EsportaRicambiAvvisi, five columns per row, with the opening element
	 * written before the query.
	 */
	public boolean EsportaRicambiScadenzeCustom() {
		boolean bScadenze = false;
		try {
			bScadenze = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "  <custom_alerts>");
			String Query = "select * from RicambiScadenzeCustom";
			Hashtable<String, String> tmphash;
			ArrayList<Hashtable<String, String>> alDati = m_db.ExecuteQuery(Query);
			for (int i = 0; i < alDati.size() && bScadenze; i++) {
				StringTokenizer st = new StringTokenizer("id_ricambio|id_componente|id_scadenza|valore|index_progress", "|");
				tmphash = alDati.get(i);
				bScadenze = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "    <custom_alert>");
				String strTag = "";
				String strVal = "";
				while (st.hasMoreTokens() && bScadenze) {
					strTag = st.nextToken();
					strVal = tmphash.get(strTag);
					strVal = ManageCRLF(strVal);
					bScadenze = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "      <" + strTag + ">" + strVal + "</" + strTag + ">");
				}
				if (bScadenze) {
					bScadenze = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "    </custom_alert>");
				}
			}
			if (bScadenze) {
				bScadenze = uti.WritePlainFile(m_tmpFolder + "/" + m_outputFile, "  </custom_alerts>");
			}
		} catch (Exception e) {
			bScadenze = false;
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}
		return bScadenze;
	}	
	
	/**
	 * Starts as true, so a table with no photos returns true. For each spare that has photo data,
	 * it writes picture_<id_componente>_<id_ricambio>.jpg into the temporary folder. For example,
	 * id_componente 5 and id_ricambio 12 give picture_5_12.jpg.
	 */
	public boolean EsportaSparesImages() {
		boolean bResult = false;
		try {
	        ImageUtils u = new ImageUtils(m_db.getContext());
	        bResult = true;
			String Query = "select id_ricambio, id_componente from fotoricambi where ifnull(base64,'') <> '' ";
			ArrayList<Hashtable<String, String>> alRicambi = m_db.ExecuteQuery(Query);
			for (int k = 0; k < alRicambi.size() && bResult; k++) {
				String idRicambio = alRicambi.get(k).get("id_ricambio");
				String idComponente = alRicambi.get(k).get("id_componente");
				// The photo data is fetched again by id_ricambio alone, and get(0) takes the first
				// matching row.
				String base64Query = "select base64 from fotoricambi where id_ricambio = " + idRicambio;
				Hashtable<String, String> hashRicambi = m_db.ExecuteQuery(base64Query).get(0);
				String strFileName = "picture_" + idComponente + "_" + idRicambio + ".jpg";
				MyLog.d(m_db.getContext(), "Foto " + strFileName);
				// A value starting with "sdcard=" holds a file path after those 7 characters:
				// "sdcard=/x/p.jpg" gives "/x/p.jpg". If that file does not exist, the photo is
				// skipped and bResult keeps its previous value.
				if (hashRicambi.get("base64").startsWith("sdcard=")) {
					File fPic = new File(hashRicambi.get("base64").substring(7));
					if (fPic.exists())
						bResult = u.BytesToDisk(Base64.decode(DBFoto.getBase64(m_db.getContext(), hashRicambi.get("base64")), 0), m_tmpFolder, strFileName);
				} else {
					// Base64.decode with flag 0 uses the default alphabet. The string passed in is
					// whatever DBFoto.getBase64 returns for the stored value.
					bResult = u.BytesToDisk(Base64.decode(DBFoto.getBase64(m_db.getContext(), hashRicambi.get("base64")), 0), m_tmpFolder, strFileName);
				}
				// Dropping the row and requesting a collection after each photo limits how many
				// large decoded strings are held at once.
				hashRicambi.clear();
				System.gc();
			}
		} catch (Exception e) {
			bResult = false;
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		}
		return bResult;
	}
}
