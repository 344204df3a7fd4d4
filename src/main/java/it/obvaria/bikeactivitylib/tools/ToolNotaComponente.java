/*
 * Edits one note attached to a bike component, stored as a row of notecomponenti keyed by
 * m_idBici, m_idComponente and m_idNota. onCreate takes the note id from the passed parameters and
 * CaricaDati loads the matching row into the title and note fields and the two PDF checkboxes. The
 * confirm button runs DatiOk and then SalvaDati, which inserts a new row when the id is "-1" and
 * updates the existing row otherwise. The delete button opens a confirmation dialog, and its OK
 * reaches DialogPressedButtonOk, which runs CancellaDati. A successful save or delete closes the
 * activity; a failure only shows a toast and keeps the screen open.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

public class ToolNotaComponente extends CustomActivity {

	public static final String LANG_CODE = "LangCode";
	/**
	 * Key under which the caller passes the id of the note to edit.
	 */
	public static final String ID_NOTA = "IdNota";
	/**
	 * The value "-1" marks a new note: CaricaDati disables the delete button and SalvaDati inserts
	 * a row instead of updating one.
	 */
	private String m_idNota = "-1";	
	/**
	 * Request code handed to ShowTwoButtonsDialog; DialogPressedButtonOk matches it to know that
	 * the confirmed dialog was the delete request.
	 */
	private static final int DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_BICI = 10;
			
	@Override
	public void onStart()
	{
		super.onStart();
		try{
			// Any exception while opening the analytics session is logged and does not stop the
			// activity starting; the session is closed in onStop.
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}catch (Exception e) {e.printStackTrace();SuperExceptionHandler.LogException(this.getApplicationContext(), e);}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		// Back closes the screen without saving, so edits not confirmed are dropped.
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is set again before the base handler runs and the data is reloaded; what was
		// being typed and ticked is then put back over the stored note.
		String titolo = ((EditText)fV(R.id.txtTitoloComponente)).getText().toString();
		String nota = ((EditText)fV(R.id.txtNotaComponente)).getText().toString();
		boolean pdfDatiBici = ((CheckBox)fV(R.id.chkPdfDatiBici)).isChecked();
		boolean pdfOfficina = ((CheckBox)fV(R.id.chkPdfOfficina)).isChecked();
		setContentView(R.layout.tool_notacomponente);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
		m_lu.SetLocalizedText(fV(R.id.txtTitoloComponente), titolo);
		m_lu.SetLocalizedText(fV(R.id.txtNotaComponente), nota);
		((CheckBox)fV(R.id.chkPdfDatiBici)).setChecked(pdfDatiBici);
		((CheckBox)fV(R.id.chkPdfOfficina)).setChecked(pdfOfficina);
	}
	    
    
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the flag is already in place while the base class runs.
    	m_isADialogThemeActivity = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_notacomponente);
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
        FlurryUtils.flurryInsertActivity("ToolNotaComponente" + m_portrait);
        // Without this parameter m_idNota stays "-1" and the screen opens as a new note.
        if( m_parametriPassati.getString(ID_NOTA) != null){
        	m_idNota = m_parametriPassati.getString(ID_NOTA);
        }
        CaricaDati();
	}
    
    public void CaricaDati(){
    	if(m_idNota.equals("-1")){
    		fV( R.id.btnElimina).setEnabled(false);
    	}
    	
    	// For a new note this queries id_nota = -1. SalvaDati numbers notes from 1, so no row is
    	// expected and the empty branch below shows only hints.
    	String sSql = "select * from notecomponenti where id_bici = " + m_idBici + 
    			" and id_componente = " + m_idComponente + " and id_nota = " + m_idNota;
    	m_arrDati = m_db.FastExecuteQuery(sSql);
    	
    	String titolo = "";
    	String nota = "";
    	String stampaDatiBici = "";
    	String stampaOfficina = "";
    	if( m_arrDati.size() == 0 ){    		
    		((EditText)fV(R.id.txtTitoloComponente)).setHint(getString(R.string.hint_inserisci_il_titolo));
    		((EditText)fV(R.id.txtNotaComponente)).setHint(getString(R.string.hint_inserisci_la_nota_o_settaggio));
    	}else{
    		// Only the first row of the result is read, and each value is cast to String.
    		titolo = (String) getFirstValue("titolo");
    		nota = (String) getFirstValue("nota");
    		// SalvaDati stores the PDF flags as 1 or 0, so only "1" ticks a box; for example "0"
    		// leaves chkPdfDatiBici unticked.
    		stampaDatiBici = (String) getFirstValue("pdf_bici");
    		stampaOfficina = (String) getFirstValue("pdf_officina");    		
    		m_lu.SetLocalizedText(fV(R.id.txtTitoloComponente), titolo);
            m_lu.SetLocalizedText(fV(R.id.txtNotaComponente), nota);
            ((CheckBox)fV(R.id.chkPdfDatiBici)).setChecked( stampaDatiBici.equals("1") ? true : false );
            ((CheckBox)fV(R.id.chkPdfOfficina)).setChecked( stampaOfficina.equals("1") ? true : false );
    	}
    	
    	// The checkbox labels are set on every load, including the reload after a configuration
    	// change.
    	m_lu.SetLocalizedText(findViewById(R.id.chkPdfDatiBici), getString(R.string.label_stampa_in_pdf_dati_bici));
		m_lu.SetLocalizedText(findViewById(R.id.chkPdfOfficina), getString(R.string.label_stampa_in_pdf_officina));
    	
    	String titolo_toolnectop = getString(R.string.label_NoteComponente);
    	setTitle(titolo_toolnectop);
    	ApplyDialogStyle(this);
    }
    
    // --- BUTTON HANDLERS
    public void ButtonClickHandler(View button){
    	if( button.getId() == R.id.btnElimina ){
    		// Deletion does not happen here; it waits for the OK button of this dialog, identified
    		// by the request code.
    		ShowTwoButtonsDialog(getString(R.string.dialog_confermi_cancellazione_nota), getString(R.string.buttons_elimina), getString(R.string.buttons_annulla), DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_BICI);
        }else if( button.getId() == R.id.btnConferma ){
        	if( DatiOk() ){
    			SalvaDati();
    		}
        }
    }

    
    /**
     * Both values are trimmed, so a title of only spaces becomes "" and fails; a single toast
     * covers either missing field.
     */
    private boolean DatiOk(){
    	boolean ret = true;
    	String titolo = m_lu.View_getText(fV(R.id.txtTitoloComponente)).trim();
    	String nota = m_lu.View_getText(fV(R.id.txtNotaComponente)).trim();
    	if( titolo.equals("") || nota.equals("") ){
    		ret = false;
    		MessageToast(getString(R.string.message_toast_titolo_e_nota_sono_obbligatori));
    	}
    	return ret;
    }
    
    
    private void SalvaDati(){
    	// Each checkbox is turned into 1 or 0; the first one is written to pdf_bici and the second
    	// to pdf_officina.
    	int stampaDatiTecnici = ((CheckBox) fV( R.id.chkPdfDatiBici)).isChecked() ? 1 : 0; 
    	int stampaOfficina = ((CheckBox) fV( R.id.chkPdfOfficina)).isChecked() ? 1 : 0; 
    	String sSql;
    	if( m_idNota.equals("-1") ){
    		// devo trovare l'id nota
    		sSql = "select max(id_nota) as maxid from NoteComponenti where id_bici = " + m_idBici + " and id_componente = " + m_idComponente;
    		// A new note gets the next id for this bike and component: with existing ids 1, 2 and
    		// 5 the max is "5" and the new id is 6. An empty result is read as no notes yet,
    		// giving id 1.
    		String max = DBUtils.getFirstValue(m_db.FastExecuteQuery(sSql), "maxid");
    		int idNota = 0;
    		if( max.equals("") ){
    			idNota = 0;
    		}else{
    			idNota = new Integer(max);
    		}
    		idNota++;
    		// The title passes through FirstUpperRestLower and the note text is stored as typed;
    		// in both, each single quote is doubled, so l'olio goes into the SQL literal as
    		// 'l''olio'.
    		sSql = "insert into notecomponenti (id_nota, id_componente, id_bici, pdf_officina, pdf_bici, titolo, nota) values (" + idNota + "," + m_idComponente + "," + m_idBici + "," + stampaOfficina + "," + stampaDatiTecnici + ",'" 
    		+ MiscUtils.FirstUpperRestLower(m_lu.View_getText(fV(R.id.txtTitoloComponente))).replace("'", "''")
    		+ "','" + m_lu.View_getText(fV(R.id.txtNotaComponente)).replace("'", "''") + "')";
    	}else{
    		// The update keeps the note id and its keys and rewrites only the flags, title and
    		// text, with the same quote doubling as the insert.
    		sSql = "update notecomponenti set pdf_officina = " + stampaOfficina + ", pdf_bici = " + stampaDatiTecnici + ", titolo = '" 
    		+ MiscUtils.FirstUpperRestLower(m_lu.View_getText(fV(R.id.txtTitoloComponente))).replace("'", "''") + "', nota = '" 
    		+ m_lu.View_getText(fV(R.id.txtNotaComponente)).replace("'", "''") 
    		+ "' where id_bici = " + m_idBici + " and id_componente = " + m_idComponente + " and id_nota = " + m_idNota;
    	}
    		
    	if( m_db.FastExecuteUpdate(sSql) ){
			MessageToast( getString(R.string.message_toast_nota_bici_salvata));
			// Only a successful statement closes the screen; on failure the entered text stays for
			// another try.
			finish();
    	}else{
    		MessageToast(getString(R.string.message_toast_nota_bici_non_salvata));
    	}
    }
    
    
    private void CancellaDati(){
    	// Removes the single row identified by the same three keys used to load it.
    	String sSql = "delete from notecomponenti where id_bici = " + m_idBici + " and id_componente = " + m_idComponente + " and id_nota = " + m_idNota;
    	if( m_db.FastExecuteUpdate(sSql) ){
    		MessageToast(getString(R.string.message_toast_nota_bici_eliminata));
			finish();
    	}else{
    		MessageToast(getString(R.string.message_toast_nota_bici_non_eliminata));
    	}
    }
    
    @Override
    public void DialogPressedButtonOk(int idRequest) {
    	switch (idRequest) {
    	case DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_BICI:
    		CancellaDati();
    		break;
    	// Results from other request codes are ignored.
    	default:
    		break;
    	}
    }
    
 	
}
