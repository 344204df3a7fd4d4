/*
 * Declares the callback for saving the track when the battery is low.
 */
package it.obvaria.gpslib.interfaces;

public interface ServiceEventsInterface {
	public void SaveTrackForLowBattery();
}
