/*
 * Edits a recorded GPS track loaded from the database: onCreate reads the track header, its points
 * and its waypoint ids into memory, and CaricaDati binds the point list. After a delayed Play
 * Services check, the map is requested, and onMapReady waits for the map view's first layout
 * before PopulateViewsForTrack draws the track. selectedIndex is the shared cursor: list taps, map
 * taps, the up/down buttons and edits all move it through PointOnMap, which redraws map, list and
 * point details. Deletions and elevation changes touch m_arrDati and arrLocations at the same
 * index and are recorded in datiUndo. CopyTrackTask saves the edited lists as a copy, as a
 * replacement or as a time-shifted duplicate.
 */
package it.obvaria.bikeactivitylib.tracce;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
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
import it.obvaria.bikeactivitylib.baseclasses.CustomMapV2Activity;
import it.obvaria.bikeactivitylib.beans.MapTrackUtilsBean;
import it.obvaria.bikeactivitylib.beans.MarkerBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.UndoBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.BikeSituation;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.tasks.CopyTrackTask;
import it.obvaria.bikeactivitylib.tools.ToolGPSRecorderWaypoint;
import it.obvaria.bikeactivitylib.tools.ToolGPSRecorderWaypointPortrait;
import it.obvaria.bikeactivitylib.tools.ToolInsNumber;
import it.obvaria.bikeactivitylib.tools.ToolInsNumberPortrait;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MapTrackUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.MyLog;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.beans.LibPOIBean;
import it.obvaria.gpslib.beans.TrackDataBean;
import it.obvaria.gpslib.beans.Waypoint;
import it.obvaria.gpslib.constants.LibConstants;
import it.obvaria.gpslib.interfaces.HandleMessageInterface;
import it.obvaria.gpslib.utils.HandleMessage;
import it.obvaria.gpslib.utils.LibGPSUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Tool per la visualizzazione e "filtratura" della traccia su mappa
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class ModificaTracciaV2 extends CustomMapV2Activity implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

	/**
	 * Keys of the parameters passed to the activity; NAME_TRACK supplies the title in CaricaDati,
	 * while the id is read through the literal "IdTrack", which has the same value as ID_TRACK.
	 */
	public static final String ID_TRACK = "IdTrack";
	public static final String NAME_TRACK = "NameTrack";
	public static final String DESC_BIKE = "DescBike";

	/**
	 * Codes that let the shared dialog callbacks DialogPressedButtonOk and
	 * DialogPressedButtonNeutral tell which dialog a button press belongs to.
	 */
	private static final int DIALOG_CODE_DATA_INIZIO = 50;
	private static final int DIALOG_CANCELLA_PUNTO = 10;
	private static final int DIALOG_TROVATA_TRACCIA_NON_SALVATA = 40;
	private static final int DIALOG_SALVA_TRACCIA = 20;
	private static final int DIALOG_TRACCIA_SALVATA = 30;

	/**
	 * Request code handed to the Play Services error dialog when the services are missing or
	 * unusable.
	 */
	private static final int DIALOG_ASK_DOWNLOAD_GOOGLE_SERVICES = 100;

	/**
	 * Request code for the number-input tool that edits a point's elevation; onActivityResult
	 * matches it to apply the returned value.
	 */
	public static final int ACTIVITY_RESULT_DIALOG_ELEVATION = 11;

	/**
	 * Built in onCreate; reads the track header and, after a successful overwrite save, deletes
	 * the original track.
	 */
	private GpxUtils gpxUtils;

	private GoogleMap mMap = null;

	/**
	 * Created in CaricaDati, which runs before onMapReady, so it is already set when the map code
	 * loads the locations.
	 */
	GpxUtils trackUtils = null;

	LatLng GeoPoint = null;

	/**
	 * Index, shared by m_arrDati and arrLocations, of the highlighted point; a value of -1 is
	 * treated as point 0 by the edit methods and by the row highlight.
	 */
	private int selectedIndex = 0;

	/**
	 * Stored in a field so the asynchronous completion callback and the result logging see which
	 * save mode started the task.
	 */
	boolean isOverwrite = false;
	/**
	 * Set by every edit and cleared when the undo history runs empty; when true, Back asks for
	 * confirmation before discarding changes.
	 */
	boolean trackEdited = false;

	/**
	 * added_mileage of the track header, read in onCreate and passed to the copy task on a normal
	 * save; a duplicate passes 0 instead.
	 */
	long mileageSentToBike = 0;

	private ItemsAdapter m_itemsAdapter;
	private Handler mHandler;

	String id_track = "";

	/**
	 * Undo history: setData with true records a point about to be replaced (elevation edit), with
	 * false a point about to be removed.
	 */
	UndoBean datiUndo = new UndoBean();

	/**
	 * Rows of GpsTrkRighe as column-name-to-string tables, ordered by id_trkpt; m_arrWpt holds
	 * only the waypoint ids of the track.
	 */
	ArrayList<Hashtable<String, String>> m_arrDati = null;
	ArrayList<Hashtable<String, String>> m_arrWpt = null;

	/**
	 * Null until the first PopulateViewsForTrack call, which uses the null check to load the
	 * locations and do its one-time map setup.
	 */
	ArrayList<Location> arrLocations = null;

	/**
	 * Header read in onCreate without bike or unit data; supplies the name, description and owner
	 * used when saving.
	 */
	private TrackDataBean trackDataBean;

	/**
	 * Riga della traccia
	 */
	private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {

		/**
		 * Costruttore, eredita semplicemente quello di ArrayAdapter
		 * 
		 * @param context
		 * @param textViewResourceId
		 * @param objects
		 */
		public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> objects) {
			super(context, textViewResourceId, objects);
			// Keeps the list the adapter was built on; getView reads every value from it by
			// position through DBUtils.getValue.
			items = objects;
			utils = new MiscUtils(getApplicationContext());
		}

		private ArrayList<Hashtable<String, String>> items;
		MiscUtils utils;

		/**
		 * Reused for each row to measure the distance from the previous point to the row's own
		 * point.
		 */
		Location location1;
		Location location2;

		/**
		 * Metodo per mostrare la singola riga nella lista
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the recycled row view when the list offers one and inflates a new row only
			// when it does not.
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.filtra_traccia_riga, null);
				System.gc();
			}
			v.setVerticalFadingEdgeEnabled(true);
			v.setHorizontalFadingEdgeEnabled(true);

			v.setBackgroundResource(R.color.transparent);

			// A time of zero or less is shown as "-" instead of a formatted time.
			long tTime = Long.valueOf(DBUtils.getValue(items, position, "time_ts"));

			String sTime = GpxUtils.getStringTime(tTime);

			m_lu.TextView_SetText(v.findViewById(R.id.time_ts), tTime <= 0 ? "-" : sTime);

			m_lu.TextView_SetText(v.findViewById(R.id.id_trkpt), DBUtils.getValue(items, position, "id_trkpt"));

			// The first row has no predecessor, so its distance is "-". Otherwise the value is
			// rounded to one decimal; for example 1534.3 exceeds 1000, so 1.5343 is converted with
			// the km/miles label, while 850.0 is converted as is with the metres/feet label.
			if (position > 0) {
				location1 = new Location("");
				location1.setLatitude(Double.parseDouble(DBUtils.getValue(items, position - 1, "lat")));
				location1.setLongitude(Double.parseDouble(DBUtils.getValue(items, position - 1, "lon")));
				location1.setAltitude(Double.parseDouble(DBUtils.getValue(items, position - 1, "ele")));
				location1.setTime(Long.parseLong(DBUtils.getValue(items, position - 1, "time_ts")));
				location2 = new Location("");
				location2.setLatitude(Double.parseDouble(DBUtils.getValue(items, position, "lat")));
				location2.setLongitude(Double.parseDouble(DBUtils.getValue(items, position, "lon")));
				location2.setAltitude(Double.parseDouble(DBUtils.getValue(items, position, "ele")));
				location2.setTime(Long.parseLong(DBUtils.getValue(items, position, "time_ts")));

				float dist = location1.distanceTo(location2);
				float dist2 = utils.FormatNumber(dist, 1, true);

				m_lu.TextView_SetText(v.findViewById(R.id.distance), dist2 > 1000 ? m_bikeSituation.GetConvertedDistanceOnString((dist2 / 1000)) + " " + getLabelKmMiles()
						: m_bikeSituation.GetConvertedDistanceOnString((dist2)) + " " + getLabelMtFeet());
			} else {
				m_lu.TextView_SetText(v.findViewById(R.id.distance), "-");
			}

			LinearLayout rowLayout = (LinearLayout) v.findViewById(R.id.rowLayout);

			// The selected row is drawn green; row 0 is also green when selectedIndex is -1,
			// matching the -1-means-0 rule used by the edit methods.
			if ((position == selectedIndex) || (position == 0 && selectedIndex == -1))
				rowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_rect_green));
			else
				rowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview));

			m_lu.setFont(getApplicationContext(), (ViewGroup) v, mFont);
			return v;
		}
	}

	TrackDataBean dataBean;

	/**
	 * Saves the edited points through CopyTrackTask. For a copy the name gets the label_copia_di
	 * prefix, so a track "Giro" is saved as that label, a space and "Giro"; an overwrite keeps the
	 * name and deletes the original only once the copy has been created.
	 */
	private void SaveTrack(boolean isOverwrite) {

		this.isOverwrite = isOverwrite;

		// Ottenere i dati gia' valorizzati
		String nomeTraccia = "";
		if (!isOverwrite)
			nomeTraccia += getString(R.string.label_copia_di) + " ";
		nomeTraccia += trackDataBean.getNome();

		m_window = getWindow();
		ShowSimpleProgressDialog();

		CopyTrackTask ctt = new CopyTrackTask(getApplicationContext());

		ctt.setTrackName(nomeTraccia);
		ctt.setTrackDesc(trackDataBean.getDescrizione());
		ctt.setIdBici(trackDataBean.getIdOwner());
		// Hands over the in-memory lists, so the saved track reflects deletions and elevation
		// edits rather than the rows in the database.
		ctt.setTrackPointsArrayList(m_arrDati);
		ctt.setWayPointsArrayList(m_arrWpt);
		ctt.setMileageSentToBike(mileageSentToBike);

		ctt.setTaskEnded(new TaskEnded() {

			@Override
			public void onTaskEnded(ResultBean result) {
				// The original is removed only after the task reports success, so a failed save
				// leaves the stored track as it was.
				if (result.isOk() && ModificaTracciaV2.this.isOverwrite)
					gpxUtils.CancellaTracce(m_parametriPassati.getString("IdTrack"));
				CloseSimpleProgressDialog();
				GestioneEsitoSalvataggio(result);
			}
		});

		ctt.execute(100);
	}

	/**
	 * Logs a "track_edited" analytics event with name, mode, timestamp and outcome. On success it
	 * shows a dialog whose OK closes the activity; on failure it shows the task's message as a
	 * toast.
	 */
	private void GestioneEsitoSalvataggio(ResultBean result) {
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("trackname", trackDataBean.getNome());
		flurryParams.put("overwrite", isOverwrite ? "true" : "false");
		flurryParams.put("timestamp", DBUtils.getDateForDb());
		if (result.isOk()) {
			flurryParams.put("result", "success");
			ShowOneButtonDialog(getString(R.string.message_toast_traccia_salvata), getString(R.string.buttons_chiudi), DIALOG_TRACCIA_SALVATA);
		} else {
			flurryParams.put("result", "error");
			MessageToast(result.getMessage());
		}
		FlurryUtils.flurryOnEvent("track_edited", flurryParams);
	}

	/**
	 * In the save dialog the neutral button is the "save copy" choice, so it saves without
	 * deleting the original.
	 */
	@Override
	public void DialogPressedButtonNeutral(int iCodeDialog) {
		super.DialogPressedButtonNeutral(iCodeDialog);
		switch (iCodeDialog) {
		case DIALOG_SALVA_TRACCIA:
			SaveTrack(false);
			break;
		}
	}

	/**
	 * After a successful save the launching intent is returned with result code 100000; on the
	 * unsaved-changes dialog OK leaves without saving; on the save dialog OK is the overwrite
	 * choice.
	 */
	@Override
	public void DialogPressedButtonOk(int iCodeDialog) {
		super.DialogPressedButtonOk(iCodeDialog);
		Intent returnIntent;

		switch (iCodeDialog) {
		case DIALOG_TRACCIA_SALVATA:
			returnIntent = getIntent();
			setResult(100000, returnIntent);
			finish();
			break;
		case DIALOG_TROVATA_TRACCIA_NON_SALVATA:
			finish();
			break;
		case DIALOG_SALVA_TRACCIA:
			SaveTrack(true);
			break;
		}
	}

	/**
	 * Records the selected point before its elevation is replaced; it is called before
	 * PushElevationIntoArray so the undo entry is taken from the point as it is, and it enables
	 * Undo.
	 */
	private void MettiPuntoInUndo() {
		int posit = selectedIndex == -1 ? 0 : selectedIndex;

		datiUndo.setData(m_arrDati.get(posit), arrLocations.get(posit), posit, true);
		fV(R.id.btnUndo).setEnabled(true);
		trackEdited = true;
	}

	/**
	 * Removes the selected point from both lists at the same index, then keeps the selection in
	 * range: with 5 points, deleting index 4 leaves 4 points and moves the selection to index 3.
	 */
	private void CancellaPunto() {
		int posit = selectedIndex == -1 ? 0 : selectedIndex;

		datiUndo.setData(m_arrDati.get(posit), arrLocations.get(posit), posit, false);
		arrLocations.remove(posit);
		m_arrDati.remove(posit);

		if (arrLocations.size() > 0) {
			posit = posit > arrLocations.size() - 1 ? arrLocations.size() - 1 : posit;
			PointOnMap(posit);
			CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(arrLocations.get(posit).getLatitude(), arrLocations.get(posit).getLongitude()));
			mMap.animateCamera(center);
		}

		// Delete is disabled once fewer than three points remain, here and in
		// PopulateViewsForTrack, so a start and an end point are kept.
		if (arrLocations.size() < 3)
			fV(R.id.btnElimina).setEnabled(false);
		fV(R.id.btnUndo).setEnabled(true);
		trackEdited = true;
	}

	/**
	 * Applies the next undo entry. A replace entry first removes the current point so the restored
	 * one takes its place; a deletion entry is simply inserted back, shifting later points up by
	 * one.
	 */
	private void RecuperaPunto() {
		int idx = datiUndo.getNextIndex();
		if (idx != -1){
			UndoBean.UndoData uData = datiUndo.getNextArrData();
			
			if (uData.isForReplaceOnly()){
				arrLocations.remove(idx);
				m_arrDati.remove(idx);
			}
			
			arrLocations.add(idx, uData.getLoc());
			// A clone is inserted so later edits to the list row do not change the table held by
			// the undo entry.
			m_arrDati.add(idx, (Hashtable<String, String>) uData.getHash().clone());
			PointOnMap(idx);
			CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(arrLocations.get(idx).getLatitude(), arrLocations.get(idx).getLongitude()));
			mMap.animateCamera(center);
			// When the history is empty, Undo is disabled and the track counts as unchanged again,
			// so Back no longer asks for confirmation.
			if (datiUndo.getNextIndex() == -1) {
				fV(R.id.btnUndo).setEnabled(false);
				trackEdited = false;
			}

		}
	}

	/**
	 * Set by PopulateViewsForTrack from the first and last location; VaiInizio, VaiFine and
	 * onMapReady move the camera to them.
	 */
	LatLng startGP, endGP;

	private void VaiInizio() {
		CameraUpdate center = CameraUpdateFactory.newLatLng(startGP);
		mMap.animateCamera(center);
		PointOnMap(0);
	}

	private void VaiFine() {
		CameraUpdate center = CameraUpdateFactory.newLatLng(endGP);
		mMap.animateCamera(center);
		PointOnMap(arrLocations.size() - 1);
	}

	/**
	 * Opens the waypoint recorder with the coordinates and altitude of the selected point (point 0
	 * when nothing is selected) and the track id.
	 */
	private void SalvaWaypoint() {
		Bundle parametri = new Bundle();
		int idx = selectedIndex == -1 ? 0 : selectedIndex;
		Location selectedLocation = arrLocations.get(idx);
		parametri.putDouble("LAT", selectedLocation.getLatitude());
		parametri.putDouble("LON", selectedLocation.getLongitude());
		parametri.putDouble("ALT", selectedLocation.getAltitude());
		parametri.putString("TRACKID", id_track);

		StartActivity(ToolGPSRecorderWaypoint.class, ToolGPSRecorderWaypointPortrait.class, parametri);
	}

	/**
	 * Dispatches every toolbar button by view id. The elevation button sends the current value
	 * converted to display units, with decimals allowed and at most 5 digits, and awaits the reply
	 * in onActivityResult.
	 */
	public void ButtonClickHandler(View v) {
		if (v.getId() == R.id.btnVediInizio) {
			VaiInizio();
		} else if (v.getId() == R.id.btnVediFine) {
			VaiFine();
		} else if (v.getId() == R.id.btnMapType) {
			SwitchMapView(v.getId());
		} else if (v.getId() == R.id.btnZoomIn) {
			mMap.animateCamera(CameraUpdateFactory.zoomIn());
		} else if (v.getId() == R.id.btnZoomOut) {
			mMap.animateCamera(CameraUpdateFactory.zoomOut());
		} else if (v.getId() == R.id.btnPuntoSu) {
			buttonSu();
		} else if (v.getId() == R.id.btnPuntoGiu) {
			buttonGiu();
		} else if (v.getId() == R.id.btnElimina) {
			CancellaPunto();
		} else if (v.getId() == R.id.btnUndo) {
			RecuperaPunto();
		} else if (v.getId() == R.id.btnSalva) {
			ShowThreeButtonsDialog(getString(R.string.dialog_vuoi_salvare_la_traccia), getString(R.string.button_sovrascrivi), getString(R.string.button_salva_copia),
					getString(R.string.buttons_chiudi), DIALOG_SALVA_TRACCIA);
		} else if (v.getId() == R.id.btnModificaLocation) {
			Bundle parameters = new Bundle();

			parameters.putString("LangCode", ml.getCurLang() + "");
			parameters.putString("Title", getString(R.string.labelmap_altitude));
			parameters.putString("DecimalsAllowed", "true"); // Metto true perche' siamo sicuri avere un conversione double
			parameters.putString("MaxDigits", "5");

			parameters.putString("LastValue",
					m_bikeSituation.GetConvertedElevationOnString(Double.parseDouble(DBUtils.getValue(m_arrDati, selectedIndex, "ele"))));

			StartActivityForResult(ToolInsNumber.class, ToolInsNumberPortrait.class, parameters, ACTIVITY_RESULT_DIALOG_ELEVATION);
		} else if (v.getId() == R.id.btnAddWpt) {
			SalvaWaypoint();
		} else if (v.getId() == R.id.btnOpzioni) {
			MostraOpzioni();
		}
	}

	/**
	 * Shows the options dialog; its duplicate button closes it and asks for a new start date-time,
	 * prefilled with the time of the first point.
	 */
	private void MostraOpzioni() {
		m_dial = new Dialog(this);

		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.dialog_title_opzioni));
		m_dial.setCanceledOnTouchOutside(true);
		m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		m_dial.setContentView(R.layout.dialog_opzionifiltratraccia);

		((ImageButton) m_dial.findViewById(R.id.btnDuplica)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					m_dial.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
					SuperExceptionHandler.LogException(getApplicationContext(), ex);
				}

				// FIXME testare
				long timeStarted = Long.valueOf(DBUtils.getValue(m_arrDati, 0, "time_ts"));

				String sDateStart = GpxUtils.getStringDateTime(timeStarted);

				ShowDialogAskForDateTime(getString(R.string.label_dataora_inizio), sDateStart, DIALOG_CODE_DATA_INIZIO);
			}
		});

		m_dial.show();
		ApplyDialogStyle(m_dial);
	}

	/**
	 * Copies the track with every time shifted by the difference between the chosen start and the
	 * first point's time: a first point at 1,000,000 ms and a chosen start of 1,360,000 ms give a
	 * delta of 360,000 ms. The name is kept, mileage is 0 and the original is never deleted.
	 */
	private void DuplicaTraccia(String sDateTime) {

		long millisStart = Long.valueOf(DBUtils.getValue(m_arrDati, 0, "time_ts"));

		long delta = GpxUtils.GetMillisFromDate(sDateTime) - millisStart;

		isOverwrite = false;

		m_window = getWindow();
		ShowSimpleProgressDialog();

		CopyTrackTask ctt = new CopyTrackTask(getApplicationContext());

		ctt.setTrackName(trackDataBean.getNome());
		ctt.setTrackDesc(trackDataBean.getDescrizione());
		ctt.setIdBici(trackDataBean.getIdOwner());
		ctt.setDelta(delta);
		ctt.setTrackPointsArrayList(m_arrDati);
		ctt.setWayPointsArrayList(m_arrWpt);
		ctt.setMileageSentToBike(0);

		ctt.setTaskEnded(new TaskEnded() {

			@Override
			public void onTaskEnded(ResultBean result) {
				if (result.isOk() && isOverwrite)
					gpxUtils.CancellaTracce(m_parametriPassati.getString("IdTrack"));
				CloseSimpleProgressDialog();
				GestioneEsitoSalvataggio(result);
			}
		});

		ctt.execute(100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 10 with result 99995 carries the chosen start date-time in "ReturnedValue"
		// and triggers the duplicate; other request codes with 99995 are handled in the switch
		// below.
		if (requestCode == 10) {
			if (resultCode == 99995) {
				Bundle extras = data.getExtras();
				DuplicaTraccia(extras.getString("ReturnedValue"));
			}
		} else {

			if (resultCode == 99995) {

				String sReturnedValue = (String) data.getExtras().get("ReturnedValue");

				switch (requestCode) {

				case ACTIVITY_RESULT_DIALOG_ELEVATION:
					// Order matters: the undo entry is taken first, then the new value is written,
					// then the details panel is refreshed from the list.
					MettiPuntoInUndo();
					PushElevationIntoArray(sReturnedValue);
					CaricaDatiPoi(selectedIndex);
					break;

				}

			}
		}
	}

	/**
	 * The input tool returns the value in the user's display units. Feet are converted back to
	 * metres, the unit the points hold.
	 */
	private void PushElevationIntoArray(String convertedVal) {
		Hashtable<String, String> item = m_arrDati.get(selectedIndex);

		// BigDecimal multiplies the entered text exactly, so 100 feet becomes 100 times
		// MetresForOneFoot without passing through a double.
		if (m_globals.getUnitSystem() == LibConstants.SISTEMA_IMPERIALE)
			convertedVal = new BigDecimal(convertedVal).multiply(new BigDecimal(BikeSituation.MetresForOneFoot)).toString();
		item.put("ele", convertedVal);

		// The same table is removed and re-added at the same index, so the point keeps its
		// position in the list.
		m_arrDati.remove(selectedIndex);
		m_arrDati.add(selectedIndex, item);

	}

	/**
	 * PointOnMap ignores indexes out of range, so at the first point (or with selectedIndex -1)
	 * pressing up changes nothing; the camera moves only for a valid index.
	 */
	private void buttonSu() {
		int posit = selectedIndex;
		posit--;
		PointOnMap(posit);
		if (posit > -1 && posit < arrLocations.size()) {
			CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(arrLocations.get(posit).getLatitude(), arrLocations.get(posit).getLongitude()));
			mMap.animateCamera(center);
		}
	}

	/**
	 * Symmetric to buttonSu: at the last point the next index is out of range and nothing changes.
	 */
	private void buttonGiu() {
		int posit = selectedIndex;
		posit++;
		PointOnMap(posit);
		if (posit > -1 && posit < arrLocations.size()) {
			CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(arrLocations.get(posit).getLatitude(), arrLocations.get(posit).getLongitude()));
			mMap.animateCamera(center);
		}
	}

	/**
	 * Cycles hybrid → terrain → normal → hybrid and sets the button icon to the type the next
	 * press selects; any other current type is left unchanged.
	 */
	private void SwitchMapView(int resID) {
		ImageButton bottone = (ImageButton) fV(resID);

		switch (mMap.getMapType()) {
		case GoogleMap.MAP_TYPE_NORMAL:
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			bottone.setImageDrawable(getResources().getDrawable(R.drawable.vismap_terrain));
			break;
		case GoogleMap.MAP_TYPE_TERRAIN:
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			bottone.setImageDrawable(getResources().getDrawable(R.drawable.vismap_sat));
			break;
		case GoogleMap.MAP_TYPE_HYBRID:
			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			bottone.setImageDrawable(getResources().getDrawable(R.drawable.vismap_2d));
		}
	}

	/**
	 * Always consumes Back; with unsaved edits it asks first, and the OK of that dialog finishes
	 * the activity.
	 */
	@Override
	public boolean BackButtonPressed() {
		super.BackButtonPressed();

		if (trackEdited)
			ShowTwoButtonsDialog(getString(R.string.dialog_traccia_modificata_vuoi_uscire_lo_stesso), getString(R.string.buttons_esci), getString(R.string.buttons_chiudi),
					DIALOG_TROVATA_TRACCIA_NON_SALVATA);
		else
			finish();

		return true;
	}

	/**
	 * Opens the analytics session; a failure is logged and does not stop the activity. onStop
	 * closes the session.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
		} catch (Exception ex) {
			ex.printStackTrace();
			SuperExceptionHandler.LogException(getApplicationContext(), ex);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * Returns the index of the stored point nearest to the tapped position by a linear scan. The
	 * start distance of 1,000,000 metres means a tap farther than that from every point, or an
	 * empty list, yields -1, which PointOnMap ignores.
	 */
	private int getTappedOverlayIndex(LatLng locPassata) {
		Location location1 = new Location("tmp");
		location1.setLatitude(locPassata.latitude);
		location1.setLongitude(locPassata.longitude);

		float minDistance = 1000000; // Sufficientemente alto da non causare problemi
		Location location2;
		int minIndex = -1;

		float currentDistance;

		for (int k = 0; k < arrLocations.size(); k++) {
			location2 = arrLocations.get(k);
			currentDistance = location2.distanceTo(location1);
			if (currentDistance < minDistance) {
				minIndex = k;
				minDistance = currentDistance;
			}
		}
		return minIndex;
	}

	private Handler mHandlerCheckGoogleServicesAvailability = new Handler();

	/**
	 * Runs the Play Services check once and then removes itself from the handler.
	 */
	private Runnable checkAvailabilityOfGoogleServices = new Runnable() {
		@Override
		public void run() {
			CheckGoogleServicesPresence();
			mHandlerCheckGoogleServicesAvailability.removeCallbacks(checkAvailabilityOfGoogleServices);
		}
	};

	/**
	 * @see com.google.android.gms.maps.OnMapReadyCallback#onMapReady(com.google.android.gms.maps.GoogleMap)
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		mMap.setTrafficEnabled(false);
		mMap.setMyLocationEnabled(false);
		mMap.setBuildingsEnabled(false);

		mMap.setOnInfoWindowClickListener(this);

		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);

		final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				// We check which build version we are using.
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					if (m_parametriPassati.getString("IdTrack") != null) {
						id_track = m_parametriPassati.getString("IdTrack");

						dataBean = trackUtils.GetTrackData(Integer.valueOf(id_track), m_bikeSituation, m_globals.getUnitSystem(), getApplicationContext());

						PopulateViewsForTrack();

						mMap.moveCamera(CameraUpdateFactory.newLatLng(startGP));
					}
				}

			});
		}

	}

	/**
	 * Registered as the target of the generic message handler; no message is acted upon.
	 */
	private void _handleMessage(Message msgPassato) {
		// Nessun messaggio viene gestito
	}

	/**
	 * Binds the title, list and details panel. From onCreate arrLocations is still null, so the
	 * title shows only the name; after a configuration change it is prefixed with the date of the
	 * first point when that point has a positive time.
	 */
	private void CaricaDati() {
		// Traccia - Nome traccia
		m_lu.TextView_SetText(fV(R.id.txtBici), trackDataBean.getDescOwner());

		m_lu.TextView_SetText(fV(R.id.txtTraccia),
				(arrLocations == null || arrLocations.get(0).getTime() <= 0 ? "" : GpxUtils.getStringDate(arrLocations.get(0).getTime()) + " - ") + m_parametriPassati.getString(NAME_TRACK));
				
		m_lu.TextView_SetText(fV(R.id.labelTrackName), (arrLocations == null || arrLocations.get(0).getTime() <= 0 ? "" : GpxUtils.getStringDate(arrLocations.get(0).getTime()) + " - ") + m_parametriPassati.getString(NAME_TRACK));

		ListView lv = (ListView) fV(R.id.listView1);
		lv.setItemsCanFocus(true);
		lv.setAdapter(m_itemsAdapter);
		lv.setTextFilterEnabled(true);

		lv.setDividerHeight(0);

		lv.setFastScrollEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long duration) {

				PointOnMap(index);

			}
		});

		trackUtils = new GpxUtils(new DBClass(getApplicationContext()));

		mHandler = new HandlerExtension();
		// Imposto l'interfaccia per la gestione dell'handler generico NB anche senza valore
		HandleMessage.setHandleMessageInterface(new HandleMessageInterface() {
			@Override
			public void gotMessage(Message msgPassato) {
				_handleMessage(msgPassato);
			}
		});

		CaricaDatiPoi(0);
		// Restores Undo's enabled state from trackEdited, since re-inflated views start in their
		// default state.
		fV(R.id.btnUndo).setEnabled(trackEdited);

		m_lu.setFont(getApplicationContext(), (ViewGroup) fV(R.id.rootLinearLayout), mFont);

	}

	/**
	 * Static, so it keeps no reference to the activity; it forwards every message to the shared
	 * HandleMessage dispatcher.
	 */
	private static final class HandlerExtension extends Handler {
		@Override
		public void handleMessage(Message msg) {
			HandleMessage.PostMessage(msg);
		}
	}

	/**
	 * On success shows the map areas and requests the map; for the listed error codes shows the
	 * Play Services error dialog; any other code leaves the screen unchanged.
	 */
	private void CheckGoogleServicesPresence() {
		int intRetVal = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

		switch (intRetVal) {
		case ConnectionResult.SUCCESS:
			fV(R.id.mapLayout).setVisibility(View.VISIBLE);
			fV(R.id.buttonLayout).setVisibility(View.VISIBLE);
			fV(R.id.layoutZoomButtons).setVisibility(View.VISIBLE);

			PaintOnMap();

			break;
		case ConnectionResult.SERVICE_MISSING:
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		case ConnectionResult.SERVICE_DISABLED:
		case ConnectionResult.SERVICE_INVALID:
			// For Play Services errors the error dialog is created and shown here.
			GooglePlayServicesUtil.getErrorDialog(intRetVal, this, DIALOG_ASK_DOWNLOAD_GOOGLE_SERVICES).show();
			break;
		}
	}

	/**
	 * The map is delivered asynchronously to onMapReady.
	 */
	private void PaintOnMap() {
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration arg0) {
		MyLog.d(getApplicationContext(), "ModificaTracciaV2" + m_portrait + ".onConfigurationChanged");

		FrameLayout myFrameLayout = (FrameLayout) fV(R.id.frameLayoutHolder);

		myFrameLayout.removeAllViews();

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.include_filtra_traccia_title, myFrameLayout);
		vi.inflate(R.layout.include_filtra_traccia_layout_buttons, myFrameLayout);
		vi.inflate(R.layout.include_filtra_traccia_zoom_buttons, myFrameLayout);
		vi.inflate(R.layout.include_filtra_traccia_lowerpart, myFrameLayout);
		vi.inflate(R.layout.include_filtra_traccia_buttons, myFrameLayout);

		super.onConfigurationChanged(arg0);

		CaricaDati();

	}

	/**
	 * Order matters: the layout is set before the track and its rows are read, and the adapter
	 * must exist before CaricaDati binds the list. The map work is deferred to the scheduled Play
	 * Services check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlurryUtils.flurryOnEvent("ModificaTracciaV2" + m_portrait, null);

		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

		setContentView(R.layout.filtra_traccia_v2);

		id_track = m_parametriPassati.getString("IdTrack");

		DBClass dbc = new DBClass(getApplicationContext());
		gpxUtils = new GpxUtils(dbc);
		this.trackDataBean = gpxUtils.GetTrackData(Integer.valueOf(id_track), null, -1, null);

		dbc.OpenDb();
		// TODO put in TrackUtils
		mileageSentToBike = Long.parseLong((String) ((Hashtable<String, String>) (dbc.ExecuteQuery("select added_mileage from GpsTrkTesta where id_track = " + id_track)).get(0))
				.get("added_mileage"));

		m_arrDati = dbc.ExecuteQuery("select id_trkpt,time_ts,paused_ms,lat,lon,ele,acc,pdop,hdop,vdop from GpsTrkRighe where id_track = " + id_track + " order by id_trkpt");
		m_arrWpt = dbc.ExecuteQuery("select id_wpt from WaypointsTracks where id_track = " + id_track + " order by id_wpt");
		dbc.CloseDb();

		m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elencotracce_riga, m_arrDati);

		CaricaDati();

		// Schedules the Play Services check on this activity's handler instead of running it
		// directly from onCreate.
		mHandlerCheckGoogleServicesAvailability.postAtTime(checkAvailabilityOfGoogleServices, 500);
	}

	/**
	 * Only valid indexes are applied. The selection is set before PopulateViewsForTrack so the red
	 * segment follows it, and the adapter is rebuilt so the row highlight is redrawn before
	 * scrolling to the point.
	 */
	private void PointOnMap(int posit) {

		if (posit > -1 && posit < arrLocations.size()) {
			ListView lv = (ListView) fV(R.id.listView1);
			// Salvo la posizione corrente...
			m_globals.setCurrFirstVisiblePosition("" + ((ListView) findViewById(R.id.listView1)).getFirstVisiblePosition());

			selectedIndex = posit;

			PopulateViewsForTrack();

			m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elencotracce_riga, m_arrDati);
			lv.setAdapter(m_itemsAdapter);

			lv.setSelection(posit);

			CaricaDatiPoi(posit);

		}

	}

	/**
	 * Shows the point's coordinates in degrees-minutes-seconds, its elevation converted to the
	 * user's units with the unit label, and its accuracy as stored.
	 */
	private void CaricaDatiPoi(int posit) {
		m_lu.TextView_SetText(findViewById(R.id.lat), LibGPSUtils.DegreesToDMS(Double.parseDouble(DBUtils.getValue(m_arrDati, posit, "lat"))));
		m_lu.TextView_SetText(findViewById(R.id.lon), LibGPSUtils.DegreesToDMS(Double.parseDouble(DBUtils.getValue(m_arrDati, posit, "lon"))));
		m_lu.TextView_SetText(findViewById(R.id.ele), m_bikeSituation.GetConvertedElevationOnString(Double.parseDouble(DBUtils.getValue(m_arrDati, posit, "ele"))) + " "
				+ getLabelMtFeet());
		m_lu.TextView_SetText(findViewById(R.id.acc), DBUtils.getValue(m_arrDati, posit, "acc"));
	}

	/**
	 * Redraws the whole map on each call. The first call loads the locations, fits the camera to
	 * the track's latitude and longitude extremes with 50 pixels of padding, and installs the
	 * map-tap handler.
	 */
	private void PopulateViewsForTrack() {

		mMap.clear();

		if (arrLocations == null) {
			arrLocations = trackUtils.getLocationsArray(id_track);

			LatLng northEast = new LatLng(dataBean.getMaxLatitude(), dataBean.getMinLongitude());
			LatLng southEast = new LatLng(dataBean.getMinLatitude(), dataBean.getMinLongitude());
			LatLng northWest = new LatLng(dataBean.getMaxLatitude(), dataBean.getMaxLongitude());
			LatLng southWest = new LatLng(dataBean.getMinLatitude(), dataBean.getMaxLongitude());

			LatLngBounds bounds = new LatLngBounds.Builder().include(northEast).include(southEast).include(northWest).include(southWest).build();

			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition arg0) {
				}
			});

			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng arg0) {
					int ovl = getTappedOverlayIndex(arg0);
					PointOnMap(ovl);

				}
			});

		}

		// Mi faccio dei polyline anziche' metterli uno ad uno con colori differenti

		PolylineOptions rectOptions = new PolylineOptions();

		int lastColor = -1;

		// Segment k joins points k-1 and k and is red only when k is the selected index. Runs of
		// one colour are merged into a single polyline: with 5 points and selectedIndex 2, segment
		// 1 is blue, 2 red, 3 and 4 blue, giving three polylines.
		for (int k = 1; k < arrLocations.size(); k++) {
			Location locTmp1 = arrLocations.get(k - 1);
			Location locTmp2 = arrLocations.get(k);

			MapTrackUtilsBean mapBean = new MapTrackUtilsBean();
			mapBean.setColor(k == selectedIndex ? Color.RED : Color.BLUE);
			mapBean.setDirection(MapTrackUtils.EnumDirection.none);

			if (lastColor != mapBean.getColor()) {
				if (lastColor != -1) {
					mMap.addPolyline(new PolylineOptions().addAll(rectOptions.getPoints()).color(lastColor).geodesic(true).width(VediTracciaSuMappaV2.LINE_WIDTH_ON_MAP));
					rectOptions = new PolylineOptions();
				}

				lastColor = mapBean.getColor();
			}

			rectOptions.add(new LatLng(locTmp1.getLatitude(), locTmp1.getLongitude()), new LatLng(locTmp2.getLatitude(), locTmp2.getLongitude()));

		}

		// Draws the last run, which the loop never flushes because a run is only emitted when the
		// colour changes.
		if (rectOptions.getPoints().size() > 0)
			mMap.addPolyline(new PolylineOptions().addAll(rectOptions.getPoints()).color(lastColor).geodesic(true).width(VediTracciaSuMappaV2.LINE_WIDTH_ON_MAP));

		Waypoint p = null;
		p = new Waypoint();

		// Start and stop markers are placed at the first and last location, and their positions
		// are kept for the start/end buttons.
		startGP = new LatLng(arrLocations.get(0).getLatitude(), arrLocations.get(0).getLongitude());

		p.setName("Start");
		p.setLocation(arrLocations.get(0));

		LoadPoiMarker(p, startGP, p.getName(), getString(R.string.label_ora_inizio) + " "
				+ GpxUtils.getStringTime(arrLocations.get(0).getTime()), R.drawable.green_flag_128, false);

		endGP = new LatLng(arrLocations.get(arrLocations.size() - 1).getLatitude(), arrLocations.get(arrLocations.size() - 1).getLongitude());

		p = new Waypoint();
		p.setName("Stop");
		p.setLocation(arrLocations.get(arrLocations.size() - 1));

		LoadPoiMarker(p, endGP, p.getName(), getString(R.string.label_ora_fine) + " "
				+ GpxUtils.getStringTime(arrLocations.get(arrLocations.size() - 1).getTime()), R.drawable.chequered_flag_128, false);

		// Disattivo il comando "Rimuovi punto" se ho solo 2 punti
		if (arrLocations.size() < 3)
			fV(R.id.btnElimina).setEnabled(false);

	}

	/**
	 * Carica il waypoint sulla mappa
	 * 
	 * @param waypoint
	 * @param gp
	 * @param sName
	 * @param sDescription
	 * @param resIdImmagineMarker
	 * @param bCentraLaMappaSulPoi
	 */
	private void LoadPoiMarker(Waypoint waypoint, LatLng gp, String sName, String sDescription, int resIdImmagineMarker, boolean bCentraLaMappaSulPoi) {

		// Adds the marker with the given name, description and icon, then builds the detail texts
		// (time or "-", DMS coordinates, converted elevation) into a MarkerBean;
		// bCentraLaMappaSulPoi goes into the bean's waypoint flag and no camera move is made.
		MarkerOptions mo = new MarkerOptions().position(gp).title(sName).snippet(sDescription).icon(BitmapDescriptorFactory.fromResource(resIdImmagineMarker));

		Marker m = mMap.addMarker(mo);

		// Popolare il POI Bean per la seconda visualizzazione al click

		LibPOIBean b = new LibPOIBean();
		b.setDateTime(waypoint.getLocation().getTime() > 0 ? getString(R.string.label_time) + " " + GpxUtils.getStringTime(waypoint.getLocation().getTime()) : "-");

		b.setLatitude(getString(R.string.labelmap_latitude).toLowerCase() + " " + LibGPSUtils.DegreesToDMS(waypoint.getLocation().getLatitude()));
		b.setLongitude(getString(R.string.labelmap_longitude).toLowerCase() + " " + LibGPSUtils.DegreesToDMS(waypoint.getLocation().getLongitude()));

		b.setAltitude(getString(R.string.labelmap_altitude).toLowerCase() + " " + m_bikeSituation.GetConvertedElevationOnString(waypoint.getLocation().getAltitude()) + " "
				+ getLabelMtFeet());
		MarkerBean bean = new MarkerBean();
		bean.setMarker(m);
		bean.setPoiBean(b);

		bean.setCmt(waypoint.getComment());
		bean.setDesc(waypoint.getDescription());
		bean.setName(waypoint.getName());
		bean.setSym(waypoint.getSymbol());
		bean.setWaypoint(bCentraLaMappaSulPoi);
		bean.setLocation(waypoint.getLocation());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
