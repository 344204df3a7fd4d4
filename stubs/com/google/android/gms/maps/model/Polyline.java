// Stand-in for Google Maps v2's Polyline (see com.google.android.gms.maps.SupportMapFragment): a line
// on the stand-in map, with the options it was added with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final String id;
	/**
	 * Fixed at creation; the Maps API Polyline has setters.
	 */
	private final List<LatLng> points;
	private final int color;
	private final float width;
	private final boolean geodesic;

	public Polyline(String id, PolylineOptions options) {
		this.id = id;
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.color = options.getColor();
		this.width = options.getWidth();
		this.geodesic = options.isGeodesic();
	}

	public String getId() {
		return id;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public boolean isGeodesic() {
		return geodesic;
	}
}
