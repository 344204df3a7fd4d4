package it.obvaria.bikeactivitylib.utils;

import crl.android.pdfwriter.PDFWriter;

import it.obvaria.bikeactivitylib.interfaces.PDFPageChangeListener;

public class PDFUtils {
	
	//Costanti
	public static final String COLORE_NERO = "0 0 0 rg\n";
	public static final String COLORE_VIOLA = "1 0 1 rg\n";
	public static final String COLORE_VERDE = "0 1 0 rg\n";
	public static final String COLORE_CELESTE = "0 1 1 rg\n";
	public static final String COLORE_GIALLA = "1 1 0 rg\n";
	public static final String COLORE_ROSSO = "1 0 0 rg\n";
	public static final String COLORE_BLU = "0 0 1 rg\n";
	public static final String COLORE_BIANCO = "1 1 1 rg\n";
	
	//Valori per l'allineamento del testo
	public static final int ALIGN_LEFT = 90;
	/**
	 * Negative values are kept separate from real x coordinates, and ALIGN_LEFT is a plain x of
	 * 90.
	 */
	public static final int ALIGN_CENTER = -1;
	public static final int ALIGN_RIGHT = -2;
	/**
	 * Vertical positions count upward from the page bottom, so writing starts at 900 and moves
	 * down towards 50.
	 */
	public static final int PAGE_TOP = 900;
	public static final int PAGE_BOTTOM = 50;
	
	//variabili per la gestione del PDF
	private PDFWriter m_pdfWriter;
	private int m_current_y_position;
	private int m_numeroPagine = 1;
	
	//Oggetto Listener per l'evento di fine pagina
	private PDFPageChangeListener m_pdfPageChangeListener;
	
	/**
	 * Imposta un oggetto di ascolto per l'evento di fine della pagina corrente
	 * @param the_pdfPageChangeListener
	 */
	public void setPdfPageChangeListener(
			PDFPageChangeListener the_pdfPageChangeListener) {
		this.m_pdfPageChangeListener = the_pdfPageChangeListener;
		
	}
	
	/**
	 * Costruttore della classe
	 * @param the_pdfWriter
	 */
    public PDFUtils(PDFWriter the_pdfWriter) {
		m_pdfWriter = the_pdfWriter;
		//Si parte da PAGE_TOP
		m_current_y_position = PAGE_TOP;
	}
    
    /**
     * Torna il numero delle pagine ad ora utilizzate nel pdf
     * @return
     */
    public int getNumeroPagine() {
    	return m_numeroPagine;
    }
    
    /**
     * Torna il PDFWriter corrente
     * @return
     */
    public PDFWriter getPDFWriter() {
    	return m_pdfWriter;
    }
    
    /**
     * Crea una nuova pagina
     */
    public void nuovaPagina() {
		m_pdfWriter.newPage();
		m_numeroPagine++;
		// Every new page restarts writing from PAGE_TOP and adds one to the page count, which
		// starts at 1 for the first page.
		m_current_y_position = PAGE_TOP;
    	
    }
    
    /**
     * Scrive una riga con caratteri neri e grandi 15 punti
     * @param x
     * @param s_riga
     */
	public void scriviRiga(int x, String s_riga) {
	    // The text is converted here and again in the five-argument overload, which changes
	    // nothing on the second pass because the replacements only emit plain ASCII.
	    scriviRiga(x, toUTF8(s_riga), "Times-Roman", 15, COLORE_NERO);

	}
    
	/**
	 * Scrive una riga di testo nel PDF
	 * @param x
	 * @param s_riga
	 * @param font_nome
	 * @param font_size
	 * @param colore
	 */
	public void scriviRiga(int x, String s_riga, String font_nome, int font_size, String colore) {
    	m_pdfWriter.setFont("Type1", font_nome);
    	m_pdfWriter.addRawContent(colore);
		m_pdfWriter.addText(x, m_current_y_position, font_size, toUTF8(s_riga));
		// Moves down by the font size plus a third of it as line spacing; at 15 points the step is
		// 15 + 5 = 20 units.
		m_current_y_position -= font_size + (font_size/3);
		// Reaching PAGE_BOTTOM calls the listener, which must be set beforehand because a null
		// listener throws here; the position is not reset, so the listener is expected to call
		// nuovaPagina.
		if (m_current_y_position <= PAGE_BOTTOM) {
			m_pdfPageChangeListener.onCurrentPageFinished();
		}
    }

    
	/**
	 * Trasforma un testo nuovo standard con + caratteri speciali in uno
	 * piu' standard e "ASCII things"
	 * @param testo
	 * @return
	 */
    public String toUTF8(String testo) {
    	// Each accented character becomes plain ASCII so the standard Type1 font can print it;
    	// only the listed lowercase letters are handled, and a null argument throws.
    	return testo.replace("à", "a'").replace("è", "e'").replace("é", "e'").replace("ì", "i'").replace("ò", "o'").replace("ù", "u'")
    	.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue")
    	.replace("ß", "S").replace("á", "a").replace("í", "i").replace("ó", "o").replace("ú", "u")
    	.replace("ç", "c");
      
    	
    }
	
}
