/*
 * Edits one note attached to a spare part, stored in ricambinotecomponenti and keyed by the spare
 * part id and the note id. It reuses the component-note layout and its view ids. onCreate reads
 * the spare part, note and component ids from the passed parameters, and CaricaDati loads the row
 * into the title and note fields and the two PDF checkboxes. Confirm validates with DatiOk and
 * then SalvaDati inserts a new row when the note id is "-1" or updates the stored row otherwise.
 * Delete asks for confirmation first, and DialogPressedButtonOk then runs CancellaDati. The
 * component id is written only on insert; the select, update and delete filter on the spare part
 * and note ids alone.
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

public class ToolNotaRicambio extends CustomActivity {

	public static final String LANG_CODE = "LangCode";
	public static final String ID_RICAMBIO = "IdRicambio";
	/**
	 * Replaced in onCreate by the passed spare part id; every query in this class filters on it.
	 */
	private String m_idRicambio = "";
	public static final String ID_NOTA = "IdNota";
	/**
	 * When present, this parameter overrides m_idComponente from the base class; that value is
	 * stored only in the insert.
	 */
	public static final String ID_COMPONENTE = "IdComponente";
	/**
	 * The value "-1" means a new note: delete is disabled and saving inserts a row.
	 */
	private String m_idNota = "-1";	
	/**
	 * Request code for the delete confirmation, matched in DialogPressedButtonOk.
	 */
	private static final int DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_BICI = 10;
			
	@Override
	public void onStart()
	{
		super.onStart();
		try{
			// A failure to open the analytics session is logged and does not stop the activity;
			// onStop ends the session.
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
		// Back closes without saving the fields.
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuild the layout and reload the stored note, then put back what was being typed and
		// ticked before the rotation.
		String titolo = ((EditText)fV(R.id.txtTitoloComponente)).getText().toString();
		String nota = ((EditText)fV(R.id.txtNotaComponente)).getText().toString();
		boolean pdfDatiBici = ((CheckBox)fV(R.id.chkPdfDatiBici)).isChecked();
		boolean pdfOfficina = ((CheckBox)fV(R.id.chkPdfOfficina)).isChecked();
		// Uses the same layout as the component-note screen, so the view ids below are shared with
		// it.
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
        FlurryUtils.flurryInsertActivity("ToolNotaRicambio" + m_portrait);
        // Read unconditionally, unlike the note and component ids, which keep their defaults when
        // absent.
        m_idRicambio = m_parametriPassati.getString(ID_RICAMBIO);
        if( m_parametriPassati.getString(ID_NOTA) != null ){
        	m_idNota = m_parametriPassati.getString(ID_NOTA);
        }
        if( m_parametriPassati.getString(ID_COMPONENTE) != null ){
        	m_idComponente = m_parametriPassati.getString(ID_COMPONENTE);
        }
        // Loading runs only after all three ids are read, because the query depends on them.
        CaricaDati();
	}
    
    public void CaricaDati(){
    	if(m_idNota.equals("-1")){
    		fV( R.id.btnElimina).setEnabled(false);
    	}
    	
    	// Note ids are matched per spare part only; the component id plays no part in finding the
    	// row.
    	String sSql = "select * from ricambinotecomponenti where id_ricambio = " + m_idRicambio + 
    			" and id_nota = " + m_idNota;
    	m_arrDati = m_db.FastExecuteQuery(sSql);
    	
    	String titolo = "";
    	String nota = "";
    	String stampaDatiBici = "";
    	String stampaOfficina = "";
    	if( m_arrDati.size() == 0 ){    		
    		((EditText)fV(R.id.txtTitoloComponente)).setHint(getString(R.string.hint_inserisci_il_titolo));
    		((EditText)fV(R.id.txtNotaComponente)).setHint(getString(R.string.hint_inserisci_la_nota_o_settaggio));
    	}else{
    		// Only the first row is read; values are cast to String.
    		titolo = (String) getFirstValue("titolo");
    		nota = (String) getFirstValue("nota");
    		// The flags are stored as 1 or 0 by SalvaDati, so only "1" ticks a box.
    		stampaDatiBici = (String) getFirstValue("pdf_bici");
    		stampaOfficina = (String) getFirstValue("pdf_officina");    		
    		m_lu.SetLocalizedText(fV(R.id.txtTitoloComponente), titolo);
            m_lu.SetLocalizedText(fV(R.id.txtNotaComponente), nota);
            ((CheckBox)fV(R.id.chkPdfDatiBici)).setChecked( stampaDatiBici.equals("1") ? true : false );
            ((CheckBox)fV(R.id.chkPdfOfficina)).setChecked( stampaOfficina.equals("1") ? true : false );
    	}
    	
    	// Checkbox labels are set on each load, including after a configuration change.
    	m_lu.SetLocalizedText(findViewById(R.id.chkPdfDatiBici), getString(R.string.label_stampa_in_pdf_dati_bici));
		m_lu.SetLocalizedText(findViewById(R.id.chkPdfOfficina), getString(R.string.label_stampa_in_pdf_officina));
    	
    	String titolo_toolnectop = getString(R.string.label_NoteComponente);
    	setTitle(titolo_toolnectop);
    	ApplyDialogStyle(this);
    }
    
    // --- BUTTON HANDLERS
    public void ButtonClickHandler(View button){
    	if( button.getId() == R.id.btnElimina ){
    		// Deletion waits for the OK button of this dialog.
    		ShowTwoButtonsDialog(getString(R.string.dialog_confermi_cancellazione_nota), getString(R.string.buttons_elimina), getString(R.string.buttons_annulla), DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_BICI);
        }else if( button.getId() == R.id.btnConferma ){
        	if( DatiOk() ){
    			SalvaDati();
    		}
        }
    }

    
    private boolean DatiOk(){
    	boolean ret = true;
    	// Trimming makes a whitespace-only title or note count as empty; one toast reports either
    	// case.
    	String titolo = m_lu.View_getText(fV(R.id.txtTitoloComponente)).trim();
    	String nota = m_lu.View_getText(fV(R.id.txtNotaComponente)).trim();
    	if( titolo.equals("") || nota.equals("") ){
    		ret = false;
    		MessageToast(getString(R.string.message_toast_titolo_e_nota_sono_obbligatori));
    	}
    	return ret;
    }
    
    
    private void SalvaDati(){
    	// The first checkbox goes to pdf_bici and the second to pdf_officina, each as 1 or 0.
    	int stampaDatiTecnici = ((CheckBox) fV( R.id.chkPdfDatiBici)).isChecked() ? 1 : 0; 
    	int stampaOfficina = ((CheckBox) fV( R.id.chkPdfOfficina)).isChecked() ? 1 : 0; 
    	String sSql;
    	if( m_idNota.equals("-1") ){
    		// devo trovare l'id nota
    		sSql = "select max(id_nota) as maxid from RicambiNoteComponenti where id_ricambio = " + m_idRicambio;
    		// The next id is the largest for this spare part plus one: ids 1 and 3 give 4. An
    		// empty max, read as no notes yet, gives 1.
    		String max = DBUtils.getFirstValue(m_db.FastExecuteQuery(sSql), "maxid");
    		int idNota = 0;
    		if( max.equals("") ){
    			idNota = 0;
    		}else{
    			idNota = Integer.valueOf(max);
    		}
    		idNota++;
    		// The title is passed through FirstUpperRestLower, and single quotes in both texts are
    		// doubled to keep the SQL string literals intact.
    		sSql = "insert into ricambinotecomponenti (id_nota, id_componente, id_ricambio, pdf_officina, pdf_bici, titolo, nota) values (" + idNota + "," + m_idComponente + "," + m_idRicambio + "," + stampaOfficina + "," + stampaDatiTecnici + ",'" 
    		+ MiscUtils.FirstUpperRestLower(m_lu.View_getText(fV(R.id.txtTitoloComponente))).replace("'", "''")
    		+ "','" + m_lu.View_getText(fV(R.id.txtNotaComponente)).replace("'", "''") + "')";
    	}else{
    		sSql = "update ricambinotecomponenti set pdf_officina = " + stampaOfficina + ", pdf_bici = " + stampaDatiTecnici + ", titolo = '" 
    		+ MiscUtils.FirstUpperRestLower(m_lu.View_getText(fV(R.id.txtTitoloComponente))).replace("'", "''") + "', nota = '" 
    		+ m_lu.View_getText(fV(R.id.txtNotaComponente)).replace("'", "''") 
    		+ "' where id_ricambio = " + m_idRicambio + " and id_nota = " + m_idNota;
    	}
    		
    	if( m_db.FastExecuteUpdate(sSql) ){
			MessageToast( getString(R.string.message_toast_nota_bici_salvata));
			// The screen closes only after a successful statement; on failure the text stays in
			// the fields.
			finish();
    	}else{
    		MessageToast(getString(R.string.message_toast_nota_bici_non_salvata));
    	}
    }
    
    
    private void CancellaDati(){
    	// Removes the one row identified by spare part and note id.
    	String sSql = "delete from ricambinotecomponenti where id_ricambio = " + m_idRicambio + " and id_nota = " + m_idNota;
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
    	default:
    		// Other request codes are ignored.
    		break;
    	}
    }
    
 	
}
