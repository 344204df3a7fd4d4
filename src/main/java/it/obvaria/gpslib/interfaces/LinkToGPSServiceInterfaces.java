/*
 * Declares the callbacks a GPS recording service pushes to its client: total and effective
 * recording time, average and current speed, covered distance, coordinates, battery level, GPS
 * status, satellite counts, auto-pause and auto-recorder state, screen on/off, TrackFilterResult
 * snapshots and the last live-sent track id, plus prompts such as a no-signal toast and the
 * low-battery and recording-started dialogs.
 */
package it.obvaria.gpslib.interfaces;

import android.location.Location;

import it.obvaria.gpslib.beans.TrackFilterResult;

public interface LinkToGPSServiceInterfaces {
		
		void onUpdateRecordingTime(long time_diff, long recordingTime);
		
		void onUpdateRecordingTimeEffective(long time_diff,	long recordingTime);
		
		void onMessageToastNoSignal();
		
		void onSatellitesNotDetected();

		void tryCloseNotFoundSatsDialog();

		void onAverageSpeed(double average_speed);

		void onShowCoordinates(Location location);

		void onCurrentSpeed(double current_speed);

		void onLogSavingTrack(int idTrack);

		void onManageGPSStatus(boolean enabled, boolean installed);
		
		void SetAutoRecorderButton(boolean isRecording);

		void onResetTimersAndLog();

		void onSatellitesListChanged(int satellitesInUse, int satellitesInView);

		void onAutoPause(boolean onPause);

		void AutoRecorderStarted();

		void onBatteryLevel(double p);
		
		void onDialogRecordingStarted();

		void onDialogTooLowBattery();

		void onCoveredDistanceMetres(float statoIdle);

		void onScreenOn(boolean b);

		void onCurrentTrackDataUpdate(TrackFilterResult tfr);

		void onLastLiveSentIdTrack(int lastSavedTrackId);

	}
