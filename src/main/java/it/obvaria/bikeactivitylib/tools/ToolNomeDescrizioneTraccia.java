/*
 * Dialog that edits either a track name or a track description, chosen by whether the NAME extra
 * is present: that choice picks the layout, title and analytics event and later the result code.
 * The field starts with the passed text, the keyboard is shown on resume, the delete button clears
 * the field, and confirm returns the trimmed text under RETURNED_VALUE, hiding the keyboard before
 * finishing.
 */
package it.obvaria.bikeactivitylib.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

public class ToolNomeDescrizioneTraccia extends CustomActivity{

	public static final String RETURNED_VALUE="RetVal";
	public static final String NAME="Name";
	public static final String DESCRIPTION="Desc";
	
	/**
	 * Set in CaricaDati and read again in SalvaDati to choose the result code.
	 */
	public boolean isForName=false;
	
	@Override
	public void onStart(){
		super.onStart();
		try{
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		}catch(Exception e){
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}
		
	@Override
	public void onStop(){
		super.onStop();
		// stop the application statistics listener service
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void BackButtonPressed(){
		super.BackButtonPressed();
		finish();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		//IMPOSTO QUESTA VARIABILE A TRUE IN MODO DA IMPOSTARE IL CUSTOMACTIVITY COME DIALOG...
		m_isADialogThemeActivity=true;
    	super.onCreate(savedInstanceState);
    	    	
    	//disabilito i default uncaughtexceptionhandler
    	Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
    	
    	CaricaDati();
    	
    	ApplyDialogStyle(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		ShowSoftKeyboard((EditText)fV(R.id.txtTesto));
	}
	
	@Override
	public void CaricaDati() {
    	setFinishOnTouchOutside(false);
    	
    	// Name mode exactly when NAME is non-null; otherwise DESCRIPTION is read and must be
    	// present, since equals is called on it.
    	isForName=(m_parametriPassati.getString(NAME)!=null);
    	
		if (isForName){
			setContentView(R.layout.tool_nometraccia);
			
			FlurryUtils.flurryOnEvent("ToolNomeTraccia", null);
			
			setTitle(getString(R.string.label_nome_lcase));
		}else{
			setContentView(R.layout.tool_descrizionetraccia);
			
			FlurryUtils.flurryOnEvent("ToolDescrizioneTraccia", null);
			
			setTitle(getString(R.string.label_descrizione));
		}
		
		String testoIniziale=m_parametriPassati.getString((isForName ? NAME : DESCRIPTION));
		
		EditText txtTesto = (EditText)fV(R.id.txtTesto);
		
		// An empty initial text leaves the field as the layout defines it.
		if (!(testoIniziale.equals(""))){
			txtTesto.setText(testoIniziale);
		}
    }
	
	public void ButtonClickHandler(View v){
		
		if (v.getId()==R.id.btnElimina){
			
			//cancello il contenuto
			((EditText)fV(R.id.txtTesto)).setText("");
			
		}else if(v.getId()==R.id.btnConferma){
			SalvaDati();
		}
	}

	private void SalvaDati(){
		EditText txtTesto = (EditText)fV(R.id.txtTesto);
		// Trimmed, so text made only of spaces comes back as "".
		String comment=txtTesto.getText().toString().trim();
		
		getIntent().putExtra(RETURNED_VALUE, comment);
		
		// 99995 marks a name and 99999 a description.
		if (isForName)
			setResult(99995, getIntent());
		else
			setResult(99999, getIntent());
		
		HideSoftKeyboard(txtTesto);
		finish();
	}
}
