/*
 * Carries two thresholds for saving track points: a minimum distance, defaulting to 8, and a
 * minimum spacing, defaulting to 8000. Plain getters and setters read and replace them without any
 * checks.
 */
package it.obvaria.gpslib.beans;

public class SaveGPSTrackFilterBean {
	
	float minDistanceBetweenPoints = 8; // metri
	long minSecondsBetweenPoints = 8000;
	
	public float getMinDistanceBetweenPoints() {
		return minDistanceBetweenPoints;
	}
	public void setMinDistanceBetweenPoints(float minDistanceBetweenPoints) {
		this.minDistanceBetweenPoints = minDistanceBetweenPoints;
	}
	public long getMinSecondsBetweenPoints() {
		return minSecondsBetweenPoints;
	}
	public void setMinSecondsBetweenPoints(long minSecondsBetweenPoints) {
		this.minSecondsBetweenPoints = minSecondsBetweenPoints;
	}

}
