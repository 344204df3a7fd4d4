/*
 * Records a short audio memo for a bike, plays it back, and stores it base64-encoded in the
 * NoteAudio table with a localized recording date. CaricaDati runs on every resume and picks the
 * next id as max(id_nota)+1, unless a recording is running or has already been stopped. When it
 * picks a new id, it deletes any file already named for that id. REC makes AudioRecorder write
 * memo_<id>.3gp, while a Handler counts down once a second from 15 and stops the recording at
 * zero. STOP ends recording or playback, PLAY streams the file through MediaPlayer, and Save
 * stores it. The recorder state, m_isPlaying and m_registrazioneOk together decide which presses
 * act, and the save button stays disabled while recording or playing.
 */
package it.obvaria.bikeactivitylib.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.AudioRecorder;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ToolRegistratore extends CustomActivity {
	
	/**
	 * Created on the first onStart and reused afterwards; its isRecording state gates every
	 * button.
	 */
	AudioRecorder m_recorder;
	
	/**
	 * Holds a player only between Riproduci and FineRiproduzione, which releases it and sets the
	 * field back to null.
	 */
	MediaPlayer m_player;
	
	/**
	 * True from the start of playback until FineRiproduzione.
	 */
	private boolean m_isPlaying = false;
	
	// id della nota audio
	private String m_IdNotaAudio = "";
	
	/**
	 * Set true when FermaRegistrazione stops a recording, which unlocks Save and keeps the id on
	 * later resumes; nothing in this class sets it back to false.
	 */
	private boolean m_registrazioneOk = false;
	
	@Override
	public void onStart() {
		super.onStart();
		// The recorder is created on the first start and kept afterwards, so state from before onStop is kept.
		if (m_recorder == null)
			m_recorder = new AudioRecorder(getApplicationContext());
		try {
			// A failure to open the analytics session is logged and swallowed.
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
		// Back first stops an active recording, or else stops playback, and only closes the
		// activity when neither is running.
		if (m_recorder.isRecording())
			FermaRegistrazione();
		else if (m_isPlaying){
			// The player is stopped before FineRiproduzione releases it.
			m_player.stop();
			FineRiproduzione();
		}
		else
			finish();
    }
	
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Set before super.onCreate so the dialog-theme flag is in place while the base class
    	// creates itself.
    	m_isADialogThemeActivity = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_registratore);

        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
        FlurryUtils.flurryInsertActivity("ToolRegistratore");
        
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Reloading on every resume recomputes the id, and the guards in CaricaDati keep a
    	// recording made before a pause.
    	CaricaDati();
    }
       
    
    public void CaricaDati(){
    	
		// calcola il prossimo id libero per salvare la nuova nota audio
    	String query = "select ifnull(max(id_nota),0) as maxId from NoteAudio";
    	// Only the first row is read. ifnull turns an empty table into 0, so the first id is 1,
    	// and with ids up to 4 the next id is 5.
    	Hashtable<String, String> h = (Hashtable<String, String>) m_db.FastExecuteQuery(query).get(0);
    	int maxId = Integer.parseInt( h.get("maxId"));
    	// While recording, or once a recording has been stopped, the current id and its file are kept.
    	boolean nuovaNota = !m_recorder.isRecording() && !m_registrazioneOk;
    	if (nuovaNota)
    		m_IdNotaAudio = ( maxId+1 ) + "";
    	m_lu.TextView_SetText(fV(R.id.txtBici), "<B>"+m_descBici+"</B>" );
    	m_lu.SetLocalizedText( fV(R.id.labelRegistraNotaAudio), getString(R.string.label_registra_nota_audio));
    	try {
			// Removes a leftover file with the new id from an earlier unsaved recording, so Play
			// cannot replay it.
			if (nuovaNota)
				MiscUtils.DeleteFile(m_recorder.savePath(getApplicationContext())+"memo_"+m_IdNotaAudio+".3gp");
		} catch (IOException e) {
			e.printStackTrace();
		}

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Puts the audio system back into normal mode before recording or playback.
		audioManager.setMode(AudioManager.MODE_NORMAL);
        
        m_lu.SetLocalizedText(findViewById(R.id.txtStato), getString(R.string.label_premere_REC_per_iniziare) );
        
        // The base class load runs last, after this class has filled its own views.
        super.CaricaDati();
    }
       
    public void ButtonClickHandler(View v){
    	if ( v.getId() == R.id.imgRegistra ){
    		// REC is ignored while recording or playing.
    		if (!m_recorder.isRecording() && !m_isPlaying)
    			AvviaRegistrazione();
    	}
    	else if ( v.getId() == R.id.imgStop ){
    		// Stopping a recording takes priority; otherwise a running playback is stopped and
    		// released.
    		if (m_recorder.isRecording())
    			FermaRegistrazione();
    		else if (m_isPlaying){
				m_player.stop();
				FineRiproduzione();
			}
    	}
    	else if ( v.getId() == R.id.imgPlay ){
    		if (!m_recorder.isRecording() && !m_isPlaying){
    			Riproduci();
    		}
    	}
    	else if ( v.getId() == R.id.btnSalva ){
    		// Save does nothing until a recording has been stopped, and it also waits while
    		// recording or playing.
    		if (!m_registrazioneOk)
    			return;
    		if (!m_recorder.isRecording() && !m_isPlaying)
    			SalvaDati();
    	}
    }

    private void SalvaDati(){
    	// The whole recorded file is encoded to base64 for storage in the table.
    	String base64 = MiscUtils.getBase64(getApplicationContext(), m_recorder.savePath(getApplicationContext())+"memo_"+m_IdNotaAudio+".3gp");
    	// The date string is split on '-', and its third token holds the day, a space and the
    	// time, e.g. "07 14:30" splits into giorno "07" and ora "14:30".
    	StringTokenizer st = new StringTokenizer( DBUtils.getDateForDb(false), "-");
    	String anno = st.nextToken();
    	String mese = st.nextToken();
    	String giorno = st.nextToken();
    	String ora = "";
    	ora = giorno.substring(giorno.indexOf(" ")+1);
    	giorno = giorno.substring( 0, giorno.indexOf(" "));
    	Decodifiche d = new Decodifiche( getResources());
    	String dataRec = getString(R.string.label_registrata_il);
    	
    	// When the current language code is 1, days 01, 02 and 03 get st, nd and rd, and every
    	// other day gets th.
    	if (ml.getCurLang() == 1){
    		if (giorno.equals("01"))
        		giorno+="st";
        	else if (giorno.equals("02"))
        		giorno+="nd";
        	else if (giorno.equals("03"))
        		giorno+="rd";
        	else
        		giorno+="th";
    	}
    	
    	// The placeholders in the localized template are replaced, with the month decoded to its
    	// name by Decodifiche.
    	dataRec = dataRec.replace("!MESE!", d.decodificaMese(mese));
    	dataRec = dataRec.replace("!GIORNO!", giorno);
    	dataRec = dataRec.replace("!ANNO!", anno);
    	 
    	dataRec += " " + getString(R.string.label_alle) + " " + ora;
    	
    	// The description stored is the localized label followed by the id, and the formatted date
    	// goes into datarec.
    	String query = "insert into NoteAudio (id_nota, id_bici, base64nota, descnota, datarec) values ( "+m_IdNotaAudio+","+m_idBici+", '"+base64+"','"+getString(R.string.label_nota)+" "+m_IdNotaAudio+"','"+dataRec+"')";
    	if (m_db.FastExecuteUpdate( query)){
    		
    		// In fast audio note mode the activity stays open after saving; otherwise it closes
    		// after the toast.
    		if (m_onFastAudioNoteMode)
    			MessageToast(getString(R.string.message_toast_nota_audio_salvata));
    		else {
	    		MessageToast(getString(R.string.message_toast_nota_audio_salvata));
	    		// chiudo la finestra
	    		finish();
    		}
    	}
    	else
    		MessageToast(getString(R.string.message_toast_errore_durante_salvataggio_nota_audio));
    }
    //*****************************************
    // avvio della riproduzione
    //*****************************************
    private void Riproduci(){
    	
    	MiscUtils misc = new MiscUtils(getApplicationContext());
    	String path = m_recorder.savePath(getApplicationContext());
    	String fileName = "memo_"+m_IdNotaAudio+".3gp";
    	// Nothing plays if the file for the current id is missing or if the recorder or player is
    	// busy.
    	if (!misc.FileExists(path, fileName) || m_recorder.isRecording() || m_isPlaying){
    		MessageToast(getString(R.string.message_toast_nulla_da_riprodurre));
    		return;
    	}
    	
    	// The flag is set before the player exists, so further button presses are ignored from
    	// this point.
    	m_isPlaying = true;
    	
    	AbilitaPulsanti(false);
    	m_lu.TextView_SetText(fV(R.id.txtStato), getString(R.string.label_riproduzione));
    	
    	m_player = new MediaPlayer();
    	// On natural completion FineRiproduzione releases the player and restores the idle state.
    	m_player.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				FineRiproduzione();
			}
		});
    	
    	m_player.reset();
    	try {
    			
			// Uses the same path and file name that AvviaRegistrazione gives the recorder.
			m_player.setDataSource( m_recorder.savePath(getApplicationContext())+"memo_"+m_IdNotaAudio+".3gp");
			m_player.prepare();
		
		} catch ( Exception e ) {
			
			FlurryAgent.onError("sdcard_in_use", e.getMessage(), "ToolRegistratore");
			
			MessageToast(getString(R.string.message_toast_sdCardInUse));
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
			// On failure the player is released and the flag cleared, so the screen returns to
			// idle.
			FineRiproduzione();
			return;
		}
    	
    	// start is reached only when setDataSource and prepare succeeded, because the catch block
    	// returns.
    	m_player.start();
    }
    //*********************************
    // fine riproduzione
    //*********************************
    private void FineRiproduzione(){
    	// Requires a non-null player; it is reached from completion, from a stop on STOP or back,
    	// or from the error path.
    	m_player.release();
    	m_player = null;
    	m_isPlaying = false;
    	m_lu.TextView_SetText(fV(R.id.txtStato), getString(R.string.label_riproduzione_terminata));
    	AbilitaPulsanti(true);
    }
    //*********************************
    // ferma la registrazione in corso
    //*********************************
    private void FermaRegistrazione(){
    	// Does nothing when no recording is active.
    	if (m_recorder.isRecording()){
    		try {
    			// The pending countdown tick is removed first, so it cannot call this method
    			// again.
    			mHandlerRec.removeCallbacks(decreaseSecond);
    			m_recorder.stopRecording();
    			m_registrazioneOk = true;
    			m_lu.TextView_SetText(fV(R.id.txtStato), getString(R.string.label_registrazione_fermata));
    			// If stopping throws, the save button stays disabled and m_registrazioneOk stays
    			// false.
    			AbilitaPulsanti(true);
    		} catch ( Exception e){
    			FlurryAgent.onError("sdcard_in_use", e.getMessage(), "ToolRegistratore");
    			MessageToast(getString(R.string.message_toast_sdCardInUse));
    			e.printStackTrace();
    			SuperExceptionHandler.LogException(getApplicationContext(), e);
    		}
    	}
    }
    // ************************************
    // indicatore di stato della registrazione
    // ************************************
    private void AggiornaStatoRegistrazione(){
    	m_lu.TextView_SetText(fV(R.id.txtStato), "<font color=\"#FF0000\">" + getString(R.string.label_registrazione_in_corso_ancora) + " " + m_maxSeconds + " " + getString(R.string.label_secondi) + "</font>");
    }
    // ************************************
    // avvia la registrazione
    // ************************************
    private void AvviaRegistrazione(){
    	FlurryUtils.flurryOnEvent("start_recording", null);
    	try{
    		// Save is disabled for the length of the recording.
    		AbilitaPulsanti(false);
    		m_recorder.startRecording("memo_"+m_IdNotaAudio+".3gp");
    		// di default registra al massimo 15 secondi
    		m_maxSeconds = 15;
    		AggiornaStatoRegistrazione();
    		// Removing before posting leaves at most one pending tick.
    		mHandlerRec.removeCallbacks(decreaseSecond);
    		mHandlerRec.postDelayed(decreaseSecond, 1000);
    	} catch ( Exception e ) {
    		FlurryAgent.onError("sdcard_in_use", e.getMessage(), "ToolRegistratore");
    		MessageToast(getString(R.string.message_toast_sdCardInUse));
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
    }
    
    // *************************************
	// handler di controllo della registrazione
	// *************************************
    private int m_maxSeconds = 15;
	/**
	 * Created with the activity, so the ticks run on the thread that constructed it.
	 */
	private Handler mHandlerRec = new Handler(); 
	/**
	 * Starting from 15, the 14th tick shows 1 and the 15th reaches 0 and stops, so a recording
	 * lasts about 15 seconds.
	 */
	private Runnable decreaseSecond = new Runnable(){ 
		public void run() { 
			m_maxSeconds--;
			if (m_maxSeconds<=0)
		    	FermaRegistrazione();		    
	    	else {
	    		AggiornaStatoRegistrazione();
				mHandlerRec.postDelayed(decreaseSecond, 1000); 
	    	}
		}
	};
    
	// abilita o disabilita il pulsante di salvataggio
    private void AbilitaPulsanti( boolean abilita){
    	// Only the save button is toggled; REC, STOP and PLAY stay enabled and rely on the state
    	// checks instead.
    	fV(R.id.btnSalva).setEnabled(abilita);
    }
}
