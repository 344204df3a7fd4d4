/*
 * Runs as an Android service that listens to the GPS provider, filters incoming fixes and records
 * accepted points through LibGpxUtils, while reporting state to a bound
 * LinkToGPSServiceInterfaces. Each fix arrives in onLocationChanged, which decides whether it is
 * saved, drives auto-pause through onGPSIdleInRange, picks and smooths altitude using values
 * parsed in onNmeaReceived, and then feeds the speed, distance and coordinate callbacks. Recording
 * flags, pause durations and counters are shared by handlers, timers, a scheduled watchdog and
 * broadcast receivers. They are mirrored into preferences so that CheckLastRecTime can resume a
 * recording after the service is restarted. onStartCommand (or OkBindCompleted) must run before
 * recording, because CaricaDati creates the database, timers and handlers the recording methods
 * use.
 */
package it.obvaria.gpslib.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import it.obvaria.gpslib.beans.AveragedValuesBean;
import it.obvaria.gpslib.beans.DOPBean;
import it.obvaria.gpslib.beans.TempTableDataBean;
import it.obvaria.gpslib.beans.TrackFilterResult;
import it.obvaria.gpslib.constants.LibConstants;
import it.obvaria.gpslib.db.LibDBClass;
import it.obvaria.gpslib.interfaces.CurrentTrackDataTimerInterface;
import it.obvaria.gpslib.interfaces.FlurryInterface;
import it.obvaria.gpslib.interfaces.HandleMessageInterface;
import it.obvaria.gpslib.interfaces.LinkToGPSServiceInterfaces;
import it.obvaria.gpslib.interfaces.LiveTrackingTimerInterface;
import it.obvaria.gpslib.interfaces.ServiceEventsInterface;
import it.obvaria.gpslib.tasks.CurrentTrackDataTimerTask;
import it.obvaria.gpslib.tasks.LiveTrackingTimerTask;
import it.obvaria.gpslib.utils.AlarmUtils;
import it.obvaria.gpslib.utils.HandleMessage;
import it.obvaria.gpslib.utils.JsonUtils;
import it.obvaria.gpslib.utils.LibGPSLocationValidator;
import it.obvaria.gpslib.utils.LibGPSUtils;
import it.obvaria.gpslib.utils.LibGpxUtils;
import it.obvaria.gpslib.utils.LibLog;
import it.obvaria.gpslib.utils.LibSuperExceptionHandler;
import it.obvaria.gpslib.utils.LibUtils;
import it.obvaria.gpslib.utils.MiscUtils;
import it.obvaria.gpslib.utils.MyLog;
import it.obvaria.gpslib.utils.PreferencesUtils;
import it.obvaria.gpslib.utils.TTSSpeaker;
import it.obvaria.gpslibrary.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This Service is the core of the GPS functionalities
 * 
 */
public class ServiceGPSListener extends Service implements LocationListener, GpsStatus.NmeaListener, GpsStatus.Listener {

	/**
	 * Event names passed to flurryInterface.onEvent when recording starts, resumes after a
	 * restart, stops, pauses, when listening stops, and when the service is destroyed
	 * mid-recording.
	 */
	private static final String START_RECORDING = "StartRecording";
	private static final String RESUMED_RECORDING = "ResumedRecording";
	private static final String STOP_RECORDING = "StopRecording";
	private static final String PAUSE_RECORDING = "PauseRecording";
	private static final String STOP_LISTENING = "StopListening";
	private static final String KILLED_SERVICE_WHILE_RECORDING = "KilledServiceWhileRecording";
	/**
	 * Keys shared by GetSettings, SetParameters and the GPSConfig update in SaveSettings; each one
	 * names both a JSON field and a database column.
	 */
	public static final String PARAMETER_SOUND_EFFECTS = "sound_effects";
	public static final String PARAMETER_AUTO_PAUSE = "auto_pause";
	public static final String PARAMETER_AUTO_PAUSE_LEVEL = "auto_pause_level";
	public static final String PARAMETER_DETAIL_LEVEL = "detail_level";
	public static final String PARAMETER_USE_GEOID = "use_geoid";
	public static final String PARAMETER_LOW_PASS_FILTER_LEVEL = "low_pass_filter_level";
	public static final String PARAMETER_RUN_GPS_ON_STARTUP = "run_gps_on_startup";
	public static final String PARAMETER_DOP_FILTER = "dop_filter";
	public static final String PARAMETER_TTS_SMS = "tts_sms";
	public static final String PARAMETER_FAST_BUTTONS = "fast_buttons";
	public static final String PARAMETER_alternative_elevation = "alternative_elevation";
	public static final int PARAMETER_ON = 1;
	public static final int PARAMETER_OFF = 0;
	/**
	 * Sound identifiers used as keys of soundsMap; SoundEffect compares them with lastPlayedSound
	 * so the same sound is not replayed twice in a row.
	 */
	private static final int SIGNAL_OK = 1;
	private static final int SIGNAL_KO = 0;
	private static final int BATTERY_LOW = 2;
	/**
	 * Indexes into the comma-split sentence used by onNmeaReceived; the sentence type itself sits
	 * at index 0, so these follow the standard NMEA field order of GGA and GSA.
	 */
	private static final int ALTITUDE_ELEMENT_ID = 9;
	private static final int GEOID_ELEMENT_ID = 11;
	private static final int pdop_element_id = 15;
	private static final int hdop_element_id = 16;
	private static final int vdop_element_id = 17;
	/**
	 * Only sentences starting with these exact GPS prefixes are parsed; GGA or GSA sentences
	 * carrying any other prefix fall through both branches untouched.
	 */
	private static final String NMEA_GGA = "$GPGGA";
	private static final String NMEA_GSA = "$GPGSA";
	/**
	 * Message codes handled by _handleMessage; the OK and KO codes are public so code outside the
	 * service can post them, and only OK has a case there.
	 */
	private static final int MSG_START_GPS_LISTENER = 0;
	public static final int MSG_LIVE_TRACKING_OK = 1;
	public static final int MSG_LIVE_TRACKING_KO = 2;
	private static final int MSG_LIVE_TRACKING_SEND = 3;
	/**
	 * Delay in milliseconds handed to AlarmUtils.SetAlarm when a recording starts from a
	 * non-paused state.
	 */
	public static final int ALARM_START_DELAY = 10000;
	/**
	 * Distance in metres below which a new fix counts as standing still relative to the last saved
	 * fix in onLocationChanged; enough consecutive such fixes trigger auto-pause.
	 */
	public static final float MIN_DISTANCE_PAUSE = 2.78F;
	/**
	 * used to identify the notification used when the service run in Foreground
	 * mode
	 */
	static final int mServiceNotificationID = 1234;
	private static final int INACTIVITY_MAX_MILLISECONDS = 10000;
	/**
	 * Delay in milliseconds before checkHasSatellites runs after setHasSatellitesCheck; if no NMEA
	 * sentence or satellite has been seen by then, onSatellitesNotDetected is raised.
	 */
	private static final int CHECK_FOUND_SATS_INTERVAL = 5000;
	private final int LONG_DURATION = 5 * 1000;
	/**
	 * Pause in milliseconds the TTS speaker inserts between the SMS sender announcement and the
	 * message body.
	 */
	private final int SHORT_DURATION = 1200;
	/**
	 * Count of consecutive standing-still fixes that triggers auto-pause; SetParameters overwrites
	 * it from autoPauseLevels, and StopRecording also uses it to backdate an automatic pause by
	 * that many seconds.
	 */
	public static int MAX_LOCATIONS_IN_RANGE = 10;
	/**
	 * Parallel tables indexed by the same detail level, giving min_time and min_distance together;
	 * level 5 gives 3000 ms and 4 m, level 0 gives 20000 ms and 25 m.
	 */
	public static final long[] detailLevelsTime = { 20 * 1000, 15 * 1000,
			12 * 1000, 8 * 1000, 5 * 1000, 3 * 1000, 2 * 1000, 1 * 1000 };
	public static final float[] detailLevelsDist = { 25, 20, 15, 8, 6, 4, 2, 1 };
	/**
	 * Indexed by the auto-pause level to give MAX_LOCATIONS_IN_RANGE; level 3 yields 20, so the
	 * 21st consecutive still fix triggers the pause.
	 */
	public static final int[] autoPauseLevels = { 60, 45, 30, 20, 10, 5 };
	/**
	 * Indexed by currLowPassFilterLevel; the default level 2 yields 10, which
	 * getLowPassFilterLevel passes to LibGpxUtils.getCurrentTrackDatas.
	 */
	public static final double[] lowPassFilterLevels = {2,5,10,15,30};
	/**
	 * Action of the local broadcast that SendLiveTrack sends each time the live tracking timer
	 * fires.
	 */
	public static String LIVE_TRACKING_LOCAL_BROADCAST_MESSAGE = "LiveTrackingLocalBroadcastMessage";
	/**
	 * if true service will discard points not matching required accuracy
	 */
	public static boolean isAccuracyFiltered = true;
	/**
	 * if true locations are validated against the DOP values
	 */
	public static boolean isDOPFiltered = false;
	/**
	 * when true will use TTSSpeaker and incoming SMS will be played via TTS
	 */
	public static boolean isTTSSMSActivated = false;
	public static boolean isFastButtons = false;
	/**
	 * when true the NMEA GGA altitude is used when available, otherwise the
	 * location altitude
	 */
	public static boolean isAlternativeElevation = true;
	/**
	 * Accuracy threshold in metres; while isAccuracyFiltered is on, a fix reporting a larger
	 * accuracy radius is never saved, though it still updates the shown coordinates and speed
	 * history.
	 */
	public static float max_accuracy_allowed = 128;
	/**
	 * Static copy of useGeoidCorrection, refreshed by every SetParameters call.
	 */
	public static boolean use_geoid_correction = true;
	/**
	 * if true GGA NMEA messages are coming and altitude inserted will be used,
	 * otherwise location altitude updates
	 */
	public static boolean IS_NMEA_ALTITUDE = false;
	/**
	 * Set by onStartCommand when the start intent carries BOOT_COMPLETED, FROM_ALARM or
	 * FROM_RESTARTER; CaricaDati then stops the service if there is nothing to resume.
	 */
	private static boolean IS_A_WAKE_UP = false;
	/**
	 * True only when the latest start intent carried FROM_RESTARTER; such a start is never stopped
	 * by CaricaDati, even when no recording can be resumed.
	 */
	private static boolean IS_A_SERVICE_RESTARTER_BROADCAST_RECEIVED = false;
	/**
	 * Created in CaricaDati, or lazily by StartRecording; the full-stop path of StopRecording
	 * calls RemoveAlarm on it.
	 */
	static AlarmUtils alarmUtils;
	/**
	 * used to poke the location service while the device is dozing
	 */
	private Handler handlerPokeLocationService;
	/**
	 * Broadcast with the internal location wake-up action, built once in CaricaDati and sent by
	 * pokeLocationServiceHeartbeat while the device is idle and a recording is running or paused.
	 */
	private PendingIntent pokeLocationServiceIntent;
	private SoundPool soundPool;
	/**
	 * Maps SIGNAL_OK, SIGNAL_KO and BATTERY_LOW to the sample ids returned by soundPool.load;
	 * PlaySound looks samples up here.
	 */
	private HashMap<Integer, Integer> soundsMap;
	/**
	 * Runs every 32 seconds on the watchdogForListenerScheduler thread once TestAndStartWatchdog
	 * has scheduled it. While recording or paused it refreshes the resume preferences, ends the
	 * recording on low battery, or restarts the listener when the fix has been lost for more than
	 * a minute.
	 */
	Runnable WatchdogForListener = new Runnable() {

		@Override
		public void run() {
			try {
				if (m_isRecording || m_onPause) {
					SaveResumePreferences();
					if (hasLowBattery() && m_currentIdTrack > 0) {
						EndRecordingLowBatt();
					} else {
						Calendar cal = Calendar.getInstance(Locale.getDefault());
						// Cutoff one minute in the past: a loss time earlier than this means the
						// fix has been missing for over a minute. Example: loss recorded at
						// 10:00:00 and the watchdog running at 10:01:10 gives a cutoff of
						// 10:00:10, so the listener is restarted.
						cal.add(Calendar.MINUTE, -1);
						long UpperLimitMillis = cal.getTimeInMillis();
						boolean isBreakingLimit = 
								m_currentIdTrack > 0 && 
								m_lostLocationMillis > 0 &&
								m_lostLocationMillis < UpperLimitMillis;
						ServiceLog("WatchdogForListener: testing GPSListener");
						ServiceLog("m_currentIdTrack:     " + m_currentIdTrack);
						ServiceLog("m_lostLocationMillis: " + m_lostLocationMillis);
						ServiceLog("UpperLimitMillis:     " + UpperLimitMillis);
						ServiceLog("is breaking limit ? "+ isBreakingLimit);
						if (isBreakingLimit) {
							// Resetting the loss time to now means another restart needs one more
							// full minute without a fix, instead of firing on the next 32-second
							// pass.
							m_lostLocationMillis = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
							// RestartListener blocks this scheduler thread for 5 seconds, then
							// posts MSG_START_GPS_LISTENER so the listener is registered again
							// from mHandler.
							RestartListener();
						}
					}
				}
			} catch (Exception e) {
				MyLog.e(getApplicationContext(), "ServiceGPSListener.WatchdogForListener: "
						+ MiscUtils.getStackTrace(e));
				e.printStackTrace();
			}
		}

	};
	/**
	 * Optional event sink set by setFlurryInterface; every use in this class checks it for null
	 * first.
	 */
	FlurryInterface flurryInterface = null;
	/**
	 * Notification icon and string resource ids; -1 until StartListener, the onStartCommand extras
	 * or the stored preferences set them, and SetForegroundMode falls back to defaults when they
	 * do not resolve.
	 */
	int notifDrawableIcon = -1;
	int notifMessage = -1;
	JSONObject settingsObject = null;

	/**
	 * Instantiated in CaricaDati as mHandler on the thread running it; every message is handed to
	 * HandleMessage.PostMessage, and CaricaDati registers a HandleMessageInterface whose
	 * gotMessage calls _handleMessage.
	 */
	private static final class HandlerExtension extends Handler {
		@Override
		public void handleMessage(Message msg) {
			HandleMessage.PostMessage(msg);
		}
	}

	/**
	 * Returned from onBind and holds the service only weakly. Its type parameter is named
	 * ServiceGPSListener but is a type variable, so getService returns whatever type the binding
	 * code declares, and null once the referent has been collected.
	 */
	public class ServiceGPSListenerBinder<ServiceGPSListener> extends Binder {
		private WeakReference<ServiceGPSListener> mService;

		public ServiceGPSListenerBinder(ServiceGPSListener service) {
			mService = new WeakReference<ServiceGPSListener>(service);
		}

		public ServiceGPSListener getService() {
			return mService.get();
		}

	}

	/**
	 * Dispatches the messages that reach it through HandleMessage; codes without a case, such as
	 * MSG_LIVE_TRACKING_KO, are ignored.
	 */
	private void _handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_START_GPS_LISTENER:
			ServiceLog("Trying to Restart Listener !");
			// A restart from the watchdog follows StopListener, which leaves foreground mode, so
			// foreground mode is set again before the listener is registered.
			if (!isOnForegroundMode) {
				SetForegroundMode(notifDrawableIcon, notifMessage, true);
			}
			// Zero interval and zero distance ask the provider for every update; thinning by
			// min_time happens later in onLocationChanged.
			if (FinallyStartListener(getApplicationContext(), 0, 0)) {
				ServiceLog("Listener Restarted!");
			}
			break;
		case MSG_LIVE_TRACKING_SEND:
			SendLiveTrack();
			break;
		case MSG_LIVE_TRACKING_OK:
			if (link != null && msg.getData() != null
					&& msg.getData().getString("last_sent_id_track") != null) {
				// The extra is a decimal string; the value reported to the link adds
				// m_previousLiveTrackingPoints, so "40" with 10 previous points reports 50.
				m_LastSentLiveIdTrack = Integer.parseInt(msg.getData().getString("last_sent_id_track"));
				int last = m_LastSentLiveIdTrack + m_previousLiveTrackingPoints;
				link.onLastLiveSentIdTrack(last);
			}
			break;
		}
	}

	/**
	 * Returns true when resID resolves to a resource name; an unknown id makes getResourceName
	 * throw Resources.NotFoundException, giving false, and a null context also gives false.
	 */
	public static boolean isResource(Context con, int resID) {
		boolean exists = false;
		try {
			if (con != null) {
				String resName = con.getResources().getResourceName(resID);
				exists = resName != null ? true : false;
			}
		} catch (Resources.NotFoundException e) {
			exists = false;
		}
		return exists;
	}

	/**
	 * @param iconId
	 *            application icon to be shown into the notification area
	 * @param stringId
	 *            string message id
	 * @param start
	 *            if true Service will be set in Foreground mode, otherwise not
	 * @category Service Lifecycle Method
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void SetForegroundMode(int iconId, int stringId, boolean start) {
		ServiceLog("SetForegroundMode " + (start ? "start" : "stop"));
		if (start) {
			int icon = iconId;
			String message = getApplicationContext().getString(R.string.label_default_connesso_GPS_di_sistema);
			// Tapping the notification sends a broadcast, restricted to this package, whose action
			// is the bringmetofront_broadcast_message string.
			Intent intent = new Intent(getResources().getString(R.string.bringmetofront_broadcast_message)).setPackage(getPackageName());
			PendingIntent pendIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// If stringId does not resolve, the default message is kept; the finally block then
			// swaps in the library's default icon whenever the icon id does not resolve, for
			// example the initial -1.
			try {
				message = getString(stringId);
				icon = iconId;
			} catch (Exception e) {
				message = getApplicationContext().getString(R.string.label_default_connesso_GPS_di_sistema);
			} finally {
				if (!isResource(getApplicationContext(), icon)) {
					icon = R.drawable.default_icon_foreground_bar;
				}
			}

			// From Android O a foreground notification needs a channel; the channel id is the
			// package name, and creating a channel whose id already exists does not add a second
			// one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelId = getApplicationContext().getPackageName();

				CharSequence name = getApplicationContext().getString(R.string.app_name);
				int importance = NotificationManager.IMPORTANCE_LOW;
				NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
				NotificationManager notificationManager = (NotificationManager) getSystemService(
						Context.NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(mChannel);

				// The two branches post under different notification ids: 2 on Android O and
				// later, mServiceNotificationID (1234) below.
				int channelNotificationID = 2;
				Notification notification = new Notification.Builder(getApplicationContext(), channelId)
						.setContentText(message).setContentTitle(getString(R.string.app_name))
						.setContentIntent(pendIntent).setChannelId(channelId).setSmallIcon(icon)
						.setVisibility(Notification.VISIBILITY_PUBLIC).build();

				startForeground(channelNotificationID, notification);

			} else {

				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
						getApplicationContext()).setSmallIcon(icon).setContentTitle(getString(R.string.app_name))
								.setContentText(message).setVisibility(Notification.VISIBILITY_PUBLIC);

				notificationBuilder.setContentIntent(pendIntent);
				Notification messageNotification = notificationBuilder.build();
				messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;

				startForeground(mServiceNotificationID, messageNotification);
			}
		} else {
			// Passing true also removes the notification posted by startForeground.
			stopForeground(true);
		}

		// Recorded so StartListener, _handleMessage, StopListener and onDestroy know whether
		// foreground mode must be entered or left.
		isOnForegroundMode = start;
	}

	/**
	 * Binder gps listener
	 */
	private final IBinder mBinder = new ServiceGPSListenerBinder<ServiceGPSListener>(this);
	/**
	 * Both false means idle; recording sets only m_isRecording, and a pause is expected to leave
	 * only m_onPause set (onGPSIdleInRange sets it itself, setOnPause lets callers do so).
	 */
	private boolean m_isRecording = false;
	private boolean m_onPause = false;
	/**
	 * Count of points saved in the current track: LogSavingTrack adds one per saved point, it is
	 * persisted in the resume preferences, and the watchdog only acts when it is above zero.
	 */
	private int m_currentIdTrack = 0;
	private LinkToGPSServiceInterfaces link = null;
	ServiceEventsInterface serviceEventInterface = null;
	private LibDBClass m_db = null;
	private LibGpxUtils m_gpx = null;
	/**
	 * if true while recording the live tracking timer is scheduled
	 */
	private boolean m_isLiveTracking = false;
	/**
	 * Owner id forwarded to m_gpx by setIdOwner and persisted with the resume preferences,
	 * together with m_descOwner.
	 */
	private String m_idOwner = "";
	private String m_descOwner = "";
	private Handler mHandler;
	/**
	 * Handler that posts checkHasSatellites once, CHECK_FOUND_SATS_INTERVAL after
	 * setHasSatellitesCheck; StopListener removes the pending post.
	 */
	private Handler m_HandlerCheckHasSatellites;
	private Runnable checkHasSatellites;
	private CurrentTrackDataTimerTask mCurrentDataTask = null;
	private Timer mCurrentTrackDataTimer;
	private LiveTrackingTimerTask mLiveTracking = null;
	private Timer mLiveTrackingTimer;
	/**
	 * Id of the last live-tracked point confirmed through MSG_LIVE_TRACKING_OK; the link always
	 * receives it added to m_previousLiveTrackingPoints.
	 */
	private int m_LastSentLiveIdTrack = 0;
	private int m_previousLiveTrackingPoints = 0;
	/**
	 * last data received about the recording track
	 */
	TrackFilterResult m_trackResult = null;
	private long m_startPauseMillis = 0;
	/**
	 * Duration in milliseconds of each finished pause, appended by SaveLocation and summed by
	 * getWholePausedMs to turn elapsed time into effective recording time.
	 */
	ArrayList<Long> m_pausedRecTimes = new ArrayList<Long>();
	/**
	 * Wall-clock time of the first speed computation, used as the recording start by all time
	 * callbacks; zero until then, and while zero StopRecording does not time a pause.
	 */
	private long m_fistLocationMillis = 0;
	/**
	 * The two latest fixes and their times, shifted by onGPSLocationChanged and used by
	 * CalculateSpeed; manageGPSStatusChanged clears both whenever the fix is lost.
	 */
	private Location m_lastLocation = null;
	private long m_lastLocationMillis = 0;
	private Location m_prevLocation = null;
	private long m_prevLocationMillis = 0;
	/**
	 * Time the fix was first lost, kept at zero while a fix is present; the watchdog restarts the
	 * listener once it is more than a minute old.
	 */
	private long m_lostLocationMillis = 0;
	/**
	 * Last point actually stored while recording; covered distance is measured from it.
	 */
	private Location m_lastSavedLocation = null;
	private long m_lastSavedLocationMillis = 0;
	/**
	 * Auto-pause state: -1 unknown, 0 paused by standing still, 1 resumed by moving, 2 resumed
	 * through StartRecording from a pause.
	 */
	private int m_lastGPSIdleStatus = -1;
	/**
	 * Sum in metres of distances between consecutive saved points, reported through
	 * link.onCoveredDistanceMetres and persisted for resumes.
	 */
	private float m_coveredDistance = 0;
	/**
	 * when true the pause duration is stored with the next saved location
	 */
	private boolean m_saveMillisPausedOnNextLocation = false;
	/**
	 * by default sound is on
	 */
	private boolean soundEffectsOn = true;
	/**
	 * by default autopause is on
	 */
	private boolean autoPause = true;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * current level (from 0 to autoPauseLevels.length) to be set as array index
	 */
	private int currAutoPauseLevel = 3;
	/**
	 * current detail level
	 */
	private int currDetailLevel = 5;
	private boolean useGeoidCorrection = true;
	private boolean runGpsOnStartup = true;
	/***
	 * use TTSSpeaker.java class
	 */
	private TTSSpeaker ttsSpeaker = null;
	private BroadcastReceiver smsReceiver = null;
	private BroadcastReceiver screenOnReceiver = null;
	/**
	 * Index into lowPassFilterLevels; SetParameters falls back to 3 when the stored value cannot
	 * be read as an int.
	 */
	private int currLowPassFilterLevel = 2;
	/**
	 * -1 means nothing played yet, so the first SoundEffect call always plays its sound.
	 */
	private int lastPlayedSound = -1;
	/**
	 * Accumulates speeds through InsertValueWhileRecording; its returned value is what the link
	 * shows as current speed, and ClearRecVariables clears it.
	 */
	private AveragedValuesBean m_averageValues = new AveragedValuesBean();
	/**
	 * will be set in SetForegroundMode
	 */
	private boolean isOnForegroundMode = false;

	/**
	 * Single thread that runs the watchdog; onDestroy shuts it down, after which no new schedule
	 * is accepted.
	 */
	private final ScheduledExecutorService watchdogForListenerScheduler = Executors.newScheduledThreadPool(1);
	private boolean m_GPSWorking = false;
	private boolean m_GPSFix = false;
	private boolean GPSLocalizationSettingEnabled = false;
	/**
	 * Set from the detail level by SetParameters; min_time is passed to
	 * LibGPSLocationValidator.CanSaveLocation, while the provider itself is registered with zero
	 * interval and distance.
	 */
	public long min_time = 1000 * 8;
	public float min_distance = 8.0f;
	/**
	 * Number of savable fixes still to drop; while positive, altitude smoothing is bypassed as
	 * well.
	 */
	private int skip_n_locations = 0;
	/**
	 * Latest values parsed from GGA sentences; GGA_ALTITUDE replaces the location altitude only
	 * while IS_NMEA_ALTITUDE and isAlternativeElevation are both true.
	 */
	public double GGA_GEOID_HEIGHT = 0;
	public double GGA_ALTITUDE = 0;
	/**
	 * Updated in place from each GSA sentence and handed to the validator and to each saved point.
	 */
	private DOPBean dop = new DOPBean();
	private boolean issuedNotFoundSatsDialog = false;
	private boolean foundSats = false;
	/**
	 * Smooths altitudes in onLocationChanged; FinallyStartListener configures it with 4 elements
	 * and a maximum delta of 10000, and ClearLastLocation clears it.
	 */
	private AveragedValuesBean gpsElevations = new AveragedValuesBean();
	/**
	 * Consecutive standing-still fixes; reset when a moving fix is saved, by ClearInRangeCounter
	 * in StartRecording, and by the clear methods.
	 */
	private int m_curLocationInRangeCounter = 0;
	/**
	 * Second set of latest and saved fixes, used only by the save filter and fix timing in
	 * onLocationChanged; unlike m_lastLocation they survive a fix loss and are cleared only by
	 * ClearLastLocation.
	 */
	private Location mLastSavedLocation = null;
	private long mLastSavedLocationMillis = 0;
	private Location mLastLocation = null;
	private long mLastLocationMillis = 0;
	/**
	 * Two minutes in milliseconds; after a gap this long a moving fix is saved even if the
	 * validator rejected it.
	 */
	long MillisForceSaveLocation = 120000;

	public boolean isGpsWorking() {
		return m_GPSWorking;
	}

	public boolean isGpsOnStartup() {
		return runGpsOnStartup;
	}

	public double getLowPassFilterLevel() {
		
		// Converts the stored level into the filter value; level 2 returns 10.0, and a level
		// outside 0 to 4 cannot index the table.
		return ServiceGPSListener.lowPassFilterLevels[currLowPassFilterLevel];
	}

	/**
	 * 
	 * @param skipLocations
	 *            number of locations where elevation must not be considered
	 *            (for example after the resume delay)
	 */
	public void setSkipLocations(int skipLocations) {
		// onLocationChanged decrements it each time a savable fix is dropped; saving resumes once
		// it reaches zero.
		skip_n_locations = skipLocations;
	}

	/**
	 * Called from onLocationChanged before onGPSLocationChanged shifts the history, so
	 * m_lastLocation is the previous fix and m_prevLocation the one before it; with fewer than two
	 * stored fixes nothing is reported.
	 */
	private void CalculateSpeed(Location location, long locationMillis) {
		if (m_lastLocation != null && m_prevLocation != null) {
			// The first successful speed computation marks the start of recorded time for all
			// later time callbacks.
			if (m_fistLocationMillis == 0) {
				m_fistLocationMillis = System.currentTimeMillis();
			}
			float distanceFromLast = m_lastLocation.distanceTo(location);
			float distanceFromPrev = m_prevLocation.distanceTo(location);
			if (m_averageValues == null) {
				m_averageValues = new AveragedValuesBean();
			}
			if (link != null) {
				try {
					// average of the speeds measured from the previous and from the last location
					double speed = (LibGPSUtils.getSpeed(m_prevLocationMillis, locationMillis, 0, distanceFromPrev / 1000)
							+ LibGPSUtils.getSpeed(m_lastLocationMillis, locationMillis, 0, distanceFromLast / 1000)) / 2.0;
					// The mean speed, computed from distances converted from metres to kilometres,
					// is passed through m_averageValues, and the value it returns is what
					// link.onCurrentSpeed receives; an exception only skips this one update.
					link.onCurrentSpeed(m_averageValues.InsertValueWhileRecording(speed, false));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void CleanTempTrack() {
		m_gpx.CleanTempTrack();
	}

	public void CleanTempWaypoints() {
		m_gpx.CleanTempWaypoints();
	}

	/**
	 * @category Service Lifecycle private Method
	 * @param context
	 *            the main service context
	 * @param min_time
	 *            GPS sampling interval in ms
	 * @param min_distance
	 *            GPS sampling interval in meters
	 */
	private synchronized boolean FinallyStartListener(Context context, long min_time, float min_distance) {
		// A second call while listening does nothing and returns false, so callers log success
		// only when registration actually happened.
		if (m_GPSWorking) {
			return false;
		}
		// A fresh handler and runnable on each start, bound to the calling thread's looper.
		SetCheckSatellitesHandler();
		// Cleared so altitude falls back to the location altitude until a GGA sentence carrying an
		// altitude arrives again.
		IS_NMEA_ALTITUDE = false;
		gpsElevations.setMaxDelta(10000);
		gpsElevations.setNumElements(4);
		boolean retVal = false;
		LocationManager gpsManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, min_time, min_distance, this);
			// Records the provider setting at registration time; onProviderEnabled and
			// onProviderDisabled keep it current afterwards.
			GPSLocalizationSettingEnabled = gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			ServiceLog("Adding GpsStatusListener updates");
			
			// Below API 24 the service itself is registered through the older GpsStatus and NMEA
			// interfaces; from 24 the callbacks are stored in V24NMEAListener and
			// V24GnssStatusCallback so StopListener can unregister the same objects.
			if (Build.VERSION.SDK_INT < 24) {
				gpsManager.addGpsStatusListener(this);
				gpsManager.addNmeaListener(this);
			} else {
				V24NMEAListener = new OnNmeaMessageListener() {
					@Override
					public void onNmeaMessage(String nmea, long timestamp) {
						onNmeaReceived(timestamp, nmea);
					}
				};

				V24GnssStatusCallback = new GnssStatus.Callback() {
					@Override
					public void onStarted() {
						super.onStarted();
					}

					@Override
					public void onStopped() {
						super.onStopped();
					}

					@Override
					public void onFirstFix(int ttffMillis) {
						super.onFirstFix(ttffMillis);
						// The first fix forces the fix state on, regardless of how old the last
						// location is.
						m_GPSFix = true;
						manageGPSStatusChanged(m_GPSFix);
					}

					@Override
					public void onSatelliteStatusChanged(GnssStatus status) {
						super.onSatelliteStatusChanged(status);
						UpdateSats(status);
						if (mLastLocation != null) {
							// A fix counts while the last location arrived under 10 seconds ago,
							// e.g. 3 s gives true and 12 s gives false; before any location the
							// previous value is kept.
							m_GPSFix = ((System.currentTimeMillis() - mLastLocationMillis)) < 1000 * 10;
						}
						manageGPSStatusChanged(m_GPSFix);
					}
				};
				gpsManager.registerGnssStatusCallback(V24GnssStatusCallback);
				gpsManager.addNmeaListener(V24NMEAListener);
			}
			retVal = true;

		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "ServiceGPSListener.FinallyStartListener: "
					+ MiscUtils.getStackTrace(e));
			e.printStackTrace();
		}
		m_GPSWorking = retVal;
		return retVal;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		// Legacy path mirroring the GnssStatus callback: a first fix forces m_GPSFix on, and
		// satellite updates recompute it from the age of the last location; other events are
		// ignored.
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			m_GPSFix = true;
			manageGPSStatusChanged(m_GPSFix);
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			UpdateSats(null);
			if (mLastLocation != null) {
				m_GPSFix = ((System.currentTimeMillis() - mLastLocationMillis)) < 1000 * 10;
			}
			manageGPSStatusChanged(m_GPSFix);
			break;
		}
	}

	private void SetCheckSatellitesHandler() {
		m_HandlerCheckHasSatellites = new Handler();
		checkHasSatellites = new Runnable() {

			@Override
			public void run() {
				// Reports missing satellites once per post; the flag lets UpdateSats close the
				// resulting dialog as soon as any satellite appears.
				if (!foundSats) {
					onSatellitesNotDetected();
					issuedNotFoundSatsDialog = true;
				}
				m_HandlerCheckHasSatellites.removeCallbacks(checkHasSatellites);
			}
		};

	}

	/**
	 * 
	 * @return current track id
	 */
	public int getCurrentIdTrack() {
		return m_currentIdTrack;
	}

	/***
	 * 
	 * @return the last data received about the recording track
	 */
	public TrackFilterResult getCurrentTrackData() {
		return m_trackResult;
	}

	/**
	 * 
	 * @return owner description
	 */
	public String getDescOwner() {
		return m_descOwner;
	}

	/**
	 * 
	 * @return identifier of the owner
	 */
	public String getIdOwner() {
		return m_idOwner;
	}

	public int getLastIdleStatus() {
		return m_lastGPSIdleStatus;
	}

	public Location getLastLocation() {
		return m_lastLocation;
	}

	public LinkToGPSServiceInterfaces getLink() {
		return link;
	}

	public Handler getMessageHandler() {
		return mHandler;
	}

	public int getPreviousLiveTrackingPoints() {
		return m_previousLiveTrackingPoints;
	}

	public ServiceEventsInterface getServiceEventInterface() {
		return serviceEventInterface;
	}

	/**
	 * @category SharedPreferences Functionality
	 * @return a JSON object like { "sound_effects" : { 0 | 1 }, "auto_pause" : { 0 |
	 *         1 }, "auto_pause_level" : level, "detail_level" : level, ... }
	 */
	public JSONObject GetSettings() {
		// Booleans are written as the strings "1" and "0" and levels as ints; SetParameters reads
		// both with getInt, which also accepts numeric strings, so this object can be fed back.
		// Returns null on JSONException.
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAMETER_SOUND_EFFECTS, soundEffectsOn ? "1" : "0");
			obj.put(PARAMETER_AUTO_PAUSE, autoPause ? "1" : "0");
			obj.put(PARAMETER_AUTO_PAUSE_LEVEL, currAutoPauseLevel);
			obj.put(PARAMETER_DETAIL_LEVEL, currDetailLevel);
			obj.put(PARAMETER_LOW_PASS_FILTER_LEVEL, currLowPassFilterLevel);
			obj.put(PARAMETER_USE_GEOID, useGeoidCorrection ? "1" : "0");
			obj.put(PARAMETER_RUN_GPS_ON_STARTUP, runGpsOnStartup ? "1" : "0");
			obj.put(PARAMETER_DOP_FILTER, isDOPFiltered ? "1" : "0");
			obj.put(PARAMETER_TTS_SMS, isTTSSMSActivated ? "1" : "0");
			obj.put(PARAMETER_FAST_BUTTONS, isFastButtons ? "1" : "0");
			obj.put(PARAMETER_alternative_elevation, isAlternativeElevation ? "1" : "0");
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}

	public TempTableDataBean getTempTableDataDetails() {
		return m_gpx.getTempTableDataDetails();
	}

	private long getWholePausedMs() {
		// Adds up every finished pause; [4000, 12000] gives 16000 ms.
		long wholePaused = 0;
		for (int i = 0; i < m_pausedRecTimes.size(); i++) {
			wholePaused += m_pausedRecTimes.get(i);
		}
		return wholePaused;
	}

	public boolean hasLowBattery() {
		boolean isLow = false;
		try {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
			// keeping a receiver registered.
			Intent batteryStatus = getApplicationContext().registerReceiver(null, intentFilter);
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			double percentage = -1;
			// Percentage is level over scale times 100: 4 of 100 gives 4.0, 50 of 200 gives 25.0.
			// When level or scale is missing, percentage stays -1, which also counts as low below.
			if (level >= 0 && scale > 0) {
				percentage = (level / (double) scale) * 100;
			}
			boolean lowLevel;
			if (percentage <= 5) {
				ServiceLog("hasLowBattery!");
				lowLevel = true;
			} else {
				lowLevel = false;
			}
			// The link receives the percentage on every call, including -1; an exception anywhere
			// returns false.
			if (link != null) {
				link.onBatteryLevel(percentage);
			}
			isLow = lowLevel;
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "ServiceGPSListener.hasLowBattery: " + MiscUtils.getStackTrace(e));
		}
		return isLow;
	}

	/**
	 * 
	 * @return true when auto pause is enabled, otherwise false
	 */
	public boolean isAutoPauseEnabled() {
		return autoPause;
	}

	public boolean isFastButtonsEnabled() {
		return isFastButtons;
	}

	public boolean isGPSFix() {
		return m_GPSFix;
	}

	public boolean isGPSLocalizationSettingEnabled() {
		return GPSLocalizationSettingEnabled;
	}

	/**
	 * @category Service Recording Event Handler
	 * @return true when live tracking is enabled
	 */
	public boolean isLiveTracking() {
		return m_isLiveTracking;
	}

	/**
	 * @category Service Status Related Status
	 * @return true when recording is on pause, otherwise false
	 */
	public boolean isOnPause() {
		return m_onPause;
	}

	/**
	 * @category Service Status Related Status
	 * @return true when recording is on course, otherwise false
	 */
	public boolean isRecording() {
		return m_isRecording;
	}

	private void LoadSettings() {
		try {
			ServiceLog("LoadSettings");
			// Applies the stored settings with savePreferences false, so nothing is written back
			// to the database.
			JSONObject fromDB = JsonUtils.getSettings(m_db);
			SetParameters(fromDB, false);
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "ServiceGPSListener.LoadSettings: " + MiscUtils.getStackTrace(e));
			e.printStackTrace();
		}
	}

	private void LogSavingTrack() {
		ServiceLog("LogSavingTrack");
		// Called once per saved point, so the id counts saved points and the link sees each new
		// count.
		m_currentIdTrack++;

		if (link != null) {
			link.onLogSavingTrack(m_currentIdTrack);
		}
	}

	/**
	 * Runs on every location and satellite update; sounds play only while recording, and
	 * SoundEffect suppresses repeats, so a sound is heard only when the fix state changes.
	 */
	public void manageGPSStatusChanged(boolean isGPSFix) {
		ServiceLog("manageGPSStatusChanged -> isGPSFix ? " + isGPSFix);
		if (link != null) {
			link.onManageGPSStatus(true, isGPSFix);
		}
		if (soundEffectsOn && m_isRecording) {
			if (isGPSFix) {
				SoundEffect(SIGNAL_OK);
			} else {
				SoundEffect(SIGNAL_KO);
			}
		}

		if (!isGPSFix) {
			// Keeps the earliest loss time across repeated no-fix updates; the watchdog compares
			// it with a one-minute cutoff.
			if (m_lostLocationMillis == 0) {
				m_lostLocationMillis = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
			}
			// Clearing both fixes makes CalculateSpeed wait for two new fixes, so no speed spans a
			// period without signal.
			m_lastLocation = null;
			m_lastLocationMillis = 0;
			m_prevLocation = null;
			m_prevLocationMillis = 0;
		} else {
			m_lostLocationMillis = 0;
		}
	}

	public void MessageToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @category Service Lifecycle public Method
	 */
	public void OkBindCompleted() {
		// Calling onStartCommand directly makes a service that was only bound still run CaricaDati
		// when its fields are missing; settings are then reloaded and the current state is
		// replayed to the link.
		this.onStartCommand(null, 0, 0);
		ServiceLog("OkBindCompleted");
		LoadSettings();
		if (link != null) {
			if (m_lastLocation != null && isGPSFix()) {
				link.onShowCoordinates(m_lastLocation);
			}
			link.onManageGPSStatus(true, isGPSFix());
			if (m_isRecording || m_onPause) {
				link.onCoveredDistanceMetres(m_coveredDistance);
				if (m_currentIdTrack > 0) {
					link.onLogSavingTrack(m_currentIdTrack);
				}
				// While paused the effective time ends at the last saved point instead of now,
				// minus the total pause time: start 10:00, last saved 10:30, 5 minutes paused
				// gives 25 minutes.
				if (m_fistLocationMillis > 0) {
					link.onUpdateRecordingTime(m_fistLocationMillis, System.currentTimeMillis());
					link.onUpdateRecordingTimeEffective(m_fistLocationMillis, (m_onPause ? m_lastSavedLocationMillis
							: System.currentTimeMillis()) - getWholePausedMs());
				}

				if (m_isLiveTracking) {
					link.onLastLiveSentIdTrack(m_LastSentLiveIdTrack + m_previousLiveTrackingPoints);
				}
			}
		}

	}

	/**
	 * @category Service Lifecycle, true public Method
	 */
	@Override
	public IBinder onBind(Intent intent) {
		ServiceLog("onBind");
		return mBinder;
	}// onBind()

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ServiceLog("onStartCommand");
		// Reset at each start; the restarter flag below changes only when the intent carries
		// extras.
		IS_A_WAKE_UP = false;
		if (intent != null && intent.getExtras() != null) {
			if (intent.getExtras().get("BOOT_COMPLETED") != null || intent.getExtras().get("FROM_ALARM") != null
					|| intent.getExtras().get("FROM_RESTARTER") != null) {
				IS_A_WAKE_UP = true;
			}
			if (intent.getExtras().get("FROM_RESTARTER") != null) {
				IS_A_SERVICE_RESTARTER_BROADCAST_RECEIVED = true;
			} else {
				IS_A_SERVICE_RESTARTER_BROADCAST_RECEIVED = false;
			}
		}
		// CaricaDati runs only while any of these is still null, normally on the first start of
		// this instance; later starts only refresh the wake-up flags.
		boolean isEmptyFields = alarmUtils == null || m_db == null || m_gpx == null || mLiveTrackingTimer == null
				|| mCurrentTrackDataTimer == null || mHandler == null || handlerPokeLocationService == null;
		if (isEmptyFields) {
			MyLog.d(getApplicationContext(), "is a wake up event ? " + IS_A_WAKE_UP);
			if (IS_A_SERVICE_RESTARTER_BROADCAST_RECEIVED) {
				MyLog.d(getApplicationContext(), "wake up from SERVICE RESTARTER BROADCAST RECEIVED");
			}
			// ICON and MESSAGE are expected together; both ids are also stored as strings so
			// CheckLastRecTime can restore the notification after a restart.
			if ((intent != null && intent.getExtras() != null && intent.getExtras().get("ICON") != null)) {
				setNotifDrawableIcon(Integer.valueOf(intent.getExtras().get("ICON").toString()));
				setNotifMessage(Integer.valueOf(intent.getExtras().get("MESSAGE").toString()));
				PreferencesUtils utils = new PreferencesUtils(getApplicationContext());
				utils.setInPreferences("NotifDrawableIcon", notifDrawableIcon + "");
				utils.setInPreferences("NotifDrawableMessage", notifMessage + "");
			}
			CaricaDati();
		}
		// START_STICKY asks the system to recreate the service after it is killed; a recreated
		// start may carry a null intent, which skips all flag updates and leaves IS_A_WAKE_UP
		// false.
		return START_STICKY;
	}// onStartCommand()

	@Override
	public void onCreate() {
		super.onCreate();
		// Installs a process-wide default uncaught-exception handler; its FlurryInterface reads
		// flurryInterface at the time of each error, so a later setFlurryInterface still takes
		// effect.
		Thread.setDefaultUncaughtExceptionHandler(new LibSuperExceptionHandler(getApplicationContext(),
				new FlurryInterface() {

					@Override
					public void onError(String aId, String aMessage, String aErrorId) {
						if (flurryInterface != null) {
							flurryInterface.onError(aId, aMessage, aErrorId);
						}
					}

					@Override
					public void onEvent(String eventId, Map<String, String> parameters) {
						if (flurryInterface != null) {
							flurryInterface.onEvent(eventId, parameters);
						}
					}
				}));
		ServiceLog("--------------------");
		ServiceLog("onCreate");
	}// onCreate()

	private synchronized void CaricaDati() {
		// Order matters: m_db must exist before m_gpx and LoadSettings, and the sounds are loaded
		// before CheckLastRecTime may start a recording that plays them.
		alarmUtils = new AlarmUtils(getApplicationContext());
		m_db = new LibDBClass(getApplicationContext());
		m_gpx = new LibGpxUtils(m_db);
		mLiveTrackingTimer = new Timer("livetracking", true);
		mCurrentTrackDataTimer = new Timer("currenttrackdatatimer", true);
		mHandler = new HandlerExtension();
		handlerPokeLocationService = new Handler();
		// PendingIntent for the internal wake-up action, sent by pokeLocationServiceHeartbeat
		// while the device is idle.
		Intent initialPokeLocationServiceIntent = new Intent("com.android.internal.location.ALARM_WAKEUP");
		pokeLocationServiceIntent = PendingIntent.getBroadcast(getBaseContext(), 0, initialPokeLocationServiceIntent, 0);
		// Routes messages posted through HandleMessage back into this instance's _handleMessage.
		HandleMessage.setHandleMessageInterface(new HandleMessageInterface() {

			@Override
			public void gotMessage(Message message) {
				_handleMessage(message);
			}
		});

		m_pausedRecTimes = new ArrayList<Long>();
		m_averageValues = new AveragedValuesBean();
		setDefaultSounds();
		LoadSettings();
		String lastKADate = "";
		PreferencesUtils utils = new PreferencesUtils(getApplicationContext());
		lastKADate = utils.getFromPreferences("LastKeepAliveTime", false);
		ServiceLog("Last Keep Alive Time: " + lastKADate);
		/*
		 * Searching for some hint that there was an interrupted recording. If
		 * not found, and our GPS service was automatically restarted at boot,
		 * we will close it.
		 */
		boolean stopIt = !CheckLastRecTime(lastKADate, utils);
		// Applies only to wake-up starts; a normal start with no resumable recording keeps
		// running.
		if (IS_A_WAKE_UP && stopIt) {
			if (!IS_A_SERVICE_RESTARTER_BROADCAST_RECEIVED) {
				ServiceLog("NO recording found after reboot/resume, will close service...");
				StopService(false);
			}
		}
	}

	/**
	 * Returns true only after resuming; an empty keep-alive time returns false without reading any
	 * other preference.
	 */
	private boolean CheckLastRecTime(String lastKeepAliveTime, PreferencesUtils utils) {
		boolean returnValue = false;
		if (!lastKeepAliveTime.equals("")) {
			// the recording is resumed when the last keep alive is younger than 30 minutes
			boolean dateOk = (System.currentTimeMillis() - Long.parseLong(lastKeepAliveTime)) < 1800000L;
			// Any one of a keep-alive under 30 minutes, a stored IsRecording or a stored IsOnPause
			// is enough: a keep-alive 45 minutes old still resumes when IsRecording was stored as
			// "true".
			String isRecordingStored = utils.getFromPreferences("IsRecording", false);
			String isOnPauseStored = utils.getFromPreferences("IsOnPause", false);
			boolean isRecording = isRecordingStored.equals("true");
			boolean isOnPause = isOnPauseStored.equals("true");
			if (dateOk || isRecording || isOnPause) {
				ServiceLog("Resume Recording");
				m_fistLocationMillis = Long.parseLong(utils.getFromPreferences("FirstLocationMillis", true));

				m_coveredDistance = Float.parseFloat(utils.getFromPreferences("CoveredDistance", true));
				m_currentIdTrack = Integer.valueOf(utils.getFromPreferences("CurrentIdTrack", true));
				String arr = utils.getFromPreferences("PausedRecTimes", false);
				// PausedRecTimes is a comma list, so "4000,12000" rebuilds [4000, 12000]; an empty
				// string adds nothing.
				StringTokenizer strTok = new StringTokenizer(arr, ",");

				m_pausedRecTimes.clear();
				while (strTok.hasMoreTokens() && !arr.equals("")) {
					m_pausedRecTimes.add(Long.parseLong(strTok.nextToken()));
				}
				m_startPauseMillis = Long.parseLong(utils.getFromPreferences("StartPauseMillis", true));
				m_lastLocationMillis = Long.parseLong(utils.getFromPreferences("LastLocationMillis", true));
				String isLivetrackingStored = utils.getFromPreferences("LiveTrackingMode", false);
				isLivetrackingStored = isLivetrackingStored.equals("") ? "false" : isLivetrackingStored;
				m_isLiveTracking = Boolean.parseBoolean(isLivetrackingStored);
				m_LastSentLiveIdTrack = Integer
						.valueOf(utils.getFromPreferences("LastSentLiveIdTrack", true));
				m_previousLiveTrackingPoints = Integer
						.valueOf(utils.getFromPreferences("PrevLiveTrackingPoints", true));
				String saveMillis = utils.getFromPreferences("SaveMillisPausedOnNextLocation", false);
				saveMillis = !saveMillis.equals("") ? saveMillis : "false";
				m_saveMillisPausedOnNextLocation = Boolean.parseBoolean(saveMillis);

				setIdOwner(utils.getFromPreferences("IdOwner", false));
				m_descOwner = utils.getFromPreferences("DescOwner", false);
				// Missing notification ids fall back to the library defaults so StartListener
				// always gets a valid icon and message.
				String storedIcon = utils.getFromPreferences("NotifDrawableIcon", false);
				if (!storedIcon.equals("")) {
					notifDrawableIcon = Integer.valueOf(storedIcon);
				} else {
					notifDrawableIcon = R.drawable.default_icon_foreground_bar;
				}
				String storedMessage = utils.getFromPreferences("NotifDrawableMessage", false);
				if (!storedMessage.equals("")) {
					notifMessage = Integer.valueOf(storedMessage);
				} else {
					notifMessage = R.string.label_default_connesso_GPS_di_sistema;
				}
				// Listening starts with the restored notification, then StartRecording with
				// isResume and isFromAutoRestart set, which skips the fix requirement and keeps
				// the temporary track and waypoints.
				StartListener(notifDrawableIcon, notifMessage);
				StartRecording(false, true, true);
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("date_time", LibUtils.getDateForDb());
				if (flurryInterface != null) {
					flurryInterface.onEvent(RESUMED_RECORDING, eventParams);
				}
				returnValue = true;
			} else {
				returnValue = false;
			}

		}
		return returnValue;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ServiceLog("OnDestroy");
		if (isTTSSMSActivated) {
			StopTTSSservice();
		}
		boolean isRecording = false;
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("date_time", LibUtils.getDateForDb());
		if (m_isRecording || m_onPause) {
			isRecording = true;
			if (flurryInterface != null) {
				flurryInterface.onEvent(KILLED_SERVICE_WHILE_RECORDING, eventParams);
			}
		}
		// When a recording is active, a restart broadcast is sent so the recording can be resumed
		// from the saved preferences. The listeners, timers, wake lock and watchdog are always
		// released.
		if (isRecording) {
			ServiceLog("Sending RestartService broadcast");
			sendBroadcast(new Intent("it.obvaria.gpslib.receivers.RestartService").setPackage(getPackageName()));
			unregisterScreenOnReceiver();
			if (handlerPokeLocationService != null) {
				handlerPokeLocationService.removeCallbacks(pokeLocationServiceHeartbeat);
			}
		}
		if (isOnForegroundMode) {
			stopForeground(true);
		}
		// updateRecordingTime re-posts itself every 450 ms, so it must be removed explicitly or it
		// keeps running.
		mHandlerRecordingTime.removeCallbacks(updateRecordingTime);
		StopListener(true);
		// StopListener(true) has already cancelled the watchdog future; shutting the scheduler
		// down prevents any later scheduling.
		watchdogForListenerScheduler.shutdown();
		if (mLiveTrackingTimer != null) {
			mLiveTrackingTimer.cancel();
		}
		if (mCurrentTrackDataTimer != null) {
			mCurrentTrackDataTimer.cancel();
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		powerManager = null;
	}

	/**
	 * stopOrStart is 0 for standing still and 1 for moving; nothing happens unless auto-pause is
	 * on and a recording is running or paused.
	 */
	public synchronized void onGPSIdleInRange(int stopOrStart) {
		if (autoPause && (m_isRecording || m_onPause)) {
			switch (stopOrStart) {
			case 1:
				// Resumes only from a paused state; StartRecording(false) then takes its pause
				// branch and sets m_lastGPSIdleStatus to 2, overwriting the 1 set here.
				if (m_lastGPSIdleStatus != 1 && !m_isRecording) {
					m_lastGPSIdleStatus = 1;
					ServiceLog("AutoPause SET PAUSE OFF !");
					StartRecording(false);
					if (link != null) {
						link.onAutoPause(false);
					}
				}
				break;
			case 0:
				if (m_lastGPSIdleStatus != 0 && !m_onPause) {
					m_lastGPSIdleStatus = 0;
					ServiceLog("AutoPause SET PAUSE ON !");
					// Set here because StopRecording only clears m_isRecording; with auto_pause
					// the pause start is backdated by MAX_LOCATIONS_IN_RANGE seconds.
					m_onPause = true;
					StopRecording(true, PauseType.auto_pause);
					if (link != null) {
						link.onAutoPause(true);
					}
				}
				break;
			}
		}
	}

	public void onGPSLocalizationSettingChanged(boolean isNowEnabled) {
		ServiceLog("onGPSStatusChanged enabled=" + isNowEnabled);
		if (link != null) {
			link.onManageGPSStatus(isNowEnabled, isGPSFix());
		}
	}

	public void onGPSLocationChanged(Location lastLocation, long m_lastLocationMillis) {
		// Shifts the history: the previous latest fix becomes m_prevLocation before the new one is
		// stored.
		m_prevLocation = m_lastLocation;
		m_prevLocationMillis = this.m_lastLocationMillis;
		m_lastLocation = lastLocation;
		this.m_lastLocationMillis = m_lastLocationMillis;
		if (link != null) {
			link.onShowCoordinates(lastLocation);
			// Battery is checked on every fix while a link is attached, which also pushes the
			// level to it.
			hasLowBattery();
		}
	}

	public void onGPSLocationForSpeedChanged(Location lastLocation, long m_lastLocationMillis) {
		ServiceLog("onGPSLocationForSpeedChanged");
		CalculateSpeed(lastLocation, m_lastLocationMillis);

	}

	public void onGPSLocationToBeSavedChanged(Location lastLocation, DOPBean mDOP, long m_lastLocationMillis) {
		ServiceLog("onGPSLocationToBeSavedChanged");
		// Only stores points while recording; a fix accepted during a pause still updates the
		// filter state in onLocationChanged but is not stored.
		if (m_isRecording) {
			SaveLocation(lastLocation, mDOP);
			if (m_lastSavedLocation != null) {
				// Distance is measured from the previous stored point, so the first point adds
				// nothing and saved points 5 m then 7 m apart add 12. After a pause the first
				// stored point is measured from the last one stored before it.
				float distance = m_lastSavedLocation.distanceTo(lastLocation);
				m_coveredDistance += distance;
				if (link != null) {
					link.onCoveredDistanceMetres(m_coveredDistance);
				}
			}
			m_lastSavedLocation = lastLocation;
			m_lastSavedLocationMillis = m_lastLocationMillis;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Uses the time of the previous fix, before this one is recorded: a previous fix 3 s ago
		// keeps the fix, 12 s ago drops it and clears the speed history.
		if (mLastLocation != null) {
			m_GPSFix = ((System.currentTimeMillis() - mLastLocationMillis)) < 1000 * 10;
		}
		manageGPSStatusChanged(m_GPSFix);
		long currTime = System.currentTimeMillis();
		boolean shouldSave = true;
		boolean isMoving = false;
		// Fixes without an accuracy value pass this check.
		if (isAccuracyFiltered && location.hasAccuracy()) {
			if (location.getAccuracy() > max_accuracy_allowed) {
				shouldSave = false;
			}
		}

		// With no saved location yet, the first fix that passes the accuracy check is always
		// saved.
		if (shouldSave && mLastSavedLocation != null) {
			float distance = mLastSavedLocation.distanceTo(location);
			shouldSave = LibGPSLocationValidator.CanSaveLocation(location, currTime, mLastSavedLocationMillis, distance,
					dop, min_time, isDOPFiltered);
			// Each fix closer than MIN_DISTANCE_PAUSE adds one; with MAX_LOCATIONS_IN_RANGE at 20
			// the 21st consecutive still fix requests the pause, and later ones repeat the
			// request, which m_lastGPSIdleStatus ignores.
			if (distance < MIN_DISTANCE_PAUSE) {
				m_curLocationInRangeCounter++;
				if (m_curLocationInRangeCounter > MAX_LOCATIONS_IN_RANGE) {
					onGPSIdleInRange(0);
				}
			} else {
				// The gap is measured from mLastLocationMillis, the time of the previous fix of
				// any kind, so this applies only when fixes arrive more than 120000 ms apart.
				if (!shouldSave && System.currentTimeMillis() - mLastLocationMillis > MillisForceSaveLocation) {
					ServiceLog("Elapsed 2 minutes since last location saved, forcing save location..");
					shouldSave = true;
				}
				// A saved moving fix resets the still counter and reports movement, which can end
				// an auto-pause.
				if (shouldSave) {
					m_curLocationInRangeCounter = 0;
					onGPSIdleInRange(1);
				}
				isMoving = true;
			}
		}

		// The GGA altitude replaces the location altitude once any GGA sentence carried one and
		// alternative elevation is on.
		double altitude = location.getAltitude();
		if (IS_NMEA_ALTITUDE && isAlternativeElevation) {
			altitude = GGA_ALTITUDE;
		}
		// Altitude is smoothed only while recording or paused, with the last saved fix under 30
		// seconds old and no fixes left to skip; otherwise the raw value is kept.
		if ((currTime - mLastSavedLocationMillis) <= (30 * 1000) && (isRecording() || isOnPause())
				&& skip_n_locations <= 0) {
			altitude = gpsElevations.InsertValueWhileRecording(altitude, false);
		}
		// Writing the chosen altitude back into the Location makes every later consumer, including
		// the stored point, see it.
		location.setAltitude(altitude);
		mLastLocation = location;
		mLastLocationMillis = currTime;

		// With skip_n_locations at 2, the next two savable fixes are dropped and the third is
		// saved.
		if (shouldSave) {
			if (skip_n_locations <= 0) {
				mLastSavedLocation = location;
				mLastSavedLocationMillis = currTime;
				onGPSLocationToBeSavedChanged(location, dop, currTime);
			} else {
				skip_n_locations--;
			}
		}

		// Speed is computed only for fixes that moved at least MIN_DISTANCE_PAUSE from a
		// previously saved fix.
		if (isMoving) {
			onGPSLocationForSpeedChanged(location, mLastLocationMillis);
		}
		onGPSLocationChanged(location, mLastLocationMillis);

	}

	public void onNmeaException(String _exceptionMessage) {

	}

	public void onNmeaGGAReceived(String nmea, String sGeoidHeight) {
	}

	@Override
	public void onNmeaReceived(long timestamp, String nmeaSentence) {
		// Any NMEA sentence proves satellites are being received, which checkHasSatellites reads.
		foundSats = true;
		if (nmeaSentence.startsWith(NMEA_GGA)) {

			// GGA fields: [9] altitude, [11] geoid height
			String[] gga = nmeaSentence.split(",");
			try {
				String elevation = gga[ALTITUDE_ELEMENT_ID];

				String geoidHeight = gga[GEOID_ELEMENT_ID];

				// Empty fields, as sent without a fix, keep the previous values; a short sentence
				// or an unparsable number ends in the catch below.
				if (!geoidHeight.equals("")) {
					onNmeaGGAReceived(nmeaSentence, geoidHeight);
					GGA_GEOID_HEIGHT = Double.parseDouble(geoidHeight);
				}

				if (!elevation.equals("")) {
					GGA_ALTITUDE = Double.parseDouble(elevation);
					// Once set it stays true until FinallyStartListener clears it on the next
					// start.
					IS_NMEA_ALTITUDE = true;
				}

			} catch (Exception e) {
				MyLog.e(getApplicationContext(), "ServiceGPSListener.onNmeaReceived.1: "
						+ MiscUtils.getStackTrace(e));
				onNmeaException(e.getMessage());
				LibLog.e(getApplicationContext(), "error onNmeaReceived: " + e.getMessage());
				e.printStackTrace();
			}

		} else if (nmeaSentence.startsWith(NMEA_GSA)) {
			// GSA fields: [15] pdop, [16] hdop, [17] vdop followed by the checksum

			String[] gsa = nmeaSentence.split(",");
			try {

				dop.setPdop(gsa[pdop_element_id]);
				dop.setHdop(gsa[hdop_element_id]);
				String vdop = gsa[vdop_element_id];
				// The last field carries the checksum after '*', so "1.2*3A" is stored as "1.2".
				if (vdop.indexOf("*") != -1) {
					vdop = vdop.substring(0, vdop.indexOf("*"));
				}
				dop.setVdop(vdop);
			} catch (Exception e) {
				MyLog.e(getApplicationContext(), "ServiceGPSListener.onNmeaReceived.2: "
						+ MiscUtils.getStackTrace(e));
				onNmeaException(e.getMessage());
				LibLog.e(getApplicationContext(), "error onNmeaReceived: " + e.getMessage());
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		GPSLocalizationSettingEnabled = false;
		onGPSLocalizationSettingChanged(GPSLocalizationSettingEnabled);
	}

	@Override
	public void onProviderEnabled(String provider) {
		GPSLocalizationSettingEnabled = true;
		onGPSLocalizationSettingChanged(GPSLocalizationSettingEnabled);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 
	 * @param usedInFix
	 *            number of satellites used in fix
	 * @param totalSatellites
	 *            number of satellites seen by the device
	 */
	public void onSatellitesListChanged(int usedInFix, int totalSatellites) {
		if (link != null) {
			link.onSatellitesListChanged(usedInFix, totalSatellites);
		}
	}

	public void onSatellitesNotDetected() {
		if (link != null) {
			link.onSatellitesNotDetected();
		}
	}


	/**
	 * Plays a sound at the current music stream volume
	 * 
	 * @param which
	 *            sound to be played
	 */
	public void PlaySound(int which) {
		// Volume follows the music stream: 6 of 15 gives 0.4 on both channels, played with
		// priority 1, no loop and normal rate.
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = actualVolume / maxVolume;
		soundPool.play(soundsMap.get(which), volume, volume, 1, 0, 1f);
	}

	private void ResetTimersAndLog() {
		ServiceLog("ResetTimersAndLog");
		// Clears the recording variables, including the resume preferences, then lets the link
		// reset its own timers and log.
		ClearRecVariables();
		if (link != null) {
			link.onResetTimersAndLog();
		}
	}

	private void RestartListener() {
		// StopListener(false) keeps the watchdog future, so the watchdog keeps running across the
		// restart; the new registration happens when MSG_START_GPS_LISTENER reaches
		// _handleMessage.
		ServiceLog("Stopping Listener to restart it!");
		StopListener(false);
		try {
			Thread.sleep(5000);
		} catch (Exception e) {
		}

		Message message = Message.obtain();
		message.what = MSG_START_GPS_LISTENER;
		mHandler.sendMessage(message);
	}

	/**
	 * @category Service Recording Event Handler private Method, it will save a
	 *           location point to track
	 * @param lastLocation
	 *            the location to be saved
	 */
	private synchronized void SaveLocation(Location lastLocation,DOPBean mDOP) {
		// m_savingLocation is set for the whole save so SaveSettings waits rather than writing
		// settings in the middle of it.
		ServiceLog("SaveLocation " + lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
		m_savingLocation = true;
		// A low battery ends the recording instead of storing this point.
		if (hasLowBattery()) {
			EndRecordingLowBatt();
		} else {
			LogSavingTrack();
			// The first point after a pause carries the pause length: paused at 10:00:00 and saved
			// at 10:03:00 appends 180000 ms and stores it with the point; all other points store
			// 0.
			if (m_saveMillisPausedOnNextLocation) {
				m_saveMillisPausedOnNextLocation = false;
				long pausedMs = System.currentTimeMillis() - m_startPauseMillis;
				m_pausedRecTimes.add(pausedMs);
				m_gpx.SaveLocation(lastLocation, System.currentTimeMillis(), pausedMs, mDOP);
			} else {
				m_gpx.SaveLocation(lastLocation, System.currentTimeMillis(), 0,mDOP);
			}


			// Each saved point makes sure the watchdog is scheduled, for example after
			// StopListener(true) cancelled it.
			TestAndStartWatchdog();

		}
		m_savingLocation = false;
	}

	public void ClearLastLocation() {
		// Resets only the filter state used by onLocationChanged, so the next acceptable fix is
		// saved unconditionally.
		mLastLocation = null;
		mLastLocationMillis = 0;
		mLastSavedLocation = null;
		mLastSavedLocationMillis = 0;
		m_curLocationInRangeCounter = 0;
		gpsElevations.clear();
	}

	/**
	 * reset all private values to default/clean
	 */
	public void ClearRecVariables() {
		ServiceLog("ClearRecVariables");
		// Also clears the resume preferences through ClearResumePreferences, so after this
		// CheckLastRecTime finds nothing to resume.
		mHandlerRecordingTime.removeCallbacks(updateRecordingTime);
		m_currentIdTrack = 0;
		m_lastLocation = null;
		m_lastLocationMillis = 0;
		m_lostLocationMillis = 0;
		m_prevLocation = null;
		m_prevLocationMillis = 0;
		m_lastSavedLocation = null;
		m_coveredDistance = 0;
		lastPlayedSound = -1;
		m_fistLocationMillis = 0;
		m_lastGPSIdleStatus = -1;

		m_saveMillisPausedOnNextLocation = false;

		if (m_pausedRecTimes != null) {
			m_pausedRecTimes.clear();
		} else {
			m_pausedRecTimes = new ArrayList<Long>();
		}
		if (m_averageValues != null) {
			m_averageValues.clear();
		} else {
			m_averageValues = new AveragedValuesBean();
		}
		ClearLastLocation();
		ClearResumePreferences();
		m_previousLiveTrackingPoints = 0;
		m_LastSentLiveIdTrack = 0;
		m_trackResult = null;
		m_curLocationInRangeCounter = 0;
	}

	private void ClearResumePreferences() {
		ServiceLog("ClearResumePreferences");
		new PreferencesUtils(getApplicationContext()).ClearPreferences();
	}

	private void EndRecordingLowBatt() {
		// A full stop comes first, then the reset, the low-battery sound, the request to
		// serviceEventInterface to save the track and the dialog on the link.
		StopRecording(false);
		ResetTimersAndLog();
		if (soundEffectsOn) {
			SoundEffect(BATTERY_LOW);
		}
		if (serviceEventInterface != null) {
			serviceEventInterface.SaveTrackForLowBattery();
		}
		if (link != null) {
			link.onDialogTooLowBattery();
		}
	}

	PowerManager powerManager = null;
	/**
	 * Runs on handlerPokeLocationService every 10 seconds, re-posting itself in finally until
	 * StopRecording or onDestroy removes it. On API 23 and later a null powerManager makes
	 * isDeviceIdleMode throw, which the outer catch absorbs; the re-post still happens.
	 */
	private final Runnable pokeLocationServiceHeartbeat = new Runnable() {
		public void run() {
			try {
				ServiceLog("running pokeLocationServiceHeartbeat");
				ServiceLog("is recording ? " + m_isRecording);
				ServiceLog("is on pause ? " + m_onPause);
				boolean isDeviceInIdleMode = false;

				if (android.os.Build.VERSION.SDK_INT >= 23) {
					ServiceLog("powerManager ? " + (powerManager == null ? " is null" : " not null"));
					ServiceLog(
							"powerManager.isDeviceIdleMode() ? "
									+ (powerManager == null ? " false" : "" + powerManager.isDeviceIdleMode()));
					isDeviceInIdleMode = powerManager.isDeviceIdleMode();
				}
				if ((m_isRecording || m_onPause) && powerManager != null && isDeviceInIdleMode) {
					// we are dozing! Need to wake up by broadcasting an Intent
					ServiceLog("ANTIDOZE ! Broadcasting com.android.internal.location.ALARM_WAKEUP !");
					try {
						// Sending failures are logged and ignored, so the heartbeat keeps running.
						pokeLocationServiceIntent.send();
					} catch (SecurityException secEx) {
						ServiceLog("pokeLocationServiceHeartbeat location manager keep-alive failed :" + secEx.getMessage());
					} catch (PendingIntent.CanceledException e) {
						ServiceLog("pokeLocationServiceHeartbeat location manager keep-alive failed :" + e.getMessage());
					} catch (Exception e) {
						ServiceLog("pokeLocationServiceHeartbeat location manager keep-alive failed :" + e.getMessage());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (handlerPokeLocationService != null) {
					handlerPokeLocationService.postDelayed(this, 10000);
				}
			}
		}
	};

	public synchronized void StartListener(int iconId, int stringId) {
		// The ids are stored first so SetForegroundMode, the watchdog and StopListener reuse the
		// same notification; the watchdog is scheduled before the provider is registered.
		setNotifDrawableIcon(iconId);
		setNotifMessage(stringId);

		TestAndStartWatchdog();

		if (!isOnForegroundMode) {
			MyLog.d(getApplicationContext(), "Setting Service in Foreground Mode ...");
			SetForegroundMode(iconId, stringId, true);
		}
		if (FinallyStartListener(getApplicationContext(), 0, 0)) {
			ServiceLog("StartListener");
		}
		// Pushes the current battery level to the link as soon as listening starts.
		hasLowBattery();
	}

	private void TestAndStartWatchdog() {
		// Schedules only when no future is held, so repeated calls never stack watchdogs; after
		// onDestroy's shutdown, scheduleAtFixedRate throws RejectedExecutionException, which is
		// caught here.
		if (watchdogForListenerHandler == null) {
			try {
				if (!watchdogForListenerScheduler.isShutdown() && !watchdogForListenerScheduler.isTerminated()) {
					ServiceLog("Starting watchdog");
				}
				watchdogForListenerHandler = watchdogForListenerScheduler.scheduleAtFixedRate(WatchdogForListener, 32,
						32, TimeUnit.SECONDS);
			} catch (Exception e) {
		e.printStackTrace();
			}
			
		}
	}

	ScheduledFuture<?> watchdogForListenerHandler = null;

	/**
	 * @param resetVariables
	 *            it refers to reseting all the variable that
	 *            track distance and other until now recorded, it matters with
	 *            consecutive distance measurement
	 */
	public void StartRecording(boolean resetVariables) {
		StartRecording(resetVariables, false, false);
	}

	private boolean m_savingLocation = false;

	public synchronized void StartRecording(boolean resetVariables, boolean isResume, boolean isFromAutoRestart) {
		// A start needs a fix unless it resumes from a pause, from stored preferences or from an
		// automatic restart; otherwise the link is told there is no signal.
		if (isGPSFix() || m_onPause || isResume || isFromAutoRestart) {

			ServiceLog("StartRecording");
			Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("date_time", LibUtils.getDateForDb());
			if (flurryInterface != null) {
				flurryInterface.onEvent(START_RECORDING, eventParams);
			}

			boolean wasOnPause = m_onPause;
			// Starting from a non-paused state arms the resume alarm, the doze heartbeat and the
			// screen-on receiver.
			if (!wasOnPause) {
				if (alarmUtils == null) {
					alarmUtils = new AlarmUtils(getApplicationContext());
				}
				alarmUtils.SetAlarm(ALARM_START_DELAY);

				if (pokeLocationServiceHeartbeat != null && handlerPokeLocationService != null) {
					handlerPokeLocationService.postDelayed(pokeLocationServiceHeartbeat, 10000);
				}
				registerScreenOnReceiver();
				ServiceLog("Resume Alarm Set");

				// A new recording, as opposed to a resume, removes the service logs, calls
				// m_gpx.CleanTempTrack and CleanTempWaypoints, and writes resume preferences at
				// once so a kill right after the start can still be resumed.
				if (!isResume) {
					LibLog.deleteServiceLogs();
					m_gpx.CleanTempTrack();
					m_gpx.CleanTempWaypoints();

					SaveResumePreferences();
				}
				// Variables are reset only when resetVariables is set and a link is attached.
				if (link != null) {
					if (resetVariables)
					{
						ClearRecVariables();
						link.onDialogRecordingStarted();
					}
				}
				if (isTTSSMSActivated) {
					StartTTSService();
				}
			} else {
				// Resuming from a pause marks the auto-pause state as 2.
				m_lastGPSIdleStatus = 2;
			}
			m_onPause = false;
			if (isFromAutoRestart) {
				// After an automatic restart the last sound counts as KO, so a KO right after the
				// restart stays silent and the first regained fix plays OK.
				lastPlayedSound = SIGNAL_KO;
			}
			setIsRecording(true);
			updateWakeLock();
			mHandlerRecordingTime.removeCallbacks(updateRecordingTime);
			// Recording-time updates begin 450 ms later and then repeat every 450 ms.
			mHandlerRecordingTime.postDelayed(updateRecordingTime, 450);
			// /-- Live Tracking
			ClearInRangeCounter();
			// The live tracking task is replaced on each start; it first fires after 30 seconds
			// and then every 30 seconds, posting MSG_LIVE_TRACKING_SEND so SendLiveTrack runs
			// through mHandler.
			if (m_isLiveTracking) {
				if (mLiveTracking != null) {
					mLiveTracking.cancel();
					mLiveTracking = null;
				}
				mLiveTracking = new LiveTrackingTimerTask();
				mLiveTracking.setLiveTrackingTimerInterface(new LiveTrackingTimerInterface() {
					public void SendLiveTracks() {
						Message message = Message.obtain();
						message.what = MSG_LIVE_TRACKING_SEND;
						mHandler.sendMessage(message);
					}

				});
				mLiveTrackingTimer.schedule(mLiveTracking, 30 * 1000, 30 * 1000);
			}
			// Live Tracking --/
			// /-- Current Track Data
			if (mCurrentDataTask != null) {
				mCurrentDataTask.cancel();
				mCurrentDataTask = null;
			}
			mCurrentDataTask = new CurrentTrackDataTimerTask();
			mCurrentDataTask.setCurrentTrackDataTimerInterface(new CurrentTrackDataTimerInterface() {

				@Override
				public void GetCurrentData() {
					ServiceGetCurrentData();
				}
			});
			if (mCurrentTrackDataTimer == null) {
				mCurrentTrackDataTimer = new Timer("currenttrackdatatimer", true);
			}
			mCurrentTrackDataTimer.schedule(mCurrentDataTask, 30 * 1000, 30 * 1000);
			// Current Track Data --/
		} else {
			if (link != null) {
				link.onMessageToastNoSignal();
			}
		}
	}

	private void StartTTSService() {
		ServiceLog("StartTTSService");
		try {
			// Speech uses the locale of the current configuration; the SMS receiver is created and
			// then registered.
			ttsSpeaker = new TTSSpeaker(this, getResources().getConfiguration().locale);
			initializeSMSReceiver();
			registerSMSReceiver();
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "StartTTSService: " + MiscUtils.getStackTrace(e));
		}

	}

	private void StopTTSSservice() {
		ServiceLog("StopTTSSservice");
		try {
			// Each resource is released and nulled independently, so the method can be called when
			// only one of them exists.
			if (smsReceiver != null) {
				unregisterReceiver(smsReceiver);
				smsReceiver = null;
			}
			if (ttsSpeaker != null) {
				ttsSpeaker.destroy();
				ttsSpeaker = null;
			}

		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "StopTTSSservice: " + MiscUtils.getStackTrace(e));
		}
	}

	private String getContactName(String phoneNumber) {
		ServiceLog("getContactName");
		try {
			// Looks the number up through PhoneLookup and returns the first row's DISPLAY_NAME; no
			// match or any exception gives the speak_mittente_sconosciuto string.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };

			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

			if (cursor.moveToFirst()) {
				int index = 0;
				String contactName = cursor.getString(index);
				return contactName;
			}
			return getString(R.string.speak_mittente_sconosciuto);
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "getContactName: " + MiscUtils.getStackTrace(e));
		}
		return getString(R.string.speak_mittente_sconosciuto);
	}

	private void registerScreenOnReceiver() {
		// A new receiver is built on each call and reports the current pause state to the link
		// whenever the screen turns on.
		screenOnReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ServiceLog("screenOnReceiver.onReceive");
				try {
					if (link != null) {
						link.onScreenOn(m_onPause);
					}
				} catch (Exception e) {
					MyLog.e(getApplicationContext(), "screenOnReceiver.onReceive: " + MiscUtils.getStackTrace(e));
				}

			}
		};
		ServiceLog("registerScreenOnReceiver");
		try {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			this.registerReceiver(screenOnReceiver, intentFilter);

		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "registerScreenOnReceiver: " + MiscUtils.getStackTrace(e));
		}
	}

	private void unregisterScreenOnReceiver() {
		try {
			// Failures, such as unregistering a receiver that was never registered, are only
			// logged.
			unregisterReceiver(screenOnReceiver);
			screenOnReceiver = null;
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "unregisterScreenOnReceiver: " + MiscUtils.getStackTrace(e));
		}

	}

	private void registerSMSReceiver() {
		ServiceLog("registerSMSReceiver");
		try {
			// Listens for the SMS_RECEIVED broadcast; the receiver must already have been built by
			// initializeSMSReceiver.
			IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			this.registerReceiver(smsReceiver, intentFilter);
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "registerSMSReceiver: " + MiscUtils.getStackTrace(e));
		}
	}

	private void initializeSMSReceiver() {
		ServiceLog("initializeSMSReceiver");
		try {
			smsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ServiceLog("smsReceiver.onReceive");
					try {
						Bundle extras = intent.getExtras();
						if (extras != null) {
							// Each PDU is decoded separately and its sender replaced by a contact
							// name when one is found.
							Object[] smsextras = (Object[]) extras.get("pdus");
							for (int i = 0; i < smsextras.length; i++) {
								SmsMessage smsmsg = SmsMessage.createFromPdu((byte[]) smsextras[i]);
								String strMsgBody = smsmsg.getDisplayMessageBody();
								String strMsgSrc = smsmsg.getOriginatingAddress();
								strMsgSrc = getContactName(strMsgSrc);
								ServiceLog("smsReceiver.onReceive text: " + strMsgBody);
								// Each message is spoken as a 5000 ms pause, the sender
								// announcement, a SHORT_DURATION pause of 1200 ms, then the body.
								ttsSpeaker.pause(5000);
								ttsSpeaker.speak(getString(R.string.speak_hai_nuovo_messaggio_da) + " " + strMsgSrc + "!");
								ttsSpeaker.pause(SHORT_DURATION);
								ttsSpeaker.speak(strMsgBody);
							}
						}
					} catch (Exception e2) {
						MyLog.e(getApplicationContext(), "smsReceiver.onReceive: " + MiscUtils.getStackTrace(e2));
					}
				}

			};
		} catch (Exception e) {
			MyLog.e(getApplicationContext(), "initializeSMSReceiver: " + MiscUtils.getStackTrace(e));
		}
	}

	public void ServiceGetCurrentData() {
		try {
			// Recomputes the track data with the current low-pass filter value and keeps it only
			// the first time or when its end timestamp is strictly later; with no link attached
			// the new data is not kept.
			TrackFilterResult _trackResult = m_gpx.getCurrentTrackDatas(getLowPassFilterLevel());
			boolean isDataExisting = (m_trackResult == null && _trackResult != null);
			boolean toBeUpdated = isDataExisting
					|| (_trackResult != null && _trackResult.getEnd_time_ts() > m_trackResult.getEnd_time_ts());
			if (toBeUpdated) {
				if (_trackResult != null && link != null) {
					m_trackResult = _trackResult;
					link.onCurrentTrackDataUpdate(_trackResult);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(getApplicationContext(), "CurrentTrackDataTimerInterface.GetCurrentData: "
					+ MiscUtils.getStackTrace(e));
		}
	}

	/**
	 * @category Service Listener Event Handler public Method, calling this
	 *           method the Service will stop listening
	 */
	public synchronized void StopListener(boolean destroyWatchdog) {
		// Leaves foreground mode, cancels the pending satellite check and resets foundSats, then
		// unregisters whatever FinallyStartListener registered for this API level.
		if (isOnForegroundMode) {
			SetForegroundMode(notifDrawableIcon, notifMessage, false);
		}
		if (m_HandlerCheckHasSatellites != null) {
			m_HandlerCheckHasSatellites.removeCallbacks(checkHasSatellites);
		}
		foundSats = false;
		LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		LibLog.d(getApplicationContext(), "Removing current LocationListener");
		lm.removeUpdates(this);
		if (Build.VERSION.SDK_INT < 24) {
			LibLog.d(getApplicationContext(), "Removing current NmeaListener");
			lm.removeNmeaListener(this);
			LibLog.d(getApplicationContext(), "Removing current GpsStatusListener");
			lm.removeGpsStatusListener(this);
		} else {
			LibLog.d(getApplicationContext(), "Removing current V24NmeaListener");
			lm.removeNmeaListener(V24NMEAListener);
			LibLog.d(getApplicationContext(), "Unregistering current V24GnssStatusCallback");
			lm.unregisterGnssStatusCallback(V24GnssStatusCallback);
		}
		m_GPSWorking = false;
		// False keeps the watchdog future so it keeps running, as RestartListener needs; true
		// cancels it and lets TestAndStartWatchdog schedule a new one.
		if (destroyWatchdog) {
			if (watchdogForListenerHandler != null) {
				watchdogForListenerHandler.cancel(false);
			}
			watchdogForListenerHandler = null;
		}
		ServiceLog("StopListener");

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("date_time", LibUtils.getDateForDb());
		if (flurryInterface != null) {
			flurryInterface.onEvent(STOP_LISTENING, eventParams);
		}
	}

	public void StopLiveTracking() {
		if (mLiveTracking != null) {
			mLiveTracking.cancel();
			mLiveTracking = null;
		}
	}

	private void SaveResumePreferences() {
		ServiceLog("SaveResumePreferences");
		PreferencesUtils utils = new PreferencesUtils(getApplicationContext());
		// Refreshed on every call, and the watchdog calls this every 32 seconds while recording,
		// keeping the keep-alive well inside CheckLastRecTime's 30-minute window.
		utils.setInPreferences("LastKeepAliveTime", System.currentTimeMillis() + "");
		utils.setInPreferences("FirstLocationMillis", m_fistLocationMillis + "");
		utils.setInPreferences("CoveredDistance", m_coveredDistance + "");
		utils.setInPreferences("CurrentIdTrack", m_currentIdTrack + "");
		utils.setInPreferences("LiveTrackingMode", m_isLiveTracking + "");
		utils.setInPreferences("LastSentLiveIdTrack", m_LastSentLiveIdTrack + "");
		utils.setInPreferences("PrevLiveTrackingPoints", m_previousLiveTrackingPoints + "");
		utils.setInPreferences("IdOwner", m_idOwner);
		utils.setInPreferences("DescOwner", m_descOwner);
		// [4000, 12000] becomes "4000,12000," and is trimmed to "4000,12000"; an empty list writes
		// nothing, leaving any earlier value in place.
		String timesSerial = "";
		if (m_pausedRecTimes != null) {
			for (int i = 0; i < m_pausedRecTimes.size(); i++) {
				timesSerial += String.valueOf(m_pausedRecTimes.get(i)) + ",";
			}
		}
		if (!timesSerial.equals(""))

			utils.setInPreferences("PausedRecTimes", timesSerial.substring(0, timesSerial.length() - 1));

		utils.setInPreferences("StartPauseMillis", m_startPauseMillis + "");
		utils.setInPreferences("LastLocationMillis", m_lastLocationMillis + "");
		utils.setInPreferences("SaveMillisPausedOnNextLocation", m_saveMillisPausedOnNextLocation + "");
		utils.setInPreferences("NotifDrawableIcon", notifDrawableIcon + "");
		utils.setInPreferences("NotifDrawableMessage", notifMessage + "");
		utils.setInPreferences("IsRecording", m_isRecording + "");
		utils.setInPreferences("IsOnPause", m_onPause + "");

	}

	private void SaveSettings() {
		ServiceLog("SaveSettings");
		// Waits in 100 ms steps while SaveLocation is running.
		while (m_savingLocation) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		StringBuilder builder = new StringBuilder();
		builder.append("update GPSConfig set ");
		builder.append(PARAMETER_SOUND_EFFECTS + " = " + (soundEffectsOn ? "1" : "0"));
		builder.append("," + PARAMETER_AUTO_PAUSE + " = " + (autoPause ? "1" : "0"));
		builder.append("," + PARAMETER_AUTO_PAUSE_LEVEL + " = " + currAutoPauseLevel);
		builder.append("," + PARAMETER_DETAIL_LEVEL + " = " + currDetailLevel);
		builder.append(", " + PARAMETER_USE_GEOID + " = " + (useGeoidCorrection ? "1" : "0"));
		builder.append("," + PARAMETER_LOW_PASS_FILTER_LEVEL + " = " + currLowPassFilterLevel);
		builder.append("," + PARAMETER_RUN_GPS_ON_STARTUP + " = " + (runGpsOnStartup ? "1" : "0"));
		builder.append("," + PARAMETER_DOP_FILTER + " = " + (isDOPFiltered ? "1" : "0"));
		builder.append("," + PARAMETER_TTS_SMS + " = " + (isTTSSMSActivated ? "1" : "0"));
		builder.append("," + PARAMETER_FAST_BUTTONS + " = " + (isFastButtons ? "1" : "0"));
		builder.append("," + PARAMETER_alternative_elevation + " = " + (isAlternativeElevation ? "1" : "0"));
		// Only 0/1 flags and integer levels are concatenated into the statement, which updates the
		// GPSConfig settings.
		if (m_db != null)
			m_db.FastExecuteUpdate(builder.toString());
	}

	private void SendLiveTrack() {
		// Carries no extras; the receivers are expected to fetch what to send themselves.
		Intent intent = new Intent(LIVE_TRACKING_LOCAL_BROADCAST_MESSAGE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Writes a timestamped line into the service log
	 * 
	 * @param log
	 *            string to be logged
	 */
	private void ServiceLog(String log) {
		try {
			// Prefixes each line with the date string from index 11 onward and the class name.
			LibLog.d(getApplicationContext(), MiscUtils.getDateForDb().substring(11) + " - "
					+ this.getClass().getSimpleName() + " - " + log);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("UseSparseArrays")
	public void setCustomSounds(int batteryLowSound, int signalSound, int thirdSound) {
		// The old pool is released and a new one built with up to 4 streams; both signal states
		// share signalSound, and only the battery sound differs.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		if (soundsMap != null) {
			soundsMap.clear();
		}
		soundsMap = new HashMap<Integer, Integer>();
		soundsMap.put(SIGNAL_KO, soundPool.load(this, signalSound, 1));
		soundsMap.put(SIGNAL_OK, soundPool.load(this, signalSound, 1));
		soundsMap.put(BATTERY_LOW, soundPool.load(this, batteryLowSound, 1));
	}

	@SuppressLint("UseSparseArrays")
	private void setDefaultSounds() {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundsMap = new HashMap<Integer, Integer>();
		soundsMap.put(SIGNAL_KO, soundPool.load(this, R.raw.signal_ko, 1));
		soundsMap.put(SIGNAL_OK, soundPool.load(this, R.raw.signal_ok, 1));
		soundsMap.put(BATTERY_LOW, soundPool.load(this, R.raw.battery_low, 1));
	}

	/**
	 * 
	 * @param descOwner
	 *            owner description
	 */
	public void setDescOwner(String descOwner) {
		m_descOwner = descOwner;
	}

	public void setFlurryInterface(FlurryInterface flurryInterface) {
		this.flurryInterface = flurryInterface;
	}

	public void setHasSatellitesCheck() {
		if (m_HandlerCheckHasSatellites == null) {
			SetCheckSatellitesHandler();
		}
		// Requires no prior setup: the handler is created when missing, and the check fires once
		// after CHECK_FOUND_SATS_INTERVAL.
		m_HandlerCheckHasSatellites.postDelayed(checkHasSatellites, CHECK_FOUND_SATS_INTERVAL);
	}

	public void ClearInRangeCounter() {
		m_curLocationInRangeCounter = 0;
	}

	public void setIdOwner(String idOwner) {
		m_idOwner = idOwner;
		// When m_gpx does not exist yet it is created from the context rather than from m_db, as
		// CaricaDati does.
		if (m_gpx == null) {
			m_gpx = new LibGpxUtils(getApplicationContext());
		}
		m_gpx.setIdOwner(idOwner);
	}

	/**
	 * 
	 * @param isLiveTrackingOn
	 *            if true live tracking will be scheduled while recording
	 */
	public void setIsLiveTracking(boolean isLiveTrackingOn) {
		this.m_isLiveTracking = isLiveTrackingOn;
	}

	/**
	 * 
	 * @param isRecording
	 *            recording state of the service
	 */
	public void setIsRecording(boolean isRecording) {
		m_isRecording = isRecording;
	}

	public void setLink(LinkToGPSServiceInterfaces linkFromActivity) {
		link = linkFromActivity;
	}

	public void setNotifDrawableIcon(int notifDrawableIcon) {
		this.notifDrawableIcon = notifDrawableIcon;

	}

	public void setNotifMessage(int notifMessage) {
		this.notifMessage = notifMessage;

	}

	public void setOnPause(boolean isonpause) {
		this.m_onPause = isonpause;
	}

	/**
	 * @category SharedPreferences Functionality
	 * @param jsonPrefs
	 *            a JSON object like { "sound_effects" : { 0 | 1 }, "auto_pause" : {
	 *            0 | 1 }, "auto_pause_level" : level, "detail_level" : level, ... }
	 */
	public void setParameters(JSONObject jsonPrefs) {
		SetParameters(jsonPrefs, true);

	}

	public void setParameters(String stringPrefs) {
		JSONObject jsonPrefs;
		try {
			jsonPrefs = new JSONObject(stringPrefs);
			SetParameters(jsonPrefs, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every key is optional and leaves its field unchanged when absent; the derived values below
	 * are recomputed on each call from the current levels.
	 */
	private void SetParameters(JSONObject jsonPrefs, boolean savePreferences) {
		ServiceLog("SetParameters");
		try {
			if (jsonPrefs.has(PARAMETER_SOUND_EFFECTS)) {
				soundEffectsOn = (jsonPrefs.getInt(PARAMETER_SOUND_EFFECTS) == 1);
			}
			if (jsonPrefs.has(PARAMETER_AUTO_PAUSE)) {
				autoPause = jsonPrefs.getInt(PARAMETER_AUTO_PAUSE) == 1;
			}
			if (jsonPrefs.has(PARAMETER_AUTO_PAUSE_LEVEL)) {
				currAutoPauseLevel = jsonPrefs.getInt(PARAMETER_AUTO_PAUSE_LEVEL);
			}
			if (jsonPrefs.has(PARAMETER_DETAIL_LEVEL)) {
				currDetailLevel = jsonPrefs.getInt(PARAMETER_DETAIL_LEVEL);
			}
			if (jsonPrefs.has(PARAMETER_USE_GEOID)) {
				useGeoidCorrection = jsonPrefs.getInt(PARAMETER_USE_GEOID) == 1;
			}
			if (jsonPrefs.has(PARAMETER_RUN_GPS_ON_STARTUP)) {
				runGpsOnStartup = jsonPrefs.getInt(PARAMETER_RUN_GPS_ON_STARTUP) == 1;
			}
			if (jsonPrefs.has(PARAMETER_DOP_FILTER)) {
				isDOPFiltered = jsonPrefs.getInt(PARAMETER_DOP_FILTER) == 1;
			}
			if (jsonPrefs.has(PARAMETER_FAST_BUTTONS)) {
				isFastButtons = jsonPrefs.getInt(PARAMETER_FAST_BUTTONS) == 1;
			}
			if (jsonPrefs.has(PARAMETER_alternative_elevation)) {
				isAlternativeElevation = jsonPrefs.getInt(PARAMETER_alternative_elevation) == 1;
			}
			// An unreadable filter level falls back to 3 instead of aborting the remaining
			// settings.
			if (jsonPrefs.has(PARAMETER_LOW_PASS_FILTER_LEVEL)) {
				try {
					currLowPassFilterLevel = jsonPrefs.getInt(PARAMETER_LOW_PASS_FILTER_LEVEL);
				} catch (Exception e) {
					MyLog.e(getApplicationContext(), "ServiceGPSListener.SetParameters.1: "
							+ MiscUtils.getStackTrace(e));
					currLowPassFilterLevel = 3;
				}
			}
			// Levels are array indexes: auto-pause 3 gives 20 fixes, detail 7 gives 1 m and 1000
			// ms.
			MAX_LOCATIONS_IN_RANGE = autoPauseLevels[currAutoPauseLevel];
			min_distance = detailLevelsDist[currDetailLevel];
			min_time = detailLevelsTime[currDetailLevel];
			use_geoid_correction = useGeoidCorrection;
			// Only the public setParameters overloads pass true; LoadSettings passes false.
			if (savePreferences) {
				SaveSettings();
			}
		} catch (JSONException e) {
			MyLog.e(getApplicationContext(), "ServiceGPSListener.SetParameters.2: "
					+ MiscUtils.getStackTrace(e));
			e.printStackTrace();
		}
	}

	public void setPreviousLiveTrackingPoints(int previousLiveTrackingPoints) {
		this.m_previousLiveTrackingPoints = previousLiveTrackingPoints;
	}

	/**
	 * 
	 * @param serviceEventInterface
	 *            notified when the track has to be saved for low battery
	 */
	public void setServiceEventInterface(ServiceEventsInterface serviceEventInterface) {
		this.serviceEventInterface = serviceEventInterface;

	}

	public void setSettingsObject(JSONObject j) {
		settingsObject = j;
	}

	/**
	 * Plays the given sound only if it differs from the last one played
	 * 
	 * @param which
	 *            sound to be played
	 */
	private void SoundEffect(int which) {
		if (lastPlayedSound != which) {
			PlaySound(which);
			lastPlayedSound = which;
			switch (which) {
			case SIGNAL_KO:
				ServiceLog("PlaySound - Signal KO");
				break;
			case SIGNAL_OK:
				ServiceLog("PlaySound - Signal OK");
				break;
			case BATTERY_LOW:
				ServiceLog("PlaySound - Battery Low");
				break;
			}
		}

	}

	/**
	 * @category Service Status Related Status public Method, stops or pauses
	 *           the recording
	 */
	public void StopRecording(boolean makeItPause) {
		StopRecording(makeItPause, PauseType.standard_pause);
	}

	private void StopRecording(boolean makeItPause, PauseType pauseType) {
		// Both the stop and pause paths end live tracking and the recording-time updates and clear
		// m_isRecording.
		ServiceLog("StopRecording");

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("date_time", LibUtils.getDateForDb());
		if (flurryInterface != null) {
			flurryInterface.onEvent(makeItPause ? PAUSE_RECORDING : STOP_RECORDING, eventParams);
		}
		setIsRecording(false);
		if (m_isLiveTracking) {
			StopLiveTracking();
		}
		// A full stop clears the pause flag, releases the wake lock since recording is off, clears
		// the resume preferences and removes the alarm, heartbeat, data task, TTS receiver and
		// screen-on receiver.
		if (!makeItPause) {
			m_onPause = false;
			updateWakeLock();
			ClearResumePreferences();

			ServiceLog("Resume Alarm Removed");
			alarmUtils.RemoveAlarm();

			if (handlerPokeLocationService != null && pokeLocationServiceHeartbeat != null) {
				handlerPokeLocationService.removeCallbacks(pokeLocationServiceHeartbeat);
			}
			if (mCurrentDataTask != null) {
				mCurrentDataTask.cancel();
			}
			mCurrentDataTask = null;
			if (isTTSSMSActivated) {
				StopTTSSservice();
			}
			unregisterScreenOnReceiver();
		} else {
			// A pause is timed only after the first speed computation; the start is marked now, or
			// earlier for an automatic pause, and SaveLocation stores its length with the next
			// point.
			if (m_fistLocationMillis > 0) {

				// With MAX_LOCATIONS_IN_RANGE at 20, an automatic pause detected at 10:05:00 is
				// counted from 10:04:40.
				m_startPauseMillis = System.currentTimeMillis() - (pauseType == PauseType.auto_pause ? MAX_LOCATIONS_IN_RANGE * 1000 : 0);
				m_saveMillisPausedOnNextLocation = true;
			}
		}

		mHandlerRecordingTime.removeCallbacks(updateRecordingTime);
	}

	/**
	 * Tells to the service that it has to stop itself. While recording or on
	 * pause it will not stop unless explicitly forced with the $force
	 * parameter
	 * 
	 * @param force
	 *            if true the service will stop itself even while recording
	 */
	public void StopService(boolean force) {
		if ((!m_isRecording && !m_onPause) || force) {
			ServiceLog("StopService");
			stopSelf();
		}
	}

	public enum PauseType {
		standard_pause, auto_pause
	}

	private Handler mHandlerRecordingTime = new Handler();
	/**
	 * Runs every 450 ms on the main-thread handler; it reports times only while recording with a
	 * known start, and skips the effective time while a pause length is still waiting to be
	 * stored.
	 */
	private Runnable updateRecordingTime = new Runnable() {

		@Override
		public void run() {

			if (link != null) {
				if (m_isRecording && m_fistLocationMillis > 0) {
					link.onUpdateRecordingTime(m_fistLocationMillis, System.currentTimeMillis());
					if (!m_saveMillisPausedOnNextLocation) {
						link.onUpdateRecordingTimeEffective(m_fistLocationMillis, System.currentTimeMillis()
								- getWholePausedMs());
					}
				}
			}
			// Re-posts itself even when nothing was reported; StopRecording, ClearRecVariables and
			// onDestroy remove it.
			mHandlerRecordingTime.removeCallbacks(updateRecordingTime);
			mHandlerRecordingTime.postDelayed(updateRecordingTime, 450);

		}
	};

	public void tryCloseNotFoundSatsDialog() {
		if (link != null) {
			link.tryCloseNotFoundSatsDialog();
		}

	}

	private void updateWakeLock() {
		// Any held lock is released first, so at most one partial wake lock exists and it is held
		// only while recording.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (m_isRecording) {
			if (powerManager == null) {
				powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			}
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LibConstants.TAG);
			mWakeLock.acquire();
		}
	}

	OnNmeaMessageListener V24NMEAListener = null;
	GnssStatus.Callback V24GnssStatusCallback = null;

	public void UpdateSats(GnssStatus status) {
		LocationManager mLocationManager = (LocationManager) getApplicationContext().getSystemService(
				Context.LOCATION_SERVICE);

		int usedInFix = 0;
		int totalSatellites = 0;
		// The newer callback passes its GnssStatus; only the older GpsStatus listener reads the
		// GpsStatus interface, which current Android versions no longer support.
		ArrayList<Boolean> satsUsedInFix = new ArrayList<Boolean>();
		if (status != null) {
			for (int i = 0; i < status.getSatelliteCount(); i++) satsUsedInFix.add(status.usedInFix(i));
		} else {
			for (GpsSatellite sat : mLocationManager.getGpsStatus(null).getSatellites()) satsUsedInFix.add(sat.usedInFix());
		}
		// Each listed satellite sets foundSats and closes the not-found dialog once; 12 listed
		// with 7 used in the fix reports (7, 12).
		for (boolean satUsedInFix : satsUsedInFix) {
			foundSats = true;
			if (issuedNotFoundSatsDialog) {
				issuedNotFoundSatsDialog = false;
				tryCloseNotFoundSatsDialog();
			}
			totalSatellites += 1;
			if (satUsedInFix) {
				usedInFix += 1;
			}
		}

		onSatellitesListChanged(usedInFix, totalSatellites);
	}
}
