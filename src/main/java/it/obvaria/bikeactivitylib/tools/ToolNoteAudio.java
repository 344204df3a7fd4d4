/*
 * Plays back a single stored audio note. onResume reads the note id from the passed parameters,
 * decodes the Base64 audio from noteaudio into a file nota_<id>.3gp in the public download folder,
 * and CaricaDati fills the labels. Play builds a MediaPlayer on that file. Natural completion, the
 * stop button, back while playing and a failed prepare all end in FineRiproduzione, which releases
 * the player and re-enables delete. m_isPlaying guards every player action, and the file is
 * removed on back while idle or after a successful delete. m_savePath is set in onStart, which
 * Android runs before onResume, so the path is ready when the file is written.
 */
package it.obvaria.bikeactivitylib.tools;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.flurry.android.FlurryAgent;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class ToolNoteAudio extends CustomActivity {
		    	
	public static final String LANG_CODE = "LangCode";
	/**
	 * Created anew for each playback in Riproduci and set back to null in FineRiproduzione, so it
	 * is non-null only while a playback is open.
	 */
	MediaPlayer m_player;
	/**
	 * True from the start of Riproduci until FineRiproduzione; it blocks a second play and blocks
	 * deletion.
	 */
	private boolean m_isPlaying = false;
	private String m_IdNotaAudio = "";
	private String m_savePath;
	/**
	 * Request code for the delete confirmation, matched in DialogPressedButtonOk.
	 */
	private static final int DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_AUDIO = 10;
    
	@Override
	public void onStart()
	{
		super.onStart();
		m_savePath = StorageUtils.PUBLIC_DOWNLOAD_FOLDER + "/";
		try{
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
		// Back while playing only stops playback; a second back deletes the decoded file and
		// closes the screen.
		if( m_isPlaying ){
			m_player.stop();
			FineRiproduzione();
		}else{
			try {
				MiscUtils.DeleteFile(m_savePath + "nota_" + m_IdNotaAudio + ".3gp");
			} catch (IOException e) {
				e.printStackTrace();
			}
			finish();
		}
	}
	
	
    public void onCreate(Bundle savedInstanceState) {
    	m_isADialogThemeActivity = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_noteaudio);
	}
    
    
    @Override
    public void onResume( )
    {
    	super.onResume();
    	// The handler and the activity report are set again on every resume.
    	Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
    	FlurryUtils.flurryInsertActivity("ToolNoteAudio" + m_portrait);
    	    	
    	// The id is read again on each resume, so the file is rewritten from the database every
    	// time the screen returns.
    	m_IdNotaAudio = m_parametriPassati.getString("id_nota");
    	String sSql = "select base64nota from noteaudio where id_nota =  " + m_IdNotaAudio;
    	// The audio is kept as a Base64 string in column base64nota; only the first row of the
    	// result is used.
    	String base64Nota  = (String) ((Hashtable) m_db.FastExecuteQuery(sSql).get(0)).get("base64nota");
    	try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(m_savePath + "nota_" + m_IdNotaAudio + ".3gp")
					);
			// The decoded bytes are written in a single call; Base64.DEFAULT is the standard
			// alphabet with line breaks allowed.
			bos.write(Base64.decode(base64Nota, Base64.DEFAULT));
			bos.flush();
			bos.close();
		} catch (Exception e) {
			// A write failure is reported to analytics and shown as a toast, and the labels are
			// still loaded below.
			FlurryAgent.onError("sdcard_in_use", e.getMessage(), "ToolNoteAudio");
			MessageToast(getString(R.string.message_toast_sdCardInUse));
			e.printStackTrace();SuperExceptionHandler.LogException(this.getApplicationContext(), e);
		}
    	    	
        CaricaDati();
    }
    
    @Override
    public void CaricaDati(){
    	// The base class load runs first, then this screen's labels; the bike description is
    	// wrapped in <B> tags.
    	super.CaricaDati();
    	m_lu.TextView_SetText(fV(R.id.txtBici), "<B>" + m_descBici + "</B>");
    	String dataRec = m_parametriPassati.getString("data_rec");
    	m_lu.TextView_SetText(fV(R.id.txtDataRec), dataRec);
    	m_lu.SetLocalizedText(fV(R.id.txtStato), getString(R.string.label_premi_play_per_ascoltare));
    	m_lu.SetLocalizedText(fV(R.id.txtNota), getString(R.string.label_ascolta_nota_audio));
    }

    
    // --- BUTTON HANDLERS
    public void ButtonClickHandler(View button){
    	// Stop acts only while playing; otherwise the tap does nothing.
    	if( button.getId() == R.id.imgStop ){
    		if( m_isPlaying ){
    			m_player.stop();
    			FineRiproduzione();
    		}
    	}else if( button.getId() == R.id.imgPlay ){
    		if( ! m_isPlaying ){
    			Riproduci();
    		}
    	}else if( button.getId() == R.id.btnElimina ){
            // Delete taps are ignored while playing, on top of the button being disabled by
            // AbilitaPulsanti.
            if( m_isPlaying == false ){
    			ShowTwoButtonsDialog(getString(R.string.dialog_confermi_cancellazione_nota_audio), getString(R.string.buttons_elimina), getString(R.string.buttons_annulla), DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_AUDIO);        		        			
    		}
        }
    }
   
    
    /*
     * Cancella la nota audio
     */
    private void CancellaDati(){
    	String sSql = "delete from noteaudio where id_nota = " + m_IdNotaAudio;
    	// The file is deleted only after the row is gone, so a failed delete keeps both the row
    	// and the playable file.
    	if( m_db.FastExecuteUpdate(sSql) ){
    		MessageToast(getString(R.string.message_toast_nota_audio_eliminata));
    		try {
				MiscUtils.DeleteFile(m_savePath + "nota_" + m_IdNotaAudio + ".3gp");
			} catch (IOException e) {
				e.printStackTrace();
			}
			finish();
    	}else{
    		MessageToast(getString(R.string.message_toast_errore_durante_cancellazione_nota));
    	}    	    	
    }
    
   
	private void Riproduci() {
    	// Playback needs both the decoded file and no running playback; otherwise a "nothing to
    	// play" toast is shown.
    	if( new MiscUtils(getApplicationContext()).FileExists(m_savePath, "nota_" + m_IdNotaAudio + ".3gp") && ! m_isPlaying ){
    		FlurryUtils.flurryOnEvent("start_listening", null);
    		m_isPlaying = true;
    		AbilitaPulsanti( false );
    		m_lu.TextView_SetText(fV(R.id.txtStato), getString(R.string.label_riproduzione));
    		m_player = new MediaPlayer();
    		// At the natural end of the audio the listener resets the state, so no stop tap is
    		// needed.
    		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer arg0) {
                	FineRiproduzione();
                }
            });
    		m_player.reset();
    		try {
    			m_player.setDataSource(m_savePath + "nota_" + m_IdNotaAudio + ".3gp");
    			// prepare runs synchronously; if it or setDataSource fails, FineRiproduzione
    			// releases the player and the return skips start.
    			m_player.prepare();
			} catch (Exception e) {
				FlurryAgent.onError("sdcard_in_use", e.getMessage(), "ToolNoteAudio");
				MessageToast( getString(R.string.message_toast_sdCardInUse) );
				e.printStackTrace();SuperExceptionHandler.LogException(this.getApplicationContext(), e);
				FineRiproduzione();
				return;
			}
    		m_player.start();
    	}else{
    		MessageToast( getString(R.string.message_toast_nulla_da_riprodurre) );
    	}
    }
	
	
	private void FineRiproduzione(){
		// The player is released and cleared so that the next Riproduci starts with a fresh one.
		m_player.release();
	    m_player = null;
	    m_isPlaying = false;
	    m_lu.TextView_SetText(fV(R.id.txtStato), getString(R.string.label_riproduzione_terminata));
	    AbilitaPulsanti( true );
	}
    
	
	/**
	 * Only the delete button is toggled; play and stop stay enabled and are guarded by
	 * m_isPlaying.
	 */
	private void AbilitaPulsanti(boolean abilita){
		fV( R.id.btnElimina).setEnabled(abilita);
	}

    
    @Override
    public void DialogPressedButtonOk(int idRequest) {
    	switch (idRequest) {
    	case DIALOG_RICHIESTA_CONFERMA_ELIMINA_NOTA_AUDIO:
    		CancellaDati();
    		break;
    	default:
    		break;
    	}
    }
 	
}
