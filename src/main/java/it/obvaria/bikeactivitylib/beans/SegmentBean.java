package it.obvaria.bikeactivitylib.beans;

import com.google.android.gms.maps.model.LatLng;

/**
 * A run of same-coloured track steps: name, first and last point, length in metres and the
 * elevation lost and gained along it.
 */
public class SegmentBean {

	/**
	 * The name starts empty and the three sums at zero. Start and end stay null until set.
	 */
	private String name = "";
	private LatLng start;
	private LatLng end;
	private float distance = 0;
	private float elevNeg = 0;
	private float elevPlus = 0;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public LatLng getStart() {
		return start;
	}
	public void setStart(LatLng start) {
		this.start = start;
	}
	public LatLng getEnd() {
		return end;
	}
	public void setEnd(LatLng end) {
		this.end = end;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	/**
	 * The value is stored as given; this bean does not check its sign.
	 */
	public void setElevNeg(float elevNeg) {
		this.elevNeg = elevNeg;
	}
	public void setElevPlus(float elevPlus) {
		this.elevPlus = elevPlus;
	}
}
