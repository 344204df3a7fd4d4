/*
 * Shows either one recorded track or a single waypoint on a Google Map, and lets the user export
 * the map view as a JPEG to open, e-mail or share. onCreate picks the layout from the intent
 * extras, restores the colour and bookmark preferences, and queues a Play Services check. A
 * successful check makes the map views visible and requests the map; onMapReady then waits for the
 * first layout pass before drawing the track (PopulateViewsForTrack) or the waypoint
 * (PopulateViewsForWaypoint). Track drawing splits the recorded locations into same-colour
 * polylines, adds start and stop flags, and registers every marker in wayMarkers, which the
 * info-window click and the bookmark toggle read back. Every export sets fileName and
 * tipoScreenshot and runs ExportMapTask. It then continues through the DOSCREENSHOT,
 * SNAPSHOT_READY and SNAPSHOT_ERROR messages in onMessageReceived, which routes the outcome by
 * tipoScreenshot.
 */
package it.obvaria.bikeactivitylib.tracce;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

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
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.MapTrackUtilsBean;
import it.obvaria.bikeactivitylib.beans.MarkerBean;
import it.obvaria.bikeactivitylib.beans.SegmentBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.dialogs.DialogShare;
import it.obvaria.bikeactivitylib.dialogs.DialogSharePortrait;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MapTrackUtils;
import it.obvaria.bikeactivitylib.utils.MapUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.PreferencesUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.beans.LibPOIBean;
import it.obvaria.gpslib.beans.TrackDataBean;
import it.obvaria.gpslib.beans.Waypoint;
import it.obvaria.gpslib.utils.LibGPSUtils;
import it.obvaria.gpslib.utils.LibImageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Acts as the map's ready callback and as its info-window click listener; both are registered on
 * this instance in PaintOnMap and onMapReady.
 */
public class VediTracciaSuMappaV2 extends CustomMapV2Activity implements  GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    /**
     * Chooses which Esito method handles a finished snapshot. TakeScreenshot and each Prepare
     * method assign it just before executing ExportMapTask, so it is set by the time the snapshot
     * messages arrive.
     */
    private EnumTipoScreenshot tipoScreenshot = null;

    /**
     * Request code shared by RequestPermission, ShowExplanationsDialog and
     * onRequestPermissionsResult; only this code reopens the export options after a grant.
     */
    private static final int TARGET_WRITE_STORAGE = 1;

    /**
     * Request code given to the Play Services error dialog; OnActivityResult matches it to run
     * CaricaDati again.
     */
    private static final int DIALOG_ASK_DOWNLOAD_GOOGLE_SERVICES = 100;
    private GoogleMap mMap = null;

    /**
     * Created in CaricaDati and used for every database read of track data, locations and
     * waypoints; onMapReady relies on it already existing.
     */
    GpxUtils uti = null;
    /**
     * Loaded in onMapReady only in track mode; supplies the bounding box, the uphill/flat/downhill
     * percentages and the owner fields read by SetLayout and LoadScreenShotPart.
     */
    TrackDataBean dataBean;

    public boolean isLandscape = false;
    /**
     * Holds the bike thumbnail shown in the screenshot panel through a weak reference rather than
     * a strong field.
     */
    private WeakReference<Bitmap> m_weakBit = null;

    /**
     * Stroke width passed to every polyline drawn in PopulateViewsForTrack; it is static, so
     * changing it affects all instances.
     */
    public static float LINE_WIDTH_ON_MAP = 8;

    /**
     * Dialog ids passed to the one- and two-button dialogs; only DIALOG_SCREENSHOT_OK gets an
     * action, in DialogPressedButtonOk.
     */
    private static final int DIALOG_CONNESSIONE_INTERNET_NECESSARIA = 10;
    private static final int DIALOG_SCREENSHOT_OK = 20;
    private static final int DIALOG_SCREENSHOT_KO = 30;

    public Dialog m_dial;

    String id_track = "";
    String id_wpt = "";

    /**
     * Waypoints of the current track, reloaded on each PopulateViewsForTrack; ToggleWaypoints
     * iterates it, so it must be loaded before the bookmark button is used.
     */
    ArrayList<Waypoint> arrWaypoints = null;

    public boolean m_isPortrait = false;
    /**
     * Selects the track or waypoint branch in SetLayout and decides whether btnVediFine goes to
     * the end point or back to the single point.
     */
    public boolean isOnTrackMode = true;

    public MarkerBean markerBean = null;

    /**
     * Bookmarks start visible and colour lines start off; LoadTrackPreferences overwrites both in
     * onCreate and SaveTrackPreferences stores them on back.
     */
    private boolean showBookmarks = true;
    private boolean showColorLines = false;
    private boolean showFullScreen = false;
    /**
     * Last tilt chosen on the seek bar; Attach3DSeekbarEvent restores it whenever it rebinds the
     * bar, for example after a configuration change.
     */
    private int currentSeekValue = 1;

    /**
     * Keyed by the map Marker id. LoadPoiMarker adds an entry for each marker it creates,
     * onInfoWindowClick looks markers up here, and ToggleWaypoints removes from the map those
     * flagged as waypoints.
     */
    private HashMap<String, MarkerBean> wayMarkers = new HashMap<String, MarkerBean>();

    /**
     * Static and written in CaricaDati, so any code reading it sees the permission state of the
     * most recently created instance.
     */
    public static  boolean IS_MISSING_WRITE_PERMISSION;

    /**
     * Message ids for the export flow, sent with PostMessage and handled in onMessageReceived:
     * request the capture, capture saved, capture failed.
     */
    private static final int DOSCREENSHOT = 10;
    private static final int SNAPSHOT_READY = 20;
    private static final int SNAPSHOT_ERROR = 30;

    /**
     * Intent extra keys read from m_parametriPassati. ID_TRACK or ID_WAYPOINT selects the mode,
     * NAME_TRACK feeds titles and the file name, and MILEAGE, DURATION and GAIN are shown as
     * given.
     */
    public static final String FROM_RECORDER = "FromRecorder";
    public static final String ID_TRACK = "IdTrack";
    public static final String ID_WAYPOINT = "IdWpt";
    public static final String MILEAGE = "MILEAGE";
    public static final String DURATION = "DURATION";
    public static final String GAIN = "GAIN";
    public static final String DESC_BIKE = "DescBike";
    public static final String ID_BIKE = "ID_BIKE";

    public static final String NAME_TRACK = "NameTrack";

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Starts in hybrid view; SwitchMapView cycles from here and setFileName names the file
        // from the current type.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setTrafficEnabled(false);
        mMap.setMyLocationEnabled(false);
        mMap.setBuildingsEnabled(true);
        mMap.setOnInfoWindowClickListener(this);

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);

        // Deferring the work to the first global layout lets PopulateViewsForTrack call
        // newLatLngBounds with only a padding, which the Maps API accepts only after the map view
        // has been measured.
        final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();

        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                // We check which build version we are using.
                    if (Build.VERSION.SDK_INT < 16) {
                        // The listener removes itself on its first call so the track or waypoint
                        // is loaded once per map, not on every later relayout; before API 16 only
                        // the deprecated method name exists.
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Keeps the tilt bar's maximum in step with the zoom, since
                    // MapUtils.getMaximumTilt derives the allowed tilt from the zoom level.
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {


                            // Updates only when both coordinates are non-zero, so the initial
                            // camera at 0,0, and any target lying exactly on the equator or the
                            // prime meridian, leaves the maximum unchanged.
                            if (cameraPosition.target.latitude !=0 && cameraPosition.target.longitude != 0 ) {

                                final SeekBar seekBar = (SeekBar) fV(R.id.seekBarTilt);
                                if (seekBar != null) {
                                    seekBar.setMax((int) MapUtils.getMaximumTilt(mMap.getCameraPosition().zoom));
                                }
                            }
                        }
                    });



                    Attach3DSeekbarEvent();

                    // ID_TRACK takes precedence over ID_WAYPOINT; with neither extra present
                    // nothing is drawn and the map keeps its default camera.
                    if (m_parametriPassati.getString(ID_TRACK) != null) {

                        isOnTrackMode = true;
                        id_track = m_parametriPassati.getString(ID_TRACK);
                        // Integer.valueOf throws NumberFormatException if the extra is not a
                        // decimal number, before anything is drawn.
                        dataBean = uti.GetTrackData(Integer.valueOf(id_track), m_bikeSituation, m_globals.getUnitSystem(), getApplicationContext());

                        // Kept in fields because onConfigurationChanged rewrites the percentage
                        // labels without reloading the track.
                        percsalita = dataBean.getDistanceUphillPerc();
                        percdiscesa = dataBean.getDistanceDownhillPerc();
                        percpianura = dataBean.getDistanceFlatPerc();

                        // The true argument also loads the screenshot panel (bike picture and
                        // graph), which is done only on this first population.
                        PopulateViewsForTrack(true);

                        // startGP is set only when the track has locations. newLatLng keeps the
                        // zoom chosen by the bounds fit but recentres the view on the first
                        // recorded point.
                        if (startGP != null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(startGP));
                        }
                    } else if (m_parametriPassati.getString(ID_WAYPOINT) != null) {
                        isOnTrackMode = false;
                        id_wpt = m_parametriPassati.getString(ID_WAYPOINT);
                        PopulateViewsForWaypoint();

                        // LoadWaypoint, run inside PopulateViewsForWaypoint, has already set
                        // startGP, so this recentres on the waypoint at the zoom set there.
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(startGP));
                    }
                }
            });
        }
    }

    /**
     * Dispatches every map-screen button by view id; each branch either toggles a view flag, moves
     * the camera or starts the export flow.
     */
    public void ButtonClickHandler(View btn) {

        if (btn.getId() == R.id.btnToggleBookmarks) {
            showBookmarks = !showBookmarks;

            // Flipping the flag first lets ToggleWaypoints choose between adding the waypoint
            // markers and removing them.
            ToggleWaypoints();
        } else if (btn.getId() == R.id.btnColorLines) {
            // toggle
            showColorLines = !showColorLines;

            ImageView btnColorLines = (ImageView)btn;

            btnColorLines.setImageDrawable(getResources().getDrawable(showColorLines?R.drawable.blu_lines:R.drawable.color_lines));
            fV(R.id.legendaHolder).setVisibility(showColorLines?View.VISIBLE:View.INVISIBLE);

            // Redraws with the new colour mode; false skips reloading the bike picture and graph.
            // Because arrLocations is already loaded, the camera is not refitted.
            PopulateViewsForTrack(false);

        } else if (btn.getId() == R.id.btnVediInizio) {
            VaiInizio();
        } else if (btn.getId() == R.id.btnVediFine) {
            // In waypoint mode there is no end point, so this button reuses the start, which is
            // the waypoint itself.
            if(isOnTrackMode) {
                VaiFine();
            } else {
                VaiInizio();
            }
        } else if (btn.getId() == R.id.btnMapType) {
            SwitchMapView(btn.getId());
        } else if (btn.getId() == R.id.btnMore) {

            // Export requires a connection; with permission already granted the options open at
            // once, otherwise they open from onRequestPermissionsResult after the user grants it.
            if(isOnline()) {


                final String title = getString(R.string.rationale_storage_files);

                if(HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (ShouldShowExplanations(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ShowExplanationsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, title, TARGET_WRITE_STORAGE);
                    } else {
                        RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, TARGET_WRITE_STORAGE);
                    }
                } else {
                    MostraOpzioni();
                }

            } else {
                ShowOneButtonDialog(getString(R.string.dialog_connessione_internet_necessaria_nomap), getString(R.string.buttons_chiudi), DIALOG_CONNESSIONE_INTERNET_NECESSARIA);
            }

        } else if (btn.getId() == R.id.btnZoomIn) {
            mMap.animateCamera(CameraUpdateFactory.zoomIn());
        } else if (btn.getId() == R.id.btnZoomOut) {
            mMap.animateCamera(CameraUpdateFactory.zoomOut());
        } else if (btn.getId() == R.id.btnEdit) {
            // Hands result code 10 and the original intent back to the caller before closing; what
            // the caller does with it is decided there.
            setResult(10, getIntent());
            finish();
        } else if (btn.getId() == R.id.btnFullScreenToggle) {
            // Full screen hides both information panels but keeps the map controls; the button
            // icon shows the mode the next press switches to.
            showFullScreen = !showFullScreen;

            ImageView btnFullScreenToggle = (ImageView)btn;
            btnFullScreenToggle.setImageDrawable(getResources().getDrawable(showFullScreen?R.drawable.map_std_screen:R.drawable.map_full_screen));
            fV(R.id.layoutPartHolder).setVisibility(showFullScreen?View.INVISIBLE:View.VISIBLE);
            fV(R.id.screenshotPartHolder).setVisibility(showFullScreen?View.INVISIBLE:View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final int request = requestCode;

        if (permissions.length > 0 && (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (request == TARGET_WRITE_STORAGE) {
                MostraOpzioni();
            }
        }
    }

    /**
     * Probes the package manager for the package named below; NameNotFoundException is the only
     * signal of absence, so the method never throws for a missing app.
     */
    public boolean hasWhatsApp(){
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.whatsapp", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    protected void onMessageReceived(int messageId) {
        super.onMessageReceived(messageId);

        switch (messageId) {
            case DOSCREENSHOT:
                screenshotViewsVisible(true);
                captureMapScreen();
                break;
            case SNAPSHOT_READY:
                screenshotViewsVisible(false);
                switch(tipoScreenshot) {
                    case screenshot:
                        EsitoScreenshot(true);
                        break;
                    case mail:
                        EsitoPrepareEmail(true);
                        break;
                    case whatsapp:
                        EsitoPrepareWhatsapp(true);
                        break;
                    case facebook:
                        EsitoPrepareFacebook(true);
                        break;
                }
                break;
            case SNAPSHOT_ERROR:
                screenshotViewsVisible(false);
                switch(tipoScreenshot) {
                    case screenshot:
                        EsitoScreenshot(false);
                        break;
                    case mail:
                        EsitoPrepareEmail(false);
                        break;
                    case whatsapp:
                        EsitoPrepareWhatsapp(false);
                        break;
                    case facebook:
                        EsitoPrepareFacebook(false);
                        break;
                }
                break;
        }
    }

    /**
     * Updates the button icon, then either adds one waypoint marker per entry of arrWaypoints or
     * removes from the map every marker flagged as a waypoint. Start and stop flags are created
     * with isWaypoint false, so hiding never removes them. Each show adds new markers and new
     * wayMarkers entries.
     */
    private void ToggleWaypoints() {
        final ImageButton btnToggleBookmarks = (ImageButton)fV(R.id.btnToggleBookmarks);
        btnToggleBookmarks.setImageDrawable(getResources().getDrawable(showBookmarks?R.drawable.geotag_no:R.drawable.geotag));

        if(showBookmarks) {
            for(Waypoint wpt : arrWaypoints) {
                LoadPoiMarker(wpt,
                        new LatLng(wpt.getLocation().getLatitude(), wpt.getLocation().getLongitude()),
                        wpt.getName(),
                        getString(R.string.labelmap_altitude).toLowerCase() + " " + m_bikeSituation.GetConvertedElevationOnString(wpt.getLocation().getAltitude()) + " " + getLabelMtFeet(),
                        R.drawable.geotag_map, true);
            }
        } else {
            for (String key : wayMarkers.keySet()) {
                MarkerBean mb = wayMarkers.get(key);

                if(mb.isWaypoint()) {
                    mb.getMarker().remove();
                }
            }
        }


    }

    /**
     * Builds the options dialog with three actions: save a screenshot, e-mail it, or share it.
     * Each button dismisses the dialog first, logging any failure, and still starts its export, so
     * a failed dismiss does not block the action.
     */
    private void MostraOpzioni() {
        m_dial = new Dialog(this);
        m_dial.setCancelable(true);
        m_dial.setTitle(getString(R.string.label_opzioni));
        m_dial.setCanceledOnTouchOutside(true);
        m_dial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        m_dial.setContentView(R.layout.dialog_opzionitracciasumappa);
        m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelScreenshot), getString(R.string.label_screenshot));

        final ImageButton btnScreenshot = (ImageButton)m_dial.findViewById(R.id.btnScreenshot);
        btnScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    m_dial.dismiss();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);
                }

                // Starts the same ExportMapTask flow as the other two actions, with tipoScreenshot
                // set to screenshot.
                TakeScreenshot();
            }
        });

        m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelEmail), getString(R.string.label_email));

        final ImageButton btnEmail = (ImageButton)m_dial.findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);
                }

                PrepareEmail();
            }
        });

        m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelShare), getString(R.string.label_share));

        final ImageButton btnShare = (ImageButton)m_dial.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    m_dial.dismiss();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);
                }

                SharePicture();
            }
        });

        // ApplyDialogStyle is called after show so it acts on a dialog that is already displayed.
        m_dial.show();

        ApplyDialogStyle(m_dial);
    }

    /**
     * Builds "<id>_<cleaned name with spaces as underscores>_<suffix>.jpg". The value 2 is
     * GoogleMap.MAP_TYPE_SATELLITE and gives "sat"; every other type, including the hybrid view
     * set in onMapReady, gives "map". For example, id 12 on the hybrid view gives a name beginning
     * "12_" and ending "_map.jpg".
     */
    private void setFileName() {
        fileName = m_parametriPassati.getString(ID_TRACK) + "_" + MiscUtils.CleanFileName(m_parametriPassati.getString(NAME_TRACK)).replace(' ', '_') + "_" + (mMap.getMapType() == 2 ? "sat" : "map") + ".jpg";
    }

    /**
     * fileName must be set before the task runs, because captureMapScreen writes to it and the
     * Esito handlers later read the same value.
     */
    private void TakeScreenshot() {
        setFileName();

        m_window = this.getWindow();

        ExportMapTask task = new ExportMapTask();
        tipoScreenshot = EnumTipoScreenshot.screenshot;
        task.execute(0);
    }

    /**
     * On success the two-button dialog's confirm button leads to DialogPressedButtonOk, which
     * opens the saved image; on failure only a close button is shown.
     */
    private void EsitoScreenshot(boolean isOk) {
        if(isOk) {
            ShowTwoButtonsDialog(getString(R.string.dialog_screenshot_ok) + "\n\n" + StorageUtils.PUBLIC_IMAGES_FOLDER, getString(R.string.buttons_apri), getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_OK);
        } else {
            ShowOneButtonDialog(getString(R.string.dialog_screenshot_ko), getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_KO);
        }

    }

    private void PrepareEmail() {
        setFileName();

        m_window = this.getWindow();

        ExportMapTask task = new ExportMapTask();
        tipoScreenshot = EnumTipoScreenshot.mail;
        task.execute(0);
    }

    /**
     * Sharing goes through the same snapshot export, tagged facebook, so the picture exists on
     * disk before the share screen opens.
     */
    public void SharePicture() {
        PrepareFacebook();
    }

    private void PrepareWhatsapp() {
        setFileName();

        m_window = this.getWindow();

        ExportMapTask task = new ExportMapTask();
        tipoScreenshot = EnumTipoScreenshot.whatsapp;
        task.execute(0);

    }

    /**
     * Same sequence as TakeScreenshot; only the tipoScreenshot value differs, and it decides the
     * handler that runs after the capture.
     */
    private void PrepareFacebook() {
        setFileName();

        m_window = this.getWindow();

        ExportMapTask task = new ExportMapTask();
        tipoScreenshot = EnumTipoScreenshot.facebook;
        task.execute(0);

    }

    @Override
    public void DialogPressedButtonOk(int dialogId) {
        super.DialogPressedButtonOk(dialogId);

        if(dialogId == DIALOG_SCREENSHOT_OK) {
            MostraImmagine();
        }
    }

    private void EsitoPrepareEmail(boolean isOk) {
        if(isOk) {
            SpedisciEmail_Jpg();
        } else {
            ShowOneButtonDialog(getString(R.string.dialog_screenshot_ko), getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_KO);
        }
    }

    private void EsitoPrepareWhatsapp(boolean isOk) {
        if(isOk) {
            PubblicaSuWhatsapp();
        } else {
            ShowOneButtonDialog(getString(R.string.dialog_screenshot_ko), getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_KO);
        }
    }

    private void EsitoPrepareFacebook(boolean isOk) {
        if(isOk) {
            PubblicaSuFacebook();
        } else {
            ShowOneButtonDialog(getString(R.string.dialog_screenshot_ko), getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_KO);
        }
    }

    /**
     * Sends the saved JPEG with ACTION_SEND limited to the package named below and wrapped in a
     * chooser; the path is PUBLIC_IMAGES_FOLDER followed directly by fileName.
     */
    private void PubblicaSuWhatsapp() {
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("image/*");
        whatsappIntent.setPackage("com.whatsapp");

        whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(StorageUtils.PUBLIC_IMAGES_FOLDER + fileName)));
        startActivity(Intent.createChooser(whatsappIntent, "Share with"));
    }

    /**
     * Uses a local GpxUtils that shadows the field and rereads the track from the database to
     * build its description text. The share screen receives the title, the type "map", the image
     * path and that description; StartActivity is given both DialogShare and DialogSharePortrait
     * and decides which one opens.
     */
    private void PubblicaSuFacebook() {
        GpxUtils uti = new GpxUtils(new DBClass(getApplicationContext()));
        TrackDataBean t = uti.GetTrackData(Integer.valueOf(m_parametriPassati.getString(ID_TRACK)), m_bikeSituation, m_globals.getUnitSystem(), getApplicationContext());
        String trackDesc = uti.getTrackDescription(t, m_globals.getUnitSystem());

        Intent intentShare = new Intent(getApplicationContext(), DialogShare.class);
        intentShare.putExtra("Title", getString(R.string.dialog_title_condividi_su_facebook));
        intentShare.putExtra("share_type", "map");
        intentShare.putExtra("filePath", StorageUtils.PUBLIC_IMAGES_FOLDER + fileName);
        intentShare.putExtra("trackDesc", trackDesc);

        StartActivity(DialogShare.class, DialogSharePortrait.class, intentShare);
    }

    /**
     * Rereads the track and sends the saved JPEG as an attachment. The subject is "D - N" for
     * start date D and name N; when getDataInizio returns "-", the subject is just N.
     */
    private void SpedisciEmail_Jpg() {
        GpxUtils uti = new GpxUtils(new DBClass(getApplicationContext()));
        TrackDataBean t = uti.GetTrackData(Integer.valueOf(m_parametriPassati.getString(ID_TRACK)), m_bikeSituation, m_globals.getUnitSystem(), getApplicationContext());


        EmailAttachmentBean eab = new EmailAttachmentBean();
        eab.setContentType("image/jpeg");
        eab.setFilePath(StorageUtils.PUBLIC_IMAGES_FOLDER);
        eab.setFileName(fileName);

        String trackDesc = uti.getTrackDescription(t, m_globals.getUnitSystem());

        SendEmail((t.getDataInizio().equals("-")?"":t.getDataInizio() + " - ") + t.getNome(), trackDesc, eab);

    }

    /**
     * Logs an analytics event carrying the file name, then asks the system to open the saved file
     * as image/jpeg with ACTION_VIEW.
     */
    public void MostraImmagine() {

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("imageType", "map_v2_screenshot");
        articleParams.put("fileName", fileName);

        FlurryUtils.flurryOnEvent("zoom_image", articleParams);

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(StorageUtils.PUBLIC_IMAGES_FOLDER + fileName)), "image/jpeg");
        startActivity(intent);
    }

    /**
     * Animates to the start point without changing zoom, tilt or bearing.
     */
    private void VaiInizio() {
        CameraUpdate center=
                CameraUpdateFactory.newLatLng(startGP);

        mMap.animateCamera(center);
    }

    /**
     * Animates to the last recorded point, keeping the current zoom.
     */
    private void VaiFine() {

        CameraUpdate center =
                CameraUpdateFactory.newLatLng(endGP);

        mMap.animateCamera(center);
    }

    /**
     * Cycles hybrid, terrain, normal, hybrid. After each switch the icon names the type the next
     * press selects. Any type outside these three cases is left unchanged.
     */
    private void SwitchMapView(int id) {
        ImageButton btn = (ImageButton) fV(id);
        switch(mMap.getMapType()) {
            case GoogleMap.MAP_TYPE_NORMAL:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                btn.setImageDrawable(getResources().getDrawable(R.drawable.vismap_terrain));
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                btn.setImageDrawable(getResources().getDrawable(R.drawable.vismap_sat));
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                btn.setImageDrawable(getResources().getDrawable(R.drawable.vismap_2d));
                break;
        }
    }

    /**
     * Colour lines are on only when TRACK_COLOR is stored as "true". Bookmarks are on when
     * SHOW_BOOKMARKS is absent, or when it is stored as "true".
     */
    private void LoadTrackPreferences() {
        PreferencesUtils pu = new PreferencesUtils(getApplicationContext());
        showColorLines = pu.hasKey("TRACK_COLOR") && pu.getFromPreferences("TRACK_COLOR").equals("true");
        showBookmarks = !pu.hasKey("SHOW_BOOKMARKS") || (pu.hasKey("SHOW_BOOKMARKS") && pu.getFromPreferences("SHOW_BOOKMARKS").equals("true"));

    }

    /**
     * Stores both flags as "true" or "false" strings, matching the comparisons in
     * LoadTrackPreferences; BackButtonPressed is its only caller here.
     */
    private void SaveTrackPreferences() {
        PreferencesUtils pu = new PreferencesUtils(getApplicationContext());
        pu.setInPreferences("TRACK_COLOR", showColorLines?"true":"false");
        pu.setInPreferences("SHOW_BOOKMARKS", showBookmarks?"true":"false");
    }

    private void setImageButtonDrawable(int id, int drawable) {
        ((ImageButton) findViewById(id)).setImageDrawable(getResources().getDrawable(drawable));
    }



    @Override
    public boolean BackButtonPressed() {
        // Saves the view preferences before finishing and returns true after the activity is
        // closed.
        super.BackButtonPressed();
        SaveTrackPreferences();
        finish();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opening the analytics session is wrapped so that a failure is only logged and does not
        // stop the screen from starting.
        try {
            FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
        } catch (Exception exc) {
            exc.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), exc);
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The event name gains the suffix "Portrait" only when m_isPortrait is true at this point.
        FlurryAgent.onEvent("VediTracciaSuMappaV2" + (m_isPortrait ? "Portrait" : ""), null);

        // Replaces the process-wide default handler for uncaught exceptions on every thread, not
        // only on this activity's thread.
        Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler(getApplicationContext()));

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // The waypoint layout is chosen from the same extra that later selects waypoint mode, so
        // layout and mode stay consistent.
        if(m_parametriPassati.getString(ID_WAYPOINT) != null) {
            setContentView(R.layout.mappa_waypoint_v2);
        } else {
            setContentView(R.layout.mappa_v2);
        }

        // Preferences must be loaded before the map is drawn, because PopulateViewsForTrack and
        // SetLayout read both flags.
        LoadTrackPreferences();
        CaricaDati();

        m_lu.setFont(getApplicationContext(), (ViewGroup) fV(R.id.mainLayout), mFont);

    }

    /**
     * Records the storage permission state, schedules the Play Services check and creates the data
     * helper. The check is a Runnable on the main-thread Handler, so it runs only after this
     * method returns and uti is already set when the map is drawn.
     */
    private void CaricaDati() {


        IS_MISSING_WRITE_PERMISSION = HasMissingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // postAtTime takes an absolute uptime; 500 ms of uptime is already past, so the check runs
        // as soon as the message queue reaches it.
        mHandlerCheckGoogleServicesAvailability.postAtTime(checkAvailabilityOfGoogleServices, 500);

        uti = new GpxUtils(new DBClass(getApplicationContext()));
    }

    private Handler mHandlerCheckGoogleServicesAvailability = new Handler();
    /**
     * After running, removeCallbacks drops any further pending posts of this same Runnable, so one
     * check runs per scheduling burst.
     */
    private Runnable checkAvailabilityOfGoogleServices = new Runnable() {
        public void run() {
            CheckGoogleServicesPresence();

            mHandlerCheckGoogleServicesAvailability.removeCallbacks(checkAvailabilityOfGoogleServices);
        }
    };

    /**
     * Only SUCCESS reveals the map and button layouts and requests the map. The four listed
     * failures show the Play Services error dialog with DIALOG_ASK_DOWNLOAD_GOOGLE_SERVICES as
     * request code. Any other result code does nothing.
     */
    private void CheckGoogleServicesPresence() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( getApplicationContext());


        // Only SUCCESS shows the map views and requests the map. For the error codes listed, the
        // dialog is built and shown.
        switch(resultCode) {
            case ConnectionResult.SUCCESS:
                fV(R.id.mapLayout).setVisibility(View.VISIBLE);
                fV(R.id.buttonLayout).setVisibility(View.VISIBLE);
                fV(R.id.layoutZoomButtons).setVisibility(View.VISIBLE);
                PaintOnMap();
                break;
            case ConnectionResult.SERVICE_INVALID:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_MISSING:

                GooglePlayServicesUtil.getErrorDialog(resultCode,this, DIALOG_ASK_DOWNLOAD_GOOGLE_SERVICES).show();
                break;
        }

    }

    /**
     * getMapAsync delivers the map to onMapReady on this activity.
     */
    private void PaintOnMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Sets the tilt bar's maximum from the current zoom, or 15 when no map or camera is available
     * yet. It then binds the listener and finally sets the stored progress. Setting progress after
     * binding means that, when the value differs from the bar's current one, the listener fires
     * and re-applies the stored tilt; a value above the maximum is clamped by SeekBar.
     */
    private void Attach3DSeekbarEvent(){
        final SeekBar seekBar = (SeekBar) fV(R.id.seekBarTilt);
        if (seekBar == null) return;

        if(mMap!=null && mMap.getCameraPosition()!=null) {
            seekBar.setMax((int) MapUtils.getMaximumTilt(mMap.getCameraPosition().zoom));
        } else {
            seekBar.setMax(15);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

                if (mMap != null) {
                    currentSeekValue = progress;
                    // Only the tilt changes; target, bearing and zoom are copied from the current
                    // camera, and the progress value is used directly as the tilt in degrees.
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(mMap.getCameraPosition().target).bearing(mMap.getCameraPosition().bearing).zoom(mMap.getCameraPosition().zoom)
                            .tilt(progress).build()));
                }
            }
        });
        seekBar.setProgress(currentSeekValue);
    }

    /**
     * Track state shared between drawing and navigation. arrLocations stays null until the first
     * draw, and that is what triggers the one-time camera fit. startGP and endGP back the start
     * and end buttons; GeoPoint is assigned only in LoadWaypoint.
     */
    LatLng GeoPoint = null;
    ArrayList<Location> arrLocations = null;
    ArrayList<SegmentBean> arrSegments = null;
    LatLng startGP;
    LatLng endGP;

    /**
     * Rebuilds the whole overlay. mMap.clear removes all markers and polylines, but wayMarkers
     * keeps its earlier entries. Consecutive locations are walked in pairs, summing distance and
     * climb or descent. A new polyline and SegmentBean start whenever the chosen colour changes.
     * Start and stop flags are then added, the waypoints are reloaded and SetLayout is applied.
     */
    private void PopulateViewsForTrack(boolean loadScreenshotView) {

        mMap.clear();

        // Locations are read and the camera is fitted only on the first call, so toggling colour
        // lines neither reloads the data nor moves the view.
        if (arrLocations == null) {

            arrLocations = uti.getLocationsArray(id_track);
            LatLng maxmaxLatLng = new LatLng(dataBean.getMaxLatitude(), dataBean.getMinLongitude());
            LatLng maxminLatLng = new LatLng(dataBean.getMinLatitude(), dataBean.getMinLongitude());
            LatLng minmaxLatLng = new LatLng(dataBean.getMaxLatitude(), dataBean.getMaxLongitude());
            LatLng minminLatLng = new LatLng(dataBean.getMinLatitude(), dataBean.getMaxLongitude());

            // The four corners combine the extreme latitudes and longitudes, so the bounds equal
            // the track's bounding box; the camera fits it with 50 px of padding.
            LatLngBounds boundsTrack = new LatLngBounds.Builder()
                    .include(maxmaxLatLng)
                    .include(maxminLatLng)
                    .include(minmaxLatLng)
                    .include(minminLatLng)
                    .build();

            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsTrack, 50));
        }

        MapTrackUtils.EnumDirection lastDirection = MapTrackUtils.EnumDirection.none;

        PolylineOptions polylineOptions = new PolylineOptions();

        MapTrackUtils mtu = new MapTrackUtils(getResources());

        if(arrSegments != null) {
            arrSegments.clear();
        } else {
            arrSegments = new ArrayList<SegmentBean>();
        }

        // -1 means no colour has been chosen yet, so the first step starts a polyline without
        // closing a previous one.
        int col = -1;

        float segmentDist = 0;
        float segmentElevPos = 0;
        float segmentElevNeg = 0;

        // Starts at 1 so every step pairs the previous point with the current one. With fewer than
        // two locations no polyline is drawn; the start and end markers are placed from index 0
        // and size-1 only when there is at least one location.
        for (int i = 1; i<arrLocations.size(); i++) {



            Location locStart = arrLocations.get(i-1);
            Location locEnd = arrLocations.get(i);

            // Location.distanceTo returns metres, so segment distances are in metres; ShowSegments
            // compares them against 1000.
            segmentDist += locStart.distanceTo(locEnd);


            double startAlt = locStart.getAltitude();
            double endAlt = locEnd.getAltitude();
            // Equal altitudes fall into the positive branch but add zero; descent is kept as a
            // positive amount.
            if (startAlt > endAlt) {
                segmentElevNeg += Math.abs(endAlt - startAlt);
            } else {
                segmentElevPos += Math.abs(endAlt - startAlt);
            }

            MapTrackUtilsBean mtub = null;
            // With colour lines off, every step is blue with no direction, so the whole track
            // becomes a single polyline and a single SegmentBean.
            if(showColorLines) {
                mtub = mtu.getColor(lastDirection, endAlt, startAlt);
            } else {
                mtub = new MapTrackUtilsBean();
                mtub.setColor(Color.BLUE);
                mtub.setDirection(MapTrackUtils.EnumDirection.none);
            }

            // The direction is passed back into the next getColor call, so each step's colour can
            // depend on the previous step.
            lastDirection = mtub.getDirection();

            if(col != mtub.getColor()) {

                // Closes the current run: its first and last points become the segment's ends, it
                // is drawn in the old colour, and the accumulators restart. Example with colours
                // A, A, B over points p0 to p3: the first line holds p0,p1,p1,p2 in colour A, and
                // the next line starts with p2,p3.
                if(col != -1) {

                    LatLng start = polylineOptions.getPoints().get(0);
                    LatLng end = polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1);

                    SegmentBean sb = new SegmentBean();
                    sb.setName(getString(R.string.label_segment) + " ");
                    sb.setStart(start);
                    sb.setEnd(end);
                    sb.setDistance(segmentDist);
                    sb.setElevNeg(segmentElevNeg);
                    sb.setElevPlus(segmentElevPos);


                    arrSegments.add(sb);


                    mMap.addPolyline(new PolylineOptions().addAll(polylineOptions.getPoints()).color(col).geodesic(true).width(LINE_WIDTH_ON_MAP));

                    polylineOptions = new PolylineOptions();

                    segmentDist = 0;
                    segmentElevPos = 0;
                    segmentElevNeg = 0;


                }

                col = mtub.getColor();
            }

            // Each step appends both endpoints, so interior points appear twice within a polyline,
            // and consecutive polylines meet at their shared point.
            polylineOptions.add(new LatLng(locStart.getLatitude(), locStart.getLongitude()),
                    new LatLng(locEnd.getLatitude(), locEnd.getLongitude()));

        }

        // Flushes the last open run; with fewer than two locations no step runs and nothing is
        // drawn here.
        if(polylineOptions.getPoints().size() > 0) {

            LatLng start = polylineOptions.getPoints().get(0);
            LatLng end = polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1);

            SegmentBean sb = new SegmentBean();
            sb.setName(getString(R.string.label_segment) + " ");
            sb.setStart(start);
            sb.setEnd(end);
            sb.setDistance(segmentDist);
            sb.setElevNeg(segmentElevNeg);
            sb.setElevPlus(segmentElevPos);

            arrSegments.add(sb);


            mMap.addPolyline(new PolylineOptions().addAll(polylineOptions.getPoints()).color(col).geodesic(true).width(LINE_WIDTH_ON_MAP));
           }

        // Start and stop flags are added with isWaypoint false, so the bookmark toggle never
        // removes them. With one location both flags sit on the same point.
        if (!arrLocations.isEmpty()) {
            startGP = new LatLng(arrLocations.get(0).getLatitude(), arrLocations.get(0).getLongitude());
            Waypoint wptStart = new Waypoint();
            wptStart.setName("Start");
            wptStart.setLocation(arrLocations.get(0));
            LoadPoiMarker(wptStart, startGP, wptStart.getName(), getString(R.string.label_ora_inizio) + " " + GpxUtils.getStringTime(arrLocations.get(0).getTime()), R.drawable.green_flag_128, false);

            endGP = new LatLng(arrLocations.get(arrLocations.size() - 1).getLatitude(), arrLocations.get(arrLocations.size() - 1).getLongitude());
            Waypoint wptEnd = new Waypoint();
            wptEnd.setName("Stop");
            wptEnd.setLocation(arrLocations.get(arrLocations.size() - 1));
            LoadPoiMarker(wptEnd, endGP, wptEnd.getName(), getString(R.string.label_ora_fine) + " " + GpxUtils.getStringTime(arrLocations.get(arrLocations.size() - 1).getTime()), R.drawable.chequered_flag_128, false);
        }

        // Reloaded after mMap.clear, and SetLayout may redraw the waypoint markers from this list
        // through ToggleWaypoints.
        arrWaypoints = uti.getWaypointsArray(getResources(), id_track);

        SetLayout(loadScreenshotView);

        m_lu.TextView_SetText(fV(R.id.label_discesa), percdiscesa + "% " + getString(R.string.label_discesa));
        m_lu.TextView_SetText(fV(R.id.label_pianura), percpianura + "% " + getString(R.string.label_pianura));
        m_lu.TextView_SetText(fV(R.id.label_salita), percsalita + "% " + getString(R.string.label_salita));
    }

    /**
     * Applies the mode-specific controls and texts. Any exception is logged and the method retries
     * once after sleeping one second on the calling thread. tryAgain returns to true only after a
     * successful run, so after a failed retry the next failure is not retried.
     */
    private void SetLayout(boolean loadGraph) {
        try {
            String subName = "";

            if(isOnTrackMode) {

                // A screen opened with FROM_RECORDER hides the edit button.
                if (m_parametriPassati.getString(FROM_RECORDER) != null) {
                    fV(R.id.btnEdit).setVisibility(View.INVISIBLE);
                }

                setImageButtonDrawable(R.id.btnColorLines, showColorLines?R.drawable.blu_lines:R.drawable.color_lines);
                setImageButtonDrawable(R.id.btnToggleBookmarks, showBookmarks?R.drawable.geotag_no:R.drawable.geotag);

                fV(R.id.legendaHolder).setVisibility(showColorLines?View.VISIBLE:View.INVISIBLE);


                String tmp = dataBean.getDescOwner();

                // Drops the text after the last space, then removes the bracketed label built from
                // label_venduta with its spaces removed. For example, "MyBike [ Sold ] 3" with
                // label "Sold" becomes "MyBike". A value with no space makes substring throw,
                // which lands in the catch below.
                String s =  tmp.substring(0, tmp.lastIndexOf(" "));
                s = s.replace("[ " + getString(R.string.label_venduta).replace(" ", "") + " ]", "").trim();

                m_lu.TextView_SetText(fV(R.id.txtBici), s);

                // The title is prefixed with the formatted date of the first fix only when that
                // fix has a positive time.
                m_lu.TextView_SetText(fV(R.id.txtTraccia), (!arrLocations.isEmpty() && arrLocations.get(0).getTime() > 0 ? (GpxUtils.getStringDate(arrLocations.get(0).getTime()) + " - ") : subName) + m_parametriPassati.getString(NAME_TRACK));

                m_lu.TextView_SetText(fV(R.id.labelTrackName), (!arrLocations.isEmpty() && arrLocations.get(0).getTime() > 0 ? (GpxUtils.getStringDate(arrLocations.get(0).getTime()) + " - ") : subName) + m_parametriPassati.getString(NAME_TRACK));



                // With no waypoints the toggle button is hidden. Otherwise ToggleWaypoints applies
                // the current flag, drawing the markers again after mMap.clear, or only removing
                // when the flag is off.
                if (arrWaypoints.isEmpty()) {
                    fV(R.id.btnToggleBookmarks).setVisibility(View.INVISIBLE);
                } else {
                    ToggleWaypoints();
                }

                if (loadGraph) {
                   LoadScreenShotPart();
                }

                // Sets the icon again after LoadScreenShotPart, so the bookmark button matches
                // showBookmarks once the panels are loaded.
                final ImageButton btnToggleBookmarks = (ImageButton) fV(R.id.btnToggleBookmarks);
                btnToggleBookmarks.setImageDrawable(getResources().getDrawable(showBookmarks?R.drawable.geotag_no:R.drawable.geotag));

            } else {
                // Waypoint mode hides every track-only control and the graph panels, and reuses
                // btnVediFine with the geotag icon as the "go to point" button.
                m_lu.TextView_SetText(fV(R.id.txtBici), getString(R.string.label_waypoint));

                m_lu.TextView_SetText(fV(R.id.txtTraccia), m_parametriPassati.getString(NAME_TRACK));

                fV(R.id.btnToggleBookmarks).setVisibility(View.INVISIBLE);
                fV(R.id.btnVediInizio).setVisibility(View.INVISIBLE);


                fV(R.id.btnColorLines).setVisibility(View.INVISIBLE);

                fV(R.id.btnMore).setVisibility(View.INVISIBLE);

                fV(R.id.btnEdit).setVisibility(View.INVISIBLE);

                ImageButton btn = (ImageButton) fV(R.id.btnVediFine);
                btn.setImageDrawable(getResources().getDrawable(R.drawable.geotag));

                fV(R.id.graphHolder).setVisibility(View.GONE);
                fV(R.id.screenshotPartHolder).setVisibility(View.GONE);

                fV(R.id.legendaHolder).setVisibility(View.INVISIBLE);


            }

            tryAgain = true;
        } catch (Exception exc) {
            exc.printStackTrace();

            SuperExceptionHandler.LogException(getApplicationContext(), exc);

            if(tryAgain) {
                tryAgain = false;

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), e);
                }

                SetLayout(loadGraph);
            }

        }
    }

    /**
     * Adds numbered start and stop flags for each segment longer than 1000 m. The count advances
     * only for qualifying segments: segments of 800, 1500 and 2000 m get numbers 1 and 2. Both
     * labels use the time of the last recorded location.
     */
    private void ShowSegments() {

        int cnt = 0;
        for (int i = 0; i<arrSegments.size(); i++) {
            SegmentBean sb = arrSegments.get(i);



            if(sb.getDistance() > 1000) {
                cnt ++;

                Waypoint wptStart = new Waypoint();
                wptStart.setName(sb.getName() + cnt +" - Start");
                Location startLocation = new Location("BikeActivity");
                startLocation.setLatitude(sb.getStart().latitude);
                startLocation.setLongitude(sb.getStart().longitude);
                wptStart.setLocation(startLocation);
                LoadPoiMarker(wptStart, sb.getStart(), wptStart.getName(), getString(R.string.label_ora_inizio) + " " + GpxUtils.getStringTime(arrLocations.get(arrLocations.size() - 1).getTime()), R.drawable.segment_flag, false);

                Waypoint wptEnd = new Waypoint();
                wptEnd.setName(sb.getName() + cnt +" - Stop");
                Location endLocation = new Location("BikeActivity");
                endLocation.setLatitude(sb.getStart().latitude);
                endLocation.setLongitude(sb.getStart().longitude);
                wptEnd.setLocation(endLocation);
                LoadPoiMarker(wptEnd, sb.getEnd(), wptEnd.getName(), getString(R.string.label_ora_fine) + " " + GpxUtils.getStringTime(arrLocations.get(arrLocations.size() - 1).getTime()), R.drawable.segment_flag, false);

            }
        }

    }

    /**
     * Fills the screenshot panel. If the bike has a non-empty stored photo, the rounded thumbnail
     * is loaded from the thumbs folder; a missing row or a decoding failure falls back to an icon
     * chosen by bike type. The elevation graph is then drawn, the database is closed in finally,
     * and the mileage, duration and gain extras are shown as given.
     */
    private void LoadScreenShotPart() {
        DBClass db = uti.getDb();
        db.OpenDb();
        try {

            ImageView ivPicBici = (ImageView)fV(R.id.bikePic);

            boolean isLoad = false;

            if(ivPicBici != null) {
                // This query only tests whether a photo row exists; the image shown is read from
                // the thumbnail file built below.
                ArrayList<Hashtable<String,String>> ht = db.ExecuteQuery("select 1 from FotoBici where ifnull(base64,'') <> '' and id_bici = " + dataBean.getIdOwner());
                if (ht.size() > 0) {
                    isLoad = true;
                }
            }



            if (isLoad) {
                System.gc();
                String fileMidi = LibProjectConstants.FOLDER_SDCARD(getApplicationContext()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/" + dataBean.getIdOwner() + "/" + dataBean.getIdOwner() + "_midi.jpg";

                try {
                    ImageUtils iu = new ImageUtils(getApplicationContext());
                    Bitmap btMidi = iu.FileToNonScaledRoundedBitmap(getApplicationContext(), fileMidi);
                    m_weakBit = new WeakReference<Bitmap>(btMidi);
                    ivPicBici.setImageBitmap(m_weakBit.get());
                } catch (Exception exc) {
                    isLoad = false;
                }

            }

            if(!isLoad) {
                if(ivPicBici != null) {
                    // get(0) assumes the bike row exists; an empty result throws into the outer
                    // catch, which also skips the graph.
                    Hashtable<String, String> ht = db.ExecuteQuery("select id_tipologia from ParcoBici where id_bici = " + dataBean.getIdOwner()).get(0);

                    String idTypeBici = ht.get("id_tipologia");
                    // Type "1" and type "2" each map to their own icon; any other value, including
                    // an unknown one, gets the third icon.
                    if (idTypeBici.equals("1")) {
                        //Corsa
                        ivPicBici.setImageDrawable(getResources().getDrawable(R.drawable.corsa));
                    } else if (idTypeBici.equals("2")) {
                        //MtbFront
                        ivPicBici.setImageDrawable(getResources().getDrawable(R.drawable.mountainfront));
                    } else {
                        //MtbFull
                        ivPicBici.setImageDrawable(getResources().getDrawable(R.drawable.mountainfull));
                    }
                }

            }

            m_lu.ShowGraph(db, id_track, (LinearLayout) fV(R.id.graphHolder));
        }
        catch (Exception exc) {
            exc.printStackTrace();
            SuperExceptionHandler.LogException(getApplicationContext(), exc);
        } finally {
            db.CloseDb();
        }

        m_lu.TextView_SetText(fV(R.id.labelMileage), m_parametriPassati.getString(MILEAGE));
        m_lu.TextView_SetText(fV(R.id.labelDuration), m_parametriPassati.getString(DURATION));
        m_lu.TextView_SetText(fV(R.id.labelElevGain), m_parametriPassati.getString(GAIN));
    }

    /**
     * The layout is applied first, hiding the track-only controls, before the marker and camera
     * are set.
     */
    private void PopulateViewsForWaypoint() {
       SetLayout(false);

        LoadWaypoint();
    }



    /**
     * Places the single marker and centres on it at zoom 15. isLandscape starts false and only
     * onConfigurationChanged updates it, so the detailed text appears only after an orientation
     * change to landscape. It joins name, optional description, DMS latitude, longitude and
     * converted altitude with "<br>" pairs.
     */
    private void LoadWaypoint() {
        Waypoint wpt = uti.getWaypoint(getResources(), id_wpt);

        GeoPoint = null;
        LatLng ll = new LatLng(wpt.getLocation().getLatitude(), wpt.getLocation().getLongitude());

        startGP = ll;
        GeoPoint = startGP;

        mMap.moveCamera(CameraUpdateFactory.newLatLng(startGP));
        mMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        LoadPoiMarker(wpt, startGP, wpt.getName(), getString(R.string.labelmap_altitude).toLowerCase() + " " + m_bikeSituation.GetConvertedElevationOnString(wpt.getLocation().getAltitude()) + " " + getLabelMtFeet(), R.drawable.geotag_map, true);

        if (isLandscape) {
            String s = "";

            s = m_parametriPassati.getString(NAME_TRACK) + "<br>" + "<br>";

            if (!wpt.getDescription().equals("")) {
                s += wpt.getDescription() + "<br>" + "<br>";
            }

            s += LibGPSUtils.DegreesToDMS(wpt.getLocation().getLatitude());
            s += "<br>" + "<br>";

            s += LibGPSUtils.DegreesToDMS(wpt.getLocation().getLongitude());
            s += "<br>" + "<br>";

            s += m_bikeSituation.GetConvertedElevationOnString(wpt.getLocation().getAltitude());

            m_lu.TextView_SetText(fV(R.id.txtTraccia), s);

        }
    }

    /**
     * Adds the marker, then stores a MarkerBean with the point's display strings so
     * onInfoWindowClick can show them. The time text is "-" when the location has no positive
     * timestamp. isWaypoint marks the markers that ToggleWaypoints may remove.
     */
    private void LoadPoiMarker(Waypoint wpt, LatLng voPoint, String title, String msg, int drawableResource, boolean isWaypoint) {
        MarkerOptions myItem = new MarkerOptions()
                .position(voPoint)
                .title(title)
                .snippet(msg)
                .icon(BitmapDescriptorFactory.fromResource(drawableResource));

        Marker m = mMap.addMarker(myItem);

        LibPOIBean pb = new LibPOIBean();
        pb.setDateTime((wpt.getLocation().getTime() > 0) ? (getString(R.string.label_time) + " " + GpxUtils.getStringTime(wpt.getLocation().getTime())) : "-");
        pb.setLatitude(getString(R.string.labelmap_latitude).toLowerCase() + " " + LibGPSUtils.DegreesToDMS(wpt.getLocation().getLatitude()));
        pb.setLongitude(getString(R.string.labelmap_longitude).toLowerCase() + " " + LibGPSUtils.DegreesToDMS(wpt.getLocation().getLongitude()));
        pb.setAltitude(getString(R.string.labelmap_altitude).toLowerCase() + " " + m_bikeSituation.GetConvertedElevationOnString(wpt.getLocation().getAltitude()) + " " + getLabelMtFeet());

        MarkerBean mb = new MarkerBean();
        mb.setMarker(m);
        mb.setPoiBean(pb);
        mb.setCmt(wpt.getComment());
        mb.setDesc(wpt.getDescription());
        mb.setName(wpt.getName());
        mb.setSym(wpt.getSymbol());
        mb.setWaypoint(isWaypoint);
        mb.setLocation(wpt.getLocation());

        // The key is the marker's id, which is unique per added marker, so each call creates its
        // own entry.
        wayMarkers.put(m.getId(), mb);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        final LinearLayout mainLayout = (LinearLayout)fV(R.id.screenshotPartHolder);
        mainLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.include_mappa_screenshot_part, mainLayout);

        final LinearLayout el = (LinearLayout)fV(R.id.layoutPartHolder);
        el.removeAllViews();

        if (m_parametriPassati.getString(ID_WAYPOINT) != null) {
            inflater.inflate(R.layout.include_mappa_waypoint_layoutpart, el);
        } else {
            inflater.inflate(R.layout.include_mappa_layoutpart, el);
        }

        SetLayout(true);

        m_lu.setFont(getApplicationContext(), (ViewGroup) fV(R.id.mainLayout), mFont);

        m_lu.TextView_SetText(fV(R.id.label_discesa), percdiscesa + "% " + getString(R.string.label_discesa));
        m_lu.TextView_SetText(fV(R.id.label_pianura), percpianura + "% " + getString(R.string.label_pianura));
        m_lu.TextView_SetText(fV(R.id.label_salita), percsalita + "% " + getString(R.string.label_salita));

        Attach3DSeekbarEvent();
    }



    /**
     * Only the Play Services request code is handled, by rerunning the whole availability check
     * and data setup in CaricaDati.
     */
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == DIALOG_ASK_DOWNLOAD_GOOGLE_SERVICES) {
            CaricaDati();
        }
    }

    /**
     * Set by setFileName before every export and read by the capture and every handler that opens,
     * mails or shares the file.
     */
    String fileName = "";

    /**
     * True hides the map controls and false shows them again; the export calls it around the
     * snapshot.
     */
    private void screenshotViewsVisible(boolean hide) {

        if(hide) {
            fV(R.id.buttonLayout).setVisibility(View.INVISIBLE);
            fV(R.id.layoutZoomButtons).setVisibility(View.INVISIBLE);
            fV(R.id.btnFullScreenToggle).setVisibility(View.INVISIBLE);
            fV(R.id.layoutTiltContainer).setVisibility(View.INVISIBLE);
        } else {
            fV(R.id.buttonLayout).setVisibility(View.VISIBLE);
            fV(R.id.layoutZoomButtons).setVisibility(View.VISIBLE);
            fV(R.id.btnFullScreenToggle).setVisibility(View.VISIBLE);
            fV(R.id.layoutTiltContainer).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The background step only posts DOSCREENSHOT and returns; the capture itself runs when
     * onMessageReceived handles that message, and onPostExecute does nothing.
     */
    public class ExportMapTask extends AsyncTask<Integer, Integer, Boolean> {


        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected Boolean doInBackground(Integer... id) {

            PostMessage(DOSCREENSHOT);

            return true;
        }


    }

    /**
     * Asks the map for a snapshot, then draws the map bitmap first and the drawing cache of
     * mainLayout over it at 0,0. The result, sized and configured like the cached layout image, is
     * written as fileName, and the outcome is posted as SNAPSHOT_READY or SNAPSHOT_ERROR.
     */
    public void captureMapScreen() {
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {

                try {
                    View layout = fV(R.id.mainLayout);

                    layout.setDrawingCacheEnabled(true);

                    Bitmap bitmap = layout.getDrawingCache();
                    Bitmap screenshot = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());


                    Canvas c = new Canvas(screenshot);
                    c.drawBitmap(snapshot, new Matrix(), null);
                    c.drawBitmap(bitmap, 0, 0, null);


                    new LibImageUtils().BitmapToDisk(screenshot, StorageUtils.PUBLIC_IMAGES_FOLDER, fileName);

                    // The drawing cache is turned off and all three bitmaps are recycled only
                    // after the file write has returned.
                    layout.setDrawingCacheEnabled(false);

                    screenshot.recycle();
                    bitmap.recycle();
                    snapshot.recycle();


                    PostMessage(SNAPSHOT_READY);

                } catch (Exception exc) {
                    exc.printStackTrace();
                    SuperExceptionHandler.LogException(getApplicationContext(), exc);

                    PostMessage(SNAPSHOT_ERROR);
                }
            }
        };

        mMap.snapshot(callback);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        for (String key : wayMarkers.keySet()) {
            MarkerBean mb = wayMarkers.get(key);

            if(marker.equals(mb.getMarker())) {
                ShowInfoWindowDialog(mb);
                break;
            }
        }

    }

    /**
     * Whole-number percentages of downhill, flat and uphill distance, shown as "N% label" in
     * PopulateViewsForTrack and onConfigurationChanged.
     */
    long percsalita = 0;
    long percpianura = 0;
    long percdiscesa = 0;

    /**
     * Allows SetLayout one delayed retry after a failure; it is reset to true after each
     * successful run.
     */
    private boolean tryAgain = true;

    /**
     * Export targets; each value is routed to its own Esito handler in onMessageReceived.
     */
    enum EnumTipoScreenshot {
        screenshot,
        mail,
        facebook,
        whatsapp;
    }

}
