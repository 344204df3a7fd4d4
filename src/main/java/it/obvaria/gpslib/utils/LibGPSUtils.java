/*
 * Static GPS helpers. They compare locations, format degrees as DMS and durations as hh:mm:ss, and
 * compute speeds in km/h from millisecond timestamps and a distance in km. The shared LibUtils
 * instance formats the seconds in DegreesToDMS.
 */
package it.obvaria.gpslib.utils;

import android.location.Location;

import java.math.BigDecimal;

public class LibGPSUtils {
	
	private static LibUtils mUti = new LibUtils();

	public static boolean DifferentLocations(Location a, Location b) {
		return !(a.getLatitude() == b.getLatitude()
				&& a.getLongitude() == b.getLongitude() && a.getAltitude() == b
				.getAltitude());
	}

	/**
	 * Each step truncates the whole part and scales the rest by 60. For example, 45.5125 gives
	 * 45°, then 0.5125×60 = 30.75 gives 30', then 0.75×60 = 45 gives the seconds, formatted by
	 * FormatNumber.
	 */
	public static String DegreesToDMS(double value) {
		String s = (int) value + "\u00b0"; // DD°
		value -= ((int) value);
		value *= 60;
		s += (int) value + "'"; // MM'
		value -= ((int) value);
		value *= 60;
		s += mUti.FormatNumber(value, 2, false) +"\""; // SS"
		return s;
	}

	
	public static double getDurationInMinutes(long start, long recording_time) {
		return getDurationInMinutes(recording_time - start);

	}

	public static String getDuration(long start, long recording_time) {
		return getDuration(recording_time-start);

	}
	
	/**
	 * Takes milliseconds and zero-pads each field to two digits. For example, 3725000 ms is 3725
	 * s, which is 1 h with 125 s left, then 2 min and 5 s: "01:02:05". Math.abs drops the sign of
	 * negative spans.
	 */
	public static String getDuration(long difference) {
		int seconds = (int)difference /1000;
		int hours = seconds /3600;
		seconds = seconds  - hours * 3600;
		int minutes = seconds / 60;
		seconds = seconds - (minutes * 60);
		hours = Math.abs(hours);
		minutes =  Math.abs(minutes);
		seconds =  Math.abs(seconds);
		StringBuilder result = new StringBuilder();
		result.append(hours > 9 ? hours + "" : "0" + hours);
		result.append(":");
		result.append(minutes > 9 ? minutes + "" : "0" + minutes);
		result.append(":");
		result.append(seconds > 9 ? seconds + "" : "0" + seconds);
		return result.toString();
	}


	public static double getVertSpeed(long start, long recording_time,
			double ascent_metres) {
		return getSpeed(start, recording_time, (float) ascent_metres/1000);
	}

	public static double getSpeed(long start, long recording_time, float distance) {
		return getSpeed(start, recording_time, 0, distance);
	}
	

	/**
	 * Uses the absolute elapsed time minus paused ms, in seconds, and multiplies distance/seconds
	 * by 3600. For example, 1.5 km over 600000 ms gives 600 s, and 1.5/600×3600 = 9.0 km/h. It
	 * returns 0 when both timestamps are below 1. A zero span counts as one second, and NaN
	 * becomes 0.
	 */
	public static double getSpeed(long start, long recording_time, long recordingTimePaused, float distance /*espressa in km!!*/) {
		// recording_time - start : 60000 : 60 = distance : x
		// x = distance *60*60*1000 / (recording_time - start)
		double result = 0;

		if ((start<1) && (recording_time<1))
			return result;
		
		double seconds = (new BigDecimal(Math.abs(recording_time-start)-recordingTimePaused)).doubleValue() / 1000;
		
		if (seconds == 0)
			seconds = 1;
		result = distance / seconds * 3600;

		if (Double.isNaN(result))
			result = 0;
		if (Double.isInfinite(result))
			result = Math.round(result * 1000) / 1000;

		BigDecimal bi_result = new BigDecimal(result);
		bi_result = bi_result.multiply(new BigDecimal(100));
		return bi_result.doubleValue()/100;
	}	

	/**
	 * Converts ms to minutes as a double; for example, 90000 gives 1.5.
	 */
	public static double getDurationInMinutes(long recordingTime) {
		return recordingTime / 1000.0 / 60.0;
	}

}
