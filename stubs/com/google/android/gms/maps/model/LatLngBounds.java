// Stand-in for Google Maps v2's LatLngBounds (see com.google.android.gms.maps.SupportMapFragment):
// a south-west/north-east box; the Builder grows it to the smallest box holding every point,
// across the 180th meridian when that is shorter.
package com.google.android.gms.maps.model;

/**
 * No equals here, so equal boxes compare unequal, unlike the Maps API.
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (northeast.latitude < southwest.latitude)
			throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/** A box that also holds the given point. */
	public LatLngBounds including(LatLng point) {
		return new Builder().include(southwest).include(northeast).include(point).build();
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	public static final class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.NaN;
		private double east = Double.NaN;

		public Builder() {
		}

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			double lng = point.longitude;
			if (Double.isNaN(west)) {
				west = lng;
				east = lng;
			} else if (!(west <= east ? (west <= lng && lng <= east) : (west <= lng || lng <= east))) {
				// Grow on the side that needs the shorter stretch.
				if ((west - lng + 360.0) % 360.0 < (lng - east + 360.0) % 360.0)
					west = lng;
				else
					east = lng;
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(west))
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
