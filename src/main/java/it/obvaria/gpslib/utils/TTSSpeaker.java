/*
 * Wraps the Android text-to-speech engine so callers can queue spoken text and silent gaps.
 * Speaking works only after the engine's asynchronous init callback has succeeded, and it
 * announces a string resource once that happens.
 */
package it.obvaria.gpslib.utils;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import it.obvaria.gpslibrary.R;

import java.util.HashMap;
import java.util.Locale;

public class TTSSpeaker implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    /**
     * Set only by onInit; until the engine reports success, speak silently drops its text.
     */
    private boolean ready = false;
    private Locale wantedLocale = null;
    Context ctx ;
 
    public TTSSpeaker(Context mcontext, Locale forceLocale) {
    	this.wantedLocale = forceLocale;
        tts = new TextToSpeech(mcontext, this);
    	this.ctx = mcontext;
    }
 
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
        	try {
        		// An exception here is only printed, and the engine is still marked ready.
        		tts.setLanguage(wantedLocale);
        	} catch (Exception e) {
				e.printStackTrace();
        	}
            ready = true;
            speak(ctx.getString(R.string.speak_servizio_lettura_sms_attivo));
        } else {
            ready = false;
		}
    }
 
    @SuppressWarnings("deprecation")
	public void speak(String text){
        if(ready) {
        	HashMap<String, String> params = new HashMap<String, String>();
        	// These stream and volume settings are used only on the pre-Lollipop path; the newer
        	// call passes null for its parameters.
        	params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
        	params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
        	MyLog.d(ctx, "text to speech: " + text);
        	// QUEUE_ADD appends each utterance after any pending ones instead of interrupting
        	// them.
        	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        		tts.speak(text, TextToSpeech.QUEUE_ADD,  null ,  null);
        	else
        		tts.speak(text, TextToSpeech.QUEUE_ADD,  params );
        }
    }
 
    @SuppressWarnings("deprecation")
	public void pause(int duration){
    	// Unlike speak, this does not check ready; the duration is in milliseconds.
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
    		tts.playSilentUtterance(duration, TextToSpeech.QUEUE_ADD, null);
        else
        	tts.playSilence(duration, TextToSpeech.QUEUE_ADD,  null );
    }
 
    // Free up resources
    public void destroy(){
        tts.shutdown();
    }
}
