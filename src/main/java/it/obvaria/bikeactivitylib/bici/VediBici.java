/*
 * Shows the detail screen of one bike and runs the actions started from it. CaricaDati reads the
 * bike row (kept in m_arrDati and read through getFirstValue) and fills the photo, the
 * current-month mileage and elevation against the same month a year earlier, the usage line, the
 * alert icons and the yearly statistics. Photo saving, thumbnail building, photo export, PDF
 * creation, zoom, share and deletion run on worker threads or AsyncTasks and report back with
 * PostMessage codes that onMessageReceived handles; bike export runs in the bound background
 * service and ends in onBikeExportEnded. Dialog answers come back through the DialogPressedButton*
 * callbacks, matched by the dialog code passed when the dialog was shown. m_onPictureTaking and
 * m_onAggiornaKmElev make the next onResume skip its reload once, after the camera or the
 * number-entry flow.
 */
package it.obvaria.bikeactivitylib.bici;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;
import com.skydoves.balloon.Balloon;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.StatisticalDataBean;
import it.obvaria.bikeactivitylib.beans.UsageBean;
import it.obvaria.bikeactivitylib.constants.Decodifiche;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBFoto;
import it.obvaria.bikeactivitylib.db.MileageUtils;
import it.obvaria.bikeactivitylib.dialogs.DialogShare;
import it.obvaria.bikeactivitylib.dialogs.DialogSharePortrait;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.interfaces.UpdateMessagesFinishedListener;
import it.obvaria.bikeactivitylib.pdf.BikeActivityPDFWriter;
import it.obvaria.bikeactivitylib.percorrenze.StatisticheMensili;
import it.obvaria.bikeactivitylib.percorrenze.StatisticheMensiliPortrait;
import it.obvaria.bikeactivitylib.service.BackgroundService;
import it.obvaria.bikeactivitylib.softwareversion.SoftwareVersion;
import it.obvaria.bikeactivitylib.tasks.SalvaFotoTask;
import it.obvaria.bikeactivitylib.tools.ToolFileDialog;
import it.obvaria.bikeactivitylib.tools.ToolFileDialogPortrait;
import it.obvaria.bikeactivitylib.tools.ToolListNumber6rows;
import it.obvaria.bikeactivitylib.tools.ToolNoteBici;
import it.obvaria.bikeactivitylib.tools.ToolNoteBiciPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.OnSwipeListener;
import it.obvaria.bikeactivitylib.utils.PreferencesUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.constants.LibConstants;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Implements OnTouchListener so that touches on the scroll view reach the gesture detector built
 * in CaricaDati, which turns horizontal swipes into moves to the next or previous bike.
 */
public class VediBici extends CustomActivity implements View.OnTouchListener {

/**
 * Full path of the exported archive, built in onBikeExportEnded as savefolder + "/" + filename and
 * handed to the drive upload.
 */
private String mFilePathToSave;

public VediBici() {
}

/**
 * Stored in m_currentBikeSituationRun just before AggiornaKm regenerates the bike situation; the
 * listener set in onCreate shows the "mileage saved" toast and reloads only when the run carries
 * this marker.
 */
private static final int BIKE_SITUATION_RUN_FROM_AGGIORNAKM=0;

/**
 * Dialog codes are passed to the Show*Dialog helpers and come back in DialogPressedButtonOk,
 * DialogPressedButtonCancel and DialogPressedButtonNeutral, where they tell which question was
 * answered; each value must stay distinct from the others.
 */
protected static final int DIALOG_CODE_FOTO_ESPORTATE_OK=30;
protected static final int DIALOG_RUOTA_IMMAGINE=100;
protected static final int DIALOG_SPEDISCI_SEGNALAZIONE=190;
protected static final int DIALOG_CODE_RICHIESTA_RIMOZIONE_BICI=10;
protected static final int DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO=0; 
protected static final int DIALOG_CODE_CONFERMA_EXPORT_FOTO_BICI=20;
protected static final int DIALOG_CREARE_FILE_REPORT_BICI=80;
protected static final int DIALOG_DOMANDA_ESPORTARE_BICI=130;
protected static final int DIALOG_CREARE_FILE_DESCRIZIONE_BICI=110;
protected static final int DIALOG_REPORT_BICI_OK=90;
protected static final int DIALOG_FILE_DESCRIZIONE_BICI_OK=120;
protected static final int DIALOG_BICI_ESPORTATA_OK=180;
protected static final int DIALOG_CODE_ERRORE_DURANTE_SALVATAGGIO_FOTO=170;

/**
 * Posted by the PDF worker thread in CreaDescrizioneBici and handled on the UI side in
 * onMessageReceived.
 */
private static final int PDF_OK=111;
private static final int PDF_KO=222;

/**
 * Request codes for runtime permission requests; onRequestPermissionsResult switches on them to
 * resume the action that needed the permission.
 */
public static final int TARGET_NOTE_AUDIO=3;
public static final int TARGET_STORAGE_BACKUP=6;
public static final int TARGET_STORAGE_PDF=8;
public static final int TARGET_STORAGE_PICTURES=9;

/**
 * Set by CaricaDati from the hasnotaaudio and hasgpstrack columns and read by
 * MessageToastSituazioneAvvisiNoteAudio to add the matching lines to the toast.
 */
private boolean m_hasNotaAudio=false;
private boolean m_hasGpsTrack=false;
/**
 * Path of the camera output file. onStart sets a fixed tmp/.camera/bike.jpg path below API N or
 * while empty; on API N and later ScattaFotoDefaultCamera replaces it with a fresh temp file.
 * Being static, it keeps its value across instances of this activity in the same process, so the
 * path chosen before the camera starts is still there when onActivityResult runs.
 */
private static String PICTURE_PATH_FILE_NAME="";

/**
 * True until the first CaricaDati of this instance, so component thumbnails are checked and
 * rebuilt at most once per activity instance rather than on every reload.
 */
private boolean m_refreshThumbnails = true; 


/**
 * Wall-clock time in milliseconds when the camera intent was started; FotoBiciSalvata passes it to
 * CancellaUltimaFoto.
 */
public long m_millisecStartedCamera = 0;
/**
 * Set after the camera intent starts; onResume and the pending-check message clear it and skip one
 * reload, and onStop keeps the image drawable while it is true.
 */
private boolean m_onPictureTaking = false;
/**
 * Set by ChiediInserimentoDati; like m_onPictureTaking it makes the next onResume skip its reload
 * once.
 */
private boolean m_onAggiornaKmElev = false;


/**
 * Request code for the gallery pick in ApriSelezionaFoto; onActivityResult tests it before the
 * generic RESULT_OK branch so a gallery pick is not treated as a camera shot.
 */
private final static int RESULT_LOAD_IMAGE = 1010123;

/**
 * Same values as the literal cases 2020123 and 3030123 in onMessageReceived; ShareWhatsappPicture
 * posts them after writing the temp image.
 */
private final static int SHARE_IMMAGINE_WHATSAPP=2020123;
private final static int SHARE_IMMAGINE_WHATSAPP_ERR=3030123;

/**
 * Handler message codes posted by worker threads and task callbacks; onMessageReceived maps each
 * to its UI step (photo saved, photo failed, reload, open zoomed image, zoom failed).
 */
final int FOTO_OK=10203040;
final int FOTO_KO=11203040;
final int CARICA_DATI=12203040;
final int MOSTRA_IMMAGINE=13203040;
final int MOSTRA_IMMAGINE_ERR=14203040;

/**
 * Folder of the last generated attachment (PDF or exported archive); the email helpers join it
 * with m_attachmentFileName.
 */
private String m_attachmentFolder="";

/**
 * Tutorial balloons shown in a chain: mileage, then components, then tracks; each tap in
 * onBalloonClick closes the current one and opens the next.
 */
public Balloon balloonMi = null; 
public Balloon balloonCo = null; 
public Balloon balloonTr = null;

private static final int TASK_SALVATAGGIO_FOTO=0;
private static final int TASK_EXPORT_FOTO=1;
private static final int TASK_EXPORT_BICI=2;

/**
 * Window whose keep-screen-on flag EsportaBiciTerminata clears; it is captured on the UI thread
 * before long jobs start.
 */
private Window m_window = null;

/**
 * Values typed in the number dialog (code 22220), kept until the date-time dialog (code 23330)
 * returns and the matching Aggiorna* method writes them.
 */
private boolean elevAppend;
private boolean mileageAppend;
private String mileageToIns = "";
private String elevPosToIns = "";
private String elevNegToIns = "";
/**
 * -1 until AggiornaKm sets it to BIKE_SITUATION_RUN_FROM_AGGIORNAKM; the update listener compares
 * against it.
 */
private int m_currentBikeSituationRun = -1;
/**
 * Deletion outcome written by the CancellaBike worker thread and read by the Runnable it posts to
 * the UI thread.
 */
private boolean m_res = false;

/**
 * Created with the no-argument Handler constructor during construction on the main thread, so it
 * runs VerificaVenduta on the main looper; VisualizzaImmagine posts to it 250 ms after each image
 * refresh.
 */
private Handler HandlerCheckVenduta = new Handler();
/**
 * Start time is recorded first so it predates the picture the camera app will write.
 */
private void ScattaFotoDefaultCamera() throws IOException {
	m_millisecStartedCamera = new Date().getTime();
	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	Uri uri = null;
	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
		MiscUtils.DeleteFile(PICTURE_PATH_FILE_NAME);
		uri = Uri.fromFile(new File(PICTURE_PATH_FILE_NAME));
	} else {
		try {
			File photo = File.createTempFile("picture", ".jpg", getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
			PICTURE_PATH_FILE_NAME = photo.getAbsolutePath();
			uri = FileProvider.getUriForFile(VediBici.this, getApplicationContext().getPackageName() + ".provider", photo);
		} catch (Exception ex) {
			ShowOneButtonDialog(ex.getMessage(), "OK", 10101010);
		}
	}
	// The camera app writes the full-size picture to this URI; onActivityResult later reads it
	// back through PICTURE_PATH_FILE_NAME.
	cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
	startActivityForResult(cameraIntent, 1);
	// Set only after the intent is started, so the onResume that follows the camera's return skips
	// its reload.
	m_onPictureTaking = true;
}

/**
 * Full path of the PDF written by CreaDescrizioneBici; MostraPDF and the print branch of
 * DialogPressedButtonOk open it.
 */
private String m_pdfFileName = "";
/**
 * Rebuilds the component thumbnails listed by ElencoThumbsDaCreare. For each component it decodes
 * the stored image into <id>_full.jpg under .thumbs/<bike>/comp, writes the scaled _midi and _mini
 * copies from it and deletes the full file. The loop stops at the first component whose midi or
 * mini write fails.
 */
private class SalvaThumbnailsTask extends AsyncTask<Integer, Integer, Boolean> {

	private ArrayList<String> m_arrComponents;
	private DBFoto dbFoto;
	/**
	 * The DBFoto instance is used here only for its midi and mini thumbnail sizes.
	 */
	public SalvaThumbnailsTask(ArrayList<String> arrComponents,Context c) {
		m_arrComponents=arrComponents;
		dbFoto = new DBFoto(c, m_idBici);
	}

	/**
	 * Uses the activity's shared m_db, opened here and closed in finally; it runs on a worker
	 * thread while the UI may also use m_db.
	 */
	protected Boolean doInBackground(Integer... values) {
		
		boolean result = true;
		// Target folder: <sdcard>/<app main folder>/.thumbs/<bike id>/comp, the same folder
		// ElencoThumbsDaCreare checks for existing thumbnails.
		String folderComponenti = LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.thumbs/"+m_idBici+"/comp";
		m_db.OpenDb();
		try {
			(new MiscUtils(getApplicationContext())).MakeDirectory(folderComponenti);
			
			ImageUtils iu = new ImageUtils(getApplicationContext());
			for (int i=0;i<m_arrComponents.size() && result;i++) {
				String m_componente=(String) m_arrComponents.get(i);
	
				// A component whose FotoComponenti row has gone since the list was built is
				// skipped without changing result.
				if (m_db.ExecuteQuery("select 1 from FotoComponenti where id_bici = "+m_idBici+" and id_componente = "+m_componente).size() > 0) { 
					try {
						// The stored base64 value is passed through DBFoto.getBase64 before
						// decoding; any exception in decoding or writing only sets result to
						// false, which sends this component to the cleanup branch below.
						boolean ok = iu.BytesToDisk(Base64.decode(DBFoto.getBase64(getApplicationContext(), DBUtils.getFirstValue(m_db.ExecuteQuery("select base64 from FotoComponenti where id_bici = "+m_idBici+" and id_componente = "+m_componente), "base64")), Base64.DEFAULT), folderComponenti,m_componente+"_full.jpg");
						result=ok;
					} catch (Exception e) {
						result=false;
					}
					// Both scaled copies come from the same full file: midi first, then mini only
					// if midi was written.
					if (result) { 
						boolean ok = iu.BitmapToDisk(iu.FileToBitmap(getApplicationContext(),
								folderComponenti+"/"+m_componente+"_full.jpg", 
								dbFoto.MIDI_THUMB_WIDTH_COMP, dbFoto.MIDI_THUMB_HEIGHT_COMP), folderComponenti,m_componente+"_midi.jpg");
						result=ok;
						if (result) {
							ok = iu.BitmapToDisk(iu.FileToBitmap(getApplicationContext(),
									folderComponenti+"/"+m_componente+"_full.jpg", 
									dbFoto.MINI_THUMB_WIDTH_COMP, dbFoto.MINI_THUMB_HEIGHT_COMP), folderComponenti,m_componente+"_mini.jpg");
							result=ok;
						}
					} else {
						// Try removing from table.
						ArrayList<Hashtable<String,String>> arr = m_db.ExecuteQuery("select base64 from FotoComponenti where id_bici = "+m_idBici+" and id_componente = "+m_componente+" and base64 like 'sdcard=%'");
						// Only rows whose base64 value starts with "sdcard=" are candidates; the
						// row is deleted when the file it points to no longer exists.
						if (arr.size() > 0) {
							// substring(7) drops the seven characters of "sdcard=", e.g.
							// "sdcard=/x/y.jpg" becomes "/x/y.jpg".
							String filePath = arr.get(0).get("base64").substring(7); // Get rid of "sdcard=" header.
							if (!(new File(filePath)).exists())
								m_db.ExecuteUpdate("delete from FotoComponenti where id_bici = "+m_idBici+" and id_componente = "+m_componente);
						}
						// Reset to true so one unreadable photo does not stop the thumbnails of
						// the following components.
						result = true;
					}
					// The full-size intermediate is removed on both branches; only the _midi and
					// _mini files are kept on disk.
					MiscUtils.DeleteFile(folderComponenti+"/"+m_componente+"_full.jpg");
				}
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		} finally {
			m_db.CloseDb();
		}

		// False only when a midi or mini write returned false; an exception caught by the outer
		// catch returns whatever result held at that moment.
		return result;
	}


	/**
	 * Only a failure is reported; a successful rebuild gives no message.
	 */
	protected void onPostExecute(Boolean result) {
		if (!result) {
			MessageToast(getString(R.string.message_toast_foto_non_esportate_sdcard_in_uso));
		}
	}
}

/**
 * Writes the bike photo and every component photo as JPEG files into jpg/<bike description with
 * spaces as underscores> under the app's main folder, reading each base64 value from the database.
 * The export stops at the first file that fails to save.
 */
private class ExportFotoTask extends AsyncTask<Integer, Integer, Boolean> {

	/**
	 * Runs on a worker thread and shares m_db with the UI; the database is opened here and closed
	 * in finally.
	 */
	protected Boolean doInBackground(Integer... values) {
		String folderExport = LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/jpg/"+m_descBici.replace(' ', '_');
		(new MiscUtils(getApplicationContext())).MakeDirectory(folderExport);
		m_db.OpenDb();
		boolean result;
		try {
			result = true;
			try {
				// "NOTFOUND!" is the value this code treats as "no row", so a bike without its own
				// photo still exports its component photos.
				String base64Bici = DBUtils.getFirstValue(m_db.ExecuteQuery("select base64 from fotobici where id_bici = "+m_idBici), "base64");
				if (!base64Bici.equals("NOTFOUND!")) {
					// E.g. a description "Acme X1 2015" gives "Acme_X1_2015.jpg" after
					// CleanFileName.
					String fileName = MiscUtils.CleanFileName(m_descBici.replace(' ', '_'))+".jpg";
					result = MiscUtils.saveImageToFile(getApplicationContext(), base64Bici, folderExport, fileName);
				}
				if (result) {
					// The join supplies ordinamento, descrizione, marca and modello for building
					// each file name, ordered by the component ordering.
					ArrayList<Hashtable<String,String>> arrComponenti = m_db.ExecuteQuery("select Componenti.ordinamento ordinamento, FotoComponenti.id_componente id_componente, ElencoComponenti.descrizione descrizione, marca, modello from FotoComponenti, ElencoComponenti, Componenti where Componenti.id_componente = ElencoComponenti.id_componente and FotoComponenti.id_bici = ElencoComponenti.id_bici and FotoComponenti.id_componente = ElencoComponenti.id_componente and FotoComponenti.id_bici = "
							+m_idBici+" order by ordinamento ");
					for (int i=0;i<arrComponenti.size() && result;i++) {
						Hashtable<String,String> componente = arrComponenti.get(i);
						String base64Comp = DBUtils.getFirstValue(m_db.ExecuteQuery("select base64 from FotoComponenti where id_bici = "+m_idBici+" and id_componente = "+componente.get("id_componente")), "base64");
						if (!base64Comp.equals("NOTFOUND!")) {
							// Name pattern: <ordinamento>_<descrizione>[-<marca>][-<modello>],
							// spaces as underscores; e.g. ordinamento 3, descrizione "Rear wheel",
							// marca "Acme", modello "null" gives "3_Rear_wheel-Acme.jpg".
							String fileName = componente.get("ordinamento")+"_"+componente.get("descrizione").replace(' ', '_');
							// A brand or model equal to the text "null" is left out of the file
							// name.
							if (!componente.get("marca").equals("null"))
								fileName += "-"+componente.get("marca").replace(' ', '_');
							if (!componente.get("modello").equals("null"))
								fileName += "-"+componente.get("modello").replace(' ', '_');
							String fileNameJpg = MiscUtils.CleanFileName(fileName)+".jpg";
							result = MiscUtils.saveImageToFile(getApplicationContext(), base64Comp, folderExport, fileNameJpg);
						}
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), ex);
			}
		} finally {
			m_db.CloseDb();
		}
		return result;
	}

	/**
	 * Closes the progress dialog opened by EsportaFoto(false) and, on success, shows the export
	 * folder built the same way as in doInBackground.
	 */
	protected void onPostExecute(Boolean result) {
		CloseSimpleProgressDialog();
		if (result) {
			ShowOneButtonDialog(getString(R.string.dialog_foto_esportate_nella)+LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/jpg/"+m_descBici.replace(' ', '_'), getString(R.string.buttons_ok), DIALOG_CODE_FOTO_ESPORTATE_OK);
		} else {
			MessageToast(getString(R.string.message_toast_foto_non_esportate_sdcard_in_uso));
		}
	}
}

/**
 * Shows a "sold" or "disused" label over the bike photo when either flag is "1", with "sold"
 * taking precedence; otherwise hides the label.
 */
private Runnable VerificaVenduta = new Runnable() {
	public void run() {
		// Drops any other pending run so only one check happens per posted refresh.
		HandlerCheckVenduta.removeCallbacks(VerificaVenduta);
		
		if ((getFirstValue("venduta").equals("1")) || (getFirstValue("dismessa").equals("1"))) {
			TextView txt = ((TextView)fV(R.id.txtVendutaDismessa));
			if (getFirstValue("venduta").equals("1"))
				txt.setText(getString(R.string.label_venduta));
			else
				txt.setText(getString(R.string.label_dismessa));

			// The label is sized to the visible image view: the landscape view when the last
			// loaded thumbnail was wider than tall, otherwise the portrait view; with both sizes
			// still -1 the comparison is false and the portrait view is used.
			ImageView imgView = imgWidth > imgHeight ? (ImageView)fV(R.id.immagineBiciLand) : (ImageView)fV(R.id.immagineBiciPort);
			ViewGroup.LayoutParams params;
			params = txt.getLayoutParams();
			params.height = imgView.getHeight();
			params.width = imgView.getWidth();
			txt.setLayoutParams(params);
			txt.requestLayout();
			
			// The label is made VISIBLE in onAnimationEnd, so it stays shown after the 250 ms
			// fade-in.
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein250);
			myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {findViewById(R.id.txtVendutaDismessa).setVisibility(View.VISIBLE);};
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
			});
			findViewById(R.id.txtVendutaDismessa).startAnimation(myFadeInAnimation);

		} else {
			((TextView)fV(R.id.txtVendutaDismessa)).setVisibility(View.INVISIBLE);
			
		}
	}
	
};

@Override
public void onDestroy() {
	super.onDestroy();
}

/**
 * Advances the balloon tour: tapping the mileage balloon opens the components balloon on
 * btnOfficina, tapping that opens the tracks balloon on btnGPS, and any other balloon tap closes
 * the tracks balloon. In portrait each balloon sits below its button, in landscape to its right.
 */
@Override
public void onBalloonClick(View view) {
	super.onBalloonClick(view);
	
	SetBalloonOffsetOrientation();
	offset = ArrowOffset.middle;
	// SetBalloonOffsetOrientation sets orientation and the arrow offset is reset to middle before
	// each branch; only the tracks balloon in portrait moves its arrow to rightmost.
	if (GetBalloonCode(view).equals("vediBiciMileage")) {
		DestroyBalloons(balloonMi,true);
		balloonCo = CreateBalloon(balloonCo,"vediBiciComponents",this.getString(R.string.balloon_sezione_componenti),orientation,offset);
		if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
			balloonCo.showAlignBottom(fV(R.id.btnOfficina));
		} else {
			balloonCo.showAlignRight(fV(R.id.btnOfficina));
		}
	} else if (GetBalloonCode(view).equals("vediBiciComponents")) {
		DestroyBalloons(balloonCo,true);
		if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
			offset = ArrowOffset.rightmost;
		}
		balloonTr = CreateBalloon(balloonTr,"vediBiciTracks",this.getString(R.string.balloon_sezione_tracce),orientation,offset);
		if (balloonTr != null) {
			if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
				balloonTr.showAlignBottom(fV(R.id.btnGPS));
			} else {
				balloonTr.showAlignRight(fV(R.id.btnGPS));
			}
		}
	}
	else {
		DestroyBalloons(balloonTr,true);
	}
}

/**
 * Receives the codes posted with PostMessage by worker threads, task callbacks and onResume, so
 * each step below runs where PostMessage delivers them rather than on the thread that finished the
 * work.
 */
@Override
protected void onMessageReceived(int what) {
	super.onMessageReceived(what);
	switch(what) {
		case PDF_OK:
			// Three buttons with code DIALOG_FILE_DESCRIZIONE_BICI_OK: "print" comes back in
			// DialogPressedButtonOk, "open" in DialogPressedButtonNeutral (MostraPDF) and "email"
			// in DialogPressedButtonCancel (SpedisciEmail_PdfDatiBici).
			ShowThreeButtonsDialog(m_attachmentFileName+"\n\n"+getString(R.string.dialog_generata_nella)+"\n\n"+StorageUtils.PUBLIC_DOWNLOAD_FOLDER, getString(R.string.buttons_stampa), getString(R.string.buttons_apri), getString(R.string.buttons_email), true, DIALOG_FILE_DESCRIZIONE_BICI_OK);
			break;
		case PDF_KO:
			CloseSimpleProgressDialog();
			MessageToast(getString(R.string.message_toast_lista_dei_lavori_non_creata)+getString(R.string.message_toast_sdcard_in_uso));
			break;
		// Starts the balloon tour at the first balloon CreateBalloon returns non-null for:
		// mileage, else components, else tracks; when all three return null nothing is shown.
		case 12123213:
			SetBalloonOffsetOrientation();
			offset = ArrowOffset.middle;
			balloonMi = CreateBalloon(balloonMi,"vediBiciMileage",this.getString(R.string.balloon_sezione_percorrenze),orientation,offset);
			if (balloonMi != null) {
				if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
					balloonMi.showAlignBottom(fV(R.id.btnKmMensili));
				} else {
					balloonMi.showAlignRight(fV(R.id.btnKmMensili));
				}
			} else {
				balloonCo = CreateBalloon(balloonCo,"vediBiciComponents",this.getString(R.string.balloon_sezione_componenti),orientation,offset);
				if (balloonCo != null) {
					if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
						balloonCo.showAlignBottom(fV(R.id.btnOfficina));
					} else {
						balloonCo.showAlignRight(fV(R.id.btnOfficina));
					}
				} else {
					if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
						offset = ArrowOffset.rightmost;
					}
					balloonTr = CreateBalloon(balloonTr,"vediBiciTracks",this.getString(R.string.balloon_sezione_tracce),orientation,offset);
					if (balloonTr != null) {
						if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
							balloonTr.showAlignBottom(fV(R.id.btnGPS));
						} else {
							balloonTr.showAlignRight(fV(R.id.btnGPS));
						}
					}
				}
			}
			break;
		case CARICA_DATI:
			CaricaDati();
			break;
		case 2020123:
			CloseSimpleProgressDialog();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.setPackage("com.whatsapp");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(m_zoomfileName)));
			startActivity(Intent.createChooser(share, "Share with"));
			break;
		case 3030123:
			ErroreWhatsappFoto();
			break;
		case FOTO_OK:
			try {
				FotoBiciSalvata();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case FOTO_KO:
			ErroreSalvataggioFoto();
			break;
		case MOSTRA_IMMAGINE:
			MostraImmagine();
			break;
		case MOSTRA_IMMAGINE_ERR:
			ErroreZoomFoto();
			break;
		// When DRIVE_NeedToSignAndAuthorizeAgain returns false the export starts at once, without
		// the confirmation question.
		case 100211341:
			if (! DRIVE_NeedToSignAndAuthorizeAgain())
				EsportaBici(false);
			break;
		// Posted by onResume when the service is already bound. While the service is working or
		// holds a pending result, a progress dialog is shown and CheckBackgroundJobs is asked to
		// deliver it; otherwise the flags skip one pass, and only a missing bike id leads anywhere
		// (the bike list).
		case 12344321:
			if ( (mBackGService != null) && (mBackGService.isWorkingInBackground() || mBackGService.getPendingResultBean() != null) ) {
				ShowSimpleProgressDialog(getString(R.string.dialog_export_in_corso_puo_richiedere_alcuni_minuti));
				mBackGService.CheckBackgroundJobs();
			} else {
				
				if ((m_onPictureTaking) || (m_onAggiornaKmElev)) {
					m_onAggiornaKmElev = false;
					m_onPictureTaking = false;
				} else {
					if (m_idBici.equals("")) {
						ParcoBici(true);
					}
				}
			}
			break;
		default:
			break;
	}
}

/**
 * Reports a failed share-image preparation: closes the progress dialog opened by
 * ShareWhatsappPicture, shows an error and logs a take_picture event with the screen size and
 * result "error".
 */
private void ErroreWhatsappFoto() {
	CloseSimpleProgressDialog();
	ShowOneButtonDialog(getString(R.string.dialog_error_apertura_dati), getString(R.string.buttons_chiudi), DIALOG_CODE_ERRORE_DURANTE_SALVATAGGIO_FOTO);
	
	Display display = getWindowManager().getDefaultDisplay();
	int width = display.getWidth();
	int height = display.getHeight();
	Map<String, String> mP = new HashMap<String, String>();
	mP.put("phone_screen_size", width+"x"+height);
	mP.put("tipo_foto", "bici");
	mP.put("timestamp",DBUtils.getDateForDb());
	mP.put("result","error");
	FlurryUtils.flurryOnEvent("take_picture", mP);

}
/**
 * Same error report as ErroreWhatsappFoto but without closing a progress dialog, since ZoomFoto
 * opens none.
 */
private void ErroreZoomFoto() {
	ShowOneButtonDialog(getString(R.string.dialog_error_apertura_dati), getString(R.string.buttons_chiudi), DIALOG_CODE_ERRORE_DURANTE_SALVATAGGIO_FOTO);
	
	Display display = getWindowManager().getDefaultDisplay();
	int width = display.getWidth();
	int height = display.getHeight();
	Map<String, String> mP = new HashMap<String, String>();
	mP.put("phone_screen_size", width+"x"+height);
	mP.put("tipo_foto", "bici");
	mP.put("timestamp",DBUtils.getDateForDb());
	mP.put("result","error");
	FlurryUtils.flurryOnEvent("take_picture", mP);

}

/**
 * Closes the progress dialog opened by SalvaFotoInBackground, then reports and logs the failed
 * save.
 */
private void ErroreSalvataggioFoto() {
	CloseSimpleProgressDialog();
	ShowOneButtonDialog(getString(R.string.dialog_errore_durante_salvataggio_foto), getString(R.string.buttons_chiudi), DIALOG_CODE_ERRORE_DURANTE_SALVATAGGIO_FOTO);
	
	Display display = getWindowManager().getDefaultDisplay();
	int width = display.getWidth();
	int height = display.getHeight();
	Map<String, String> mP = new HashMap<String, String>();
	mP.put("phone_screen_size", width+"x"+height);
	mP.put("tipo_foto", "bici");
	mP.put("timestamp",DBUtils.getDateForDb());
	mP.put("result","error");
	FlurryUtils.flurryOnEvent("take_picture", mP);

}

	/**
	 * Runs when SalvaFotoTask reports success: removes the camera temp file, redisplays the bike
	 * photo from the new thumbnail and logs the event.
	 */
	private void FotoBiciSalvata() throws IOException {
		MiscUtils.DeleteFile(PICTURE_PATH_FILE_NAME);
		VisualizzaImmagine();
		// For camera results onActivityResult assigns PICTURE_PATH_FILE_NAME itself to
		// m_fileAndPath, so this comparison of the same String object holds; for gallery and
		// file-dialog picks it is a different object and CancellaUltimaFoto is not called.
		if (m_fileAndPath == PICTURE_PATH_FILE_NAME) {
			CancellaUltimaFoto(m_millisecStartedCamera);
		}
		
		CloseSimpleProgressDialog();

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		Map<String,String> mP = new HashMap<String,String>();
		mP.put("phone_screen_size", width+"x"+height);
		mP.put("tipo_foto", "bici");
		mP.put("timestamp",DBUtils.getDateForDb());
		FlurryUtils.flurryOnEvent("take_picture", mP);
	}

/**
 * Path of the temp image written by ZoomFoto or ShareWhatsappPicture on a worker thread and read
 * on the UI side by MostraImmagine and the share case of onMessageReceived.
 */
String m_zoomfileName;
/**
 * Weak reference to the last loaded thumbnail bitmap.
 */
private WeakReference<Bitmap> m_weakBit = null;
/**
 * Shows the bike photo: the rounded midi thumbnail when it exists and write permission is present,
 * otherwise a stock drawable picked by id_tipologia ("1" corsa, "2" mountainfront, anything else
 * mountainfull) together with the "tap for a picture" labels.
 */
private void VisualizzaImmagine() {
	ImageView imgView;
	String folderName = LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.thumbs/"+m_idBici;
	String midiThumb = folderName+"/"+m_idBici+"_midi.jpg";
	imgView = (ImageView)fV(R.id.immagineBiciLand);
	fV(R.id.immagineBiciLand).setVisibility(View.VISIBLE);
	fV(R.id.immagineBiciPort).setVisibility(View.INVISIBLE);

	boolean thumbExists=false;
	try {
		thumbExists = (new File(midiThumb)).exists() && !IS_MISSING_WRITE_PERMISSION;
	} catch(Exception ex) {
		ex.printStackTrace();
	}
	// A missing thumbnail and a missing write permission lead to the same stock-drawable branch,
	// so the file is not read without permission.
	if (!thumbExists) { 
		imgView.setImageDrawable(
				getFirstValue("id_tipologia").equals("1") ? getResources().getDrawable(R.drawable.corsa) : 
				getFirstValue("id_tipologia").equals("2") ? getResources().getDrawable(R.drawable.mountainfront) : 
				 getResources().getDrawable(R.drawable.mountainfull));
		fV(R.id.label_la_tua_bici).setVisibility(View.VISIBLE);
		fV(R.id.label_tocca_per_immagine).setVisibility(View.VISIBLE);
	} else {
		
		// Asks for garbage collection before decoding the thumbnail bitmap.
		System.gc();
		fV(R.id.label_la_tua_bici).setVisibility(View.INVISIBLE);
		fV(R.id.label_tocca_per_immagine).setVisibility(View.INVISIBLE);

		try {
			ImageUtils iu = new ImageUtils(getApplicationContext());
			
			Bitmap bit = iu.FileToNonScaledRoundedBitmap(getApplicationContext(), midiThumb);
			m_weakBit = new WeakReference<Bitmap>(bit);
			imgWidth = bit.getWidth();
			imgHeight = bit.getHeight();
			// The ratio is always the long side over the short side, so it is at least 1: 800x600
			// gives 1.333 and the landscape view, 600x800 also gives 1.333 but the portrait view.
			if (imgWidth > imgHeight) {
				imgDimensionsRatio = ((double)imgWidth)/((double)imgHeight);
				fV(R.id.immagineBiciLand).setVisibility(View.VISIBLE);
				fV(R.id.immagineBiciPort).setVisibility(View.INVISIBLE);
				imgView = (ImageView)fV(R.id.immagineBiciLand);
			} else {
				imgDimensionsRatio = ((double)imgHeight)/((double)imgWidth);
				fV(R.id.immagineBiciLand).setVisibility(View.INVISIBLE);
				fV(R.id.immagineBiciPort).setVisibility(View.VISIBLE);
				imgView = (ImageView)fV(R.id.immagineBiciPort);
			}
			imgView.setImageBitmap(bit);
		} catch(Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
			Map<String, String> timed = new HashMap<String, String>();
			timed.put("stacktrace", MiscUtils.getStackTrace(ex));
			timed.put("timestamp",DBUtils.getDateForDb());
			FlurryUtils.flurryOnEvent("ErrorVisualizzaImmagineBici",timed);
			// Fallback when the bitmap cannot be loaded: shows the grey landscape layout, hides
			// the landscape image view and puts the stock drawable on it; a second failure is only
			// logged.
			try {
				imgView = (ImageView)fV(R.id.immagineBiciLand);
				fV(R.id.customGreyLayoutLand).setVisibility(View.VISIBLE);
				fV(R.id.customGreyLayoutPort).setVisibility(View.INVISIBLE);
				fV(R.id.immagineBiciLand).setVisibility(View.INVISIBLE);
				imgView.setImageDrawable(
						getFirstValue("id_tipologia").equals("1") ? getResources().getDrawable(R.drawable.corsa) : 
						getFirstValue("id_tipologia").equals("2") ? getResources().getDrawable(R.drawable.mountainfront) : 
						 getResources().getDrawable(R.drawable.mountainfull));
			} catch(Exception ex1) {
				timed = new HashMap<String, String>();
				timed.put("stacktrace", MiscUtils.getStackTrace(ex1));
				timed.put("timestamp",DBUtils.getDateForDb());
				FlurryUtils.flurryOnEvent("ErrorVisualizzaImmagineBici",timed);
				ex.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), ex1);
			}
		}
	}
	// Posted on every path, so the sold or disused label is rechecked after each image refresh;
	// 250 ms later the image view has its laid-out size for VerificaVenduta to copy.
	HandlerCheckVenduta.postDelayed(VerificaVenduta, 250);

}// VisualizzaImmagine


/**
 * Prepares the camera path, starts the analytics session and binds the background service on every
 * start.
 */
public void onStart() {
	super.onStart();
	// On API N and later the path is set only when empty, so the temp file chosen by
	// ScattaFotoDefaultCamera survives the stop and start around the camera app.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || PICTURE_PATH_FILE_NAME.equals(""))
		PICTURE_PATH_FILE_NAME =  LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+ "/tmp/.camera/bike.jpg";

	try {
		FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch(Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
	// Binding here and in onResume when not bound means the pending-job check in onResume can use
	// mBackGService.
	StartAndBindBackGService();
	
}
/**
 * Ends the analytics session. While the service works in the background only the progress dialog
 * is closed; otherwise the data rows are cleared and, unless a picture is being taken, the visible
 * image drawable is set to null.
 */
public void onStop() {
	super.onStop();
	FlurryAgent.onEndSession(this);
	if ((mBackGService != null) && mBackGService.isWorkingInBackground()) {
		CloseSimpleProgressDialog();
	} else {
		if (m_arrDati != null) { m_arrDati.clear(); }
		// The image is kept while the camera runs so it is still shown when the activity comes
		// back, since onResume skips CaricaDati in that case.
		if (!m_onPictureTaking) {
			if (fV(R.id.immagineBiciLand) != null && 
					((ImageView)fV(R.id.immagineBiciLand)).getVisibility() == View.VISIBLE)
				((ImageView)fV(R.id.immagineBiciLand)).setImageDrawable(null);
			if (fV(R.id.immagineBiciPort) != null && 
					((ImageView)fV(R.id.immagineBiciPort)).getVisibility() == View.VISIBLE)
				((ImageView)fV(R.id.immagineBiciPort)).setImageDrawable(null);
		}
	}
}


/**
 * Back always leads to the bike list screen.
 */
@Override
public void BackButtonPressed() {
	super.BackButtonPressed();

	ParcoBici(true);
}

/**
 * Reloads the screen on each resume, except the first resume after the camera or the number-entry
 * flow; without a bike id it goes to the bike list instead.
 */
public void onResume() {
	super.onResume();

	// Not bound yet: bind now; already bound: post the check for pending background results
	// handled in onMessageReceived.
	if (!mBoundBackG) {
		StartAndBindBackGService();
	} else {
		// Call handler message for checking on pending requests.
		PostMessage(12344321);
	}
	
	if ((m_onPictureTaking) || (m_onAggiornaKmElev)) {
		m_onAggiornaKmElev = false;
		m_onPictureTaking = false;
	} else {
		if (m_idBici.equals("")) {
			ParcoBici(true);
		} else {
			CaricaDati();
		}
	}
}

/**
 * The layout is inflated again before super and then refilled by CaricaDati, since every view
 * reference in use belongs to the new layout.
 */
public void onConfigurationChanged(Configuration newConfig) {
	MyLog.d(getApplicationContext(), "VediBici.onConfigurationChanged");
	setContentView(R.layout.vedibici);
	super.onConfigurationChanged(newConfig);

	CaricaDati();
} 

/**
 * Sets the layout, installs SuperExceptionHandler for uncaught exceptions, logs the activity name
 * with the portrait suffix, makes sure the component thumbnail folder exists and registers the
 * listener for bike-situation updates.
 */
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.vedibici);
	Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(this.getApplicationContext()));

	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	String insName="VediBici"+this.m_portrait;
	FlurryUtils.flurryInsertActivity(insName);

	MiscUtils mu = new MiscUtils(getApplicationContext());
	// Relies on m_idBici having been set by super.onCreate; the folder is the one
	// SalvaThumbnailsTask writes to.
	mu.MakeDirectory(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.thumbs/"+m_idBici+"/comp");

	// Called when a bike-situation run ends: a failure always shows an error toast, while success
	// shows the saved toast and posts CARICA_DATI only when the run came from AggiornaKm.
	m_bikeSituation.setUpdateMessagesFinishedListener(new UpdateMessagesFinishedListener() {
		@Override
		public void onUpdateMessagesFinished(boolean allOk) {
			if (allOk) {
				if (m_currentBikeSituationRun == BIKE_SITUATION_RUN_FROM_AGGIORNAKM) {
					MessageToast(getString(R.string.message_toast_percorrenza_salvata));
					PostMessage(CARICA_DATI); 
				}
			} else {
				MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
			}
		}
	});

}

/**
 * Current year and month (1 to 12), set by VisualizzaKmMeseCorrente and used by the elevation
 * display, the number and date dialogs and the Aggiorna* writers.
 */
private int m_annoCorrente = -1;
private int m_meseCorrente = -1;
/**
 * Current month's distance in the user's unit, shown on screen and used as the starting value of
 * the mileage dialog.
 */
private double kmMeseAnnoCurr = 0;
String elevCurrPos = "";
String elevCurrNeg = "";

/**
 * Returns the bike after (right) or before (left) the current one in the same order the list uses:
 * venduta, dismessa, marca, modello. E.g. with ids [4, 7, 9] and current 7, right gives 9 and left
 * gives 4; current 9 with right gives null. It also returns null when the current bike is not in
 * the list.
 */
private Hashtable<String, String> getNextBike(boolean right) {
	String tmpSql = "select * from parcobici ";
	// Sold and disused bikes are skipped unless the user chose to show them, so swiping follows
	// the visible list.
	if (! (m_globals.isShowSoldDisused()))
		tmpSql+= "where ifnull(venduta,'0') = '0' and ifnull(dismessa,'0') = '0'";
	tmpSql+=" order by  venduta, dismessa, marca, modello";

	ArrayList<Hashtable<String, String>> arr = (ArrayList<Hashtable<String, String>>) m_db.FastExecuteQuery(tmpSql);
	Hashtable<String, String> htToRet = null;

	boolean found = false;

	// found is set after testing the current row, so the next iteration returns its neighbour; the
	// last row never has a successor.
	if (right) {
		for (int i=0;i<arr.size();i++) {
			if (found) { // if found, returns next bike
				htToRet = arr.get(i);
				break;
			}
			if (arr.get(i).get("id_bici").equals(m_idBici)) found = true;
		}
	} else {
		for (int i=arr.size()-1;i>=0;i--) {
			if (found) { // if found, returns previous bike
				htToRet = arr.get(i);
				break;
			}
			if (arr.get(i).get("id_bici").equals(m_idBici)) found = true;
			
		}
	}
	return htToRet;
}

/**
 * Reached by a leftward swipe. Updates the shared bike id and type in m_globals before CaricaDati,
 * since the load reads m_idBici.
 */
private void GoToElementRight() {
	Hashtable<String, String> bici = getNextBike(true);
	if (bici != null) {
		m_globals.setId_bici(bici.get("id_bici"));
		m_globals.setTipologiaBici(Integer.parseInt(bici.get("id_tipologia")));
		m_idBici = m_globals.getId_bici();
		CaricaDati();
	}
}
/**
 * Mirror of GoToElementRight for a rightward swipe.
 */
private void GoToElementLeft() {
	Hashtable<String, String> bici = getNextBike(false);
	if (bici != null) {
		m_globals.setId_bici(bici.get("id_bici"));
		m_globals.setTipologiaBici(Integer.parseInt(bici.get("id_tipologia")));
		m_idBici = m_globals.getId_bici();
		CaricaDati();
	}
}

GestureDetector gestureDetector = null;
/**
 * Reloads the whole screen for m_idBici: resets balloons and the swipe detector, runs
 * super.CaricaDati, reads the bike row, then fills photo, mileage, elevation, usage, alert icons
 * and yearly statistics; component thumbnails are rebuilt once at the end.
 */
public void CaricaDati() {
	DestroyBalloons(false); 
	if (main_layout != null) {
		main_layout = null;
	}
	if (gestureDetector != null) {
		gestureDetector = null;
	}
	
	// The detector is rebuilt on every load and attached to scrollView1, which sends its events to
	// onTouch.
	main_layout = (ViewGroup)fV(R.id.scrollView1);
	gestureDetector = new GestureDetector(this, new OnSwipeListener() {
		@Override
		public boolean onSwipe(Direction direction) {
			if (direction == Direction.left)
				GoToElementRight();
			if (direction == Direction.right)
				GoToElementLeft();
            return true;
		}
	    
	});
	main_layout.setOnTouchListener(this);
		
	super.CaricaDati();
	
	try {
		m_db.OpenDb();

		// One row for the bike; each has* column is 1 when a matching row exists and 0 otherwise:
		// unseen alerts of type 1 (haswarning), 2 (hasreplace) and 0 (hasinfo), audio notes and
		// GPS tracks.
		m_arrDati = m_db.ExecuteQuery("select marca,modello,annoproduzione,descrizione as taglia, parcobici.id_tipologia, annoacquisto, meseacquisto, "+
				" ifnull((select 1 from avvisi where avvisi.id_bici = parcobici.id_bici and visto = 0 and tipoavviso = 1),0) haswarning, "+
				" ifnull((select 1 from avvisi where avvisi.id_bici = parcobici.id_bici and visto = 0 and tipoavviso = 2),0) hasreplace, "+
				" ifnull((select 1 from avvisi where avvisi.id_bici = parcobici.id_bici and visto = 0 and tipoavviso = 0),0) hasinfo, "+
				" ifnull((select 1 from noteaudio where noteaudio.id_bici = parcobici.id_bici),0) hasnotaaudio, "+
				" ifnull((select 1 from GpsTrkTesta where GpsTrkTesta.id_bici = parcobici.id_bici),0) hasgpstrack, "+
				" venduta, dismessa "+
				" from ParcoBici,Taglia "+
				" where ParcoBici.id_tipologia = Taglia.id_tipologia and parcobici.id_taglia = taglia.id_taglia and id_bici = "+m_idBici);
		
		String venduta = getFirstValue("venduta");
		String dismessa = getFirstValue("dismessa");

		// E.g. venduta "1", marca "Acme", modello "X1", annoproduzione "2015" gives "[ <sold label
		// without spaces> ] Acme X1 2015"; a disused tag follows the sold tag when both are set.
		m_descBici = ( venduta.equals("1") ? "[ "+getString(R.string.label_venduta).replace(" ","")+" ] " : "")+
			( dismessa.equals("1") ? "[ "+getString(R.string.label_dismessa).replace(" ","")+" ] " : "")+
			getFirstValue("marca")+" "+getFirstValue("modello")+" "+getFirstValue("annoproduzione");
		
		m_globals.setDescBici(m_descBici);
		m_globals.setMarcaBici(getFirstValue("marca"));
		
		m_lu.TextView_SetText(this.fV(R.id.txtBici), "<B>"+m_descBici+"</B>");
		
		VisualizzaImmagine();

		VisualizzaKmMeseCorrente();
		VisualizzaDislivelloCorrente();

		UsageBean uBean = m_bikeSituation.getUsageBean(m_idBici, "", 20);
		View v = this.fV(R.id.linearLayoutUtilizzo);
		DisplayMetrics metrics = new DisplayMetrics();
		 Display display = ((WindowManager) getApplicationContext().
		     getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(metrics);
		// On 120 dpi screens the usage row is removed from layout; with zero usage distance it is
		// hidden but keeps its space.
		boolean is120DPI = (metrics.densityDpi == 120);      
		if (is120DPI) {
			v.setVisibility(View.GONE);
		} else if(uBean.getPercorrenzeUtilizzo()==0) {
			v.setVisibility(View.INVISIBLE);
		} else {
			v.setVisibility(View.VISIBLE);

			Decodifiche dec = new Decodifiche(getResources());
			String strUtilizzo = "";
			View vKmMesiUso = this.fV(R.id.txtKmMesiUso);
			// Language 2 puts the verb at the end.
			if (ml.getCurLang() != 2)
				strUtilizzo = getString(R.string.label_utilizzata_per) + 
					" " + m_bikeSituation.DoubleToString(uBean.getPercorrenzeUtilizzo()) + 
					" " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ?
							getString(R.string.label_km) : getString(R.string.label_miglia)) + " " + getString(R.string.label_in) + " "+ 
					dec.getAnniMesiUtilizzo(uBean.getMesiUtilizzo());			
			else
				strUtilizzo = m_bikeSituation.DoubleToString(uBean.getPercorrenzeUtilizzo()) + 
					" " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ?
							getString(R.string.label_km) : getString(R.string.label_miglia)) + " " + getString(R.string.label_in) + " "+ 
					dec.getAnniMesiUtilizzo(uBean.getMesiUtilizzo()) + " " + 
					getString(R.string.label_utilizzata_per);
			// The per-day figure in brackets is appended only when positive, using the same km or
			// miles label.
			if (uBean.getPercorrenzaGiornaliera() > 0) {
				try {
					strUtilizzo += " ( " + 
							m_bikeSituation.DoubleToString(uBean.getPercorrenzaGiornaliera()) + 
							" " + (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE ?
							getString(R.string.label_km) : getString(R.string.label_miglia)) + " " + getString(R.string.label_al_giorno) + " )";						
				} catch(Exception ex) {
					MyLog.e(getApplicationContext(), ex.getMessage());
				}
			}
			m_lu.TextView_SetText(vKmMesiUso, strUtilizzo);

			
			ImageView imgView = (ImageView) v.findViewById(R.id.imgStatus);
			// Without any component that has one of the vediinfo, vediattn or vedisost flags set,
			// the status dot is hidden. Otherwise priority is replace (red, 2), then warning
			// (orange, 1), then info (0), then the green dot (-1); m_issuedStatus picks the toast
			// text.
			if (m_db.FastExecuteQuery("select 1 from elencocomponenti where id_bici="+m_idBici+" and (vediinfo<>0 or vediattn<>0 or vedisost<>0)").size() == 0) {
				imgView.setVisibility(View.INVISIBLE);
				m_issuedStatus = -1;
			}
			else {
				Drawable d = null;
				if (getFirstValue("hasreplace").equals("1")) {d = getResources().getDrawable(R.drawable.pallino_rosso); m_issuedStatus = 2;}
				else if (getFirstValue("haswarning").equals("1")) {d = getResources().getDrawable(R.drawable.pallino_arancione); m_issuedStatus = 1;}
				else if (getFirstValue("hasinfo").equals("1")) {d = getResources().getDrawable(R.drawable.pallino_info); m_issuedStatus = 0;}
				else {d = getResources().getDrawable(R.drawable.pallino_verde); m_issuedStatus = -1;}
				imgView.setImageDrawable(d);
			}

	 		// The audio-note and map icons follow the has* flags, and the same flags feed the tap
	 		// toast.
	 		imgView = (ImageView) v.findViewById(R.id.imgNotaAudio);
			if (getFirstValue("hasnotaaudio").equals("0")) {imgView.setVisibility(View.INVISIBLE);m_hasNotaAudio = false;}
			else {imgView.setVisibility(View.VISIBLE);m_hasNotaAudio = true;}

			imgView = (ImageView) v.findViewById(R.id.imgMap);
			if (getFirstValue("hasgpstrack").equals("0")) {imgView.setVisibility(View.INVISIBLE);m_hasGpsTrack = false;}
			else {imgView.setVisibility(View.VISIBLE);m_hasGpsTrack = true;}
		}
		
		// Statistics
		int year = MiscUtils.getCalendar().get(Calendar.YEAR);
		// Statistics cover the current calendar year; when GetStatistics returns null the whole
		// statistics block is removed.
		GpxUtils gpx = new GpxUtils(m_db);
		StatisticalDataBean sData = gpx.GetStatistics(year,Integer.valueOf(m_idBici),m_bikeSituation,m_globals.getUnitSystem(),getApplicationContext());
		if (sData != null) {
			m_lu.TextView_SetText((TextView)fV(R.id.txtYear), ""+year);
			m_lu.TextView_SetText((TextView)fV(R.id.txtDuration), sData.getRunningTime());
			m_lu.TextView_SetText((TextView)fV(R.id.txtMileage), sData.getDistance());
			m_lu.TextView_SetText((TextView)fV(R.id.txtElevGain), "" + sData.getVertGainUp() + " / " + sData.getVertGainDown());
		} else {
			View vv = fV(R.id.layoutStatistics); 
			if (vv != null)
				vv.setVisibility(View.GONE);
		}

	} catch(Exception ex) {
		// Any failure during the load is only logged as an analytics event; the finally block
		// always closes the database.
		Map<String, String> param = new HashMap<String, String>();
		param.put("stacktrace", MiscUtils.getStackTrace(ex));
		param.put("timestamp",DBUtils.getDateForDb());
		FlurryUtils.flurryOnEvent("CaricaDatiBici", param);
	} finally {
		m_db.CloseDb();
	}
	// The flag is cleared before the task starts, so later reloads, including those after a swipe
	// to another bike, do not rebuild thumbnails.
	if (m_refreshThumbnails) {
		m_refreshThumbnails =false;
		CreaThumbnails();
	}
}// CaricaDati

	/**
	 * Shows this month's distance for the current and previous year and their difference. Only
	 * mileage rows at or after the purchase month count, comparing anno*100+mese: purchase 2021/3
	 * gives 202103, so a 2021/2 row (202102) is excluded.
	 */
	private void VisualizzaKmMeseCorrente() {
		try {
			Calendar c = MiscUtils.getCalendar();
			Decodifiche decodifiche = new Decodifiche(getResources());
			m_annoCorrente = c.get(Calendar.YEAR);
			m_meseCorrente = c.get(Calendar.MONTH) + 1;
			
			((TextView)fV(R.id.txtMese)).setText(decodifiche.decodificaMese(m_meseCorrente));
			
			m_lu.SetLocalizedText(fV(R.id.labelDiffAltriAnni), getString(R.string.label_diff));
			int anno1 =m_annoCorrente-1;
			m_lu.SetLocalizedText(fV(R.id.labelAnnoCorrente), ""+m_annoCorrente);		
			m_lu.SetLocalizedText(fV(R.id.labelAnnoPrecedente), ""+anno1);		

			// <ANNO> and <MESE> placeholders are replaced per query; sql1 tests for any row, sql2
			// sums km.
			String sql1 = "select anno from mileage where id_bici = "+m_idBici+" and anno = <ANNO> and mese = <MESE> and (anno*100+mese) >= ("+getFirstValue("annoacquisto")+"*100+"+getFirstValue("meseacquisto")+")";
			String sql2 = "select sum(km) as totkm from mileage where mileage.id_bici = "+m_idBici+" and anno = <ANNO> and mese = <MESE> and (anno*100+mese) >= ("+getFirstValue("annoacquisto")+"*100+"+getFirstValue("meseacquisto")+")";

			// Only the presence of a previous-year row is tested here; it decides whether "-" or a
			// number and the difference are shown.
			ArrayList<Hashtable<String,String>> arrDatiAnniNum1 = m_db.ExecuteQuery(sql1.replace("<ANNO>", ""+anno1).replace("<MESE>", ""+m_meseCorrente));
			boolean prevYearNotEmpty = arrDatiAnniNum1.size() > 0;

			// The summed km are converted to the user's distance unit before display and before
			// being stored in kmMeseAnnoCurr.
			arrDatiAnniNum1 = m_db.ExecuteQuery(sql2.replace("<ANNO>", ""+m_annoCorrente).replace("<MESE>", ""+m_meseCorrente));
			String valore1 = DBUtils.getNumericValue(arrDatiAnniNum1,"totkm",true);
			kmMeseAnnoCurr = m_bikeSituation.GetConvertedDistanceOnDouble(valore1);
			
			double valore1Prec = m_bikeSituation.GetConvertedDistanceOnDouble(DBUtils.getNumericValue(m_db.ExecuteQuery(sql2.replace("<ANNO>", ""+anno1).replace("<MESE>", ""+m_meseCorrente)),"totkm",true));

			fV(R.id.linearLayoutLabelMileageAndVertGain).setVisibility(View.VISIBLE);
			
			if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {
				((TextView)fV(R.id.labelKmDi)).setText(getString(R.string.label_km)+" "+getString(R.string.label_percorsi));
			}
			else {
				((TextView)fV(R.id.labelKmDi)).setText(getString(R.string.label_miglia_short)+" "+getString(R.string.label_percorsi));
			} 
			((TextView)fV(R.id.txtKmMeseAnnoCorrente)).setText(""+m_bikeSituation.DoubleToString(kmMeseAnnoCurr));
			TextView prev = ((TextView)fV(R.id.txtKmMeseAnnoPrec));
			boolean bCurrentGreaterPrev = false;
			boolean hasMileage = false;
			if (!prevYearNotEmpty) {
				prev.setText("-");
				bCurrentGreaterPrev =  (this.kmMeseAnnoCurr > 0);
			} else {
				prev.setText(""+m_bikeSituation.DoubleToString(valore1Prec));
				bCurrentGreaterPrev = true;
			}
			TextView diffKm = ((TextView)fV(R.id.diffKmMesiAnniPrec));
			if (!prevYearNotEmpty) {
				diffKm.setVisibility(View.INVISIBLE);				
				
			} else {
				// E.g. 120 this year and 95 last year give +25 in green; 80 against 95 gives -15
				// in red; zero counts as green with a plus sign.
				double diff = kmMeseAnnoCurr - valore1Prec;
				hasMileage = kmMeseAnnoCurr != 0 || valore1Prec > 0;
				bCurrentGreaterPrev = diff > 0;
				diffKm.setVisibility(View.VISIBLE);
				
				m_lu.TextView_SetText((TextView)diffKm, "<font color=\""+
						( diff >= 0 ? "#1D9705" : "#FF1100")+"\"><B>"+
						( diff >= 0 ? "+" : "" )+m_bikeSituation.DoubleToString(diff)+"</B></font>");

			}
			
			ImageView thumb = (ImageView)findViewById(R.id.imgThumbMileage);
			if (bCurrentGreaterPrev && hasMileage)
				thumb.setImageDrawable(getResources().getDrawable(R.drawable.thumb_up));
			else
				thumb.setImageDrawable(getResources().getDrawable(R.drawable.foo_img));
			
		} catch(Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
			// On failure the month block's grey layout is hidden.
			fV(R.id.customGreyLayoutKmMese).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Shows this month's positive elevation for the current and previous year and their
	 * difference. It reads m_annoCorrente and m_meseCorrente, so it must run after
	 * VisualizzaKmMeseCorrente, as CaricaDati does.
	 */
	private void VisualizzaDislivelloCorrente() {
		try {
			
			if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {
				((TextView)fV(R.id.labelVertGainDi)).setText(getString(R.string.label_metri)+". "+getString(R.string.label_elevazione_pos));
			} else {
				((TextView)fV(R.id.labelVertGainDi)).setText(getString(R.string.label_piedi)+". "+getString(R.string.label_elevazione_pos));
			}					

			GpxUtils gpx = new GpxUtils(m_db);
			Hashtable<String, String> elevationHt = gpx.GetElevation(m_idBici, m_annoCorrente, m_meseCorrente);
			// Empty values count as "0"; the converted doubles are kept as strings, so zero
			// arrives as "0.0".
			elevCurrPos = (""+m_bikeSituation.GetConvertedDistanceOnDouble((elevationHt.get("elevpos").equals("") ? "0" : elevationHt.get("elevpos"))));
			elevCurrNeg = (""+m_bikeSituation.GetConvertedDistanceOnDouble((elevationHt.get("elevneg").equals("") ? "0" : elevationHt.get("elevneg"))));
			elevationHt = gpx.GetElevation(m_idBici, m_annoCorrente-1, m_meseCorrente);
			
			String valore1Prec = (""+m_bikeSituation.GetConvertedDistanceOnDouble(elevationHt.get("elevpos").equals("") ? "0" : elevationHt.get("elevpos")) );

			TextView prev = ((TextView)fV(R.id.txtElevAnnoCorrente));
			// "0.0" is displayed as "0".
			if (elevCurrPos.equals("0.0")) prev.setText("0"); else prev.setText(elevCurrPos);
			prev = ((TextView)fV(R.id.txtElevAnnoPrec));
			if (valore1Prec.equals("0.0")) prev.setText("0"); else prev.setText(valore1Prec);

			TextView diffKm = ((TextView)fV(R.id.diffElevAnniPrec));
			double diff = Double.valueOf(elevCurrPos) - Double.valueOf(valore1Prec);
			// The thumb-up needs at least one non-zero year and a difference of zero or more; two
			// zero years give no thumb-up.
			boolean performanceSuperior = (Double.valueOf(elevCurrPos) != 0 || Double.valueOf(valore1Prec) != 0) && diff >= 0;
			
			diffKm.setVisibility(View.VISIBLE);

			m_lu.TextView_SetText((TextView)diffKm, "<font color=\""+
					( diff >= 0 ? "#1D9705" : "#FF1100")+"\"><B>"+
					( diff >= 0 ? "+" : "" )+m_bikeSituation.DoubleToString(diff)+"</B></font>");

			ImageView thumb = (ImageView)findViewById(R.id.imgThumbElev);
			if (performanceSuperior) 
				thumb.setImageDrawable(getResources().getDrawable(R.drawable.thumb_up));
			else
				thumb.setImageDrawable(getResources().getDrawable(R.drawable.foo_img));


		} catch(Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}

	}

	
private int m_issuedStatus = -1;

/**
 * Starts SalvaThumbnailsTask only when at least one component photo lacks its mini or midi
 * thumbnail.
 */
private void CreaThumbnails() {
	ArrayList<String> m_arrComponents=ElencoThumbsDaCreare();
	if (m_arrComponents.size() > 0) {
		m_window = getWindow();
		SalvaThumbnailsTask salvaThumbnailsTask = new SalvaThumbnailsTask(m_arrComponents, getApplicationContext());
		salvaThumbnailsTask.execute(100);
	}
}

	/**
	 * Builds one long toast from the alert status and the audio-note and GPS-track flags,
	 * separated by blank lines; e.g. status 1 with audio notes gives the attention text, a blank
	 * line, then the audio-note text. Nothing is shown when all are absent.
	 */
	private void MessageToastSituazioneAvvisiNoteAudio() {
		ApplyTapEffect(R.id.linearLayoutUtilizzo,R.drawable.listview_press,R.drawable.z_customshape_white);
		
		String msg="";
		
		// -1 and any other value add no alert line.
		switch(m_issuedStatus) {
		case 0:
			msg=getString(R.string.message_toast_officina_sono_presenti_messaggi_di_informazione);
			break;
		case 1:
			msg=getString(R.string.message_toast_officina_sono_presenti_messaggi_di_attenzione);
			break;
		case 2:
			msg=getString(R.string.message_toast_officina_sono_presenti_messaggi_di_sostituzione);
			break;
		default:
			break;
		}
		if (m_hasNotaAudio) msg+=(msg.equals("") ? "" :"\n\n")+getString(R.string.message_toast_opzioni_ci_sono_note_audio);
		if (m_hasGpsTrack) msg+=(msg.equals("") ? "" :"\n\n")+getString(R.string.message_toast_opzioni_ci_sono_tracce_gps);

		if (!msg.equals(""))
			MessageToastLong(msg);
		
	}
	
public void MenuButtonPressed() {
	super.MenuButtonPressed();

	MostraOpzioni();
}

private void NoteAudio() {
	StartActivity(ElencoNoteAudio.class,ElencoNoteAudioPortrait.class );
}

/**
 * Opens the options dialog held in m_dial. Buttons that need storage or microphone access first
 * request the permission with a TARGET_* code, and onRequestPermissionsResult resumes the action
 * once it is granted; in the free version the audio notes, bike note and bike data buttons open
 * the paid-feature dialog instead.
 */
private void MostraOpzioni() {
	m_dial = new Dialog(this);
	m_dial.setCancelable(true);
	m_dial.setTitle(getString(R.string.dialog_title_opzioni));
	m_dial.setCanceledOnTouchOutside(true);
	m_dial.setContentView(R.layout.dialog_opzionivedibici);

	m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelEsportaBici),getString(R.string.label_esporta_bici));
	m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelNoteAudio),getString(R.string.label_note_audio));
	m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelModificaBici),getString(R.string.label_modifica_bici));
	m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelRimuoviBici),getString(R.string.label_rimuovi_bici));
	m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelNotaBici),getString(R.string.label_nota_bici));
	m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelDatiBici),getString(R.string.label_dati_bici));
	
	// This button leaves the options dialog open; it is dismissed by the Ok or Cancel handler of
	// the confirmation question.
	ImageButton btnRimuoviBici = ((ImageButton) m_dial.findViewById(R.id.btnRimuoviBici));
	btnRimuoviBici.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ShowTwoButtonsDialog(getString(R.string.dialog_vuoi_rimuovere_questa_bici), getString(R.string.buttons_si), getString(R.string.buttons_no), DIALOG_CODE_RICHIESTA_RIMOZIONE_BICI);
		}
	});

	ImageButton btnEsportaBici = ((ImageButton) m_dial.findViewById(R.id.btnEsportaBici));
	btnEsportaBici.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				m_dial.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), ex);
			}

			String explanations = getString(R.string.rationale_storage_backup);
			// Export needs write storage; without it the rationale or the system prompt is shown
			// and the export options open later from onRequestPermissionsResult.
			if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, explanations, TARGET_STORAGE_BACKUP);
				else
					RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_STORAGE_BACKUP);
			} else {
				OpzioniExportBike();
			}
		}
		
	});
	
	ImageButton btnNoteAudio = ((ImageButton) m_dial.findViewById(R.id.btnNoteAudio));
	// The listener is chosen once when the dialog is built, so LibProjectConstants.IS_FREE_VERSION
	// decides the behaviour for the whole dialog.
	if (LibProjectConstants.IS_FREE_VERSION) {
		btnNoteAudio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					m_dial.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}
				DialogFunzioneAPagamento();
				
			}
		});
	} else {
		btnNoteAudio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					m_dial.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}
				String explanations = getString(R.string.rationale_recorder);
				if (HasMissingPermission(Manifest.permission.RECORD_AUDIO)) {
					if (ShouldShowExplanations(Manifest.permission.RECORD_AUDIO))
						ShowExplanationsDialog(Manifest.permission.RECORD_AUDIO, explanations, TARGET_NOTE_AUDIO);
					else
						RequestPermission(Manifest.permission.RECORD_AUDIO, TARGET_NOTE_AUDIO);
				} else {
					NoteAudio();
				}
				
			}
		});
	}

	((ImageButton) m_dial.findViewById(R.id.btnModificaBici)).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ModificaBici();
			try {
				m_dial.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), ex);
			}
		}
	});

	((ImageButton) m_dial.findViewById(R.id.btnNotaBici)).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The bike note opens in the paid version only; the free version shows the
			// paid-feature dialog.
			if (!LibProjectConstants.IS_FREE_VERSION)
				ApriNotaBici();
			else
				DialogFunzioneAPagamento();
			try {
				m_dial.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), ex);
			}
		}
	});

	final ImageButton btnDatiBici = ((ImageButton) m_dial.findViewById(R.id.btnDatiBici));
	if (LibProjectConstants.IS_FREE_VERSION) {
		btnDatiBici.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					m_dial.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}
				DialogFunzioneAPagamento();
				
			}
		});
	} else {
		btnDatiBici.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					m_dial.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}
				String explanations = getString(R.string.rationale_storage_files);
				if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, explanations, TARGET_STORAGE_PDF);
					else
						RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_STORAGE_PDF);
				} else {
					CreaDescrizioneBici(true);
				}
				
			}
		});
	}
	m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface arg0) {
		}
	});

	// ApplyDialogStyle runs after show.
	m_dial.show();	
	ApplyDialogStyle(m_dial);

}

/**
 * Name of the last generated attachment: the PDF name in CreaDescrizioneBici or the exported file
 * name in EsportaBiciTerminata.
 */
private String m_attachmentFileName="";
/**
 * Last export result, kept so the report sent from DIALOG_SPEDISCI_SEGNALAZIONE can include it.
 */
ResultBean exportBean;

/**
 * With requestConfirm it only asks; the DIALOG_DOMANDA_ESPORTARE_BICI answer calls back with
 * false. Without it the export is handed to the background service, whose result arrives in
 * onBikeExportEnded.
 */
private void EsportaBici(boolean requestConfirm) {
	if (requestConfirm)
		ShowTwoButtonsDialog(getString(R.string.dialog_esportare_bicicletta),getString(R.string.buttons_esporta),getString(R.string.buttons_annulla), DIALOG_DOMANDA_ESPORTARE_BICI);
	else	{		
		m_window = getWindow();
		// With no bound service nothing starts and no progress dialog is shown.
		if (mBackGService != null) {
			ShowSimpleProgressDialog(getString(R.string.dialog_export_in_corso_puo_richiedere_alcuni_minuti));
			mBackGService.ExportBike(m_idBici, m_descBici, m_bikeSituation);
		}
	}
}
/**
 * Only failed pending results are handled here; the file name and folder come from the result
 * bean's further data.
 */
@Override
public void onPendingResult(BackgroundService.BackgroundJobType pendingResultType, boolean pendingResultOk) {
	super.onPendingResult(pendingResultType, pendingResultOk);
	if (! pendingResultOk) {
		EsportaBiciTerminata(mBackGService.getPendingResultBean(), (String)mBackGService.getPendingResultBean().getFurtherData().get("filename"),(String)mBackGService.getPendingResultBean().getFurtherData().get("savefolder"));
	}
	
}

/**
 * Two export targets: the phone storage (export at once) or the cloud drive (permission check
 * first); isExportToDrive records the choice for onBikeExportEnded.
 */
private void OpzioniExportBike() {
	m_dial = new Dialog(this);
	m_dial.setCancelable(true);
	m_dial.setTitle(getString(R.string.label_opzioni));
	m_dial.setCanceledOnTouchOutside(true);
	m_dial.setContentView(R.layout.dialog_opzioniexport);

	((ImageButton) m_dial.findViewById(R.id.btnSmartphone)).setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				m_dial.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), ex);
			}
			// Must be set before EsportaBici, since onBikeExportEnded reads it to choose between
			// upload and local result dialog.
			isExportToDrive = false;
			EsportaBici(false);
		}
	});

	((ImageButton) m_dial.findViewById(R.id.btnGoogleDrive)).setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				m_dial.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), ex);
			}
			isExportToDrive = true;
			// The export continues from the DRIVE_ helpers; the 100211341 message in
			// onMessageReceived starts it when no new sign-in is needed.
			DRIVE_CheckForGooglePermissions(VediBici.this);
		}
	});

	ApplyDialogStyle(m_dial);
	m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface arg0) {
		}
	});
	m_dial.show();
}

/**
 * For drive exports a successful archive is uploaded from savefolder/filename, e.g. "/a" and
 * "b.zip" give "/a/b.zip"; a failure offers to email a report. Local exports go to
 * EsportaBiciTerminata.
 */
public void onBikeExportEnded(ResultBean exportBean) {
	super.onBikeExportEnded(exportBean);
	if (isExportToDrive) {
		if (exportBean.isOk()) {
			// Both values come from the ResultBean's further data map filled by the export job.
			mFilePathToSave = ((String)exportBean.getFurtherData().get("savefolder"))+"/"+((String)exportBean.getFurtherData().get("filename"));
			driveSavingFileName = ((String)exportBean.getFurtherData().get("filename"));
			if (mDriveServiceHelper != null) {
				DRIVE_uploadFileIntoDrive(mFilePathToSave, driveSavingFileName,"BikeActivity");
			} else{
				MessageToast(getString(R.string.errore_googledrive));
			}
		} else {
			CloseSimpleProgressDialog();
			ShowTwoButtonsDialog(getString(R.string.dialog_bici_non_esportata)+"\n\n"+getString(R.string.dialog_spedisci_segnalazione_sviluppatori), getString(R.string.buttons_email), getString(R.string.buttons_chiudi), DIALOG_SPEDISCI_SEGNALAZIONE);			
		}
	} else {
		this.EsportaBiciTerminata(exportBean, ((String)exportBean.getFurtherData().get("filename")),((String)exportBean.getFurtherData().get("savefolder")));			
	}
}

/**
 * Shows the outcome of a local export: clears keep-screen-on on the UI thread, records the
 * attachment name and folder for email, logs the result and shows either the success dialog or the
 * failure dialog with the option to email a report.
 */
public void EsportaBiciTerminata(ResultBean exportBean,String filename,String folder) {
	this.exportBean = exportBean;
	try {
		runOnUiThread(new Runnable() {
		     public void run() {
		       	 // The window flag may be cleared from a callback thread, so the change is posted
		       	 // to the UI thread. If the code that started the job did not set m_window, the
		       	 // current window is used.
		       	 (m_window != null ? m_window : getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		     }
		});
	} catch(Exception ex) {
		ex.printStackTrace();
		SuperExceptionHandler.LogException(getApplicationContext(), ex);
	}

	m_attachmentFileName=filename;
	m_attachmentFolder=folder;

	Map<String, String> param = new HashMap<String, String>();
	
	String esito;
	// esito is "success" or "error" for the analytics event.
	if (exportBean.isOk()) esito="success"; else esito="error";

	param.put("esito",esito);
	param.put("origine","vedi_bici");
	param.put("timestamp",DBUtils.getDateForDb());
	FlurryUtils.flurryOnEvent("export_bike", param);

	CloseSimpleProgressDialog();
		
	// Success buttons: OK comes back in DialogPressedButtonOk, which has no branch for
	// DIALOG_BICI_ESPORTATA_OK and only dismisses; "share" comes back in
	// DialogPressedButtonCancel, which emails the archive.
	if (exportBean.isOk()) {
		ShowTwoButtonsDialog(getString(R.string.dialog_bici)+"\n\n"+m_attachmentFileName+"\n\n"+getString(R.string.dialog_esportata_in)+"\n\n"+m_attachmentFolder, getString(R.string.buttons_ok),getString(R.string.label_share),DIALOG_BICI_ESPORTATA_OK);
	} else {
		ShowTwoButtonsDialog(getString(R.string.dialog_bici_non_esportata)+"\n\n"+getString(R.string.dialog_spedisci_segnalazione_sviluppatori), getString(R.string.buttons_email), getString(R.string.buttons_chiudi), DIALOG_SPEDISCI_SEGNALAZIONE);
	}
}

/**
 * With chiedi it asks for confirmation, and only when the bike has at least one component row;
 * otherwise nothing happens. Without chiedi it writes the bike description PDF to the public
 * download folder on a worker thread and posts PDF_OK or PDF_KO.
 */
private void CreaDescrizioneBici(boolean chiedi) {
	if (chiedi) {
		String sqls="SELECT 1 FROM parcobici, elencocomponenti "+
			" where parcobici.id_bici=elencocomponenti.id_bici "+
			" and parcobici.id_bici = "+m_idBici;
		// A bike with no components gets no question and no PDF.
		if (m_db.FastExecuteQuery(sqls).size() > 0)
			ShowTwoButtonsDialog(getString(R.string.dialog_creare_descrizione_bici), getString(R.string.buttons_si), getString(R.string.buttons_no), DIALOG_CREARE_FILE_DESCRIZIONE_BICI);
	} else {
		// E.g. "Acme X1 2015" gives "Acme_X1_2015.pdf", then CleanFileName is applied.
		String fileName=MiscUtils.CleanFileName(m_descBici.replace(" ", "_")+".pdf");

		m_pdfFileName = StorageUtils.PUBLIC_DOWNLOAD_FOLDER+"/"+fileName;
		m_attachmentFolder = StorageUtils.PUBLIC_DOWNLOAD_FOLDER;
		m_attachmentFileName=fileName;
		FlurryUtils.flurryOnEvent("bike_description_create");
		
		// The PDF is built off the UI thread; the result comes back only through the posted
		// message.
		new Thread(new Runnable() {
		    public void run() {
		    	// Looper.prepare gives this thread a looper, which Android requires before a
		    	// Handler is created on it.
		    	Looper.prepare();
		    	boolean ok = true; 
		    	try {
		    		ArrayList<Hashtable<String,String>> arrComponenti = getElencoComponentiDettagliato();
		    		BikeActivityPDFWriter dbdcw = new BikeActivityPDFWriter(m_db,m_ApplicationTitle,m_descBici,SoftwareVersion.getVersion(),ml,getResources(),getApplicationContext(),m_globals.getUnitSystem());
		    		String json = dbdcw.getPDFpostscriptDatiBici(arrComponenti);
		    		ok = dbdcw.salvaPDF(m_pdfFileName,json,"UTF-8");
		    	} catch(Exception ex) {
		    		FlurryAgent.onError("CreaDescrizioneBici", ex.getMessage(),"VediBici");
		    		ex.printStackTrace();
		    		SuperExceptionHandler.LogException(getApplicationContext(), ex);
		    		ok = false;
		    	}
		    	// Any exception while building or saving maps to PDF_KO, as does salvaPDF
		    	// returning false.
		    	if (ok)
		    		PostMessage(PDF_OK);
		    	else
		    		PostMessage(PDF_KO);
		    }
		    }).start();

	}
}

private void ApriNotaBici() {
	StartActivity(ToolNoteBici.class,ToolNoteBiciPortrait.class);
}

/**
 * Tapping a section button closes that section's tutorial balloon before opening the section.
 */
public void ButtonClickHandler(View view) {
	if (view.getId() == R.id.btnOfficina) {
		// Elenco parti
		DestroyBalloons(balloonCo,true);
		ElencoComponenti(true);		
	}
	else if (view.getId() == R.id.btnKmMensili) {
		// Elenco percorrenze
		DestroyBalloons(balloonMi,true);
		m_globals.setFromMainMenu(false);
		ElencoAnniPercorrenze(true,true);
	}
	else if (view.getId() == R.id.btnGPS) {
		// Elenco tracce
		DestroyBalloons(balloonTr,true);
		ElencoTracce();
	}
	else if (view.getId() == R.id.btnOpzioni) {
		MostraOpzioni();
	}
	else if (view.getId() == R.id.btnStats) {
		Statistiche();
	}
}

/**
 * Opens monthly statistics for the current year, passed as the string extra "anno".
 */
private void Statistiche() {
	Intent i = new Intent(getApplicationContext(), StatisticheMensili.class);
	i.putExtra("anno", ""+Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR));
	StartActivity(StatisticheMensili.class,StatisticheMensiliPortrait.class,i);
}

/**
 * The status, audio-note and map icons show the summary toast; the bike image needs write storage
 * before the photo options open.
 */
public void ImageViewClickHandler(View view) {
	if ((view.getId() == R.id.imgNotaAudio) ||
		(view.getId() == R.id.imgStatus) ||
		(view.getId() == R.id.imgMap)) {
		MessageToastSituazioneAvvisiNoteAudio();
	} else if (view.getId() == R.id.immagineBiciLand || view.getId() ==R.id.immagineBiciPort) {
		String explanations = getString(R.string.rationale_storage_pictures);
		if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, explanations, TARGET_STORAGE_PICTURES);
			else
				RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_STORAGE_PICTURES);
		} else {
			OpzioniFoto();
		}
		
	}
}

/**
 * Only the first grant result is checked; each case resumes the action that asked for the
 * permission.
 */
@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	switch(requestCode) {
		case TARGET_STORAGE_BACKUP:
			// Both arrays must be non-empty, since a cancelled request can deliver empty arrays.
			if ((permissions.length > 0) && 
					(grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				OpzioniExportBike();

			}
			break;
		case TARGET_NOTE_AUDIO:
			if ((permissions.length > 0) && 
					(grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				NoteAudio();
			}
			break;
		case TARGET_STORAGE_PICTURES:
			if ((permissions.length > 0) && 
					(grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				OpzioniFoto();
			}
			break;
	}
}
/**
 * Without a midi thumbnail it goes straight to the camera-or-gallery choice. With one it offers
 * new photo, share, zoom, remove and export, plus a slide show when the bike or any of its
 * components has a stored photo.
 */
private void OpzioniFoto() {
	String midiThumb = LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.thumbs/"+m_idBici+"/"+m_idBici+"_midi.jpg";
	boolean thumbExists = (new File(midiThumb)).exists();
	// Only the file is checked here, not the FotoBici row.
	if (!thumbExists) {
		MostraDialogOrigineFoto();
	} else {
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_cambia_foto));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setContentView(R.layout.dialog_opzionifotobici);

		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelNuova),getString(R.string.label_nuova_foto));

		ImageButton btnNuovaFoto = ((ImageButton) m_dial.findViewById(R.id.btnNuovaFoto));
		btnNuovaFoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					m_dial.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}
				
				MostraDialogOrigineFoto();
			}
		});

		// The union returns a row when either the bike or any of its components has a photo; only
		// the row count is used.
		String sql="	select 1 from  FotoBici a, parcobici b "+
				"	where a.id_bici = b.id_bici "+
				"	and a.id_bici = "+m_idBici+
				"	union "+
				" select 1 from  fotocomponenti a, elencocomponenti b "+
				" where a.id_componente = b.id_componente and "+
				" a.id_bici = b.id_bici and  a.id_bici= "+m_idBici;
		ImageButton btnSlideShow = ((ImageButton) m_dial.findViewById(R.id.btnSlideShow));
		if (m_db.FastExecuteQuery(sql).size() > 0) {
			m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelSlideShow),getString(R.string.label_slideshow));
			btnSlideShow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						m_dial.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
					SlideShow();
				}
			});
		} else {
			btnSlideShow.setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelSlideShow).setVisibility(View.GONE);
		}

		ImageButton btnShare = ((ImageButton) m_dial.findViewById(R.id.btnShare));
		if (thumbExists) {
			m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelShare),getString(R.string.label_share));
			btnShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						m_dial.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
					
					SharePicture();
				}
			});
		} else {
			btnShare.setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelShare).setVisibility(View.GONE);
		}
		
		ImageButton btnZoom = ((ImageButton) m_dial.findViewById(R.id.btnZoom));
		if (thumbExists) {
			m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelZoom),getString(R.string.label_zoom));
			btnZoom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						m_dial.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
					
					ZoomFoto();
				}
			});
		} else {
			btnZoom.setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelZoom).setVisibility(View.GONE);
		}
		
		ImageButton btnRimuovi = ((ImageButton) m_dial.findViewById(R.id.btnRimuovi));
		if (!thumbExists) {
			btnRimuovi.setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelRimuovi).setVisibility(View.GONE);
		} else {
			m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelRimuovi),getString(R.string.label_rimuovi));
			btnRimuovi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The confirmation uses code DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO (0); its Ok
					// handler deletes the row and both thumbnails.
					ShowTwoButtonsDialog(getString(R.string.dialog_vuoi_cancellare_la_foto), getString(R.string.buttons_si), getString(R.string.buttons_no), DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO);
				}
			});
		}

		ImageButton btnEsportaFoto = ((ImageButton) m_dial.findViewById(R.id.btnEsportaFoto));
		if (thumbExists) {
			m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelEsportaFoto),getString(R.string.label_esporta_foto));
			btnEsportaFoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EsportaFoto(true);
					try {
						m_dial.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
						SuperExceptionHandler.LogException(getApplicationContext(), ex);
					}
				}
			});
		} else {
			btnEsportaFoto.setVisibility(View.GONE);
			m_dial.findViewById(R.id.labelEsportaFoto).setVisibility(View.GONE);
		}		
		m_dial.show();	
		ApplyDialogStyle(m_dial);
	}
}

/**
 * On a worker thread, writes the watermarked full bike photo to a new temp file in the public
 * images folder and posts MOSTRA_IMMAGINE or MOSTRA_IMMAGINE_ERR.
 */
public void ZoomFoto() {
	new Thread(new Runnable() {
	    public void run() {
			try {
				// If creation fails the previous m_zoomfileName is reused; when it was never set,
				// new File(null) throws inside the try below and MOSTRA_IMMAGINE_ERR is posted.
				m_zoomfileName=File.createTempFile("bike",".jpg", new File(StorageUtils.PUBLIC_IMAGES_FOLDER)).getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			boolean ok = true;
		    try {
		    	// Removes the empty file createTempFile left so SalvaTempFile writes a new one.
		    	if ((new File(m_zoomfileName)).exists())
					(new File(m_zoomfileName)).delete();
			    SalvaTempFile(m_zoomfileName, true);
		    } catch(Exception ex) {
		    	ok=false;
		    }
		    
		    if (ok)
		    	PostMessage(MOSTRA_IMMAGINE);
		    else
		    	PostMessage(MOSTRA_IMMAGINE_ERR);
				
	    }
	    }).start();
}
/**
 * Picker between taking a photo with the camera (ScattaFotoDefaultCamera) and choosing one from
 * the gallery (ApriSelezionaFoto).
 */
public void MostraDialogOrigineFoto() {
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_cambia_foto));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setContentView(R.layout.dialog_opzionioriginefoto);

		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelScatta),getString(R.string.label_scatta));

		ImageButton btnScatta = ((ImageButton) m_dial.findViewById(R.id.btnScattaFoto));
		btnScatta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					m_dial.dismiss();
					ScattaFotoDefaultCamera();
				} catch (Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}
			}
		});

		ImageButton button = ((ImageButton) m_dial.findViewById(R.id.btnGallery));
		button.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				try {
					m_dial.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}
				ApriSelezionaFoto();
			}
		});
		
		m_dial.show();	
		ApplyDialogStyle(m_dial);
	}

public void BrowseForImage() {
	Intent data = new Intent(getApplicationContext(), ToolFileDialog.class);
	data.putExtra("file_type", "img");
	if (!(m_globals.getLastFolder().equals("")))
		data.putExtra("START_PATH", StorageUtils.PUBLIC_IMAGES_FOLDER);
	// Uses request code 1; onActivityResult reads the RESULT_PATH extra when the result code is
	// 201123.
	StartActivityForResult(ToolFileDialog.class,ToolFileDialogPortrait.class, data,1);
}

/**
 * The gallery answer arrives in onActivityResult under RESULT_LOAD_IMAGE.
 */
private void ApriSelezionaFoto() {
	Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	// EXTRA_LOCAL_ONLY exists from API 11, so it is added only from there on.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		pickPhoto.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
	}
	startActivityForResult(pickPhoto, RESULT_LOAD_IMAGE);
}

public void MostraImmagine() {
	StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
	StrictMode.setVmPolicy(builder.build());

	HashMap<String,String> paramFlurry = new HashMap<String,String>();
	paramFlurry.put("imageType","bike: "+m_descBici);
	FlurryUtils.flurryOnEvent("zoom_image", paramFlurry);

	Intent intent = new Intent();
	intent.setAction(android.content.Intent.ACTION_VIEW);
	intent.setDataAndType(Uri.fromFile(new File(m_zoomfileName)), "image/jpeg");
	startActivity(intent);
}

public void SharePicture() {
	ShareFacebookPicture();
}

/**
 * Shows a progress dialog, writes the watermarked photo to the fixed tmp/bike.jpg on a worker
 * thread and posts SHARE_IMMAGINE_WHATSAPP or its error code.
 */
public void ShareWhatsappPicture() {
	ShowSimpleProgressDialog(getString(R.string.dialog_attendere_prego));
	new Thread(new Runnable() {
	    public void run() {
			// A fixed path, so each share overwrites the previous temp image.
			m_zoomfileName=LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+ "/tmp/bike.jpg";
		    try {
			    SalvaTempFile(m_zoomfileName, true);
			    PostMessage(SHARE_IMMAGINE_WHATSAPP);
		    } catch(Exception ex) {
		    	PostMessage(SHARE_IMMAGINE_WHATSAPP_ERR);
		    }
	    }
		}).start();
}

/**
 * Opens the DialogShare activity with the bike id, share type "bike" and a description made of the
 * bike name and its assembly data joined with <br>.
 */
public void ShareFacebookPicture() {
	String descrizione = m_descBici;
	descrizione+="<br><br>"+getDatiMontaggioBici(getElencoComponentiDettagliato());
	Intent i = new Intent(getApplicationContext(),(DialogShare.class));
	i.putExtra("Title", getString(R.string.dialog_title_condividi_su_facebook));
	i.putExtra("share_type","bike");
	i.putExtra("idBici",m_idBici);
	i.putExtra("descBici",descrizione);
	StartActivity(DialogShare.class,DialogSharePortrait.class,i);
}

/**
 * The slide show replaces this screen; finish removes it from the back stack.
 */
public void SlideShow() {
	Intent intent = new Intent(getApplicationContext(), Slideshow.class);
	startActivity(intent);
	finish();
}


/**
 * Taps on the mileage texts open the mileage entry, taps on the elevation texts open the
 * positive-elevation entry, and taps on the empty-image labels follow the same permission path as
 * tapping the image.
 */
public void TextViewClickHandler(View view) {
			if (view.getId() == R.id.txtKmMesiUso) {
				MessageToastSituazioneAvvisiNoteAudio();
			} else if (view.getId() == R.id.diffKmMesiAnniPrec ||
					view.getId() == R.id.txtKmMeseAnnoPrec ||
					view.getId() == R.id.txtKmMeseAnnoCorrente ||
					view.getId() == R.id.txtMese ||
					view.getId() == R.id.labelKmDi){
				ApplyTapEffect(R.id.linearLayoutKmMeseInner,R.drawable.z_customshape_lightgreen_round_only_top,R.drawable.z_customshape_lightgrey_round_only_top);
				ChiediPercorrenzeMensili();
			} else if (view.getId() == R.id.diffElevAnniPrec ||
				view.getId() == R.id.txtElevAnnoPrec ||
				view.getId() == R.id.txtElevAnnoCorrente ||
				view.getId() == R.id.labelVertGainDi){
				ApplyTapEffect(R.id.linearLayoutElevInner,R.drawable.z_customshape_lightgreen_round_only_bottom,R.drawable.z_customshape_lightgrey_round_only_bottom);
				ChiediElevazioniMensili();
			}else if (view.getId() == R.id.label_la_tua_bici ||
					view.getId() == R.id.label_tocca_per_immagine){
				String explanations = getString(R.string.rationale_storage_pictures);
				if (HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, explanations, TARGET_STORAGE_PICTURES);
					else
						RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_STORAGE_PICTURES);
				} else {
					OpzioniFoto();
				}
			}
}

private void ChiediElevazioniMensili() {
	ChiediInserimentoDati(ToolListNumber6rows.TipoDato.elevazioni_pos);
}


private void ChiediPercorrenzeMensili() {
	ChiediInserimentoDati(ToolListNumber6rows.TipoDato.percorrenze);
}

/**
 * Starts the two-step entry: snapshots the current values and month titles, then opens the number
 * dialog with code 22220. The flag makes the next onResume skip its reload.
 */
private void ChiediInserimentoDati(ToolListNumber6rows.TipoDato tipoDato){
	m_onAggiornaKmElev = true;

	// Current values pre-fill the dialog; mileage is kept in the user's unit, as shown on screen.
	lastValMileage = ""+kmMeseAnnoCurr;
	lastValElevPos = elevCurrPos;
	lastValElevNeg = elevCurrNeg;

	lastDialogTitleElevPos = getString(R.string.dialog_le_elevazioni_positive_di)+" "+m_decodifiche.decodificaMese(m_meseCorrente);
	lastDialogTitleElevNeg = getString(R.string.dialog_le_elevazioni_negative_di)+" "+m_decodifiche.decodificaMese(m_meseCorrente);
	if (m_globals.getUnitSystem()==LibConstants.SISTEMA_METRICO_DECIMALE) {
		lastDialogTitleMileage = getString(R.string.dialog_i_km_percorsi_in)+" "+m_decodifiche.decodificaMese(m_meseCorrente);
	} else {
		lastDialogTitleMileage = getString(R.string.dialog_le_miglia_percorse_in)+" "+m_decodifiche.decodificaMese(m_meseCorrente);
	}
	String strValue = "";
	String strTitle = "";
	switch(tipoDato) {
		case elevazioni_pos:
			strValue = lastValElevPos;
			strTitle = lastDialogTitleElevPos;
			break;
		case elevazioni_neg:
			strValue = lastValElevNeg;
			strTitle = lastDialogTitleElevNeg;
			break;
		case percorrenze:
			strValue = lastValMileage;
			strTitle = lastDialogTitleMileage;
			break;
		default:
			break;
	}
	// Code 22220 brings the answer back to the four-argument DialogPressedButtonOk.
	ShowDialogAskForNumber6(strTitle, strValue, 22220,true,false,tipoDato);
}

/**
 * Second half of the entry flow: the number answer (22220) is stored with its append flag and the
 * date-time dialog (23330) opens for the current year and month; the date-time answer then calls
 * the writer chosen by selectedTipoDato.
 */
@Override
public void DialogPressedButtonOk(int dialogCode, String value, String append, boolean flag) {
	// append arrives as text, and only "true" counts as appending.
	if (dialogCode == 22220) {
		// Value entered: ask for the day and time
		String strTitle = "";
		switch(selectedTipoDato) {
			case elevazioni_neg:
				elevNegToIns = value;
				elevAppend = append.equals("true");
				strTitle = getString(R.string.dialog_data_della_elevazione);
				break;
			case elevazioni_pos:
				elevPosToIns = value;
				elevAppend = append.equals("true");
				strTitle = getString(R.string.dialog_data_della_elevazione);
				break;
			case percorrenze:
				mileageToIns = value;
				mileageAppend = append.equals("true");
				strTitle = getString(R.string.dialog_data_della_percorrenza);
				break;
			default:
				break;
		}
		ShowDialogAskForDayTime(strTitle, ""+m_annoCorrente, ""+m_meseCorrente, 23330);
	} else if (dialogCode == 23330 && !value.equals("")) {
		// Date part comes first, the time (hour:minute) after a blank
		String day = new StringTokenizer(value.split(" ")[0], "/").nextToken();
		// E.g. a value whose first part starts "14/" and whose second part is "18:30" gives day
		// "14", hour "18" and minute "30".
		StringTokenizer stkTime = new StringTokenizer(value.split(" ")[1], ":");
		String hour = stkTime.nextToken();
		String minute = stkTime.nextToken();
		switch(selectedTipoDato) {
			case elevazioni_neg:
				AggiornaElevNeg(elevNegToIns, elevAppend, day, hour, minute);
				break;
			case elevazioni_pos:
				AggiornaElevPos(elevPosToIns, elevAppend, day, hour, minute);
				break;
			case percorrenze:
				AggiornaKm(mileageToIns, mileageAppend, day, hour, minute);
				break;
			default:
				break;
		}
	}
}

private void AggiornaElevPos(String elevPos, boolean append, String day, String hour, String minute) {
	AggiornaElev(true,elevPos,append, day, hour, minute);
}

private void AggiornaElevNeg(String elevNeg, boolean append, String day, String hour, String minute) {
	AggiornaElev(false,elevNeg,append, day, hour, minute);
}

/**
 * Writes a positive or negative elevation for the current month: empty input counts as 0, imperial
 * input goes through GetKmFromMiles first, then the log entry, the year row and the mileage row
 * are written, each with km "0" and the value in the positive or the negative slot.
 */
private void AggiornaElev(boolean positivo, String elevazioni, boolean append, String day, String hour, String minute) {
	if (elevazioni.equals(""))
		elevazioni="0";
	else {
		// Elevation goes through the same miles conversion as distance.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE) { 
			elevazioni=m_bikeSituation.GetKmFromMiles(elevazioni);
		}
	}
	// Input that is not a number makes BigDecimal throw NumberFormatException, which is not caught
	// here.
	BigDecimal kmInBigDec = new BigDecimal(elevazioni);
	
	MileageUtils mu = new MileageUtils(m_db);

	// Calendar months start at 0, so m_meseCorrente 5 is set as 4.
	Calendar c = MiscUtils.getCalendar();
	//	  (int year, int month, int day, int hour, int minute)
   	c.set(Integer.valueOf(m_annoCorrente), Integer.valueOf(m_meseCorrente)-1, Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute));
   	// The timestamp in milliseconds of the chosen day and time goes to the log.
   	mu.updateLog(m_idBici, ""+m_annoCorrente, ""+m_meseCorrente, "0", ""+c.getTimeInMillis(), false, append, false, (positivo ? kmInBigDec.toString() : "0"), (positivo ? "0" : kmInBigDec.toString()));

	// Ensures the year row exists before insertMileage.
	mu.insertYears(m_idBici, m_annoCorrente,m_annoCorrente);
	boolean ok = mu.insertMileage(m_idBici, ""+m_annoCorrente, ""+m_meseCorrente, day, hour, minute, "0", false, append, false,(positivo ? kmInBigDec.toString() : "0"), (positivo ? "0" : kmInBigDec.toString()));

	// On success a toast and a reload via CARICA_DATI; unlike AggiornaKm, no bike-situation run
	// follows.
	if (ok) {
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("elev_"+(positivo ? "pos" : "neg")+"_inserita",elevazioni);
		param.put("mese",""+m_meseCorrente);
		param.put("tipologia_bike",""+m_globals.getTipologiaBici());
		param.put("origine", "vedi_bici");
		FlurryUtils.flurryOnEvent("elevation_inserted", param);

		MessageToast(getString(R.string.message_toast_dislivello_salvato));
		PostMessage(CARICA_DATI);
	} else {
		MessageToast(getString(R.string.message_toast_dislivello_non_salvato));
	}
	
}

/**
 * Same sequence as AggiornaElev but the value goes in the km slot with both elevations "0"; on
 * success the bike situation is regenerated.
 */
private void AggiornaKm(String kilometri, boolean append, String day, String hour, String minute) {
	if (kilometri.equals("")) {
		kilometri="0";
	} else {
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE) { 
			kilometri=m_bikeSituation.GetKmFromMiles(kilometri);
		}
	}
	BigDecimal kmInBigDec = new BigDecimal(kilometri);
			
	MileageUtils mu = new MileageUtils(m_db); 

	Calendar c = MiscUtils.getCalendar();
	//	  (int year, int month, int day, int hour, int minute)
   	c.set(Integer.valueOf(m_annoCorrente), Integer.valueOf(m_meseCorrente)-1, Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute));
	mu.updateLog(m_idBici, ""+m_annoCorrente, ""+m_meseCorrente, kmInBigDec.toString(), ""+c.getTimeInMillis(), false, append, false, "0", "0");

	mu.insertYears(m_idBici, m_annoCorrente,m_annoCorrente);
	boolean ok = mu.insertMileage(m_idBici, ""+m_annoCorrente, ""+m_meseCorrente, day, hour, minute, kmInBigDec.toString(), false, append, false, "0", "0");

	// The saved toast and the reload come later from the listener set in onCreate, which matches
	// m_currentBikeSituationRun.
	if (ok) {
		m_currentBikeSituationRun = BIKE_SITUATION_RUN_FROM_AGGIORNAKM;
		// The marker must be set before this call so the listener recognises the run.
		m_bikeSituation.GenerateBikeSituation(m_idBici);			
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("km_inseriti",kilometri);
		param.put("mese",""+m_meseCorrente);
		param.put("tipologia_bike",""+m_globals.getTipologiaBici());
		param.put("origine", "vedi_bici");
		FlurryUtils.flurryOnEvent("mileage_inserted", param);
	} else {
		MessageToast(getString(R.string.message_toast_percorrenza_non_salvata));
	}
	
}

/**
 * Writes the bike photo from its FotoBici row to file, with the free or paid watermark drawn on it
 * when watermark is true.
 */
private void SalvaTempFile(String file, boolean watermark) {
	String sql="select base64 from FotoBici where id_bici = "+m_idBici;
	ArrayList<Hashtable<String, String>> tmp = m_db.FastExecuteQuery(sql);
	// With no FotoBici row get(0) throws; ZoomFoto and ShareWhatsappPicture catch it and post
	// their error codes.
	String sBase64=tmp.get(0).get("base64");
	sBase64= DBFoto.getBase64(getApplicationContext(), sBase64);

	ImageUtils iu = new ImageUtils(getApplicationContext());
	
	// The watermark path decodes to a bitmap and re-encodes it; without a watermark the decoded
	// bytes are written as they are.
	if (watermark) {
		int resourceCode = LibProjectConstants.IS_FREE_VERSION ? R.drawable.watermark_free : R.drawable.watermark;
		Bitmap waterMark;
		waterMark = iu.AddWaterMark(iu.BytesToBitmap(Base64.decode(sBase64, Base64.DEFAULT)), getApplicationContext(), resourceCode);
		iu.BitmapToDisk(waterMark,file);
	}
	else
		iu.BytesToDisk(Base64.decode(sBase64, Base64.DEFAULT),file);

}

/**
 * Source image for SalvaFotoTask: the gallery path, the file-dialog path or PICTURE_PATH_FILE_NAME
 * itself for camera shots.
 */
private String m_fileAndPath="";
/**
 * Routes results: a gallery pick is resolved to a local path and saved; any other RESULT_OK is a
 * camera shot saved from PICTURE_PATH_FILE_NAME; result 201123 saves the path from the file
 * dialog; result 101123 reloads the screen.
 */
protected void onActivityResult(int requestCode, int resultCode,Intent arg2) {
	super.onActivityResult(requestCode, resultCode, arg2);
	// These requests are handled elsewhere
	if (requestCode == 100005 || requestCode == 100211341)
		return;


	// Checked before the generic RESULT_OK branch; otherwise a gallery pick would be saved from
	// the camera path.
	if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != arg2) { 
		Cursor cursor = null;
		try {
		    Uri selectedImage = arg2.getData();
		    String[] filePathColumn = { MediaStore.Images.Media.DATA };

    		cursor =  getContentResolver().query(selectedImage,filePathColumn, null, null, null);
		    cursor.moveToFirst();
		    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		    String picturePath = cursor.getString(columnIndex);
			// Paths starting with "http" in any letter case are refused with a toast.
			if (picturePath.toLowerCase().startsWith("http")) {
				MessageToast(getString(R.string.dialog_ammessi_solo_files_locali)); 
			} else {
				m_fileAndPath=picturePath;
				if (!ImageCroppable())
					SalvaFotoInBackground();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
			MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}
	}
	else if (resultCode == RESULT_OK) {
		// m_fileAndPath becomes the same String object as PICTURE_PATH_FILE_NAME, which
		// FotoBiciSalvata relies on to detect a camera shot.
		m_fileAndPath=PICTURE_PATH_FILE_NAME;
		SalvaFotoInBackground();
	} else if (resultCode == 201123) {
		// The picked path comes from the RESULT_PATH extra.
		String fileSelected  = (String) arg2.getExtras().get("RESULT_PATH");
		 try {
			 m_fileAndPath=fileSelected;
			 SalvaFotoInBackground();
		 } catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
			MessageToast(getString(R.string.message_toast_salvataggio_dati_non_riuscito));
		} 
	} else if (resultCode == 101123) {
		 // Refresh dei dati
		CaricaDati();
	}

}

/**
 * Opens a progress dialog and saves m_fileAndPath for this bike with SalvaFotoTask;
 * FotoBiciSalvata or ErroreSalvataggioFoto closes the dialog.
 */
private void SalvaFotoInBackground() {
	m_window = getWindow();
	ShowSimpleProgressDialog();
	SalvaFotoTask salvafoto = new SalvaFotoTask(m_fileAndPath);
	salvafoto.setIdBici(m_idBici);
	salvafoto.setContext(getApplicationContext());
	// The task callback does not touch views; it posts FOTO_OK or FOTO_KO so the follow-up runs in
	// onMessageReceived.
	salvafoto.setTaskEnded(new TaskEnded() {
		
		@Override
		public void onTaskEnded(ResultBean result) {
			if (result.isOk())
				PostMessage(FOTO_OK);
			else
				PostMessage(FOTO_KO);
		}
	});
	salvafoto.execute(1);
}

/**
 * With chiedi, asks for confirmation only when the bike or one of its components has a photo, and
 * otherwise shows a "nothing to export" toast; without chiedi it starts ExportFotoTask under a
 * progress dialog.
 */
private void EsportaFoto(boolean chiedi) {
	if (chiedi) {
		boolean ok = false;
		String sql = "select 1 from FotoBici where id_bici = "+m_idBici;
		ok = m_db.FastExecuteQuery(sql).size() > 0;
		if (!ok) {
			sql = "select 1 from FotoComponenti where id_bici = "+m_idBici;
			ok = m_db.FastExecuteQuery(sql).size() > 0;
		}

		if (ok) {
			ShowTwoButtonsDialog(getString(R.string.dialog_esportare_tutte_le_foto_della_bici), getString(R.string.buttons_esporta), getString(R.string.buttons_annulla), DIALOG_CODE_CONFERMA_EXPORT_FOTO_BICI);			
		} else {
			MessageToast(getString(R.string.message_toast_nessuna_foto_da_esportare));
		}
	} else {
		ShowSimpleProgressDialog(getString(R.string.dialog_export_foto_in_corso));
		ExportFotoTask exportFotoTask = new ExportFotoTask();
		exportFotoTask.execute(TASK_EXPORT_FOTO);
	}
}


/**
 * The edit screen replaces this one; finish removes it from the back stack.
 */
private void ModificaBici() {
	StartActivity(ModificaBici.class,ModificaBiciPortrait.class);
	finish();
}

/**
 * The Cancel slot doubles as the email action: the "email" button of the PDF dialog and the
 * "share" button of the export dialog both arrive here.
 */
public void DialogPressedButtonCancel(int dialogCode) {
	super.DialogPressedButtonCancel(dialogCode);
	try {
		m_dial.dismiss();
	} catch (Exception ex) {
		ex.printStackTrace();
		SuperExceptionHandler.LogException(getApplicationContext(), ex);
	}

	if (dialogCode == DIALOG_FILE_DESCRIZIONE_BICI_OK) {
		SpedisciEmail_PdfDatiBici();
	}
	else if (dialogCode == DIALOG_BICI_ESPORTATA_OK) {
		SpedisciEmail_ExportBike();
	}
}

/**
 * The Neutral slot is the "open" button of the PDF dialog.
 */
public void DialogPressedButtonNeutral(int dialogCode) {
	try {
		m_dial.dismiss();
	} catch (Exception ex) {
		ex.printStackTrace();
		SuperExceptionHandler.LogException(getApplicationContext(), ex);
	}
	if (dialogCode == DIALOG_FILE_DESCRIZIONE_BICI_OK) {
		MostraPDF();
	}
	
}

/**
 * Emails the PDF with the bike name and assembly data as body; the HTML is flattened, e.g.
 * "Frame<br><b>Size</b>" becomes "Frame", a newline, then "Size".
 */
private void SpedisciEmail_PdfDatiBici() {
	EmailAttachmentBean a = new EmailAttachmentBean();
	a.setContentType("application/pdf");
	a.setFilePath(m_attachmentFolder);
	a.setFileName(m_attachmentFileName);
	String body = m_descBici+"\n\n"+getDatiMontaggioBici(getElencoComponentiDettagliato());
	body = body.replace("<b>", "").replace("</b>","");
	body = body.replace("<br>","\n");

	SendEmail(m_attachmentFileName,body,a,true);
}

/**
 * Same body as SpedisciEmail_PdfDatiBici, with the exported archive attached as application/zip.
 */
private void SpedisciEmail_ExportBike() {
	EmailAttachmentBean a = new EmailAttachmentBean();
	a.setContentType("application/zip");
	a.setFilePath(m_attachmentFolder);
	a.setFileName(m_attachmentFileName);
	String body = m_descBici+"\n\n"+getDatiMontaggioBici(getElencoComponentiDettagliato());
	body = body.replace("<b>", "").replace("</b>","");
	body = body.replace("<br>","\n");

	SendEmail(m_attachmentFileName,body,a,true);
}

/**
 * Opens the PDF in an external viewer when one is available, otherwise shows a toast.
 */
private void MostraPDF() {
	if (canDisplayPdf(getApplicationContext())) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pdfType","bike_description");
		FlurryUtils.flurryOnEvent("open_pdf", param);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(m_pdfFileName)), "application/pdf");
		startActivity(intent);	
	} else {
		MessageToast(getString(R.string.message_toast_nessun_lettore_pdf_disponibile));
	}
}

/**
 * Handles the positive answer of every question this screen asks; m_dial is dismissed first so any
 * options dialog still open closes.
 */
public void DialogPressedButtonOk(int dialogCode) {
	super.DialogPressedButtonOk(dialogCode);
	try {
		m_dial.dismiss();
	} catch (Exception ex) {
		ex.printStackTrace();
		SuperExceptionHandler.LogException(getApplicationContext(), ex);
	}

	// Deletes the FotoBici row, then the midi and then the mini thumbnail, each step only if the
	// previous one succeeded; any false gives the failure toast without reload.
	if (dialogCode == DIALOG_CODE_RICHIESTA_RIMOZIONE_FOTO) { 
		boolean ok = m_db.FastExecuteUpdate("delete from fotobici where id_bici = "+m_idBici);
		if (ok) {
			try {
				ok = MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.thumbs/"+m_idBici+"/"+m_idBici+"_midi.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (ok) {
			try {
				ok = MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.thumbs/"+m_idBici+"/"+m_idBici+"_mini.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (ok) {
			MessageToast(getString(R.string.message_toast_foto_cancellata));
			CaricaDati();
		} else {
			MessageToast(getString(R.string.message_toast_foto_non_cancellata));
		}
	} else if (dialogCode == DIALOG_CREARE_FILE_DESCRIZIONE_BICI) {
		// Descrizione bicicletta
		CreaDescrizioneBici(false);
	} else if (dialogCode == DIALOG_DOMANDA_ESPORTARE_BICI) {
		EsportaBici(false);
	} else if (dialogCode == DIALOG_CODE_CONFERMA_EXPORT_FOTO_BICI) {
		EsportaFoto(false);
	} else if (dialogCode == DIALOG_SPEDISCI_SEGNALAZIONE) {
		SpedisciSegnalazione(getString(R.string.label_esporta_bici),exportBean,true);
	} else if (dialogCode == DIALOG_CODE_RICHIESTA_RIMOZIONE_BICI) {
		CancellaBike();
	} else if (dialogCode == DIALOG_FILE_DESCRIZIONE_BICI_OK) {
		// If the print app is missing the store page is opened; otherwise the PDF is sent to it
		// only when the file exists.
		if (!hasGoogleCloudPrint())
			startPlayStoreGoogleCloudPrint();
		else {
			File check = new File(m_pdfFileName);
			if (check.exists()) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("application/pdf");
				share.setPackage("com.google.android.apps.cloudprint");
				share.putExtra(Intent.EXTRA_TITLE, m_attachmentFileName);
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(check));
				startActivity(share);
			}
		}
	}
}

/**
 * Deletes the bike and everything linked to it on a worker thread under a progress dialog, then,
 * with write permission, its thumbnail folder and its files in .enc; the outcome returns to the UI
 * thread through m_res.
 */
private void CancellaBike() {
	m_window = getWindow();

	ShowSimpleProgressDialog(getString(R.string.dialog_cancellazione_bici_in_corso));
    new Thread(new Runnable() {
	    public void run() {
	    	// The shared m_db is opened and closed here on the worker thread, around one
	    	// transaction.
	    	m_db.OpenDb();
	    	boolean ok = true;
			try {
				// Each delete runs only while all earlier ones succeeded.
				m_db.beginTransaction();
		    	ok = m_db.ExecuteUpdate("delete from ParcoBici where id_bici = "+m_idBici);
		    	if (ok) ok = m_db.ExecuteUpdate("delete from ElencoComponenti where id_bici = "+m_idBici);
		    	if (ok) ok = m_db.ExecuteUpdate("delete from Mileage where id_bici = "+m_idBici);
		    	if (ok) ok = m_db.ExecuteUpdate("delete from FotoBici where id_bici = "+m_idBici);
		    	if (ok) ok = m_db.ExecuteUpdate("delete from FotoComponenti where id_bici = "+m_idBici);
		    	if (ok) ok = m_db.ExecuteUpdate("delete from FotoLuoghi where id_bici = "+m_idBici);
		    	if (ok) ok = m_db.ExecuteUpdate("delete from Avvisi where id_bici = "+m_idBici);
		    	if (ok) ok = m_db.ExecuteUpdate("delete from NoteAudio where id_bici = "+m_idBici);
		    	if (ok) ok = m_db.ExecuteUpdate("delete from NoteComponenti where id_bici = "+m_idBici);
		    	if (ok) ok = m_db.ExecuteUpdate("delete from ScadenzeCustom where id_bici = "+m_idBici);
		    	// Track rows and waypoints are deleted before GpsTrkTesta, because their subselect
		    	// finds the track ids through the header rows.
		    	if (ok) ok = m_db.ExecuteUpdate("delete from GpsTrkRighe where id_track in (select id_track from GpsTrkTesta where id_bici = "+m_idBici+")");
		    	if (ok) ok = m_db.ExecuteUpdate("delete from WaypointsTracks where id_track in (select id_track from GpsTrkTesta where id_bici = "+m_idBici+")");
		    	if (ok) ok = m_db.ExecuteUpdate("delete from GpsTrkTesta where id_bici = "+m_idBici);
		    	if (ok) ok = m_db.ExecuteUpdate("delete from ScheduleBackup where id_bici = "+m_idBici);
		    	if (ok) ok = (new MileageUtils(m_db)).deleteLog(m_idBici,"","");

				m_db.setTransactionSuccessful();
			} catch (Exception ex) {
				ok = false;
			}
			finally {
				m_db.endTransaction();
				m_db.CloseDb();
			}
			
			// File cleanup needs write permission; without it only database rows and the filter
			// preference are removed.
			if (!HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				MiscUtils mu = new MiscUtils(getApplicationContext());
				boolean deletedFolder = false;
				try {
					deletedFolder = mu.DeleteTree(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.thumbs/"+m_idBici,true);
				} catch (IOException e) {
					e.printStackTrace();
					deletedFolder = false;
				}
				if ( !deletedFolder) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("folder", LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.thumbs/"+m_idBici);
					params.put("timestamp",DBUtils.getDateForDb());
					FlurryUtils.flurryOnEvent("folder_not_removed",params);
				}

				// GetFileList returns names separated by "|"; the loop stops at the first failed
				// delete.
				String fileList = mu.GetFileList(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.enc/");
				StringTokenizer stkFiles = new StringTokenizer(fileList, "|");
			    while (stkFiles.hasMoreTokens() && ok) {
			    	String fileName = stkFiles.nextToken();
			    	// The "<id>_" prefix keeps other bikes' files: for id 12, "12_a.bin" is
			    	// deleted but "120_a.bin" is not.
			    	if (fileName.startsWith(m_idBici+"_")) {
			    		try {
							ok = MiscUtils.DeleteFile(LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.enc/"+fileName);
						} catch (IOException e) {
							ok = false;
							e.printStackTrace();
						}
			    	}
			    }
		    }
			// The saved component filter for this bike is cleared whatever the outcome.
			PreferencesUtils pu = new PreferencesUtils(getApplicationContext());
			pu.setInPreferences(m_idBici+"COMP_FILTER", "");
			// m_res is a field so the UI Runnable can read it; on success the user is sent to the
			// bike list.
			m_res=ok;
		    runOnUiThread(new Runnable() {
			     public void run() {
			    	 	CloseSimpleProgressDialog();
			    	 	if (m_res) {
			    	 		MessageToast(getString(R.string.message_toast_bici_cancellata));
							ParcoBici(true);
			    	 	} else {
			    	 		MessageToast(getString(R.string.message_toast_bici_non_cancellata));
			    	 	}
			     }
			});
		   }
	    }
    ).start();
	
}

/**
 * Lists the ids of components that have a photo row but lack either the _mini or the _midi
 * thumbnail in the comp folder; errors are logged and return the ids found so far.
 */
private ArrayList<String> ElencoThumbsDaCreare() {
		ArrayList<String> arr = new ArrayList<String>();

		String folderComponenti = LibProjectConstants.FOLDER_SDCARD(getApplicationContext())+LibProjectConstants.FOLDER_APPLICATION_MAIN+"/.thumbs/"+m_idBici+"/comp";

		m_db.OpenDb();
		try {
			String m_componente;

			MiscUtils mu = new MiscUtils(getApplicationContext());

			String sqlComponenti="select FotoComponenti.id_componente id_componente from FotoComponenti "+
			"where id_bici = "+m_idBici;

			ArrayList<Hashtable<String, String>> arrComponenti = m_db.ExecuteQuery(sqlComponenti);
			for (int i=0;i<arrComponenti.size();i++) {
				m_componente=arrComponenti.get(i).get("id_componente");

				// A missing file of either size is enough to rebuild both.
				if ( (!mu.FileExists(folderComponenti, m_componente+"_mini.jpg")) || (!mu.FileExists(folderComponenti, m_componente+"_midi.jpg")) ) {
					arr.add(m_componente);
				}
			}
		} catch(Exception ex) {
			
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		} finally {
			m_db.CloseDb();
		}
		return arr;
	}


/**
 * Every touch on the scroll view goes to the detector and is consumed; the detector is set in
 * CaricaDati, which also installs this listener.
 */
@Override
public boolean onTouch(View v, MotionEvent event) {
	MyLog.d(getApplicationContext(), "OnTouch!");
	gestureDetector.onTouchEvent(event);
	return true;
}

private boolean ImageCroppable() {
	return false;
}

/**
 * Size of the last loaded thumbnail, -1 until one loads; VerificaVenduta compares them to choose
 * the image view.
 */
int imgWidth = -1;
int imgHeight = -1;
int imgLastWidth = -1;
int imgLastHeight = -1;

/**
 * Long side over short side of the last thumbnail, so at least 1 once set.
 */
double imgDimensionsRatio = 0;

private String driveSavingFileName="";
/**
 * Chosen in OpzioniExportBike and read by onBikeExportEnded.
 */
private boolean isExportToDrive=false;
/**
 * The scroll view that carries the swipe listener, set in CaricaDati.
 */
ViewGroup main_layout = null;
}
