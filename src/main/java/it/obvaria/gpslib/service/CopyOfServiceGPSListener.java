/*
 * Runs an Android service that listens to the GPS provider, its NMEA sentences and satellite
 * status, filters each location and, while recording, saves accepted points through LibGpxUtils
 * and reports distance, speed, time, battery and track data to the LinkToServiceInterfaces set
 * with setLink. onLocationChanged is the hub: it applies the accuracy filter, the five-location
 * window that drives auto-pause, and altitude smoothing, then calls the save, speed and plain
 * location callbacks in that order. Filtering state lives in static fields shared by every
 * instance, while recording state lives in instance fields. A watchdog timer writes that recording
 * state to preferences every 30 seconds while a recording with saved points is active or paused,
 * so onCreate can resume one interrupted less than 15 minutes earlier. StartListener must run
 * before locations arrive, and StartRecording before points are saved.
 */
package it.obvaria.gpslib.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import it.obvaria.gpslib.beans.AveragedValuesBean;
import it.obvaria.gpslib.beans.DOPBean;
import it.obvaria.gpslib.beans.TempTableDataBean;
import it.obvaria.gpslib.beans.TrackFilterResult;
import it.obvaria.gpslib.constants.LibConstants;
import it.obvaria.gpslib.db.LibDBClass;
import it.obvaria.gpslib.interfaces.CurrentTrackDataTimerInterface;
import it.obvaria.gpslib.interfaces.FlurryInterface;
import it.obvaria.gpslib.interfaces.HandleMessageInterface;
import it.obvaria.gpslib.interfaces.LinkToServiceInterfaces;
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
import it.obvaria.gpslib.utils.NotificationUtils;
import it.obvaria.gpslib.utils.PreferencesUtils;
import it.obvaria.gpslibrary.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfServiceGPSListener extends Service implements LocationListener, GpsStatus.NmeaListener, GpsStatus.Listener
{

    /**
     * Optional analytics sink; every use checks for null, so events and errors are dropped until
     * setFlurryInterface is called.
     */
    FlurryInterface flurryInterface = null;

    /**
     * Resource ids for the foreground notification icon and text; -1 until set, and written by
     * SaveResumePreferences so a resumed service can rebuild the notification.
     */
    int notifDrawableIcon = -1;
    int notifMessage = -1;
    public void setNotifDrawableIcon(final int _icon) {notifDrawableIcon = _icon;}
    public void setNotifMessage(final int msg) {notifMessage = msg;}
    public void setFlurryInterface(FlurryInterface _flu){flurryInterface = _flu;}

    JSONObject settingsObject = null;
    public void setSettingsObject(final JSONObject obj){settingsObject = obj;}

    /**
     * Receives SaveTrackForLowBattery when EndRecordingLowBatt ends a recording; when null, nobody
     * is told.
     */
    ServiceEventsInterface serviceEventInterface = null;
    public ServiceEventsInterface getServiceEventInterface() {return serviceEventInterface;}
    public void setServiceEventInterface(ServiceEventsInterface serviceEventInterface) {this.serviceEventInterface = serviceEventInterface;}


    /**
     * Created in onCreate and shared with m_gpx; it also backs LoadSettings and SaveSettings.
     */
    private LibDBClass m_db = null;

    private LibGpxUtils m_gpx = null;

    static final int mServiceNotificationID = 1234;
    private boolean m_isLiveTracking = false;

    AlarmUtils alarmUtils = null;

    private String m_idOwner = "";
    public String getIdOwner(){return m_idOwner;}
    /**
     * Also forwards the owner id to m_gpx, so it must not be called before onCreate has created
     * m_gpx.
     */
    public void setIdOwner(final String _idOwner){ m_idOwner = _idOwner; m_gpx.setIdOwner(_idOwner);}

    private String m_descOwner = "";
    public String getDescOwner(){return m_descOwner;}
    public void setDescOwner(final String _descOwner){m_descOwner = _descOwner;}

    public boolean isLiveTracking() { return m_isLiveTracking; }
    public void setIsLiveTracking(boolean _isLiveTracking) { m_isLiveTracking = _isLiveTracking;}

    /**
     * Periodic task that refreshes m_trackResult; replaced on each StartRecording and cancelled by
     * a full StopRecording.
     */
    private CurrentTrackDataTimerTask mCurrentDataTask = null;

    /**
     * Last accepted track summary; null until the first task run yields data, and reset by
     * ClearRecVariables.
     */
    TrackFilterResult m_trackResult = null;
    public TrackFilterResult getCurrentTrackData(){return m_trackResult;}

    public Location getLastLocation(){return m_lastLocation;}

    private LiveTrackingTimerTask mLiveTracking = null;
    /**
     * Count reported by the last successful live upload message; the link is always given this
     * plus m_previousLiveTrackingPoints.
     */
    private int m_LastSentLiveIdTrack = 0;

    private int m_previousLiveTrackingPoints = 0;
    public void setPreviousLiveTrackingPoints(int _previousLiveTrackingPoints) { this.m_previousLiveTrackingPoints = _previousLiveTrackingPoints; }
    public int getPreviousLiveTrackingPoints() {return m_previousLiveTrackingPoints;}

    /**
     * Message codes handled by _handleMessage; MSG_LIVE_TRACKING_KO falls to its default branch
     * and has no effect there.
     */
    public static final int MSG_LIVE_TRACKING_OK = 1;
    public static final int MSG_LIVE_TRACKING_KO = 2;
    private static final int MSG_START_GPS_LISTENER = 0;
    private static final int MSG_LIVE_TRACKING_SEND = 3;

    /**
     * Action of the local broadcast that SendLiveTrack emits on every live tracking tick;
     * receivers registered with LocalBroadcastManager for this action react to it.
     */
    public static String LIVE_TRACKING_LOCAL_BROADCAST_MESSAGE = "LiveTrackingLocalBroadcastMessage";




    /**
     * Returned from onBind; clients call getService on it to reach this instance.
     */
    private final IBinder mBinder = new ServiceGPSListenerBinder<>(CopyOfServiceGPSListener.this);
    /**
     * Together these give three states: recording, paused (auto-pause or StopRecording(true)), or
     * idle; StartRecording clears m_onPause and StopRecording(false) clears both.
     */
    private boolean m_isRecording = false;
    private boolean m_onPause = false;

    /**
     * Counts points saved in the current recording, raised by LogSavingTrack on each save; the
     * watchdog acts only when it is above zero.
     */
    private int m_currentIdTrack = 0;



    public boolean isRecording(){return m_isRecording;}
    public void setIsRecording(boolean _isRecording){m_isRecording = _isRecording;}

    public boolean isOnPause(){return m_onPause;}
    public void setOnPause(boolean _onPause){m_onPause = _onPause;}

    public boolean isAutoPauseEnabled(){return autoPause;}

    public int getCurrentIdTrack() {return m_currentIdTrack;}


    private LinkToServiceInterfaces link = null;

    public int getLastIdleStatus() { return m_lastGPSIdleStatus;}

    public LinkToServiceInterfaces getLink() {return link;}
    public void setLink(LinkToServiceInterfaces link) {this.link = link;}

    /**
     * Wall-clock start of the current pause; SaveLocation subtracts it on the first save after
     * resuming.
     */
    private long m_startPauseMillis = 0;

    /**
     * Recording start time, set by CalculateSpeed at the first speed sample while recording; 0
     * means the time display has not started.
     */
    private long m_fistLocationMillis = 0;

    /**
     * Instance copies of the last location and last saved location used for recording, the UI and
     * distance; distinct from the static mLastLocation set used by the filter in
     * onLocationChanged.
     */
    private Location m_lastLocation = null;
    private Location m_lastSavedLocation = null;
    private long m_lastLocationMillis = 0;
    private long m_lastSavedLocationMillis = 0;

    /**
     * -1 unknown, 0 idle, 1 moving; remembered so onGPSIdleInRange acts only when the state
     * changes.
     */
    private int m_lastGPSIdleStatus = -1;

    /**
     * Metres summed between consecutive saved points of this recording.
     */
    private float m_coveredDistance = 0;

    //true only when resuming from pause
    private boolean m_saveMillisPausedOnNextLocation = false;

    /**
     * Length in ms of each completed pause, summed by getWholePausedMs to get effective recording
     * time.
     */
    ArrayList<Long> m_pausedRecTimes;

    /**
     * Starting builds a notification whose intent opens the system location settings and promotes
     * the service to foreground under mServiceNotificationID; stopping removes that notification.
     * isOnForegroundMode records the outcome so StartListener and StopListener skip repeated
     * calls.
     */
    private void SetForegroundMode(final int notifDrawable,final int notifMessage, final boolean start) {

        ServiceLog("SetForegroundMode "+(start ? "start":"stop"));
        if(start){
            final Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            NotificationUtils notifUtils = new NotificationUtils(getApplicationContext());
            Notification notice = notifUtils.getNotification(notifDrawable,  getString(R.string.app_name),  getString(notifMessage),intent, null,false);
            notice.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(mServiceNotificationID, notice);

        } else {
            stopForeground(true);
        }

        isOnForegroundMode = start;

    }
    public Handler getMessageHandler()
    {
        return mHandler;
    }

    /**
     * Stops listening at once but defers the restart by posting MSG_START_GPS_LISTENER to mHandler
     * instead of calling StartListener on the caller's thread, such as the watchdog timer thread.
     */
    private void RestartListener()
    {

        ServiceLog("Stop Listener !");
        StopListener(getApplicationContext());

        final Message msg = Message.obtain();
        msg.what = MSG_START_GPS_LISTENER;
        mHandler.sendMessage(msg);

    }

    /**
     * Static, so it holds no reference to the service; each message goes to HandleMessage, for
     * which onCreate registers an interface that calls _handleMessage.
     */
    private static final class HandlerExtension extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            HandleMessage.PostMessage(msg);
        }
    }

    private Handler mHandler;

    /**
     * Always releases the current lock first, then takes a fresh partial wake lock only while
     * m_isRecording. StopRecording(true) does not call this, so the lock is kept through a pause
     * and dropped only by a full stop or onDestroy.
     */
    @SuppressLint("Wakelock")
    private void updateWakeLock() {

        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (m_isRecording) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK
                    , LibConstants.TAG
            );

            mWakeLock.acquire();
        }

    }


    private PowerManager.WakeLock mWakeLock;

    /**
     * MSG_LIVE_TRACKING_OK carries last_sent_id_track as a string in its data Bundle; it is parsed
     * and reported with the earlier points added, e.g. 40 sent plus 25 previous gives 65.
     */
    private void _handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_START_GPS_LISTENER:
                StartListener(notifDrawableIcon, notifMessage);
                ServiceLog("Restart Listener !");
                break;
            case MSG_LIVE_TRACKING_OK:
                if (link != null && msg.getData() != null && msg.getData().getString("last_sent_id_track") != null) {
                    m_LastSentLiveIdTrack = Integer.parseInt(
                            msg.getData().getString("last_sent_id_track"));
                    link.onLastLiveSentIdTrack(m_LastSentLiveIdTrack + m_previousLiveTrackingPoints);
                }
                break;
            case MSG_LIVE_TRACKING_SEND:
                SendLiveTrack();
                break;
            default:
                break;
        }
    }

    /**
     * Sends within this app process only, through LocalBroadcastManager; the intent carries no
     * extras.
     */
    private void SendLiveTrack() {
        Intent intent = new Intent(LIVE_TRACKING_LOCAL_BROADCAST_MESSAGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Daemon timers created in onCreate and cancelled in onDestroy; the watchdog, live tracking
     * and track data tasks each run every 30 seconds on them.
     */
    private Timer mWatchdogTimer;
    private Timer mLiveTrackingTimer;
    private Timer mCurrentTrackDataTimer;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Installs a process-wide uncaught exception handler; the anonymous interface reads
        // flurryInterface at each call, so a sink set after onCreate still receives errors and
        // events.
        Thread.setDefaultUncaughtExceptionHandler(new LibSuperExceptionHandler(new FlurryInterface() {
            @Override
            public void onError(String errCode, String errDesc, String procName) {
                if(flurryInterface != null)
                    flurryInterface.onError(errCode, errDesc, procName);
            }

            @Override
            public void onEvent(String eventCode, Map<String, String> map) {
                if(flurryInterface != null)
                    flurryInterface.onEvent(eventCode, map);
            }
        }));

        ServiceLog("--------------------");
        ServiceLog("onCreate");

        alarmUtils = new AlarmUtils(getApplicationContext());

        m_db = new LibDBClass(getApplicationContext());

        m_gpx = new LibGpxUtils(m_db);

        mWatchdogTimer = new Timer("watchdog", true);
        mLiveTrackingTimer = new Timer("livetracking", true);
        mCurrentTrackDataTimer = new Timer("currenttrackdatatimer", true);


        // The handler must exist before the resume path below starts live tracking, whose task
        // posts to it.
        mHandler = new HandlerExtension();
        HandleMessage.setHandleMessageInterface(new HandleMessageInterface() {
            @Override
            public void gotMessage(Message msg) {
                _handleMessage(msg);
            }
        });

        // Created before the resume block, which fills m_pausedRecTimes and whose StartRecording
        // relies on both.
        m_pausedRecTimes = new ArrayList<>();

        m_averageValues = new AveragedValuesBean();

        setDefaultSounds();

        // Settings are loaded before resuming so max_locations_in_range, min_time and the sound
        // flag are in place before StartListener.
        LoadSettings();

        PreferencesUtils prefUtils = new PreferencesUtils(getApplicationContext());
        String lastRecTS = prefUtils.getFromPreferences("LastRecTime", false);

        if (!lastRecTS.equals("")) {

            // Cleared at once, so a later onCreate finds it empty unless the watchdog writes it
            // again.
            prefUtils.setInPreferences("LastRecTime", "");

            // resume only a recording interrupted less than 15 minutes ago
            if ((System.currentTimeMillis() - Long.parseLong(lastRecTS)) < 1000 * 60 * 15) {
                // Example: a LastRecTime 10 minutes old gives 600000 ms, under the 900000 ms
                // limit, and resumes; one 20 minutes old is not resumed.
                ServiceLog("Resume Recording");

                m_fistLocationMillis = Long.parseLong(prefUtils.getFromPreferences("FirstLocationMillis", true));
                m_coveredDistance = Float.parseFloat(prefUtils.getFromPreferences("CoveredDistance", true));
                m_currentIdTrack = Integer.valueOf(prefUtils.getFromPreferences("CurrentIdTrack", true));

                String pausedTimes = prefUtils.getFromPreferences("PausedRecTimes", false);
                // Parsed from the comma list SaveResumePreferences writes, e.g. "120000,45000"
                // gives two pauses; an empty string adds nothing.
                StringTokenizer tok = new StringTokenizer(pausedTimes, ",");
                m_pausedRecTimes.clear();
                while (tok.hasMoreTokens() && !pausedTimes.equals("")) {
                    m_pausedRecTimes.add(
                            Long.parseLong(
                                    tok.nextToken()));
                }

                m_startPauseMillis = Long.parseLong(prefUtils.getFromPreferences("StartPauseMillis", true));

                m_lastLocationMillis = Long.parseLong(prefUtils.getFromPreferences("LastLocationMillis", true));

                // These two keys may be absent, so an empty value is treated as false.
                String stIsLiveTracking = prefUtils.getFromPreferences("LiveTrackingMode", false);
                if (stIsLiveTracking.equals("")) {
                    stIsLiveTracking = "false";
                }
                m_isLiveTracking = Boolean.parseBoolean(stIsLiveTracking);
                m_LastSentLiveIdTrack = Integer.valueOf(prefUtils.getFromPreferences("LastSentLiveIdTrack", true));
                m_previousLiveTrackingPoints = Integer.valueOf(prefUtils.getFromPreferences("PrevLiveTrackingPoints", true));

                String stAutoPause = prefUtils.getFromPreferences("SaveMillisPausedOnNextLocation", false);
                if (stAutoPause.equals("")) {
                    stAutoPause = "false";
                }
                m_saveMillisPausedOnNextLocation = Boolean.parseBoolean(stAutoPause);

                m_idOwner = prefUtils.getFromPreferences("IdOwner", false);
                m_descOwner = prefUtils.getFromPreferences("DescOwner", false);

                // Notification ids are restored here so StartListener below can rebuild the
                // foreground notification.
                notifDrawableIcon = Integer.valueOf(prefUtils.getFromPreferences("NotifDrawableIcon", false));
                notifMessage = Integer.valueOf(prefUtils.getFromPreferences("NotifDrawableMessage", false));

                // Preferences are cleared before restarting; the watchdog writes them again on its
                // next run while the recording has points.
                ClearResumePreferences();

                StartListener(notifDrawableIcon,notifMessage);

                // force bypasses the GPS status check and resets lastPlayedSound; fromResume skips
                // cleaning the temporary track and waypoints and setting the alarm.
                StartRecording(false, true, true);

                Map<String, String> flurryData = new HashMap<>();
                String timeStamp = LibUtils.getDateForDb();
                flurryData.put("date_time", timeStamp);
                if(flurryInterface != null)
                    flurryInterface.onEvent(RESUMED_RECORDING, flurryData);

            }

        }



    }



    /**
     * Writes every value onCreate reads back when resuming, stamping LastRecTime with the current
     * time; the watchdog calls it on each run while recording or paused.
     */
    private void SaveResumePreferences() {

        ServiceLog("SaveResumePreferences");
        PreferencesUtils prefUtils = new PreferencesUtils(getApplicationContext());
        prefUtils.setInPreferences("LastRecTime", ""+System.currentTimeMillis());
        prefUtils.setInPreferences("FirstLocationMillis", ""+m_fistLocationMillis);

        prefUtils.setInPreferences("CoveredDistance", ""+m_coveredDistance);

        prefUtils.setInPreferences("CurrentIdTrack", ""+m_currentIdTrack);

        prefUtils.setInPreferences("LiveTrackingMode", ""+m_isLiveTracking);
        prefUtils.setInPreferences("LastSentLiveIdTrack", ""+m_LastSentLiveIdTrack);
        prefUtils.setInPreferences("PrevLiveTrackingPoints", ""+m_previousLiveTrackingPoints);

        prefUtils.setInPreferences("IdOwner", m_idOwner);
        prefUtils.setInPreferences("DescOwner", m_descOwner);

        // Joins pause lengths with commas and drops the trailing one, e.g. [120000, 45000] gives
        // "120000,45000"; with no pauses the key is left unwritten.
        String paTimes = "";
        for(int i=0; i < m_pausedRecTimes.size(); i++) {
            paTimes += ""+m_pausedRecTimes.get(i)+",";
        }
        if(!paTimes.equals("")) {
            paTimes = paTimes.substring(0, paTimes.length() - 1);
            prefUtils.setInPreferences("PausedRecTimes", paTimes);
        }

        prefUtils.setInPreferences("StartPauseMillis", ""+m_startPauseMillis);

        prefUtils.setInPreferences("LastLocationMillis", ""+m_lastLocationMillis);
        prefUtils.setInPreferences("SaveMillisPausedOnNextLocation", ""+m_saveMillisPausedOnNextLocation);
        prefUtils.setInPreferences("NotifDrawableIcon",""+notifDrawableIcon);
        prefUtils.setInPreferences("NotifDrawableMessage",""+notifMessage);


    }





    /**
     * Called by onGpsStatusChanged on the first lock and on every satellite status event.
     * SoundEffect plays only when the signal state differs from the last sound, so repeated events
     * stay silent. Losing the signal drops m_lastLocation, so speed needs a fresh previous point
     * afterwards.
     */
    public void onGPSStatusChanged(boolean isGPSFix)
    {
        if (link != null) link.onManageGPSStatus(true, isGPSFix);

        if (soundEffectsOn && m_isRecording) {

            if (isGPSFix) {
                SoundEffect(GAIN_SIGNAL);
            } else {
                SoundEffect(LOOSE_SIGNAL);
            }

        }

        if (!isGPSFix) {

            m_lastLocation = null;
            m_lastLocationMillis = 0;

        }

    }

    public void onGPSLocalizationSettingChanged(boolean _enabled)
    {

        ServiceLog("onGPSStatusChanged enabled=" + _enabled);

        if (link != null) link.onManageGPSStatus(_enabled, isGPSFix());

    }

    /**
     * Saves only while recording, then adds the metres from the previous saved point; the first
     * save only sets m_lastSavedLocation. A pause does not reset it, so the first save after
     * resuming also counts the distance moved during the pause.
     */
    public void onGPSLocationToBeSavedChanged(Location location, DOPBean dop, long timestamp)
    {

        ServiceLog("onGPSLocationToBeSavedChanged");

        if (m_isRecording) {

            SaveLocation(location, dop);

            if (m_lastSavedLocation != null) {

                float distance = m_lastSavedLocation.distanceTo(location);
                m_coveredDistance += distance;

                if (link != null) link.onCoveredDistanceMetres(m_coveredDistance);
            }

            m_lastSavedLocation = location;
            m_lastSavedLocationMillis = timestamp;

        }

    }

    /**
     * Runs last in onLocationChanged for every location, so m_lastLocation still holds the
     * previous one while CalculateSpeed runs. With a link attached it also reads the battery
     * level, which hasLowBattery reports to the link.
     */
    public void onGPSLocationChanged(Location location, long timestamp)
    {
        m_lastLocation = location;
        m_lastLocationMillis = timestamp;

        if (link != null) {
            link.onShowCoordinates(location);
            hasLowBattery();
        }
    }

    /**
     * Status 0 comes from onLocationChanged after more than max_locations_in_range stationary
     * readings and pauses; status 1 comes when a savable reading follows such a run and resumes.
     * Acts only with autoPause on and a recording active or paused, and m_lastGPSIdleStatus makes
     * each transition fire once.
     */
    public void onGPSIdleInRange(int status)
    {
        if (autoPause && (m_isRecording || m_onPause)){

            switch (status) {

                case 0: // idle

                    if (m_lastGPSIdleStatus != 0 && !m_onPause ){

                        m_lastGPSIdleStatus = 0;

                        ServiceLog("AutoPause SET PAUSE ON !");

                        m_onPause = true;

                        StopRecording(true);

                        if (link != null) {
                            link.onAutoPause(true);
                        }

                    }

                    break;

                case 1: // moving again

                    // StartRecording passes its status check here because m_onPause is true, and
                    // its pause branch also sets m_lastGPSIdleStatus to 1.
                    if ((m_lastGPSIdleStatus != 1) && !m_isRecording) {

                        m_lastGPSIdleStatus = 1;

                        ServiceLog("AutoPause SET PAUSE OFF !");

                        StartRecording(false);

                        if (link != null) {
                            link.onAutoPause(false);
                        }

                    }

                    break;

                default:
                    break;

            }

        }

    }

    public void onSatellitesListChanged(int fixed, int total)
    {

        if (link != null) link.onSatellitesListChanged(fixed,total);

    }

    /**
     * Empty hooks called from onNmeaReceived for a GGA sentence with a geoid value and for a parse
     * error.
     */
    public void onNmeaGGAReceived(String nmeaSentence, String geoidHeight){}

    public void onNmeaException(String exceptionMessage){}

    public void onSatellitesNotDetected(){

        if (link != null) link.onSatellitesNotDetected();

    }

    public void tryCloseNotFoundSatsDialog(){

        if (link != null) link.tryCloseNotFoundSatsDialog();

    }

    public void onGPSLocationForSpeedChanged(Location location, long timestamp)
    {
        ServiceLog("onGPSLocationForSpeedChanged");
        CalculateSpeed(location, timestamp);
    }


    /**
     * Speed is computed only when a previous fix exists, and the distance is passed in km. The
     * first time reaching here while recording also sets the recording start time.
     */
    private void CalculateSpeed(Location location, long timestamp)
    {
        if (m_lastLocation != null) {

            if (m_fistLocationMillis == 0 && m_isRecording) {
                m_fistLocationMillis = System.currentTimeMillis();
            }

            // m_lastLocationMillis is still the previous reading's time here, since
            // onGPSLocationChanged updates it only after this call; the speed passes through
            // m_averageValues before reaching the link.
            float distance = m_lastLocation.distanceTo(location);

            if (link != null) {
                link.onCurrentSpeed(
                        m_averageValues.InsertValueWhileRecording(
                                    LibGPSUtils.getSpeed(m_lastLocationMillis, timestamp, 0, (distance/1000)), false));
            }

        }

    }

    /**
     * Used whenever a recording ends or its resume state has been consumed, so onCreate finds no
     * LastRecTime afterwards.
     */
    private void ClearResumePreferences()
    {
        ServiceLog("ClearResumePreferences");
        PreferencesUtils prefUtils = new PreferencesUtils(getApplicationContext());
        prefUtils.ClearPreferences();
    }

    private void ServiceLog(String log)
    {
        LibLog.d("Service - " + log);
    }



    /**
     * Every location from the GPS provider arrives here. Static fields carry the filter state
     * between calls, and the three callbacks at the end turn the decisions into saving, speed and
     * display.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        GPSLocalizationIsWorking = true;

        boolean issueSaveLocation = false;
        boolean issueSpeedLocation = false;

        long timestamp = System.currentTimeMillis();

        // issueSaveLocation starts false and only this branch sets it true, so a reading is
        // considered only when isAccuracyFiltered is set and its accuracy is at most
        // max_accuracy_allowed (128 m by default).
        if (isAccuracyFiltered) {
            if (location.getAccuracy() <= max_accuracy_allowed) {
                issueSaveLocation = true;
            } else {
                issueSaveLocation = false;
            }

        }

        if (issueSaveLocation) {

            // vecLocations keeps the last vecSize (5) accepted readings; it is trimmed only once a
            // saved location exists.
            vecLocations.add(location);

            if (mLastSavedLocation != null) {

                float distance = mLastSavedLocation.distanceTo(location);

                while (vecLocations.size() > vecSize) {
                    vecLocations.remove(0);
                }

                // With five readings whose first and last lie under min_distance_pause (4 m)
                // apart, the reading counts as stationary and is neither saved nor used for speed.
                // With max_locations_in_range at 20, the 21st such reading in a row calls
                // onGPSIdleInRange(0); later ones call it again, but m_lastGPSIdleStatus stops
                // repeats.
                if (vecLocations.size() == vecSize && min_distance_pause > vecLocations.firstElement().distanceTo(vecLocations.lastElement())) {
                    issueSaveLocation = false;
                    issueSpeedLocation = false;

                    m_curLocationInRangeCounter++;
                    if (m_curLocationInRangeCounter > max_locations_in_range)
                        onGPSIdleInRange(0);

                } else {

                    // Otherwise the reading is used for speed and saved only if
                    // LibGPSLocationValidator accepts it, given the time since the last save, the
                    // distance, the current DOP and min_time.
                    issueSpeedLocation = true;
                    issueSaveLocation = LibGPSLocationValidator.CanSaveLocation(
                            location,
                            timestamp,
                            mLastSavedLocationMillis,
                            distance,
                            dop,
                            min_time);

                    // A savable reading after a stationary run longer than the limit signals
                    // movement; the counter resets on any non-stationary reading.
                    if (issueSaveLocation && m_curLocationInRangeCounter > max_locations_in_range)
                        onGPSIdleInRange(1);

                    m_curLocationInRangeCounter = 0;

                }

            } else {
                // The first accepted reading is always saved, giving later ones a reference point.
                issueSaveLocation = true;
            }

        }

        // The last GGA altitude replaces the provider's once any has been parsed; within 30 s of
        // the last save it is passed through gpsElevations. Before the first save
        // mLastSavedLocationMillis is 0, so no smoothing happens. The result is written back into
        // the Location for saving and display.
        double currentHeight = location.getAltitude();

        if(IS_NMEA_ALTITUDE) {
            currentHeight = GGA_ALTITUDE;
        }

        if(timestamp - mLastSavedLocationMillis <= 30000) {
            currentHeight = gpsElevations.InsertValueWhileRecording(currentHeight, false);
        }

        location.setAltitude(currentHeight);

        mLastLocation = location;
        mLastLocationMillis = timestamp;

        // The save callback runs before the speed callback, and onGPSLocationChanged runs last so
        // CalculateSpeed still sees the previous m_lastLocation.
        if (issueSaveLocation) {

            mLastSavedLocation = location;
            mLastSavedLocationMillis = timestamp;

            onGPSLocationToBeSavedChanged(location, dop, mLastSavedLocationMillis);

        }

        if (issueSpeedLocation) {
            onGPSLocationForSpeedChanged(location, mLastLocationMillis);
        }

        onGPSLocationChanged(location, mLastLocationMillis);

    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Provider switched off in the system settings; the flags change before the link is told.
        GPSLocalizationSettingEnabled = false;
        GPSLocalizationIsWorking = false;
        onGPSLocalizationSettingChanged(false);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        GPSLocalizationSettingEnabled = true;
        GPSLocalizationIsWorking = true;
        onGPSLocalizationSettingChanged(true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea)
    {

        // Any NMEA sentence marks satellites as found, which stops the 5-second check from raising
        // the not-detected dialog.
        foundSats = true;

        if (nmea.startsWith(NMEA_GGA)) {

            // Only $GPGGA and $GPGSA are parsed, by splitting on commas; a short or malformed
            // sentence throws inside the try and goes to onNmeaException, leaving stored values as
            // they were.
            String[] tokens = nmea.split(",");

            try {

                // In GGA, field 9 is the antenna altitude and field 11 the geoid separation; empty
                // fields leave the previous values untouched.
                String elevation = tokens[altitude_element_id];
                String geoidHeight = tokens[geoid_element_id];

                if (!geoidHeight.equals("")) {

                    onNmeaGGAReceived(nmea, geoidHeight);

                    GGA_GEOID_HEIGHT = Double.parseDouble(geoidHeight);

                }

                if (!elevation.equals("")) {
                    GGA_ALTITUDE = Double.parseDouble(elevation);

                    // Once set, this stays true until StartListener resets it, so later readings
                    // reuse the last parsed altitude even when newer GGA sentences lack one.
                    IS_NMEA_ALTITUDE = true;

                }

            } catch (Exception ex) {

                onNmeaException(ex.getMessage());
                LibLog.e("error onNmeaReceived: " + ex.getMessage());
                ex.printStackTrace();
            }

        } else if (nmea.startsWith(NMEA_GSA)) {

            String[] tokens = nmea.split(",");

            try {

                // In GSA, fields 15 to 17 hold PDOP, HDOP and VDOP; VDOP is the last field, so the
                // checksum after '*' is cut off, e.g. "1.2*3A" becomes "1.2".
                dop.setPdop(tokens[pdop_element_id]);
                dop.setHdop(tokens[hdop_element_id]);

                String hVdop = tokens[vdop_element_id];
                if(hVdop.indexOf("*") != -1) {
                    hVdop = hVdop.substring(0,hVdop.indexOf("*"));
                }
                dop.setVdop(hVdop);

            } catch (Exception ex) {

                onNmeaException(ex.getMessage());
                LibLog.e("error onNmeaReceived: " + ex.getMessage());
                ex.printStackTrace();
            }

        }

    }


    /**
     * Registers for GPS location, NMEA and GPS status updates after removing any earlier
     * registration, so calling it again does not duplicate callbacks. It resets the location
     * window and NMEA altitude, sets gpsElevations to 4 elements, and after success schedules the
     * satellite check. Returns false and leaves m_GPSWorking false when registration throws, for
     * example a SecurityException without location permission.
     */
    public synchronized boolean StartListener(Context _context, long _minTime, float _minDistance)
    {

        if(vecLocations != null) {
            vecLocations.clear();
        } else {
            vecLocations = new Vector<Location>();
        }

        // A Handler built with no arguments binds to the calling thread's Looper, so this must be
        // called from a thread that has one.
        m_HandlerCheckHasSatellites = new Handler();

        // Runs once per start: if no NMEA sentence or satellite has set foundSats within the
        // delay, the link is told and issuedNotFoundSatsDialog lets UpdateSats close the dialog
        // later.
        checkHasSatellites = new Runnable() {

            public void run() {

                if (!foundSats) {
                    onSatellitesNotDetected();
                    issuedNotFoundSatsDialog = true;
                }

                m_HandlerCheckHasSatellites.removeCallbacks(checkHasSatellites);

            }

        };

        IS_NMEA_ALTITUDE = false;
        gpsElevations.setMaxDelta(10000);
        gpsElevations.setNumElements(4);

        LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);

        LibLog.d("Removing previous LocationListener");
        locationManager.removeUpdates(this);

        LibLog.d("Removing previous NmeaListener");
        locationManager.removeNmeaListener(this);

        LibLog.d("Removing previous GpsStatusListener");
        locationManager.removeGpsStatusListener(this);

        boolean ret = true;

        try {

            // minTime and minDistance come from the caller; StartListener(int,int) passes 0 and 0,
            // so every location arrives and the filtering happens in onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, _minTime, _minDistance, this);
            GPSLocalizationSettingEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            LibLog.d("Adding GpsStatusListener updates");
            locationManager.addGpsStatusListener(this);
            locationManager.addNmeaListener(this);

        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }

        m_GPSWorking = ret;

        if (ret) {
            m_HandlerCheckHasSatellites.postDelayed(checkHasSatellites, CHECK_FOUND_SATS_INTERVAL);
        }

        return ret;

    }

    /**
     * Restarts the stationary count so auto-pause needs a full new run; StartRecording calls it.
     */
    public static void ClearInRangeCounter(){

        m_curLocationInRangeCounter = 0;

    }

    /**
     * Re-arms the 5-second satellite check; StartListener must have created the handler and
     * runnable first.
     */
    public static void setHasSatellitesCheck(){

        m_HandlerCheckHasSatellites.postDelayed(checkHasSatellites, CHECK_FOUND_SATS_INTERVAL);

    }

    /**
     * The first lock sets m_GPSFix. Each satellite status event recounts satellites and, once a
     * location has arrived, recomputes m_GPSFix from its age, e.g. a last location 12 s old is at
     * least INACTIVITY_MAX_MILLISECONDS (10 s), so the flag turns false. Both branches report
     * through onGPSStatusChanged.
     */
    @Override
    public void onGpsStatusChanged(int event)
    {

        switch (event) {

            case GpsStatus.GPS_EVENT_FIRST_FIX:

                m_GPSFix = true;

                onGPSStatusChanged(m_GPSFix);

                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                UpdateSats();

                if (mLastLocation != null) {

                    // Check if enough time has passed without a fix

                    m_GPSFix = (System.currentTimeMillis() - mLastLocationMillis) >= INACTIVITY_MAX_MILLISECONDS ? false : true;

                }

                onGPSStatusChanged(m_GPSFix);

                break;

            default:
                break;

        }

    }

    /**
     * Counts every satellite in the current GpsStatus and those used in the position solution; any
     * satellite sets foundSats and closes a pending not-found dialog once.
     */
    public void UpdateSats(){

        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(getApplicationContext().LOCATION_SERVICE);
        GpsStatus gpsStatus = locationManager.getGpsStatus(null);

        int satsCounter = 0;
        int fixedSatsCounter = 0;

        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();

        Iterator<GpsSatellite> sats = satellites.iterator();

        while (sats.hasNext()) {

            GpsSatellite sat = sats.next();

            foundSats = true;

            if(issuedNotFoundSatsDialog){
                issuedNotFoundSatsDialog = false;
                tryCloseNotFoundSatsDialog();
            }

            satsCounter += 1;

            if(sat.usedInFix()){
                fixedSatsCounter += 1;
            }

        }

        onSatellitesListChanged(fixedSatsCounter, satsCounter);

    }





    /**
     * Runs every 30 seconds on mWatchdogTimer, acting only while a recording with saved points is
     * active or paused: low battery ends the recording; otherwise resume state is saved and the
     * listener may be restarted.
     */
    class Watchdog extends TimerTask {

        public void run() {

            if ((m_isRecording || m_onPause) && m_currentIdTrack > 0) {

                if (hasLowBattery()) {
                    EndRecordingLowBatt();
                } else {

                    SaveResumePreferences();

                    ServiceLog("testing GPSListener");

                    // Restarts when the last location is more than 4 minutes old, e.g. 250000 ms
                    // exceeds 240000; after a lost signal has zeroed m_lastLocationMillis, this
                    // check does not fire.
                    if (m_lastLocationMillis > 0 && (m_lastLocationMillis + (4 * 60 * 1000)) < System.currentTimeMillis()) {
                        RestartListener();
                    }

                }

            }

        }

    }





    /**
     * Set while SaveLocation runs; SaveSettings waits until it is false before writing the config.
     */
    private boolean m_savingLocation = false;

    /**
     * Holds the service through a WeakReference, so getService returns null once the service
     * object has been collected.
     */
    public class ServiceGPSListenerBinder<ServiceGPSListener> extends Binder
    {

        private WeakReference<ServiceGPSListener> mService;

        public ServiceGPSListenerBinder(ServiceGPSListener service)
        {
            mService = new WeakReference<>(service);
        }

        public ServiceGPSListener getService()
        {
            return mService.get();
        }

    }





    /**
     * StopRecording(false) clears resume preferences, the alarm and the track data task,
     * ResetTimersAndLog zeroes all counters, and only then are the sound, the save request and the
     * link dialog issued.
     */
    private void EndRecordingLowBatt() {

        StopRecording(false);

        ResetTimersAndLog();

        if (soundEffectsOn) {
            SoundEffect(LOW_BATTERY);
        }

        if(serviceEventInterface != null){
            serviceEventInterface.SaveTrackForLowBattery();
        }

        if (link != null) {
            link.onDialogTooLowBattery();
        }


    }

    /**
     * Called once per saved point, so m_currentIdTrack equals the points saved in this recording.
     */
    private void LogSavingTrack()
    {

        ServiceLog("LogSavingTrack");

        m_currentIdTrack += 1;

        if (link != null) link.onLogSavingTrack(m_currentIdTrack);

    }



    /**
     * Called after a client binds and sets link, to reload settings and replay state to that link:
     * position when locked, GPS status, and while recording or paused the distance, point count,
     * elapsed and effective times and live tracking count.
     */
    public void OkBindCompleted()
    {

        ServiceLog("OkBindCompleted");

        LoadSettings();

        if (link != null) {

            if (m_lastLocation != null && this.isGPSFix()) {

                link.onShowCoordinates(m_lastLocation);

            }

            link.onManageGPSStatus(true, this.isGPSFix());

            if (m_isRecording || m_onPause) {

                link.onCoveredDistanceMetres(m_coveredDistance);

                if (m_currentIdTrack > 0) {
                    link.onLogSavingTrack(m_currentIdTrack);
                }

                if (m_fistLocationMillis > 0) {

                    link.onUpdateRecordingTime(m_fistLocationMillis, System.currentTimeMillis());
                    // While paused, effective time ends at the last saved point instead of now,
                    // e.g. last save 500000 ms after start with 120000 ms of pauses gives an end
                    // 380000 ms after start.
                    link.onUpdateRecordingTimeEffective(m_fistLocationMillis, (m_onPause ? m_lastSavedLocationMillis: System.currentTimeMillis()) - getWholePausedMs() );

                }

                if(m_isLiveTracking) {
                    link.onLastLiveSentIdTrack(m_LastSentLiveIdTrack + m_previousLiveTrackingPoints);
                }

            }

        }

    }

    /**
     * Clears recording state and tells the link to reset its displays.
     */
    private void ResetTimersAndLog()
    {

        ServiceLog("ResetTimersAndLog");

        ClearRecVariables();

        if (link != null) link.onResetTimersAndLog();

    }

    public boolean isGPSFix()
    {
        return m_GPSFix;
    }

    public boolean isGPSLocalizationSettingEnabled()
    {
        return GPSLocalizationSettingEnabled;
    }

    /**
     * Stops only when neither recording nor paused, so this call cannot end an active recording.
     */
    public void StopService()
    {
        if (!m_isRecording && !m_onPause) {
            ServiceLog("StopService");
            stopSelf();
        }

    }

    public void StartRecording(boolean showDialog)
    {
        StartRecording(showDialog,false,false);
    }


    /**
     * Starts or resumes recording when locked, when paused, when resuming after a restart or when
     * forced; otherwise the link shows a no-signal toast. A fresh start cleans the temporary track
     * and waypoints and sets a repeating 30-second alarm for this class. Each start then sets
     * recording, takes the wake lock, restarts the 450 ms time updater, clears the stationary
     * count and replaces the live tracking and track data tasks.
     */
    public synchronized void StartRecording(boolean showDialog, boolean fromResume, boolean force)
    {


        if(isGPSFix() || m_onPause || fromResume || force) {

            ServiceLog("StartRecording");

            Map<String, String> flurryData = new HashMap<>();
            String timeStamp = LibUtils.getDateForDb();
            flurryData.put("date_time", timeStamp);
            if(flurryInterface != null)
                flurryInterface.onEvent( START_RECORDING, flurryData);

            if (!m_onPause) {

                if(!fromResume) {
                    m_gpx.CleanTempTrack();
                    m_gpx.CleanTempWaypoints();

                    if (alarmUtils == null) {
                        alarmUtils = new AlarmUtils(getApplicationContext());
                    }
                    alarmUtils.SetAlarm(CopyOfServiceGPSListener.class, 30000L, 30000L);

                    ServiceLog("Resume Alarm Set");

                }

                if (link != null && showDialog) link.onDialogRecordingStarted();

            } else {
                // Resuming from pause marks the idle state as moving, so auto-pause can trigger
                // again.
                m_lastGPSIdleStatus = 1;
            }

            m_onPause = false;
            // Sets lastPlayedSound to LOOSE_SIGNAL's value, so a following signal-lost sound is
            // skipped while a signal-gain sound still plays.
            if(force) {
                lastPlayedSound = 0;
            }
            setIsRecording(true);

            updateWakeLock();

            mHandlerRecordingTime.removeCallbacks(updateRecordingTime);
            mHandlerRecordingTime.postDelayed(updateRecordingTime
                    , 450L);

            ClearInRangeCounter();

            if(m_isLiveTracking) {

                // The earlier task is cancelled first, since a TimerTask cannot be scheduled twice
                // and two tasks would double the broadcasts.
                if(mLiveTracking != null) {
                    mLiveTracking.cancel();
                    mLiveTracking = null;
                }

                mLiveTracking = new LiveTrackingTimerTask();
                // The task runs on the timer thread and only posts MSG_LIVE_TRACKING_SEND through
                // mHandler, which leads to SendLiveTrack.
                mLiveTracking.setLiveTrackingTimerInterface(new LiveTrackingTimerInterface() {
                    @Override
                    public void SendLiveTracks() {
                        final Message msg = Message.obtain();
                        msg.what = MSG_LIVE_TRACKING_SEND;
                        mHandler.sendMessage(msg);

                    }
                });
                mLiveTrackingTimer.schedule(mLiveTracking, 30000L, 30000L);

            }

            if(mCurrentDataTask != null){
                mCurrentDataTask.cancel();
                mCurrentDataTask = null;
            }

            mCurrentDataTask = new CurrentTrackDataTimerTask();
            mCurrentDataTask.setCurrentTrackDataTimerInterface(new CurrentTrackDataTimerInterface() {
                @Override
                public void GetCurrentData() {

                    TrackFilterResult res =  m_gpx.getCurrentTrackDatas();

                    boolean updateTrackData = false;

                    // A new summary is accepted when there was none, or when it ends later and
                    // both the ascent and descent gained since the previous one give a
                    // getVertSpeed value under 15.0 over the elapsed time; otherwise the previous
                    // summary is kept.
                    if(m_trackResult == null && res != null){
                        updateTrackData = true;
                    } else if (res != null && res.getEnd_time_ts() > m_trackResult.getEnd_time_ts()){

                        double upGain = Math.abs( res.getDislivello_positivo() - m_trackResult.getDislivello_positivo() );
                        double dwGain = Math.abs( res.getDislivello_negativo() - m_trackResult.getDislivello_negativo() );

                        // skip updates with an implausible vertical speed
                        if(LibGPSUtils.getVertSpeed(res.getEnd_time_ts(),m_trackResult.getEnd_time_ts(),
                                upGain) < 15.0){
                            updateTrackData = true;
                        } else {
                            updateTrackData = false;

                        }

                        if(updateTrackData){

                            if(updateTrackData && LibGPSUtils.getVertSpeed(res.getEnd_time_ts(),m_trackResult.getEnd_time_ts(),
                                    dwGain) < 15.0){
                                updateTrackData = true;
                            } else {
                                updateTrackData = false;

                            }

                        }

                    }

                    // m_trackResult is stored only when a link exists, so without one each run
                    // compares against the older summary.
                    if(updateTrackData && res != null && link != null) {
                        m_trackResult = res;
                        link.onCurrentTrackDataUpdate(m_trackResult);
                    }

                }
            });
            mCurrentTrackDataTimer.schedule(mCurrentDataTask, 30000L, 30000L);

        } else {
            if(link != null) link.onMessageToastNoSignal();
        }

    }

    /**
     * Stores the notification ids, replaces the watchdog with a new one run every 30 s after a 30
     * s delay, enters foreground mode once, and registers for every location. A new Watchdog is
     * created each time because a cancelled TimerTask cannot be scheduled again.
     */
    public synchronized void StartListener(int notifDrawable,int notifMessage)
    {

        setNotifDrawableIcon( notifDrawable);
        setNotifMessage(notifMessage);

        if(mWatchdog != null) {
            mWatchdog.cancel();
            mWatchdog = null;
        }

        mWatchdog = new Watchdog();
        mWatchdogTimer.schedule(mWatchdog,30000L,30000L);

        if(!isOnForegroundMode) {
            SetForegroundMode(notifDrawable,notifMessage, true);
        }

        boolean started = StartListener(getApplicationContext(), 0L, 0.0F);

        if (started) {ServiceLog("StartListener");}

        hasLowBattery();



    }



    /**
     * Leaves foreground, cancels the pending satellite check, clears foundSats so the next start
     * checks again, unregisters all three listeners and cancels the watchdog; recording state is
     * left as it is.
     */
    public synchronized void StopListener(Context _context){

        if(isOnForegroundMode) {
            SetForegroundMode(notifDrawableIcon,notifMessage, false);
        }

        if (m_HandlerCheckHasSatellites != null) {
            m_HandlerCheckHasSatellites.removeCallbacks(checkHasSatellites);
        }

        foundSats = false;

        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(getApplicationContext().LOCATION_SERVICE);

        LibLog.d("Removing current LocationListener");
        locationManager.removeUpdates(CopyOfServiceGPSListener.this);

        LibLog.d("Removing current NmeaListener");
        locationManager.removeNmeaListener(CopyOfServiceGPSListener.this);

        LibLog.d("Removing current GpsStatusListener");
        locationManager.removeGpsStatusListener(CopyOfServiceGPSListener.this);

        m_GPSWorking = false;

        if(mWatchdog != null) {
            mWatchdog.cancel();
            mWatchdog = null;
        }

        ServiceLog("StopListener");

        Map<String, String> flurryData = new HashMap<>();
        String timeStamp = LibUtils.getDateForDb();
        flurryData.put("date_time", timeStamp);
        if(flurryInterface != null)
            flurryInterface.onEvent( STOP_LISTENING, flurryData);

    }

    private final static String STOP_LISTENING = "StopListening";
    private final static String START_RECORDING = "StartRecording";
    private final static String STOP_RECORDING = "StopRecording";
    private final static String PAUSE_RECORDING = "PauseRecording";

    /**
     * forPause true keeps the wake lock, alarm, resume preferences and track data task and, once
     * recording has a start time, notes the pause start so the next save records its length.
     * forPause false clears m_onPause, drops the wake lock, clears resume preferences, removes the
     * alarm and cancels the track data task. Both stop live tracking when enabled and the 450 ms
     * time updater.
     */
    public void StopRecording(boolean forPause)
    {

        ServiceLog("StopRecording");

        Map<String, String> flurryData = new HashMap<>();
        String timeStamp = LibUtils.getDateForDb();
        flurryData.put("date_time", timeStamp);
        if(flurryInterface != null)
            flurryInterface.onEvent(forPause ? PAUSE_RECORDING : STOP_RECORDING, flurryData);

        setIsRecording(false);

        if(m_isLiveTracking) {
            StopLiveTracking();
        }

        if(!forPause) {

            m_onPause = false;
            updateWakeLock();
            ClearResumePreferences();

            ServiceLog("Resume Alarm Removed");
            alarmUtils.RemoveAlarm(CopyOfServiceGPSListener.class);

            if(mCurrentDataTask != null) mCurrentDataTask.cancel();
            mCurrentDataTask = null;

        } else {

            if(m_fistLocationMillis > 0) {

                m_startPauseMillis = System.currentTimeMillis();

                m_saveMillisPausedOnNextLocation = true;
            }

        }

        mHandlerRecordingTime.removeCallbacks(updateRecordingTime);

    }

    public void StopLiveTracking() {
        if(mLiveTracking != null) {
            mLiveTracking.cancel();
            mLiveTracking = null;
        }
    }

    /**
     * Sum of completed pauses, e.g. 120000 and 45000 give 165000 ms; a pause in progress is not
     * included until SaveLocation adds it.
     */
    private long getWholePausedMs() {
        long ms_inc = 0;
        for (int i = 0; i < m_pausedRecTimes.size(); i++) {
            ms_inc += m_pausedRecTimes.get(i);
        }
        return ms_inc;
    }

    /**
     * Resets instance recording state and, through ClearLastLocation, the static filter state,
     * then clears resume preferences; m_isRecording, m_onPause and m_isLiveTracking are not
     * touched.
     */
    public void ClearRecVariables()
    {

        ServiceLog("ClearRecVariables");
        mHandlerRecordingTime.removeCallbacks(updateRecordingTime);

        m_currentIdTrack = 0;
        m_lastLocation = null;
        m_lastLocationMillis = 0;
        m_lastSavedLocation = null;
        m_coveredDistance = 0;
        lastPlayedSound = -1;

        m_fistLocationMillis = 0;
        m_lastGPSIdleStatus = -1;
        m_saveMillisPausedOnNextLocation = false;

        m_pausedRecTimes.clear();
        m_averageValues.clear();

        ClearLastLocation();

        ClearResumePreferences();

        m_previousLiveTrackingPoints = 0;
        m_LastSentLiveIdTrack = 0;
        m_trackResult = null;

    }
    /**
     * Static, so it resets filter state shared by every instance: last locations, the stationary
     * count and the elevation averager; vecLocations itself is cleared only by StartListener.
     */
    public static void ClearLastLocation(){

        mLastLocation = null;
        mLastLocationMillis = 0;
        mLastSavedLocation = null;
        mLastSavedLocationMillis = 0;
        m_curLocationInRangeCounter = 0;
        gpsElevations.clear();

    }

    /**
     * Created during construction on the main thread; updateRecordingTime reposts itself every 450
     * ms until its callbacks are removed.
     */
    private Handler mHandlerRecordingTime = new Handler();
    private Runnable updateRecordingTime = new Runnable() {

        public void run() {
            if(link != null && m_isRecording && m_fistLocationMillis > 0) {
                link.onUpdateRecordingTime(m_fistLocationMillis, System.currentTimeMillis());

                // Effective time is skipped while a just-ended pause is not yet in
                // m_pausedRecTimes, since getWholePausedMs would leave it out.
                if(!m_saveMillisPausedOnNextLocation) {

                    link.onUpdateRecordingTimeEffective(m_fistLocationMillis, System.currentTimeMillis() - getWholePausedMs());
                }

            }

            mHandlerRecordingTime.removeCallbacks(updateRecordingTime);
            mHandlerRecordingTime.postDelayed(updateRecordingTime
                    , 450L);
        }

    };

    @Override
    public IBinder onBind(Intent intent){
        ServiceLog("onBind");
        return mBinder;
    }

    /**
     * Sends an analytics event if destroyed while recording, then stops the time updater and
     * listener, cancels all three timers and releases the wake lock; cancelled timers cannot take
     * new tasks, so only a new instance via onCreate can record again.
     */
    @Override
    public void onDestroy(){

        super.onDestroy();

        ServiceLog("OnDestroy");

        if(isOnForegroundMode){
            stopForeground(true);
        }

        if(m_isRecording) {

            Map<String, String> flurryData = new HashMap<>();
            String timeStamp = LibUtils.getDateForDb();
            flurryData.put("date_time", timeStamp);
            if (flurryInterface != null)
                flurryInterface.onEvent(KILLED_SERVICE_WHILE_RECORDING, flurryData);

        }

        mHandlerRecordingTime.removeCallbacks(updateRecordingTime);

        StopListener(getApplicationContext());

        mWatchdogTimer.cancel();
        mWatchdogTimer.purge();

        mLiveTrackingTimer.cancel();
        mCurrentTrackDataTimer.cancel();

        if (mWakeLock != null) {

            mWakeLock.release();
            mWakeLock = null;

        }

    }

    private final static String KILLED_SERVICE_WHILE_RECORDING = "KilledServiceWhileRecording";
    private final static String RESUMED_RECORDING = "ResumedRecording";

    /**
     * Reads the stored config from the database without writing it back; any exception is caught
     * and logged here.
     */
    private void LoadSettings() {

        try {

            ServiceLog("LoadSettings");
            SetParameters(JsonUtils.getSettings(m_db), false);

        } catch(Exception ex){
            ex.printStackTrace();
        }


    }


    //Sets and Saves
    public void setParameters(final String jsonString){

        try {
            SetParameters(new JSONObject(jsonString), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public void setParameters(final JSONObject json){
        SetParameters(json, true);
    }

    //Sets, and saves only when saveSettings is true
    private void SetParameters(JSONObject json, boolean saveSettings)
    {

        // Keys missing from json keep their values; thresholds are then recomputed from the
        // levels, e.g. auto-pause level 3 gives 20 stationary readings and detail level 5 gives
        // min_distance 4 and min_time 3000. Levels must lie in 0 to 5 and 0 to 7; an index outside
        // throws ArrayIndexOutOfBoundsException, which the JSONException handler here does not
        // catch.
        ServiceLog("SetParameters");

        try {

            if(json.has(PARAMETER_SOUND_EFFECTS)) {
                //0 or 1
                soundEffectsOn = json.getInt(PARAMETER_SOUND_EFFECTS) == PARAMETER_ON;
            }
            if(json.has(PARAMETER_AUTO_PAUSE)) {
                //0 or 1
                autoPause = json.getInt(PARAMETER_AUTO_PAUSE) == PARAMETER_ON;
            }
            if(json.has(PARAMETER_AUTO_PAUSE_LEVEL)) {
                //0 to 5
                currAutoPauseLevel = json.getInt(PARAMETER_AUTO_PAUSE_LEVEL);
            }
            if(json.has(PARAMETER_DETAIL_LEVEL)) {
                //0 to 7
                currDetailLevel = json.getInt(PARAMETER_DETAIL_LEVEL);
            }
            if(json.has(PARAMETER_USE_GEOID)) {
                //0 or 1
                useGeoidCorrection = json.getInt(PARAMETER_USE_GEOID) == PARAMETER_ON;
            }

            max_locations_in_range = autoPauseLevels[currAutoPauseLevel];
            min_distance = detailLevelsDist[currDetailLevel];
            min_time = detailLevelsTime[currDetailLevel];
            use_geoid_correction = useGeoidCorrection;

            if(saveSettings) {
                SaveSettings();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Waits in 100 ms steps while a location is being saved, then writes all five settings into
     * GPSConfig as 1/0 flags and integer levels; the update has no WHERE clause, so every row is
     * set.
     */
    private void SaveSettings(){

        ServiceLog("SaveSettings");


        while (m_savingLocation) {

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        final String query = "update GPSConfig set " +
                "sound_effects = " + (soundEffectsOn ? "1" : "0") + "," +
                "auto_pause = " + (autoPause ? "1" : "0") + "," +
                "auto_pause_level = " + currAutoPauseLevel + "," +
                "detail_level = " + currDetailLevel + "," +
                " use_geoid = " + (useGeoidCorrection ? "1" : "0");

        m_db.FastExecuteUpdate(query);


    }

    public void CleanTempTrack(){
        m_gpx.CleanTempTrack();
    }
    public void CleanTempWaypoints(){
        m_gpx.CleanTempWaypoints();
    }

    public TempTableDataBean getTempTableDataDetails(){
        return m_gpx.getTempTableDataDetails();
    }

    /**
     * Flags go out as "1"/"0" strings and levels as numbers; SetParameters reads them back with
     * getInt, which org.json also accepts for numeric strings.
     */
    public JSONObject GetSettings(){

        JSONObject obj = new JSONObject();

        try {
            obj.put("sound_effects",(soundEffectsOn ? "1" : "0"));
            obj.put("auto_pause",(autoPause ? "1" : "0"));
            obj.put("auto_pause_level",currAutoPauseLevel);
            obj.put("detail_level",currDetailLevel);
            obj.put("use_geoid",(useGeoidCorrection ? "1" : "0"));
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * soundsMap maps each signal constant to the sample id SoundPool returned; up to 4 streams
     * play at once.
     */
    @SuppressLint("UseSparseArrays")
    private void setDefaultSounds(){

        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundsMap = new HashMap<Integer, Integer>();
        soundsMap.put(LOOSE_SIGNAL, soundPool.load(this, R.raw.signal_ko, 1));
        soundsMap.put(GAIN_SIGNAL, soundPool.load(this, R.raw.signal_ok, 1));
        soundsMap.put(LOW_BATTERY, soundPool.load(this, R.raw.battery_low, 1));

    }
    //Use to set custom sounds!
    @SuppressLint("UseSparseArrays")
    public void setCustomSounds(int resSoundBattLow, int resSoundSignalOk,int resSoundSignalKO){

        // The old pool is released before loading, since sample ids belong to the pool that loaded
        // them.
        if(soundPool != null) soundPool.release();

        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

        if(soundsMap != null) soundsMap.clear();
        soundsMap = new HashMap<Integer, Integer>();
        soundsMap.put(LOOSE_SIGNAL, soundPool.load(this, resSoundSignalKO, 1));
        soundsMap.put(GAIN_SIGNAL, soundPool.load(this, resSoundSignalOk, 1));
        soundsMap.put(LOW_BATTERY, soundPool.load(this, resSoundBattLow, 1));

    }

    /**
     * Synchronized and flagged through m_savingLocation for SaveSettings. Low battery ends the
     * recording instead of saving. Otherwise the point count rises and the point is stored with
     * the current time; the first save after a pause also records its length, e.g. a pause started
     * 90000 ms earlier adds 90000 to m_pausedRecTimes and passes it to m_gpx.
     */
    private synchronized void SaveLocation(Location location, DOPBean dop)
    {

        ServiceLog("SaveLocation "+location.getLatitude()+", "+location.getLongitude());

        m_savingLocation = true;

        if (hasLowBattery()) {

            EndRecordingLowBatt();

        } else {

            LogSavingTrack();

            if(m_saveMillisPausedOnNextLocation) {
                m_saveMillisPausedOnNextLocation = false;

                //on resume, save milliseconds of pause
                long diff = System.currentTimeMillis() - m_startPauseMillis;
                m_pausedRecTimes.add(diff);

                m_gpx.SaveLocation(location, System.currentTimeMillis(), diff, dop);
            } else {
                m_gpx.SaveLocation(location, System.currentTimeMillis(), 0, dop);
            }

        }

        m_savingLocation = false;

    }


    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver, so nothing
     * stays registered. Level is a percentage, e.g. 4 of scale 100 gives 4.0 and counts as low; a
     * missing level or scale leaves -1, which is also at most 5. The level goes to the link, and
     * any exception reports not low.
     */
    public boolean hasLowBattery(){

        boolean ret = false;

        try {
            Intent batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int rawlevel = batteryIntent.getIntExtra("level", -1);
            double scale = batteryIntent.getIntExtra("scale", -1);
            double level = -1;
            if (rawlevel >= 0 && scale > 0) {
                level = rawlevel / scale * 100.0;
            }

            if ((level <= 5.0)) {
                ServiceLog("hasLowBattery!");
                ret = true;
            }

            if (link != null) {
                link.onBatteryLevel(level);
            }

        } catch (Exception e) {
            ret = false;
        }

        return ret;

    }

    public void MessageToast(String _text)
    {
        Toast.makeText(getApplicationContext(), _text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Indexed by detail level 0 to 7, coarse to fine: time in ms and distance in metres copied
     * into min_time and min_distance.
     */
    public static final long[] detailLevelsTime = {20000,15000,12000,8000,5000,3000,2000,1000};
    public static final float[] detailLevelsDist = {25,20,15,8,6,4,2,1};
    /**
     * Indexed by auto-pause level 0 to 5: stationary readings in a row needed before auto-pause.
     */
    public static final int[] autoPauseLevels = {60,  45,  30, 20, 10, 5};
    public static final String PARAMETER_SOUND_EFFECTS = "sound_effects";
    public static final String PARAMETER_AUTO_PAUSE = "auto_pause";
    public static final String PARAMETER_AUTO_PAUSE_LEVEL = "auto_pause_level";
    public static final String PARAMETER_DETAIL_LEVEL = "detail_level";
    public static final String PARAMETER_USE_GEOID = "use_geoid";
    public static final int PARAMETER_ON = 1;
    public static final int PARAMETER_OFF = 0;


    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundsMap;
    /**
     * Keys into soundsMap and values of lastPlayedSound, where -1 means nothing played yet.
     */
    private static final int LOW_BATTERY = 2;
    private static final int GAIN_SIGNAL = 1;
    private static final int LOOSE_SIGNAL = 0;
    /**
     * Metres within which the first and last of five readings must fall to count as stationary.
     */
    public static final float min_distance_pause = 4;
    private int lastPlayedSound = -1;

    /**
     * Plays at the music stream's current volume as a fraction of its maximum, e.g. 7 of 15 gives
     * about 0.47 on each channel.
     */
    public void PlaySound(int sound){


        float fSpeed = 1f;

        AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume( AudioManager.STREAM_MUSIC );
        float streamVolumeMax = mgr.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        float volume = streamVolumeCurrent / streamVolumeMax;

        int id = soundsMap.get(sound);

        soundPool.play(id , volume, volume, 1, 0, fSpeed);

    }

    /**
     * Plays only when different from the previous sound, so a signal message is heard once per
     * change.
     */
    private void SoundEffect(int _signal){

        if(lastPlayedSound != _signal) {

            PlaySound(_signal);

            lastPlayedSound = _signal;

            switch (_signal) {

                case GAIN_SIGNAL:
                    ServiceLog("PlaySound - Signal OK");
                    break;

                case LOOSE_SIGNAL:
                    ServiceLog("PlaySound - Signal KO");
                    break;

                case LOW_BATTERY:
                    ServiceLog("PlaySound - Battery Low");
                    break;

                default:
                    break;

            }

        }

    }

    /**
     * Satellite check shared by every instance; set up by StartListener and re-armed by
     * setHasSatellitesCheck.
     */
    private static Handler m_HandlerCheckHasSatellites;
    private static Runnable checkHasSatellites;
    /**
     * Field indices after splitting an NMEA sentence on commas: DOP values in GSA, altitude and
     * geoid separation in GGA.
     */
    private static final int hdop_element_id = 16;
    private static final int pdop_element_id = 15;
    private static final int vdop_element_id = 17;

    private static final int altitude_element_id = 9;
    private static final int geoid_element_id = 11;

    /**
     * Delay in ms before the satellite check runs.
     */
    private static final int CHECK_FOUND_SATS_INTERVAL = 5000;
    private static boolean issuedNotFoundSatsDialog = false;

    /**
     * Latest DOP parsed from GSA, passed with each saved point; the same object is reused and
     * overwritten.
     */
    private static DOPBean dop = new DOPBean();

    public static double GGA_GEOID_HEIGHT = 0;

    public static double GGA_ALTITUDE = 0;

    public static boolean IS_NMEA_ALTITUDE = false;

    private static final String NMEA_GSA = "$GPGSA";
    private static final String NMEA_GGA = "$GPGGA";

    /**
     * Smooths altitudes in onLocationChanged; StartListener sets its size and ClearLastLocation
     * empties it.
     */
    private static AveragedValuesBean gpsElevations = new AveragedValuesBean();

    private static boolean foundSats = false;

    private static boolean m_GPSWorking = false;

    /**
     * With max_accuracy_allowed, gates which readings onLocationChanged considers at all.
     */
    public static boolean isAccuracyFiltered = true;

    public static float max_accuracy_allowed = 128;

    /**
     * Set by onGpsStatusChanged and read through isGPSFix; StartRecording needs it true unless
     * paused, resuming or forced.
     */
    private static boolean m_GPSFix = false;

    public static boolean use_geoid_correction = true;

    private static boolean GPSLocalizationSettingEnabled = false;
    private static boolean GPSLocalizationIsWorking = false;

    /**
     * Defaults used until SetParameters overwrites them from the detail level.
     */
    public static long min_time = 8000;

    public static float min_distance = 8;

    public static Vector<Location> vecLocations = null;

    /**
     * Default stationary limit before settings are loaded.
     */
    private static int max_locations_in_range = 10;

    private static int m_curLocationInRangeCounter = 0;

    private static final int vecSize = 5;

    /**
     * Age in ms beyond which the last location no longer counts as a GPS lock.
     */
    private static final int INACTIVITY_MAX_MILLISECONDS = 10000;

    /**
     * Filter-side last location and last saved location with their times; separate from the
     * instance m_ fields and reset by ClearLastLocation.
     */
    private static Location mLastSavedLocation = null;
    private static long mLastSavedLocationMillis = 0;
    private static Location mLastLocation = null;
    private static long mLastLocationMillis = 0;

    /**
     * Defaults until LoadSettings runs: sound effects and auto-pause on, auto-pause level 3,
     * detail level 5, geoid correction on.
     */
    private boolean soundEffectsOn = true;
    private boolean autoPause = true;
    private int currAutoPauseLevel = 3;
    private int currDetailLevel = 5;
    private boolean useGeoidCorrection = true;

    private boolean isOnForegroundMode = false;
    /**
     * Current watchdog task, replaced by StartListener and cancelled by StopListener.
     */
    private TimerTask mWatchdog = null;

    /**
     * Averages speed samples in CalculateSpeed; cleared by ClearRecVariables.
     */
    private AveragedValuesBean m_averageValues;


}
