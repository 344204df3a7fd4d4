/*
 * Declares the single callback that LiveTrackingTimerTask invokes on each run.
 */
package it.obvaria.gpslib.interfaces;

public interface LiveTrackingTimerInterface {
	
	public void SendLiveTracks();

}
