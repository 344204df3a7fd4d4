/*
 * Shows the detail screen for one bike component and lets the user edit it. CaricaDati rebuilds
 * the whole screen from the database: the component row, usage, install and purchase data, the
 * photo thumbnail and the list of alerts not yet marked as seen. It runs again on resume, on a
 * configuration change, on swipe or arrow navigation and after most edits. User choices come back
 * through the DialogPressedButtonOk and DialogPressedButtonNeutral overrides, keyed by the integer
 * dialog tags, and through onActivityResult, keyed by request and result codes. Background threads
 * and tasks never touch views; they post one of the message tags, and onMessageReceived handles it
 * on the UI side.
 */
package it.obvaria.bikeactivitylib.componenti;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;
import com.skydoves.balloon.Balloon;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.UsageBean;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBFoto;
import it.obvaria.bikeactivitylib.db.DBRicambi;
import it.obvaria.bikeactivitylib.dialogs.DialogAvvisiDisponibili;
import it.obvaria.bikeactivitylib.dialogs.DialogAvvisiDisponibiliPortrait;
import it.obvaria.bikeactivitylib.dialogs.DialogGestAvvisi;
import it.obvaria.bikeactivitylib.dialogs.DialogGestAvvisiPortrait;
import it.obvaria.bikeactivitylib.dialogs.DialogShare;
import it.obvaria.bikeactivitylib.dialogs.DialogSharePortrait;
import it.obvaria.bikeactivitylib.dialogs.DialogTuningAvvisi;
import it.obvaria.bikeactivitylib.dialogs.DialogTuningAvvisiPortrait;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.tasks.SalvaFotoTask;
import it.obvaria.bikeactivitylib.tools.ToolFileDialog;
import it.obvaria.bikeactivitylib.tools.ToolFileDialogPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.OnSwipeListener;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import mabbas007.tagsedittext.TagsEditText;

/**
 * Implements OnTouchListener so CaricaDati can route every touch on the main layout into a
 * GestureDetector, which turns horizontal swipes into moves to the previous or next component.
 */
public class VediComponente extends CustomActivity implements OnTouchListener  {

	/**
	 * Request code for the gallery picker started by ApriSelezionaFoto. onActivityResult checks it
	 * first; every other request, the camera included, is told apart only by its result code.
	 */
	private static final int RESULT_LOAD_IMAGE = 10;
	/**
	 * Static, so the camera output path outlives this activity instance while the camera app is in
	 * front. Below SDK 24 onStart sets it to a fixed file. From SDK 24 ScattaFotoDefaultCamera
	 * replaces it with a fresh temp file, which onStart then leaves alone.
	 */
	private static String PICTURE_PATH_FILE_NAME = "";
	/**
	 * Set to true when the brand was typed as free text and to false when it was picked from the
	 * list. It only decides whether saving brand and model also logs a custom-brand analytics
	 * event.
	 */
	boolean marcaCustom; 
	
	/**
	 * Request code for the storage permission asked by ImageViewClickHandler.
	 * onRequestPermissionsResult matches it and then continues to OpzioniFoto.
	 */
	public final static int TARGET_STORAGE_PICTURES = 9;
	/**
	 * Dialog tags are handed to the Show*Dialog helpers and come back unchanged to the
	 * DialogPressedButton* overrides, so they only need to be unique among dialog tags. Message
	 * tags such as ERRORE_SALVATEMPFILE go through onMessageReceived instead, so in this class a
	 * shared value such as 30 does not collide.
	 */
	protected final static int DIALOG_CODE_RICHIESTA_DESCRIZIONE_COMPONENTE = 10;
	protected final static int DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO = 20;
	protected final static int DIALOG_CODE_SMARCA_AVVISO = 30;
	protected final static int DIALOG_CODE_PREMI_OK_SMARCARE = 70;
	protected final static int DIALOG_CODE_CANCELLA_COMPONENTE = 40;
	protected final static int DIALOG_CONFERMA_COMPONENTE_RIMOSSO = 50;
	protected final static int DIALOG_CONFERMA_COMPONENTE_SPOSTATO = 150;
	protected final static int DIALOG_CODE_SPOSTA_COMPONENTE = 160;
	protected final static int DIALOG_RUOTA_IMMAGINE = 100;
	protected final static int DIALOG_CODE_VAI_IN_OPZIONI_PER_SOSTITUIRE = 110;
	protected final static int DIALOG_CODE_ERRORE_DURANTE_SALVATAGGIO_FOTO = 170;
	
	/**
	 * Request code used to start DialogGestAvvisi. Its answer is recognised in onActivityResult by
	 * result code 301123, not by this value.
	 */
	protected static final int DIALOG_GEST_AVVISI = 60;
	private static final int DIALOG_ACQUISTA_VERSIONE_COMMERCIALE = 120;
	private static final int DIALOG_MARCA = 130;
	private static final int DIALOG_MARCA_INPUT_TEXT = 140;
	/**
	 * Message tag posted by the ShareWhatsappPicture thread when the temp image could not be
	 * written; onMessageReceived turns it into a toast.
	 */
	private static final int ERRORE_SALVATEMPFILE = 30;
	
	/**
	 * Message tag posted once the share image has been written to m_zoomfileName;
	 * onMessageReceived then builds the send intent.
	 */
	private static final int SHARE_IMMAGINE_WHATSAPP = 20;
	
	/**
	 * Makes fast shooting mode start the camera only on the first CaricaDati, not on every later
	 * reload.
	 */
	private boolean m_firstTime = true;
	
    /**
     * When true, the first data load opens the camera straight away, and the activity finishes
     * after the photo is saved or after a result coded 101123.
     */
    private static  boolean m_fastShootingMode;

    /**
     * Set to true just before the camera is started. While it is set, onStop keeps the loaded data
     * and images. onResume skips one reload and clears it, because onActivityResult handles the
     * camera result.
     */
    private boolean m_onPictureTaking = false;
    
    /**
     * Placeholder shown when the component has no brand. Other code compares m_descMarca with it
     * to tell "no brand" apart from a real value.
     */
    public String CLICCA_PER_DESCRIZIONE;
    /**
     * Component ids in navigation order, split from the comma-separated list in m_globals. Its
     * first and last entries decide whether the left and right arrows are hidden, and its bounds
     * limit swipe navigation.
     */
    String[] listOfId;
    /**
     * The brand and model dialog. It is kept so that the brand picked or typed in nested dialogs
     * can be written back into its first input field.
     */
    Dialog m_dialog;
    
    public String  m_descMarca = "";
    public String  m_descModello = "";
    /**
     * Alert and deadline ids taken from the row last clicked or long-clicked. They are read later,
     * when the mark-as-seen date dialog or the tuning screen returns or is opened.
     */
    private String m_idAvviso = "";
    private String m_idScadenza = "";
    /**
     * Translated component name, capitalised. CaricaDati appends brand and model once both are
     * set. Zoom analytics and the share dialog use it.
     */
    private String m_descComponente="";
    
    /**
     * Wall-clock time when the camera was launched. It is passed to CancellaUltimaFoto after a
     * camera photo is saved.
     */
    public long m_millisecStartedCamera = 0;
    
    /**
     * Path of the image that SalvaFotoInBackground will store. It is either the camera output, a
     * gallery path or a file picker path.
     */
    private String m_fileAndPath = ""; // percorso completo dell'immagine

	/**
	 * Unseen alerts for this component from the last CaricaDati. The index of a row in this list
	 * is the tag stored on its row view.
	 */
	ArrayList<Hashtable<String, String>> m_arrAvvisi;

	/**
	 * Free version only: the larger of the seen-alert count and the stored counter. Above 4, the
	 * works-in-advance screen is replaced by the purchase dialog.
	 */
	private int m_NumeroAvvisiVistati; 

	private ItemsAdapter m_itemsAdapter;

	/**
	 * Wear coefficient of the bike's usage profile, read in CaricaDati. It scales the standard
	 * alert interval when no custom interval is set.
	 */
	private BigDecimal m_coeffDegrado;

	/**
	 * Image file written by a background thread and read on the UI thread after the thread posts
	 * MOSTRA_IMMAGINE or SHARE_IMMAGINE_WHATSAPP.
	 */
	String m_zoomfileName;
	
    private WeakReference<Bitmap> m_weakBit = null;
    
    /**
     * Tutorial balloons shown one after another: alert visibility, works and checks, notes. Each
     * click on one hands over to the next.
     */
    public Balloon balloonVi = null;
    public Balloon balloonLa = null;
    public Balloon balloonNo = null;

    /**
     * Message tags posted from background work and dispatched in onMessageReceived.
     */
    final int FOTO_OK = 0;
    final int FOTO_KO = 1;
    final int CARICA_DATI = 2;
    final int MOSTRA_IMMAGINE = 3;

    /**
     * Formatted effective interval of the alert last clicked, as months text or as distance. It is
     * passed to the tuning screen as VALOREPRECEDENTE.
     */
    String valorePrec = "";
    ViewGroup main_layout = null;
    GestureDetector gestureDetector = null;
    private HorizontalScrollView horizScrollView = null;
    /**
     * Length of the scroll-back animation in ScrollHorizViewDxToSx. The remaining milliseconds are
     * also used as the scroll x position, so the animation starts at 400 px.
     */
    private final int COUNT_DOWN_MS = 400;
    private String m_txtMarca = "";
    /**
     * Set when the brand selection dialogs return empty. It stops DialogPressedButtonOk from
     * saving brand and model until a brand is chosen.
     */
    private boolean m_marcaNonSelezionata = false;

	@Override
	protected void onMessageReceived(int tag) {
		super.onMessageReceived(tag);
		// Handles the tags posted by PostMessage from background work, so the UI updates run
		// outside the worker threads.
		switch (tag) {
			case MOSTRA_IMMAGINE:
				MostraImmagine();
				break;
			case FOTO_OK:
				FotoComponenteSalvata();
				break;
			case FOTO_KO:
				ErroreSalvataggioFoto();
				break;	
			case CARICA_DATI:
				CaricaDati();
				break;
			case SHARE_IMMAGINE_WHATSAPP:
				 
				 Intent share = new Intent(Intent.ACTION_SEND);
				 share.setType("image/*");
				 share.setPackage("com.whatsapp");			
				 share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(m_zoomfileName)));
				 startActivity(Intent.createChooser(share, "Share with"));
	
				 break;
			case ERRORE_SALVATEMPFILE:
				// errore salvataggio tempfile
				MessageToast(getString(R.string.message_toast_errore_durante_caricamento_immagine));
				break;
			// Starts the balloon tutorial. If CreateBalloon returns null for one balloon, the next
			// one is tried in the order visibility, works, notes, so the first one that can be
			// created is shown. In portrait a balloon sits below its button, in landscape to its
			// right.
			case 12123213:
				// partiVisibilitaAvvisi
				SetBalloonOffsetOrientation();
				offset = ArrowOffset.middle;
				balloonVi = CreateBalloon(balloonVi,
						"partiVisibilitaAvvisi",
						getString(R.string.balloon_visibilita_avvisi),
						orientation, offset);
				if (balloonVi != null) {
					if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
						balloonVi.showAlignBottom(fV(R.id.btnOpzioniAvvisi));
					} else {
						balloonVi.showAlignRight(fV(R.id.btnOpzioniAvvisi));
					}
				} else {
					
					balloonLa = CreateBalloon(balloonLa,
							"partiLavoriControlli",
							getString(R.string.balloon_lavori_e_controlli),
							orientation, offset);
					if (balloonLa != null) {
						if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
							balloonLa.showAlignBottom(fV(R.id.btnOpzioniLavori));
						} else {
							balloonLa.showAlignRight(fV(R.id.btnOpzioniLavori));
						}
					} else {
						
						// The notes balloon points from the middle-right in portrait, because its
						// button sits in another place in that layout.
						if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
							offset = ArrowOffset.midright;
						} else {
							offset = ArrowOffset.middle;
							
						}
						balloonNo = CreateBalloon(balloonNo,
								"partiNote",
								getString(R.string.balloon_note_e_settaggi),
								orientation, offset);
						if (balloonNo != null) {
							if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
								balloonNo.showAlignBottom(fV(R.id.btnNote));
							} else {
								balloonNo.showAlignRight(fV(R.id.btnNote));
							}
						}
					}
				}
				break;
			}
		
	}

	
	@Override
	public void onBalloonClick(View view) {
		super.onBalloonClick(view);

		SetBalloonOffsetOrientation();
		offset = ArrowOffset.middle;
		
		if (GetBalloonCode(view).equals("partiVisibilitaAvvisi")) {

			DestroyBalloons(balloonVi, true);
		
			balloonLa = CreateBalloon(balloonLa,
					"partiLavoriControlli",
					getString(R.string.balloon_lavori_e_controlli),
					orientation, offset);
			if (balloonLa != null) {
				if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
					balloonLa.showAlignBottom(fV(R.id.btnOpzioniLavori));
				} else {
					balloonLa.showAlignRight(fV(R.id.btnOpzioniLavori));
				}
			}						
		} else if (GetBalloonCode(view).equals("partiLavoriControlli")) {
			DestroyBalloons(balloonLa, true);

			if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
				offset = ArrowOffset.midright;
			} else {
				offset = ArrowOffset.middle;
				
			}			
			balloonNo = CreateBalloon(balloonNo,
					"partiNote",
					getString(R.string.balloon_note_e_settaggi),
					orientation, offset);
			if (balloonNo != null) {
				if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
					balloonNo.showAlignBottom(fV(R.id.btnNote));
				} else {
					balloonNo.showAlignRight(fV(R.id.btnNote));
				}
			}										
		} else if (GetBalloonCode(view).equals("partiNote")) {
			DestroyBalloons(balloonNo, true);
		}

	}
	/**
	 * Runs on the UI thread after a FOTO_KO message. It closes the progress dialog, shows an error
	 * and logs a take_picture analytics event with result error.
	 */
	private void ErroreSalvataggioFoto() {
		CloseSimpleProgressDialog();
		ShowOneButtonDialog(getString(R.string.dialog_errore_durante_salvataggio_foto)
				,
				getString(R.string.buttons_chiudi), DIALOG_CODE_ERRORE_DURANTE_SALVATAGGIO_FOTO);
		Display d = getWindowManager().getDefaultDisplay();
		Map<String,String> map = new HashMap <String, String> ();
		// The screen size is sent as width x height, for example "1080x1920".
		map.put("phone_screen_size",d.getWidth() + "x" + d.getHeight() );
		map.put("tipo_foto","componente");
		map.put("timestamp",DBUtils.getDateForDb() );
		map.put("result","error");
	  FlurryUtils.flurryOnEvent("take_picture",map);		
		
	}

    /**
     * Decodes the camera file with its suggested EXIF rotation, passes 1024 and 768 as the size
     * arguments to the rotation helper, and stores the resulting bytes through DBFoto. It returns
     * true only if every step finished; any exception is swallowed and turns into false.
     */
    private boolean AvviaSalvataggioFoto() {
	
		boolean errore = true;
		try {
			ImageUtils iu = new ImageUtils(getApplicationContext()); 		
			int intRotation = iu.getSuggestedRotation(PICTURE_PATH_FILE_NAME);
			DBFoto dbFoto = new DBFoto(getApplicationContext(),m_idBici,m_idComponente);
			byte[] imageBuffer = iu.BitmapToBytes(iu.FileToRotatedBitmap(getApplicationContext(), PICTURE_PATH_FILE_NAME, 1024, 768, intRotation));
			dbFoto.SalvaFotoComponente(getApplicationContext(),imageBuffer);
			errore = false;
		} catch (Exception e) {				
		}
		
		return !errore;
	}

	/**
	 * Runs on the UI thread after a FOTO_OK message. It deletes the camera temp file, redraws the
	 * thumbnail, closes the progress dialog and logs a successful take_picture event. In fast
	 * shooting mode it finishes the activity.
	 */
	private void FotoComponenteSalvata() {
		try	{
			MiscUtils.DeleteFile(PICTURE_PATH_FILE_NAME);
		} catch (IOException e) {
			e.printStackTrace();
		}
		VisualizzaImmagine();
		if (m_fileAndPath == PICTURE_PATH_FILE_NAME) {
			CancellaUltimaFoto(m_millisecStartedCamera);
		}
		
		CloseSimpleProgressDialog();
		
		Display d = getWindowManager().getDefaultDisplay();
		Map<String,String> map = new HashMap <String, String> ();
		map.put("phone_screen_size",d.getWidth() + "x" + d.getHeight() );
		map.put("tipo_foto","componente");
		map.put("timestamp",DBUtils.getDateForDb() );
		map.put("result","success");
	  FlurryUtils.flurryOnEvent("take_picture",map);		
		
		
		
		if (m_fastShootingMode) {
			finish();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds the fixed camera path on start below SDK 24, or when no path is set yet, so a
		// temp path set by a shot on SDK 24 and later is kept.
		if (Build.VERSION.SDK_INT < 24 || PICTURE_PATH_FILE_NAME.equals("")) {
			// Builds the camera path as <sdcard folder><app folder>/tmp/.camera/component.jpg.
			PICTURE_PATH_FILE_NAME = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/tmp" + "/.camera/component.jpg";
		}
		// Analytics start-up errors are only logged, so the screen still opens when the session
		// cannot start.
		try {
			// Chiamo la FlurryAgent.onStartSession(...)
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID );
		} catch (Exception e) {
			e.printStackTrace();
          SuperExceptionHandler.LogException(getApplicationContext(), e);

		}
		
	}
	@Override
	public void onStop() {
	    super.onStop();

	    // Ends the analytics session opened in onStart, so start and end stay paired.
	    FlurryAgent.onEndSession(this);
	    // Unless the camera is in front, the loaded rows are dropped and the visible image views
	    // are emptied, so their bitmaps can be freed. CaricaDati on resume rebuilds both.
	    if (m_arrDati != null && !m_onPictureTaking) {m_arrDati.clear();}
	    if (!m_onPictureTaking)
	    {
	    	ImageView iv = (ImageView) fV(R.id.immagineComponenteLand);
	    	if (iv != null) {
		    	if (iv.getVisibility() == View.VISIBLE) {
		    		iv.setImageDrawable(null);
		    	}
	    	}
	    	iv = (ImageView) fV(R.id.immagineComponentePort);
	    	if (iv != null) {
		    	if (iv.getVisibility() == View.VISIBLE) {
		    		iv.setImageDrawable(null);
		    	}
	    	}
	    }
	}
	
	@Override
	public void BackButtonPressed() {
		super.BackButtonPressed();
		SaveTags();
		ElencoComponenti(false);
	}

	/**
	 * Writes the tag field to ElencoComponenti with single quotes doubled and surrounding
	 * whitespace trimmed. For example, a tag text of "rain's kit" is stored as 'rain''s kit'.
	 */
	private void SaveTags() {
		TagsEditText t = (TagsEditText) fV(R.id.tags);
		m_db.FastExecuteUpdate("update ElencoComponenti set tags = '" + t.getText().toString().replace("'", "''").trim()	+ "' where id_componente = " + m_idComponente + " and id_bici = " + m_idBici);
	}

	/**
	 * Reloads everything on resume, except once right after the camera was launched, when
	 * onActivityResult takes over.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!m_onPictureTaking) {
			CaricaDati();
		} else {
			m_onPictureTaking = false;
		}
	}

	/**
	 * The layout is inflated again before the super call because the view set depends on the new
	 * orientation. CaricaDati then fills the new views, since the old ones and their listeners are
	 * gone.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(getApplicationContext(), "VediComponente" + m_portrait + ".onConfigurationChanged");
		setContentView(R.layout.vedicomponente);
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vedicomponente);	
	  // Sends every uncaught exception in the process to SuperExceptionHandler.
	  Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
	
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		FlurryUtils.flurryInsertActivity("VediComponente" + m_portrait);

		// Cached once, so later comparisons with m_descMarca use the same text that was displayed.
		CLICCA_PER_DESCRIZIONE = getString(R.string.label_clicca_per_descrizione);
	}

    /**
     * Builds the detail text for one alert row: how often it recurs, the month and year it was
     * raised, and the bike's age at that time. Position -1 is ignored. Alerts flagged
     * sostituzione_completa only offer tuning; all others offer OK (mark as done), tuning (neutral
     * button) and cancel.
     */
    private void ItemClick(int position) {
		if (position != -1) {
			m_idAvviso = m_arrAvvisi.get(position).get("id_avviso");
			m_idScadenza = m_arrAvvisi.get(position).get("id_scadenza");
			Hashtable<String, String> riga = m_arrAvvisi.get(position);
			BigDecimal intervallo = new BigDecimal(m_arrAvvisi.get(position).get("intervallo"));
			String tipoIntervallo = m_arrAvvisi.get(position).get("tipo_intervallo");
			BigDecimal intervalloEffettivo;
			
			// A custom alert uses its stored intervallo_custom as is. Any other alert gets the
			// standard interval scaled by the bike's wear coefficient through
			// getIncrementedInterval.
			if (m_arrAvvisi.get(position).get("avviso_custom").equals("1"))	{
				intervalloEffettivo = new BigDecimal(m_arrAvvisi.get(position).get("intervallo_custom"));		
			} else {
				intervalloEffettivo = m_bikeSituation.getIncrementedInterval(intervallo, tipoIntervallo, m_coeffDegrado); 
			}
			
			String msg = getString(R.string.dialog_frequenza_ogni) + " ";
			
			// Interval type "M" is a count of months, shown as years and months. Any other type is
			// a distance, converted and followed by km or miles depending on the user's unit
			// system.
			if (tipoIntervallo.equals("M")) {
				valorePrec = m_decodifiche.getAnniMesiUtilizzo(intervalloEffettivo.intValue());
				msg += valorePrec;
			} else {
				valorePrec = m_bikeSituation.GetConvertedDistanceOnString(intervalloEffettivo)+"";
				msg += valorePrec;
				msg += " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia));
			}
			msg += "\n\n";
			msg += getString(R.string.dialog_avviso_di) + " "
					+ m_decodifiche.decodificaMese((String) riga.get("mese_avviso"))
					+ " "
					+ riga.get("anno_avviso")
					+ "\n\n"
					+ getString(R.string.dialog_emesso_dopo)
					+ " ";
			// A vita_km of "-1" means the alert was raised by age, so vita_mesi is shown instead
			// of a distance.
			if (riga.get("vita_km").equals("-1")) {
				msg += m_decodifiche.getAnniMesiUtilizzo(Integer.parseInt(riga.get("vita_mesi")));
			} else {
				msg += m_bikeSituation.GetConvertedDistanceOnString((String) riga.get("vita_km")) + " ";
				msg += m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia);
			}
			msg += "\n\n";
			if (m_arrAvvisi.get(position).get("sostituzione_completa").equals("1")) {
				ShowTwoButtonsDialog(msg
						+ getString(R.string.dialog_vai_in_opzioni_per_sostituzione),
						getString(R.string.label_fine_tuning), getString(R.string.buttons_chiudi), true,
					DIALOG_CODE_VAI_IN_OPZIONI_PER_SOSTITUIRE);
			} else {
				ShowThreeButtonsDialog(msg
						+ getString(R.string.dialog_premi_ok_per_smarcare),
						getString(R.string.buttons_ok),
						getString(R.string.label_fine_tuning),
						getString(R.string.buttons_annulla), true,
						DIALOG_CODE_PREMI_OK_SMARCARE);
			}
		}
	}
	
	/**
	 * Same interval calculation as ItemClick, so valorePrec is ready for tuning, but without the
	 * detail text. A normal alert goes straight to the date dialog that marks it as seen.
	 */
	private void ItemLongClick(int position) {
		m_idAvviso = m_arrAvvisi.get(position).get("id_avviso");
		m_idScadenza = m_arrAvvisi.get(position).get("id_scadenza");
		
		BigDecimal intervallo = new BigDecimal(m_arrAvvisi.get(position).get("intervallo"));
		String tipoIntervallo = m_arrAvvisi.get(position).get("tipo_intervallo");
		BigDecimal intervalloEffettivo;
		
		if (m_arrAvvisi.get(position).get("avviso_custom").equals("1"))	{
			intervalloEffettivo = new BigDecimal(m_arrAvvisi.get(position).get("intervallo_custom"));		
		} else {
			intervalloEffettivo = m_bikeSituation.getIncrementedInterval(intervallo, tipoIntervallo, m_coeffDegrado); 
		}


		if (tipoIntervallo.equals("M")) {
			valorePrec = m_decodifiche.getAnniMesiUtilizzo(intervalloEffettivo.intValue());
		} else {
			valorePrec = m_bikeSituation.GetConvertedDistanceOnString(intervalloEffettivo)+"";
		}
		if (m_arrAvvisi.get(position).get("sostituzione_completa").equals("1")) {
			ShowTwoButtonsDialog(getString(R.string.dialog_vai_in_opzioni_per_sostituzione),
					getString(R.string.label_fine_tuning), getString(R.string.buttons_chiudi),
					DIALOG_CODE_VAI_IN_OPZIONI_PER_SOSTITUIRE);
		} else {
			MostraDialogSmarcare();
		}

	}

	/**
	 * Asks for the date and time the check was done. The answer returns to DialogPressedButtonOk
	 * with tag DIALOG_CODE_SMARCA_AVVISO as a "day/month/year hour:minute" string.
	 */
	private void MostraDialogSmarcare() {
		ShowDialogAskForDateTime(
				getString(R.string.dialog_mese_anno_controllo_effettuato)
				,"",
				DIALOG_CODE_SMARCA_AVVISO);
	}
	
	@Override
	public void CaricaDati() {

		// Removes balloons left over from the previous load, because their anchor views may be
		// replaced.
		DestroyBalloons(false);

		if (main_layout != null) {
			main_layout = null;
		}
		if (gestureDetector != null) {
			gestureDetector = null;
		}

		main_layout = (ViewGroup) fV(R.id.main_layout);
		// Builds a new gesture detector on every load. A swipe to the left opens the next
		// component and a swipe to the right the previous one.
		gestureDetector = new GestureDetector(this, new OnSwipeListener() {
			@Override
			public boolean onSwipe(Direction direction) {
				if (direction == Direction.left) {
					GoToElementRight();
				}

				if (direction == Direction.right) {
					GoToElementLeft();
				}
				return true;
			}

		});
		main_layout.setOnTouchListener(this);
		
		
		LinearLayout lnrLay = (LinearLayout)fV(R.id.datiComponenteHolder);
		// The detail block is cleared and inflated again each time, so repeated reloads don't
		// stack copies of the views.
		lnrLay.removeAllViews();
		
		LayoutInflater li = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 				
		View inflater = li.inflate(R.layout.inflatable_dati_componente, null);
		lnrLay.addView(inflater);
			
		
		// The base load runs after the detail layout exists and before the queries below, which
		// use m_idBici, m_idComponente and m_db.
		super.CaricaDati();
		boolean componenteAutomatico;
		// True unless the id is in the fixed list. Commas on both sides make the match
		// whole-token: id "4" finds ",4," and gives false (usage mode 20), while id "5" gives true
		// (mode 10). Id "3" does not falsely match inside "33".
		componenteAutomatico = (",43,70,4,7,33,34,".indexOf(","+m_idComponente+",") == -1);
		
		UsageBean usage;
		usage = m_bikeSituation.getUsageBean(m_idBici,m_idComponente,componenteAutomatico ? 10 : 20 );
		
		String sql;
		try {
			Decodifiche decodifiche = new Decodifiche(getResources()); // OutOfMemory possibile
			try {
				m_db.OpenDb();
				
				// elimino avvisi relativi a scadenze non assegnate al componente
				sql = "delete from avvisi where visto=0 and id_componente = "
						+ m_idComponente
						+ " and " + " id_scadenza not in (select id_scadenza from scadenzacomponenti "
						+ " where id_componente = " + m_idComponente
						+ ")";
				m_db.ExecuteUpdate(sql);
				// Takes the current id from m_globals. The left arrow is hidden on the first id
				// and the right arrow on the last; for a list "3,5,9", id "3" hides left and id
				// "9" hides right.
				m_idComponente = m_globals.getId_componente();
				listOfId = m_globals.getListOfId().split("\\,");
				fV(R.id.button_left).setVisibility( m_idComponente.equals(listOfId[0]) ? View.INVISIBLE : View.VISIBLE );
				fV(R.id.button_right).setVisibility( m_idComponente.equals(listOfId[listOfId.length-1]) ? View.INVISIBLE : View.VISIBLE );
				// Reads the bike's wear coefficient from its usage profile. If the bike has no
				// profile row, get(0) throws and the whole load falls into the catch below.
				Hashtable<String, String> riga = m_db.ExecuteQuery(
						"select coeff_incremento_degrado from utilizzo, parcobici where utilizzo.id_utilizzo = parcobici.id_utilizzo and id_bici = "+m_idBici).get(0);
				m_coeffDegrado = new BigDecimal(riga.get("coeff_incremento_degrado"));
				
				// Km and months the installed spare part already had when it was mounted. They are
				// subtracted from the stored previous usage further down. Both stay 0 when there
				// is no spare part or no mounting row.
				int mesiRicambioInstallazione = 0;
				double kmRicambioInstallazione = 0d;
				
				sql = "SELECT unique_bike_id, id_ricambio FROM parcobici p, elencocomponenti e where p.id_bici = e.id_bici and p.id_bici = "+m_idBici+" and e.id_componente = "+m_idComponente;
				ArrayList<Hashtable<String, String>> arr = m_db.ExecuteQuery(sql);
				if (arr.size() > 0) {
					Hashtable<String, String> record = arr.get(0);
					String uniqueBikeId = record.get("unique_bike_id");
					String idRicambio = record.get("id_ricambio");
					// An empty spare part id becomes "-1", so the query below still has a numeric
					// value.
					if (idRicambio.equals("")) {idRicambio = "-1";}
					
						ArrayList<Hashtable<String, String>> arrRicambi;
					arrRicambi = m_db.ExecuteQuery("select usatokm,usatomesi from montaggiricambio where id_ricambio = " 
							+ idRicambio
							+ " and id_componente = " + m_idComponente
							+ " and unique_bike_id = '" + uniqueBikeId.replace("'", "''")
							+ "'"); 
						if (arrRicambi.size() > 0) {
							Hashtable<String, String> record2 = arrRicambi.get(0);
							kmRicambioInstallazione = Double.parseDouble(record2.get("usatokm")); 
							mesiRicambioInstallazione = Integer.valueOf(record2.get("usatomesi"));							
						}
					
				}

				// Joins the component row with its translated name for the current language. The
				// ifnull calls make usatokm and usatomesi default to 0 when unset.
				sql = "select descrizione, marca, modello, vediinfo, vediattn, vedisost, annomontaggio, mesemontaggio, giornomontaggio, "
						+ "oramontaggio, minutomontaggio, componente_originale, translation, "
						+ "dataacquisto, costoacquisto, ifnull(usatokm,0)"
						+ "   usatokm, ifnull(usatomesi,0)"
						+ "  usatomesi "
						+ ", id_ricambio, ifnull(tags,'') tags "
						+ "from ElencoComponenti, LangComponenti where "
						+ "ElencoComponenti.id_componente = LangComponenti.id_componente "
						+ "and id_bici = "
						+ m_idBici + " and ElencoComponenti.id_componente = "
						+ m_idComponente + " and id_lang = " + ml.getCurLang();
				
				m_arrDati = m_db.ExecuteQuery(sql);
				
				TagsEditText tags = (TagsEditText) fV(R.id.tags);
				
				tags.setTagsBackgroundColor(R.color.orange);
				tags.setTagsTextColor(R.color.white);
				tags.setText(getFirstValue("tags"));
				// A trailing newline is appended after the saved tags.
				tags.append("\n");
				m_lu.TextView_SetText(fV(R.id.txtBici), "<B>"	+ m_descBici + "</B>");

				m_descComponente = MiscUtils.FirstUpperRestLower(getFirstValue("translation"));
				m_lu.TextView_SetText(fV(R.id.txtComponente), m_descComponente);


				// Appending "NOTFOUND!" and comparing with it is true only when the value is
				// empty. An empty brand shows the click-for-description placeholder and an empty
				// model shows nothing.
				m_descMarca = ((getFirstValue("marca") + "NOTFOUND!").equals("NOTFOUND!") ? CLICCA_PER_DESCRIZIONE : getFirstValue("marca"));
				m_descModello = ((getFirstValue("modello") + "NOTFOUND!").equals("NOTFOUND!") ? "" : getFirstValue("modello"));

				m_lu.TextView_SetText( fV(R.id.txtMarcaModello), m_descMarca + " " + m_descModello);
				// The full description gets brand and model only when both are set.
				if (!m_descMarca.equals(CLICCA_PER_DESCRIZIONE) && !m_descModello.equals("")) {
					m_descComponente += " " + m_descMarca + " " + m_descModello;  
				}
				String dataMontaggio = "";
				// Language 2 puts the date before the "on the bike" label, the other languages put
				// it after. Original components show "always" instead of a date.
				if (ml.getCurLang() != 2) {
					
					dataMontaggio = getString(R.string.label_sulla_bike);
					if (getFirstValue("componente_originale").equals("1")) {
						dataMontaggio += " " + getString(R.string.label_sempre);
					} else {
						// When day, hour and minute concatenate to "100" (day 1, hour 0, minute
						// 0), only month and year are shown. Otherwise the day is added, and
						// language 1 adds an ordinal suffix, for example "2" becomes "2nd" and "5"
						// becomes "5th".
						if (!"100".equals(getFirstValue("giornomontaggio") +getFirstValue("oramontaggio") + getFirstValue("minutomontaggio"))) {
							String giornomontaggio = getFirstValue("giornomontaggio");
							if (ml.getCurLang() == 1) {
								if (giornomontaggio.equals("1")) {
									giornomontaggio += "st";
								} else {
									if (giornomontaggio.equals("2")) {
										giornomontaggio += "nd";
									} else {
										if (giornomontaggio.equals("3")) {
											giornomontaggio += "rd";
										} else {
											giornomontaggio += "th";
										}
									}
								}
							}
							dataMontaggio += "<br>" + giornomontaggio + " " + decodifiche.decodificaMese(getFirstValue("mesemontaggio")) + " "
									+ getFirstValue("annomontaggio");
						} else {
							dataMontaggio += " " + decodifiche.decodificaMese(getFirstValue("mesemontaggio")) + " "
									+ getFirstValue("annomontaggio");
						}
					}			
		
				} else {
					// Same date rules as the branch above, but the date comes first and the label
					// follows after a line break.
					String testo = "";
					if (getFirstValue("componente_originale").equals("1")) {
						testo = getString(R.string.label_sempre);
					} else {					
						if (!"100".equals(getFirstValue("giornomontaggio") +getFirstValue("oramontaggio") + getFirstValue("minutomontaggio"))) {
							String giornomontaggio = getFirstValue("giornomontaggio");
							if (ml.getCurLang() == 1) {
								if (giornomontaggio.equals("1")) {
									giornomontaggio += "st";
								} else {
									if (giornomontaggio.equals("2")) {
										giornomontaggio += "nd";
									} else {
										if (giornomontaggio.equals("3")) {
											giornomontaggio += "rd";
										} else {
											giornomontaggio += "th";
										}
									}
								}
							}
							testo = giornomontaggio + " " + decodifiche.decodificaMese(getFirstValue("mesemontaggio")) + " "
									+ getFirstValue("annomontaggio");
						} else {
							testo = decodifiche.decodificaMese(getFirstValue("mesemontaggio")) + " "
									+ getFirstValue("annomontaggio");
						}						
					}			
					dataMontaggio = testo + "<br>" + getString(R.string.label_sulla_bike);
				}

				
				m_lu.TextView_SetText(fV(R.id.txtDataMontaggio), dataMontaggio);
		
				// Purchase date and cost each get a lower-case label prefix. Their rows are hidden
				// when the stored value is empty.
				String dataAcquisto = getFirstValue("dataacquisto");
				if (!dataAcquisto.equals("")) {
					dataAcquisto = getString(R.string.label_data_di_acquisto).toLowerCase(Locale.getDefault())
							+ " "	+ dataAcquisto;
				}
				
				String costoAcquisto = getFirstValue("costoacquisto");
				if (!costoAcquisto.equals("")) {
					costoAcquisto = getString(R.string.label_costo_di_acquisto).toLowerCase(Locale.getDefault()) + " " + costoAcquisto;
				}
				
				if (costoAcquisto.equals("")) {
					fV(R.id.txtCostoAcquisto).setVisibility(View.GONE);
				} else {
					m_lu.TextView_SetText(fV(R.id.txtCostoAcquisto), costoAcquisto);
				}
				
				if (dataAcquisto.equals("")) {
					fV(R.id.linearLayoutDataAcquisto).setVisibility(View.GONE);
				} else {
					m_lu.TextView_SetText(fV(R.id.txtDataAcquisto), dataAcquisto);
				}

				String usatoKm = getFirstValue("usatokm");
					
				// Distance already used = stored previous km − km at spare-part install + current
				// usage. For example 1200 − 200 + 350 gives "1350.0". A result of "0.0" hides the
				// previous-usage row.
				usatoKm = ""+(Double.parseDouble(usatoKm.equals("") ? "0" : usatoKm) - kmRicambioInstallazione + usage.getPercorrenzeUtilizzo());

				String usatoMesi = getFirstValue("usatomesi");
				
				// Months follow the same formula. The double result is later cut to whole months
				// with BigDecimal.intValue before formatting.
				usatoMesi = ""+(Double.parseDouble(usatoMesi.equals("") ? "0" : usatoMesi)-mesiRicambioInstallazione
							+ usage.getMesiUtilizzo());


				if ( usatoKm.equals("") || usatoKm.equals("0.0") ) {
					fV(R.id.linearLayoutUtilizzoPrecedente).setVisibility(View.GONE);
				} else {
					
					View v = fV(R.id.txtKmMesiUsoPrecedenti);
					String txt;
					txt = getString(R.string.label_gia_usato) + " " + m_bikeSituation.GetConvertedDistanceOnString(usatoKm)
							+ " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia))
							+ "<br>" + getString(R.string.label_in) + " "
							+ decodifiche.getAnniMesiUtilizzo(new BigDecimal(usatoMesi).intValue());
					m_lu.TextView_SetText(v, txt);
				}

				VisualizzaImmagine();

				// Builds extra filters from the component's visibility flags. For example,
				// vediinfo 0 and vedisost 0 add " and tipoavviso <> 0 and tipoavviso <> 2", hiding
				// info and replacement alerts.
				sql = "";
				
				if (getFirstValue("vediinfo").equals("0")) {
					sql += " and tipoavviso <> 0";
				}
				
				if (getFirstValue("vediattn").equals("0")) {
					sql += " and tipoavviso <> 1";
				}
				
				if (getFirstValue("vedisost").equals("0")) {
					sql += " and tipoavviso <> 2";
				}			
				
				// Unseen alerts with their deadline data and translated text. intervallo_custom
				// defaults to 0 when there is no custom value. Sorting by tipoavviso descending
				// puts type 2 first, then 1, then 0.
				sql = "select avvisi.*, scadenzacomponenti.*, translation alert, ifnull((select valore from ScadenzeCustom where id_scadenza = avvisi.id_scadenza and id_componente = avvisi.id_componente and id_bici = avvisi.id_bici ),0) intervallo_custom"
					+ " from avvisi, scadenzacomponenti, langscadenzacomponenti"
					+ " where langscadenzacomponenti.id_lang = " + ml.getCurLang()
					+ " and avvisi.id_scadenza = scadenzacomponenti.id_scadenza"
					+ " and langscadenzacomponenti.id_scadenza = scadenzacomponenti.id_scadenza"
					+ " and id_bici = "
					+ m_idBici + " and avvisi.id_componente = " + m_idComponente
					+ " and avvisi.visto = 0 " + sql + " order by avvisi.tipoavviso desc";
		
				m_arrAvvisi = m_db.ExecuteQuery(sql);
				
				// The adapter is only used to build row views. They are added straight into a
				// LinearLayout, so every alert is inflated at once, with no recycling.
				m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.vedicomponente_riga, m_arrAvvisi);			
				LinearLayout ll = (LinearLayout) fV(R.id.listaLavori);
				ll.removeAllViews();
				// The works title and list are set INVISIBLE rather than GONE, so their space
				// stays in the layout when there are no alerts.
				if (m_arrAvvisi.size() != 0) {
					fV(R.id.txtListaLavori).setVisibility(View.VISIBLE);
					ll.setVisibility(View.VISIBLE);
						
				} else {
					fV(R.id.txtListaLavori).setVisibility(View.INVISIBLE);
					ll.setVisibility(View.INVISIBLE);
				}
				
				
				for (int i = 0 ; i <= (m_arrAvvisi.size()-1) ; i++)	{
					View itemView = m_itemsAdapter.getView(i, null, ll);
					// Each row's tag holds its position as a string. The listeners parse it back
					// and use it to index m_arrAvvisi, which stays valid until the next reload
					// replaces both.
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = Integer.valueOf(""+v.getTag());
							ItemClick(position);
						}
		
					});						
					
					itemView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							int position = Integer.valueOf(""+v.getTag());
							ItemLongClick(position);
							return false;
						}
					});
					ll.addView(itemView);
				}
				
				
				// conteggio per la versione free
				if (LibProjectConstants.IS_FREE_VERSION) 	{	
					ArrayList<Hashtable<String, String>> arr1;
					arr1	= m_db.ExecuteQuery("select count(ifnull(id_avviso,0)) numAvvisi from avvisi "
							+ "where visto = 1 and id_bici = "+m_idBici+" and id_componente = "+m_idComponente);
					
					ArrayList<Hashtable<String, String>> arr2;
					arr2 = m_db.ExecuteQuery("select ifnull(contatore,0) contatore from ContaInterventi where id_componente = "+m_idComponente);
					int numAvvisi = 0;
					if (!arr1.isEmpty()) {
						numAvvisi=Integer.parseInt(arr1.get(0).get("numAvvisi"));	
					}
		
					int conteggio = 0;
					if (!arr2.isEmpty()) {
						conteggio=Integer.parseInt(arr2.get(0).get("contatore"));
					}
					
					if (numAvvisi > conteggio) {
						sql="delete from ContaInterventi where id_componente = "+m_idComponente;
						m_db.ExecuteUpdate(sql);
						sql="insert into ContaInterventi (id_componente, contatore) values ("+m_idComponente+", "+numAvvisi+")";
						m_db.ExecuteUpdate(sql);		
						m_NumeroAvvisiVistati = numAvvisi; 
					} else {
						m_NumeroAvvisiVistati = conteggio; 
					}
						
				}
				
				ImageButton iBtnNote;
				iBtnNote = (ImageButton)fV(R.id.btnNote);
				// The notes button shows the "note written" icon when at least one note exists for
				// this bike and component.
				if (m_db.ExecuteQuery("select 1 from notecomponenti where id_bici = "+m_idBici+" and id_componente = "+m_idComponente ).size() > 0) {
					iBtnNote.setImageDrawable(getResources().getDrawable(R.drawable.scrittanota) ); 
				} else {
					iBtnNote.setImageDrawable(getResources().getDrawable(R.drawable.scrivinota) ); 
				}

			} catch (Exception e) {
				// A failed load is logged and sent to analytics with its stack trace. The screen
				// keeps whatever it had already filled.
				e.printStackTrace();

            SuperExceptionHandler.LogException(getApplicationContext(), e);
            
				Map<String,String> map = new HashMap <String, String>();
				map.put("stacktrace", MiscUtils.getStackTrace(e));
				map.put("timestamp", DBUtils.getDateForDb());
				FlurryUtils.flurryOnEvent ("CaricaDatiComponente", map);
				
				
			} finally {
				m_db.CloseDb();
			}
			
			// The current-usage row is hidden when the usage bean reports zero distance. Language
			// 2 puts the "used for" label at the end.
			if (usage.getPercorrenzeUtilizzo()==0) {
				fV(R.id.linearLayoutUtilizzo).setVisibility(View.GONE);
			} else {
				
				View v = fV(R.id.txtKmMesiUso);
				
				String txt;
				if (ml.getCurLang() != 2) {
					txt = getString(R.string.label_utilizzato_per) + " " + usage.getPercorrenzeUtilizzo()
							+ " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia))
							+ "<br>" + getString(R.string.label_in) + " "
							+ decodifiche.getAnniMesiUtilizzo(usage.getMesiUtilizzo());
					m_lu.TextView_SetText(v, txt);
				} else {
					txt = usage.getPercorrenzeUtilizzo() + " " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ? getString(R.string.label_km) : getString(R.string.label_miglia))
							+ " " + getString(R.string.label_in) + " " + decodifiche.getAnniMesiUtilizzo(usage.getMesiUtilizzo())
							+ " " + getString(R.string.label_utilizzato_per);		
					m_lu.TextView_SetText(v, txt);					
				}
				
			}
			
		} catch (OutOfMemoryError ome) {
			WriteDebugLog(getApplicationContext(), "Out of memory !");
			finish();
		}		
			
		// Fast shooting mode opens the camera once, on the first successful pass through
		// CaricaDati.
		if (m_fastShootingMode) {
			if (m_firstTime)
			{
				m_firstTime = false;
				ScattaFotoDefaultCamera();	
			}
						
		}			
	}

	/**
	 * Starts the system camera with request code 1 and sets m_onPictureTaking, so resume and stop
	 * leave the screen alone. The result comes back through onActivityResult as a plain RESULT_OK.
	 */
	private void ScattaFotoDefaultCamera() {
		m_millisecStartedCamera = new Date().getTime();
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		Uri out;
	    if (Build.VERSION.SDK_INT < 24)
		{
	    	try {
	    		MiscUtils.DeleteFile(PICTURE_PATH_FILE_NAME);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	out =   Uri.fromFile(new File(PICTURE_PATH_FILE_NAME));
		} else {
			File tmpFile;
			try {
				tmpFile = File.createTempFile("picture", ".jpg", (getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)));

				PICTURE_PATH_FILE_NAME = tmpFile.getAbsolutePath();
				out =  FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",tmpFile);
				
			} catch (Exception e) {
				// If the temp file cannot be created, the error is shown and the camera is started
				// with a null output.
				ShowOneButtonDialog(e.getMessage(), "OK", 10101010);
	    	out =   null;
			}
			
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		startActivityForResult(intent,1);
		m_onPictureTaking = true;
	}

	/**
	 * Posts to the main thread: it jumps the horizontal scroller to x = 400, then animates it back
	 * to the start. Errors are only logged.
	 */
	private void AnimateScroll() {
	    new Handler().post(new Runnable() {     
		      @Override
		      public void run() {
		      	try {
					horizScrollView.smoothScrollTo(400, 0);
						ScrollHorizViewDxToSx();
	      	} catch (Exception e) {
	      		e.printStackTrace();
      		SuperExceptionHandler.LogException(
      				getApplicationContext(), e);
	      	}
		      }
		    });
	}
	
	/**
	 * Every 10 ms scrolls to an x equal to the milliseconds left, for example x = 250 with 250 ms
	 * to go, and ends at 0 in onFinish.
	 */
	private void ScrollHorizViewDxToSx()
	{
		try {
			CountDownTimer c  = new CountDownTimer(COUNT_DOWN_MS, 10) {
				@Override
				public void onTick(long millisUntilFinished) {
					MyLog.d(getApplicationContext(), "ms: "+millisUntilFinished);
					horizScrollView.smoothScrollTo((int) millisUntilFinished, 0);
				}
				
				@Override
				public void onFinish() {
					horizScrollView.smoothScrollTo(0, 0);
				}
			}.start();
			
		} catch (Exception e) {
			e.printStackTrace();

            SuperExceptionHandler.LogException(getApplicationContext(), e);

		}
	
	}
	
	/**
	 * Shows the component thumbnail stored as <sdcard folder><app
	 * folder>/.thumbs/<bike>/comp/<component>_midi.jpg.
	 */
	private void VisualizzaImmagine() {
		ImageView imgV = (ImageView)fV(R.id.immagineComponenteLand);
        fV(R.id.customGreyLayoutLand).setVisibility(View.VISIBLE);
        fV(R.id.customGreyLayoutPort).setVisibility(View.INVISIBLE);
        
		String percorsoFile = LibProjectConstants.FOLDER_SDCARD( getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/" + ".thumbs" + "/" +
		m_idBici + "/comp/" + m_idComponente + "_midi.jpg";
		boolean isError = false;
		try {
			// A missing file or a missing write permission counts as no picture, and the
			// placeholder goes into the landscape view.
			isError = (!(new File(percorsoFile).exists()));
			if (!isError && IS_MISSING_WRITE_PERMISSION) {isError = true;}
			
		} catch (Exception e) {
			isError=true;
			e.printStackTrace();
		}
			
		if (isError) {
			Drawable img = null;
			img = getResources ().getDrawable(R.drawable.nopicture);
			imgV.setImageDrawable(img);
				
		} else {
			
			try {
				ImageUtils iu = new ImageUtils(getApplicationContext());
			
				Bitmap bit = iu.FileToNonScaledRoundedBitmap(getApplicationContext(), percorsoFile);
				m_weakBit = new WeakReference<Bitmap>(bit);
				// Picks the landscape or portrait frame by aspect ratio: 800x600 goes to the
				// landscape view, while 600x800 or a square image goes to the portrait view. Only
				// the chosen frame is visible.
				if (bit.getWidth() > bit.getHeight()) {
					imgV  = (ImageView)fV(R.id.immagineComponenteLand);
			        fV(R.id.customGreyLayoutLand).setVisibility(View.VISIBLE);
			        fV(R.id.customGreyLayoutPort).setVisibility(View.INVISIBLE);
				} else {
					imgV  = (ImageView)fV(R.id.immagineComponentePort);
			        fV(R.id.customGreyLayoutLand).setVisibility(View.INVISIBLE);
			        fV(R.id.customGreyLayoutPort).setVisibility(View.VISIBLE);
				}
				imgV.setImageBitmap(bit);
			} catch (Exception e) {
				// If loading or decoding fails, the failure goes to analytics and the log, and a
				// camera icon is shown in the landscape frame instead.
				Map<String,String> map = new HashMap <String, String>();
				map.put("stacktrace", MiscUtils.getStackTrace(e));
				map.put("timestamp", DBUtils.getDateForDb());
				FlurryUtils.flurryOnEvent ("ErrorVisualizzaImmagineComponente", map);
					e.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), e);
				
				try {
			        fV(R.id.customGreyLayoutLand).setVisibility(View.VISIBLE);
			        fV(R.id.customGreyLayoutPort).setVisibility(View.INVISIBLE);
					Drawable img;
					img = getResources ().getDrawable(R.drawable.camera);
					imgV  = (ImageView)fV(R.id.immagineComponenteLand);
					imgV.setImageDrawable(img);
				} catch (Exception e2) {
					Map<String,String> map2 = new HashMap <String, String>();
					map2.put("stacktrace", MiscUtils.getStackTrace(e2));
					map2.put("timestamp", DBUtils.getDateForDb());
					FlurryUtils.flurryOnEvent ("ErrorVisualizzaImmagineComponente",map2);
						e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e2);
				}
				
			}
		}

	}

	public void TextViewClickHandler(View v) {
		// Clicks on either the brand/model text or its container open the same dialog.
		if (v.getId() == R.id.txtMarcaModello || v.getId() == R.id.linLayMarcaModello ) {
			ChiediMarcaModello();
		}
	}
	
	/**
	 * Opens the brand and model dialog with the current values; the placeholder counts as an empty
	 * brand. The answer returns to DialogPressedButtonOk with
	 * DIALOG_CODE_RICHIESTA_DESCRIZIONE_COMPONENTE.
	 */
	public void ChiediMarcaModello() {
		ApplyTapEffect(R.id.linLayMarcaModello, R.drawable.listview_press, R.drawable.z_customshape_white);
		m_txtMarca = m_descMarca.equals(CLICCA_PER_DESCRIZIONE) ? "" : m_descMarca;
		m_dialog = ShowDialogAskForMarcaModelloComponente(getString(R.string.label_marca_modello_componente)
				, getString(R.string.label_marca),
				 m_txtMarca
				, getString(R.string.label_modello),
				 m_descModello
				, DIALOG_CODE_RICHIESTA_DESCRIZIONE_COMPONENTE);
		
		TextView EditText = ((TextView) m_dialog.findViewById(R.id.txtInputText1));
		// The brand field doesn't take typing. A click on it opens a list of known brands, and the
		// choice comes back under DIALOG_MARCA.
		EditText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Brands come back "|" separated. Both the bike's brand and the current brand are
				// added when they are missing, compared without case. For example, "Alpha|Beta|"
				// becomes "Alpha|Beta"; bike brand "beta" is already there; current "Gamma" is
				// appended, giving "Alpha|Beta|Gamma".
				String fromDb = getPartsBrands();
				if (fromDb.endsWith("|")) {
					fromDb = fromDb.substring(0,fromDb.length()-1);
				}
				// With no brand typed yet, the bike's own brand is proposed, capitalised.
				m_txtMarca = MiscUtils.FirstUpperRestLower( m_txtMarca.equals("") ? m_globals.getMarcaBici() : m_txtMarca);
				// aggiungo la marca della bici, se non presente
				if (("|" + fromDb.toLowerCase() + "|").indexOf(("|" + m_globals.getMarcaBici().toLowerCase() + "|")) == -1) {
					fromDb = fromDb + "|" + m_globals.getMarcaBici();
				}
				
				// aggiungo la marca del componente, se non presente
				if (("|" + fromDb.toLowerCase() + "|").indexOf(("|" + m_txtMarca.toLowerCase() + "|")) == -1) {
					fromDb = fromDb + "|" + m_txtMarca;
				}
				
				String[] tokens = fromDb.split("\\|");
				tokens = sortBrands(tokens);
				
				ShowDialogAskForBrand(
						getString(R.string.dialog_title_marca_del_componente),
						m_txtMarca,
						tokens,
						DIALOG_MARCA);	
				
			}

		});
		
	}


	@Override
	public void DialogPressedButtonNeutral(int tag) {
		super.DialogPressedButtonNeutral(tag);
		switch (tag) {
		case DIALOG_CODE_PREMI_OK_SMARCARE:		
				MostraCalibraAvvisi();
		break;
		}
	}
	
	/**
	 * Opens the tuning screen for the deadline of the last clicked alert, passing the formatted
	 * value of its current interval.
	 */
	private void MostraCalibraAvvisi() {
		Intent i = new Intent(getApplicationContext(), DialogTuningAvvisi.class);
		i.putExtra("IDSCADENZA", m_idScadenza);
		i.putExtra("VALOREPRECEDENTE", valorePrec);
		StartActivity(DialogTuningAvvisi.class, DialogTuningAvvisiPortrait.class, i);
	}
	

	@Override
	public void DialogPressedButtonOk(int tag) {
		super.DialogPressedButtonOk(tag);
		boolean esito;
		if (m_dial != null) {
			try {			
				m_dial.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
                SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
		}
		switch (tag) {

		case DIALOG_CODE_CANCELLA_COMPONENTE:
			CancellaComponente();			
		break;
		
		// Removing the photo deletes its rows, then the medium and small thumbnails. It reloads
		// only when the row delete worked; a failed file delete is only printed.
		case DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO:

			// cancello anche la thumb
	      esito = m_db.FastExecuteUpdate(
					"delete from fotocomponenti where id_bici = "
					+ m_idBici
                + " and " +
					"id_componente = " + m_idComponente);
			
			if (esito) { 
				try {
					MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
							+ LibProjectConstants.FOLDER_APPLICATION_MAIN
							+ "/"
							+ ".thumbs"
							+ "/"
							+ m_idBici
							+ "/"
							+ "comp"
							+ "/"
							+ m_idComponente
							+ "_midi.jpg");
					MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
							+ LibProjectConstants.FOLDER_APPLICATION_MAIN
							+ "/"
							+ ".thumbs"
							+ "/"
							+ m_idBici
							+ "/"
							+ "comp"
							+ "/"
							+ m_idComponente
							+ "_mini.jpg");										
				} catch (IOException e) {
					e.printStackTrace();
				}

				MessageToast(getString(R.string.message_toast_foto_cancellata));
				CaricaDati();
			} else {
				MessageToast(getString(R.string.message_toast_foto_non_cancellata));
			}
		break;
		// After a successful move, SpostaComponenteInRicambi calls this method again with
		// DIALOG_CONFERMA_COMPONENTE_SPOSTATO, which logs the move and returns to the list.
		case DIALOG_CODE_SPOSTA_COMPONENTE:
			SpostaComponenteInRicambi();			
		break;
		
		case DIALOG_CONFERMA_COMPONENTE_SPOSTATO:
			
			final Map<String,String> map3 = new HashMap <String, String>();
			map3.put("id_componente",m_idComponente );
			FlurryUtils.flurryOnEvent ("component_moved_in_spareparts",map3);
						
			ElencoComponenti(false);
			
		break;
		
		case DIALOG_CONFERMA_COMPONENTE_RIMOSSO:
			
			final Map<String,String> map2 = new HashMap <String, String>();
			map2.put("id_componente",m_idComponente );			
			FlurryUtils.flurryOnEvent ("component_deleted",map2);
			
			ElencoComponenti(false);
			break;
			
		case DIALOG_CODE_VAI_IN_OPZIONI_PER_SOSTITUIRE:
			MostraCalibraAvvisi();
		break;
		case DIALOG_CODE_PREMI_OK_SMARCARE:
			MostraDialogSmarcare();
			
		break;
		
		
		case DIALOG_ACQUISTA_VERSIONE_COMMERCIALE:
			// Opens the store page of the commercial version in a browser or store app.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bikeapp"));				
			startActivity(browserIntent);
		break;
		}
		
	}

	/**
	 * Moves the component into spare parts through DBRicambi, which shares this screen's database
	 * helper, and reports success or failure with a toast.
	 */
	private void SpostaComponenteInRicambi() {
		DBRicambi m_dbRicambi;
		m_dbRicambi = new DBRicambi(m_db);
		boolean spostamentoCompletato = m_dbRicambi.SpostaComponenteInRicambi(m_idBici, m_idComponente);
		
		if (spostamentoCompletato) {
			MessageToast(getString(R.string.dialog_componente_spostato_in_ricambi));
			DialogPressedButtonOk(DIALOG_CONFERMA_COMPONENTE_SPOSTATO);
		} else {
			MessageToast(getString(R.string.message_toast_componente_non_spostato));
		}
	}

	/**
	 * Deletes the component in steps. Alerts, photo rows, the component row, notes and custom
	 * deadlines are deleted in one transaction, and each delete runs only if the previous update
	 * returned true. Then the medium thumbnail, the small thumbnail and the encoded file are
	 * deleted. The removed message and the return to the list need the last file deletion to
	 * return true.
	 */
	private void CancellaComponente() {
		/*
		 * cancello avvisi
		 */
		boolean esito=false;
		m_db.OpenDb();
		try {
			m_db.beginTransaction();
			String sql;
			sql =
				"delete from avvisi where id_bici = " + m_idBici
			            + " and " +
				"id_componente = " + m_idComponente;
			esito = m_db.ExecuteUpdate(sql);
			
			if (esito) {
				sql =
					"delete from fotocomponenti where id_bici = " + m_idBici
					+ " and " +
					"id_componente = " + m_idComponente;
				esito = m_db.ExecuteUpdate(sql);			
			}
			
			if (esito) {
						sql =
							"delete from elencocomponenti where id_bici = " + m_idBici
							+ " and " +
							"id_componente = " + m_idComponente;
				esito = m_db.ExecuteUpdate(sql);													
			}	
			
			if (esito) {
				sql =
					"delete from notecomponenti where id_bici = " + m_idBici
					+ " and " +
					"id_componente = " + m_idComponente;
				esito = m_db.ExecuteUpdate(sql);													
			}							
			
			if (esito) {
				sql =
					"delete from scadenzecustom where id_bici = " + m_idBici
					+ " and " +
					"id_componente = " + m_idComponente;
				esito = m_db.ExecuteUpdate(sql);													
			}		
			
			m_db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			
          SuperExceptionHandler.LogException(getApplicationContext(), e);
			esito = false;
		} finally {
			// The transaction is ended and the database closed in all cases, including after an
			// exception.
			m_db.endTransaction();
			m_db.CloseDb();
		}
		
		boolean esitoCancellazioneFile = false;
		if (esito) {
			try {
				esito =  MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN
						+ "/"
						+ ".thumbs"
						+ "/"
						+ m_idBici
						+ "/"
						+ "comp"
						+ "/"
						+ m_idComponente
						+ "_midi.jpg");
			} catch (IOException e) {
                SuperExceptionHandler.LogException(getApplicationContext(), e);

				e.printStackTrace();
				esito = false;
			}
		}
		if (esito) {
			try {
				esito =  MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN
						+ "/"
						+ ".thumbs"
						+ "/"
						+ m_idBici
						+ "/"
						+ "comp"
						+ "/"
						+ m_idComponente
						+ "_mini.jpg");
			} catch (IOException e) {
                SuperExceptionHandler.LogException(getApplicationContext(), e);

				e.printStackTrace();
				esito = false;
			}
		}		
		
		if (esito) {
			try {
				esitoCancellazioneFile = MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
						+ LibProjectConstants.FOLDER_APPLICATION_MAIN
						+ "/"
						+ ".enc"
						+ "/"
						+ m_idBici
						+ "_"
						+ m_idComponente
						+ "_64'");
			} catch (IOException e) {
                SuperExceptionHandler.LogException(getApplicationContext(), e);
				e.printStackTrace();
				esitoCancellazioneFile = false;
			}
		}		
		
		
			if (esitoCancellazioneFile) {
				MessageToast(getString(R.string.dialog_componente_rimosso));
				DialogPressedButtonOk(DIALOG_CONFERMA_COMPONENTE_RIMOSSO);
			} else {
				MessageToast(getString(R.string.dialog_componente_non_rimosso));
			}	
	}

	
	@Override
	public void DialogPressedButtonOk(int tag, String str1, String str2, boolean showToastMessage) {
		
		switch (tag) {
		
		case DIALOG_CODE_RICHIESTA_DESCRIZIONE_COMPONENTE:
			if (!m_marcaNonSelezionata) {
			// Brand and model are saved only when both are filled in. Both are capitalised, and
			// cambiaApici prepares them for the SQL text. The base handler runs only after a
			// successful update.
			if (!(str1.equals("") || str2.equals("") || str1.equals(""))) {
				str1 = MiscUtils.FirstUpperRestLower(str1);
				str2 = MiscUtils.FirstUpperRestLower(str2);
				boolean esito = m_db.FastExecuteUpdate(
						"update ElencoComponenti set "+
						"Marca = '" + MiscUtils.cambiaApici(str1) +"', "+
						"modello = '" + MiscUtils.cambiaApici(str2) +"' "+
						"where id_bici= "+m_idBici+" and "+
						"id_componente = "+m_idComponente);
				if (esito) {
					m_descMarca = str1;
					m_descModello = str2;

					m_lu.TextView_SetText( fV(R.id.txtMarcaModello)
					, m_descMarca + " " + m_descModello);
					
					if (marcaCustom)
					{
						Map<String,String> map = new HashMap <String, String>();
						map.put("brand", str1);
						FlurryUtils.flurryOnEvent ("custom_brand_component",map);
					}
					
					super.DialogPressedButtonOk(tag, str1, str2, true);
				} else {
					MessageToast(getString(R.string.message_toast_aggiornamento_non_riuscito));
				}
			} 
			}
		break;
		case DIALOG_MARCA:
			if (str1.equals("")) {
				m_marcaNonSelezionata = true;
			} else if (str1.equals("<BTN_ALTRO_PRESSED>")) {
				ShowDialogAskForText(getString(R.string.dialog_title_marca_del_componente), "", DIALOG_MARCA_INPUT_TEXT);
			} else {
				marcaCustom = false;
				m_txtMarca = str1;
				m_lu.TextView_SetText(m_dialog.findViewById(R.id.txtInputText1), str1);
				m_marcaNonSelezionata = false;
			}
		break;
		// A typed brand is capitalised and flagged as custom. An empty answer still clears the
		// brand field but blocks saving. The text dialog is dismissed afterwards.
		case DIALOG_MARCA_INPUT_TEXT:
			if (str1.equals("")) {
				m_marcaNonSelezionata = true;	
			} else {
				marcaCustom=true;
				str1 = MiscUtils.FirstUpperRestLower(str1);
				m_marcaNonSelezionata = false;
			}
			m_txtMarca = str1;
    	TextView langs = (TextView) m_dialog.findViewById(R.id.txtInputText1);
    	
    	m_lu.TextView_SetText(langs, str1);			
			if (m_dial != null) {
				try {			
					m_dial.dismiss();
				} catch (Exception e) {
						e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
			}
			
		break;
		case DIALOG_CODE_SMARCA_AVVISO:
			if (!(str1.equals(""))) {
			
				// Expects "day/month/year hour:minute": the part before the space is split on "/"
				// and the part after it on ":". A string missing either part makes split or the
				// tokenizers throw.
				StringTokenizer stData = new StringTokenizer(str1.split(" ")[0],"/");
				String giorno = stData.nextToken();
				String mese = stData.nextToken();
				String anno = stData.nextToken();
				
				StringTokenizer stOra = new StringTokenizer(str1.split(" ")[1],":");
				String ora = stOra.nextToken();
				String minuto = stOra.nextToken();
				
				// Marks the alert as seen with the given date and time, logs it to analytics and
				// reloads the screen, so the alert leaves the list.
				boolean esito = m_db.FastExecuteUpdate(
						"update avvisi set visto = 1, anno_visto = "+anno+", mese_visto = "+mese+", giorno_visto = "+giorno+", ora_visto = "+ora+", minuto_visto = "+minuto+
						" where id_avviso = "+m_idAvviso);
				if (esito) {
					
					MessageToast(getString(R.string.message_toast_avviso_smarcato));
					final Map<String,String> map = new HashMap <String, String>();
					map.put("id_componente",m_idComponente );
					map.put("id_scadenza",m_idScadenza );
					map.put("data",str1 );				
					
					FlurryUtils.flurryOnEvent ("info_cleared",map);

					CaricaDati();
				} else {
					MessageToast(getString(R.string.message_toast_avviso_non_smarcato));
				}
				super.DialogPressedButtonOk(tag, str1, str2, true);
			} 
		break;
		
		
		}		

	}

	@Override
	public void MenuButtonPressed() {
		super.MenuButtonPressed();
		MostraOpzioni();
	}

	/**
	 * Small dialog with two entries, manage alerts and fine tuning. Each entry dismisses the
	 * dialog before opening the next screen. m_dial is shared with the other option dialogs.
	 */
	public void OpzioniAvvisi() {
			
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.label_opzioni_avvisi));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		m_dial.setContentView(R.layout.dialog_opzioniavvisi);
		m_lu.SetLocalizedText(
				m_dial.findViewById(R.id.labelGestAvvisi), getString(R.string.label_gest_avvisi));
		
		ImageButton ibt2;
		ibt2 = (ImageButton) m_dial.findViewById(R.id.btnGestAvvisi);		
		ibt2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {			
					m_dial.dismiss();
				} catch (Exception e) {
						e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				GestAvvisi();
			}

		});

		m_lu.SetLocalizedText(
				m_dial.findViewById(R.id.labelFineTuning), getString(R.string.label_fine_tuning));

		ImageButton ibt3;
		ibt3 = (ImageButton) m_dial.findViewById(R.id.btnFineTuning);		
		ibt3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {			
					m_dial.dismiss();
				} catch (Exception e) {
						e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				FineTuning();
			}

		});		
		m_dial.show();
        ApplyDialogStyle(m_dial);
	}	
	
	
	/**
	 * Works dialog: the history entry leads to the paid-feature notice in the free version. The
	 * works-in-advance entry checks its own limit in MostraElencoLavoriFattibili.
	 */
	public void OpzioniLavori() {
		
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.label_opzioni_lavori));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		m_dial.setContentView(R.layout.dialog_opzionilavori);
		m_lu.SetLocalizedText(
				m_dial.findViewById(R.id.labelStoricoLavori), getString(R.string.label_storico_lavori));
		
		ImageButton ibt1;
		ibt1= (ImageButton) m_dial.findViewById(R.id.btnStoricoLavori);
		ibt1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {			
					m_dial.dismiss();
				} catch (Exception e) {
						e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				if (LibProjectConstants.IS_FREE_VERSION) {
					DialogFunzioneAPagamento();
				} else {
					VisualizzaStoricoLavori();
				}

			}

		});

		m_lu.SetLocalizedText(
				m_dial.findViewById(R.id.labelLavoriAnticipati), getString(R.string.label_lavori_anticipati));
		ImageButton ibt4;
		ibt4 = (ImageButton) m_dial.findViewById(R.id.btnLavAnticipato);
		ibt4.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {			
					m_dial.dismiss();
				} catch (Exception e) {
						e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				MostraElencoLavoriFattibili();
			}
		});		
		
		m_dial.show();
        ApplyDialogStyle(m_dial);
	}	
	
	
	/**
	 * Component options: replace, move to spare parts, remove and edit. Move and remove ask for
	 * confirmation with the dialog tags handled in DialogPressedButtonOk.
	 */
	private void MostraOpzioni() {
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_componente));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
		m_dial.setContentView(R.layout.dialog_opzionivedicomponente);
		ImageButton ibt4;
		ibt4 = (ImageButton) m_dial.findViewById(R.id.btnSostituzione);
		ibt4.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {			
					m_dial.dismiss();
				} catch (Exception e) {
						e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				SostituzioneComponente();
			}
		});
		ImageButton imgBtSpostaComponente = (ImageButton) m_dial.findViewById(R.id.btnSpostaInRicambi);
		// Moving is disabled for the ids in the two fixed lists, for example id "33" or "70". The
		// edit entry is enabled only when moving is, so the same ids cannot be edited either.
		if (",4,7,33,34,".indexOf(","+m_idComponente+",") != -1) {
			imgBtSpostaComponente.setEnabled(false);
		} else {
			if (",43,70,".indexOf(","+m_idComponente+",") != -1) {
				imgBtSpostaComponente.setEnabled(false);
			} else {
				imgBtSpostaComponente.setOnClickListener(new OnClickListener() {
		
					public void onClick(View v) {						
						ShowTwoButtonsDialog(getString(R.string.dialog_spostare_componente_nei_ricambi),
							getString(R.string.buttons_si),
							getString(R.string.buttons_no), 
							DIALOG_CODE_SPOSTA_COMPONENTE);							
		
					}
				});
			}
		}			
		ImageButton imgBtDeleteComponente = (ImageButton) m_dial.findViewById(R.id.btnRimuoviComponente);
		imgBtDeleteComponente.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ShowTwoButtonsDialog(getString(R.string.dialog_vuoi_rimuovere_questo_componente),
						getString(R.string.buttons_si),
						getString(R.string.buttons_no), 
						DIALOG_CODE_CANCELLA_COMPONENTE);					
			}

		});
					
		ImageButton ibt;
		ibt=(ImageButton)m_dial.findViewById(R.id.btnModificaComponente);
		if (imgBtSpostaComponente.isEnabled()) {
			ibt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {			
						m_dial.dismiss();
					} catch (Exception e) {
							e.printStackTrace();
                        SuperExceptionHandler.LogException(getApplicationContext(), e);
					}
					if (!LibProjectConstants.IS_FREE_VERSION) {
						ModificaComponente();
					} else {
						DialogFunzioneAPagamento();
					}
				}
			});
		} else {
			ibt.setEnabled(false);
		}
					
		m_dial.show();
        ApplyDialogStyle(m_dial);
	}
	
	
	/**
	 * Opens the edit screen with EDIT set to "1" and the current brand and model, then closes this
	 * screen. SostituzioneComponente sends the same values without EDIT.
	 */
	private void ModificaComponente() {
	
		Bundle b = new Bundle();
		b.putString("EDIT", "1");		
		b.putString("MarcaPrec", m_descMarca);
		b.putString("ModelloPrec", m_descModello);
		StartActivity(ModificaSostituisciComponente.class, ModificaSostituisciComponentePortrait.class, b);
		finish();	
		
	}

	/**
	 * Opens the works history only when at least one seen alert exists for this component;
	 * otherwise it shows a toast.
	 */
	private void VisualizzaStoricoLavori() {
		// controllo che esista uno storico lavori
		ArrayList<Hashtable<String, String>> arr;
		arr = m_db.FastExecuteQuery("select 1 from avvisi where visto=1 and id_bici = "
				+ m_idBici + " and id_componente = " + m_idComponente);
		if (arr.size() > 0) {
			StoricoLavori();
		} else {
			MessageToast(getString(R.string.message_toast_storico_lavori_non_presente));
		}

	}
		
    /**
     * Sends clicks on the notes, options, alert-options and works-options buttons to their
     * handlers.
     */
    public void ButtonClickHandler(View v) {
    	if (v.getId() == R.id.btnNote) {
    		NoteComponente();
    	}
    	
    	if (v.getId() == R.id.btnOpzioni) {
    		MostraOpzioni();
    	}
    	
    	if (v.getId() == R.id.btnOpzioniAvvisi) {
    		OpzioniAvvisi();
    	}
    	
    	if (v.getId() == R.id.btnOpzioniLavori) {
    		OpzioniLavori();
    	}    	
    }
    
    /**
     * Opens the alert-visibility screen with the current info, attention and replacement flags,
     * indexed 0, 1 and 2. The new flags come back in onActivityResult under result code 301123.
     */
    public void GestAvvisi() {
    	Intent intent;
		intent = new Intent(getApplicationContext(), DialogGestAvvisi.class);
    	boolean[] vediAlert = new boolean[3];
    	// 0 e' vediinfo
		vediAlert[0] = (getFirstValue("vediinfo").equals("1"));
    	// 1 e' vediattn
    	vediAlert[1] = (getFirstValue("vediattn").equals("1"));
    	// 2 e' vedisost
    	vediAlert[2] = (getFirstValue("vedisost").equals("1"));
    	
		intent.putExtra("Title",  getString(R.string.dialog_title_gestione_avviso_per_componente));
		intent.putExtra("Title2", m_lu.View_getText(fV(R.id.txtComponente)));
		intent.putExtra("LastValue", vediAlert);
		
		StartActivityForResult(DialogGestAvvisi.class, DialogGestAvvisiPortrait.class
				, intent, DIALOG_GEST_AVVISI);
    }
    
    public void FineTuning() {
    	StartActivity(DialogAvvisiDisponibili.class, DialogAvvisiDisponibiliPortrait.class);    	    	
    }
    
    public void SostituzioneComponente() {
    	Bundle b = new Bundle();
		b.putString("MarcaPrec", m_descMarca);
		b.putString("ModelloPrec", m_descModello);
		StartActivity(ModificaSostituisciComponente.class, ModificaSostituisciComponentePortrait.class, b);
		finish();	
    }
    
	/**
	 * Moves to the next id in listOfId, saving the tags of the current component first so they
	 * stay with it. For ids "3,5,9", at "9" the new index 3 is out of range and nothing happens.
	 */
	private void GoToElementRight() {
		int currIndex = getListIndex(m_idComponente); 
		int newIndex = currIndex + 1;
		if (newIndex > -1 && newIndex < listOfId.length) {
			SaveTags();
			m_idComponente = listOfId[newIndex];
			m_globals.setId_componente(m_idComponente);
			CaricaDati();
		}
	}

	/**
	 * Same as GoToElementRight, but moves one step back. For ids "3,5,9", at "3" the new index -1
	 * is rejected.
	 */
	private void GoToElementLeft() {
		int currIndex = getListIndex(m_idComponente); 
		int newIndex = currIndex - 1;
		if (newIndex > -1 && newIndex < listOfId.length) {
			SaveTags();
			m_idComponente = listOfId[newIndex];
			m_globals.setId_componente(m_idComponente);
			CaricaDati();
		}
	}
    @Override
    public void ImageViewClickHandler(View v) {
    	if (v.getId() == R.id.button_left || v.getId() == R.id.button_right) {  
    		if (v.getId() == R.id.button_left) {
    			GoToElementLeft();
    		} else {
    			GoToElementRight();
    		}
    	} else {
        	// Tapping either photo view opens the photo options only when storage write permission
        	// is held. Otherwise the app explains the need or asks for it, and the grant continues
        	// in onRequestPermissionsResult.
        	if (v.getId() == R.id.immagineComponenteLand || v.getId() == R.id.immagineComponentePort) {
        		String rationale = getString(R.string.rationale_storage_pictures);
	       			if (HasMissingPermission(
	    					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	       				if (ShouldShowExplanations(
	        					Manifest.permission.WRITE_EXTERNAL_STORAGE)
	        					) {
	      				// Show an explanation to the user *asynchronously* -- don't block
	      				// this thread waiting for the user's response! After the user
	      				// sees the explanation, try again to request the permission.
	        				ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale, TARGET_STORAGE_PICTURES);
	      			} else {
	      				// No explanation needed; request the permission
	      				RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
	      						TARGET_STORAGE_PICTURES);
	
	      			}
	      		} else {
	      			OpzioniFoto();
	      		}			
        	}
    	}
    }
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, since TARGET_STORAGE_PICTURES asks for a single
		// permission.
		if (permissions.length > 0 && grantResults.length > 0)
		{
			// Check if the only required permission has been granted
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    	    // permission has been granted, continue as usual
				if (requestCode == TARGET_STORAGE_PICTURES) {
					OpzioniFoto();
				}
			}
		}
	}	
    
	/**
	 * With no medium thumbnail on disk, it goes straight to choosing camera or gallery. With one,
	 * it opens a dialog with new photo, remove, zoom and share.
	 */
	private void OpzioniFoto() {
		boolean esito;
		String percorsoFile = LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
				+ LibProjectConstants.FOLDER_APPLICATION_MAIN
				+ "/"
				+ ".thumbs"
				+ "/"
				+ m_idBici
				+ "/"
				+ "comp"
				+ "/"
				+ m_idComponente
				+ "_midi.jpg";
		esito = (new File(percorsoFile).exists());

		if (!esito) {
			MostraDialogOrigineFoto();
		} else {

			m_dial = new Dialog(this);
			m_dial.setCancelable(true);
			m_dial.setTitle(getString(R.string.dialog_title_cambia_foto));
			m_dial
					.setCanceledOnTouchOutside(true);
			m_dial.setOnDismissListener(new OnDismissListener() {
				/*
				 * this is a place where you would reset any field related to a
				 * dialog. It will be called when when a dialog is dismissed,
				 * for what reason ever including by the back key
				 */
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			m_dial.setContentView(R.layout.dialog_opzionifoto);
			
			m_lu.SetLocalizedText(
					m_dial.findViewById(R.id.labelNuova), getString(R.string.label_nuova_foto));
			
			ImageButton ibtn;
			ibtn = (ImageButton) m_dial.findViewById(R.id.btnNuovaFoto);
			
			ibtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {			
						m_dial.dismiss();
					} catch (Exception e) {
							e.printStackTrace();
                        SuperExceptionHandler.LogException(getApplicationContext(), e);
					}
					MostraDialogOrigineFoto();
				}

			});

			ImageButton iBtnRimuoviFoto = (ImageButton) m_dial.findViewById(R.id.btnRimuovi);
			
			if (!esito) {
				iBtnRimuoviFoto.setVisibility(View.GONE);
				m_dial.findViewById(R.id.labelRimuovi).setVisibility(View.GONE);
			} else {
				m_lu.SetLocalizedText(
						m_dial.findViewById(R.id.labelRimuovi), getString(R.string.label_rimuovi));	
				iBtnRimuoviFoto.setOnClickListener(new OnClickListener() {
	
					public void onClick(View v) {
						// Remove only asks for confirmation here. The deletion runs when
						// DialogPressedButtonOk receives DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO.
						ShowTwoButtonsDialog(
								getString(R.string.dialog_vuoi_cancellare_la_foto),
								getString(R.string.buttons_si),
								getString(R.string.buttons_no), 
								DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO);
						}
				});
			}

			ImageButton ibutton = (ImageButton) m_dial.findViewById(R.id.btnZoom);
			
			if (!esito) {
				ibutton.setVisibility(View.GONE);
				m_dial.findViewById(R.id.labelZoom).setVisibility(View.GONE);
			} else {
				m_lu.SetLocalizedText(
						m_dial.findViewById(R.id.labelZoom), getString(R.string.label_zoom));	
				ibutton.setOnClickListener(new OnClickListener() {
	
					public void onClick(View v) {
						try {			
							m_dial.dismiss();
						} catch (Exception e) {
								e.printStackTrace();
                            SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
						ZoomFoto();
						}

				});
			}
			
			final ImageButton ibShare = (ImageButton) m_dial.findViewById(R.id.btnShare);
			
			if (!esito) {
				ibShare.setVisibility(View.GONE);
				m_dial.findViewById(R.id.labelShare).setVisibility(View.GONE);
			} else {
				m_lu.SetLocalizedText(
						m_dial.findViewById(R.id.labelShare), getString(R.string.label_share));	
				ibShare.setOnClickListener(new OnClickListener() {
	
					public void onClick(View v) {
						try {			
							m_dial.dismiss();
						} catch (Exception e) {
								e.printStackTrace();
                            SuperExceptionHandler.LogException(getApplicationContext(), e);
						}

						SharePicture();

						}
				});
			}			
			m_dial.show();
            ApplyDialogStyle(m_dial);

		}
	}

	/**
	 * Writes a watermarked copy of the stored photo to a new temp file in the public images folder
	 * on a worker thread. It then posts MOSTRA_IMMAGINE, so the viewer is started on the UI
	 * thread.
	 */
	public void ZoomFoto() {

		
		m_window = getWindow();
   new Thread(new Runnable() {     
            @Override
            public void run() {
            	try {
            	m_zoomfileName=File.createTempFile("component", ".jpg", new File(StorageUtils.PUBLIC_IMAGES_FOLDER)).getAbsolutePath();
            } catch (IOException e) {
    			e.printStackTrace();
            }
            	
            	SalvaTempFile(m_zoomfileName, true);
          	  PostMessage(MOSTRA_IMMAGINE);
                
            }
        }).start();
	}	
	
	/**
	 * Lets the user take the photo with the camera or pick it from the gallery. Both options
	 * dismiss the dialog first.
	 */
	public void MostraDialogOrigineFoto() {
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_cambia_foto));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		m_dial.setContentView(R.layout.dialog_opzionioriginefoto);
		m_lu.SetLocalizedText(
				m_dial.findViewById(R.id.labelScatta), getString(R.string.label_scatta));		
		
		ImageButton ibtn;
		ibtn = (ImageButton) m_dial.findViewById(R.id.btnScattaFoto);
		
		ibtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {			
							m_dial.dismiss();
						} catch (Exception e) {
								e.printStackTrace();
                            SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
                        ScattaFotoDefaultCamera();
					}

		});

		
		ImageButton ibtn1;
		ibtn1 = (ImageButton) m_dial.findViewById(R.id.btnGallery);
		ibtn1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {			
							m_dial.dismiss();
						} catch (Exception e) {
								e.printStackTrace();
                            SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
						ApriSelezionaFoto();
					}

		});
		
		m_dial.show();
        ApplyDialogStyle(m_dial);

	}

	/**
	 * Opens the in-app file browser for images, starting in the public images folder once a last
	 * folder has been recorded.
	 */
	public void BrowseForImage() {
		Intent intent = new Intent(getApplicationContext(), ToolFileDialog.class);
		intent.putExtra("file_type", "img");		
		if (!m_globals.getLastFolder().equals("")) {
			intent.putExtra("START_PATH", StorageUtils.PUBLIC_IMAGES_FOLDER);
		}
		StartActivityForResult(ToolFileDialog.class, ToolFileDialogPortrait.class, intent, 1);
	}

	private void ApriSelezionaFoto() {

		// The gallery picker is limited to local content where the platform allows it. The result
		// comes back with RESULT_LOAD_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB) {
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}
		startActivityForResult(intent, RESULT_LOAD_IMAGE);
	}

	public void MostraImmagine() {
     	StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
     	StrictMode.setVmPolicy(builder.build());

		Map<String,String> map = new HashMap <String, String>();
		map.put("imageType","component: "+m_descComponente);				
		FlurryUtils.flurryOnEvent ("zoom_image",map);	
		
		
		Intent intent = new Intent();  
		intent.setAction(android.content.Intent.ACTION_VIEW);  
		File file = new File(m_zoomfileName);  
		intent.setDataAndType(Uri.fromFile(file), "image/jpeg");  
		startActivity(intent);  	
	}

	
	
	public void SharePicture() {
		// Sharing always goes through the in-app share dialog.
		ShareFacebookPicture();

	}

	/**
	 * Writes a watermarked copy to the fixed file <app folder>/tmp/component.jpg on a worker
	 * thread, then posts either the share tag or the error tag to the UI thread.
	 */
	public void ShareWhatsappPicture() {
		   new Thread(new Runnable() {     
	            @Override
	            public void run() {
	            	m_zoomfileName = LibProjectConstants.FOLDER_SDCARD(getApplicationContext())
	            					+ LibProjectConstants.FOLDER_APPLICATION_MAIN
	            					+ "/tmp"
	            					+ "/component.jpg";
	                
	                boolean salvaTempFileOK = SalvaTempFile(m_zoomfileName, true);
	                if (salvaTempFileOK) {
	              	  PostMessage(SHARE_IMMAGINE_WHATSAPP);
	              		} else {
	              	  PostMessage(ERRORE_SALVATEMPFILE);
	              		}
	            }
	        }).start();
		
	}
	
	/**
	 * Opens the share dialog of type "part" with this bike's and component's ids and descriptions.
	 */
	public void ShareFacebookPicture() {
		Intent intent;
		intent = new Intent(getApplicationContext(), DialogShare.class);
		intent.putExtra("Title",  getString(R.string.dialog_title_condividi_su_facebook));
		intent.putExtra("share_type", "part");
		intent.putExtra("idBici", m_idBici);
		intent.putExtra("descBici", m_descBici);
		intent.putExtra("idComponente",m_idComponente);
		intent.putExtra("descComponente",m_descComponente);
		StartActivity(DialogShare.class, DialogSharePortrait.class, intent);
	}
	
	// true  = tutto ok
	private boolean SalvaTempFile(String fileName, boolean withWatermark) {
		// Reads the base64 column of the first stored photo row for this bike and component,
		// passes it through DBFoto.getBase64 and decodes it. It writes the bitmap with the free or
		// paid watermark, or the raw bytes. Any failure, including no photo row, returns false.
		boolean esito = true;
		try {
			ImageUtils iu = new ImageUtils(getApplicationContext());
			if (withWatermark) {
				// con watermark
				int watermark;
				watermark = (LibProjectConstants.IS_FREE_VERSION ? R.drawable.watermark_free : R.drawable.watermark);
				
				iu.BitmapToDisk(iu.AddWaterMark(iu.BytesToBitmap(
						Base64.decode(DBFoto.getBase64(getApplicationContext(),
						(String)((Hashtable<String, String>)m_db.FastExecuteQuery(
								"select base64 from FotoComponenti where id_bici = "
								+ m_idBici + 
								" and " +
								"id_componente = " + m_idComponente
								).get(0)
						).get("base64"))
						,  Base64.DEFAULT)), getApplicationContext(), watermark), fileName);
			} else {
				// senza watermark
				iu.BytesToDisk(Base64.decode(DBFoto.getBase64(getApplicationContext(),
						(String)((Hashtable<String, String>)m_db.FastExecuteQuery(
								"select base64 from FotoComponenti where id_bici = "
								+ m_idBici + 
								" and " +
										"id_componente = " + m_idComponente
								).get(0)
						).get("base64"))
						,  Base64.DEFAULT),fileName);
			}
		} catch (Exception e) {
			esito = false;
		}
		return esito;
	}

	@Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Photo sources are told apart here. A gallery pick is checked by request code. Any other
        // RESULT_OK is taken as the camera shot. Codes 101123, 201123 and 301123 come from this
        // app's own screens.
        super.onActivityResult(reqCode, resultCode, data);
		 if (reqCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
    			
		        // Resolves the picked image to a file path through the MediaStore DATA column.
		        // Paths starting with "http" are rejected because only local files can be stored.
		        Uri selectedImage = data.getData();
		        Cursor cursor = null;
		        try {		        
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
	
					// Get the cursor
					cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);			
					
					// Move to first row
					cursor.moveToFirst();
	
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					if (picturePath.toLowerCase().startsWith("http")) {							
						MessageToast(getString(R.string.dialog_ammessi_solo_files_locali));
					} else {
						m_fileAndPath = picturePath;
						SalvaFotoInBackground();
					}

		        } catch (Exception e) {
		                e.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), e);

		                MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
		        } finally 	{
		        	if (cursor != null) {
		        		cursor.close();
		        	}
		        }
		 } else {
			 if (resultCode == RESULT_OK) {
				 // The camera wrote to the path chosen in ScattaFotoDefaultCamera, which the
				 // static field still holds.
				 m_fileAndPath = PICTURE_PATH_FILE_NAME;
				SalvaFotoInBackground();
			 } else {
				// Result 101123 reloads the screen, and in fast shooting mode closes it.
				if (resultCode == 101123)
				{
					CaricaDati();
					if (m_fastShootingMode)
					{
						finish();
					}
					
				} else {
					
					// Result 201123 carries a file path in RESULT_PATH, which is saved as the
					// component photo.
					if (resultCode == 201123)	
					{
				       String path = (String) data.getExtras().get("RESULT_PATH");
				       try {
				    	   m_fileAndPath = path; 
				    	   SalvaFotoInBackground();
				          } catch (Exception e) {
				                  e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);
	
				                  MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
				          }
					} else {
						// Result 301123 carries the three visibility flags. For example, [true,
						// false, true] stores 1, 0, 1 and deletes only unseen alerts of type 1. On
						// success the bike situation is regenerated, and its listener posts
						// CARICA_DATI to reload.
						if (resultCode == 301123) {
							// conferma delle opzioni per gli avvisi del componente
							boolean[] vediAvvisi;
							vediAvvisi = (boolean[])data.getExtras().get("ReturnedValue");
							int vediInfo = (vediAvvisi[0] ? 1 : 0);
							int vediAttn = (vediAvvisi[1] ? 1 : 0);
							int vediSost = (vediAvvisi[2] ? 1 : 0);
							boolean esito;
							String sql;
							sql = "update ElencoComponenti set vediinfo = "
								+ vediInfo + ", vediattn = "+vediAttn+", vedisost = "+vediSost+" where id_bici = "+m_idBici+" and id_componente = "+m_idComponente;
				        	esito = m_db.FastExecuteUpdate(sql);
				        	if (esito) {
				        		if (vediInfo==0) {
				        			sql="delete from Avvisi where id_bici = "+m_idBici+" and id_componente = "+m_idComponente+" and tipoavviso = 0 and visto = 0";
				        			esito = m_db.FastExecuteUpdate(sql);
				        		} 
				        	}
				        	
				        	if (esito) {
				        		if (vediAttn==0) {
				        			sql="delete from Avvisi where id_bici = "+m_idBici+" and id_componente = "+m_idComponente+" and tipoavviso = 1 and visto = 0";
				        			esito = m_db.FastExecuteUpdate(sql);
				        		} 
				        	}	
				        	
				        	if (esito) {
				        		if (vediSost==0) {
				        			sql="delete from Avvisi where id_bici = "+m_idBici+" and id_componente = "+m_idComponente+" and tipoavviso = 2 and visto = 0";
				        			esito = m_db.FastExecuteUpdate(sql);
				        		} 
				        	}			        	

				        	if (esito) {

				        		m_bikeSituation.GenerateBikeSituation(m_idBici, m_idComponente);
				        		m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
									@Override
									public void onUpdateMessagesFinished(boolean esito) {
										 if (esito == true) {
											 MessageToast(getString(R.string.message_toast_impostazioni_salvate));
											 PostMessage(CARICA_DATI);
	        						} else {
									       MessageToast(getString(R.string.message_toast_impostazioni_non_salvate));
	        						}
										
									}});
				        		
				        	} else {
				        		MessageToast(getString(R.string.message_toast_impostazioni_non_salvate));
				        	}					
						}
					}
				 }
	
			 }	 
		}

	}
	


	/**
	 * Shows a progress dialog and stores m_fileAndPath as the component photo in a SalvaFotoTask.
	 * The task's result posts FOTO_OK or FOTO_KO, and their handlers close the progress dialog.
	 */
	private void SalvaFotoInBackground() {
		
		m_window = getWindow();
				
		ShowSimpleProgressDialog();
     SalvaFotoTask task = new SalvaFotoTask(m_fileAndPath);
     task.setIdBici(m_idBici);
     task.setIdComponente(m_idComponente);
     task.setContext(getApplicationContext());
     task.setTaskEnded(new TaskEnded() {
			@Override
			public void onTaskEnded(ResultBean result) {
				if (result.isOk()) {
					PostMessage(FOTO_OK);
				} else {
					PostMessage(FOTO_KO);
				}
			}});
  		task.execute(1);
	}	
	
	/**
	 * Opens the works history and closes this screen.
	 */
	public void StoricoLavori() {
		StartActivity(StoricoLavori.class, StoricoLavoriPortrait.class);     	    	
		finish();
	}	

	/**
	 * Opens this component's notes and closes this screen.
	 */
	public void NoteComponente() {
		StartActivity(ElencoNoteComponente.class, ElencoNoteComponentePortrait.class);     	    	
		finish();
	}	
	
	/**
	 * In the free version, once more than 4 alerts have been marked as seen the purchase dialog
	 * opens instead. For example, 5 is blocked while 4 still opens the screen.
	 */
	public void MostraElencoLavoriFattibili() {
		if (LibProjectConstants.IS_FREE_VERSION) {
			if ( m_NumeroAvvisiVistati > 4 ) {
				MostraDialogCommercialVersion();
			} else {
				StartActivity(AnticipoLavori.class, AnticipoLavoriPortrait.class);
				finish();
			}
		} else {
			StartActivity(AnticipoLavori.class, AnticipoLavoriPortrait.class);
			finish();
		}
	}


	
	/**
	 * Offers the commercial version; its OK button is handled as
	 * DIALOG_ACQUISTA_VERSIONE_COMMERCIALE. The offer is logged to analytics with its section
	 * name.
	 */
	private void MostraDialogCommercialVersion() {
		ShowTwoButtonsDialog(
				getString(R.string.dialog_numero_limitato_interventi_acquista_versione_commerciale),
				getString(R.string.buttons_market),
				getString(R.string.buttons_chiudi), 
				DIALOG_ACQUISTA_VERSIONE_COMMERCIALE);
		Map<String,String> map = new HashMap <String, String>();
		map.put("Sezione", "VediComponente");
		FlurryUtils.flurryOnEvent ("BuyCommercialVersion", map);					
	}
	

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		MyLog.d(getApplicationContext(), "OnTouch!");
		gestureDetector.onTouchEvent(motionEvent);	
		return true;
	}	
	
	
	/**
	 * Builds one alert row: bold alert text plus a status dot chosen by alert type and by whether
	 * the alert is custom. The row position is stored as the view tag for the click handlers.
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {
		
		private ArrayList<Hashtable<String, String>> items;

		public ItemsAdapter(Context context, int textViewResourceId,
				ArrayList<Hashtable<String, String>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.vedicomponente_riga, null);
			}
			
			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);
			
			View txtAvviso;
			txtAvviso = v.findViewById(R.id.txtAvviso);	
			
			m_lu.TextView_SetText(txtAvviso, "<B>" + DBUtils.getValue(items, position, "alert")
		              	+ "</B>");
			
			ImageView imgStatus = (ImageView) v.findViewById(R.id.imgStatus);
			Drawable img = null;
			boolean isCustom = DBUtils.getValue(items, position, "avviso_custom").equals("1");
			int tipoAvviso = Integer.parseInt(DBUtils.getValue (items, position, "tipoavviso"));
			
					// Type 0 gets the info dot, 1 the orange dot and 2 the red dot, each with a
					// variant for custom alerts. Any other type leaves the image empty.
					switch (tipoAvviso) {
					case 0: 
							img = getResources ().getDrawable(isCustom ? R.drawable.pallino_info_custom : R.drawable.pallino_info);
							break;
					case 1: img = getResources ().getDrawable(isCustom ? R.drawable.pallino_arancione_custom : R.drawable.pallino_arancione);
					break;
					case 2: img = getResources ().getDrawable(isCustom ? R.drawable.pallino_rosso_custom : R.drawable.pallino_rosso);
					break;	
					}
					
			
			imgStatus.setImageDrawable(img);
			
			m_lu.setFont(getApplicationContext(), (ViewGroup)v,
			    mFont);
	      v.setTag(""+position);
	      
	        return v;
	    }		
	}
}
