/*
 * Shows either a recorded track or a single waypoint on a Google MapView, depending on which id
 * the launching extras carry, and exports the current screen as a JPEG for viewing, email or
 * Facebook sharing. onCreate calls CaricaDati, which loads points from the database through
 * GpxUtils. It then builds or re-attaches the map through PopulateViewsForTrack or
 * PopulateViewsForWaypoint, which add path, flag and waypoint overlays. Each export starts an
 * ExportMapTask, whose background thread posts messages to mHandler; HandlerExtension passes them
 * to HandleMessage.PostMessage, and the interface registered in CaricaDati routes them to
 * _handleMessage on the main thread. setFileName must run before each task, because the save step
 * and every follow-up action read fileName.
 */
package it.obvaria.bikeactivitylib.tracce;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.CustomMapActivity;
import it.obvaria.bikeactivitylib.beans.EmailAttachmentBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.dialogs.DialogFacebookShareMap;
import it.obvaria.bikeactivitylib.interfaces.TaskEnded;
import it.obvaria.bikeactivitylib.utils.FlurryUtils;
import it.obvaria.bikeactivitylib.utils.GpxUtils;
import it.obvaria.bikeactivitylib.utils.ImageUtils;
import it.obvaria.bikeactivitylib.utils.MiscUtils;
import it.obvaria.bikeactivitylib.utils.SignedAppUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.bikeactivitylib.utils.SuperExceptionHandler;
import it.obvaria.gpslib.beans.LibPOIBean;
import it.obvaria.gpslib.beans.TrackDataBean;
import it.obvaria.gpslib.beans.Waypoint;
import it.obvaria.gpslib.interfaces.HandleMessageInterface;
import it.obvaria.gpslib.mapv1.LibCustomOverlayItem;
import it.obvaria.gpslib.mapv1.LibDirectionPathOverlay;
import it.obvaria.gpslib.mapv1.LibMappaPOIOverlay;
import it.obvaria.gpslib.utils.HandleMessage;
import it.obvaria.gpslib.utils.LibGPSUtils;
import it.obvaria.gpslib.utils.LibImageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class VediTracciaSuMappa extends CustomMapActivity {

	/**
	 * Keys for the extras read through m_parametriPassati. CaricaDati checks ID_TRACK before
	 * ID_WAYPOINT, so ID_TRACK wins when both are present.
	 */
	public static final String DESC_BIKE = "DescBike";
	public static final String ID_TRACK = "IdTrack";
	public static final String ID_WAYPOINT = "IdWpt";
	public static final String NAME_TRACK = "NameTrack";

	/**
	 * ID_BIKE is concatenated into the bike photo and bike type SQL queries. MILEAGE, DURATION and
	 * GAIN are shown unchanged as preformatted text.
	 */
	public static final String ID_BIKE = "ID_BIKE";
	public static final String MILEAGE = "MILEAGE";
	public static final String DURATION = "DURATION";
	public static final String GAIN = "GAIN";

	/**
	 * Any non-null value for this extra hides the edit button, but only in track mode.
	 */
	public static final String FROM_RECORDER = "FromRecorder";

	/**
	 * Created once, on the first populate call, and kept across configuration changes. Later
	 * populate calls only detach it from its old parent and add it to the new mapHolder, so its
	 * overlays survive a rotation.
	 */
	public MapView myMapView = null;
	LinearLayout mapHolder = null;

	/**
	 * The bike picture is held only weakly, so the ImageView is what keeps the bitmap reachable.
	 */
	private WeakReference<Bitmap> m_weakBit = null;

	MapController myMC = null;
	/**
	 * This field shares its name with the GeoPoint type. In a `new GeoPoint(...)` expression Java
	 * still resolves the name to the class. The field holds the centre set by LoadWaypoint and
	 * CaricaTraccia.
	 */
	GeoPoint GeoPoint = null;
	GpxUtils uti = null;
	String id_track = "";
	String id_wpt = "";
	/**
	 * Track points in recorded order: index 0 gives startGP and the last index gives endGP.
	 * PopulateViewsForTrack and CaricaTraccia read element 0, so this list must not be empty in
	 * track mode.
	 */
	ArrayList<Location> arrLocations = null;
	public boolean m_isPortrait = false;

	/**
	 * Chooses which populate method runs after a configuration change, and where btnVediFine
	 * animates to.
	 */
	public boolean isOnTrackMode = true;

	// start e end point
	private static final int ITEM_START = 1;
	/**
	 * MAP_CreaPuntoInMappa switches on the literal values 1, 2 and 3, so these constants must keep
	 * those values.
	 */
	private static final int ITEM_END = 2;
	private static final int ITEM_POI = 3;
	GeoPoint startGP;
	GeoPoint endGP;

	/**
	 * True means waypoint overlays are on the map. It starts true, so the first ToggleWaypoints
	 * call in PopulateViewsForTrack loads and draws them.
	 */
	private boolean showBookmarks = true;

	/**
	 * Built by setFileName from the track id, the cleaned track name with spaces turned to
	 * underscores, and the map mode. For id "42", name "Giro lago" and satellite view, this gives
	 * "42_Giro_lago_sat.jpg", provided CleanFileName keeps that name unchanged.
	 */
	String fileName = "";

	// logiche export mappe
	private static final int SCREENSHOT_SHOW_W_DETAILS = 0;
	/**
	 * Message codes (msg.what values) that ExportMapTask posts and _handleMessage dispatches on.
	 */
	private static final int SCREENSHOT_SHOW_SIMPLE = 1;
	private static final int SCREENSHOT_HIDE = 2;
	private static final int TAKE_SCREENSHOT = 3;

	/**
	 * Codes passed to the inherited dialog helpers. DialogPressedButtonOk acts only on
	 * DIALOG_SCREENSHOT_OK.
	 */
	private static final int DIALOG_CONNESSIONE_INTERNET_NECESSARIA = 10;
	private static final int DIALOG_SCREENSHOT_OK = 20;
	private static final int DIALOG_SCREENSHOT_KO = 30;

	/**
	 * Created in CaricaDati on the main thread, so its messages are handled there. It must exist
	 * before any ExportMapTask runs.
	 */
	private Handler mHandler;

	/**
	 * Filled only when ToggleWaypoints runs with showBookmarks true. Its size is the number of
	 * overlays that a later hide removes from the end of the overlay list.
	 */
	ArrayList<Waypoint> arrWaypoints = null;

	public Dialog m_dial;

	/**
	 * Dispatches on the clicked view's id. In waypoint mode btnVediFine animates to startGP,
	 * because endGP is set only by CaricaTraccia.
	 */
	public void ButtonClickHandler(final View v) {
		if (v.getId() == R.id.btnToggleBookmarks) {
			showBookmarks = !showBookmarks;
			ToggleWaypoints();

		} else if (v.getId() == R.id.btnVediInizio) {
			myMapView.getController().animateTo(startGP);

		} else if (v.getId() == R.id.btnVediFine) {
			if (isOnTrackMode) {
				myMapView.getController().animateTo(endGP);
			} else {
				myMapView.getController().animateTo(startGP);
			}

		} else if (v.getId() == R.id.btnMapType) {
			SwitchMapView(v.getId());

		} else if (v.getId() == R.id.btnMore) {
			// The export options dialog opens only when isOnline reports a connection. Otherwise a
			// one-button notice is shown.
			if (isOnline()) {
				MostraOpzioni();
			} else {
				ShowOneButtonDialog(getString(R.string.dialog_connessione_internet_necessaria_nomap), getString(R.string.buttons_chiudi),
					VediTracciaSuMappa.DIALOG_CONNESSIONE_INTERNET_NECESSARIA);
			}

		} else if (v.getId() == R.id.btnZoomIn) {
			myMapView.getController().zoomIn();

		} else if (v.getId() == R.id.btnZoomOut) {
			myMapView.getController().zoomOut();

		} else if (v.getId() == R.id.btnEdit) {
			// Returns result code 10 with the original launch intent to the caller, then closes.
			setResult(10, getIntent());
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflating the layout creates new child views. Because myMapView already exists, the
		// populate call only moves the map into the new mapHolder and does not reload overlays.
		setContentView(R.layout.mappa);

		if (isOnTrackMode) {
			PopulateViewsForTrack();
		} else {
			PopulateViewsForWaypoint();
		}
	}

	/**
	 * Builds a dialog with screenshot, email and share buttons. Each button reads the "show
	 * details" checkbox, dismisses the dialog and starts its export variant. If reading the
	 * checkbox throws, wantDetails stays false and the export still runs.
	 */
	private void MostraOpzioni() {
		m_dial = new Dialog(this);

		m_dial.setCancelable(true);
		m_dial.setTitle(getString(R.string.label_opzioni));
		m_dial.setCanceledOnTouchOutside(true);

		m_dial.setContentView(R.layout.dialog_opzionitracciasumappa);

		// screenshot
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelScreenshot), getString(R.string.label_screenshot));
		final ImageButton screen = (ImageButton) m_dial.findViewById(R.id.btnScreenshot);
		screen.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0) {
				boolean wantDetails = false;
				try {
					final CheckBox chk = (CheckBox) m_dial.findViewById(R.id.chkShowDetails);
					wantDetails = chk.isChecked();

					m_dial.dismiss();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				TakeScreenshot(wantDetails);
			}
		});
		// email
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelEmail), getString(R.string.label_email));
		final ImageButton email = (ImageButton) m_dial.findViewById(R.id.btnEmail);
		email.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0) {
				boolean wantDetails = false;
				try {
					final CheckBox chk = (CheckBox) m_dial.findViewById(R.id.chkShowDetails);
					wantDetails = chk.isChecked();

					m_dial.dismiss();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				PrepareEmail(wantDetails);
			}
		});
		// share su fb
		m_lu.SetLocalizedText(m_dial.findViewById(R.id.labelShare), getString(R.string.label_share));
		final ImageButton share = (ImageButton) m_dial.findViewById(R.id.btnShare);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0) {
				boolean wantDetails = false;
				try {
					final CheckBox chk = (CheckBox) m_dial.findViewById(R.id.chkShowDetails);
					wantDetails = chk.isChecked();

					m_dial.dismiss();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
				PrepareFacebook(wantDetails);
			}
		});

		m_dial.show();

		// Called after show, so the style is applied to a dialog that is already displayed.
		ApplyDialogStyle(m_dial);

	}

	/**
	 * The name depends on the satellite state at call time. Switching the map type between exports
	 * therefore writes a second file instead of overwriting the first.
	 */
	private void setFileName() {
		// stabilisco il nome del file
		fileName = m_parametriPassati.getString(ID_TRACK) + "_" + MiscUtils.CleanFileName(m_parametriPassati.getString(NAME_TRACK)).replace(' ', '_')
			+ "_" + (myMapView.isSatellite() ? "sat" : "map") + ".jpg";
	}

	/**
	 * Shows a progress dialog, then runs the export. The completion callback closes the dialog and
	 * reports the result through EsitoScreenshot.
	 */
	private void TakeScreenshot(final boolean showDetails) {
		setFileName();

		m_window = getWindow();

		ShowSimpleProgressDialog();

		final ExportMapTask task = new ExportMapTask(showDetails);

		task.setTaskEnded(new TaskEnded() {
			public void onTaskEnded(final ResultBean bean) {
				CloseSimpleProgressDialog();
				EsitoScreenshot(bean);
			}
		});
		// The Integer argument is not read by doInBackground.
		task.execute(0);
	}

	/**
	 * On success, the dialog shows the output folder, and its open button leads to MostraImmagine
	 * through DialogPressedButtonOk.
	 */
	private void EsitoScreenshot(final ResultBean bean) {
		if (bean.isOk()) {
			ShowTwoButtonsDialog(getString(R.string.dialog_screenshot_ok) + "\n\n" + StorageUtils.GPS_FOLDER, getString(R.string.buttons_apri),
				getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_OK);
		} else {
			ShowOneButtonDialog(getString(R.string.dialog_screenshot_ko), getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_KO);
		}
	}

	/**
	 * Same export sequence as TakeScreenshot; on success the saved JPEG is sent as an email
	 * attachment.
	 */
	private void PrepareEmail(final boolean showDetails) {
		setFileName();

		m_window = getWindow();

		ShowSimpleProgressDialog();

		final ExportMapTask task = new ExportMapTask(showDetails);

		task.setTaskEnded(new TaskEnded() {
			public void onTaskEnded(final ResultBean bean) {
				CloseSimpleProgressDialog();
				EsitoPrepareEmail(bean);
			}
		});
		task.execute(0);
	}

	/**
	 * Same export sequence as TakeScreenshot; on success the saved JPEG goes to the Facebook share
	 * dialog.
	 */
	private void PrepareFacebook(final boolean showDetails) {
		setFileName();

		m_window = getWindow();

		ShowSimpleProgressDialog();

		final ExportMapTask task = new ExportMapTask(showDetails);

		task.setTaskEnded(new TaskEnded() {
			public void onTaskEnded(final ResultBean bean) {
				CloseSimpleProgressDialog();
				EsitoPrepareFacebook(bean);
			}
		});
		task.execute(0);
	}

	@Override
	public void DialogPressedButtonOk(final int _dialogCode) {
		super.DialogPressedButtonOk(_dialogCode);

		switch (_dialogCode) {
			case DIALOG_SCREENSHOT_OK:
				MostraImmagine();
				break;
		}
	}

	private void EsitoPrepareEmail(final ResultBean bean) {
		if (bean.isOk()) {
			// email
			SpedisciEmail_Jpg();
		} else {
			ShowOneButtonDialog(getString(R.string.dialog_screenshot_ko), getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_KO);
		}
	}

	private void EsitoPrepareFacebook(final ResultBean bean) {
		if (bean.isOk()) {
			PubblicaSuFacebook();
		} else {
			ShowOneButtonDialog(getString(R.string.dialog_screenshot_ko), getString(R.string.buttons_chiudi), DIALOG_SCREENSHOT_KO);
		}
	}

	/**
	 * Reloads the track summary by numeric id, so a non-numeric ID_TRACK makes Integer.valueOf
	 * throw NumberFormatException. Builds one "label: value" line per statistic, omitting the
	 * description line when it is empty. Starts DialogFacebookShareMap with the image path and
	 * that text as extras.
	 */
	private void PubblicaSuFacebook() {
		final GpxUtils gpxUtils = new GpxUtils(new DBClass(getApplicationContext()));
		final TrackDataBean trackBean = gpxUtils.GetTrackData(Integer.valueOf(m_parametriPassati.getString(ID_TRACK)),
			m_bikeSituation, m_globals.getUnitSystem(), getApplicationContext());

		// genero il dettaglio traccia da mostrare in facebook
		String trackDesc = getString(R.string.label_dettaglio_traccia) + "\n";
		trackDesc += getString(R.string.dialog_bici) + ": " + trackBean.getDescOwner() + "\n";
		trackDesc += getString(R.string.label_dataallenamento) + ": " + trackBean.getDataInizio() + "\n";
		trackDesc += getString(R.string.label_nome_lcase) + ": " + trackBean.getNome() + "\n";
		if (!trackBean.getDescrizione().equals("")) {
			trackDesc += getString(R.string.label_descrizione) + ": " + trackBean.getDescrizione() + "\n";
		}
		trackDesc += getString(R.string.label_distanzapercorsa_lcase) + ": " + trackBean.getDistance() + "\n";
		trackDesc += getString(R.string.label_durata) + ": " + trackBean.getDuration() + "\n";
		trackDesc += getString(R.string.label_in_marcia) + ": " + trackBean.getRunningTime() + "\n";
		trackDesc += getString(R.string.label_in_sosta) + ": " + trackBean.getIdleTime() + "\n";
		trackDesc += getString(R.string.label_media) + ": " + trackBean.getAverage() + "\n";
		trackDesc += getString(R.string.label_dislivello) + ": " + trackBean.getVertGainUp();

		final Intent share = new Intent(getApplicationContext(), DialogFacebookShareMap.class);
		share.putExtra("Title", getString(R.string.dialog_title_condividi_su_facebook));
		// GPS_FOLDER is concatenated directly with fileName here, the same way TakeScreenshot's
		// save step combines them.
		share.putExtra("filePath", StorageUtils.GPS_FOLDER + fileName);
		share.putExtra("trackDesc", trackDesc);

		startActivity(share);
	}

	/**
	 * Builds the same track summary text as PubblicaSuFacebook and attaches the exported JPEG from
	 * GPS_FOLDER.
	 */
	private void SpedisciEmail_Jpg() {
		final GpxUtils gpxUtils = new GpxUtils(new DBClass(getApplicationContext()));
		final TrackDataBean trackBean = gpxUtils.GetTrackData(Integer.valueOf(m_parametriPassati.getString(ID_TRACK)),
			m_bikeSituation, m_globals.getUnitSystem(), getApplicationContext());

		final EmailAttachmentBean bean = new EmailAttachmentBean();
		bean.setContentType("image/jpeg");
		bean.setFilePath(StorageUtils.GPS_FOLDER);
		bean.setFileName(fileName);

		// genero il dettaglio traccia da mostrare nella email
		String trackDesc = getString(R.string.label_dettaglio_traccia) + "\n";
		trackDesc += getString(R.string.dialog_bici) + ": " + trackBean.getDescOwner() + "\n";
		trackDesc += getString(R.string.label_dataallenamento) + ": " + trackBean.getDataInizio() + "\n";
		trackDesc += getString(R.string.label_nome_lcase) + ": " + trackBean.getNome() + "\n";
		if (!trackBean.getDescrizione().equals("")) {
			trackDesc += getString(R.string.label_descrizione) + ": " + trackBean.getDescrizione() + "\n";
		}
		trackDesc += getString(R.string.label_distanzapercorsa_lcase) + ": " + trackBean.getDistance() + "\n";
		trackDesc += getString(R.string.label_durata) + ": " + trackBean.getDuration() + "\n";
		trackDesc += getString(R.string.label_in_marcia) + ": " + trackBean.getRunningTime() + "\n";
		trackDesc += getString(R.string.label_in_sosta) + ": " + trackBean.getIdleTime() + "\n";
		trackDesc += getString(R.string.label_media) + ": " + trackBean.getAverage() + "\n";
		trackDesc += getString(R.string.label_dislivello) + ": " + trackBean.getVertGainUp();

		// The subject is "<start date> - <name>". When GetTrackData reports the date as "-", the
		// subject is just the name.
		SendEmail((!trackBean.getDataInizio().equals("-") ? trackBean.getDataInizio() + " - " : "") + trackBean.getNome(), trackDesc, bean);
	}

	/**
	 * Logs a zoom_image analytics event carrying the file name, then asks the system to open the
	 * saved JPEG through a file URI with ACTION_VIEW.
	 */
	public void MostraImmagine() {
		// flurry-zoom_image
		final Map<String, String> map = new HashMap<String, String>();
		map.put("imageType", "map_screenshot");
		map.put("fileName", fileName);
		FlurryUtils.flurryOnEvent("zoom_image", map);

		// poi mostro l'immagine max zoom
		final Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		final File file = new File(StorageUtils.GPS_FOLDER + fileName);
		intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
		startActivity(intent);
	}

	/**
	 * Flips between satellite and map view. The button then shows the icon of the mode a further
	 * press would switch to.
	 */
	private void SwitchMapView(final int _viewId) {
		if (myMapView.isSatellite()) {
			myMapView.setSatellite(false);
			setImageButtonDrawable(_viewId, R.drawable.vismap_sat);
		} else {
			myMapView.setSatellite(true);
			setImageButtonDrawable(_viewId, R.drawable.vismap_2d);
		}
	}

	private void setImageButtonDrawable(final int _buttonId, final int _drawableId) {
		final ImageButton btn = (ImageButton) findViewById(_buttonId);
		btn.setImageDrawable(getResources().getDrawable(_drawableId));
	}

	public void BackButtonPressed() {
		super.BackButtonPressed();
		finish();
	}

	public void MenuButtonPressed() {
		super.MenuButtonPressed();
	}

	/**
	 * Opens the analytics session here and closes it in onStop, so each visible period forms one
	 * session.
	 */
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, LibProjectConstants.FLURRY_APP_ID);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// flurry
		FlurryUtils.flurryOnEvent("VediTracciaSuMappa" + (m_isPortrait ? "Portrait" : ""), null);

		// Replaces the default uncaught exception handler for every thread in the process, not
		// only this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new SuperExceptionHandler());

		setContentView(R.layout.mappa);

		CaricaDati();
	}

	/**
	 * Reads the mode from the extras and populates the views. It then centres on startGP,
	 * configures zoom and touch on the map, and sets up the message route used by screenshots.
	 */
	private void CaricaDati() {
		uti = new GpxUtils(new DBClass(getApplicationContext()));

		if (m_parametriPassati.getString(ID_TRACK) != null) {
			// leggo la traccia dalla tab
			isOnTrackMode = true;

			id_track = m_parametriPassati.getString(ID_TRACK);
			arrLocations = uti.getLocationsArray(id_track);

			PopulateViewsForTrack();

			// startGP is valid here only because PopulateViewsForTrack has just run CaricaTraccia
			// on the newly created map.
			myMapView.getController().animateTo(startGP);

			// se provengo dalla traccia registrata non faccio vedere il pulsante modifica
			if (m_parametriPassati.getString(FROM_RECORDER) != null) {
				fV(R.id.btnEdit).setVisibility(View.INVISIBLE);
			}

		} else if (m_parametriPassati.getString(ID_WAYPOINT) != null) {
			// leggo il waypoint dalla tab
			isOnTrackMode = false;

			id_wpt = m_parametriPassati.getString(ID_WAYPOINT);

			PopulateViewsForWaypoint();

			myMapView.getController().animateTo(startGP);
		}

		// nascondo lo zoom canvas
		myMapView.setBuiltInZoomControls(false);
		// nascondo lo zoom scale bar
		myMapView.displayZoomControls(false);
		// abilito lo zoom con doppio touch
		myMapView.setClickable(true);
		myMapView.setLongClickable(false);

		// The handler and the HandleMessage interface together carry ExportMapTask messages to
		// _handleMessage. The interface is registered through a static call on HandleMessage.
		mHandler = new HandlerExtension();

		HandleMessage.setHandleMessageInterface(new HandleMessageInterface() {
			public void gotMessage(final Message msg) {
				_handleMessage(msg);
			}
		});
	}

	/**
	 * Waypoint mode: puts the waypoint label in the header and creates the map on the first call.
	 * It hides the buttons that need a track and reuses btnVediFine, with a geotag icon, to
	 * recentre on the point.
	 */
	private void PopulateViewsForWaypoint() {

		m_lu.TextView_SetText(fV(R.id.txtBici), getString(R.string.label_waypoint));
		m_lu.TextView_SetText(fV(R.id.txtTraccia), m_parametriPassati.getString(NAME_TRACK));

		if (myMapView == null) {
			// Picks one of two map API key resources depending on whether the app is debuggable.
			final SignedAppUtils utils = new SignedAppUtils();
			String s;
			if (utils.isDebuggable(getApplicationContext()))
				s = getString(R.string.GoogleMapApiKeySvil);
			else
				s = getString(R.string.GoogleMapApiKeyProd);

			myMapView = new MapView(this, s);

			// abilito lo zoom con doppio touch
			myMapView.setClickable(true);

			myMapView.setSatellite(true);

			// carico il waypoint
			LoadWaypoint();

		} else {
			// A view can have only one parent, so the existing map is removed from its old holder
			// before it is added to the new one.
			final LinearLayout lay = (LinearLayout) myMapView.getParent();
			lay.removeAllViews();
		}

		mapHolder = (LinearLayout) findViewById(R.id.mapHolder);
		mapHolder.removeAllViews();

		mapHolder.addView(myMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		fV(R.id.btnToggleBookmarks).setVisibility(View.INVISIBLE);
		fV(R.id.btnVediInizio).setVisibility(View.INVISIBLE);
		fV(R.id.btnMore).setVisibility(View.INVISIBLE);
		fV(R.id.btnEdit).setVisibility(View.INVISIBLE);

		final ImageButton img = (ImageButton) fV(R.id.btnVediFine);
		img.setImageDrawable(getResources().getDrawable(R.drawable.geotag64));
	}

	/**
	 * Loads one waypoint by id, centres the map on it at zoom 15 and adds a single POI marker.
	 * Degrees are scaled to integer microdegrees: 45.123456 becomes 45123456.
	 */
	private void LoadWaypoint() {
		it.obvaria.gpslib.beans.Waypoint way = null;
		way = uti.getWaypoint(getResources(), id_wpt);

		GeoPoint = null;

		startGP = new GeoPoint((int) (way.getLocation().getLatitude() * 1E6), (int) (way.getLocation().getLongitude() * 1E6));

		myMC = myMapView.getController();
		GeoPoint = startGP;

		myMC.setCenter(GeoPoint);
		myMC.setZoom(15);

		// per il waypoint
		LibCustomOverlayItem overlayitem = new LibCustomOverlayItem(GeoPoint, "", "");
		overlayitem.setWaypoint(true);
		final LibPOIBean poi = new LibPOIBean();
		// A non-positive time is shown as "-". Latitude and longitude are shown in
		// degrees-minutes-seconds, and altitude in the user's unit.
		poi.setDateTime((way.getLocation().getTime() > 0) ? (getString(R.string.label_time) + " " + GpxUtils.getStringTime(way.getLocation().getTime()))
			: "-");
		poi.setLatitude((getString(R.string.labelmap_latitude).toLowerCase()) + " " + LibGPSUtils.DegreesToDMS(way.getLocation().getLatitude()));
		poi.setLongitude((getString(R.string.labelmap_longitude).toLowerCase()) + " " + LibGPSUtils.DegreesToDMS(way.getLocation().getLongitude()));
		poi.setAltitude((getString(R.string.labelmap_altitude).toLowerCase()) + " " + m_bikeSituation.GetConvertedElevationOnString(way.getLocation().getAltitude()) + " " + getLabelMtFeet());
		overlayitem.setPoiBean(poi);
		overlayitem.setName(way.getName());
		overlayitem.setDesc(way.getDescription());
		overlayitem.setCmt(way.getComment());
		overlayitem.setSym(way.getSymbol());
		MAP_CreaPuntoInMappa(overlayitem, ITEM_POI);

	}

	/**
	 * Track mode: fills the header with the bike and track name, prefixed with the start date when
	 * the first point has a time. It creates the map on the first call, loads the bike picture or
	 * a type icon from the database, and shows the extras' statistics.
	 */
	private void PopulateViewsForTrack() {

		m_lu.TextView_SetText(fV(R.id.txtBici), m_parametriPassati.getString(DESC_BIKE));
		m_lu.TextView_SetText(fV(R.id.txtTraccia),
			(arrLocations.get(0).getTime() > 0) ? GpxUtils.getStringDate(arrLocations.get(0).getTime()) + " - " + m_parametriPassati.getString(NAME_TRACK)
				: m_parametriPassati.getString(NAME_TRACK));

		m_lu.TextView_SetText(fV(R.id.labelTrackName),
			(arrLocations.get(0).getTime() > 0) ? GpxUtils.getStringDate(arrLocations.get(0).getTime()) + " - " + m_parametriPassati.getString(NAME_TRACK)
				: m_parametriPassati.getString(NAME_TRACK));

		if (myMapView == null) {
			final SignedAppUtils utils = new SignedAppUtils();
			String s;
			if (utils.isDebuggable(getApplicationContext()))
				s = getString(R.string.GoogleMapApiKeySvil);
			else
				s = getString(R.string.GoogleMapApiKeyProd);

			myMapView = new MapView(this, s);

			// abilito lo zoom con doppio touch
			myMapView.setClickable(true);

			myMapView.setSatellite(true);

			// carico la traccia se necessario
			CaricaTraccia();
			ToggleWaypoints();

		} else {
			final LinearLayout lay = (LinearLayout) myMapView.getParent();
			lay.removeAllViews();
		}

		// arrWaypoints was filled by ToggleWaypoints when the map was first created. With no
		// waypoints, the toggle button is hidden.
		if (arrWaypoints.isEmpty()) {
			fV(R.id.btnToggleBookmarks).setVisibility(View.INVISIBLE);
		}

		mapHolder = (LinearLayout) findViewById(R.id.mapHolder);
		mapHolder.removeAllViews();

		mapHolder.addView(myMapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		final DBClass db = uti.getDb();
		// The database stays open until CloseDb below, across the photo and type queries.
		db.OpenDb();

		boolean haFoto = false;
		final ImageView img = (ImageView) fV(R.id.bikePic);
		// A bike counts as having a photo when FotoBici has a row for it with non-empty base64.
		// The picture itself is then read from a thumbnail file, not from that column.
		haFoto = db.ExecuteQuery("select 1 from FotoBici where ifnull(base64,'') <> '' and id_bici = " + m_parametriPassati.getString(ID_BIKE)).size() > 0;
		if (haFoto) {
			System.gc();

			// For ID_BIKE "7" the path ends in "/.thumbs/7/7_midi.jpg", under FOLDER_SDCARD plus
			// FOLDER_APPLICATION_MAIN.
			final String fileName = LibProjectConstants.FOLDER_SDCARD + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs" + "/"
				+ m_parametriPassati.getString(ID_BIKE) + "/" + m_parametriPassati.getString(ID_BIKE) + "_midi.jpg";
			try {
				final ImageUtils imageUtils = new ImageUtils();
				m_weakBit = new WeakReference<Bitmap>(imageUtils.FileToNonScaledRoundedBitmap(getApplicationContext(), fileName));
				img.setImageBitmap(m_weakBit.get());
			} catch (final Exception e) {
				// If the thumbnail cannot be loaded, the type icon is used instead.
				haFoto = false;
			}
		}

		if (!haFoto) {
			// Reads id_tipologia from the first ParcoBici row. "1" selects the corsa drawable, "2"
			// mountainfront, and any other value mountainfull. get(0) throws if the bike has no
			// row.
			final String id_tipologia = (String) ((Hashtable) db.ExecuteQuery(
				"select id_tipologia from ParcoBici where id_bici = " + m_parametriPassati.getString(ID_BIKE)).get(0)).get("id_tipologia");
			final Drawable drawable;
			if (id_tipologia.equals("1")) {
				drawable = getResources().getDrawable(R.drawable.corsa);
			} else if (id_tipologia.equals("2")) {
				drawable = getResources().getDrawable(R.drawable.mountainfront);
			} else {
				drawable = getResources().getDrawable(R.drawable.mountainfull);
			}
			img.setImageDrawable(drawable);

		}
		db.CloseDb();

		m_lu.TextView_SetText(fV(R.id.labelMileage), m_parametriPassati.getString(MILEAGE));
		m_lu.TextView_SetText(fV(R.id.labelDuration), m_parametriPassati.getString(DURATION));
		m_lu.TextView_SetText(fV(R.id.labelElevGain), m_parametriPassati.getString(GAIN));

		((ImageButton) fV(R.id.btnToggleBookmarks))
			.setImageDrawable(getResources().getDrawable((showBookmarks) ? R.drawable.geotag_no : R.drawable.geotag_si));
	}

	/**
	 * Draws the route as one LibDirectionPathOverlay per segment, plus a zero-length overlay at
	 * each end. For 3 points that is (p0,p0), (p0,p1), (p1,p2) and (p2,p2): 4 overlays, followed
	 * by the start and end flags. The map is centred on the first point at zoom 15.
	 */
	private void CaricaTraccia() {
		GeoPoint = null;

		startGP = new GeoPoint((int) (arrLocations.get(0).getLatitude() * 1E6), (int) (arrLocations.get(0).getLongitude() * 1E6));
		endGP = new GeoPoint((int) (arrLocations.get(arrLocations.size() - 1).getLatitude() * 1E6), (int) (arrLocations.get(arrLocations.size() - 1)
			.getLongitude() * 1E6));

		myMC = myMapView.getController();
		GeoPoint = startGP;

		myMC.setCenter(GeoPoint);
		myMC.setZoom(15);

		// The zero-length overlay at the start point is added before the segment loop.
		myMapView.getOverlays().add((Overlay) new LibDirectionPathOverlay(startGP, startGP));

		GeoPoint gp2 = startGP;
		GeoPoint gp1;

		for (int i = 1; i < arrLocations.size(); i++) {
			gp1 = gp2;
			gp2 = new GeoPoint((int) (arrLocations.get(i).getLatitude() * 1E6), (int) (arrLocations.get(i).getLongitude() * 1E6));

			myMapView.getOverlays().add((Overlay) new LibDirectionPathOverlay(gp1, gp2));
		}

		// After the loop, gp2 holds the last point, or startGP when the track has a single point.
		final LibDirectionPathOverlay direction = new LibDirectionPathOverlay(gp2, gp2);
		myMapView.getOverlays().add((Overlay) direction);

		// start
		final LibCustomOverlayItem overlayitem = new LibCustomOverlayItem(startGP, "", "");
		final LibPOIBean poi = new LibPOIBean();
		poi.setDateTime(arrLocations.get(0).getTime() > 0 ? getString(R.string.label_ora_inizio) + " " + GpxUtils.getStringTime(arrLocations.get(0).getTime())
			: "-");
		poi.setLatitude((getString(R.string.labelmap_latitude).toLowerCase()) + " " + LibGPSUtils.DegreesToDMS(arrLocations.get(0).getLatitude()));
		poi.setLongitude((getString(R.string.labelmap_longitude).toLowerCase()) + " " + LibGPSUtils.DegreesToDMS(arrLocations.get(0).getLongitude()));
		poi.setAltitude((getString(R.string.labelmap_altitude).toLowerCase()) + " "
			+ m_bikeSituation.GetConvertedElevationOnString(arrLocations.get(0).getAltitude()) + " " + getLabelMtFeet());
		overlayitem.setPoiBean(poi);
		MAP_CreaPuntoInMappa(overlayitem, ITEM_START);

		// end
		final LibCustomOverlayItem endOverlayItem = new LibCustomOverlayItem(endGP, "", "");
		final LibPOIBean endPoi = new LibPOIBean();
		// The end marker uses the last location, with "-" when that point has no positive time.
		endPoi.setDateTime(arrLocations.get(arrLocations.size() - 1).getTime() > 0
			? (getString(R.string.label_ora_fine) + " " + GpxUtils.getStringTime(arrLocations.get(arrLocations.size() - 1).getTime())) : "-");
		endPoi.setLatitude((getString(R.string.labelmap_latitude).toLowerCase()) + " "
			+ LibGPSUtils.DegreesToDMS(arrLocations.get(arrLocations.size() - 1).getLatitude()));
		endPoi.setLongitude((getString(R.string.labelmap_longitude).toLowerCase()) + " "
			+ LibGPSUtils.DegreesToDMS(arrLocations.get(arrLocations.size() - 1).getLongitude()));
		endPoi.setAltitude((getString(R.string.labelmap_altitude).toLowerCase()) + " "
			+ m_bikeSituation.GetConvertedElevationOnString(arrLocations.get(arrLocations.size() - 1).getAltitude()) + " "
			+ getLabelMtFeet());
		endOverlayItem.setPoiBean(endPoi);
		MAP_CreaPuntoInMappa(endOverlayItem, ITEM_END);
	}

	/**
	 * Updates the toggle icon, then either loads waypoints and appends one overlay each, or
	 * removes arrWaypoints.size() overlays from the end of the list. Removing by count is correct
	 * only while waypoint overlays are the last ones added, so no overlay may be appended after
	 * them.
	 */
	private void ToggleWaypoints() {
		((ImageButton) fV(R.id.btnToggleBookmarks))
			.setImageDrawable(getResources().getDrawable((showBookmarks) ? R.drawable.geotag_no : R.drawable.geotag_si));

		if (showBookmarks) {
			// Reloaded from the database on each show, so arrWaypoints always matches the overlays
			// just added.
			arrWaypoints = uti.getWaypointsArray(getResources(), id_track);

			for (final Waypoint way : arrWaypoints) {
				final GeoPoint geo = new GeoPoint((int) (way.getLocation().getLatitude() * 1E6), (int) (way.getLocation().getLongitude() * 1E6));

				LibCustomOverlayItem overlayitem = new LibCustomOverlayItem(geo, "", "");
				overlayitem.setWaypoint(true);
				final LibPOIBean poi = new LibPOIBean();
				poi.setDateTime((way.getLocation().getTime() > 0) ? (getString(R.string.label_time) + " " + GpxUtils.getStringTime(way.getLocation()
					.getTime())) : "-");
				poi.setLatitude(
					(getString(R.string.labelmap_latitude).toLowerCase()) + " " + LibGPSUtils.DegreesToDMS(way.getLocation().getLatitude()));
				poi.setLongitude((getString(R.string.labelmap_longitude).toLowerCase()) + " "
					+ LibGPSUtils.DegreesToDMS(way.getLocation().getLongitude()));
				poi.setAltitude((getString(R.string.labelmap_altitude).toLowerCase()) + " "
					+ m_bikeSituation.GetConvertedElevationOnString(way.getLocation().getAltitude()) + " " + getLabelMtFeet());
				overlayitem.setPoiBean(poi);
				overlayitem.setName(way.getName());
				overlayitem.setDesc(way.getDescription());
				overlayitem.setCmt(way.getComment());
				overlayitem.setSym(way.getSymbol());
				MAP_CreaPuntoInMappa(overlayitem, ITEM_POI);
			}
		} else {
			// tolgo gli ultimi overlay, uno per ogni waypoint
			for (int i = 0; i < arrWaypoints.size(); i++) {
				// Each waypoint got its own overlay from MAP_CreaPuntoInMappa, so one removal per
				// waypoint undoes exactly one marker.
				myMapView.getOverlays().remove(myMapView.getOverlays().size() - 1);
			}
		}

		// Forces a redraw so the added or removed markers appear immediately.
		myMapView.invalidate();
	}

	/**
	 * Wraps each item in its own LibMappaPOIOverlay with a green flag, chequered flag or geotag
	 * icon, chosen by type 1, 2 or 3. Any other type leaves the drawable null.
	 */
	private void MAP_CreaPuntoInMappa(final LibCustomOverlayItem _overlayitem, final int _tipoItem) {
		final List<Overlay> mapOverlays = myMapView.getOverlays();
		Drawable drawable = null;
		switch (_tipoItem) {
			case 1: // start
				drawable = getResources().getDrawable(R.drawable.green_flag_128);
				break;

			case 2: // end
				drawable = getResources().getDrawable(R.drawable.chequered_flag_128);
				break;

			case 3: // poi
				drawable = getResources().getDrawable(R.drawable.geotag_128);
				break;
		}

		final LibMappaPOIOverlay itemizedoverlay = new LibMappaPOIOverlay(drawable, this);
		itemizedoverlay.addOverlay(_overlayitem);
		mapOverlays.add(itemizedoverlay);

	}

	/**
	 * show=true hides the buttons, map layout and zoom controls, and shows the track title, plus
	 * either the training details (details=true) or the credits and logo. show=false restores the
	 * normal screen and hides all screenshot-only views, whatever details is.
	 */
	private void screenshotViewsVisible(final boolean show, final boolean details) {
		// dettagli false:
		// ImageView
		// titolo traccia

		// dettagli true
		// ImageView
		// titolo traccia
		// parametri allenamento

		if (show) {
			// oscuro i pujlsanti
			fV(R.id.buttonLayout).setVisibility(View.INVISIBLE);
			// oscuro la mappa
			fV(R.id.mapLayout).setVisibility(View.INVISIBLE);
			// visualizzo il titolo della traccia
			fV(R.id.trackNameLayout).setVisibility(View.VISIBLE);

			if (details) {
				fV(R.id.trackInfo).setVisibility(View.VISIBLE);
			} else {
				fV(R.id.creditsLayout).setVisibility(View.VISIBLE);
				fV(R.id.logoLayout).setVisibility(View.VISIBLE);
			}

			fV(R.id.layoutZoomButtons).setVisibility(View.INVISIBLE);
		} else {
			// riabilito i pujlsanti
			fV(R.id.buttonLayout).setVisibility(View.VISIBLE);
			// riabilito la mappa
			fV(R.id.mapLayout).setVisibility(View.VISIBLE);
			fV(R.id.logoLayout).setVisibility(View.INVISIBLE);
			// nascondo il titolo della traccia
			fV(R.id.trackNameLayout).setVisibility(View.INVISIBLE);
			// nascondo i credits
			fV(R.id.creditsLayout).setVisibility(View.INVISIBLE);
			// oscuro i dettagli di allenamento
			fV(R.id.trackInfo).setVisibility(View.INVISIBLE);

			fV(R.id.layoutZoomButtons).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs on the main thread, in the order the messages were posted. The capture case enables the
	 * root view's drawing cache, writes that bitmap to GPS_FOLDER under fileName through
	 * BitmapToDisk, then disables the cache.
	 */
	private void _handleMessage(final Message msg) {
		switch (msg.what) {
			case SCREENSHOT_SHOW_W_DETAILS:
				// visualizzo i campi necessari alla dump
				screenshotViewsVisible(true, true);
				break;

			case SCREENSHOT_SHOW_SIMPLE:
				// visualizzo i campi necessari alla dump
				screenshotViewsVisible(true, false);
				break;

			case SCREENSHOT_HIDE:
				// nascondo i campi visualizzati
				screenshotViewsVisible(false, false);
				break;

			case TAKE_SCREENSHOT:
				// eseguo la dump
				final View rootView = myMapView.getRootView();
				rootView.setDrawingCacheEnabled(true);

				final LibImageUtils imgUti = new LibImageUtils();
				imgUti.BitmapToDisk(rootView.getDrawingCache(), StorageUtils.GPS_FOLDER, fileName);

				rootView.setDrawingCacheEnabled(false);
				break;
		}
	}

	/**
	 * Drives a screenshot from a background thread. It posts "show layout", sleeps 1000 ms so the
	 * main thread can redraw, then posts "capture" and "restore". The handler processes them in
	 * that order, so the capture sees the screenshot layout before it is restored.
	 */
	public class ExportMapTask extends AsyncTask<Integer, Integer, Boolean> {
		private ResultBean resultBean;

		/**
		 * Set through setTaskEnded before execute. onPostExecute skips the callback when it is
		 * null.
		 */
		private TaskEnded taskEnded = null;
		private boolean showDetails = false;

		public ExportMapTask(final boolean _showDetails) {
			showDetails = _showDetails;
		}

		public void setTaskEnded(final TaskEnded _task) {
			taskEnded = _task;
		}

		@Override
		protected Boolean doInBackground(final Integer... params) {
			resultBean = new ResultBean();

			Message msg;

			try {
				new ImageUtils();

				if (showDetails) {
					msg = Message.obtain();
					msg.what = SCREENSHOT_SHOW_W_DETAILS;
					mHandler.sendMessage(msg);

				} else {
					msg = Message.obtain();
					msg.what = SCREENSHOT_SHOW_SIMPLE;
					mHandler.sendMessage(msg);
				}

				// mi faccio una micro-pausa per forzare il redraw
				Thread.sleep(1000);

				// salvo il file
				msg = Message.obtain();
				msg.what = TAKE_SCREENSHOT;
				mHandler.sendMessage(msg);

				// riabilito il tutto
				msg = Message.obtain();
				msg.what = SCREENSHOT_HIDE;
				mHandler.sendMessage(msg);

				// True means only that the messages were posted and the sleep finished. The file
				// is written later, on the main thread, by _handleMessage.
				resultBean.setOk(true);

			} catch (final Exception ex) {
				ex.printStackTrace();
				resultBean.setOk(false);
			}

			// Always returns true; callers read the outcome from resultBean instead.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (taskEnded != null) {
				taskEnded.onTaskEnded(resultBean);
			}
		}
	}

	/**
	 * A static nested handler with no reference to the activity. It hands every message to
	 * HandleMessage.PostMessage.
	 */
	private static final class HandlerExtension extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			HandleMessage.PostMessage(msg);
		}
	}
}
