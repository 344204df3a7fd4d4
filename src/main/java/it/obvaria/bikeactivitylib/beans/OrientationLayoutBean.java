/*
 * Groups three values for a layout: an int orientation, an int button rotation and a text
 * description, each with a plain getter and setter, and the two ints default to zero.
 */
package it.obvaria.bikeactivitylib.beans;

public class OrientationLayoutBean {
	
	int wantedButtonRotation;
	int wantedOrientation;
	
	public String getWantedOrientationDesc() {
		return wantedOrientationDesc;
	}
	public void setWantedOrientationDesc(String wantedOrientationDesc) {
		this.wantedOrientationDesc = wantedOrientationDesc;
	}
	String  wantedOrientationDesc;
	
	public int getWantedOrientation() {
		return wantedOrientation;
	}
	public void setWantedOrientation(int wantedOrientation) {
		this.wantedOrientation = wantedOrientation;
	}
	public int getWantedButtonRotation() {
		return wantedButtonRotation;
	}
	public void setWantedButtonRotation(int wantedButtonRotation) {
		this.wantedButtonRotation = wantedButtonRotation;
	}

}
