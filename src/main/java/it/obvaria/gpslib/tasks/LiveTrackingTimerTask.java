/*
 * A TimerTask whose each run calls SendLiveTracks on the interface given to the setter. Runs
 * before that do nothing. SEND_DATA_INTERVAL holds 30000 ms.
 */
package it.obvaria.gpslib.tasks;

import it.obvaria.gpslib.interfaces.LiveTrackingTimerInterface;

import java.util.TimerTask;

public class LiveTrackingTimerTask extends TimerTask{

public static final long SEND_DATA_INTERVAL = 30000;
	
	private LiveTrackingTimerInterface timerInterface = null;

	public void setLiveTrackingTimerInterface(LiveTrackingTimerInterface i) {
		timerInterface=i;
	}

	@Override
	public void run() {
		if (timerInterface!=null)
			timerInterface.SendLiveTracks();
	}
}
