/*
 * Loads one recorded track, whose id comes from the activity parameters, and shows its points both
 * as a path on a map and as a scrollable list. The user can step through points, delete them with
 * undo, and save the result as an overwrite or a copy. The data sits in three parallel lists:
 * arrLocations and the database rows in m_arrDati must stay aligned index by index, and
 * arrGeoPoints is rebuilt from arrLocations after every change. Map taps, list clicks and the
 * up/down buttons all go through PointOnMap, which redraws the overlays, rebuilds the list and
 * fills the point details. Saving runs CopyTrackTask in the background, and its callback reports
 * the outcome through dialogs whose codes are handled in the button callbacks.
 */
package it.obvaria.bikeactivitylib.tracce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomMapActivity;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.UndoBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.tasks.CopyTrackTask;
import it.obvaria.bikeactivitylib.utils.DBUtils;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SignedAppUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.beans.LibPOIBean;
import it.obvaria.gpslib.beans.TrackDataBean;
import it.obvaria.gpslib.mapv1.LibCustomOverlayItem;
import it.obvaria.gpslib.mapv1.LibDirectionPathOverlay;
import it.obvaria.gpslib.mapv1.LibMappaPOIOverlay;
import it.obvaria.gpslib.utils.LibGPSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ModificaTraccia extends CustomMapActivity {

    MapView myMapView = null;
    MapController myMC = null;
    /**
     * Set to startGP each time CaricaPunti runs and used there as the first map centre.
     */
    GeoPoint GeoPoint = null;

    /**
     * Dialog codes passed to the Show...Dialog calls and matched again in DialogPressedButtonOk
     * and DialogPressedButtonNeutral.
     */
    private static final int DIALOG_CANCELLA_PUNTO = 10;
    private static final int DIALOG_SALVA_TRACCIA = 20;
    private static final int DIALOG_TRACCIA_SALVATA = 30;
    private static final int DIALOG_TROVATA_TRACCIA_NON_SALVATA = 40;

    /**
     * Selects the flag drawable in MAP_CreaPuntoInMappa.
     */
    private static final int ITEM_START = 1;
    private static final int ITEM_END = 2;

    /**
     * Keys read from m_parametriPassati; ID_TRACK holds the track id as a string, parsed to an int
     * in onCreate.
     */
    public static final String NAME_TRACK = "NameTrack";
    public static final String DESC_BIKE = "DescBike";
    public static final String ID_TRACK = "IdTrack";

    /**
     * -1 means nothing selected yet. The drawing code and the adapter then highlight as if index 0
     * were selected, and CancellaPunto deletes index 0.
     */
    private int selectedIndex = -1;
    /**
     * Kept in a field because the task callback runs later and must know whether to delete the
     * original track.
     */
    boolean isOverwrite = false;
    /**
     * Decides whether BackButtonPressed asks for confirmation before leaving.
     */
    boolean trackEdited = false;
    /**
     * Read from added_mileage in GpsTrkTesta and handed unchanged to the copy task.
     */
    long mileageSentToBike = 0;

    final float lineSize = 6;

    /**
     * Each deletion stores the removed row, location and index here; RecuperaPunto reads them
     * back.
     */
    UndoBean datiUndo = new UndoBean();

    private TrackDataBean trackDataBean;
    private ItemsAdapter m_itemsAdapter;

    GeoPoint startGP, endGP;

    private GpxUtils gpxUtils;
    /**
     * Shared by every path overlay. It turns a tapped point into the index of the nearest track
     * point and selects it; a result of -1 is ignored by PointOnMap.
     */
    private LibDirectionPathOverlay.TapIntercetorInterface tapInterface = new LibDirectionPathOverlay.TapIntercetorInterface() {
        public void onTap(GeoPoint p) {
            int idx = getTappedOverlayIndex(p);
            PointOnMap(idx);
        }
    };

    /**
     * m_arrDati and arrLocations must hold the same point at the same index; deletion and undo
     * change both together.
     */
    ArrayList<Hashtable<String, String>> m_arrDati;
    ArrayList<Hashtable<String, String>> m_arrWpt;
    ArrayList<Location> arrLocations;
    ArrayList<GeoPoint> arrGeoPoints;

    public ModificaTraccia() {
        m_arrDati = null;
        m_arrWpt = null;
        arrLocations = null;
        arrGeoPoints = new ArrayList<GeoPoint>();
    }

    /**
     * Keeps the original name when overwriting and prefixes it with the localized "copy of" label
     * and a space otherwise. The original track is deleted only after the task reports success, so
     * overwriting writes the new track first and removes the old one afterwards; a failed save
     * leaves the original in place.
     */
    private void SaveTrack(boolean overwrite) {
        isOverwrite = overwrite;

        String trackName = (overwrite ? "" : getString(R.string.label_copia_di) + " ")
                + trackDataBean.getNome();

        m_window = this.getWindow();
        ShowSimpleProgressDialog();

        CopyTrackTask task = new CopyTrackTask(getApplicationContext());
        task.setTrackName(trackName);
        task.setTrackDesc(trackDataBean.getDescrizione());
        task.setIdBici(trackDataBean.getIdOwner());
        task.setTrackPointsArrayList(m_arrDati);
        task.setWayPointsArrayList(m_arrWpt);
        task.setMileageSentToBike(mileageSentToBike);
        task.setTaskEnded(new TaskEnded() {
			public void onTaskEnded(ResultBean bean) {
				if (bean.isOk() && isOverwrite) {
                    gpxUtils.CancellaTracce(m_parametriPassati.getString(ModificaTraccia.ID_TRACK));
                }
                CloseSimpleProgressDialog();
                GestioneEsitoSalvataggio(bean);
			}
		});
        task.execute(100);

    }

    /**
     * Logs the track name, overwrite flag, timestamp and result as one event. On success it shows
     * a dialog whose OK closes the activity; on failure it shows the task's message as a toast and
     * keeps the editor open.
     */
    private void GestioneEsitoSalvataggio(ResultBean bean) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("trackname", trackDataBean.getNome());
        map.put("overwrite", isOverwrite ? "true" : "false");
        map.put("timestamp", DBUtils.getDateForDb());

        if (bean.isOk()) {
            map.put("result", "success");
            ShowOneButtonDialog(getString(R.string.message_toast_traccia_salvata),
                    getString(R.string.buttons_chiudi), DIALOG_TRACCIA_SALVATA);
        } else {
            map.put("result", "error");
            MessageToast(bean.getMessage());
        }
        FlurryUtils.flurryOnEvent("track_edited", map);
    }

    /**
     * The neutral button of the three-button save dialog is the "save copy" choice. Other codes
     * only reach the base class.
     */
    @Override
    public void DialogPressedButtonNeutral(int _dialogCode) {
        super.DialogPressedButtonNeutral(_dialogCode);

        switch (_dialogCode) {
            case DIALOG_SALVA_TRACCIA:
                SaveTrack(false);
                break;
        }
    }

    /**
     * OK on the save dialog overwrites. OK on the saved dialog returns the launching intent with
     * result code 100000 and closes. OK on the unsaved-changes dialog leaves without saving.
     */
    @Override
    public void DialogPressedButtonOk(int _dialogCode) {
        super.DialogPressedButtonOk(_dialogCode);

        switch (_dialogCode) {
            case DIALOG_SALVA_TRACCIA:
                SaveTrack(true);
                break;
            case DIALOG_TRACCIA_SALVATA:
                setResult(100000, getIntent());
                finish();
                break;
            case DIALOG_TROVATA_TRACCIA_NON_SALVATA:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Deletes the selected point, or point 0 when nothing is selected. It pushes the removed data
     * to the undo store before removing the same index from both lists, so the lists stay aligned.
     */
    private void CancellaPunto() {
        int idx = selectedIndex == -1 ? 0 : selectedIndex;
        datiUndo.setData(
                m_arrDati.get(idx),
                arrLocations.get(idx),
                idx);

        arrLocations.remove(idx);
        m_arrDati.remove(idx);

        LoadArrGeoPoints();

        // Reselects the same index, clamped to the new last index. For example, deleting index 9
        // of 10 points leaves 9 points and selects index 8.
        if (arrLocations.size() > 0) {
            if (idx > arrLocations.size() - 1)
                idx = arrLocations.size() - 1;
            PointOnMap(idx);
        }
        // Deleting stops at two points: from three points, one deletion leaves two and the button
        // is disabled.
        if (arrLocations.size() < 3)
            fV(R.id.btnElimina).setEnabled(false);
        fV(R.id.btnUndo).setEnabled(true);
        trackEdited = true;
    }

    /**
     * getNextIndex returns -1 when there is nothing to restore. Otherwise the location and row go
     * back at their original index, the map points are rebuilt and the restored point is selected.
     */
    private void RecuperaPunto() {
        int idx = datiUndo.getNextIndex();
        if (idx != -1) {
            UndoBean.UndoData bean = datiUndo.getNextArrData();
            arrLocations.add(idx, bean.getLoc());
            // clone gives the list its own Hashtable, separate from the instance held by the undo
            // data.
            m_arrDati.add(idx, (Hashtable<String, String>) bean.getHash().clone());

            LoadArrGeoPoints();

            PointOnMap(idx);
            // Once the undo store is empty, the undo button is disabled and the track counts as
            // unedited again.
            if (datiUndo.getNextIndex() == -1) {
                fV(R.id.btnUndo).setEnabled(false);
                trackEdited = false;
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. The start and end buttons animate the map and also
     * select index 0 or the last index.
     */
    public void ButtonClickHandler(View _view) {
        if (_view.getId() == R.id.btnVediInizio) {
            myMapView.getController().animateTo(startGP);
            PointOnMap(0);

        } else if (_view.getId() == R.id.btnVediFine) {
            myMapView.getController().animateTo(endGP);
            PointOnMap(arrLocations.size() - 1);

        } else if (_view.getId() == R.id.btnMapType)
            SwitchMapView(_view.getId());
        else if (_view.getId() == R.id.btnZoomIn)
            myMapView.getController().zoomIn();

        else if (_view.getId() == R.id.btnZoomOut)
            myMapView.getController().zoomOut();
        else if (_view.getId() == R.id.btnPuntoSu) {
            buttonSu();
        } else if (_view.getId() == R.id.btnPuntoGiu) {
            buttonGiu();
        } else if (_view.getId() == R.id.btnElimina) {
            CancellaPunto();
        } else if (_view.getId() == R.id.btnUndo) {
            RecuperaPunto();
        } else if (_view.getId() == R.id.btnSalva) {
            // The three answers come back through DialogPressedButtonOk (overwrite) and
            // DialogPressedButtonNeutral (copy).
            ShowThreeButtonsDialog(getString(R.string.dialog_vuoi_salvare_la_traccia),
                    getString(R.string.button_sovrascrivi),
                    getString(R.string.button_salva_copia),
                    getString(R.string.buttons_chiudi),
                    DIALOG_SALVA_TRACCIA);
        }
    }

    /**
     * From index 0 or -1 this asks for an index below 0, which PointOnMap ignores.
     */
    private void buttonSu() {
        PointOnMap(selectedIndex - 1);
    }

    /**
     * From -1 this selects index 0; past the last index nothing happens.
     */
    private void buttonGiu() {
        PointOnMap(selectedIndex + 1);
    }

    /**
     * Toggles satellite mode and swaps the button icon: vismap_sat after leaving satellite,
     * vismap_2d after entering it.
     */
    private void SwitchMapView(int _viewId) {
        if (myMapView.isSatellite()) {
            myMapView.setSatellite(false);
            setImageButtonDrawable(_viewId, R.drawable.vismap_sat);
        } else {
            myMapView.setSatellite(true);
            setImageButtonDrawable(_viewId, R.drawable.vismap_2d);
        }
    }

    private void setImageButtonDrawable(int _buttonId, int _drawableId) {
        ImageButton btn = (ImageButton) findViewById(_buttonId);
        btn.setImageDrawable(getResources().getDrawable(_drawableId));
    }

    /**
     * Leaves at once when nothing was edited; otherwise asks first, and the answer comes back as
     * DIALOG_TROVATA_TRACCIA_NON_SALVATA.
     */
    @Override
    public void BackButtonPressed() {
        super.BackButtonPressed();

        if (trackEdited)
            ShowTwoButtonsDialog(getString(R.string.dialog_traccia_modificata_vuoi_uscire_lo_stesso),
                    getString(R.string.buttons_esci),
                    getString(R.string.buttons_chiudi),
                    DIALOG_TROVATA_TRACCIA_NON_SALVATA);
        else
            finish();
    }

    /**
     * The analytics session runs from onStart to onStop.
     */
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
    }

    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Converts degrees to integer microdegrees, truncating: a latitude of 45.1234567 becomes
     * 45123456. It must run after every change to arrLocations, because CaricaPunti reads
     * arrGeoPoints by index.
     */
    private synchronized void LoadArrGeoPoints() {
        arrGeoPoints.clear();
        for (int i = 0; i < arrLocations.size(); i++) {
            GeoPoint point = new GeoPoint((int) (arrLocations.get(i).getLatitude() * 1000000),
                    (int) (arrLocations.get(i).getLongitude() * 1000000));
            arrGeoPoints.add(point);
        }
    }

    /**
     * Linear scan for the nearest point in metres. The starting bound of 1,000,000 m means a tap
     * farther than that from every point, or an empty track, returns -1. On a tie the strict
     * comparison keeps the earlier index.
     */
    private int getTappedOverlayIndex(GeoPoint p) {
        int ret = -1;
        Location loc = new Location("tmp");
        loc.setLatitude(p.getLatitudeE6() / 1000000d);
        loc.setLongitude(p.getLongitudeE6() / 1000000d);

        float distance = 1000000;
        for (int i = 0; i < arrLocations.size(); i++) {
            float distTo = arrLocations.get(i).distanceTo(loc);
            if (distTo < distance) {
                distance = distTo;
                ret = i;
            }
        }
        return ret;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryUtils.flurryOnEvent("ModificaTraccia", null);
        // Thread.setDefaultUncaughtExceptionHandler applies to every thread in the process, not
        // just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler());

        setContentView(R.layout.filtra_traccia);

        String id_track = m_parametriPassati.getString(ModificaTraccia.ID_TRACK);

        SignedAppUtils utils = new SignedAppUtils();
        String apiKey;
        if (utils.isDebuggable(getApplicationContext()))
            apiKey = getString(R.string.GoogleMapApiKeySvil);
        else
            apiKey = getString(R.string.GoogleMapApiKeyProd);

        // The map view is built in code so it can receive the key chosen above. It fills the
        // mapHolder layout.
        myMapView = new MapView(this, apiKey);
        myMapView.setClickable(true);
        LinearLayout mapHolder = (LinearLayout) findViewById(R.id.mapHolder);
        mapHolder.addView(myMapView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

        GeoPoint = null;

        myMapView.setSatellite(true);

        DBClass db = new DBClass(getApplicationContext());
        gpxUtils = new GpxUtils(db);

        trackDataBean = gpxUtils.GetTrackData(Integer.valueOf(id_track), null, -1, null);
        arrLocations = gpxUtils.getLocationsArray(id_track);
        LoadArrGeoPoints();

        db.OpenDb();
        // get(0) requires a header row for the track, and parseLong throws if added_mileage is
        // missing or not numeric.
        mileageSentToBike = Long.parseLong(db.ExecuteQuery(
                "select added_mileage from GpsTrkTesta " +
                        "where id_track = " + id_track).get(0).get("added_mileage"));
        // Ordered by id_trkpt. The rest of the class assumes row i describes the same point as
        // arrLocations index i.
        m_arrDati = db.ExecuteQuery(
                "select id_trkpt,time_ts,paused_ms,lat,lon,ele,acc,pdop,hdop,vdop " +
                        "from GpsTrkRighe " +
                        "where id_track = " + id_track + " " +
                        "order by id_trkpt");
        // Only the waypoint ids are read; they are passed unchanged to the copy task when saving.
        m_arrWpt = db.ExecuteQuery(
                "select id_wpt from WaypointsTracks " +
                        "where id_track = " + id_track + " " +
                        "order by id_wpt");
        db.CloseDb();

        ListView list = (ListView) fV(R.id.listView1);
        list.setItemsCanFocus(true);
        // The adapter wraps m_arrDati itself, so rows removed or restored there show up once the
        // adapter is rebuilt.
        m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elencotracce_riga, m_arrDati);
        list.setAdapter(m_itemsAdapter);
        list.setTextFilterEnabled(true);
        list.setDividerHeight(0);
        list.setFastScrollEnabled(true);

        // onClick elenco
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // List positions equal point indexes, so a row click selects the same point on the
            // map.
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                PointOnMap(position);
            }
        });

        // With selectedIndex still -1, the map is centred on the start at zoom 20 and the first
        // segment is highlighted.
        CaricaPunti();

        m_lu.TextView_SetText(fV(R.id.txtBici),
                m_parametriPassati.getString(DESC_BIKE));
        // The title is prefixed with the first point's date only when its timestamp is above 0.
        m_lu.TextView_SetText(fV(R.id.txtTraccia), (arrLocations.get(0).getTime() > 0 ?
                GpxUtils.getStringDate(arrLocations.get(0).getTime()) + " - " : "") +
                m_parametriPassati.getString(NAME_TRACK));

        myMapView.getController().animateTo(startGP);
        myMapView.setBuiltInZoomControls(false);
        myMapView.displayZoomControls(false);
        myMapView.setClickable(true);
        myMapView.setLongClickable(false);

        // Shows details for index 0, matching the row highlighted while nothing is selected.
        CaricaDatiPoi(0);

        // Starts disabled because no deletion has happened yet.
        fV(R.id.btnUndo).setEnabled(false);
    }

    /**
     * Ignores out-of-range positions, such as -1 from a tap on an empty track or "up" at index 0.
     * It stores the list's first visible position in m_globals before replacing the adapter, then
     * redraws every overlay.
     */
    private void PointOnMap(int position) {
        if (position > -1 && position < arrLocations.size()) {
            ListView list = (ListView) fV(R.id.listView1);
            m_globals.setCurrFirstVisiblePosition(String.valueOf(
                    ((ListView) findViewById(R.id.listView1)).getFirstVisiblePosition()));
            selectedIndex = position;
            CaricaPunti();

            m_itemsAdapter = new ItemsAdapter(getApplicationContext(), R.layout.elencotracce_riga, m_arrDati);
            list.setAdapter(m_itemsAdapter);

            // The list is scrolled to one row above the selected point so the selected row is not
            // pinned to the top edge; for position 0 no row lies above. The point details shown
            // below use the selected index, not this shifted one.
            if (position > 0)
                position--;
            list.setSelection(position);

            CaricaDatiPoi(selectedIndex);
        }
    }

    /**
     * Reads the row's lat, lon, ele and acc strings. Coordinates are shown as DMS, elevation is
     * converted with the unit label, and accuracy is shown as stored. parseDouble throws if a
     * value is missing or empty.
     */
    private void CaricaDatiPoi(int position) {
        m_lu.TextView_SetText(findViewById(R.id.lat),
                LibGPSUtils.DegreesToDMS(Double.parseDouble(DBUtils.getValue(m_arrDati, position, "lat"))));
        m_lu.TextView_SetText(findViewById(R.id.lon),
                LibGPSUtils.DegreesToDMS(Double.parseDouble(DBUtils.getValue(m_arrDati, position, "lon"))));
        m_lu.TextView_SetText(findViewById(R.id.ele),
                m_bikeSituation.GetConvertedElevationOnString(Double.parseDouble(DBUtils.getValue(m_arrDati, position, "ele"))) + " " + getLabelMtFeet());
        m_lu.TextView_SetText(findViewById(R.id.acc),
                DBUtils.getValue(m_arrDati, position, "acc"));
    }

    /**
     * Clears all overlays and rebuilds them: one overlay per segment from i-1 to i, a zero-length
     * path overlay at each end, and the two flag markers. arrGeoPoints must not be empty, or
     * get(0) throws.
     */
    private void CaricaPunti() {
        myMapView.getOverlays().clear();
        startGP = arrGeoPoints.get(0);
        endGP = arrGeoPoints.get(arrLocations.size() - 1);

        myMC = myMapView.getController();
        GeoPoint = startGP;
        if (selectedIndex == -1) {
            myMC.setCenter(GeoPoint);
            myMC.setZoom(20);
        }

        LibDirectionPathOverlay overlay = new LibDirectionPathOverlay(startGP, startGP, lineSize);
        overlay.setTapInterceptor(tapInterface);
        myMapView.getOverlays().add(overlay);

        GeoPoint gp2 = startGP;

        for (int i = 1; i < arrLocations.size(); i++) {
            LibDirectionPathOverlay overlay1;
            GeoPoint gp1 = gp2;
            gp2 = arrGeoPoints.get(i);

            // The segment that starts at the selected point is red, and the map centres on its
            // end. For example, selectedIndex 3 colours segment 3→4 and centres on point 4. With
            // no selection, segment 0→1 is red.
            if (i - 1 == selectedIndex || (i - 1 == 0 && selectedIndex == -1)) {
                overlay1 = new LibDirectionPathOverlay(gp1, gp2, Color.RED, lineSize);
                myMC.setCenter(gp2);
            } else {
                // No segment starts at the last point, so every iteration recentres and the final
                // call leaves the map centred on the last point.
                if (selectedIndex == arrLocations.size() - 1)
                    myMC.setCenter(gp2);
                overlay1 = new LibDirectionPathOverlay(gp1, gp2, lineSize);
            }
            overlay1.setTapInterceptor(tapInterface);
            myMapView.getOverlays().add(overlay1);
        }

        LibDirectionPathOverlay overlay1 = new LibDirectionPathOverlay(gp2, gp2, lineSize);
        overlay1.setTapInterceptor(tapInterface);
        myMapView.getOverlays().add(overlay1);

        LibCustomOverlayItem overlayitem;
        LibPOIBean poi;

        // The start marker shows the start time, latitude, longitude and converted altitude of the
        // first point; the end marker below does the same for the last point.
        overlayitem = new LibCustomOverlayItem(startGP, "", "");
        poi = new LibPOIBean();
        poi.setDateTime(getString(R.string.label_ora_inizio) + " " + GpxUtils.getStringTime(arrLocations.get(0).getTime()));
        poi.setLatitude(getString(R.string.labelmap_latitude).toLowerCase() +
                " " + LibGPSUtils.DegreesToDMS(arrLocations.get(0).getLatitude()));
        poi.setLongitude(getString(R.string.labelmap_longitude).toLowerCase() +
                " " + LibGPSUtils.DegreesToDMS(arrLocations.get(0).getLongitude()));
        poi.setAltitude(getString(R.string.labelmap_altitude).toLowerCase() + " " +
                m_bikeSituation.GetConvertedElevationOnString(arrLocations.get(0).getAltitude()) +
                " " + getLabelMtFeet());
        overlayitem.setPoiBean(poi);
        MAP_CreaPuntoInMappa(overlayitem, ITEM_START);

        overlayitem = new LibCustomOverlayItem(endGP, "", "");
        poi = new LibPOIBean();
        poi.setDateTime(getString(R.string.label_ora_fine) + " " +
                GpxUtils.getStringTime(arrLocations.get(arrLocations.size() - 1).getTime()));
        poi.setLatitude(getString(R.string.labelmap_latitude).toLowerCase() +
                " " + LibGPSUtils.DegreesToDMS(arrLocations.get(arrLocations.size() - 1).getLatitude()));
        poi.setLongitude(getString(R.string.labelmap_longitude).toLowerCase() +
                " " + LibGPSUtils.DegreesToDMS(arrLocations.get(arrLocations.size() - 1).getLongitude()));
        poi.setAltitude(getString(R.string.labelmap_altitude).toLowerCase() +
                " " + m_bikeSituation.GetConvertedElevationOnString(arrLocations.get(arrLocations.size() - 1).getAltitude()) +
                " " + getLabelMtFeet());
        overlayitem.setPoiBean(poi);
        MAP_CreaPuntoInMappa(overlayitem, ITEM_END);

        // ------ chiamata necessaria per ridisegnare la polilinea
        myMapView.invalidate();

        // Repeats the two-point limit on every redraw, so a track loaded with fewer than three
        // points can never be shortened.
        if (arrLocations.size() < 3)
            fV(R.id.btnElimina).setEnabled(false);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Each marker gets its own itemized overlay with a green flag for the start or a chequered
     * flag for the end. Both calls in this class pass ITEM_START or ITEM_END.
     */
    private void MAP_CreaPuntoInMappa(LibCustomOverlayItem _overlayitem, int _tipoItem) {
        List<Overlay> mapOverlays = myMapView.getOverlays();
        Drawable drawable = null;

        switch (_tipoItem) {
            case ITEM_START:
                drawable = getResources().getDrawable(R.drawable.green_flag_128);
                break;

            case ITEM_END:
                drawable = getResources().getDrawable(R.drawable.chequered_flag_128);
                break;
        }

        LibMappaPOIOverlay itemizedoverlay = new LibMappaPOIOverlay(drawable, this);
        itemizedoverlay.addOverlay(_overlayitem);
        mapOverlays.add(itemizedoverlay);
    }

    /**
     * Each row shows the point's time, its id and its distance from the previous row, read from
     * the same list object the activity edits.
     */
    private class ItemsAdapter extends ArrayAdapter<Hashtable<String, String>> {
        private ArrayList<Hashtable<String, String>> items;
        MiscUtils utils;
        Location l0;
        Location l1;

        public ItemsAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> _items) {
            super(context, textViewResourceId, _items);
            this.items = _items;
            utils = new MiscUtils();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses convertView when Android supplies one; otherwise it inflates
            // filtra_traccia_riga.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.filtra_traccia_riga, null);
                System.gc();
            }
            v.setVerticalFadingEdgeEnabled(true);
            v.setHorizontalFadingEdgeEnabled(true);
            // A timestamp of 0 or less is shown as "-".
            long time_ts = Long.valueOf(DBUtils.getValue(items, position, "time_ts"));
            String stringTime = GpxUtils.getStringTime(time_ts);
            m_lu.TextView_SetText(v.findViewById(R.id.time_ts), time_ts <= 0 ? "-" : stringTime);
            m_lu.TextView_SetText(v.findViewById(R.id.id_trkpt), DBUtils.getValue(items, position, "id_trkpt"));

            // Distance is measured from the previous row's coordinates, and the first row shows
            // "-". Values above 1000 m are divided by 1000 and shown in km or miles: 1250 m is
            // passed as 1.25, while 850 m stays in metres or feet.
            if (position > 0) {
                l0 = new Location("");
                l0.setLatitude(Double.parseDouble(DBUtils.getValue(items, position - 1, "lat")));
                l0.setLongitude(Double.parseDouble(DBUtils.getValue(items, position - 1, "lon")));
                l0.setAltitude(Double.parseDouble(DBUtils.getValue(items, position - 1, "ele")));
                l0.setTime(Long.parseLong(DBUtils.getValue(items, position - 1, "time_ts")));

                l1 = new Location("");
                l1.setLatitude(Double.parseDouble(DBUtils.getValue(items, position, "lat")));
                l1.setLongitude(Double.parseDouble(DBUtils.getValue(items, position, "lon")));
                l1.setAltitude(Double.parseDouble(DBUtils.getValue(items, position, "ele")));
                l1.setTime(Long.parseLong(DBUtils.getValue(items, position, "time_ts")));

                float distanza = l0.distanceTo(l1);
                distanza = utils.FormatNumber(distanza, 1, true);

		        m_lu.TextView_SetText(v.findViewById(R.id.distance),
                        distanza > 1000 ?
                                m_bikeSituation.GetConvertedDistanceOnString(distanza / 1000) + " " + getLabelKmMiles() :
                                m_bikeSituation.GetConvertedDistanceOnString(distanza) + " " + getLabelMtFeet());
            } else
                m_lu.TextView_SetText(v.findViewById(R.id.distance), "-");

            // Highlights the selected row, or row 0 when nothing is selected, matching the red
            // segment drawn by CaricaPunti.
            LinearLayout rowContainer = (LinearLayout) v.findViewById(R.id.rowLayout);

            // controllo se e' currentitem
            if (position == selectedIndex || (position == 0 && selectedIndex == -1))
                rowContainer.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.listview_rect_green));
            else
                rowContainer.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.listview));

            return v;
        }
    }
}
