/*
 * Builds a spare-parts workshop job list as PDF text from query rows and can save it to a file.
 * Its one report wraps a 612 by 936 PDFWriter in PDFUtils, draws a parts header and registers a
 * page listener that opens a new page and redraws it unless m_IsUltimaRiga is set. Rows with a new
 * component description get a title block with notes flagged pdf_officina and a to-do heading, and
 * every row adds its alert line.
 */
package it.obvaria.bikeactivitylib.pdf;

import android.content.Context;
import android.content.res.Resources;

import crl.android.pdfwriter.PDFWriter;

import it.obvaria.bikeactivitylib.R;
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

public class BikeActivitySparesPDFWriter {
	
	DBClass m_db = null;
	Resources m_resources;
    Context m_context;
    
	Lang ml;
	BikeSituation m_bikeSituation = null;
	
		
	private PDFUtils m_pdf;
	
	String m_ApplicationTitle = "";
	String m_descBici = "";
	String m_softwareVersion = "";
	
	/**
	 * Descriptions already titled; never cleared, so a second report from the same instance prints
	 * no title for any description seen before.
	 */
	Hashtable<String, String> m_hashOutComp = new Hashtable<String, String>();
	
	private boolean m_IsUltimaRiga = false;
	
	public BikeActivitySparesPDFWriter(DBClass db, String ApplicationTitle,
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
	 * Unlike the other writer it reads no type or usage from the first row, so an empty list
	 * yields just the header page.
	 */
	public String getPDFpostscriptElencoLavori(ArrayList<Hashtable<String, String>> alListHashDati)
	{		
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

		// Reset after the first header so a true value left by an earlier call does not block page
		// breaks.
		m_IsUltimaRiga = false;		
		
		for (int i = 0; i < alListHashDati.size(); i++)
		{
			Hashtable<String, String> hashRiga = alListHashDati.get(i);
			
			
			// Only the first row with a given description writes spacer and title; later ones add
			// only their alert line.
			if (!m_hashOutComp.containsKey(hashRiga.get("descrizione_componente")))
			{
				ScriviRiga(m_pdf, 13, "", false);
				
				m_hashOutComp.put(hashRiga.get("descrizione_componente"), "");
				
				String marcaModello = "";
								
				// Brand and model appear only when both are non-blank.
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
				// Notes are fetched once per title block, only those flagged pdf_officina = 1 for
				// this bike and component.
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
				
				// Bold to-do heading; this row's alert and those of later rows with the same
				// description follow it.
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
			
			// The flag is true only on the last row, so a page break at the final alert adds no
			// empty page with a header.
			ScriviRiga(m_pdf, 130, 12, alert, false);
		}
		
		return pdf.asString();
	}
	
	/**
	 * Draws the parts label in 16-point bold blue, the job-list label with today's date and the
	 * rotated footer; on pages after the first it adds a continued line at x = 210 and a blank
	 * line.
	 */
	private void ScriviIntestazioneElencoLavori(PDFUtils pdf)
	{
		
		pdf.scriviRiga(90, m_resources.getString(R.string.label_ricambi),
	                   "Times-Bold", 16, "0 0 1 rg\n");
		
		pdf.scriviRiga(90, m_resources.getString(R.string.label_officina_elenco_dei_lavori_da_eseguire) + " " + MiscUtils.getTodayLongDate(m_resources));
		
		// Writes rotated text at x = 40, y = 450
		int Y = 450;
		// The matrix 0 1 -1 0 rotates the footer 90 degrees so it runs up the left edge from x =
		// 40, y = 450.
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

	/**
	 * Same as the overload above with x fixed at 90.
	 */
	private void ScriviRiga(PDFUtils pdf, int fontSize,  String testo, boolean Bold)
	{		
		String fontTipe = "Times-Roman";
		
		if (Bold) fontTipe = "Times-Bold";
		
	    pdf.scriviRiga(90, testo, fontTipe, fontSize, "0 0 0 rg\n");
	}


	public boolean salvaPDF(String PDFpath, String contenuto, String nomeFile) {
		 
		boolean risultato = false;
		File file = new File(PDFpath);
		
		    try {
				//creo il file nel percorso identificato dal path
		    	file.createNewFile();
				try {
					//scrivo all'interno del file
					FileOutputStream out = new FileOutputStream(file);
					
					// nomeFile serves as the charset name for getBytes; an unknown name throws
					// UnsupportedEncodingException, caught as IOException, and the method returns
					// false.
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
