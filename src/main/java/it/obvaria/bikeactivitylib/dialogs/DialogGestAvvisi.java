/*
 * Asks which of three notice categories (information, attention, replace) to enable and returns
 * the choice to the calling activity. The caller must put the title, the second title line and a
 * boolean array of at least three entries into the extras; onCreate uses them to fill the titles
 * and pre-check the boxes. Confirming writes a new three-entry array back into the same intent
 * under RETURNED_VALUE and finishes with result code 301123.
 */
package it.obvaria.bikeactivitylib.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.util.HashMap;
import java.util.Map;

public class DialogGestAvvisi extends ToolActivity {

	/**
	 * Extra keys shared with the caller: the title, the second title line, the incoming boolean[]
	 * and the returned boolean[].
	 */
	public static final String DIALOG_TITLE = "Title";
	public static final String DIALOG_TITLE2 = "Title2"; // Seconda riga del dialog
	public static final String LAST_VALUE = "LastValue";
	public static final String RETURNED_VALUE = "ReturnedValue";
	
	
 
	@Override
	public void onStart()
	{ 
		super.onStart();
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gestioneavvisi);
		
		// Set application Default Exception Handler
       	Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		
    	// FLURRY log event 
        {
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("timestamp", DBUtils.getDateForDb());
	        // Logs an analytics event named after the dialog title, with the current
	        // database-formatted date as its timestamp.
	        FlurryUtils.flurryOnEvent("DialogGestAvvisi: " + getIntent().getExtras().getString(DIALOG_TITLE), params);
    	}
        
        // Valorizza title e title2
    	setTitle(getIntent().getExtras().getString(DIALOG_TITLE));
    
		// The platform title view is centred only if this window has one; title2 belongs to this
		// layout and is used directly.
		TextView txtTitle = (TextView) this.findViewById(android.R.id.title);
	    if (txtTitle != null)
	        txtTitle.setGravity(Gravity.CENTER);
	    
	    TextView txtTitle2 = (TextView) this.findViewById(R.id.title2);
	    txtTitle2.setText(getIntent().getExtras().getString(DIALOG_TITLE2));
	    
	    // Index 0 is information, 1 is attention/wear and 2 is replace, matching the labels set
	    // below; an array with fewer than three entries throws here.
	    boolean[] arrUltimoValore = (boolean[])getIntent().getExtras().get(LAST_VALUE);
	    CheckBox chkinformazione = (CheckBox) findViewById(R.id.chkInfo);
	    chkinformazione.setChecked(arrUltimoValore[0]);
	    
	    CheckBox chkUsura = (CheckBox) findViewById(R.id.chkUsura);
	    chkUsura.setChecked(arrUltimoValore[1]);
	    
	    CheckBox chkSostituire = (CheckBox) findViewById(R.id.chkSost);
	    chkSostituire.setChecked(arrUltimoValore[2]);
	    
	    // Label checkbox
	    chkinformazione.setText(getString(R.string.label_informazioni));
	    chkUsura.setText(getString(R.string.label_attenzione));
	    chkSostituire.setText(getString(R.string.label_sostituire));
	    
	    ApplyDialogStyle(this);

    }

	/**************************************/
	/* ROUTINES STANDARD */
	
	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		// Back finishes without calling setResult here, so no RETURNED_VALUE is added.
		finish();
	}
	
	// GESTIONE EVENTI PRESSIONI PULSANTI MENU
	@Override
	public void ButtonClickHandler(View target) {
		
		// Butto puntatore all'id per renderlo leggibile
		int id = target.getId();
		
		if (id == R.id.btnConferma) {
				// The array keeps the same index order as LAST_VALUE, so the caller can read it
				// the same way it built the input.
				boolean[] arrReturn = new boolean[3];
				
				CheckBox chkinformazione = (CheckBox) findViewById(R.id.chkInfo);
				arrReturn[0] = chkinformazione.isChecked();
				
				CheckBox chkUsura = (CheckBox) findViewById(R.id.chkUsura);
				arrReturn[1] = chkUsura.isChecked();
				
				CheckBox chkSostituire = (CheckBox) findViewById(R.id.chkSost);
				arrReturn[2] = chkSostituire.isChecked();
				
				// The result goes into the incoming intent, so the caller gets back its own extras
				// plus RETURNED_VALUE, and it must check for result code 301123.
				getIntent().putExtra(RETURNED_VALUE, arrReturn);
				this.setResult(301123, getIntent());
				finish();
		}
	}
}
