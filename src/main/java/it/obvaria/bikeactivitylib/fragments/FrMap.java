/*
 * Wraps a Google map in a fragment: once the activity is created it asks for the map
 * asynchronously, and only after onMapReady sets the initialized flag and notifies the host do
 * most camera and marker methods act. Callers move the camera, add markers, or draw a recorded
 * track as a polyline with a start flag. Flags added through LoadPoiMarker are stored by marker id
 * with formatted details, so an info window click opens a dialog. The dialog's navigate button
 * starts a navigation intent for the tapped location saved in curLoc, falling back to a maps web
 * link and then a toast.
 */
package it.obvaria.bikeactivitylib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.MarkerBean;
import it.obvaria.bikeactivitylib.tracce.VediTracciaSuMappaV2;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MapUtils;
import it.obvaria.gpslib.beans.LibPOIBean;
import it.obvaria.gpslib.beans.TrackDataBean;
import it.obvaria.gpslib.beans.Waypoint;
import it.obvaria.gpslib.utils.LibGPSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The host activity must implement OnMapListener; it is cast at attach time and called back once
 * the map is ready.
 */
public class FrMap extends Fragment implements GoogleMap.OnInfoWindowClickListener,
		OnMapReadyCallback {
	LatLng GeoPoint = null;
	
	/**
	 * Location of the marker whose dialog was opened last; the navigate buttons read it, so each
	 * new dialog overwrites it.
	 */
	private Location curLoc;
	private OnMapListener mapListener;

	
	private SupportMapFragment mapFragment;
	private RelativeLayout root;
	/**
	 * Set only by onMapReady with a non-null map; the camera and marker helpers that check it do
	 * nothing until then.
	 */
	private boolean mapInitialized;
	private GoogleMap mMap;
	
	/**
	 * Holds only the most recent current-position marker added by centerMap(Location).
	 */
	private Marker currentLocation;
	
	private int mapWidth;
	private int mapHeight;

	/**
	 * Zoom and tilt reused by rotateCamera, which otherwise keeps the camera at zoom 18 and tilt
	 * 0.
	 */
	private float currentZoom = 18.0f;
	private float currentTilt = 0.0f;

	public GoogleMap getGoogleMap() {
		return mMap;
	}

	public void setCurrentZoom(float value) {
		currentZoom = value;
	}

	public float getCurrentZoom() {
		return currentZoom;
	}

	public void setCurrentTilt(float value) {
		currentTilt = value;
	}

	public float getCurrentTilt() {
		return currentTilt;
	}

	/**
	 * Set to the first point of the track each time one of the PopulateViews methods draws it.
	 */
	LatLng startGP;
	LatLng endGP;

	/**
	 * Info-window details keyed by the id of the marker they belong to, filled by LoadPoiMarker
	 * and searched by onInfoWindowClick.
	 */
	private HashMap<String, MarkerBean> wayMarkers = new HashMap<String, MarkerBean>();

	/**
	 * Derived from the stored zoom, so the result follows setCurrentZoom rather than the live
	 * camera.
	 */
	public float getMaximumTilt() {
		return MapUtils.getMaximumTilt(currentZoom);
	}

	public interface OnMapListener {
		public void onMapInitialized();
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface fails here with a ClassCastException
		// instead of later in onMapReady.
		try {
			mapListener = (OnMapListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnTopListener");
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View currentView = inflater.inflate(R.layout.fragment_generic_map,
				container, false);

		root = (RelativeLayout) currentView.findViewById(R.id.root);

		return currentView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Map lookup runs here because it needs getActivity() and the child fragments, which exist
		// only after the view is created.
		setUpMapIfNeeded();
	}

	/**
	 * Requests the map asynchronously if it has not already been obtained.
	 * The map fragment is looked up in the activity first and then among the
	 * child fragments.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// The activity's fragment manager is searched before this fragment's child manager, so
			// a map with the same id in the activity wins.
			SupportMapFragment fragment = ((SupportMapFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.map));
			if (fragment == null)
				fragment = ((SupportMapFragment) getChildFragmentManager()
						.findFragmentById(R.id.map));
			// The map arrives later in onMapReady; until then mapInitialized stays false and the
			// guarded methods return silently.
			fragment.getMapAsync(this);
		}
	}

	/**
	 * Called when the map is available; marks the map as initialized and
	 * notifies the listener.
	 */

	@Override
	public void onMapReady(GoogleMap ggMap) {
		this.mMap = ggMap;
		// The listener is told only when a real map was delivered, so the host can rely on
		// getGoogleMap() being non-null inside onMapInitialized.
		if (mMap != null) {
			this.mapInitialized = true;
			mapListener.onMapInitialized();
		}

	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}




	@Override
	public void onResume() {
		super.onResume();
	}

	public void rotateCamera(float bearing) {
		// Needs the map's own my-location fix; with none yet, the call does nothing.
		if (mapInitialized && mMap.getMyLocation() != null) {
			// Example: bearing 90 with default state gives a camera over the user, facing east, at
			// zoom 18 and tilt 0.
			CameraPosition currentPlace = new CameraPosition.Builder()
					.target(new LatLng(mMap.getMyLocation().getLatitude(), mMap
							.getMyLocation().getLongitude())).bearing(bearing)
					.zoom(this.currentZoom).tilt(this.currentTilt).build();
			mMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(currentPlace));
		}
	}


	/**
	 * Adds markers to the map with the given LatLongs
	 */
	public void addMarkers(ArrayList<MarkerOptions> marker) {
		if (mapInitialized) {
			try {

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// Points with a zero latitude or longitude are neither added nor included, yet the
				// camera step below still uses the first entry.
				for (int i = 0; i < marker.size(); i++) {

					LatLng latLng = marker.get(i).getPosition();
					// Skip points with a zero latitude or longitude
					if (latLng.latitude != 0.0 && latLng.longitude != 0.0) {
						mMap.addMarker(marker.get(i));
						builder.include(latLng);
					}
				}

				// One marker centres at zoom 15, several centre on the first one at zoom 11. An
				// empty list makes get(0) throw, which the catch below swallows, so nothing moves.
				if (marker.size() == 1) {
					CameraUpdate update1 = CameraUpdateFactory
							.newLatLngZoom(marker.get(0).getPosition(),
									(float) 15);
					mMap.animateCamera(update1);
				} else {

					CameraUpdate update1 = CameraUpdateFactory
							.newLatLngZoom(marker.get(0).getPosition(),
									(float) 11);
					mMap.animateCamera(update1);
				}

			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Adds a marker to the map at the given LatLong
	 */
	public void addMarker(LatLng latLong, String title, String snippet) {

		if (mapInitialized) {

			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			// Skip points with a zero latitude or longitude

			if (latLong.latitude != 0.0 && latLong.longitude != 0.0) {
				MarkerOptions geo_location = new MarkerOptions();
				geo_location.position(latLong);
				geo_location
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.geotag));
				geo_location.title(title);
				geo_location.snippet(snippet);
				mMap.addMarker(geo_location);
				builder.include(latLong);
			}

			try {

				// Throws when no point was included, which skips the camera move
				LatLngBounds bounds = builder.build();
				// The camera centres on the single point at zoom 15 rather than fitting the built
				// bounds.
				CameraUpdate update1 = CameraUpdateFactory
						.newLatLngZoom(latLong, (float) 15);
				mMap.animateCamera(update1);

			} catch (Exception ex) {

			}
		}
	}

	public void centerMap(LatLng latLong) {
		if (mapInitialized) {
			// Only the target changes; zoom, tilt and bearing stay as they were.
			mMap.moveCamera(CameraUpdateFactory.newLatLng(latLong));
		}
	}

	/**
	 * Centers the map on the given location and marks it as the current
	 * position
	 */
	public void centerMap(Location location) {
		if (location != null) {

			if (mapInitialized) {
				LatLng latlng = new LatLng(location.getLatitude(),
						location.getLongitude());
				// Zooms to level 11 and drops a current-position marker; a null location is
				// ignored.
				CameraUpdate update1 = CameraUpdateFactory
						.newLatLngZoom(latlng, (float) 11);
				mMap.animateCamera(update1);

				currentLocation = mMap.addMarker(new MarkerOptions()
						.position(latlng)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.maps_indicator_current_position)));
			}

		}
	}

	public void setBounds2(LatLngBounds bounds) {
		if (mapInitialized) {
			// 50 pixels of padding keep edge points off the border of the view.
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		}
	}
	/**
	 * Set map bounds (lat-lon search/zoom box) from the two specified
	 * corners
	 */
	public void setBounds(LatLng loc1, LatLng loc2) {
		if (mapInitialized) {
			// The library takes loc1 as the south-west and loc2 as the north-east corner, and
			// rejects a south-west latitude above the north-east one.
			LatLngBounds bounds = new LatLngBounds(loc1, loc2);
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		}
	}

	/**
	 * Zoom to specified level
	 */
	public void zoomMap(int zmLevel) {
		if (mapInitialized) {
			// Animates to an absolute zoom level, keeping the current centre.
			mMap.animateCamera(CameraUpdateFactory.zoomTo(zmLevel));
		}
	}



	// METODO PER VISUALIZZARE LA TRACCIA SULLA MAPPA
	public void PopulateViewsForTrack(ArrayList<Location> locs,
			TrackDataBean trackDataBean) {

		// SETTO IL ZOOM DELLA MAPPA AI LIMITI DELLA TRACCIA DATA LA
		// TRACCIADATA
		if (trackDataBean != null) {

			// No mapInitialized check here, so the map must already be ready. Example: latitudes
			// 45 to 46 and longitudes 9 to 10 give corners (46,9), (45,9), (46,10), (45,10), and
			// the camera fits that box with 50 pixels of padding.
			LatLng pointTopLeft = new LatLng(
					trackDataBean.getMaxLatitude(),
					trackDataBean.getMinLongitude());

			LatLng pointBottomLeft = new LatLng(
					trackDataBean.getMinLatitude(),
					trackDataBean.getMinLongitude());

			LatLng pointTopRight = new LatLng(
					trackDataBean.getMaxLatitude(),
					trackDataBean.getMaxLongitude());

			LatLng pointBottomRight = new LatLng(
					trackDataBean.getMinLatitude(),
					trackDataBean.getMaxLongitude());

			LatLngBounds bounds = new LatLngBounds.Builder().include(
					pointTopLeft).include(pointBottomLeft)
					.include(pointTopRight).include(pointBottomRight).build();

			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

		}

		// AGGIUNGO LA LINEA (TRACCIA) SULLA MAPPA
		// CONTROLLO SE LA TRACCIA NON È VUOTA
		if (locs.size() > 0) {
			// Points are gathered first and then copied into a styled cyan geodesic polyline; an
			// empty list draws nothing and adds no start flag.
			PolylineOptions lineOpt = new PolylineOptions();
			for (int i = 0; i < locs.size(); i++) {
				Location loc = locs.get(i);
				lineOpt.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
			}
			PolylineOptions rectOptions = new PolylineOptions().addAll(
					lineOpt.getPoints()).color(Color.CYAN).geodesic(true)
					.width(VediTracciaSuMappaV2.LINE_WIDTH_ON_MAP);
			mMap.addPolyline(rectOptions);

			// AGGIUNGO IL MARKER CHE INDICA IL PUNTO DI PARTENZA DELLA TRACCIA
			lineOpt = new PolylineOptions();

			// The start flag sits on the first recorded location, labelled with its start time.
			startGP = new LatLng(locs.get(0).getLatitude(), locs.get(0)
					.getLongitude());

			Waypoint pois = new Waypoint();
			pois.setName("Start");
			pois.setLocation(locs.get(0));
			// isUrl false makes the dialog show name and time rather than the waypoint layout.
			LoadPoiMarker(pois, startGP, pois.getName(),
					getString(R.string.label_ora_inizio)+" "+GpxUtils.getStringTime(locs.get(0).getTime()),
					R.drawable.green_flag_128, false);

		}

	}
	

	public void PopulateViewsForDeltaTrack(int deltaSize,
			ArrayList<Location> deltaTrack) {

		// Redraws only when the list has grown beyond deltaSize: with deltaSize 10, eleven points
		// redraw and ten do nothing.
		if (deltaTrack.size() > deltaSize) {

			PolylineOptions lineOpt = new PolylineOptions();

			// Clearing removes every marker and polyline, including the current-position marker,
			// before the whole track is drawn again in blue.
			mMap.clear();

			for (int i = 0; i < deltaTrack.size(); i++) {

				// DISEGNO LA LINEA

				Location loc = deltaTrack.get(i);
				lineOpt.add(new LatLng(loc.getLatitude(), loc.getLongitude()));

			}

			PolylineOptions rectOptions = new PolylineOptions().addAll(
					lineOpt.getPoints()).color(Color.BLUE).geodesic(true)
					.width(VediTracciaSuMappaV2.LINE_WIDTH_ON_MAP);
			mMap.addPolyline(rectOptions);

			// AGGIUNGO IL MARKER CHE INDICA IL PUNTO DI PARTENZA DELLA TRACCIA
			startGP = new LatLng(deltaTrack.get(0).getLatitude(), deltaTrack
					.get(0).getLongitude());

			Waypoint pois = new Waypoint();
			pois.setName("Start");
			pois.setLocation(deltaTrack.get(0));
			LoadPoiMarker(pois, startGP, pois.getName(),
					getString(R.string.label_ora_inizio)+" "+GpxUtils.getStringTime(deltaTrack.get(0).getTime()),
					R.drawable.green_flag_128, false);
		}

	}

	/**
	 * Adds a marker for the waypoint and stores its details for the info
	 * window dialog.
	 */
	private void LoadPoiMarker(Waypoint pois, LatLng loc, String title,
			String message, int drawableFromImageIMG, boolean isUrl) {

		MarkerOptions geo_location = new MarkerOptions().position(loc)
				.title(title).snippet(message)
				.icon(BitmapDescriptorFactory.fromResource(drawableFromImageIMG));

		// The returned marker's id becomes the key into wayMarkers.
		Marker marka = mMap.addMarker(geo_location);

		LibPOIBean poiBean = new LibPOIBean();
		// A time of zero or less shows as "-" instead of a formatted time.
		poiBean.setDateTime(pois.getLocation().getTime() > 0 ? getString(R.string.label_time)+" "+GpxUtils.getStringTime(pois.getLocation().getTime()) : "-");
		// Coordinates are stored as ready-to-show text in degrees, minutes and seconds with a
		// lower-case label.
		poiBean.setLatitude(getString(R.string.labelmap_latitude).toLowerCase()+" "+LibGPSUtils.DegreesToDMS(pois.getLocation().getLatitude()));
		poiBean.setLongitude(getString(R.string.labelmap_longitude).toLowerCase()+" "+LibGPSUtils.DegreesToDMS(pois.getLocation().getLongitude()));
		poiBean.setAltitude(getString(R.string.labelmap_altitude).toLowerCase()+" "+ pois.getLocation().getAltitude()+" "+getString(R.string.label_metri));

		MarkerBean markerBean = new MarkerBean();
		markerBean.setMarker(marka);
		markerBean.setPoiBean(poiBean);
		markerBean.setCmt(pois.getComment());
		markerBean.setDesc(pois.getDescription());
		markerBean.setName(pois.getName());
		markerBean.setSym(pois.getSymbol());
		markerBean.setWaypoint(isUrl);
		markerBean.setLocation(pois.getLocation());

		// Storing by id lets the info window click find these details later.
		wayMarkers.put(marka.getId(), markerBean);


	}


	@Override
	public void onInfoWindowClick(Marker marker) {

		// Scans the entries and compares markers by equality; the first match opens the dialog,
		// and a marker with no entry opens nothing.
		Set<String> keys = wayMarkers.keySet();
		for (String key : keys) {
			MarkerBean bean = wayMarkers.get(key);
			if (marker.equals(bean.getMarker())) {
				ShowInfoWindowDialog(bean);
				break;
			}
		}
	}

	public void ShowInfoWindowDialog(MarkerBean markerBean) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The tapped location is saved here because the button callbacks receive only the dialog,
		// not the marker.
		curLoc = new Location("tap");

		LibPOIBean markerBeanProperties = markerBean.getPoiBean();

		curLoc.setLatitude(markerBean.getLocation().getLatitude());
		curLoc.setLongitude(markerBean.getLocation().getLongitude());

		builder.setTitle(markerBeanProperties.getLabel());

		String msg = "";
		// Waypoints show the upper-cased symbol and name, then description and comment only when
		// non-empty, then coordinates. Other markers show name, time and coordinates.
		if (markerBean.isWaypoint()) {
			msg += markerBean.getSym().toUpperCase() + "\n";
			msg += markerBean.getName();
			msg += "\n" + "\n";
			if (!markerBean.getDesc().equals("")){
				msg += getString(R.string.lib_label_descrizione)+":";
				msg += "\n";
				msg += markerBean.getDesc();
				msg += "\n" + "\n";
			}
			if (!markerBean.getCmt().equals("")){
				msg += getString(R.string.lib_label_commento)+":";
				msg += "\n";
				msg += markerBean.getCmt();
				msg += "\n" + "\n";
			}
			msg += markerBeanProperties.getLatitude();
			msg += "\n";
			msg += markerBeanProperties.getLongitude();
			msg += "\n";
			msg += markerBeanProperties.getAltitude();

		} else {

			msg += "" + markerBean.getName();
			msg += "\n";
			msg += markerBeanProperties.getDateTime();
			msg += "\n" + "\n";
			msg += markerBeanProperties.getLatitude();
			msg += "\n";
			msg += markerBeanProperties.getLongitude();
			msg += "\n";
			msg += markerBeanProperties.getAltitude();

		}

		builder.setMessage(msg);

		// A null listener just dismisses the dialog.
		builder.setPositiveButton(getString(R.string.lib_buttons_chiudi), null);

		// The negative button starts navigation to the saved location.
		builder.setNegativeButton(getString(R.string.lib_buttons_vai),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NavigateTo();
					}
				});

		AlertDialog alert11 = builder.create();
		alert11.show();

	}

	private void NavigateTo() {
		double latitude = curLoc.getLatitude();
		double longitude = curLoc.getLongitude();

		try {
			// Opens turn-by-turn navigation in driving mode; if no app handles the URI,
			// startActivity throws and the web route below is tried.
			Intent i = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("google.navigation:ll=" + latitude + ","
							+ longitude + "&mode=c"));

			startActivity(i);

		} catch (Exception ex) {

			NavigateToAlternate();
		}

	}

	private void NavigateToAlternate() {
		double latitude = curLoc.getLatitude();
		double longitude = curLoc.getLongitude();

		try {
			// The fallback opens a maps web link with the point as destination; a toast reports
			// failure if that also cannot start.
			Intent i = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr="
							+ latitude + "," + longitude));
			startActivity(i);

		} catch (Exception e) {

			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.lib_message_toast_error_navigatore), Toast.LENGTH_SHORT)
					.show();

		}
	}
}
