/*
 * A TimerTask whose each run calls GetCurrentData on the interface given to the setter. Runs
 * before the setter is called do nothing. GET_DATA_INTERVAL holds 30000 ms.
 */
package it.obvaria.gpslib.tasks;

import it.obvaria.gpslib.interfaces.CurrentTrackDataTimerInterface;

import java.util.TimerTask;

public class CurrentTrackDataTimerTask extends TimerTask {
	
	public static final long GET_DATA_INTERVAL = 30000;
	
	private CurrentTrackDataTimerInterface timerInterface = null;




	public void setCurrentTrackDataTimerInterface(CurrentTrackDataTimerInterface i) {
		timerInterface=i;
	}

	@Override
	public void run() {
		if (timerInterface!=null)
			timerInterface.GetCurrentData();
	}
}
