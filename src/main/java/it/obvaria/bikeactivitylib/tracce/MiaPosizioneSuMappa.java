/*
 * Shows the user's position on a Google map with the stored temporary track, and turns the camera
 * to follow the phone's orientation sensor. onCreate loads the temporary locations, wires the
 * buttons and queues a Google Play services check. If the check succeeds, PaintOnMap waits for the
 * map view's first layout. It then draws the track, installs the map and tilt listeners and starts
 * the sensor. SUSPEND_SENSOR is the shared switch: a map tap sets it, which freezes the bearing
 * and enables gestures, and the navigate button clears it so the sensor drives the camera again.
 */
package it.obvaria.bikeactivitylib.tracce;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomMapV2Activity;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.fragments.FrMap;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.beans.TrackDataBean;

import java.util.ArrayList;

public class MiaPosizioneSuMappa extends CustomMapV2Activity implements FrMap.OnMapListener, SensorEventListener
{
	/**
	 * Request code passed to the Play services error dialog.
	 */
	private static final int DIALOG_ASK_DOWNLOAD_GOOGLE_SERVICES = 100;
	public static final String TRACK_NAME = "trackName";
	public static final String ID_TRACK = "IdTrack";
	public static final String NAVIGATION = "Navigation";
	/**
	 * Number of locations already drawn; the delta refresh draws from this index onward and then
	 * moves it to the list size.
	 */
	private int mCurrentIdTrack = 0;
	private FrMap f_map;
	ArrayList<Location> arrLocations;
	TrackDataBean dataBean = null;
	DBClass db;
	GpxUtils uti = new GpxUtils(db);
	/**
	 * While true, sensor readings are ignored and the user controls the camera.
	 */
	private boolean SUSPEND_SENSOR = false;
	/**
	 * Bearing saved at the map tap, used when the tilt seekbar animates the camera in manual mode.
	 */
	private float SUSPEND_BEARING = 0f;
	private FrameLayout frame;
	private SensorManager mSensorManager;
	private Handler mHandlerCheckGoogleServicesAvailability = new Handler();
	/**
	 * One-shot task: runs the Play services check, then drops any queued copies of itself.
	 */
	private Runnable checkAvailabilityOfGoogleServices = new Runnable()
	{
		@Override
		public void run()
		{
			CheckGoogleServicesPresence();
			mHandlerCheckGoogleServicesAvailability.removeCallbacks(checkAvailabilityOfGoogleServices);
		}
	};
	/**
	 * onPause and onResume touch this handler only when it is non-null.
	 */
	private Handler mHandlerUpdateDeltaTrack = null;
	/**
	 * Reloads the temporary locations and draws only the new points. For example, with 10 drawn
	 * and 14 stored, PopulateViewsForDeltaTrack(10, list) runs and the counter becomes 14. The
	 * finally block reschedules even after an exception, and removing callbacks first keeps a
	 * single pending copy.
	 */
	Runnable showTrackDeltaRunnable = new Runnable()
	{
		public void run()
		{
			try
			{
				if (arrLocations != null)
					arrLocations.clear();
				arrLocations = uti.getTmpLocationsArray(getApplicationContext());
				// If the list has not grown, nothing is drawn and the counter stays the same.
				if (arrLocations.size() > mCurrentIdTrack)
				{
					f_map.PopulateViewsForDeltaTrack(mCurrentIdTrack, arrLocations);
					mCurrentIdTrack = arrLocations.size();
				}
			} catch (Exception e)
			{
				MyLog.e(db.getContext(), e.getMessage());
			} finally
			{
				mHandlerUpdateDeltaTrack.removeCallbacks(showTrackDeltaRunnable);
				mHandlerUpdateDeltaTrack.postDelayed(showTrackDeltaRunnable, 2000L);
			}
		}
	};
	/**
	 * Last rounded sensor azimuth in degrees; a map tap copies it into SUSPEND_BEARING.
	 */
	private float currentDegree = 0f;
	/**
	 * Limits the calibration toast to once per activity instance.
	 */
	private boolean isMessageToastCalibrationIssued = false;

	@Override
	public void onMapInitialized()
	{
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// m_portrait is appended, so a subclass that sets it before calling super logs a separate
		// event name.
		FlurryUtils.flurryOnEvent("MiaPosizioneSuMappa" + m_portrait, null);
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));
		CaricaDati();
	}

	private void CaricaDati()
	{
		// The layout must be set before the fV and findViewById lookups below.
		setContentView(R.layout.mappa_mia_pos);
		db = new DBClass(getApplicationContext());

		arrLocations = uti.getTmpLocationsArray(getApplicationContext());

		// Starting the counter at the current size keeps the delta refresh from redrawing points
		// that the first full drawing already shows.
		if (arrLocations.size() > 0)
		{
			mCurrentIdTrack = arrLocations.size();
		}

		frame = (FrameLayout) findViewById(R.id.frameLayout);
		f_map = (FrMap) getSupportFragmentManager().findFragmentById(R.id.fragment_map);

		fV(R.id.btnMapType).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SwitchMapView(v.getId());
			}
		});

		fV(R.id.btnNavigate).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Returns to sensor mode: turns zoom, gestures and tilt off again, and hides this
				// button until the next map tap.
				if (f_map != null)
				{// resetto il tutto
					f_map.getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
					f_map.getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
					f_map.getGoogleMap().getUiSettings().setTiltGesturesEnabled(false);
				}
				SUSPEND_SENSOR = false;
				findViewById(R.id.btnNavigate).setVisibility(View.INVISIBLE);
			}
		});

		fV(R.id.btnZoomIn).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (f_map != null)
				{
					// In manual mode the camera zooms directly; otherwise only FrMap's stored zoom
					// changes, by 0.5. The tilt range is read again after either change.
					if (SUSPEND_SENSOR)
					{
						f_map.getGoogleMap().animateCamera(CameraUpdateFactory.zoomIn());
					} else
					{
						f_map.setCurrentZoom(f_map.getCurrentZoom() + 0.5f);
					}
					((SeekBar) fV(R.id.seekBarTilt)).setMax((int) f_map.getMaximumTilt());
				}
			}
		});

		fV(R.id.btnZoomOut).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (f_map != null)
				{
					if (SUSPEND_SENSOR)
					{
						f_map.getGoogleMap().animateCamera(CameraUpdateFactory.zoomOut());
					} else
					{
						f_map.setCurrentZoom(f_map.getCurrentZoom() - 0.5f);
					}
					((SeekBar) fV(R.id.seekBarTilt)).setMax((int) f_map.getMaximumTilt());
				}
			}
		});

		// Drawing starts only from this check, which runs on this handler's thread.
		mHandlerCheckGoogleServicesAvailability.postAtTime(checkAvailabilityOfGoogleServices, 500);

		m_lu.setFont(getApplicationContext(), (ViewGroup) fV(R.id.mainLayout), mFont);
	}

	/**
	 * Cycles normal to hybrid, hybrid to terrain, and terrain to normal; the icon shows the type a
	 * tap gives next. Any other map type is left unchanged.
	 */
	private void SwitchMapView(int id)
	{
		ImageButton btnMapType = (ImageButton) fV(id);

		switch (f_map.getGoogleMap().getMapType())
		{
		case GoogleMap.MAP_TYPE_NORMAL:
			f_map.getGoogleMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
			btnMapType.setImageDrawable(getResources().getDrawable(R.drawable.vismap_terrain));
			break;
		case GoogleMap.MAP_TYPE_TERRAIN:
			f_map.getGoogleMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
			btnMapType.setImageDrawable(getResources().getDrawable(R.drawable.vismap_sat));
			break;
		case GoogleMap.MAP_TYPE_HYBRID:
			f_map.getGoogleMap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			btnMapType.setImageDrawable(getResources().getDrawable(R.drawable.vismap_2d));
			break;
		}
	}

	private void CheckGoogleServicesPresence()
	{
		// Verifica la presenza di google play services sul dispositivo
		int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		// SUCCESS draws the map. The four listed error results show the Play services dialog, and
		// any other result does nothing.
		switch (googlePlayServicesCheck)
		{
		case ConnectionResult.SUCCESS:
			PaintOnMap();
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		case ConnectionResult.SERVICE_MISSING:
		case ConnectionResult.SERVICE_DISABLED:
		case ConnectionResult.SERVICE_INVALID:
			// The dialog is created and shown here.
			GooglePlayServicesUtil.getErrorDialog(googlePlayServicesCheck, this, DIALOG_ASK_DOWNLOAD_GOOGLE_SERVICES).show();
			break;
		}
	}

	private void PaintOnMap()
	{
		// Track and camera setup waits until this view is laid out, so the map has a size.
		final View mapView = f_map.getView();
		if (mapView.getViewTreeObserver().isAlive())
		{
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout()
				{
					// Below API 16 only the older removal method exists. Removing the listener at
					// once makes this body run a single time, even though layout passes repeat.
					if (Build.VERSION.SDK_INT < 16)
					{
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else
					{
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					f_map.PopulateViewsForTrack(arrLocations, dataBean);
					f_map.getGoogleMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
					f_map.getGoogleMap().setOnMapClickListener(new GoogleMap.OnMapClickListener()
					{

						@Override
						public void onMapClick(LatLng point)
						{
							// A tap switches to manual mode: it freezes the current bearing, shows
							// the navigate button and enables gestures and tilt.
							SUSPEND_SENSOR = true;
							SUSPEND_BEARING = currentDegree;
							findViewById(R.id.btnNavigate).setVisibility(View.VISIBLE);

							f_map.getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
							f_map.getGoogleMap().getUiSettings().setAllGesturesEnabled(true);
							f_map.getGoogleMap().getUiSettings().setTiltGesturesEnabled(true);
						}
					});
					f_map.getGoogleMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
					{

						@Override
						public void onCameraChange(CameraPosition currentCameraPosition)
						{
							// Acts only when the zoom differs from the stored one and neither
							// target coordinate is exactly 0.0. It then stores the zoom so sensor
							// rotation keeps it, and refreshes the tilt range.
							if (currentCameraPosition.zoom != f_map.getCurrentZoom())
							{
								if (currentCameraPosition.target.latitude != 0.0 && currentCameraPosition.target.longitude != 0.0)
								{
									f_map.setCurrentZoom(currentCameraPosition.zoom);
									SeekBar seekbar = ((SeekBar) fV(R.id.seekBarTilt));
									if (seekbar != null)
									{
										seekbar.setMax((int) f_map.getMaximumTilt());
									}
								}
							}
						}
					});

					SeekBar seekBar = (SeekBar) fV(R.id.seekBarTilt);
					seekBar.setMax((int) f_map.getMaximumTilt());
					seekBar.setProgress(1);
					seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
					{

						@Override
						public void onStopTrackingTouch(SeekBar seekBar)
						{
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar)
						{
						}

						@Override
						public void onProgressChanged(SeekBar seekbar, int progresstime, boolean fromuser)
						{
							// The tilt is always stored. In manual mode the camera also animates
							// at once, keeping its target, the frozen bearing and the stored zoom.
							if (f_map != null)
							{
								f_map.setCurrentTilt(progresstime);
								if (SUSPEND_SENSOR)
								{
									f_map.getGoogleMap().animateCamera(
											CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
													.target(f_map.getGoogleMap().getCameraPosition().target).bearing(SUSPEND_BEARING)
													.zoom(f_map.getCurrentZoom()).tilt(progresstime).build()));
								}
							}
						}
					});

					// The sensor starts last because onSensorChanged rotates the camera through
					// f_map.
					StartSensorManager();
				}
			});
		}
	}

	@Override
	public boolean BackButtonPressed()
	{
		// Finishes the activity and returns true to mark the press as handled.
		super.BackButtonPressed();
		finish();
		return true;
	}

	private void StartSensorManager()
	{
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Shows the my-location layer without its button. All gestures are off so touch cannot
		// fight the sensor-driven camera.
		f_map.getGoogleMap().setMyLocationEnabled(true);
		f_map.getGoogleMap().getUiSettings().setMyLocationButtonEnabled(false);
		f_map.getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
		f_map.getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
		f_map.getGoogleMap().getUiSettings().setTiltGesturesEnabled(false);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		MyLog.d(getApplicationContext(), "onAccuracyChanged: " + accuracy);
		// Shows the calibration toast only once, on the first unreliable or low accuracy report.
		if ((accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)
				&& !isMessageToastCalibrationIssued)
		{
			// telefono da calibrare
			MessageToastLong(getString(R.string.messagetoast_ruotare_telefono));
			isMessageToastCalibrationIssued = true;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (SUSPEND_SENSOR)
			return;

		// values[0] of the orientation sensor is the azimuth in degrees, rounded here to a whole
		// number; for example 123.6 becomes 124.0.
		float degree = Math.round(event.values[0]);
		f_map.rotateCamera(degree);
		currentDegree = degree;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// mSensorManager stays null until StartSensorManager runs, so a pause before drawing skips
		// unregistering.
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
		if (arrLocations.size() > 0)
		{
			if (mHandlerUpdateDeltaTrack != null)
				mHandlerUpdateDeltaTrack.removeCallbacks(showTrackDeltaRunnable);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// On the first resume mSensorManager is still null, so the sensor is only registered once
		// PaintOnMap has run.
		if (mSensorManager != null)
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
		if (arrLocations.size() > 0)
		{
			if (mHandlerUpdateDeltaTrack != null)
			{
				mHandlerUpdateDeltaTrack.removeCallbacks(showTrackDeltaRunnable);
				// Clears any pending copy first, so resuming leaves a single refresh queued 2000
				// ms ahead.
				mHandlerUpdateDeltaTrack.postDelayed(showTrackDeltaRunnable, 2000);
			}
		}
	}

}
