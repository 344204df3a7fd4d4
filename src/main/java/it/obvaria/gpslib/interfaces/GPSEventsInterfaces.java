/*
 * Declares the callbacks a GPS source reports through: GPS and location-setting toggles, location
 * updates for display, speed and saving (the last paired with a DOPBean), satellite counts,
 * handling of the satellites-not-found dialog, an int idle state, and raw NMEA GGA/GSA sentence
 * pairs or NMEA errors.
 */
package it.obvaria.gpslib.interfaces;

import android.location.Location;

import it.obvaria.gpslib.beans.DOPBean;

public interface GPSEventsInterfaces {

	public static final int GPS_IDLE_IN_RANGE = 0;
	public static final int GPS_IDLE_EXIT_RANGE = 1;
	public static final int GPS_IDLE_MANUAL_EXIT_RANGE = 2;

	void onSatellitesNotDetected();

	void tryCloseNotFoundSatsDialog();

	void onGPSStatusChanged(boolean enabled);

	void onGPSLocationChanged(Location location, long currentTime);

	void onGPSLocalizationSettingChanged(boolean enabled);

	void onSatellitesListChanged(int satellitesInUse, int satellitesInView);

	void onGPSIdleInRange(int statoIdle);

	void onGPSLocationForSpeedChanged(Location location, long speedInterval);

	void onGPSLocationToBeSavedChanged(Location location, DOPBean dopBean, long l);

	void onNmeaGGAReceived(String nmeaGGA, String nmeaGSA);

	void onNmeaException(String message);



}
