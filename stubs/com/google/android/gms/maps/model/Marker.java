// Stand-in for Google Maps v2's Marker (see com.google.android.gms.maps.SupportMapFragment): a marker
// on the stand-in map, with the options it was added with.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> map;
	private final String id;
	/**
	 * Fixed at creation, unlike the Maps API Marker, whose setters change these.
	 */
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	/** map: the list of markers on the map, which remove() takes this marker out of. */
	public Marker(List<Marker> map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void remove() {
		map.remove(this);
	}
}
