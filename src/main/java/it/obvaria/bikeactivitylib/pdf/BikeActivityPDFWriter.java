/*
 * Builds two bike reports as PDF text from query rows: a component list with mounting date, usage
 * and bike-sheet notes, and a workshop job list with workshop notes and one alert line per row.
 * Each report turns the first row's type and usage ids into header text held in fields, then wraps
 * a fresh 612 by 936 PDFWriter in PDFUtils and registers a page listener that opens a new page and
 * redraws the header. Rows sharing a component description get one title block, tracked in
 * m_hashOutComp, and salvaPDF writes the returned text to a file.
 */
package it.obvaria.bikeactivitylib.pdf;

import android.content.Context;
import android.content.res.Resources;

import crl.android.pdfwriter.PDFWriter;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.UsageBean;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.db.BikeSituation;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.PDFPageChangeListener;
import it.obvaria.bikeactivitylib.localization.Lang;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.PDFUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class BikeActivityPDFWriter {
	
	DBClass m_db = null;
	Resources m_resources;
    Context m_context;
    
	Lang ml;
	BikeSituation m_bikeSituation = null;
	
		
	/**
	 * Replaced by each report method before its first header; the page listener and
	 * ScriviIntestazioneDatiBici write through this field rather than a local.
	 */
	private PDFUtils m_pdf;
	
	String m_ApplicationTitle = "";
	String m_descBici = "";
	String m_softwareVersion = "";
	
	/**
	 * Components already given a title block; a row whose description is present here only adds
	 * its own lines. It is filled by both report methods and cleared at the start of each.
	 */
	Hashtable<String, String> m_hashOutComp = new Hashtable<String, String>();
	
	/**
	 * Bike type label shown in both headers; set from id_tipologia and left unchanged when that id
	 * is not 1, 2 or 3.
	 */
	private String m_tipoBici = "";
	/**
	 * Translated usage name for the headers, read from langutilizzo for the current language.
	 */
	private String m_utilizzoBici = "";
	
	/**
	 * Shared between each report loop and its page listener: set true just before the final line
	 * is written, so a page-finished event at that point adds no new page or header.
	 */
	private boolean m_IsUltimaRiga = false;
	
	public BikeActivityPDFWriter(DBClass db, String ApplicationTitle,
			                     String descBici, String softwareVersion, Lang Ml, 
			                     Resources resources, Context context, int bike_situation){
		m_db = db;
		m_ApplicationTitle = ApplicationTitle;
		m_descBici = descBici;
		m_softwareVersion = softwareVersion;
		ml = Ml;
		m_resources = resources;
		m_context = context;
		m_bikeSituation = new BikeSituation(context, ml, bike_situation);
	}
	
	
	/**
	 * Needs at least one row, since get(0) throws on an empty list; the first row's type and usage
	 * apply to the whole document.
	 */
	public String getPDFpostscriptDatiBici(ArrayList<Hashtable<String, String>> alListHashDati)
	{
		
	    Decodifiche dec = new Decodifiche(m_resources);
		
		/**
		 * Salvo su variabile globale il tipo hard della bici
		 */
		int intTipoBici = Integer.parseInt(alListHashDati.get(0).get("id_tipologia"));
		
		// 1 gives the BDC label, 2 and 3 both give the MTB label.
		switch (intTipoBici)
		{
			case 1:
				m_tipoBici = m_resources.getString(R.string.label_BDC);
				break;
			case 2:
				m_tipoBici = m_resources.getString(R.string.label_MTB);
				break;
			case 3:
				m_tipoBici = m_resources.getString(R.string.label_MTB);
				break;				
		}		
		
		/**
		 * Salvo su variabile globale il tipo utilizzo della bici
		 */
		String id_utilizzo = alListHashDati.get(0).get("id_utilizzo");
		
		// The id and language code are joined into the SQL text; with no matching translation,
		// get(0) on the empty result throws.
		ArrayList<Hashtable<String, String>> queryRes =
				m_db.FastExecuteQuery("select translation from langutilizzo where id_utilizzo = " + id_utilizzo +
						               " and id_lang = " + ml.getCurLang());
		m_utilizzoBici = queryRes.get(0).get("translation");
		
		PDFWriter pdf = new PDFWriter(612, 936) ;

		m_pdf = new PDFUtils(pdf);
		
		// Each new page repeats the component-list header, except while the last line is being
		// written.
		m_pdf.setPdfPageChangeListener(new PDFPageChangeListener() {
			public void onCurrentPageFinished() {
				if (!m_IsUltimaRiga)
				{
					m_pdf.nuovaPagina();						
					ScriviIntestazioneDatiBici(m_pdf);
				}
			}
		});
		
		// Cleared so that a writer reused after an earlier report titles every component again.
		m_hashOutComp.clear();
		ScriviIntestazioneDatiBici(m_pdf);
		// Reset after the first header because an earlier report leaves it true.
		m_IsUltimaRiga = false;		
		
		for (int i = 0; i < alListHashDati.size(); i++)
		{
			Hashtable<String, String> hashRiga = alListHashDati.get(i);
			
			// Only the first row with a given description writes a spacer and title; later rows
			// with it add only their own lines.
			if (!m_hashOutComp.containsKey(hashRiga.get("descrizione_componente")))
			{				
				ScriviRiga(m_pdf, 13, "", false);				
				m_hashOutComp.put(hashRiga.get("descrizione_componente"), "");
				
				String marcaModello = "";
								
				// Brand and model are appended only when both are non-blank, e.g. marca A and
				// modello B give " - A B".
				if (!hashRiga.get("marca").trim().equals("")
				&&  !hashRiga.get("modello").trim().equals(""))
				{
					marcaModello = " - " + hashRiga.get("marca") + " " + hashRiga.get("modello");
				}
				
				String testoTitolo = MiscUtils.FirstUpperRestLower(hashRiga.get("descrizione_componente")) +
						               marcaModello;
				
				ScriviRiga(m_pdf, 13, testoTitolo, true);				
				
			}
			
			
			/**
			 * Qui scrivo la riga col montaggio
			 */
											
			String daUtilizzareRiga = "";
						
			// daUtilizzareRiga also takes the mounting text, so when the usage distance below is
			// zero the second indented line repeats it.
			String montaggio = "";
			
			// A value of "1" prints the on-bike label plus the always label; anything else prints
			// the on-bike label with the decoded month and the year.
			if (hashRiga.get("componente_originale").equals("1"))
			{
				montaggio = m_resources.getString(R.string.label_sulla_bike) + " " + m_resources.getString(R.string.label_sempre);
				daUtilizzareRiga = montaggio;
			}				
			else
			{
				montaggio = m_resources.getString(R.string.label_sulla_bike) + " " + dec.decodificaMese(hashRiga.get("mesemontaggio")) + " " + hashRiga.get("annomontaggio");
				daUtilizzareRiga = montaggio;
			}
				
				
			ScriviRiga(m_pdf, 130, 12, montaggio, false);
			
			/**
			 * Qui scrivo la riga da utilizzare
			 */
			
			UsageBean usageBean = m_bikeSituation.getUsageBean(hashRiga.get("id_bici"), hashRiga.get("id_componente"), 10);
			
			// Only a non-zero distance replaces the text; for deu the used-for label goes last,
			// otherwise first, e.g. label, distance, km label, in label, then years and months.
			if (usageBean.getPercorrenzeUtilizzo() != 0)
				
				if (ml.getCurLang() == Lang.deu)
					daUtilizzareRiga = m_bikeSituation.DoubleToString(usageBean.getPercorrenzeUtilizzo()) + " " +
										m_resources.getString(R.string.label_km) + " " +
										m_resources.getString(R.string.label_in) + " " +
										dec.getAnniMesiUtilizzo(usageBean.getMesiUtilizzo()) + " " +
										m_resources.getString(R.string.label_utilizzato_per);
				else					              				
					daUtilizzareRiga = m_resources.getString(R.string.label_utilizzato_per) + " " +
			                               m_bikeSituation.DoubleToString(usageBean.getPercorrenzeUtilizzo()) + " " +
			                               m_resources.getString(R.string.label_km) + " " +
			                               m_resources.getString(R.string.label_in) + " " +
			                               dec.getAnniMesiUtilizzo(usageBean.getMesiUtilizzo());
			                                
			String titolo = "";
			String nota = "";			
			ArrayList<Hashtable<String, String>> arNoteC =
			m_db.FastExecuteQuery("select titolo,nota from notecomponenti where id_bici = " + hashRiga.get("id_bici") + " and id_componente = " + hashRiga.get("id_componente") + " and pdf_bici = 1");
			
			/**
			 * Se sono all'ultima riga, imposto 
			 */
			
			if (alListHashDati.size() - 1 == i
			&&  arNoteC.size() == 0)
				m_IsUltimaRiga = true;
			
			// On the last row with no notes the flag is already true here, since this usage line
			// is then the final output.
			ScriviRiga(m_pdf, 130, 12, daUtilizzareRiga, false);
			
			
			if (arNoteC.size() > 0)
			{
			
				ScriviRiga(m_pdf, 115, 11, m_resources.getString(R.string.label_NoteComponente) + ":", true);
			
				for (int k = 0; k < arNoteC.size(); k++)
				{
					titolo = DBUtils.getValue(arNoteC, k, "titolo");
					nota = DBUtils.getValue(arNoteC, k, "nota");
					
					/**
					 * Se sono all'ultima riga, imposto 
					 */
					
					if (arNoteC.size() - 1 == k
					&&  alListHashDati.size() - 1 == i)
						m_IsUltimaRiga = true;					
					
					// The flag is true only for the last note of the last row; clearing it after a
					// row's last note follows all output on the final row.
					ScriviRiga(m_pdf, 130, 10, titolo + ": " + nota, false);
					
					/**
					 * Se sono all'ultima riga, imposto 
					 */
					
					if (arNoteC.size() - 1 == k)
						m_IsUltimaRiga = false;
					
				}
			}
		}
		
		return pdf.asString();
	}

	/**
	 * Same first-row preconditions as the component list, plus an alert key. Per new description
	 * it writes spacer, title, notes flagged pdf_officina = 1 and a to-do heading; every row then
	 * adds its alert line.
	 */
	public String getPDFpostscriptElencoLavori(ArrayList<Hashtable<String, String>> alListHashDati)
	{		
		/**
		 * Salvo su variabile globale il tipo hard della bici
		 */
		int intTipoBici = Integer.parseInt(alListHashDati.get(0).get("id_tipologia"));
		
		switch (intTipoBici)
		{
			case 1:
				m_tipoBici = m_resources.getString(R.string.label_BDC);
				break;
			case 2:
				m_tipoBici = m_resources.getString(R.string.label_MTB);
				break;
			case 3:
				m_tipoBici = m_resources.getString(R.string.label_MTB);
				break;				
		}		
		
		/**
		 * Salvo su variabile globale il tipo utilizzo della bici
		 */
		String id_utilizzo = alListHashDati.get(0).get("id_utilizzo");
		
		m_hashOutComp.clear();
		ArrayList<Hashtable<String, String>> queryRes = m_db.FastExecuteQuery("select translation from langutilizzo where id_utilizzo = " + id_utilizzo +
																			   " and id_lang = " + ml.getCurLang());		
		m_utilizzoBici = queryRes.get(0).get("translation");
	
		PDFWriter pdf = new PDFWriter(612, 936) ;

		m_pdf = new PDFUtils(pdf);
		
		m_pdf.setPdfPageChangeListener(new PDFPageChangeListener() {
			public void onCurrentPageFinished() {
				
				
				if (!m_IsUltimaRiga)
				{				
					m_pdf.nuovaPagina();
					
					ScriviIntestazioneElencoLavori(m_pdf);
				}
				
			}
		});
		
		ScriviIntestazioneElencoLavori(m_pdf);

		m_IsUltimaRiga = false;		
		
		for (int i = 0; i < alListHashDati.size(); i++)
		{
			Hashtable<String, String> hashRiga = alListHashDati.get(i);
			
			
			if (!m_hashOutComp.containsKey(hashRiga.get("descrizione_componente")))
			{
				ScriviRiga(m_pdf, 13, "", false);
				
				m_hashOutComp.put(hashRiga.get("descrizione_componente"), "");
				
				String marcaModello = "";
								
				if (!hashRiga.get("marca").trim().equals("")
				&&  !hashRiga.get("modello").trim().equals(""))
				{
					marcaModello = " - " + hashRiga.get("marca") + " " + hashRiga.get("modello");
				}
				
				String testoTitolo = MiscUtils.FirstUpperRestLower(hashRiga.get("descrizione_componente")) +
						               marcaModello;
				
				ScriviRiga(m_pdf, 13, testoTitolo, true);				
												
				String titolo = "";
				String nota = "";
				// Notes are read once per component title, not per row, so they appear only in the
				// title block.
				ArrayList<Hashtable<String, String>> arNoteC =
				m_db.FastExecuteQuery("select titolo,nota from notecomponenti where id_bici = " + hashRiga.get("id_bici") + " and id_componente = " + hashRiga.get("id_componente") + " and pdf_officina = 1");
				
				if (arNoteC.size() > 0)
					ScriviRiga(m_pdf, 115, 11, m_resources.getString(R.string.label_NoteComponente) + ":", true);
				
				for (int k = 0; k < arNoteC.size(); k++)
				{
					titolo = DBUtils.getValue(arNoteC, k, "titolo");
					nota = DBUtils.getValue(arNoteC, k, "nota");
					
					ScriviRiga(m_pdf, 130, 10, titolo + ": " + nota, false);
				}					
				
				// The to-do heading comes after the notes; the alert lines of this and later rows
				// with the same description follow it.
				ScriviRiga(m_pdf, 115, 11, m_resources.getString(R.string.label_da_fare) + ":", true);
			}
			
			/**
			 * Qui scrivo la riga dell'alert
			 */
			
			String alert = hashRiga.get("alert");			
			
			
			/**
			 * Se sono all'ultima riga, imposto 
			 */
			
			if (alListHashDati.size() - 1 == i)
				m_IsUltimaRiga = true;
			
			// On the last row the flag is true here, so a page break caused by the final alert
			// adds no new page.
			ScriviRiga(m_pdf, 130, 12, alert, false);
		}
		
		return pdf.asString();
	}

	/**
	 * Draws the component-list header and rotated footer; called once per report and again from
	 * the page listener for each new page.
	 */
	private void ScriviIntestazioneDatiBici(PDFUtils pdf)
	{
		
	    // "0 0 1 rg" is the PDF operator setting the RGB fill colour to blue; the other lines use
	    // "0 0 0 rg", black.
	    pdf.scriviRiga(90, m_tipoBici + " " +
		               m_descBici + " (" +
	                   m_utilizzoBici + ")",
	                   "Times-Bold", 16, "0 0 1 rg\n");
		
	    pdf.scriviRiga(90, m_resources.getString(R.string.label_lista_dei_componenti) + " " + MiscUtils.getTodayLongDate(m_resources));
		
		
		// Writes rotated text at x = 40, y = 450
		int Y = 450;
		// The matrix 0 1 -1 0 turns the text by 90 degrees so it runs up the left side of the
		// page.
		pdf.getPDFWriter().addText(40, Y,
				10, m_ApplicationTitle + " v" + m_softwareVersion + "  -  www.bikeapp.example ", "0 1 -1 0");
	    
	    
	    /* Scrivo  si continua solo se esiste almeno
	    una seconda pagina*/  
	    
	    if (pdf.getNumeroPagine() > 1)
	    {
		    // Only from the second page on: a continued note at x = 210 and a blank line.
		    pdf.scriviRiga(210, m_resources.getString(R.string.label_continua), "Times-Roman", 11, "0 0 0 rg\n");
		
		    /**
		     * Qui scrivo la riga vuota
		     */
		    pdf.scriviRiga(90, "");
	    }
		    
	    // Adds one more 13-point spacer through m_pdf; the job-list header has no such spacer.
	    ScriviRiga(m_pdf, 13, "", false);
	}
	
	private void ScriviIntestazioneElencoLavori(PDFUtils pdf)
	{
		
		pdf.scriviRiga(90, m_tipoBici + " " +
	                   m_descBici + " (" +
	                   m_utilizzoBici + ")",
	                   "Times-Bold", 16, "0 0 1 rg\n");
		
		pdf.scriviRiga(90, m_resources.getString(R.string.label_officina_elenco_dei_lavori_da_eseguire) + " " + MiscUtils.getTodayLongDate(m_resources));
		
		// Writes rotated text at x = 40, y = 450
		int Y = 450;
		pdf.getPDFWriter().addText(40, Y,
				10, m_ApplicationTitle + " v" + m_softwareVersion + "  -  www.bikeapp.example ", "0 1 -1 0");
		
		    
	    /* Scrivo  si continua solo se esiste almeno
	    una seconda pagina*/  
	    
	    if (pdf.getNumeroPagine() > 1)
	    {
		    pdf.scriviRiga(210, m_resources.getString(R.string.label_continua), "Times-Roman", 11, "0 0 0 rg\n");
		
		    /**
		     * Qui scrivo la riga vuota
		     */
		    pdf.scriviRiga(90, "");
	    }
	}
	
	private void ScriviRiga(PDFUtils pdf, int x, int fontSize,  String testo, boolean Bold)
	{		
		String fontTipe = "Times-Roman";
		
		if (Bold) fontTipe = "Times-Bold";
		
	    pdf.scriviRiga(x, testo, fontTipe, fontSize, "0 0 0 rg\n");
	}

	private void ScriviRiga(PDFUtils pdf, int fontSize,  String testo, boolean Bold)
	{		
		String fontTipe = "Times-Roman";
		
		if (Bold) fontTipe = "Times-Bold";
		
	    pdf.scriviRiga(90, testo, fontTipe, fontSize, "0 0 0 rg\n");
	}


	/**
	 * Creates the file at PDFpath if absent and overwrites its content with contenuto; returns
	 * true only once write and close both succeed, otherwise logs and returns false.
	 */
	public boolean salvaPDF(String PDFpath, String contenuto, String nomeFile) {
		 
		boolean risultato = false;
		File file = new File(PDFpath);
		
		    try {
				//creo il file nel percorso identificato dal path
		    	file.createNewFile();
				try {
					//scrivo all'interno del file
					FileOutputStream out = new FileOutputStream(file);
					
					// nomeFile is used as a charset name for getBytes; an unknown name throws
					// UnsupportedEncodingException, an IOException caught by the outer handler.
					out.write(contenuto.getBytes(nomeFile));
				    out.close();
				    risultato =  true;
				} catch (FileNotFoundException e) {
				     e.printStackTrace();
				     SuperExceptionHandler.LogException(m_context, e);
				}
			} catch (IOException e) {
			 e.printStackTrace();
			 SuperExceptionHandler.LogException(m_context, e);
			}
		 
		return risultato;
	}
}
