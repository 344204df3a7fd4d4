package it.obvaria.bikeactivitylib.interfaces;

import it.obvaria.bikeactivitylib.beans.StravaResultBean;

/**
 * Called by a Strava task when it has finished, with its result (and the token, if one was got).
 */
public interface StravaTaskEnded {
	/**
	 * Check the ok flag first; the token may be null.
	 */
	public void onTaskEnded(StravaResultBean stravaResultBean);
}
