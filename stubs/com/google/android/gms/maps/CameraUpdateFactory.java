// Stand-in for Google Maps v2's CameraUpdateFactory (see SupportMapFragment): builds the camera
// moves that the stand-in GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Usable at once, unlike the real factory, which throws until a map is ready or MapsInitializer
 * has run.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition, null, null, 0, null, 0);
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(null, latLng, null, 0, null, 0);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(null, latLng, zoom, 0, null, 0);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, null, null, 0, bounds, padding);
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate(null, null, null, 1, null, 0);
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate(null, null, null, -1, null, 0);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, null, zoom, 0, null, 0);
	}
}
