// Stand-in for Google Maps v2's OnMapReadyCallback (Play services draw the real map; see
// SupportMapFragment): called with the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
