// Stand-in for Google Maps v2's CameraUpdate (see SupportMapFragment): a camera move that the
// stand-in GoogleMap applies to its current camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/**
	 * Every move is clamped to zoom 2 to 21 whatever the map type or place, unlike the real map,
	 * whose zoom limits depend on the map type and camera position.
	 */
	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	private final CameraPosition position;
	private final LatLng target;
	private final Float zoom;
	private final float zoomBy;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLng target, Float zoom, float zoomBy, LatLngBounds bounds, int padding) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The camera after this move, on a map view of the given size in pixels. */
	CameraPosition applyTo(CameraPosition current, int width, int height) {
		if (position != null)
			return position;
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = zoom != null ? zoom : current.zoom + zoomBy;
		if (bounds != null) {
			if (width == 0 || height == 0)
				throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
			double east = bounds.northeast.longitude;
			if (east < bounds.southwest.longitude)
				east += 360;
			double yNorth = mercatorY(bounds.northeast.latitude);
			double ySouth = mercatorY(bounds.southwest.latitude);
			newTarget = new LatLng(Math.toDegrees(Math.atan(Math.sinh((yNorth + ySouth) / 2))),
					(bounds.southwest.longitude + east) / 2);
			// At zoom z the world is 256 * 2^z pixels wide.
			double zoomX = log2((width - 2 * padding) * 2 * Math.PI / (256 * Math.toRadians(Math.max(east - bounds.southwest.longitude, 1e-9))));
			double zoomY = log2((height - 2 * padding) * 2 * Math.PI / (256 * Math.max(yNorth - ySouth, 1e-9)));
			newZoom = (float) Math.min(zoomX, zoomY);
		}
		newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
	}

	private static double mercatorY(double latitude) {
		double rad = Math.toRadians(latitude);
		return Math.log(Math.tan(Math.PI / 4 + rad / 2));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
