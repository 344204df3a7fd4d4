// Stand-in for Google Maps v2's SupportMapFragment (the real map is drawn by Play services, which
// can't be had here): a fragment with a plain FrameLayout as its view and one stand-in GoogleMap,
// which keeps what the app adds to it so a run can read it back.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/** As with the real map, the callback runs later on the main thread. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (map == null)
					map = new GoogleMap(SupportMapFragment.this);
				callback.onMapReady(map);
			}
		});
	}
}
