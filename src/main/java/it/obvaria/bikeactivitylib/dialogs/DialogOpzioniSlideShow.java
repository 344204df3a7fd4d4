/*
 * Edits the slideshow options: showing captions, keeping the screen on, and the delay between
 * images. onCreate reads a SlideShowOptionsBean from the extras, pre-sets the two checkboxes and
 * places the seek bar by converting the stored delay in seconds to a step from 0 to 7. Releasing
 * the seek bar writes the chosen delay back into that bean. Confirm runs SalvaOpzioni, which
 * stores the checkbox states and the bean's delay in the SlideShow table, and then closes the
 * dialog. ProgressToTiming and TimingToProgress are exact inverses over the eight steps and must
 * stay in line with the labels in UpdateLabelAttesa.
 */
package it.obvaria.bikeactivitylib.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.SlideShowOptionsBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

public class DialogOpzioniSlideShow extends CustomActivity {

	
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
	
	/* CONST */
	public static final String DIALOG_TITLE = "Title";
	public static final String DIALOG_TITLE2 = "Title2"; // Seconda riga del dialog
	public static final String LAST_VALUE = "LastValue";
	public static final String RETURNED_VALUE = "ReturnedValue";
	
	/**
	 * Options received from the caller; its slideTiming is the only delay that SalvaOpzioni reads,
	 * so the seek bar must update it before saving.
	 */
	SlideShowOptionsBean m_lastValBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		m_isADialogThemeActivity = true;
		// Keeps the title visible, since this dialog sets its own title from the extras just
		// below.
		m_hideTitle = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_opzionislideshow);
		
		// Set application Default Exception Handler
       	Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		
    	// FLURRY log event 
        FlurryUtils.flurryInsertActivity("DialogOpzioniSlideShow: " + getIntent().getExtras().getString(DIALOG_TITLE));
        
        
    	setTitle(getIntent().getExtras().getString(DIALOG_TITLE));
        ApplyDialogStyle(this);

    	TextView txtTitle = (TextView) this.findViewById(android.R.id.title);
	    if (txtTitle != null)
	        txtTitle.setGravity(Gravity.CENTER);
	    
	    m_lastValBean = (SlideShowOptionsBean)getIntent().getExtras().getSerializable(LAST_VALUE);

	    CheckBox chkDidascalia = (CheckBox) findViewById(R.id.chkDidascalia);
	    CheckBox chkAlwaysOn = (CheckBox) findViewById(R.id.chkAlwaysOn);

	    chkDidascalia.setChecked(m_lastValBean.isWantCaption());
	    chkAlwaysOn.setChecked(m_lastValBean.isScreenAlwaysOn());
	    
	    
	    // Seek bar attesa tra le immagini
        SeekBar sb = (SeekBar)findViewById(R.id.seekBarAttesa);
        // A maximum of 7 gives eight steps, one for each delay in ProgressToTiming.
        sb.setMax(7);
        
        // A stored delay outside the eight known values maps to -1; the bar then sits at its
        // minimum while the label below stays empty.
        sb.setProgress(TimingToProgress(m_lastValBean.getSlideTiming())); 
        UpdateLabelAttesa(TimingToProgress(m_lastValBean.getSlideTiming()));
        
       
	    sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The label follows the bar live while it moves, but the bean changes only when
				// the bar is released.
				m_progress = progress;
				UpdateLabelAttesa(progress);
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// Al rilascio del seekbar cambio il timing dello slideshow
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Reads the progress again on release; for example, step 5 stores 60 seconds,
				// which is shown as "1" plus the minute label.
				m_lastValBean.setSlideTiming(ProgressToTiming(seekBar.getProgress()));
			}
        	
        });
        
	    // TVarie
	    chkDidascalia.setText(getString(R.string.label_didascalia));
	    chkAlwaysOn.setText(getString(R.string.label_schermo_sempre_acceso));
	    // Titolo
	    ((TextView)this.findViewById(R.id.labelAttesaSlideShow)).setText(getString(R.string.label_tempo_slideshow));
	    
	    ApplyDialogStyle(this);
    }
	// Variabile globale per trasferire i valori da un metodo all'altro della classe
	int m_progress;
	// Label sotto la seekbar
	private void UpdateLabelAttesa(int progress)
	{
        String strAttesa = "";
        // Label text for each step; the numbers must match ProgressToTiming, so step 3 shows 20
        // seconds and also saves 20.
        switch (progress) {
			case 0: strAttesa = "2 " + getString(R.string.label_secondi); break;
			case 1: strAttesa = "5 " + getString(R.string.label_secondi); break;
			case 2: strAttesa = "10 " + getString(R.string.label_secondi); break;
			case 3: strAttesa = "20 " + getString(R.string.label_secondi); break;
			case 4: strAttesa = "30 " + getString(R.string.label_secondi); break;
			case 5: strAttesa = "1 " + getString(R.string.label_minuto); break;
			case 6: strAttesa = "2 " + getString(R.string.label_minuti); break;
			case 7: strAttesa = "5 " + getString(R.string.label_minuti); break;
		}
        
        TextView txtAttesa = (TextView) findViewById(R.id.labelTempoAttesaSlideShow);
        txtAttesa.setText(strAttesa);
        txtAttesa.setTextColor(getResources().getColor(R.color.orange));
	}
	
	/**************************************/
	/* ROUTINES STANDARD */
	
	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		finish();
	}
	
	// GESTIONE EVENTI PRESSIONI PULSANTI MENU
	public void ButtonClickHandler(View target) {
		
		// Butto puntatore all'id per renderlo leggibile
		int id = target.getId();

		if (id == R.id.btnConferma) {
				// Saves before finishing; Back finishes without saving, so changes made in the
				// dialog are not stored.
				SalvaOpzioni();
				
				finish();
		}
	}
	// Salva sul db le opzioni scelte
	private void SalvaOpzioni() {
		
		// The update has no WHERE clause, so every SlideShow row receives these values. The three
		// picture kinds are always set to 'true', and the two checkboxes are written as the text
		// 'true' or 'false'.
		CheckBox chkAlwaysOn = (CheckBox) findViewById(R.id.chkAlwaysOn);
		CheckBox chkDidascalia = (CheckBox) findViewById(R.id.chkDidascalia);
		
		// Aggiorna impostando tutte e tre le tipologie di immagini a true
		String sSql = "update SlideShow set bikesPictures = 'true', partsPictures = 'true', placesPictures = 'true', screenAlwaysOn = '" + 
				(chkAlwaysOn.isChecked() ? "true" : "false") + "', " +
				" wantCaption = '" + (chkDidascalia.isChecked() ? "true" : "false") + "',"; 
				// The delay comes from the bean, not from the seek bar, and is written unquoted as
				// seconds.
				sSql += " slideTiming = " + m_lastValBean.getSlideTiming();
				
				
		
		m_db.FastExecuteQuery(sSql);
		
		
		
	}
	private int ProgressToTiming(int progress)
	{

        // An unknown step returns -1; with a maximum of 7, the bar itself cannot produce one.
        int iTiming = -1;
        switch (progress) {
			case 0: iTiming = 2; break;
			case 1: iTiming = 5; break;
			case 2: iTiming = 10; break;
			case 3: iTiming = 20; break;
			case 4: iTiming = 30; break;
			case 5: iTiming = 60; break;
			case 6: iTiming = 120; break;
			case 7: iTiming = 300; break;
		}
        
        return iTiming;  
        
	}
	private int TimingToProgress(int timing)
	{

        // Inverse of ProgressToTiming: for example, 120 seconds gives step 6, and any other
        // unlisted value gives -1.
        int iProgress = -1;
        switch (timing) {
			case 2: iProgress = 0; break;
			case 5: iProgress = 1; break;
			case 10: iProgress = 2; break;
			case 20: iProgress = 3; break;
			case 30: iProgress = 4; break;
			case 60: iProgress = 5; break;
			case 120: iProgress = 6; break;
			case 300: iProgress = 7; break;
		}
        
        return iProgress;  
        
	}

}
