/*
 * Holds activity statistics that are already formatted as strings, plus a withoutMileage flag.
 * Only the two vertical gain getters compute anything, by adding a sign on read.
 */
package it.obvaria.bikeactivitylib.beans;

public class StatisticalDataBean {
	
	String distance;
	String duration;
	String runningTime;
	String idleTime;
	String average;
	String vertGainUp;
	String vertGainDown;
	boolean withoutMileage;
	
	public boolean isWithoutMileage() {
		return withoutMileage;
	}
	public void setWithoutMileage(boolean withoutMileage) {
		this.withoutMileage = withoutMileage;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getRunningTime() {
		return runningTime;
	}
	public void setRunningTime(String runningTime) {
		this.runningTime = runningTime;
	}
	public String getIdleTime() {
		return idleTime;
	}
	public void setIdleTime(String idleTime) {
		this.idleTime = idleTime;
	}
	public String getAverage() {
		return average;
	}
	public void setAverage(String average) {
		this.average = average;
	}
	
	/**
	 * Adds a plus sign on read, so the setter should receive the bare value, e.g. "120" reads back
	 * as "+120"; if the field was never set, the result is "+null", because string concatenation
	 * renders null as text.
	 */
	public String getVertGainUp() {
		return "+" + vertGainUp;
	}
	public void setVertGainUp(String vertGainUp) {
		this.vertGainUp = vertGainUp;
	}
	/**
	 * The same rule applies with a minus sign: "120" reads back as "-120". A stored value that
	 * already carries a sign gets a second one, so "-5" gives "--5".
	 */
	public String getVertGainDown() {
		return "-" + vertGainDown;
	}
	public void setVertGainDown(String vertGainDown) {
		this.vertGainDown = vertGainDown;
	}
	
}
