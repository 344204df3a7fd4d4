/*
 * Exercises the GPS recorder end to end under Robolectric. Setup opens the main menu, binds the
 * GPS service and feeds it its start intents, stores bike 1, and launches the recorder from the
 * intent that the GPS button starts, keeping the controller for lifecycle calls. Tests then
 * simulate satellite status and fixes through the shadowed LocationManager. They read the results
 * on screen, from dialogs, toasts and started intents, and in two databases: LibDBClass for the
 * temporary track and settings, DBClass for saved tracks and waypoints.
 */
package it.obvaria.bikeactivitylib.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.gpslib.db.LibDBClass;
import it.obvaria.gpslib.service.ServiceGPSListener;
import it.obvaria.testsupport.AppRun;

/**
 * GPS recording: the recorder reached from the main menu's quick GPS button, with the
 * location provider played by Robolectric's LocationManager fed with fixes made here, 5 s and
 * about 55 m apart (40 km/h). The service's package is instrumented so that its clock is the one
 * the test moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "it.obvaria.gpslib.service")
public class GpsRecorderJobsTest {

	Activity menu;
	/**
	 * The recorder's controller, so tests can pause, stop, restart or destroy it.
	 */
	public ActivityController<?> ctl;
	public ToolGPSRecorder rec;
	/**
	 * Latitude of the last simulated fix; it starts at 45.0 and grows by each fix's step, and
	 * assertions compare stored coordinates with it.
	 */
	double lat = 45.0;

	@Before
	public void openRecorder() throws Exception {
		// Location permissions are granted before the menu, service and recorder start.
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		menu = AppRun.startMain();
		gpsService();
		// Bike 1, which saved tracks are tied to through id_bici.
		new DBClass(AppRun.app()).FastExecuteUpdate("insert into ParcoBici (id_bici,id_taglia,id_utilizzo,id_tipologia,marca,modello,annoproduzione,annoacquisto,meseacquisto)"
				+ " values (1,1,1,1,'Bianchi','Oltre',2023,2024,3)");
		AppRun.click(menu, R.id.btnGPS);
		Intent i = shadowOf(menu).getNextStartedActivity();
		// Built through an ActivityController from the started intent, with the class named by
		// that intent, so later tests can drive its lifecycle.
		ctl = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		AppRun.idle();
		rec = (ToolGPSRecorder) ctl.get();
	}

	/**
	 * The GPS service as the main menu started and bound it: the system's part, handing the start
	 * intent to the bound instance.
	 */
	public static ServiceGPSListener gpsService() {
		// One-element array so the anonymous connection can hand back the bound instance.
		final ServiceGPSListener[] s = new ServiceGPSListener[1];
		AppRun.app().bindService(new Intent(AppRun.app(), ServiceGPSListener.class), new ServiceConnection() {
			@SuppressWarnings("unchecked")
			@Override public void onServiceConnected(ComponentName n, IBinder b) {
				s[0] = ((ServiceGPSListener.ServiceGPSListenerBinder<ServiceGPSListener>) b).getService();
			}
			@Override public void onServiceDisconnected(ComponentName n) {}
		}, 0);
		AppRun.idle();
		// Robolectric only records startService calls, so each queued intent for
		// ServiceGPSListener is delivered by calling onStartCommand on the bound instance; other
		// intents are just drained.
		for (Intent i; (i = shadowOf(AppRun.app()).getNextStartedService()) != null; )
			if (i.getComponent().getClassName().equals(ServiceGPSListener.class.getName())) s[0].onStartCommand(i, 0, 1);
		return s[0];
	}

	public static LocationManager lm() {
		return (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Satellites in view (the first {@code used} used in the fix) and the first fix. */
	static void satellites(int seen, int used) {
		GnssStatus.Builder b = new GnssStatus.Builder();
		// Satellites are numbered 1 to seen, and those up to used are flagged as used in the fix;
		// satellites(9, 7) shows 9 in view and 7 used on the dashboard.
		for (int s = 1; s <= seen; s++)
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, s, 35f, 40f, 90f, true, true, s <= used, false, 0f, false, 0f);
		shadowOf(lm()).simulateGnssStatus(b.build());
		// Reports a first fix after 1000 ms.
		shadowOf(lm()).simulateGnssStatusFirstFix(1000);
		AppRun.idle();
	}

	/** The next fix, 5 s after the last one, going north and climbing 2 m, {@code acc} metres accurate. */
	void fix(float acc) {
		fix(acc, 0.0005);
	}

	/** A fix 5 s after the last one, {@code step} degrees further north. */
	void fix(float acc, double step) {
		// Moves the clock first, so the fix time set below and the service's clock both read 5 s
		// past the previous fix.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		lat += step;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(11.0);
		// Altitude rises 4000 m per degree, so a 0.0005° step climbs 2 m; the first fix, at
		// 45.0005, has 102 m.
		l.setAltitude(100 + (lat - 45.0) * 4000);
		l.setAccuracy(acc);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm()).simulateLocation(l);
		AppRun.idle();
	}

	public void fixes(int n) {
		for (int k = 0; k < n; k++) fix(5f);
	}

	/** GPS on and a first fix, then recording started with the record button. */
	public void startRecording() {
		// 8 in view and 6 used, with a fix before the record button, so recording starts without
		// the no-satellites question.
		satellites(8, 6);
		fix(5f);
		AppRun.click(rec, R.id.btnRecordOrPause);
	}

	public static ArrayList<Hashtable<String, String>> gps(String sql) {
		return new LibDBClass(AppRun.app()).FastExecuteQuery(sql);
	}

	static ArrayList<Hashtable<String, String>> db(String sql) {
		return new DBClass(AppRun.app()).FastExecuteQuery(sql);
	}

	static int points() {
		return gps("select * from TmpGpsTrk").size();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(android.view.View root, int id) {
		// Drops a leading word-and-colon label and trims, so "Label: 102m" compares as "102m".
		return AppRun.texts(root.findViewById(id)).replaceAll("^\\w+: ", "").trim();
	}

	public static String dialogText() {
		return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The positive button of the alert shown last. */
	public static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Lets the save task (run on a background thread) end and hand back its result. */
	static void until(BooleanSupplier done) {
		// Runs up to 1000 rounds of a 5 ms sleep followed by main-looper tasks; it never fails by
		// itself, so a timeout shows in the caller's next assertion.
		for (int k = 0; k < 1000 && !done.getAsBoolean(); k++) {
			try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
			AppRun.idle();
		}
	}

	static void untilNewDialog() {
		// The dialog showing now; the wait ends when any other dialog becomes the latest, such as
		// the save task's result.
		final Dialog shown = ShadowDialog.getLatestDialog();
		until(() -> ShadowDialog.getLatestDialog() != shown);
	}

	/** Stop (confirmed), then save under the proposed name. */
	void stopAndSave() {
		// The first press of save stops recording once confirmed; the second opens the save
		// dialog, whose own save button uses the proposed name.
		AppRun.click(rec, R.id.btnSalva);
		ok();
		AppRun.click(rec, R.id.btnSalva);
		AppRun.clickInDialog(R.id.btnSalva);
		untilNewDialog();
	}

	@Test
	public void dashboardShowsSatellitesFixAndOpensTheGpsSettings() {
		satellites(9, 7);
		fix(6f);
		assertEquals("9", text(rec, R.id.txtSatTot));
		assertEquals("7", text(rec, R.id.txtSatFix));
		// The first fix is 0.0005° north of 45.0, and 0.0005 × 3600 gives 1.8 seconds of arc; its
		// altitude is 100 + 0.0005 × 4000 = 102 m.
		assertEquals("45°0'1.8\"", text(rec, R.id.txtLat));
		assertEquals("11°0'0.0\"", text(rec, R.id.txtLon));
		assertEquals("102m", text(rec, R.id.txtAlt));
		assertEquals("6m", text(rec, R.id.txtAcc));
		// The good-signal icon shows with this fix, and tapping it opens the system location
		// settings.
		assertEquals(R.drawable.gps_signal_ok, shadowOf(((android.widget.ImageView) rec.findViewById(R.id.imgGpsStatus)).getDrawable()).getCreatedFromResId());
		AppRun.click(rec, R.id.imgGpsStatus);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(rec).getNextStartedActivity().getAction());
	}

	@Test
	public void recordPauseAndResumeWriteTheTemporaryTrack() {
		startRecording();
		assertTrue(dialogText().contains(rec.getString(R.string.dialog_registrazione_gps_partita)));
		fixes(3);
		// The fix taken before recording is not stored, only the three after it.
		assertEquals(3, points());
		assertTrue(text(rec, R.id.labelTick1).endsWith(" 3"));
		// Three stored points make two steps of 0.0005° latitude, about 55.6 m each, for 111.1 m.
		assertEquals("111.1m", text(rec, R.id.txtDistanzaPercorsa));
		AppRun.click(rec, R.id.btnRecordOrPause); // pause, confirmed
		ok();
		fix(5f, 0); // standing still (moving on would resume by itself: auto pause)
		fix(5f, 0);
		assertEquals(3, points());
		AppRun.click(rec, R.id.btnRecordOrPause); // resume
		fixes(2);
		fix(500f); // too inaccurate: not kept
		// 3 points from before the pause plus 2 after it; the inaccurate fix is left out.
		ArrayList<Hashtable<String, String>> p = gps("select * from TmpGpsTrk order by id_trkpt");
		assertEquals(5, p.size());
		// Points carry owner 1, the same number as the bike row stored in setup.
		assertEquals("1", p.get(4).get("id_owner"));
		// The first point after resuming, index 3, carries the paused time: two 5 s fixes while
		// paused make at least 10000 ms.
		assertTrue(Long.parseLong(p.get(3).get("paused_ms")) >= 10000);
	}

	@Test
	public void recordingBeforeAFixLeavesOutTheFirstSixFixes() {
		// With no satellites and no fix yet, the recorder asks whether to start anyway.
		AppRun.click(rec, R.id.btnRecordOrPause);
		assertTrue(dialogText().contains(rec.getString(R.string.dialog_satelliti_non_agganciati_vuoi_lo_stesso_iniziare)));
		ok(); // record anyway
		fixes(7);
		// Of the seven fixes only the last is stored, at the current lat.
		assertEquals(1, points());
		assertEquals(String.valueOf(lat), gps("select lat from TmpGpsTrk").get(0).get("lat"));
	}

	@Test
	public void stopAndSaveStoresTheTrackAndShowsItOnTheMap() throws Exception {
		startRecording();
		fixes(5);
		stopAndSave();
		// The saved header gets the default name, label_traccia plus 1, and bike 1; its rows go to
		// GpsTrkRighe and the temporary table is emptied.
		ArrayList<Hashtable<String, String>> t = db("select * from GpsTrkTesta");
		assertEquals(1, t.size());
		assertEquals(rec.getString(R.string.label_traccia) + " 1", t.get(0).get("name"));
		assertEquals("1", t.get(0).get("id_bici"));
		assertTrue(db("select * from GpsTrkRighe").size() >= 2);
		assertEquals(0, points());
		assertTrue(dialogText().contains(rec.getString(R.string.message_toast_traccia_salvata)));
		ok(); // see it on the map
		// Confirming the saved message starts the map screen with the new track's id and name.
		Intent map = shadowOf(rec).getNextStartedActivity();
		assertEquals(t.get(0).get("id_track"), map.getStringExtra("IdTrack"));
		assertTrue(map.getComponent().getClassName().contains("VediTracciaSuMappaV2")); // the map screen
		assertEquals(t.get(0).get("name"), map.getStringExtra("NameTrack"));
	}

	@Test
	public void discardEmptiesTheTemporaryTrack() {
		startRecording();
		fixes(3);
		AppRun.click(rec, R.id.btnSalva);
		ok(); // stopped
		AppRun.click(rec, R.id.btnCancella);
		// The confirmation is compared as English text, so the test relies on the default locale's
		// resources.
		assertEquals("Delete the track?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		ok(); // delete
		// Deleting empties the temporary points, shows a toast and writes no saved header.
		assertEquals(0, points());
		assertEquals(rec.getString(R.string.message_toast_traccia_cancellata), ShadowToast.getTextOfLatestToast());
		assertEquals(0, db("select * from GpsTrkTesta").size());
	}

	@Test
	public void savingWithNoPointsSaysThereIsNothingToSave() {
		// With no points at all, save only shows a toast.
		AppRun.click(rec, R.id.btnSalva);
		assertEquals(rec.getString(R.string.message_toast_nulla_da_salvare), ShadowToast.getTextOfLatestToast());
		assertEquals(0, db("select * from GpsTrkTesta").size());
	}

	@Test
	public void leftoverTrackIsOfferedAgainAndSaved() throws Exception {
		// Writes four points directly through LibGpxUtils for owner 1, an hour old and 5 s apart,
		// as a recording that was never saved.
		it.obvaria.gpslib.utils.LibGpxUtils left = new it.obvaria.gpslib.utils.LibGpxUtils(AppRun.app());
		left.setIdOwner("1");
		long t0 = System.currentTimeMillis() - 3600000;
		for (int k = 0; k < 4; k++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(45.0 + k * 0.0005);
			l.setLongitude(11.0);
			l.setAltitude(100 + k * 2);
			left.SaveLocation(l, t0 + k * 5000, 0, new it.obvaria.gpslib.beans.DOPBean());
		}
		Intent i = rec.getIntent();
		// Destroys the recorder and builds the portrait recorder from the same intent.
		ctl.pause().stop().destroy(); // the recorder is opened again, as after the app was killed
		rec = (ToolGPSRecorder) Robolectric.buildActivity(ToolGPSRecorderPortrait.class, i).setup().get();
		AppRun.idle();
		// On opening, the leftover track is offered in a dialog with continue and save buttons;
		// the test saves.
		assertEquals(rec.getString(R.string.buttons_continua), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnContinua));
		AppRun.clickInDialog(R.id.btnSalva);
		untilNewDialog();
		ArrayList<Hashtable<String, String>> t = db("select * from GpsTrkTesta");
		assertEquals(1, t.size());
		assertEquals("1", t.get(0).get("id_bici"));
		// The saved track starts at t0, the first leftover point's time, and the temporary table
		// is emptied.
		assertEquals(String.valueOf(t0), t.get(0).get("start_time_ts"));
		assertEquals(0, points());
	}

	@Test
	public void waypointWhileRecordingIsLinkedToTheTrack() throws Exception {
		startRecording();
		fixes(2);
		AppRun.click(rec, R.id.btnWayPoint);
		Intent i = shadowOf(rec).getNextStartedActivity();
		// The waypoint screen is told a recording is on through the string extra "true".
		assertEquals("true", i.getStringExtra("ISRECORDING"));
		Activity w = AppRun.open(i);
		AppRun.click(w, R.id.txtNome);
		Intent poi = shadowOf(w).getNextStartedActivityForResult().intent;
		// The name comes back from a picker screen under the RetVal extra.
		shadowOf(w).receiveResult(poi, 99995, new Intent().putExtra("RetVal", "Fontana"));
		AppRun.click(w, R.id.btnSalva);
		assertTrue(w.isFinishing());
		ArrayList<Hashtable<String, String>> wp = db("select * from Waypoints");
		assertEquals("Fontana", wp.get(0).get("name"));
		// The waypoint is placed at the last fix.
		assertEquals(lat, Double.parseDouble(wp.get(0).get("lat")), 1e-9);
		fixes(2);
		stopAndSave();
		// Saving the track links the waypoint made during recording to it, as one row in
		// WaypointsTracks.
		ArrayList<Hashtable<String, String>> link = db("select * from WaypointsTracks");
		assertEquals(1, link.size());
		assertEquals(wp.get(0).get("id_wpt"), link.get(0).get("id_wpt"));
		assertEquals(db("select id_track from GpsTrkTesta").get(0).get("id_track"), link.get(0).get("id_track"));
	}

	@Test
	public void showMeOnTheMapDrawsTheTrackSoFar() throws Exception {
		startRecording();
		fixes(3);
		AppRun.click(rec, R.id.btnShowMap);
		// Opens the map screen from the intent the button started, then reads its GoogleMap from
		// the map fragment.
		Activity m = AppRun.open(shadowOf(rec).getNextStartedActivity());
		AppRun.idle();
		com.google.android.gms.maps.GoogleMap g = ((it.obvaria.bikeactivitylib.fragments.FrMap) ((androidx.fragment.app.FragmentActivity) m)
				.getSupportFragmentManager().findFragmentById(R.id.fragment_map)).getGoogleMap();
		assertTrue(g.isMyLocationEnabled());
		// The polyline holds the three stored points and ends at lat; the start marker sits on the
		// first stored point, 45.001, not on the pre-recording fix at 45.0005.
		assertEquals(3, g.getPolylines().get(0).getPoints().size());
		assertEquals(lat, g.getPolylines().get(0).getPoints().get(2).latitude, 1e-9);
		assertEquals(45.001, g.getMarkers().get(0).getPosition().latitude, 1e-9); // start flag
	}

	@Test
	public void sosSendsMyPositionBySmsAndShare() {
		satellites(8, 6);
		fix(5f);
		// With one fix at 45.0005, 11.0, the SOS dialog's SMS button starts messaging with a body
		// ending in a map link to those coordinates.
		AppRun.click(rec, R.id.btnSos);
		AppRun.clickInDialog(R.id.btnSms);
		Intent sms = shadowOf(rec).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://maps.google.com/maps?t=k&q=loc:45.0005+11.0"));
		AppRun.click(rec, R.id.btnSos);
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chkAddFoto)).setChecked(false);
		// With the add-photo box cleared, share starts DialogShare with the same coordinates in
		// its link extra.
		AppRun.clickInDialog(R.id.btnShare);
		Intent share = shadowOf(rec).getNextStartedActivity();
		assertTrue(share.getComponent().getClassName().contains("DialogShare"));
		assertTrue(share.getStringExtra("link").contains("q=loc:45.0005+11.0"));
	}

	@Test
	public void settingsAreSavedAndReadBackByTheService() {
		AppRun.click(rec, R.id.btnOpzioni);
		Intent req = shadowOf(rec).getNextStartedActivityForResult().intent;
		// The recorder is paused and stopped while the options screen is in front; that screen is
		// opened from the request intent.
		ctl.pause().stop();
		Activity o = AppRun.open(req);
		((CheckBox) o.findViewById(R.id.chkUseFastButtons)).setChecked(true);
		((SeekBar) o.findViewById(R.id.seekBarLivelloDettaglio)).setProgress(7);
		AppRun.click(o, R.id.btnConferma);
		assertEquals(ToolGPSRecorderOpzioni.SETTINGS_CHANGED, shadowOf(o).getResultCode());
		// The options screen's result code and intent are handed back to the recorder by hand;
		// restart, start and resume then let it apply them.
		shadowOf(rec).receiveResult(req, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
		ctl.restart().start().resume();
		AppRun.idle();
		assertEquals(rec.getString(R.string.message_toast_impostazioni_salvate), ShadowToast.getTextOfLatestToast());
		// Settings are stored in GPSConfig; on the next options request they come back inside the
		// OPTIONS extra as JSON text, fast_buttons as a string and detail_level as a number.
		Hashtable<String, String> cfg = gps("select * from GPSConfig").get(0);
		assertEquals("1", cfg.get("fast_buttons"));
		assertEquals("7", cfg.get("detail_level"));
		AppRun.click(rec, R.id.btnOpzioni);
		String back = shadowOf(rec).getNextStartedActivityForResult().intent.getStringExtra("OPTIONS");
		assertTrue(back, back.contains("\"fast_buttons\":\"1\"") && back.contains("\"detail_level\":7"));
	}

	@Test
	public void lowBatterySavesTheTrackByItself() {
		startRecording();
		fixes(3);
		// A sticky battery broadcast at level 4 of scale 100 is followed by one more fix; the wait
		// ends once the automatic save empties the temporary track.
		AppRun.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 4).putExtra(BatteryManager.EXTRA_SCALE, 100));
		fix(5f);
		until(() -> points() == 0);
		assertTrue(dialogText().contains(rec.getString(R.string.dialog_batteria_livello_basso)));
		ArrayList<Hashtable<String, String>> t = db("select * from GpsTrkTesta");
		assertEquals(rec.getString(R.string.label_traccia) + " 1", t.get(0).get("name"));
		assertEquals(0, points());
		// The service stops recording and the dashboard shows 4%.
		assertFalse(rec.mService.isRecording());
		assertEquals("4%", text(rec, R.id.txtBat));
	}

	@Test
	public void recordingNotificationTapBringsTheRecorderBack() throws Exception {
		startRecording();
		fixes(1);
		ctl.pause(); // the user leaves the recorder
		NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// After the pause, the notification with id 3434 carries the recording-in-progress text.
		android.app.Notification n = shadowOf(nm).getNotification(3434);
		assertEquals(rec.getString(R.string.messagestatus_registrazione_in_corso_tocca_per_aprire), shadowOf(n).getContentText().toString());
		assertEquals(AppRun.app().getPackageName(), shadowOf(n.contentIntent).getSavedIntent().getPackage()); // as API 26+ needs
		// Sending its PendingIntent starts ToolGPSRecorderPortrait.
		n.contentIntent.send();
		AppRun.idle();
		Intent back = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(ToolGPSRecorderPortrait.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void trackListButtonLeavesForTheTrackList() {
		// Leaving for the track list starts ElencoTracce and leaves no location listener
		// registered.
		AppRun.click(rec, R.id.btnElencoTracce);
		Intent i = shadowOf(rec).getNextStartedActivity();
		assertTrue(i.getComponent().getClassName().contains("ElencoTracce"));
		assertTrue(shadowOf(lm()).getLocationUpdateListeners().isEmpty());
	}
}
