/*
 * Declares the callbacks a listener implements to receive live recording events: auto-recorder
 * start and button state, speed, distance and recording times, GPS fix and satellite status,
 * current track data and saved track ids, auto-pause, battery level and prompts for dialogs and
 * toasts.
 */
package it.obvaria.gpslib.interfaces;

import android.location.Location;

import it.obvaria.gpslib.beans.TrackFilterResult;

public interface LinkToServiceInterfaces 
{
	public void AutoRecorderStarted();
	public void SetAutoRecorderButton(boolean start);
	
    public void onCurrentSpeed(double kmh);
    public void onAverageSpeed(double kmh);
    public void onCoveredDistanceMetres(float coveredDistanceMetres);
    
    /**
     * Both values are milliseconds: total recording time paired with the time spent still.
     */
    public void onUpdateRecordingTime(long recordingTimeMillisec, long recordingTimeMillisecStill);
    public void onUpdateRecordingTimeEffective(long recordingTimeMillisec, long recordingTimeMillisecStill);
    /**
     * Two separate flags, so a listener can tell apart having had a first fix from currently
     * having a signal.
     */
    public void onManageGPSStatus(boolean hasFirstCoordinate, boolean hasGPSSignal);
    public void onShowCoordinates(Location loc);
    public void onDialogRecordingStarted();
    public void onCurrentTrackDataUpdate(TrackFilterResult tfr);
    public void onLogSavingTrack(int idTrackSaved);
    public void onLastLiveSentIdTrack(int idTrackSaved);
    public void onMessageToastNoSignal();
    public void onResetTimersAndLog();
    
    public void onAutoPause(boolean pause);
    public void onDialogTooLowBattery();
    public void onSatellitesNotDetected();
    public void tryCloseNotFoundSatsDialog();

    public void onSatellitesListChanged(int satellitesInView, int usedInFix);

    public void onBatteryLevel(double batteryLevel);

}
