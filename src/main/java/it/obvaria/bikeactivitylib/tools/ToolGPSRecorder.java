/*
 * Activity that serves as the dashboard for a GPS track recorder. On start it binds to
 * ServiceGPSListener; once connected it loads the data and registers a LinkToGPSServiceInterfaces
 * callback, and the service uses it to push location, distance, time, speed, battery, satellite
 * and pause events that are drawn into the layout. The m_last* strings cache the latest formatted
 * values so the labels can be written again after a reset or after a layout reload. Button clicks
 * and dialog answers change the service's recording state (start, pause, stop, clear), and
 * SetAllButtons then rebuilds button images and visibility from that state. Saving runs through
 * SaveTrackTask with a completion callback picked by purpose. Sharing builds a location message,
 * can copy and watermark a photo on a worker thread, and hands the result back through
 * PostMessage.
 */
package it.obvaria.bikeactivitylib.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomActivity;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.dialogs.DialogShare;
import it.obvaria.bikeactivitylib.dialogs.DialogSharePortrait;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.tasks.SaveTrackTask;
import it.obvaria.bikeactivitylib.tracce.MiaPosizioneSuMappaPortrait;
import it.obvaria.bikeactivitylib.tracce.VediTracciaSuMappaV2;
import it.obvaria.bikeactivitylib.tracce.VediTracciaSuMappaV2Portrait;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GoogleServicesUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.beans.TempTableDataBean;
import it.obvaria.gpslib.beans.TrackFilterResult;
import it.obvaria.gpslib.constants.LibConstants;
import it.obvaria.gpslib.interfaces.FlurryInterface;
import it.obvaria.gpslib.interfaces.LinkToGPSServiceInterfaces;
import it.obvaria.gpslib.interfaces.ServiceEventsInterface;
import it.obvaria.gpslib.service.ServiceGPSListener;
import it.obvaria.gpslib.utils.LibGPSUtils;
import it.obvaria.gpslib.utils.LibGpxUtils;
import it.obvaria.gpslib.utils.NotificationUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class ToolGPSRecorder extends CustomActivity {

	
	
	/**
	 * Output path for a camera photo. onStart sets a default when it is empty,
	 * ScattaFotoDefaultCamera replaces it with a temp file on API 24 and above, and
	 * onActivityResult reads it when resultCode is -1. Being static, it is shared by every
	 * instance in the process.
	 */
	private static String PICTURE_PATH_FILE_NAME = "";
	
	// le costanti
	final int MESSAGE_RESET_TIMERS = 0, MESSAGE_UPDATE_CURRENT_TRACK_DATA = 1;
	/**
	 * Message codes sent through PostMessage and handled in onMessageReceived. The share codes are
	 * posted from the photo-processing threads once the image file is written. They share one
	 * switch with the dialog-free message 12123213, so every value here must stay distinct from
	 * the others in that switch.
	 */
	final int SHARE_ON_SOCIAL = 2, SHARE_ON_WHATSAPP = 3, SHARE_ON_EMAIL = 4;
	/**
	 * Dialog codes given to ShowTwoButtonsDialog and ShowOneButtonDialog, which come back in
	 * DialogPressedButtonOk and DialogPressedButtonCancel. The switches there match on the exact
	 * value, so each code must be unique.
	 */
	private static final int DIALOG_OPEN_GPS_SETTINGS=10, DIALOG_EMPTY_TRACK=20, DIALOG_CHIEDI_PAUSA=50,
			DIALOG_MANCA_SEGNALE_VUOI_REGISTRARE_LO_STESSO=70, DIALOG_VUOI_INTERROMPERE_REGISTRAZIONE=80,
			DIALOG_TRACCIA_SALVATA_VEDI_MAPPA=90, DIALOG_CODE_MAPPA_GOOGLE=100,
			DIALOG_BATTERIA_TROPPO_BASSA=60, DIALOG_CODE_SATELLITI_NON_TROVATI = 110;
	
	/**
	 * Request code for the gallery pick started in ApriSelezionaFoto. onActivityResult handles it
	 * only together with RESULT_OK and non-null data.
	 */
	final private static int RESULT_LOAD_IMAGE = 10;
	/**
	 * The three icon states that ManageGPSStatus derives from the pair (location setting on, fix
	 * present) and that UpdateGPSStatus switches on.
	 */
	private static final int GPS_DISABLED = 0, GPS_ENABLED_NOLOCATION = 1,  GPS_ENABLED_WLOCATION = 2;
	
	// gestione GPS
	ServiceGPSListener mService = null;
	/**
	 * The binder is kept apart from mService so that hasService can fetch the service again from
	 * it when mService has been cleared.
	 */
	ServiceGPSListener.ServiceGPSListenerBinder<ServiceGPSListener> mBinder = null;
	/**
	 * True from onServiceConnected until UnbindService or onServiceDisconnected. ConnectToService
	 * does nothing unless it is set, and UnbindService calls unbindService only when it is set.
	 */
	boolean mBound = false;

	/**
	 * Built in the constructor. Its onServiceConnected is the only place that first runs
	 * CaricaDati, so loading data waits until the bind completes.
	 */
	private ServiceConnection mConnection;
	/**
	 * Created in CaricaDati, so it stays null until the first bind. VerificaSalva and
	 * VerificaCancella check for null before reading the temp table through it.
	 */
	private LibGpxUtils m_gpx = null;
	/**
	 * Options JSON returned by the options screen (resultCode 34). It is held until the next
	 * ConnectToService sends it to the service, then reset to empty. An empty string means nothing
	 * is pending.
	 */
	private String jsonString = "";
	NotificationUtils notifUtils = null;
	

	/**
	 * The two no-signal frames that changeSignalKoIcon alternates while the GPS has no fix. They
	 * are loaded once in onCreate.
	 */
	Drawable drawNoSig1, drawNoSig2;
	
	private Handler mHandlerCheckAvailabilityOfLocalizationSensors =  new Handler();
	/**
	 * Posted once, 800 ms after CaricaDati, when no lost-track dialog is shown. If the location
	 * setting is off it offers to open the system settings, then it syncs the GPS icon with the
	 * service's state.
	 */
	private Runnable checkAvailabilityOfLocalizationSensors = new Runnable() {
		public void run() {
			if (hasService()) {
				boolean isLocaliz = mService.isGPSLocalizationSettingEnabled();
				if (!isLocaliz) {
					ShowTwoButtonsDialog( 
							getString(R.string.dialog_localizzazione_non_disponibile), 
							getString(R.string.buttons_ok), getString(R.string.buttons_chiudi),
							DIALOG_OPEN_GPS_SETTINGS);
				}
				ManageGPSStatus(isLocaliz, mService.isGPSFix());
			}
			// Removes any other pending post of this runnable, so each scheduling runs the check
			// at most once.
			mHandlerCheckAvailabilityOfLocalizationSensors.removeCallbacks(checkAvailabilityOfLocalizationSensors);
		}
	};

	private Handler mHandlerSetLayout = new Handler();
	/**
	 * Fallback used by onConfigurationChanged when the service was not available. It applies the
	 * same service-driven refresh that onConfigurationChanged does when the service is already
	 * there.
	 */
	private Runnable setLayoutOnConfigurationChanged = new Runnable() {
		public void run() {
			if (hasService()) {
				SetAllButtons();
				mService.OkBindCompleted();
				boolean hasLowBattery = mService.hasLowBattery();
				ManageGPSStatus(mService.isGPSLocalizationSettingEnabled(), mService.isGPSFix());
				UpdateSavingTrack(mService.getCurrentIdTrack());
				CurrentTrackDataUpdate(mService.getCurrentTrackData(), true);
			}
			mHandlerSetLayout.removeCallbacks(setLayoutOnConfigurationChanged);
		}
	};
	
	private Handler mHandlerSignalKo = new Handler();
	/**
	 * Index of the no-signal frame to show next. It cycles 1, 2, 1, and the wrap below keeps it in
	 * that range.
	 */
	private int m_curKoIcon = 1;
	/**
	 * Set while the blink loop is scheduled, so UpdateGPSStatus does not start a second loop over
	 * the first. Both branches that stop the loop clear it.
	 */
	private boolean mHandlerSignalKoRunning = false;
	/**
	 * Blink loop for the no-signal icon. Each run draws the current frame, moves the index forward
	 * and posts itself again 1000 ms later, until UpdateGPSStatus or ScollegaServizioFinish
	 * removes the callback. Example: UpdateGPSStatus sets the index to 2, so the first run shows
	 * frame 2, raises the index to 3 and wraps it back to 1.
	 */
	private Runnable changeSignalKoIcon = new Runnable() {
		public void run() {
			ImageView imgGps = (ImageView)fV(R.id.imgGpsStatus);
			Drawable draw = null;
			switch(m_curKoIcon) {
			case 1:
				draw = drawNoSig1;
				break;
			case 2:
				draw = drawNoSig2;
				break;
			}
			imgGps.setImageDrawable(draw);
			imgGps.postInvalidate();
			m_curKoIcon++;
			if (m_curKoIcon > 2) m_curKoIcon = 1;
			mHandlerSignalKo.postDelayed(changeSignalKoIcon,1000);
		}
	};
	/**
	 * Chooses which share branch SendPositionWithPicture takes. The share button of the SOS dialog
	 * sets it to share_social. When it is null, SendPositionWithPicture shows an error and opens
	 * the SOS dialog again.
	 */
	private static EnumPositionType positionType;



	
	  
	/**
	 * Latest formatted values from the service callbacks, written into the labels by the Show and
	 * Update methods. ResetTimersAndLogs gives them their starting values. onScreenOn reads the
	 * distance, recording time and elevation caches to build the notification text.
	 */
	private String m_lastCoveredDistance, m_lastRecordingTime, m_lastRecordingTimeEffective, m_lastSpeed;
	/**
	 * Both strings carry <b> tags around each value. onScreenOn replaces those tags before putting
	 * the elevation in a notification.
	 */
	private String m_lastElevations, m_lastRhythm;
	
	public ToolGPSRecorder() {
	       mConnection = new ServiceConnection() {
		        public void onServiceConnected(ComponentName className, IBinder service) {
		    		mBinder = (ServiceGPSListener.ServiceGPSListenerBinder) service;
		    		mService = mBinder.getService();
		    		mBound = true;
		    		// The listener starts when the service was not started with GPS on, or when
		    		// its GPS is not working. GPSActivatedHere is set only in the second case.
		    		// When the GPS is on from startup and working, nothing starts here.
		    		if (!mService.isGpsOnStartup() || !mService.isGpsWorking()) { 
		    			if (!mService.isGpsWorking()) {
		    				GPSActivatedHere = true;
		    			}

		    			mService.StartListener(R.drawable.service_gps_bar, R.string.label_connesso_GPS_di_sistema);
		    		}
		    		
		    		// Runs only after mService is assigned, because CaricaDati dereferences it
		    		// without checking.
		    		CaricaDati();
		        }

		        public void onServiceDisconnected(ComponentName arg0) {
		            mService = null;
		            mBound = false;
		        }

		    };

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	m_CurrentActivity = "ToolGPSRecorder";
    	m_isGPSDashboard = true;
		super.onCreate(savedInstanceState);
		
		MyLog.d(getApplicationContext(), "ToolGPSRecorder" + m_portrait + ".onCreate");
		
		drawNoSig1 = getResources().getDrawable(R.drawable.gps_signal_ko_1);
		drawNoSig2 = getResources().getDrawable(R.drawable.gps_signal_ko_2);


		FlurryUtils.flurryOnEvent("ToolGPSRecorder" + m_portrait, null); 
		
		

       	// Replaces the process-wide default handler for uncaught exceptions, on every creation of
       	// this activity.
       	Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()) );		
       	
		setContentView(R.layout.tool_gpsrecorder);
		notifUtils = new NotificationUtils(getApplicationContext());

		// Gives the m_last* caches their starting values. Until this runs they are null, and the
		// Show and Update methods would write null into the labels.
		ResetTimersAndLogs(true);
		SetLocalizedLabels();
		
		// The map button stays disabled on devices that fail the V2 maps check.
		// onConfigurationChanged repeats this because it reloads the layout.
		if (!GoogleServicesUtils.isDeviceEligibleForV2Maps(getApplicationContext())) {
			View btnShowMap = fV(R.id.btnShowMap);
			if (btnShowMap != null) {
				btnShowMap.setEnabled(false);
			}
		}
		
	}
	
	@Override
	public void CaricaDati() {
		super.CaricaDati();
		MyLog.d(getApplicationContext(), "ToolGPSRecorder" + m_portrait + ".CaricaDati");

	
		m_gpx = new LibGpxUtils(getApplicationContext());
			
		// While a ride is being recorded or is paused, the service's bike is the one that counts,
		// so the activity adopts it. Otherwise the activity's current selection is pushed to the
		// service.
		if (mService.isRecording() || mService.isOnPause()) {
			// carico i dati della bici
			m_idBici = mService.getIdOwner();
			m_descBici = mService.getDescOwner();
			MyLog.d(getApplicationContext(), "ToolGPSRecorder" + m_portrait + " - IdBici: " + m_idBici);
		}
		else {
			mService.setIdOwner(m_idBici);
			mService.setDescOwner(m_descBici);
		}
		
		mService.setFlurryInterface(new FlurryInterface() {
				
				@Override
				public void onEvent(String arg0, Map<String, String> arg1) {
					FlurryAgent.onEvent(arg0, arg1);					
				}

				@Override
				public void onError(String arg0, String arg1, String arg2) {
					FlurryAgent.onError(arg0, arg1, arg2);					
				}
			});
		
		// When the service reports critically low battery, the track is saved at once under the
		// next automatic name, through the low-battery branch of SaveTrack.
		mService.setServiceEventInterface(new ServiceEventsInterface() {
			
			@Override
			public void SaveTrackForLowBattery() {
				GpxUtils gpx = new GpxUtils(m_db);
				SaveTrack(false, true, gpx.GetNextTrackName(getResources()));				
			}			
			
		});
		
		
		m_gpx.setIdOwner(m_idBici);
		
		m_lu.TextView_SetText(fV(R.id.txtBici), m_descBici);
		
		// The display is reset before ConnectToService registers the callbacks, so values the
		// service pushes from then on are drawn over clean labels.
		ResetTimersAndLogs(true);
		ConnectToService();
		SetAllButtons();
		TempTableDataBean tdd = m_gpx.getTempTableDataDetails();
		// Leftover detection: the service has no current track, the temp table still holds points,
		// and nothing is recording or paused. In that case the save, delete or continue dialog is
		// shown, and the delayed sensor check is skipped.
		if (mService.getCurrentIdTrack() == 0 && tdd.getNum_points() > 0 && !mService.isRecording() && !mService.isOnPause()) {
				ShowSaveLostTrackDialog(tdd);
		}
		else {
			mHandlerCheckAvailabilityOfLocalizationSensors.postDelayed(checkAvailabilityOfLocalizationSensors,800);
		}
		mService.OkBindCompleted();
		ShowCoveredDistance();
		UpdateRecordingTime();
		UpdateRecordingTimeEffective(); 
		
		// The true flag writes elevation and rhythm straight away, without going through the
		// message queue.
		CurrentTrackDataUpdate(mService.getCurrentTrackData(), true);
		// Shows the auto-pause dialog again if the service is still auto-paused with an unreliable
		// idle sensor status.
		if (mService.getLastIdleStatus() == SensorManager.SENSOR_STATUS_UNRELIABLE && mService.isOnPause() && mService.isAutoPauseEnabled()) {
			ShowAutoPause();
		}
		mService.hasLowBattery();
				

		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.d(getApplicationContext(), "ToolGPSRecorder" + m_portrait + ".onResume");
		// Removes the status notification that onPause may have posted.
		notifUtils.RemoveNotification();
		
		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// miscUtils is created here, before binding. The link callbacks and CurrentTrackDataUpdate
		// use it to format numbers.
		miscUtils = new MiscUtils(getApplicationContext());
		// The camera output path is set only when empty, so a temporary file path chosen earlier
		// is kept.
		if (PICTURE_PATH_FILE_NAME.equals(""))
			PICTURE_PATH_FILE_NAME = StorageUtils.PUBLIC_IMAGES_FOLDER + "/tmp_image.jpg";

		MyLog.d(getApplicationContext(), "ToolGPSRecorder" + m_portrait + ".onStart");
		// Binds on every start. onStop unbinds, so the two calls always come in pairs.
		BindToService();
		try {
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}
	

	private void BindToService() {
		// Bind al servizio GPS
	   Intent i=new Intent(ToolGPSRecorder.this,ServiceGPSListener.class);
	   // BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks
	   // arrive on the main thread.
	   ToolGPSRecorder.this.bindService(i, mConnection,
			   BIND_AUTO_CREATE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MyLog.d(getApplicationContext(), "ToolGPSRecorder" + m_portrait + ".onConfigurationChanged");
		// Reloading the layout throws away every label's text, so everything below writes it
		// again.
		setContentView(R.layout.tool_gpsrecorder);
		
		// Calls the base CaricaDati, not this class's override, so the service is not set up again
		// and no dialogs are shown again.
		super.CaricaDati();

		m_lu.TextView_SetText(fV(R.id.txtBici), m_descBici);
		
		if (!GoogleServicesUtils.isDeviceEligibleForV2Maps(getApplicationContext())) {
			View btnShowMap = fV(R.id.btnShowMap);
			if (btnShowMap != null) {
				btnShowMap.setEnabled(false);
			}
		}
		// This also puts the m_last* caches back to zero values. The Show and Update calls after
		// it display those defaults until the service's next callbacks send fresh values.
		ResetTimersAndLogs(true);

		ShowCoveredDistance();
		UpdateRecordingTime();
		UpdateRecordingTimeEffective(); 
		ShowSpeed();
		SetLocalizedLabels();
	
		// With a live service the button and GPS state are applied at once. Otherwise the activity
		// binds again and posts setLayoutOnConfigurationChanged to apply them later.
		if (hasService()) {
			SetAllButtons();
			mService.OkBindCompleted();
			boolean hasLowBattery = mService.hasLowBattery();
			ManageGPSStatus(mService.isGPSLocalizationSettingEnabled(), mService.isGPSFix());
			UpdateSavingTrack(mService.getCurrentIdTrack());
			CurrentTrackDataUpdate(mService.getCurrentTrackData(), true);
		}
		else {
			BindToService();
			mHandlerSetLayout.postAtTime(setLayoutOnConfigurationChanged, 500);
		}
		
	}
	
	private void SetLocalizedLabels() {
		// Any unit system other than metric gets the imperial labels.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {
			m_lu.TextView_SetText(fV(R.id.labelVelocita), getString(R.string.label_velocita));
			m_lu.TextView_SetText(fV(R.id.labelElevazioni), getString(R.string.label_elev_ucase_metri)); 
			m_lu.TextView_SetText(fV(R.id.labelRitmo), getString(R.string.label_ritmo_minuti_km_ucase)); 
		}
		else {
			m_lu.TextView_SetText(fV(R.id.labelVelocita), getString(R.string.label_velocita_miglia));
			m_lu.TextView_SetText(fV(R.id.labelElevazioni), getString(R.string.label_elev_ucase_piedi));
			m_lu.TextView_SetText(fV(R.id.labelRitmo), getString(R.string.label_ritmo_minuti_miglia_ucase));
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MyLog.d(getApplicationContext(), "ToolGPSRecorder" + m_portrait + ".onPause");
		
		// The auto-pause alert is dismissed when leaving, and a failed dismiss is only logged. The
		// field is cleared anyway, so ShowAutoPauseDialog can build a new one later.
		if (m_AutoPauseAlert != null) {
			try {
				m_AutoPauseAlert.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
			m_AutoPauseAlert = null;
		}
		// A notification appears only while recording, or while paused with a track already
		// started, so the user can come back to an active session.
		if (hasService()) {
			if (mService.isRecording()) {
				notifUtils.showNotificationAlert(
						R.drawable.icon_bar,
						getString(R.string.messagestatus_registrazione_in_corso_tocca_per_aprire));					
			}
			else
				if (mService.isOnPause() && mService.getCurrentIdTrack() > 0) {
					notifUtils.showNotificationAlert(
							R.drawable.icon_bar,
							getString(R.string.messagestatus_registrazione_in_pausa_tocca_per_aprire));
				}
			}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		MyLog.d(getApplicationContext(), "ToolGPSRecorder" + m_portrait + ".onStop");
		UnbindService();	
		
		
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Failures of unbindService are logged and not raised. The fields are cleared whatever
	 * happens, so hasService returns false afterwards, because mBinder is null.
	 */
	private void UnbindService() {
	    // Unbind from the service
	    if (mBound) {
	        try {
	        	unbindService(mConnection);
	        }
	        catch(Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
	        }
	        mBound = false;
	        mBinder = null;
	        mService = null;
	    }		
	}
	
	@Override
	   public void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Shuts the session down: stops the GPS listener, unbinds, stops the blink loop, removes the
	 * notification and sets result 99995 with the extra returnedAction. The activity finishes only
	 * when ChiudiMainMenu is true; the track-list button passes false.
	 */
	private void ScollegaServizioFinish(boolean ChiudiMainMenu) {
		if (hasService()) {
			// This branch only clears GPSActivatedHere. StopListener(true) runs whenever there is
			// a service.
			if (!mService.isGpsOnStartup() || GPSActivatedHere) {
				GPSActivatedHere = false;
			}
			mService.StopListener(true);
		}
		UnbindService();
		mHandlerSignalKo.removeCallbacks(changeSignalKoIcon);
		
		notifUtils.RemoveNotification();
		
		getIntent().putExtra("returnedAction", "saved_or_deleted");
		setResult(99995, getIntent());
		if (ChiudiMainMenu) finish();
	}
	
	/**
	 * Works only while bound and with a service. Any options saved while away are sent first, and
	 * the link callbacks are registered after that.
	 */
	public void ConnectToService() {
		MyLog.d(getApplicationContext(), "ConnectToService !");
        if (mBound) {
        	if (hasService()) {
            	
        		if (!jsonString.equals("")) {
            		MessageToast(getString(R.string.message_toast_impostazioni_salvate));
            		mService.setParameters(jsonString);
            		jsonString = "";
            	}
            	
            	mService.setLink(new LinkToGPSServiceInterfaces() {

					@Override
					public void onShowCoordinates(Location location) {
						m_lu.TextView_SetText(fV(R.id.txtLat),
								LibGPSUtils.DegreesToDMS(Double.parseDouble(miscUtils.FormatNumber(location.getLatitude(), 6, false))));
						m_lu.TextView_SetText(fV(R.id.txtLon),
								LibGPSUtils.DegreesToDMS(Double.parseDouble(miscUtils.FormatNumber(location.getLongitude(), 6, false))));
						m_lu.TextView_SetText(fV(R.id.txtAlt),
								miscUtils.FormatNumber(m_bikeSituation.GetConvertedElevationOnDouble(location.getAltitude()), 0, false) + getLabelMtFeet());
						m_lu.TextView_SetText(fV(R.id.txtAcc),
								miscUtils.FormatNumber(m_bikeSituation.GetConvertedElevationOnDouble(location.getAccuracy()), 0, false) + getLabelMtFeet());
					}
        		
					@Override
					public void onAutoPause(boolean isAutoPause) {
						if (isAutoPause)
							ShowAutoPause();
						else {
							if (m_AutoPauseAlert != null) {
								try {
									m_AutoPauseAlert.dismiss();
								}
								catch(Exception e) {
									e.printStackTrace();
									SuperExceptionHandler.LogException(getApplicationContext(), e);
								}
								m_AutoPauseAlert = null;
							}
						}
						SetAllButtons();
					}
				
					@Override
					public void onBatteryLevel(double batteryLevel) {
						// Only the display is updated here. The low-battery flag returned by
						// hasLowBattery is not used.
						hasLowBattery(batteryLevel);
					}
				
					@Override
					public void onCoveredDistanceMetres(float distanceMetres) {
						if (m_globals.getUnitSystem() == LibConstants.SISTEMA_METRICO_DECIMALE) {
							if (distanceMetres > 999.9f) {
								m_lastCoveredDistance = miscUtils.FormatNumber(
										distanceMetres / 1000f,1, false) + getString(R.string.label_km);
							}
							else {
								m_lastCoveredDistance = miscUtils.FormatNumber(
										distanceMetres,1, false) + getString(R.string.label_metri);
							}
						}
						else {
							float singleDist = (float)m_bikeSituation.GetConvertedElevationOnDouble(distanceMetres);
							if (singleDist > 999.9f) {
								m_lastCoveredDistance = miscUtils.FormatNumber(
										singleDist / 5280.0f,1, false) + getString(R.string.label_miglia_short);
							}
							else {
								m_lastCoveredDistance = miscUtils.FormatNumber(
										singleDist,1, false) + getString(R.string.label_piedi);
							}
						}
						ShowCoveredDistance();
					}

					@Override
					public void onUpdateRecordingTime(long startTime, long endTime) {
						m_lastRecordingTime = LibGPSUtils.getDuration(startTime, endTime);
						UpdateRecordingTime();
					}

					@Override
					public void onUpdateRecordingTimeEffective(long startTime, long endTime) {
						m_lastRecordingTimeEffective = LibGPSUtils.getDuration(startTime, endTime);
						UpdateRecordingTimeEffective();
					}

					@Override
					public void onCurrentSpeed(double speed) {
						// Speed goes through the distance conversion as a BigDecimal and is shown
						// with one decimal.
						m_lastSpeed = "" + miscUtils.FormatNumber(m_bikeSituation.GetConvertedDistanceOnDouble(new BigDecimal(speed)), 1, false);
						ShowSpeed();
					}

					@Override
					public void onAverageSpeed(double speed) {
					}
				
					@Override
					public void onDialogRecordingStarted() {
						ShowOneButtonDialog(
								getString(R.string.dialog_registrazione_gps_partita), 
								getString(R.string.buttons_ok));					
					}
					
					@Override
					public void onDialogTooLowBattery() {
						ShowOneButtonDialog(
								getString(R.string.dialog_batteria_livello_basso), 
								getString(R.string.buttons_ok));
					}
				
					@Override
					public void onLastLiveSentIdTrack(int idTrack) {
					}
								
					@Override
					public void onLogSavingTrack(int idTrack) {
						UpdateSavingTrack(idTrack);
					}
					
					@Override
					public void onManageGPSStatus(boolean islocalizationOn,
							boolean isFix) {
						ManageGPSStatus(islocalizationOn, isFix);
					}
		
					@Override
					public void onMessageToastNoSignal() {
						// With the location setting off, the user is sent to the settings dialog.
						// Otherwise the user is asked whether to record without a fix: yes starts
						// recording and skips 6 locations in DialogPressedButtonOk, no stops
						// recording in DialogPressedButtonCancel.
						if (!mService.isGPSLocalizationSettingEnabled())
							ShowTwoButtonsDialog(
								getString(R.string.dialog_localizzazione_non_disponibile), 
								getString(R.string.buttons_ok), getString(R.string.buttons_chiudi),
								DIALOG_OPEN_GPS_SETTINGS);
						else
							ShowTwoButtonsDialog( 
									getString(R.string.dialog_satelliti_non_agganciati_vuoi_lo_stesso_iniziare), 
									getString(R.string.buttons_si), getString(R.string.buttons_no),
									DIALOG_MANCA_SEGNALE_VUOI_REGISTRARE_LO_STESSO);
							
					}
		
					@Override
					public void onResetTimersAndLog() {
						// The reset goes through PostMessage, so it runs later in
						// onMessageReceived and not inside this callback.
						PostMessage(MESSAGE_RESET_TIMERS);					
					}
						
					@Override
					public void onSatellitesListChanged(int satsFixed, int satsTotal) {
						UpdateSatelliteStatus(satsFixed, satsTotal);
					}
		
					@Override
					public void SetAutoRecorderButton(boolean isRunning) {
					}
		
					@Override
					public void AutoRecorderStarted() {
						SetAllButtons();
					}
		
					@Override
					public void onCurrentTrackDataUpdate(TrackFilterResult rs) {
						// The false flag sends the label update through PostMessage.
						CurrentTrackDataUpdate(rs, false);
					}
		
					@Override
					public void onScreenOn(boolean onPause) {
						// Bracketed track data is added only once the distance is no longer zero,
						// that is, when it does not start with "0.0". The elevation tags become
						// spaces and the result is trimmed: "<b>+12</b>/<b>-5</b>" becomes "+12 /
						// -5".
						String trackData = m_lastCoveredDistance.startsWith("0.0")?
								"":" [ " + m_lastCoveredDistance + " " + m_lastRecordingTime + " " + m_lastElevations.replaceAll("<b>", " ").replaceAll("</b>"," ").trim() + " ]";
						String msg = getString(onPause? 
								R.string.messagestatus_registrazione_in_pausa_tocca_per_aprire:
								R.string.messagestatus_registrazione_in_corso_tocca_per_aprire) + 
								trackData;
						notifUtils.showNotificationAlert(
								R.drawable.icon_bar,
								msg);
						
					}

					@Override
					public void onSatellitesNotDetected() {
						// The satellites dialog is shown only when no other two-button dialog is
						// open, so it never replaces one.
						if (m_alert_2buttons == null) {
							ShowTwoButtonsDialog( 
									getString(R.string.dialog_problema_satelliti_disattiva_riattiva), 
									getString(R.string.buttons_opzioni_gps), getString(R.string.buttons_chiudi),
									DIALOG_CODE_SATELLITI_NON_TROVATI);
						}
					}

					@Override
					public void tryCloseNotFoundSatsDialog() {
						// The open two-button dialog is closed only when it is the satellites
						// dialog, checked through the current dialog code.
						if (m_currentDialogcode == DIALOG_CODE_SATELLITI_NON_TROVATI)
							if (m_alert_2buttons != null) {
								try {
									m_alert_2buttons.dismiss();
									m_alert_2buttons = null;
								} catch (Exception e) {
									e.printStackTrace();
									SuperExceptionHandler.LogException(getApplicationContext(), e);
								}
								
							}
					}

            		});
            	// Called after the link is in place, so the results of the satellite check can
            	// come back through the callbacks registered above.
            	if (hasService())
            		mService.setHasSatellitesCheck();

            	
            }

        }
	}
	
	/**
	 * The single auto-pause alert. ShowAutoPauseDialog builds one only when this is null. The
	 * dialog's button, onPause and onAutoPause(false) all set it back to null.
	 */
	AlertDialog m_AutoPauseAlert = null;
	/**
	 * Besides the dialog, the speed label is set to zero, because no speed update is expected
	 * while paused.
	 */
	private void ShowAutoPause() {
		ShowAutoPauseDialog(getString(R.string.dialog_pausa_auto_on), getString(R.string.buttons_nascondi));
		// mostro velocita zero
		m_lu.TextView_SetText(fV(R.id.txtVelocita), "0.0");
	}

	/**
	 * A null result gives "+0", "-0" and "-". The imperial system uses the per-mile rhythm, every
	 * other system the per-km one. The flag only chooses between an immediate and a posted label
	 * update. The graph is drawn whenever the result is non-null and the layout has a graph
	 * holder.
	 */
	private void CurrentTrackDataUpdate(TrackFilterResult rs, boolean drawGraph) {

		String sElevations="+0", sElevations_neg= "-0", sRitmo = "-";
		if (rs != null) {

			sElevations = "+" + miscUtils.FormatNumber(
					m_bikeSituation.GetConvertedElevationOnDouble(rs.getDislivello_positivo()), 0, false);

			sElevations_neg = "-" + miscUtils.FormatNumber(
					m_bikeSituation.GetConvertedElevationOnDouble(rs.getDislivello_negativo()), 0, false);

			sRitmo = m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE ? rs.getRitmoMi() : rs.getRitmoKm(); 
		}

		m_lastElevations = "<b>" + sElevations + "</b>/<b>" + sElevations_neg + "</b>";
		m_lastRhythm = "<b>" + sRitmo + "</b>";



		UpdateCurrentTrackData(drawGraph);

		// Not every layout has a graph holder, so the graph is drawn only where fV finds one.
		if (rs != null && fV(R.id.graphHolder) != null) {
			// disegno il grafico
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LinearLayout placeHolder = (LinearLayout)fV(R.id.graphHolder);

					GpxUtils gpxLi = new GpxUtils(m_db);
					ArrayList<Location> gpslocArrayLi = gpxLi.getTmpLocationsArray(getApplicationContext());
					
					// Only the newest 1000 points are kept by removing from the front, e.g. 1250
					// points lose the first 250.
					while (gpslocArrayLi.size() > 1000)
						gpslocArrayLi.remove(0);
					
					m_lu.ShowGraph(
							getApplicationContext(), 
							gpslocArrayLi, 
							placeHolder, 
							rs.getMaxele(),
							rs.getMinele(),
							true);
					
				}
			});

		}

	}

	/**
	 * false posts MESSAGE_UPDATE_CURRENT_TRACK_DATA, and onMessageReceived then calls this method
	 * again with true. The views are checked for null because some layouts leave them out.
	 */
	private void UpdateCurrentTrackData(boolean updateNow) {
		if (updateNow) {
			// aggiorno elevazioni e ritmo
			View txtElevations = fV(R.id.txtElevations);
			if (txtElevations != null)
				m_lu.TextView_SetText(txtElevations, m_lastElevations);
			View txtRitmo = fV(R.id.txtRitmo);
			if (txtRitmo != null)
				m_lu.TextView_SetText(txtRitmo, m_lastRhythm);
		}
		else
			PostMessage(MESSAGE_UPDATE_CURRENT_TRACK_DATA);
	}

	/**
	 * -1 means unknown and is shown as "-". UpdateGPSStatus passes -1 for both counts when the GPS
	 * is off.
	 */
	private void UpdateSatelliteStatus(int satsFixed, int satsTotal) {
		m_lu.TextView_SetText(fV(R.id.txtSatTot), 
				satsTotal == -1 ? "-" : (satsTotal + "")); 
		m_lu.TextView_SetText(fV(R.id.txtSatFix), 
				satsFixed == -1 ? "-" : (satsFixed + "")); 
	}

	private void UpdateSavingTrack(int idTrack) {
		// Ids of 0 or less leave the label unchanged.
		if (idTrack > 0) {
			String savedPoints =
					getString(R.string.label_salvo_punto) + 
					" " + idTrack;
			MyLog.d(getApplicationContext(), savedPoints);
			m_lu.TextView_SetText(fV(R.id.labelTick1), savedPoints); 
		}
	}
	
	private void ShowCoveredDistance() {
		m_lu.TextView_SetText(fV(R.id.txtDistanzaPercorsa), m_lastCoveredDistance);
	}
	
	private void UpdateRecordingTime() {
		m_lu.TextView_SetText(fV(R.id.txtTempoRegistrazione), m_lastRecordingTime);
	}
	
	private void UpdateRecordingTimeEffective() {
		// This view is missing from some layouts, so it is checked for null.
		View txt = fV(R.id.txtTempoRegistrazioneEffettiva);
		if (txt != null)
			m_lu.TextView_SetText(txt, m_lastRecordingTimeEffective);
	}
	
	private void ShowSpeed() {
		m_lu.TextView_SetText(fV(R.id.txtVelocita), m_lastSpeed);
	}
	
	/**
	 * Puts both the labels and the m_last* caches back to zero values and clears the graph. Only
	 * the true flag also clears latitude, longitude, altitude, accuracy and speed, which
	 * CleanTrack and the posted reset do not pass.
	 */
	private void ResetTimersAndLogs(boolean resetLocalization) {
			

		m_lu.TextView_SetText(fV(R.id.txtTempoRegistrazione), "00:00:00"); 
		View txt = fV(R.id.txtTempoRegistrazioneEffettiva);
		if (txt != null)
			m_lu.TextView_SetText(txt, "00:00:00"); 
		
		m_lu.TextView_SetText(fV(R.id.txtDistanzaPercorsa), "0.0" + getLabelMtFeet()); 
		
		m_lu.TextView_SetText(fV(R.id.txtVelocita), "0.0"); 
		m_lu.TextView_SetText(fV(R.id.labelTick1), "");
		if (resetLocalization)
			ResetLocalizationLabels();
		
		m_lastCoveredDistance = "0.0" + getLabelMtFeet(); 
		m_lastRecordingTime = "00:00:00"; 
		m_lastRecordingTimeEffective = "00:00:00"; 
		m_lastSpeed = "0.0"; 
		
		m_lastElevations = "<b>+0</b>/<b>-0</b>"; 
		m_lastRhythm = "<b>-</b>";
		
		View txtElevations = fV(R.id.txtElevations);
		if (txtElevations != null)
			m_lu.TextView_SetText(txtElevations, m_lastElevations);
		View txtRitmo = fV(R.id.txtRitmo);
		if (txtRitmo != null)
			m_lu.TextView_SetText(txtRitmo, m_lastRhythm);
		
		// Pulisco il grafico
		if (fV(R.id.graphHolder) != null) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LinearLayout placeHolder = (LinearLayout)fV(R.id.graphHolder);
					m_lu.RemoveGraph(placeHolder);
					
				}
			});
		}

	}
	
	private void ResetLocalizationLabels() {
		m_lu.TextView_SetText(fV(R.id.txtLat), ""); 
		m_lu.TextView_SetText(fV(R.id.txtLon), ""); 
		m_lu.TextView_SetText(fV(R.id.txtAlt), ""); 
		m_lu.TextView_SetText(fV(R.id.txtAcc), ""); 
		// The speed cache is reset as well, so ShowSpeed shows 0.0 rather than a stale value.
		m_lastSpeed = "0.0";
		ShowSpeed();
	}

	/**
	 * Record button: pause image while recording; otherwise record when the location setting is on
	 * and there is a fix, waiting when it is on without a fix, disabled when it is off. Save
	 * button: stop image during recording or pause, disk image otherwise. It is visible when
	 * paused, hidden while recording or when there is no current track, visible otherwise.
	 * Example: idle with current track 7 gives a visible disk button and a visible cancel button.
	 */
	private void SetAllButtons() {
		if (hasService()) {
			ImageButton btnRec = (ImageButton)fV(R.id.btnRecordOrPause);
			btnRec.setImageDrawable(
					getResources().getDrawable(
							mService.isRecording()?R.drawable.button_pause:
								mService.isGPSLocalizationSettingEnabled()?
											mService.isGPSFix()?
												R.drawable.button_record:
												R.drawable.button_waiting:
												R.drawable.button_disabled));
			
			ImageButton btnSave = (ImageButton)fV(R.id.btnSalva);
			btnSave.setImageDrawable(
					getResources().getDrawable(
							!mService.isRecording() && !mService.isOnPause()?
									R.drawable.disk_save:
									R.drawable.button_stop));
			
			btnSave.setVisibility(mService.isOnPause()?View.VISIBLE:
				(mService.isRecording() 
					|| mService.isOnPause()
					|| mService.getCurrentIdTrack() <= 0
					)?ImageView.INVISIBLE:
						ImageView.VISIBLE);
			
			// Cancel is offered only when the session is idle and a track id exists, the same
			// state in which BackPressed asks to save or delete.
			ImageButton btnCancel = (ImageButton)fV(R.id.btnCancella);
			btnCancel.setVisibility(
					!mService.isRecording() 
					&& !mService.isOnPause()
					&& mService.getCurrentIdTrack()>0?
					ImageView.VISIBLE:
						ImageView.INVISIBLE);
			
			// durante la registrazione disabilito l'elenco tracce
			ImageButton btnTracce = (ImageButton)fV(R.id.btnElencoTracce);
			if (btnTracce != null)
				btnTracce.setEnabled(
						!mService.isRecording() 
						&& !mService.isOnPause()
					);
				
			
		}
	}

	/**
	 * Maps to UpdateGPSStatus states: setting off is disabled whatever the fix; on with a fix is
	 * with-location; on without a fix is no-location.
	 */
	private void ManageGPSStatus(boolean islocalizationOnBool, boolean isFix) {
		if (islocalizationOnBool) {
			if (isFix)
				UpdateGPSStatus(GPS_ENABLED_WLOCATION);
			else
				UpdateGPSStatus(GPS_ENABLED_NOLOCATION);
		}
		else
			UpdateGPSStatus(GPS_DISABLED);

	}

	/**
	 * The record button image is changed only when the session is idle, because while recording or
	 * paused it shows the pause image set by SetAllButtons. Disabled and with-location stop the
	 * blink loop. No-location shows frame 1 at once and starts the loop with frame 2 due after 1
	 * s, unless the loop is already running.
	 */
	private void UpdateGPSStatus(int status) {
		ImageView imgGps = (ImageView)fV(R.id.imgGpsStatus);
		Drawable draw = null;
		switch(status) {
		case GPS_DISABLED:
			mHandlerSignalKoRunning = false;
			mHandlerSignalKo.removeCallbacks(changeSignalKoIcon);
			draw = getResources().getDrawable(R.drawable.gps_disabled);
			if (hasService() && !mService.isRecording() && !mService.isOnPause())
				((ImageView)fV(R.id.btnRecordOrPause))
				.setImageDrawable(getResources().getDrawable(R.drawable.button_disabled));
			// Without location the coordinates are blank and the satellite counts show "-".
			ResetLocalizationLabels();
			UpdateSatelliteStatus(-1, -1);
			break;
		case GPS_ENABLED_NOLOCATION:
			draw = drawNoSig1;
			if (!mHandlerSignalKoRunning) {
				mHandlerSignalKoRunning = true;
				// Imposto qual'è la prossima immagine
				m_curKoIcon = 2;
				mHandlerSignalKo.postDelayed(changeSignalKoIcon,1000);
			}
			if (hasService() && !mService.isRecording() && !mService.isOnPause())
				((ImageView)fV(R.id.btnRecordOrPause))
				.setImageDrawable(getResources().getDrawable(R.drawable.button_waiting));
			ResetLocalizationLabels();
						  
			break;
		case GPS_ENABLED_WLOCATION:
			mHandlerSignalKoRunning = false;
			mHandlerSignalKo.removeCallbacks(changeSignalKoIcon);
			draw = getResources().getDrawable(R.drawable.gps_signal_ok);
			if (hasService() && !mService.isRecording() && !mService.isOnPause())
				((ImageView)fV(R.id.btnRecordOrPause))
				.setImageDrawable(getResources().getDrawable(R.drawable.button_record));
			 
			break;
		}
		imgGps.setImageDrawable(draw);
	}
	
	/**
	 * Returns true below 5%. The text turns red at 10% or below. Icon bands: above 80 full, above
	 * 60, 40, 20, 10 and 5 the matching level, else empty. The text drops the decimals without
	 * rounding: 55.7 gives "55%" with the 60-percent icon. Exactly 5 gives the empty icon but
	 * returns false. Any exception returns false.
	 */
	private boolean hasLowBattery(double batteryLevel) {
		try {
			ImageView imgBatt = (ImageView)fV(R.id.imgBatt);
			boolean bret = batteryLevel < 5;
			TextView txtBat = (TextView)fV(R.id.txtBat);
			if (batteryLevel <= 10) {
				txtBat.setTextColor(getResources().getColor(R.color.red));
			}
			else {
				txtBat.setTextColor(getResources().getColor(R.color.dashboard_text_color));
			}
			Drawable draw;
			if (batteryLevel > 80)
				draw = getResources().getDrawable(R.drawable.battery_full);
			else
				if (batteryLevel > 60)
					draw = getResources().getDrawable(R.drawable.battery_80percent);
				else
					if (batteryLevel > 40)
						draw = getResources().getDrawable(R.drawable.battery_60percent);
					else
						if (batteryLevel > 20)
							draw = getResources().getDrawable(R.drawable.battery_40percent);
						else
							if (batteryLevel > 10)
								draw = getResources().getDrawable(R.drawable.battery_20percent);
							else
								if (batteryLevel > 5)
									draw = getResources().getDrawable(R.drawable.battery_10percent);
								else
									draw = getResources().getDrawable(R.drawable.battery_empty);

			String sLevel = batteryLevel + "";
			if (sLevel.indexOf(".") != -1)
				sLevel = sLevel.substring(0,sLevel.indexOf("."));

			m_lu.TextView_SetText(txtBat, sLevel + "%");

			imgBatt.setImageDrawable(draw);
			return bret;
		}
		catch(Exception e){
			// non faccio nulla
		}
		return false;
	}
	
	/**
	 * Pause (DIALOG_CHIEDI_PAUSA) is StopRecording(true) followed by setOnPause(true). Stop
	 * (DIALOG_VUOI_INTERROMPERE_REGISTRAZIONE) is StopRecording(false) with the pause flag
	 * cleared. DIALOG_CODE_MAPPA_GOOGLE opens the saved-track dialog, and its OK button then comes
	 * back here as DIALOG_TRACCIA_SALVATA_VEDI_MAPPA to open the map.
	 */
	@Override
	public void DialogPressedButtonOk(int msg) {
		super.DialogPressedButtonOk(msg);
		switch (msg) {
		case DIALOG_TRACCIA_SALVATA_VEDI_MAPPA:
			ApriGoogleMap(true);
			break;
		case DIALOG_OPEN_GPS_SETTINGS:
			OpenGPSOptions();
			break;
		case DIALOG_CHIEDI_PAUSA:
			if (hasService()) {
				mService.StopRecording(true);
				mService.setOnPause(true);
				
			}
			SetAllButtons();
			break;
		case DIALOG_VUOI_INTERROMPERE_REGISTRAZIONE:
			mService.StopRecording(false);
			mService.setOnPause(false);
			SetAllButtons();
			break;
		case DIALOG_CODE_MAPPA_GOOGLE:
			ShowTwoButtonsDialog(
					getString(R.string.message_toast_traccia_salvata),
					getString(R.string.label_vedi_su_mappa),
					getString(R.string.buttons_chiudi),
					DIALOG_TRACCIA_SALVATA_VEDI_MAPPA);
		 	break;
		case DIALOG_CODE_SATELLITI_NON_TROVATI:
			OpenGPSOptions();
			break;
		case DIALOG_MANCA_SEGNALE_VUOI_REGISTRARE_LO_STESSO:
			if (hasService()) {
				// Salto i punti non attendibili
				mService.setSkipLocations(6);
				
				// Starts the recording in this path even without a fix. The 6 skipped locations
				// are set first so that they apply from the start.
				mService.StartRecording(true, false, true);
				SetAllButtons();
			}
		 	break;
		case DIALOG_EMPTY_TRACK:
			CleanTrack();
			break;
		
		}
	}

	/**
	 * Empties the temp track table, clears the service's recording variables and flags, and resets
	 * the display while keeping the coordinate labels.
	 */
	private void CleanTrack() {
		m_gpx.CleanTempTrack();
		if (hasService()) {
			mService.ClearRecVariables();
			mService.setIsRecording(false);
			mService.setOnPause(false);
			SetAllButtons();
		}
		MessageToast(
				getString(R.string.message_toast_traccia_cancellata));
		ResetTimersAndLogs(false);
		FlurryUtils.flurryOnEvent("track_cleaned", null);
	}
	
	/**
	 * Continues a leftover or interrupted track: StartRecording(false) skips the low-battery
	 * prompt and the stored bike update, and uses the three-argument service start.
	 */
	private void ResumeTrack() {

		StartRecording(false);

	}

	/**
	 * Shows a progress dialog and then runs SaveTrackTask with the name and the service's low-pass
	 * level, or 10.0 without a service. One completion callback is chosen: recovery logs an event
	 * and then goes through the normal handling; low battery resets quietly on success and does
	 * nothing on failure; normal shows the saved dialog or an error toast. Every callback closes
	 * the progress dialog first.
	 */
	private void SaveTrack(boolean hasRecovery, boolean isForLowBattery, String trackName) {
		// provo a salvare la track
		m_window = this.getWindow();
		ShowSimpleProgressDialog();
		SaveTrackTask task = new SaveTrackTask(getApplicationContext());
		task.setTrackName(trackName);
		task.setLowPassFilterLevel(hasService()?mService.getLowPassFilterLevel():10.0);
		if (hasRecovery) {
			task.setTaskEnded(new TaskEnded() {

				@Override
				public void onTaskEnded(ResultBean result) {
					CloseSimpleProgressDialog();
					GestioneEsitoRecupero(result);

				}
			});
		}
		else
			if (isForLowBattery) {
				task.setTaskEnded(new TaskEnded() {

					@Override
					public void onTaskEnded(ResultBean result) {
						CloseSimpleProgressDialog();
						if (result.isOk()) {
							PostMessage(MESSAGE_RESET_TIMERS);
							if (hasService()) {
								mService.ClearRecVariables();
								mService.setIsRecording(false);
								mService.setOnPause(false);
								SetAllButtons();
							}
						}

					}
				});
			}
			else	
				task.setTaskEnded(new TaskEnded() {

					@Override
					public void onTaskEnded(ResultBean result) {
						CloseSimpleProgressDialog();
						GestioneEsitoSalvataggio(result);

					}
				});
		task.execute(100);
	}

	/**
	 * Same as the normal handling, with an extra analytics event when the recovery save succeeds.
	 */
	private void GestioneEsitoRecupero(ResultBean result){ 
		if (result.isOk())
			FlurryUtils.flurryOnEvent("track_recovery", null);
		GestioneEsitoSalvataggio(result);
	}


	
	@Override
	protected void onMessageReceived(int msg) {
		super.onMessageReceived(msg);
		switch(msg) {
			case MESSAGE_RESET_TIMERS:
				ResetTimersAndLogs(false);
				break;
			case MESSAGE_UPDATE_CURRENT_TRACK_DATA:
				UpdateCurrentTrackData(true);
				break;
				
			case SHARE_ON_SOCIAL:
				CloseSimpleProgressDialog();
				// Each share case closes the progress dialog and hands the processed file path to
				// the sender.
				facebookFileName = m_fileAndPath;
				SendMyPositionFacebook();
				break;
			case SHARE_ON_WHATSAPP:
				CloseSimpleProgressDialog();
				whatsAppFileName = m_fileAndPath;
				SendMyPositionWhatsApp();
				break;
			case SHARE_ON_EMAIL:
				CloseSimpleProgressDialog();
				emailAttachmentBean = new EmailAttachmentBean();
				emailAttachmentBean.setContentType(EmailAttachmentBean.DetectImageContentType(m_fileAndPath));
				// The path is split at its last '/': "/a/b/c.jpg" gives the folder "/a/b/" and the
				// name "c.jpg".
				emailAttachmentBean.setFilePath(m_fileAndPath.substring(0,m_fileAndPath.lastIndexOf("/") + 1));
				emailAttachmentBean.setFileName(m_fileAndPath.substring(m_fileAndPath.lastIndexOf("/") + 1));
				SendMyPositionEmail();
				break;
			// Starts the intro balloons. Waypoint, position, map and record are tried in that
			// order, and the first one that CreateBalloon returns non-null is shown. Portrait
			// aligns each balloon below its button and landscape to the right, except the record
			// balloon, which gets its own arrow orientation and is aligned above or to the left.
			case 12123213:
				// mostro i balloon dell'introduzione, uno alla volta
				SetBalloonOffsetOrientation();
				offset = CustomActivity.ArrowOffset.middle;
				
				// aggiungi waypoint
				balloonWa = CreateBalloon(
						balloonWa,
						"registratoreAggiungiWaypoint",
						getString(R.string.balloon_aggiungi_waypoint),
						orientation, offset
						);
				if (balloonWa != null) {
					if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
						balloonWa.showAlignBottom(fV(R.id.btnWayPoint));
					else
						balloonWa.showAlignRight(fV(R.id.btnWayPoint));
				}
				else {

					// butta me in SOS
					balloonPo = CreateBalloon(
							balloonPo,
							"registratoreInviaPosizione",
							getString(R.string.balloon_invia_posizione),
							orientation, offset
							);
					if (balloonPo != null) {
						if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
							balloonPo.showAlignBottom(fV(R.id.btnSos));
						else
							balloonPo.showAlignRight(fV(R.id.btnSos));
					}
					else {

						// mostra mappa
						balloonMa = CreateBalloon(
								balloonMa,
								"registratoreMostraMappa",
								getString(R.string.balloon_mostra_mappa),
								orientation, offset
								);
						if (balloonMa != null) {
							if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
								balloonMa.showAlignBottom(fV(R.id.btnShowMap));
							else
								balloonMa.showAlignRight(fV(R.id.btnShowMap));
						}
						else {
							
							if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
								orientation = ArrowOrientation.BOTTOM;
							else
								orientation = ArrowOrientation.RIGHT;
							// Registra
							balloonRe = CreateBalloon(
									balloonRe,
									"registratoreRegistraOPausa",
									getString(R.string.balloon_record_or_pause),
									orientation, offset
									);
							if (balloonRe != null) {
								if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
									balloonRe.showAlignTop(fV(R.id.btnRecordOrPause));
								else
									balloonRe.showAlignLeft(fV(R.id.btnRecordOrPause));
							}
						}
					}
				}
				break;
				
			}
	}
	
	/**
	 * The four intro balloons. onBalloonClick moves the chain on: clicking one destroys it and
	 * creates the next, waypoint to position to map to record, and the record balloon ends the
	 * chain.
	 */
	Balloon balloonWa = null, balloonPo = null, balloonMa = null, balloonRe = null;
	@Override
	public void onBalloonClick(View v) {
		 super.onBalloonClick(v);
		 SetBalloonOffsetOrientation();
		 offset = CustomActivity.ArrowOffset.middle;
		 if (GetBalloonCode(v).equals("registratoreAggiungiWaypoint")) {

			 DestroyBalloons(balloonWa, true);
			 
				// butta me in SOS
				balloonPo = CreateBalloon(
						balloonPo,
						"registratoreInviaPosizione",
						getString(R.string.balloon_invia_posizione),
						orientation, offset
						);
				if (balloonPo != null) {
					if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
						balloonPo.showAlignBottom(fV(R.id.btnSos));
					else
						balloonPo.showAlignRight(fV(R.id.btnSos));
				}

			
		 }
		 else
			 if (GetBalloonCode(v).equals("registratoreInviaPosizione")) {

				 DestroyBalloons(balloonPo, true);
				// mostra mappa
				balloonMa = CreateBalloon(
						balloonMa,
						"registratoreMostraMappa",
						getString(R.string.balloon_mostra_mappa),
						orientation, offset
						);
				if (balloonMa != null) {
					
					if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
						balloonMa.showAlignBottom(fV(R.id.btnShowMap));
					else
						balloonMa.showAlignRight(fV(R.id.btnShowMap));
				}
				
			 }
		 else
			 if (GetBalloonCode(v).equals("registratoreMostraMappa")) {
				 
				 DestroyBalloons(balloonMa, true);
				 if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
						orientation = ArrowOrientation.BOTTOM;
					else
						orientation = ArrowOrientation.RIGHT; 
					// Registra
					balloonRe = CreateBalloon(
							balloonRe,
							"registratoreRegistraOPausa",
							getString(R.string.balloon_record_or_pause),
							orientation, offset
							);
					if (balloonRe != null) {
						if (CURRENT_ORIENTATION == Configuration.ORIENTATION_PORTRAIT)
							balloonRe.showAlignTop(fV(R.id.btnRecordOrPause));
						else
							balloonRe.showAlignLeft(fV(R.id.btnRecordOrPause));
					}
			 }
		else
			 if (GetBalloonCode(v).equals("registratoreRegistraOPausa")) {
				 
				 DestroyBalloons(balloonRe, true);
			 }
	}

	/**
	 * On success a timer reset is posted, the service's recording state is cleared and the
	 * saved-track dialog with a map option is shown. On failure only the task's message is shown
	 * as a toast.
	 */
	private void GestioneEsitoSalvataggio(ResultBean result){ 
		if (result.isOk()) {
			PostMessage(MESSAGE_RESET_TIMERS);
			if (hasService()) {
				mService.ClearRecVariables();
				mService.setIsRecording(false);
				mService.setOnPause(false);
				SetAllButtons();
				
			}
			ShowTwoButtonsDialog(
					getString(R.string.message_toast_traccia_salvata),
					getString(R.string.label_vedi_su_mappa),
					getString(R.string.buttons_chiudi),
					DIALOG_TRACCIA_SALVATA_VEDI_MAPPA);
		}
		else
			MessageToast(
					result.getMessage());
	}
	
	/**
	 * Opens the map for the newest track of the current bike: highest id_track, first row.
	 * Distance is cut to three decimals without rounding, e.g. 12.34567 km gives 12345.67, then
	 * 12345, then 12.345. The gain keeps only the whole part. The duration is "-" when the start
	 * timestamp is 0 or less.
	 */
	private void ApriGoogleMap(boolean backToDash) {
    	Bundle b = new Bundle();
    	b.putString("ID_BIKE", m_idBici);
    	b.putString("DescBike", m_descBici);
    	b.putString("FromRecorder", "true");
    	// altri dati della traccia
		ArrayList<Hashtable<String, String>> arrRet = m_db.FastExecuteQuery("select id_track, name,distance_km,elevpos,start_time_ts,end_time_ts from GpsTrkTesta where id_bici = " + m_idBici + " order by id_track desc");
		Hashtable<String, String> item = arrRet.get(0); 
		b.putString("IdTrack", item.get("id_track"));
		b.putString("NameTrack", item.get("name"));
		
		double dist = new BigDecimal(item.get("distance_km")).multiply(new BigDecimal(1000)).longValue() / 1000d;
		BigDecimal dislPos = new BigDecimal(item.get("elevpos"));
		String sGain = m_bikeSituation.GetConvertedElevationOnString(dislPos.longValue()) + " " + getLabelMtFeet();
		b.putString("MILEAGE", m_bikeSituation.GetConvertedDistanceOnString(dist) + " " + getLabelKmMiles());
		b.putString("GAIN", "+ " + sGain);
		String sDur = Long.parseLong(item.get("start_time_ts")) > 0L?
				GpxUtils.getDuration(
				Long.parseLong(item.get("start_time_ts")), 
				Long.parseLong(item.get("end_time_ts")))
				:"-";
		b.putString("DURATION", sDur);
        StartActivity(VediTracciaSuMappaV2.class, VediTracciaSuMappaV2Portrait.class, b);
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key returns whatever BackPressed decides, and the menu key opens the
			// options.
			bRet = BackPressed();
			break;
			case KeyEvent.KEYCODE_MENU:
				MostraOpzioni();
				bRet = true;
				break;
			default:
				bRet = super.onKeyDown(keyCode, event);
				break;
		}
		return bRet;
	}
	
	/**
	 * Refuses to close, with a toast, while an unsaved idle track exists or while recording or
	 * paused. Otherwise it disconnects the service and finishes. Without a service it returns true
	 * and does nothing else.
	 */
	private boolean BackPressed() {
		if (hasService()) {
			if (mService.getCurrentIdTrack() > 0 && 
					!mService.isRecording() && !mService.isOnPause()) {
				MessageToast(
					getString(R.string.message_toast_devi_salvare_o_cancellare_la_traccia));
				return false;
			}
			else
			if (mService.isRecording() || mService.isOnPause()) {
				MessageToast(
						getString(R.string.message_toast_impossibile_chiudere_durante_registrazione)
						);
				return false;
			}
			else {
				ScollegaServizioFinish(true);
				
			}
		}

		return true;
		
	}
	
	/**
	 * Sends the service's current settings as a string. The options screen answers with resultCode
	 * 34, which onActivityResult stores in jsonString.
	 */
	private void MostraOpzioni() {
		if (hasService()) {
			Bundle b = new Bundle();
			b.putString("OPTIONS", mService.GetSettings().toString());
			StartActivityForResult(ToolGPSRecorderOpzioni.class,
					ToolGPSRecorderOpzioniPortrait.class, b, 0);
		}
	}
	
	private String facebookFileName = "", whatsAppFileName = "";
	private String m_fileAndPath = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
         super.onActivityResult(requestCode, resultCode, data);  
	   if (resultCode == 34) {
		   	jsonString = data.getExtras().getString("OPTIONS");
	   }
	   else 
         if (requestCode == RESULT_LOAD_IMAGE  
                 && resultCode == RESULT_OK && null != data) {  
        	 Cursor cursor = null;
        	 try {
	             Uri selectedImage = data.getData();  
	             String[] filePathColumn = { MediaStore.Images.Media.DATA };  
	             cursor = getContentResolver().query(selectedImage,  
	                     filePathColumn, null, null, null);  
	             cursor.moveToFirst();  
	  
	             int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
	             // The path is read from the MediaStore DATA column of the chosen image. A path
	             // starting with http is refused, because only local files can be copied.
	             String picturePath = cursor.getString(columnIndex);
	      
				if (picturePath.toLowerCase().startsWith("http")) {
					MessageToast(getString(R.string.dialog_ammessi_solo_files_locali));
				}
	             
				else {
					m_fileAndPath = picturePath;
	                SendPositionWithPicture();
				}
        	 }
        	 catch(Exception e){ 
    		        e.printStackTrace();
    				SuperExceptionHandler.LogException(getApplicationContext(), e);
    				MessageToast(
    						getString(R.string.message_toast_salvataggio_dati_non_riuscito));
        	 }
        	 finally {
        		 // The cursor is closed on every path, including when the lookup throws.
        		 if (cursor != null) cursor.close();
        	 }
         }
         else 
         if (resultCode == -1) {
        	 m_fileAndPath = PICTURE_PATH_FILE_NAME;
             SendPositionWithPicture();
         }
         else
        	if (resultCode == 101123) {
        		CaricaDati();
        	}
	            else  
			if (resultCode == 201123) {
				String filePath = (String)data.getExtras().get("RESULT_PATH");
				try {
					m_fileAndPath = filePath;
					SendPositionWithPicture();
				} catch (Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
					MessageToast(
							getString(R.string.message_toast_salvataggio_dati_non_riuscito));
				}

			}
      }
    
	private void OpenGPSOptions() {
		Intent intent = new Intent(
				 Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);

	}

	@Override
	public void DialogPressedButtonCancel(int curDialogCode) {
		super.DialogPressedButtonCancel(curDialogCode);
		switch(curDialogCode) {
		case DIALOG_MANCA_SEGNALE_VUOI_REGISTRARE_LO_STESSO:
			if (hasService()) {
				mService.StopRecording(false);
				SetAllButtons();
			}
			
			break; 

		}
	}
		
	/**
	 * Nothing happens when there is no last location. ISRECORDING is set only while recording.
	 */
	private void SalvaWaypoint(boolean isRec) {
		if (hasService()) {
			if (mService.getLastLocation() == null) return;
			Bundle b = new Bundle();
			Location lcWaypoint = mService.getLastLocation();
			b.putDouble("LAT", lcWaypoint.getLatitude());
			b.putDouble("LON", lcWaypoint.getLongitude());
			b.putDouble("ALT", lcWaypoint.getAltitude());
			if (isRec) b.putString("ISRECORDING", "true");
			StartActivity(ToolGPSRecorderWaypoint.class,
					ToolGPSRecorderWaypointPortrait.class, b);
		}
	}	
	
	public void ShowMeOnMap() {
		StartActivity(MiaPosizioneSuMappaPortrait.class,
				MiaPosizioneSuMappaPortrait.class);
	}	
	
	/**
	 * Dispatches clicks by view id. Map, waypoint and SOS need a service with a fix; the map also
	 * refuses a location whose latitude or longitude is exactly 0. Record or pause does nothing
	 * while the location setting is off. Save or stop, and pause, act at once when fast buttons
	 * are enabled and ask for confirmation otherwise.
	 */
	public void ButtonClickHandler(View v) {
		if (v.getId() == R.id.btnShowMap)  {
			if (!hasService() || !mService.isGPSFix() || mService.getLastLocation() == null || 
					mService.getLastLocation().getLatitude() == 0 ||
					mService.getLastLocation().getLongitude() == 0)
				MessageToast(
						getString(R.string.messagetoast_satelliti_non_agganciati));
			else
				ShowMeOnMap();
		}
		else
			if (v.getId() == R.id.btnWayPoint) {
				if (!hasService() || !mService.isGPSFix()) {
					MessageToast(
							getString(R.string.messagetoast_satelliti_non_agganciati));
				}
				else
					SalvaWaypoint(mService.isRecording());
			}
		else
			if (v.getId() == R.id.btnSos) {
				if (!hasService() || !mService.isGPSFix()) {
					MessageToast(
							getString(R.string.messagetoast_satelliti_non_agganciati));
				}
				else
					ShowDialogSos();
			}
		else
			if (v.getId() == R.id.btnRecordOrPause) {
				if (hasService() && mService.isGPSLocalizationSettingEnabled()) {
					if (mService.isRecording()) {
						// salvo quanto ho fatto
						// e metto in pausa
						if (mService.isFastButtonsEnabled()) {
							if (hasService()) {
								mService.StopRecording(true);
								mService.setOnPause(true);
								
							}
							SetAllButtons();
						}
						else
							ShowTwoButtonsDialog(
									getString(R.string.dialog_gps_sta_registrando),
									getString(R.string.buttons_pausa), getString(R.string.buttons_annulla),
									DIALOG_CHIEDI_PAUSA);
							
							
					}
					else {
						// test sul db, se per caso ho ancora dati, li recupero se l'utente li vuole
						if (mService.isOnPause() ||  
							m_gpx.getTempTableDataDetails().getNum_points() <= 0) 
							StartRecording(true);
						else
							// chiedo se vuole salvare o riprendere
							ShowSaveResumeTrackDialog();
						
					}
				}
			}
		else
			if (v.getId() == R.id.btnElencoTracce) {
				// Started from the main menu, the track list opens only after an unsaved idle
				// track is dealt with, and the service is released without finishing. Started from
				// elsewhere, the button acts like back.
				if (m_globals.isFromMainMenu()) {
					if (hasService() && mService.getCurrentIdTrack() > 0 && 
							!mService.isRecording() && !mService.isOnPause()) {
						MessageToast(
							getString(R.string.message_toast_devi_salvare_o_cancellare_la_traccia));
					}
					else {
						ScollegaServizioFinish(false);
						ElencoTracce();
					}
				}
				else
					BackPressed();
			}
		else
			if (v.getId() == R.id.btnOpzioni) {
				MostraOpzioni();
			}
		else
			if (v.getId() == R.id.imgGpsStatus) {
				OpenGPSOptions();
			}
		else
			if (v.getId() == R.id.btnSalva) { 
				if (hasService()) {
					if (mService.isRecording() || mService.isOnPause()) {
						if (mService.isFastButtonsEnabled()) {
							mService.StopRecording(false);
							mService.setOnPause(false);
							SetAllButtons();
						}
						else
						ShowTwoButtonsDialog(
								getString(R.string.dialog_vuoi_interrompere_la_registrazione),
								getString(R.string.buttons_conferma), getString(R.string.buttons_annulla),
								DIALOG_VUOI_INTERROMPERE_REGISTRAZIONE);
										
					}
					else {
						// HO solo i punti in tabella, verifico se esistono davvero
						VerificaSalva();
					}
				}
				else {
					// HO solo i punti in tabella, verifico se esistono davvero
					VerificaSalva();
				}
			}
		else
			if (v.getId() == R.id.btnCancella) { 
				VerificaCancella();
			}
		
	}
	
	/**
	 * Shared by the SOS dialog and the three save dialogs, so only one of them exists at a time.
	 * ShowDialogSos dismisses any existing one first, and ShowSaveLostTrackDialog returns early
	 * when one is showing.
	 */
	Dialog m_SaveTrackDialog;
	/**
	 * SMS sends the location text straight away. Share reads the photo checkbox, which starts
	 * checked, builds the message, sets positionType to share_social, and then either asks where
	 * the photo comes from or shares without an image.
	 */
	private void ShowDialogSos() { 
		if (m_SaveTrackDialog != null) {
			try {
				m_SaveTrackDialog.dismiss();
			}
			catch(Exception e) {
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
			finally
			{
				m_SaveTrackDialog = null;
			}
		}
		
		try {
			m_SaveTrackDialog = new Dialog(this);
			m_SaveTrackDialog.setCanceledOnTouchOutside(false);
			m_SaveTrackDialog.setContentView(R.layout.dialog_opzionisos);
			m_SaveTrackDialog.setCancelable(true);
			m_SaveTrackDialog.setTitle(getString(R.string.label_send_my_position));
			
			ImageButton btnSms = (ImageButton) m_SaveTrackDialog
					.findViewById(R.id.btnSms);
			btnSms.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					if (m_SaveTrackDialog != null) {

						try {
							m_SaveTrackDialog.dismiss();
						}
						catch(Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
						finally
						{
							m_SaveTrackDialog = null;
						}
						SendMyPositionSms();
					}
				}
			});
			
			ImageButton btnShare = (ImageButton) m_SaveTrackDialog
					.findViewById(R.id.btnShare);
			btnShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					if (m_SaveTrackDialog != null) {
						
						boolean addFoto = ((CheckBox)m_SaveTrackDialog.findViewById(R.id.chkAddFoto)).isChecked();

						try {
							m_SaveTrackDialog.dismiss();
						}
						catch(Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
						finally
						{
							m_SaveTrackDialog = null;
						}
				        // inizio a caricare la foto (eventualmente) e ottenere il messaggio
				        myLocationMessage =  getMyLocationMessage(addFoto) + "\n\n";
				        positionType = EnumPositionType.share_social;
				        if (addFoto)
				        	MostraDialogOrigineFoto();
				        else
							SendMyPositionFacebook();
					}
				}
			});			
			
			

			m_SaveTrackDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
			
			m_SaveTrackDialog.findViewById(R.id.linearAddFoto1).setOnClickListener(onClickListener);
			m_SaveTrackDialog.findViewById(R.id.linearAddFoto2).setOnClickListener(onClickListener);
			m_SaveTrackDialog.findViewById(R.id.labelAddFoto).setOnClickListener(onClickListener);
			m_SaveTrackDialog.findViewById(R.id.labelAddFoto2).setOnClickListener(onClickListener);
			
			((CheckBox)m_SaveTrackDialog.findViewById(R.id.chkAddFoto)).setChecked(true);
			

			m_SaveTrackDialog.show();
			
			// Runs after show() so that the layout is in place when the view is hidden.
			m_SaveTrackDialog.findViewById(R.id.imgViewFullVersion).setVisibility(View.GONE);
			
			ApplyDialogStyle(m_SaveTrackDialog);
			
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}
	
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (m_SaveTrackDialog != null) {
			}
			
		}
	};	

	private String myLocationMessage = "";
	/**
	 * Two choices: the camera leads to ScattaFotoDefaultCamera, the gallery to ApriSelezionaFoto.
	 * Each button dismisses the dialog before launching.
	 */
	public void MostraDialogOrigineFoto() { 
		m_dial = new Dialog(this);
		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_cambia_foto));
	
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setContentView(R.layout.dialog_opzionioriginefoto);

		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelScatta), getString(R.string.label_scatta));
		

		ImageButton btnScatta = (ImageButton) m_dial
				.findViewById(R.id.btnScattaFoto);
		btnScatta.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					m_dial.dismiss();
				}
				catch(Exception e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}

				ScattaFotoDefaultCamera();
			}
		});

		ImageButton btnSfoglia = (ImageButton) m_dial.findViewById(R.id.btnGallery);
		btnSfoglia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					m_dial.dismiss();
				}
				catch(Exception e) {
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
     * Below API 24 any old file at the fixed path is deleted and a file URI is passed. From 24 on,
     * a temp file in the app's pictures folder is shared through FileProvider, because file URIs
     * given to other apps are rejected there. If that fails, an error dialog is shown and the
     * extra output stays null. The result comes back through the resultCode -1 branch.
     */
    private void ScattaFotoDefaultCamera() {
    	m_millisecStartedCamera = new Date().getTime();
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri pictureUri = null;
		if (Build.VERSION.SDK_INT<24) {
			try {
				MiscUtils.DeleteFile(PICTURE_PATH_FILE_NAME);
			} catch (IOException e) {
				e.printStackTrace();
			}
			pictureUri = Uri.fromFile(new File(PICTURE_PATH_FILE_NAME));
		}
		else {
			try {
				File f = File.createTempFile("picture", ".jpg", getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
				PICTURE_PATH_FILE_NAME = f.getAbsolutePath();
				pictureUri = FileProvider.getUriForFile(ToolGPSRecorder.this,
						getApplicationContext().getPackageName() + ".provider", f);
			} catch (final Exception e) {
				ShowOneButtonDialog(e.getMessage(), "OK", 10101010);
			}

		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		startActivityForResult(cameraIntent, 1);
		m_onPictureTaking = true;

	}
    
	public long m_millisecStartedCamera = 0;
	private boolean m_onPictureTaking = false;
	

	/**
	 * START_PATH is added only when a last folder is recorded, and it then points to the public
	 * images folder.
	 */
	public void BrowseForImage() {
		Intent i = new Intent(getApplicationContext(), ToolFileDialog.class);
		i.putExtra("file_type", "img");
		if (!m_globals.getLastFolder().equals(""))
			i.putExtra("START_PATH", StorageUtils.PUBLIC_IMAGES_FOLDER);
		StartActivityForResult(ToolFileDialog.class, ToolFileDialogPortrait.class, i, 1);
	}
    

    private void ApriSelezionaFoto() {  
        Intent i = new Intent(  
                Intent.ACTION_PICK,  
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
        // EXTRA_LOCAL_ONLY is added on API 11 and above to ask for images stored on the device.
        if (Build.VERSION.SDK_INT >= 11) {
        	i.putExtra(Intent.EXTRA_LOCAL_ONLY,true);  
        }
  
        startActivityForResult(i, RESULT_LOAD_IMAGE);  
  
    }  
    
    /**
     * Fills the LAT and LON placeholders of a maps query with the service's last location, with an
     * optional "my position" label in front. Without a service, or on any exception such as a null
     * location, the whole text becomes the image-loading error string.
     */
    private String getMyLocationMessage(boolean addLabel) {
    	String s = "";
    	try {
	    	
	    	s =
	    			(addLabel?getString(R.string.label_my_position) + ": ":"") + "http://maps.google.com/maps?t=k&q=loc:<LAT>+<LON>";
	
	    	if (hasService()) {
	    		Location l = mService.getLastLocation();
	    		s = s.replace("<LAT>", "" + l.getLatitude());
	    		s = s.replace("<LON>", "" + l.getLongitude());
	    	}
	    	else
	    		s = getString(R.string.message_toast_errore_durante_caricamento_immagine);
	    	
    	}
    	catch(Exception e) {
    		s = getString(R.string.message_toast_errore_durante_caricamento_immagine);
    	}

    	return s;
    }
    
    /**
     * Opens the SMS app with an empty recipient and the labelled location text as the body.
     */
    private void SendMyPositionSms() {

    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setType("vnd.android-dir/mms-sms");
    	intent.putExtra("address", "");
    	intent.putExtra("sms_body", getMyLocationMessage(true));
    	startActivity(intent);
    	
    }    
    

    private EmailAttachmentBean emailAttachmentBean = null;
	/**
	 * The chosen image is copied into the public images folder under a name of current millis plus
	 * ".jpg", and m_fileAndPath then points at the copy, so the source file is never changed. Each
	 * branch rotates, watermarks and saves the copy again as JPEG at quality 85 on a worker
	 * thread, then posts its share message so the send happens in onMessageReceived.
	 */
	private void SendPositionWithPicture() {
		String fileName = System.currentTimeMillis() + ".jpg";
		MiscUtils.CopyFile(getApplicationContext(),this.m_fileAndPath, StorageUtils.PUBLIC_IMAGES_FOLDER + "/" + fileName);
		
		m_fileAndPath = StorageUtils.PUBLIC_IMAGES_FOLDER + "/" + fileName;
	        
		if (positionType == null) { 
			MessageToast(
					getString(R.string.dialog_errore_durante_salvataggio_foto));
	        ShowDialogSos();
		}
		else
			switch(positionType) {
			case email:
				m_window			= this.getWindow();							// Recupera la finestra attuale
				
				ShowSimpleProgressDialog(); 
				Thread thread = new Thread(new Runnable(){
				    public void run() {
				    	// Ridimensiono la foto
				    			int resourceFLAG_WATERMARK = LibProjectConstants.IS_FREE_VERSION? R.drawable.watermark_free : R.drawable.watermark; 	
				    			ImageUtils iu = new ImageUtils(getApplicationContext());
				            	// The email branch passes -1 and 1 as size arguments, while the
				            	// social and other branches pass 1024 by 768.
				            	Bitmap bm = iu.FileToRotatedBitmap(getApplicationContext(), m_fileAndPath, -1 , 1,
				            			iu.getSuggestedRotation(m_fileAndPath));
				            	bm = iu.AddWaterMark(bm, getApplicationContext(), resourceFLAG_WATERMARK);
				            	iu.BitmapToDisk(bm, m_fileAndPath, 85);
						
				    			PostMessage(SHARE_ON_EMAIL);
				    }
				  });

				  thread.start();				
				
				break;
			case share_social:
				m_window			= this.getWindow();							// Recupera la finestra attuale
				
				ShowSimpleProgressDialog(); 
				thread = new Thread(new Runnable(){
				    public void run() {
				    	// Ridimensiono la foto
		    			int resourceFLAG_WATERMARK = LibProjectConstants.IS_FREE_VERSION? R.drawable.watermark_free : R.drawable.watermark; 	
		    			ImageUtils iu = new ImageUtils(getApplicationContext());
		            	Bitmap bm = iu.FileToRotatedBitmap(getApplicationContext(), m_fileAndPath,
		            			1024, 768,
		            			iu.getSuggestedRotation(m_fileAndPath));
		            	bm = iu.AddWaterMark(bm, getApplicationContext(), resourceFLAG_WATERMARK);
		            	iu.BitmapToDisk(bm, m_fileAndPath, 85);
				    	
				    	PostMessage(SHARE_ON_SOCIAL);
				    }
				  });

				  thread.start();	
				  
				break;
			case whatsapp:
				m_window			= this.getWindow();							// Recupera la finestra attuale
				
				ShowSimpleProgressDialog(); 
				thread = new Thread(new Runnable(){
				    public void run() {
				    	// Ridimensiono la foto
		    			int resourceFLAG_WATERMARK = LibProjectConstants.IS_FREE_VERSION? R.drawable.watermark_free : R.drawable.watermark; 	
		    			ImageUtils iu = new ImageUtils(getApplicationContext());
		            	Bitmap bm = iu.FileToRotatedBitmap(getApplicationContext(), m_fileAndPath,
		            			1024, 768,
		            			iu.getSuggestedRotation(m_fileAndPath));
		            	bm = iu.AddWaterMark(bm, getApplicationContext(), resourceFLAG_WATERMARK);
		            	iu.BitmapToDisk(bm, m_fileAndPath, 85);
				    	
				    	PostMessage(SHARE_ON_WHATSAPP);
				    }
				  });

				  thread.start();	
				
				
				
				break;
			}
	}
	
	/**
	 * The attachment bean is cleared after sending, so a later email does not attach the same
	 * photo again.
	 */
	private void SendMyPositionEmail() { 

		SendEmail(getString(R.string.label_my_position),
				myLocationMessage, 
				emailAttachmentBean, true);
		
		emailAttachmentBean = null;
	}	

    /**
     * The intent is limited to the named package. With a photo it carries a FileProvider URI with
     * read permission as image/jpeg, otherwise it is plain text. The file name is cleared
     * afterwards so it is not reused.
     */
    private void SendMyPositionWhatsApp() {
    	Intent shareIntent = new Intent();
    	shareIntent.setAction(Intent.ACTION_SEND);
    	shareIntent.setPackage("com.whatsapp");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, myLocationMessage);
    	if (!whatsAppFileName.equals("")) {
    	  Uri uri = FileProvider.getUriForFile(ToolGPSRecorder.this,
    			  getApplicationContext().getPackageName() + ".provider", new File(whatsAppFileName));
    	  shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    	  shareIntent.setType("image/jpeg");
    	  shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	}
    	else {
    		shareIntent.setType("text/plain");
    	}
    	startActivity(Intent.createChooser(shareIntent, "Share with"));
    	whatsAppFileName = "";
    	
    }
    
    /**
     * Opens DialogShare as a link share with the location message and the optional photo. The file
     * name is cleared afterwards so a later share without a photo does not reuse it.
     */
    private void SendMyPositionFacebook() {
    	Intent i = new Intent(getApplicationContext(), DialogShare.class);
    	i.putExtra("Title", getString(R.string.label_send_my_position));
    	i.putExtra("share_type", "link");
    	i.putExtra("filePath", facebookFileName);
    	i.putExtra("link", myLocationMessage);
    	i.putExtra("caption", "");
    	i.putExtra("title", getString(R.string.label_my_position));
		StartActivity(DialogShare.class, DialogSharePortrait.class, i);
    	facebookFileName = "";
    }    	

	/**
	 * Low battery blocks only starts that show messages. Skipped locations go back to 0. A start
	 * with messages uses the one-argument service start and stores the bike in AppVariables. A
	 * resume uses the three-argument start and changes nothing in the database.
	 */
	private void StartRecording(boolean showMessages) {
		if (hasService()) {
			
			if (mService.hasLowBattery() && showMessages) 
				ShowOneButtonDialog(
						getString(R.string.dialog_batteria_troppo_bassa),
						getString(R.string.buttons_chiudi), DIALOG_BATTERIA_TROPPO_BASSA);
			else
			{
				mService.setSkipLocations(0);
				if (!showMessages)
					mService.StartRecording(false, true, true);
				else
					mService.StartRecording(true);
				SetAllButtons();
				if (showMessages)
					m_db.FastExecuteUpdate("update AppVariables set lastRecorderBike = " + m_idBici);
			}
		}
	}
	
	/**
	 * With points in the temp table, the save dialog is shown. With none, the service's recording
	 * variables are cleared and recording stops.
	 */
	private void VerificaSalva() {
		if (m_gpx != null && m_gpx.getTempTableDataDetails().getNum_points() > 0)
			ShowSaveTrackDialog();
		else
		{
			MessageToast(
					getString(R.string.message_toast_nulla_da_salvare));
			if (hasService()) {
				mService.ClearRecVariables();
				mService.StopRecording(false);
			}
		}
		
	}
	
	/**
	 * Same check as VerificaSalva, but with points the user is asked to confirm deletion, which
	 * runs CleanTrack through DIALOG_EMPTY_TRACK.
	 */
	private void VerificaCancella() {
		if (m_gpx != null && m_gpx.getTempTableDataDetails().getNum_points() > 0)
			ShowTwoButtonsDialog(
					getString(R.string.dialog_cancellare_traccia),
					getString(R.string.buttons_elimina), getString(R.string.buttons_chiudi),
					DIALOG_EMPTY_TRACK);
		else
		{
			MessageToast(
					getString(R.string.message_toast_nulla_da_cancellare));
			if (hasService()) {
				mService.ClearRecVariables();
				mService.StopRecording(false);
			}
		}
		
	}	

	/**
	 * The dialog cannot be cancelled and is built only when none is showing, so repeated
	 * auto-pause events give a single dialog.
	 */
	public void ShowAutoPauseDialog(String message, String button) {
		
		if (m_AutoPauseAlert == null)  {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this, DIALOG_THEME_CONST));
				builder.setTitle(DIALOG_TITLE);
				builder.setIcon(R.drawable.dialog_icon);
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						try {
							m_AutoPauseAlert.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
						m_AutoPauseAlert = null; 
					}
				}
						);

				m_AutoPauseAlert = builder.create();
				m_AutoPauseAlert.show();
				ApplyDialogStyle(m_AutoPauseAlert);

			}
			catch(Exception e){
				e.printStackTrace();
				SuperExceptionHandler.LogException(getApplicationContext(), e);
			}
		}

	}	
	
	/**
	 * The name field is filled with the next automatic name, and the keyboard opens once the
	 * dialog is shown. Save accepts only a non-empty name and saves only with a service. Continue
	 * resumes the track, and close just dismisses.
	 */
	public void ShowSaveTrackDialog() {
		try {
			m_SaveTrackDialog = new Dialog(this);
			m_SaveTrackDialog.setCanceledOnTouchOutside(false);
			m_SaveTrackDialog.setContentView(R.layout.dialog_salvatraccia);
			m_SaveTrackDialog.setCancelable(false);

			((TextView)m_SaveTrackDialog
					.findViewById(R.id.txtTestoDialog)).setText(getString(R.string.dialog_salvare_traccia));
			((TextView)m_SaveTrackDialog
					.findViewById(R.id.txtAltroTestoDialog)).setVisibility(View.GONE);
			
			ImageButton butDel= (ImageButton) m_SaveTrackDialog
					.findViewById(R.id.btnDelName);
			butDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {
						((EditText)m_SaveTrackDialog
								.findViewById(R.id.txtTrackName)).setText("");
					}

				}
			});	

			Button butt= (Button) m_SaveTrackDialog
					.findViewById(R.id.btnSalva);
			butt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {
						
						EditText txtTrackName =(EditText)m_SaveTrackDialog
								.findViewById(R.id.txtTrackName);
						String trackName = txtTrackName
								.getText().toString();
						if (!trackName.equals("")) {
							
							// nascondo la soft input
							HideSoftKeyboard(txtTrackName);

							try {
								m_SaveTrackDialog.dismiss();
							}
							catch(Exception e) {
								e.printStackTrace();
								SuperExceptionHandler.LogException(getApplicationContext(), e);
							}
							m_SaveTrackDialog 
							= null; 
							if (hasService()) {
								SaveTrack(false, false, trackName);
							}
						}
					}
				}
			});

			butt = (Button) m_SaveTrackDialog
					.findViewById(R.id.btnChiudi);
			butt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {

						try {
							m_SaveTrackDialog.dismiss();
						}
						catch(Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);
						}
						m_SaveTrackDialog = null;
					}

				}
			});	

			butt= (Button) m_SaveTrackDialog
					.findViewById(R.id.btnContinua);
			butt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {
						
						// nascondo la soft input
						
						try {
							HideSoftKeyboard((EditText)m_SaveTrackDialog.findViewById(R.id.txtTrackName));
							m_SaveTrackDialog.dismiss();
						}
						catch(Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);					
						}

						m_SaveTrackDialog = null; 
						ResumeTrack();
					}
				}
			});	

			((EditText)m_SaveTrackDialog
					.findViewById(R.id.txtTrackName)).
				setText(
						new GpxUtils(m_db).
							GetNextTrackName(getResources())
						);
			
			// abilito lo scrollview
			ScrollView sc = (ScrollView)m_SaveTrackDialog
					.findViewById(R.id.scrollView);
		    sc.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);

			m_SaveTrackDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					ShowSoftKeyboard((EditText)m_SaveTrackDialog.findViewById(R.id.txtTrackName));
				}
			});
			
			m_SaveTrackDialog.show();
			
			// cancello il titolo
			if (m_SaveTrackDialog.findViewById(android.R.id.title) != null)
				m_SaveTrackDialog.findViewById(android.R.id.title).setVisibility(View.GONE);

			ApplyDialogStyle(m_SaveTrackDialog);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}	

	/**
	 * Shown when record is pressed and leftover points exist. Continue resumes recording on top of
	 * them, save stores them under the given name, and delete clears them through CleanTrack.
	 */
	public void ShowSaveResumeTrackDialog() {
		try {
			m_SaveTrackDialog = new Dialog(this);
			m_SaveTrackDialog.setCanceledOnTouchOutside(false);
			m_SaveTrackDialog.setContentView(R.layout.dialog_salvariprenditraccia);
			m_SaveTrackDialog.setCancelable(false);

			ImageButton butDel= (ImageButton) m_SaveTrackDialog
					.findViewById(R.id.btnDelName);
			butDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {
						((EditText)m_SaveTrackDialog
								.findViewById(R.id.txtTrackName)).setText("");
					}

				}
			});	

			Button butt= (Button) m_SaveTrackDialog
					.findViewById(R.id.btnContinua);
			butt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {
						
						
						try {
							HideSoftKeyboard((EditText)m_SaveTrackDialog.findViewById(R.id.txtTrackName));
							m_SaveTrackDialog.dismiss();
						}
						catch(Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);					
						}
						m_SaveTrackDialog = null;
						ResumeTrack();
					}
				}
			});	

			butt= (Button) m_SaveTrackDialog
					.findViewById(R.id.btnSalva);
			butt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {
						EditText txtTrackName =(EditText)m_SaveTrackDialog
								.findViewById(R.id.txtTrackName);
						String trackName = txtTrackName
								.getText().toString();
						if (!trackName.equals("")) {

							try {
								m_SaveTrackDialog.dismiss();
							}
							catch(Exception e) {
								e.printStackTrace();
								SuperExceptionHandler.LogException(getApplicationContext(), e);

							}
							m_SaveTrackDialog = null; 
							if (hasService()) {
								SaveTrack(false, false, trackName);
							}
						}
					}
				}
			});

			butt= (Button) m_SaveTrackDialog
					.findViewById(R.id.btnElimina);
			butt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {


						try {
							m_SaveTrackDialog.dismiss();
						}
						catch(Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);

						}
						m_SaveTrackDialog = null; 
						CleanTrack();
					}
				}
			});
			
			
			((EditText)m_SaveTrackDialog
					.findViewById(R.id.txtTrackName)).
				setText(
						new GpxUtils(m_db).
							GetNextTrackName(getResources())
						);
			
			// abilito lo scrollview
			ScrollView sc = (ScrollView)m_SaveTrackDialog
					.findViewById(R.id.scrollView);
		    sc.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);

			m_SaveTrackDialog.show();
			
			// cancello il titolo
			if (m_SaveTrackDialog.findViewById(android.R.id.title) != null)
				m_SaveTrackDialog.findViewById(android.R.id.title).setVisibility(View.GONE);
			
			ApplyDialogStyle(m_SaveTrackDialog);
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}

	/**
	 * Reuses the save layout with the start and end times of the leftover points and renamed
	 * buttons. Save goes through the recovery path of SaveTrack, No deletes the points and
	 * Continue resumes recording. It returns early when another of these dialogs is already
	 * showing.
	 */
	public void ShowSaveLostTrackDialog(TempTableDataBean tdd) {
		if (m_SaveTrackDialog != null) return;
		
		try {
			m_SaveTrackDialog = new Dialog(this);
			m_SaveTrackDialog.setCanceledOnTouchOutside(false);
			m_SaveTrackDialog.setContentView(R.layout.dialog_salvatraccia);
			m_SaveTrackDialog.setCancelable(false);			

			// la data di inizio
			
			TextView txtAltroTesto = (TextView)m_SaveTrackDialog
					.findViewById(R.id.txtAltroTestoDialog);

			String DataInizio = GpxUtils.getStringDateTime(tdd.getTs_start());
			String DataFine = GpxUtils.getStringDateTime(tdd.getTs_end());
			txtAltroTesto.setText(getString(R.string.dialog_iniziata_finita_il)
				.replace("|DATAINIZIO|", DataInizio)
				.replace("|DATAFINE|", DataFine));
			
			
			ImageButton butDel= (ImageButton) m_SaveTrackDialog
					.findViewById(R.id.btnDelName);
			butDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {
						((EditText)m_SaveTrackDialog
								.findViewById(R.id.txtTrackName)).setText("");
					}

				}
			});	

			Button butt= (Button) m_SaveTrackDialog
					.findViewById(R.id.btnSalva);
			butt.setText(getString(R.string.buttons_salva));
			butt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {
						EditText txtTrackName =(EditText)m_SaveTrackDialog
								.findViewById(R.id.txtTrackName);
						String trackName = txtTrackName
								.getText().toString();
						if (!trackName.equals("")) {
							try {
								m_SaveTrackDialog.dismiss();
							}
							catch(Exception e) {
								e.printStackTrace();
								SuperExceptionHandler.LogException(getApplicationContext(), e);

							}
							m_SaveTrackDialog = null;
							if (hasService()) {
								SaveTrack(true, false, trackName);
							}
						}
					}
				}
			});

			butt= (Button) m_SaveTrackDialog
					.findViewById(R.id.btnChiudi);
			butt.setText(getString(R.string.buttons_no));
			butt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {


						try {
							m_SaveTrackDialog.dismiss();
						}
						catch(Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);

						}
						m_SaveTrackDialog = null; 
						CleanTrack();
					}
				}
			});

			butt= (Button) m_SaveTrackDialog
					.findViewById(R.id.btnContinua);
			butt.setText(getString(R.string.buttons_continua));
			butt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (m_SaveTrackDialog != null) {
						try {
							HideSoftKeyboard((EditText)m_SaveTrackDialog.findViewById(R.id.txtTrackName));
							m_SaveTrackDialog.dismiss();
						}
						catch(Exception e) {
							e.printStackTrace();
							SuperExceptionHandler.LogException(getApplicationContext(), e);					
						}
						m_SaveTrackDialog = null;
						ResumeTrack();
					}
				}
			});
			
			
			((EditText)m_SaveTrackDialog
					.findViewById(R.id.txtTrackName)).
				setText(
						new GpxUtils(m_db).
							GetNextTrackName(getResources())
						);
			
			// abilito lo scrollview
			ScrollView sc = (ScrollView)m_SaveTrackDialog
					.findViewById(R.id.scrollView);
		    sc.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);

			m_SaveTrackDialog.show();
			
			// cancello il titolo
			if (m_SaveTrackDialog.findViewById(android.R.id.title) != null)
				m_SaveTrackDialog.findViewById(android.R.id.title).setVisibility(View.GONE);

			ApplyDialogStyle(m_SaveTrackDialog);
			
		} catch (Exception e) {
			e.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), e);
		}
	}		


	/**
	 * Only share_social is assigned in this class.
	 */
	private enum EnumPositionType {email,share_social,whatsapp};
	  
	private MiscUtils miscUtils;
	/**
	 * Set when onServiceConnected had to start the GPS itself, and cleared in
	 * ScollegaServizioFinish.
	 */
	private boolean GPSActivatedHere = false;	
		
	/**
	 * With mService null but a binder present, it asks the binder again, then retries up to 5 more
	 * times with 100 ms sleeps, so it can block the calling thread for about 500 ms. It returns
	 * false when both are null or when every retry fails, and true at once when mService is
	 * already set.
	 */
	private boolean hasService() {
		boolean bRet=true;
		if (mService == null && mBinder != null) {
			mService = mBinder.getService();
			int numTent = 5; 
			int iNumTentavivi = 0;
			while (mService == null && iNumTentavivi < numTent) {
				MyLog.d(getApplicationContext(), "hasService? in loop !");
				try {
					Thread.sleep(100); // 0,10 sec
				} catch (InterruptedException e) {
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
				}
				try {
					mService = mBinder.getService();
				}
				catch(NullPointerException e){
					e.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), e);
					mService=null;
				}
				iNumTentavivi++; 
			}
			if (mService == null) bRet=false;
		}
		else if (mService == null) bRet = false;
		return bRet;
	}	
	
}
