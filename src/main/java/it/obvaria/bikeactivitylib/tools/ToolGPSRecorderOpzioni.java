/*
 * Edits the GPS recorder's options, which arrive as a JSON string under the OPTIONS extra and are
 * sent back as a new JSON string. CaricaDati reads each setting from that JSON into three seek
 * bars and five check boxes. It also attaches listeners that refresh the description labels and
 * set optionsChanged. SalvaEsci rebuilds the JSON from the current widget states, stores it on the
 * launching intent and finishes with the SETTINGS_CHANGED result. SalvaEsci runs from the confirm
 * button, or from Back when something was edited; Back with no edits only finishes.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.service.ServiceGPSListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolGPSRecorderOpzioni extends CustomActivity
{
	/**
	 * Key of the extra that holds the options JSON; it is read on load and overwritten on save.
	 */
	public static final String OPTIONS = "OPTIONS";
	/**
	 * Result code passed to setResult when the edited options are returned.
	 */
	public static final int SETTINGS_CHANGED = 34;
	private final int CHECK_TTS_ENGINE_CODE = 1;
		
	/**
	 * Appended to every log and analytics tag; the empty default gives the plain class name.
	 */
	public String m_portrait = "";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // initialises.
        m_isGPSDashboard=true;
    	super.onCreate(savedInstanceState);
        MyLog.d(getApplicationContext(),"ToolGPSRecorderOpzioni" + m_portrait + ".onCreate");
        FlurryUtils.flurryOnEvent("ToolGPSRecorderOpzioni" + m_portrait, null);
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
        
        // The layout must be inflated before CaricaDati, which looks up every widget by id.
        setContentView(R.layout.tool_gpsrecorder_opzioni);
                
        CaricaDati();
    }
    
    /**
     * True once any control changes after loading; onKeyDown uses it to choose between saving and
     * just closing on Back.
     */
    boolean optionsChanged = false;
    
    /**
     * Builds the recording-interval text for a detail level. The distance comes from
     * detailLevelsDist and the time from detailLevelsTime at the same index. The time is in
     * milliseconds and is integer-divided to whole seconds, so 5000 gives 5 and 2500 gives 2.
     * livello must be a valid index in both arrays.
     */
    private void TraduciLivelloDettaglio(int livello)
    {
    	m_lu.TextView_SetText(fV(R.id.txtLivelloDettaglio),
    			getString(R.string.label_ogni) + " " +
    			m_bikeSituation.DoubleToString(ServiceGPSListener.detailLevelsDist[livello]) + " " + getString(R.string.label_metri_long) + " " +
    			getString(R.string.label_e_almeno) + " " +
        		ServiceGPSListener.detailLevelsTime[livello] / 1000L + " " + getString(R.string.label_secondi));
    }
    
    /**
     * Prints autoPauseLevels[livello] followed by the seconds label as it is, with no unit
     * conversion.
     */
    private void TraduciLivelloAutoPausa(int livello)
    {
    	m_lu.TextView_SetText(fV(R.id.txtLivelloAutoPausa), 
        		getString(R.string.label_se_fermi_per) + " " + ServiceGPSListener.autoPauseLevels[livello] + " " + getString(R.string.label_secondi));    
    }
    
    @Override
    public void CaricaDati()
    {
    	super.CaricaDati();
    	MyLog.d(getApplicationContext(),"ToolGPSRecorderOpzioni" + m_portrait + ".CaricaDati");
    	try
		{
        	// Throws JSONException if the OPTIONS extra is not valid JSON, or if any key read
        	// below is missing or cannot be read as an integer. The catch then leaves the
        	// remaining widgets at their layout defaults.
        	JSONObject jObject = new JSONObject(m_parametriPassati.getString(OPTIONS));

			// leggo l'impostazione del livello di dettaglio
			int livelloDettaglioSettings = jObject.getInt("detail_level");
			// The label is filled directly here because setProgress below only fires the listener
			// when the value differs from the bar's current progress.
			TraduciLivelloDettaglio(livelloDettaglioSettings);
	       	SeekBar seekBarLivelloDettaglio = (SeekBar) fV(R.id.seekBarLivelloDettaglio);	        			
			// Max is the last index of the distance array, so with five levels the bar runs from 0
			// to 4. Every progress value is then a valid index into detailLevelsDist.
			seekBarLivelloDettaglio.setMax(ServiceGPSListener.detailLevelsDist.length-1);
			seekBarLivelloDettaglio.setProgress(livelloDettaglioSettings);
	        seekBarLivelloDettaglio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	        {
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            }
	            public void onStartTrackingTouch(SeekBar seekBar) {
	            }
	            // Fires for programmatic setProgress calls as well as user drags; fromUser is not
	            // checked, hence the reset of optionsChanged at the end of CaricaDati.
	            public void onProgressChanged(SeekBar seekBarTemp, int progress, boolean fromUser) 
	            {
	    			optionsChanged = true;
	            	TraduciLivelloDettaglio(progress);
	            }						
	        });
	        
			// leggo l'impostazione del livello di filtro
			int livelloFiltroPassoBasso = jObject.getInt("low_pass_filter_level");
	       	// Unlike the other two bars this one has no description label, so its listener only
	       	// records the change.
	       	SeekBar seekBarLivelloFiltroPassoBasso = (SeekBar) fV(R.id.seekBarLivelloFiltroPassoBasso);	        			
	       	seekBarLivelloFiltroPassoBasso.setMax(ServiceGPSListener.lowPassFilterLevels.length-1);
	       	seekBarLivelloFiltroPassoBasso.setProgress(livelloFiltroPassoBasso);
	       	seekBarLivelloFiltroPassoBasso.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	        {
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            }
	            public void onStartTrackingTouch(SeekBar seekBar) {
	            }
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	            {
	            	optionsChanged = true;
	            }						
	        });
	        
			// leggo l'impostazione degli effetti sonori
			CheckBox chkSoundEffects = (CheckBox)fV(R.id.chkSoundEffects);
			// Flags are stored as 1 or 0; any other value leaves the box unchecked.
			chkSoundEffects.setChecked(jObject.getInt("sound_effects")==1);
			chkSoundEffects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{ 
	            	optionsChanged = true;
				}
		    });

			// leggo l'impostazione della funzione AutoPausa e il livello 
			CheckBox chkAutoPausa = ((CheckBox) fV(R.id.chkAutoPausa));
			// Attached before setChecked below, so loading a checked state also enables the level
			// bar through this listener.
			chkAutoPausa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	            {
	            	optionsChanged = true;
	                // The auto-pause level can only be edited while auto-pause is on.
	                fV(R.id.seekBarLivelloAutopausa).setEnabled(isChecked);
	            }
	        });
			chkAutoPausa.setChecked(jObject.getInt("auto_pause")==1);
			int livelloAutoPausaSettings = jObject.getInt("auto_pause_level");
			TraduciLivelloAutoPausa(livelloAutoPausaSettings);
	       	SeekBar seekBarLivelloAutopausa = (SeekBar) fV(R.id.seekBarLivelloAutopausa);	        			
			seekBarLivelloAutopausa.setMax(ServiceGPSListener.autoPauseLevels.length-1);
			seekBarLivelloAutopausa.setProgress(livelloAutoPausaSettings);
	        seekBarLivelloAutopausa.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	        {
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            }
	            public void onStartTrackingTouch(SeekBar seekBar) {
	            }
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	            {
	    			optionsChanged = true;
	            	TraduciLivelloAutoPausa(progress);
	            }						
	        });
	        // Needed because setChecked does not fire the listener when the box is already in the
	        // requested state, so the bar's enabled state is synced explicitly.
	        seekBarLivelloAutopausa.setEnabled(chkAutoPausa.isChecked());

			// leggo l'impostazione dell'avvio automatico del GPS
			CheckBox chkRunGPSonStartup = (CheckBox) fV(R.id.chkGPSonStartup);
			chkRunGPSonStartup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{ 
	            	optionsChanged = true;
				}
		    });
			chkRunGPSonStartup.setChecked(jObject.getInt("run_gps_on_startup") == 1);
			
			// leggo l'impostazione dei bottoni veloci
			CheckBox chkUseFastButtons = (CheckBox) fV(R.id.chkUseFastButtons);
			chkUseFastButtons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{
	            	optionsChanged = true;				
				}
		    });
			chkUseFastButtons.setChecked(jObject.getInt("fast_buttons") == 1);

			// leggo l'impostazione della quota alternativa
			CheckBox chkUseAlternateElevation = (CheckBox) fV(R.id.chkUseAlternateElevation);
			chkUseAlternateElevation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{
	            	optionsChanged = true;				
				}
		    });
			chkUseAlternateElevation.setChecked(jObject.getInt("alternative_elevation") == 1);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e1);
		}

		// Loading through setProgress and setChecked triggers the listeners above, which set the
		// flag. Clearing it here means only later edits count, and it is also cleared when loading
		// stopped part way.
		optionsChanged = false;
    }
        
	/**
	 * Launches the platform check for installed text-to-speech data, using CHECK_TTS_ENGINE_CODE
	 * as the request code.
	 */
	private void checkTTS()
	{
		// controllo se e' installato il motore di sintesi vocale
	    Intent checkIntent = new Intent();
	    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	    startActivityForResult(checkIntent, CHECK_TTS_ENGINE_CODE);							
	}
		    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    }		
	    
    @Override
    protected void onResume() {
        super.onResume();
        MyLog.d(getApplicationContext(),"ToolGPSRecorderOpzioni" + m_portrait + ".onResume");
    }

    @Override
    public void onStart()
    {
    	super.onStart();
        MyLog.d(getApplicationContext(),"ToolGPSRecorderOpzioni" + m_portrait + ".onStart");
    	try
    	{
        	// A failure to start the analytics session is logged instead of stopping the activity.
        	FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
    	}    	
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
        MyLog.d(getApplicationContext(),"ToolGPSRecorderOpzioni" + m_portrait + ".onPause");    	
    }

    @Override
    public void onStop()
    {
    	super.onStop();
        MyLog.d(getApplicationContext(),"ToolGPSRecorderOpzioni" + m_portrait + ".onStop");
        // Closes the analytics session opened in onStart.
        FlurryAgent.onEndSession(this);            	
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
	    
	@Override
	public void DialogPressedButtonOk(int codice)
	{
        super.DialogPressedButtonOk(codice);
	}
	    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean flagHandled;
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
        	// evito che venga visualizzato il menu standard  
        	flagHandled = true;
        }
        else
        {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back saves and returns the options only if something changed. Otherwise the
                // activity finishes without calling setResult, so the caller gets the default
                // canceled result.
                if (optionsChanged) {
                    SalvaEsci();
                } else {
                    finish();
                }
                // Reports the key as not consumed even though the activity is already finishing.
                flagHandled = false;
            }
            else
            {
            	flagHandled = super.onKeyDown(keyCode, event);
            }
        }
        return flagHandled;
    }

	@Override
	public void DialogPressedButtonCancel(int codice)
	{
        super.DialogPressedButtonCancel(codice);
	}

	public void ButtonClickHandler(View view)
    {
		// Only the confirm button is handled; clicks on other views routed here do nothing.
		if (view.getId()==R.id.btnConferma)
		{
			SalvaEsci();
		}
    }
    
	/**
	 * Builds the returned JSON with seek bar levels as integers, check boxes as the strings "1"
	 * and "0", and use_geoid always "0". The JSON is attached to the intent that started this
	 * activity, and that intent is reused as the result data.
	 */
	private void SalvaEsci()
	{
		try
		{
			// preparo le impostazioni da restituire
			JSONObject jObject = new JSONObject();
			jObject.put("detail_level", ((SeekBar)fV(R.id.seekBarLivelloDettaglio)).getProgress());
			jObject.put("sound_effects", (((CheckBox)fV(R.id.chkSoundEffects))).isChecked() ? "1" : "0" );
			jObject.put("auto_pause", (((CheckBox)fV(R.id.chkAutoPausa))).isChecked() ? "1" : "0" );
			jObject.put("auto_pause_level", ((SeekBar)fV(R.id.seekBarLivelloAutopausa)).getProgress() );
			jObject.put("low_pass_filter_level", ((SeekBar)fV(R.id.seekBarLivelloFiltroPassoBasso)).getProgress() );
			jObject.put("run_gps_on_startup", (((CheckBox)fV(R.id.chkGPSonStartup))).isChecked() ? "1" : "0" );
			jObject.put("fast_buttons", (((CheckBox)fV(R.id.chkUseFastButtons))).isChecked() ? "1" : "0" );
			jObject.put("alternative_elevation", (((CheckBox)fV(R.id.chkUseAlternateElevation))).isChecked() ? "1" : "0" );
			jObject.put("use_geoid", "0" );
			// Replaces the OPTIONS extra received on launch, so the returned intent carries the
			// edited values under the same key.
			getIntent().putExtra(OPTIONS, jObject.toString());
			setResult(SETTINGS_CHANGED, getIntent());
		}
		catch(Exception e)
		{}
		// Reached whether or not building the JSON succeeded; after a failure the activity closes
		// without having called setResult.
		finish();
	}
   
}
