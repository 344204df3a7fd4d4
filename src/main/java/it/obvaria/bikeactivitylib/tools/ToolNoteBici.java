/*
 * Lets the user view, edit, save or clear the free-text note kept for one bike in the parcobici
 * table, inside a dialog-themed activity. CaricaDati reads the note for the bike id held by the
 * base class and fills the views. The confirm button writes the edited text back. The delete
 * button only opens a confirmation dialog, and only its OK callback clears the note. A successful
 * write closes the activity, while a failed one shows a toast and leaves the text in place.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

public class ToolNoteBici extends CustomActivity {
	
	/**
	 * Passed to ShowTwoButtonsDialog and matched again in DialogPressedButtonOk, so the OK press
	 * on this dialog is routed to the delete.
	 */
	private final static int DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_BICI = 10;
	
	public final static String LANG_CODE = "LangCode";
	
	@Override
	public void onStart() {
		super.onStart();
		// A failure to open the analytics session is logged and swallowed, so the activity still
		// opens.
		try {
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    public void BackButtonPressed(){
		super.BackButtonPressed();
		finish();
    } 
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		MyLog.d(getApplicationContext(), "ToolNoteBici.onConfigurationChanged");
		// The layout is inflated again before the base class handles the change, and CaricaDati
		// then refills the new views; without the reload the fresh views would be empty. The note
		// being typed is then put back over the stored one.
		String nota = ((EditText)fV(R.id.txtNoteBici)).getText().toString();
		setContentView(R.layout.tool_notebici);
		super.onConfigurationChanged(newConfig);
	    CaricaDati();
	    m_lu.SetLocalizedText(fV(R.id.txtNoteBici), nota);
	}
	
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the dialog-theme flag is already in place while the base
    	// class creates itself.
    	m_isADialogThemeActivity = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_notebici);
        // Installs a process-wide default handler for uncaught exceptions on any thread that has
        // none of its own.
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
        FlurryUtils.flurryInsertActivity("ToolNoteBici"+m_portrait);
        CaricaDati();
    }
    
    public void CaricaDati(){
    	super.CaricaDati();
    
        m_lu.TextView_SetText(fV(R.id.txtBici), "<B>"+m_descBici+"</B>" );
        m_lu.SetLocalizedText( fV(R.id.labelScriviNota), getString(R.string.label_scrivi_nota_bici));
        
        String query = "select note from parcobici where id_bici = "+m_idBici;
        String nota = DBUtils.getFirstValue( m_db.FastExecuteQuery( query), "note");
        // An empty value from getFirstValue is treated as no note, so the hint is shown instead of
        // text.
        if (nota.equals(""))
        	((EditText)fV( R.id.txtNoteBici )).setHint( getString(R.string.hint_inserisci_la_nota));
        else
        	m_lu.SetLocalizedText( fV(R.id.txtNoteBici), nota);	
        
        // Applied after the views are filled, as the last step of each load.
        ApplyDialogStyle(this);
    }
       
    public void ButtonClickHandler(View v){
    	if ( v.getId() == R.id.btnElimina )
    		ShowTwoButtonsDialog(getString(R.string.dialog_confermi_cancellazione_nota), getString(R.string.buttons_elimina), getString(R.string.buttons_annulla), DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_BICI);
    	else if ( v.getId() == R.id.btnConferma )
    		SalvaDati();
    }

    private void SalvaDati(){
    	// Single quotes are doubled to keep the SQL literal intact, e.g. d'epoca is written as
    	// 'd''epoca'.
    	String query = "update parcobici set note = '"+ m_lu.View_getText( fV( R.id.txtNoteBici )).replace("'", "''") +"' where id_bici = "+ m_idBici;
    	// The activity closes only on success, so after a failure the typed text is still there to
    	// retry.
    	if ( m_db.FastExecuteUpdate( query )){
    		MessageToast(getString(R.string.message_toast_nota_bici_salvata));
    		finish();
    	}
    	else
    		MessageToast(getString(R.string.message_toast_nota_bici_non_salvata));
    }
    
    private void CancellaDati(){
    	// The note is set to an empty string rather than the row being deleted, so the next load
    	// shows the hint.
    	String query = "update parcobici set note = '' where id_bici = "+ m_idBici;
    	if ( m_db.FastExecuteUpdate( query )){
    		MessageToast(getString(R.string.message_toast_nota_bici_eliminata));
    		finish();
    	}
    	else
    		MessageToast(getString(R.string.message_toast_nota_bici_non_eliminata));
    }
    
    @Override
    public void DialogPressedButtonOk(int whichDialog) {
    	// Any other dialog id is ignored.
    	if (whichDialog == DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_BICI)
    		CancellaDati();
    }
    
}
