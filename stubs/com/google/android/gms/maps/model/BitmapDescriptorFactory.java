// Stand-in for Google Maps v2's BitmapDescriptorFactory (see
// com.google.android.gms.maps.SupportMapFragment): marker icons from drawable resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
