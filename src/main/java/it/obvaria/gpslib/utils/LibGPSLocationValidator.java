package it.obvaria.gpslib.utils;

import android.location.Location;

import it.obvaria.gpslib.beans.DOPBean;

/**
 * Decides whether a new fix is stored in the track.
 */
public class LibGPSLocationValidator {

	public static final double MAX_ALLOWED_DOP = 2.0d;
	
	/**
	 * lastLocationTime 0 marks the first fix, which skips the interval and speed checks; distance
	 * is in metres.
	 */
	public static boolean CanSaveLocation(Location currentLocation, long now,
			long lastLocationTime, float distance, DOPBean dopBean, 
			long timeIntervalFromLastSavedLocation,
			boolean dopPreference) {
		boolean saveLocation = true;
		// Save only if timeIntervalFromLastSavedLocation has passed or if it's the first location
		if ((now - lastLocationTime < timeIntervalFromLastSavedLocation) && (lastLocationTime!=0))
			saveLocation = false;

		if (saveLocation && (lastLocationTime!=0)) {
			// Distance is passed in km, so speed is in km/h; fixes above 140 or below 0.1 km/h are
			// dropped.
			double speed = LibGPSUtils.getSpeed(lastLocationTime,now,distance/1000);
			if (speed > 140.0)
				// doesn't save points compared to high speeds	
				saveLocation = false;
			if (saveLocation && (speed < 0.1))
				// doesn't save points compared too low speeds	
				saveLocation = false;
		}		
		if (saveLocation)
			// saves only locations with a stated accuracy within three times of the distance
			if (currentLocation.getAccuracy() > distance * 3 && saveLocation ) 
				saveLocation=false;
		
		// The DOP check runs even if an earlier check already rejected the fix; each of HDOP, PDOP
		// and VDOP must be at most 2.0.
		if (dopPreference)
			if ((dopBean.getDoubleHdop()>MAX_ALLOWED_DOP)||
					(dopBean.getDoublePdop()>MAX_ALLOWED_DOP)||
					(dopBean.getDoubleVdop()>MAX_ALLOWED_DOP))
				saveLocation=false;
		
		return saveLocation;
	}
}
