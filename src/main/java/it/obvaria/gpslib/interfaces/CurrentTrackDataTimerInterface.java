/*
 * Declares the single callback that CurrentTrackDataTimerTask invokes on each run.
 */
package it.obvaria.gpslib.interfaces;

public interface CurrentTrackDataTimerInterface {
	public void GetCurrentData();

}
