package it.obvaria.bikeactivitylib.utils;

public class MapUtils {

	/**
	 * Return tilt value in dependence of zoom level. Formula is as follows:
	 * for zoom > 15.5 => tilt = 67.5
	 * for zoom >= 14 && zoom <= 15.5 => tilt = 45 + ( (zoom - 14) * (22.5) / 1.5 )
	 * for zoom >= 10 && zoom < 14 => tilt = 30 + ( (zoom - 10) * (15) / 4 )
	 * else ==> tilt = 30
	 *
	 * @param zoom zoom level
	 * @return float
	 */
	public static float getMaximumTilt(float zoom) {
		// Zoom below 10 keeps the minimum of 30.
		float tilt = 30.0f;
	    if (zoom > 15.5f)
	    {
	        tilt = 67.5f;
	    }
	    else if (zoom >= 14)
	    {
	        // Linear from 45 at zoom 14 to 67.5 at zoom 15.5, e.g. zoom 14.75 gives 56.25.
	        tilt = 45.0f + ( (zoom - 14) * (22.5f) / 1.5f );
	    }
	    else if (zoom >= 10)
	    {
	        // Linear from 30 at zoom 10 towards 45 at zoom 14, e.g. zoom 12 gives 37.5.
	        tilt = 30.0f + ( (zoom - 10) * (15) / 4 );
	    }
	    
	    return tilt;
	}
	
}
