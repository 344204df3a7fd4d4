/*
 * Runs the bike app's track features end to end under Robolectric, driving screens, dialogs and
 * lists the way a user would. Each test builds a fresh bike via newBike, reaches its track list,
 * and imports GPX text served by the Docs provider and built by gpx. newBike swaps the AsyncTask
 * executor for the static BG queue, so background work waits until work() drains it on the test
 * thread. Tests check results through the UI, through intents the screens start, and directly
 * through database rows read with rows(). Map tests lay the screen out first so the map exists,
 * then read it by reflection.
 */
package it.obvaria.bikeactivitylib.tracce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Hashtable;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.bici.NuovaBici;
import it.obvaria.bikeactivitylib.bici.ParcoBici;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.testsupport.AppRun;

/** Tracks and the helpers they use: the list, import, selections, one track's screen and its maps, run as a user does. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

	// ---- helpers shared with the other track/waypoint tests ----

	/** The system's document provider: answers a document's display name (its bytes are registered apart). */
	public static class Docs extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			c.addRow(new Object[] {u.getLastPathSegment()});
			return c;
		}
		/**
		 * The remaining operations are no-ops, since the tests only read names and streams.
		 */
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A document the system file picker hands back, with this text. */
	public static Uri document(String name, String text) throws Exception {
		// Registers the provider under the authority docs so the app's display-name query on the
		// URI below reaches Docs.query.
		Robolectric.setupContentProvider(Docs.class, "docs");
		Uri u = Uri.parse("content://docs/" + name);
		// The content is registered as UTF-8 bytes for this exact URI on the shadow resolver,
		// which is where the app's openInputStream reads it from.
		shadowOf(AppRun.app().getContentResolver()).registerInputStream(u, new java.io.ByteArrayInputStream(text.getBytes("UTF-8")));
		return u;
	}

	/** A GPX track of n points this year, 0.001° apart going north, one a minute, 10 m climbing each. */
	public static String gpx(String name, int n) {
		// Time stamps use the current year, read from the default calendar.
		int y = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		// The name goes into the XML unescaped, so it must not contain characters like < or &.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"Tester\">\n<trk>\n<name>" + name + "</name>\n<desc>Giro di prova</desc>\n<trkseg>\n");
		// Point i has latitude 45.0 + 0.001 i (four decimals), elevation 100 + 10 i and minute i.
		// For i = 7 that is 45.0070, 170 m and 08:07. Locale.ROOT keeps the decimal separator a
		// dot under any default locale.
		for (int i = 0; i < n; i++)
			sb.append(String.format(java.util.Locale.ROOT, "<trkpt lat=\"%.4f\" lon=\"11.0000\"><ele>%d</ele><time>%d-01-12T08:%02d:00Z</time></trkpt>\n", 45.0 + i * 0.001, 100 + i * 10, y, i));
		return sb.append("</trkseg>\n</trk>\n</gpx>\n").toString();
	}

	/** Background work (AsyncTasks) queued here and run by work(), in order, on the test thread. */
	static final ArrayDeque<Runnable> BG = new ArrayDeque<>();

	/**
	 * Idling first lets main-thread work queue its tasks. Idling after each task then delivers
	 * what it posted back, like onPostExecute, before the next task runs, which keeps the order a
	 * device would show.
	 */
	public static void work() {
		AppRun.idle();
		while (!BG.isEmpty()) {
			BG.poll().run();
			AppRun.idle();
		}
	}

	/**
	 * Opens a fresh connection per call and closes it in finally, so assertions never leave the
	 * database open between the app's own accesses.
	 */
	public static ArrayList<Hashtable<String, String>> rows(String sql) {
		DBClass db = new DBClass(AppRun.app());
		db.OpenDb();
		try { return db.ExecuteQuery(sql); } finally { db.CloseDb(); }
	}

	/** The message dialog shown last (progress dialogs left out). */
	public static AlertDialog alert() {
		// Walks the shown dialogs from newest to oldest and returns null if no alert is shown.
		// ProgressDialog extends AlertDialog, so it is excluded explicitly.
		java.util.List<android.app.Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--)
			if (ds.get(i) instanceof AlertDialog && !(ds.get(i) instanceof android.app.ProgressDialog)) return (AlertDialog) ds.get(i);
		return null;
	}

	/** After the app's work, a dialog other than {@code before} shows. */
	public static void newAlert(AlertDialog before) {
		// Drains queued work before looking, since many of the app's dialogs only show after a
		// background task ends.
		work();
		assertTrue(alert() != before && alert().isShowing());
	}

	public static String alertText() {
		// Reads the message through the dialog's shadow, as set when the dialog was built.
		return shadowOf(alert()).getMessage().toString();
	}

	public static void alertButton(int which) {
		// Idling after the click runs whatever the button's listener posted, such as the next
		// dialog or activity.
		alert().getButton(which).performClick();
		AppRun.idle();
	}

	/** Main → new bike (fields filled as the user does) → saved. */
	public static void newBike() {
		// Drops tasks left over from an earlier test before the executor is redirected into the
		// queue.
		BG.clear();
		// From here on, AsyncTasks started by the app land in BG and run only when work() is
		// called.
		ShadowPausedAsyncTask.overrideExecutor(BG::add);
		// Main is started and its startup work drained before the new-bike screen opens.
		AppRun.startMain();
		work();
		NuovaBici nb = AppRun.open(NuovaBici.class, new Intent());
		TextView marca = nb.findViewById(R.id.txtMarca);
		marca.setText("Bianchi");
		// The field gets the tag OK as well as the text.
		marca.setTag("OK");
		((TextView) nb.findViewById(R.id.txtModello)).setText("Oltre");
		((TextView) nb.findViewById(R.id.txtMeseAnnoAcquisto)).setText("3/2024");
		((TextView) nb.findViewById(R.id.txtAnnoProduzione)).setText("2024");
		((Spinner) nb.findViewById(R.id.spinnerTipologia)).setSelection(1);
		// Runs what the first spinner selection posted before the size and use spinners are set.
		AppRun.idle();
		((Spinner) nb.findViewById(R.id.spinnerTaglia)).setSelection(1);
		((Spinner) nb.findViewById(R.id.spinnerUtilizzo)).setSelection(1);
		AppRun.idle();
		// Saving asks for confirmation, answered yes, and exactly one bike row must exist
		// afterwards.
		AppRun.click(nb, R.id.btnSalva);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, rows("select 1 from ParcoBici").size());
	}

	/** Bike park → the bike's screen. */
	public static Activity openBike() {
		// Opens the first row, which is the only bike after newBike.
		return openRow(AppRun.open(ParcoBici.class, new Intent()), 0);
	}

	public static Activity newBikeAndOpenIt() {
		// A new bike is saved before each opening, so the second call in one test adds a second
		// bike.
		newBike();
		return openBike();
	}

	/** From the bike's screen to its tracks list. */
	public static ElencoTracce tracks() {
		// Every call creates another bike through newBike, so tests call it once.
		Activity bike = newBikeAndOpenIt();
		AppRun.click(bike, R.id.btnGPS);
		return (ElencoTracce) AppRun.next(bike);
	}

	/** Options → Import → the picker answers with this document → confirm. */
	public static void importGpx(ElencoTracce list, Uri doc) {
		// The options dialog's Import button starts the picker for a result.
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnImporta);
		Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
		// The started intent wraps the document request in EXTRA_INTENT, as a chooser does, so the
		// action is read from the inner intent.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The current alert is captured so newAlert can tell the import's confirmation apart from
		// it.
		AlertDialog before = alert();
		// Delivers the picked document as if the picker returned it, which triggers the app's
		// import flow.
		shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(doc));
		newAlert(before);
	}

	/** Imports a track of n points through the list's own import. */
	public static void addTrack(ElencoTracce list, String name, int n) throws Exception {
		// Spaces in the name become underscores in the document name, so Giro del lago is served
		// as Giro_del_lago.gpx.
		importGpx(list, document(name.replace(' ', '_') + ".gpx", gpx(name, n)));
		// The first yes confirms the import, work() runs the import task, and the second yes
		// closes the dialog shown when it ends.
		alertButton(AlertDialog.BUTTON_POSITIVE);
		work();
		alertButton(AlertDialog.BUTTON_POSITIVE);
	}

	/** Opens row i of a list, as a tap does. */
	public static Activity openRow(Activity a, int i) {
		// The adapter builds the row's view here so the click passes the same view a tap would.
		ListView lv = a.findViewById(R.id.listView1);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		AppRun.idle();
		// The row click starts another activity, which is created and returned.
		return AppRun.next(a);
	}

	/** Hands the result the child screen set back to the screen that started it. */
	public static void back(Activity parent, Activity child) {
		// The child's own starting intent serves as the request, so the parent matches the result
		// to the request it made.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppRun.idle();
	}

	/** A bike with an imported 8-point track, opened on the track's screen. */
	public static VediTraccia trackScreen() throws Exception {
		// Each call creates a new bike and list, then imports an eight-point track, so the track's
		// id is 1 in the tests that rely on it.
		ElencoTracce list = tracks();
		addTrack(list, "Giro del lago", 8);
		// Granted before the screen opens, for the tests that write GPX and picture files from it.
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return (VediTraccia) openRow(list, 0);
	}

	public static int listed(Activity a) {
		// Counts the adapter's rows, which reflects any filter the list applies.
		return ((ListView) a.findViewById(R.id.listView1)).getAdapter().getCount();
	}

	@Test
	public void listFiltersFavouritesAndSearch() throws Exception {
		// Two tracks are imported, and the first row's track is then marked as a favourite from
		// its own screen.
		ElencoTracce list = tracks();
		addTrack(list, "Giro del lago", 6);
		addTrack(list, "Salita al passo", 5);
		assertEquals(2, listed(list));
		VediTraccia t = (VediTraccia) openRow(list, 0);
		AppRun.click(t, R.id.btnPreferiti);
		// The list's favourites button toggles a filter: on it shows the one favourite, off it
		// shows both again.
		AppRun.click(list, R.id.btnPreferiti);
		assertEquals(1, listed(list));
		AppRun.click(list, R.id.btnPreferiti);
		assertEquals(2, listed(list));
		// The search dialog filters by the typed text when the search action fires, leaving only
		// the track whose name contains passo.
		AppRun.click(list, R.id.btnFind);
		EditText find = ShadowDialog.getLatestDialog().findViewById(R.id.txtInputText);
		find.setText("passo");
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.idle();
		assertEquals(1, listed(list));
		assertTrue(AppRun.texts(list).contains("Salita al passo"));
	}

	@Test
	public void newTrackOpensTheRecorder() {
		// Both location permissions are granted so the new-track button goes straight to the
		// recorder instead of asking.
		ElencoTracce list = tracks();
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		AppRun.click(list, R.id.btnNuovaTraccia);
		assertTrue(shadowOf(list).getNextStartedActivity().getComponent().getClassName().startsWith(it.obvaria.bikeactivitylib.tools.ToolGPSRecorder.class.getName()));
	}

	@Test
	public void importsAGpxTrackAndRefusesOneWithoutTrack() throws Exception {
		ElencoTracce list = tracks();
		// A GPX with a waypoint but no trk element is confirmed like any import, then must end in
		// the import error with no header row stored.
		importGpx(list, document("vuoto.gpx", "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"Tester\">\n<wpt lat=\"45\" lon=\"11\"><name>P</name></wpt>\n</gpx>\n"));
		AlertDialog confirm = alert();
		alertButton(AlertDialog.BUTTON_POSITIVE);
		newAlert(confirm);
		assertEquals(list.getString(R.string.dialog_error_import_traccia), alertText());
		assertEquals(0, rows("select 1 from GpsTrkTesta").size());

		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// The GPX times are UTC, and running under a zone with a nonzero offset shows that the
		// stored times do not shift with the device zone. The old zone is restored in finally so
		// other tests are unaffected.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Rome")); // the GPX times are UTC
		try {
			importGpx(list, document("giro.gpx", gpx("Giro del lago", 8)));
			// The confirmation shows the name and the creator read from the file.
			assertTrue(alertText().contains("Giro del lago") && alertText().contains("Tester"));
			alertButton(AlertDialog.BUTTON_POSITIVE);
			work();
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
		assertEquals("Giro del lago", rows("select name from GpsTrkTesta").get(0).get("name"));
		assertEquals(8, rows("select 1 from GpsTrkRighe").size());
		assertEquals(1, listed(list));
		// The earliest stored time is this year's 12 January 08:00 UTC in epoch milliseconds, the
		// time of point 0.
		assertEquals("" + java.time.Instant.parse(java.time.Year.now() + "-01-12T08:00:00Z").toEpochMilli(), rows("select min(time_ts) t from GpsTrkRighe").get(0).get("t"));
	}

	/** Options → this button → the selector, all rows picked, its action. */
	/** Opens a list's selection tool by its option button, selects every row and confirms the action. */
	public static void selectAll(Activity list, int button) {
		// Opens the selection screen, selects all rows, confirms its action, then passes its
		// result back and drains the resulting work.
		AppRun.click(list, R.id.btnOpzioni);
		AppRun.clickInDialog(button);
		Activity sel = AppRun.next(list);
		AppRun.click(sel, R.id.btnSelectAll);
		AppRun.click(sel, R.id.btnAction);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		back(list, sel);
		work();
	}

	@Test
	public void deletesSelectedTracks() throws Exception {
		// Deleting every track must also remove their point rows, not just the headers.
		ElencoTracce list = tracks();
		addTrack(list, "Giro del lago", 6);
		addTrack(list, "Salita al passo", 5);
		selectAll(list, R.id.btnElimina);
		assertEquals(0, rows("select 1 from GpsTrkTesta").size());
		assertEquals(0, rows("select 1 from GpsTrkRighe").size());
		assertEquals(0, listed(list));
	}

	/** Miles and feet, set as the units dialog of the options sets them. */
	static void imperial() {
		// Both the stored setting and the in-memory globals are changed, so screens opened
		// afterwards see the new unit system.
		new DBClass(AppRun.app()).FastExecuteUpdate("update Config set unit_measure = 1");
		new it.obvaria.bikeactivitylib.utils.GlobalsUtils().ricaricaGlobals(AppRun.app()).setUnitSystem(1);
	}

	@Test
	public void addsSelectedTracksToMileage() throws Exception {
		ElencoTracce list = tracks();
		addTrack(list, "Giro del lago", 6);
		addTrack(list, "Salita al passo", 5);
		imperial();
		// A new list is opened from a copy of the old intent, so it is built under the imperial
		// setting.
		list = (ElencoTracce) AppRun.open(new Intent(list.getIntent())); // shown again, now in miles
		selectAll(list, R.id.btnAddMileage);
		// Both tracks must be flagged as added and logged against bike 1, the only bike.
		assertEquals(0, rows("select 1 from GpsTrkTesta where added_mileage = 0").size());
		assertEquals(2, rows("select 1 from MileageLog where id_bici = 1").size());
		// Six points give five steps of about 111 m each and five points give four, stored as 0.5
		// and 0.4 km. The sum shows the km were not converted to miles.
		assertEquals(0.9, Double.parseDouble(rows("select sum(km) km from MileageLog").get(0).get("km")), 1e-9); // 0.5 and 0.4 km, kept in km
	}

	@Test
	public void editsNameFavouriteAndTags() throws Exception {
		// Opens the screen of the track with id 1.
		VediTraccia t = trackScreen();
		t.findViewById(R.id.txtNome).performClick(); // two quick taps: each tap's restore runs on its own view
		AppRun.click(t, R.id.txtNome);
		Thread.sleep(300);
		AppRun.idle();
		// After the taps the name field's background must be back to gps_dashboard, as checked
		// through its shadow drawable's resource id.
		assertEquals(R.drawable.gps_dashboard, shadowOf(t.findViewById(R.id.txtNome).getBackground()).getCreatedFromResId());
		// The tap also opened a text tool, whose confirmed text is passed back to the track
		// screen.
		Activity tool = AppRun.next(t);
		((EditText) tool.findViewById(R.id.txtTesto)).setText("Lago all'alba");
		AppRun.click(tool, R.id.btnConferma);
		back(t, tool);
		AppRun.click(t, R.id.btnPreferiti);
		((EditText) t.findViewById(R.id.tags)).setText("lago,alba");
		// Leaving with the back key saves name, favourite and tags to the header row and finishes
		// the screen.
		t.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		Hashtable<String, String> r = rows("select * from GpsTrkTesta").get(0);
		assertEquals("Lago all'alba", r.get("name"));
		assertEquals("1", r.get("favorite"));
		assertEquals("lago,alba", r.get("tags"));
		assertTrue(t.isFinishing());
	}

	@Test
	public void addsTheTrackToTheBikesMileageOnceUnlessAskedAgain() throws Exception {
		ElencoTracce list = tracks();
		addTrack(list, "Giro del lago", 8);
		VediTraccia t = (VediTraccia) openRow(list, 0);
		// Eight points make seven steps of about 111 m, about 778 m, stored as 0.7 km, and seven
		// 10 m climbs, stored as 70 m of ascent.
		AppRun.click(t, R.id.btnPercorrenze);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		work();
		assertNotEquals("0", rows("select added_mileage from GpsTrkTesta").get(0).get("added_mileage"));
		Hashtable<String, String> log = rows("select * from MileageLog").get(0);
		assertEquals("0.7", log.get("km"));
		assertEquals("70", log.get("elevpos"));
		// The already-added message holds a |DATA| placeholder, so only the text before it is
		// compared with the shown message.
		String asked = t.getString(R.string.dialog_percorrenza_gia_inserita);
		// Pass one asks again on the same screen. Reopening the row makes pass two a new visit.
		// Declining each time must leave one log row.
		for (int visit = 0; visit < 2; visit++) { // asked again in the same visit, then on a new one
			AppRun.click(t, R.id.btnPercorrenze);
			alertButton(AlertDialog.BUTTON_POSITIVE);
			assertTrue(alertText(), alertText().startsWith(asked.substring(0, asked.indexOf("|DATA|"))));
			alertButton(AlertDialog.BUTTON_NEGATIVE);
			t = (VediTraccia) openRow(list, 0);
		}
		assertEquals(1, rows("select 1 from MileageLog").size());
	}

	@Test
	public void exportsTheTrackAsGpxAndSharesIt() throws Exception {
		// Export is confirmed and its task run, which writes the GPX to the public download folder
		// under the underscored name.
		VediTraccia t = trackScreen();
		AppRun.click(t, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnEsporta);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		work();
		File f = new File(it.obvaria.bikeactivitylib.utils.StorageUtils.PUBLIC_DOWNLOAD_FOLDER, "Giro_del_lago.gpx");
		org.w3c.dom.NodeList pts = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("trkpt");
		assertEquals(8, pts.getLength());
		// The eighth point has latitude 45.0 + 7 × 0.001 = 45.007.
		assertEquals(45.007, Double.parseDouble(((org.w3c.dom.Element) pts.item(7)).getAttribute("lat")), 1e-6);
		// The export's next dialog is answered with its negative button, after which an e-mail
		// carrying the file is expected.
		alertButton(AlertDialog.BUTTON_NEGATIVE);
		assertMailsGpx(t);
	}

	@Test
	public void emailsTheTrack() throws Exception {
		VediTraccia t = trackScreen();
		AppRun.click(t, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnEmail);
		work();
		assertMailsGpx(t);
	}

	/** The e-mail the app hands the system chooser carries the track's GPX. */
	private static void assertMailsGpx(Activity t) {
		// The send intent is wrapped in EXTRA_INTENT, as a chooser intent carries it.
		Intent mail = shadowOf(t).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The first attachment must be the track's GPX file and must not be empty.
		assertTrue(files.get(0).getPath().endsWith("/Giro_del_lago.gpx") && new File(files.get(0).getPath()).length() > 0);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Giro del lago"));
	}

	@Test
	public void deletesTheTrack() throws Exception {
		// Deleting from the track's own screen removes its header and points and closes the
		// screen.
		VediTraccia t = trackScreen();
		AppRun.click(t, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnElimina);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rows("select 1 from GpsTrkTesta").size());
		assertEquals(0, rows("select 1 from GpsTrkRighe").size());
		assertTrue(t.isFinishing());
	}

	@Test
	public void opensTheTracksWaypoints() throws Exception {
		VediTraccia t = trackScreen();
		AppRun.click(t, R.id.btnWaypoints);
		// The waypoint list gets the track's id and name as string extras.
		Intent i = shadowOf(t).getNextStartedActivity();
		assertTrue(i.getComponent().getClassName().startsWith(ElencoWaypoints.class.getName()));
		assertEquals("1", i.getStringExtra("ID_TRACK"));
		assertEquals("Giro del lago", i.getStringExtra("NAME_TRACK"));
	}

	/** The map stand-in of a map screen, once the screen is laid out (the map waits for that). */
	public static GoogleMap shownMap(Activity a) throws Exception {
		// Measures and lays the window out at 1080 × 1920, then fires the map fragment view's
		// global layout, which the map screen waits for before it sets up the map.
		AppRun.idle();
		android.view.View root = a.getWindow().getDecorView();
		root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.map).getView().getViewTreeObserver().dispatchOnGlobalLayout();
		AppRun.idle();
		// Walks up the class chain to the first class whose simple name ends in V2 and reads its
		// private mMap field.
		Class<?> c = a.getClass();
		while (!c.getSimpleName().endsWith("V2")) c = c.getSuperclass();
		java.lang.reflect.Field f = c.getDeclaredField("mMap");
		f.setAccessible(true);
		return (GoogleMap) f.get(a);
	}

	/** Every point the polylines draw. */
	private static java.util.Set<LatLng> drawn(GoogleMap g) {
		// Points shared by several polylines count once in the set.
		java.util.Set<LatLng> pts = new java.util.HashSet<>();
		for (Polyline pl : g.getPolylines()) pts.addAll(pl.getPoints());
		return pts;
	}

	@Test
	public void showsTheTrackOnTheMapWithinItsBounds() throws Exception {
		VediTraccia t = trackScreen();
		AppRun.click(t, R.id.btnMappa);
		GoogleMap g = shownMap(AppRun.next(t));
		java.util.Set<LatLng> pts = drawn(g);
		// All eight imported points must be drawn, from 45.000 to 45.007 at longitude 11.0.
		for (int i = 0; i < 8; i++) assertTrue(pts.contains(new LatLng(45.0 + i * 0.001, 11.0)));
		ArrayList<String> marks = new ArrayList<>();
		for (Marker mk : g.getMarkers()) marks.add(mk.getTitle() + mk.getPosition());
		assertTrue(marks.toString(), marks.contains("Start" + new LatLng(45.0, 11.0)) && marks.contains("Stop" + new LatLng(45.007, 11.0)));
		// The zoom kept from fitting the bounds built from the track shows its whole 0.007° span, and no more than twice it.
		double shownLat = (1920 - 2 * 50) * 360.0 / (256 * Math.pow(2, g.getCameraPosition().zoom)) * Math.cos(Math.toRadians(45));
		assertTrue("" + shownLat, shownLat >= 0.007 && shownLat < 0.014);
		// The camera target asserted here is the start point.
		assertEquals(new LatLng(45.0, 11.0), g.getCameraPosition().target);
	}

	/** Track screen → options → edit: the map editor with the track. */
	private static Activity editor(VediTraccia t) throws Exception {
		AppRun.click(t, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnEdit);
		// The editor's map is laid out before use, as the edit buttons act on it.
		Activity e = AppRun.next(t);
		shownMap(e);
		return e;
	}

	@Test
	public void editsTheTrackOnTheMapAndSavesACopy() throws Exception {
		VediTraccia t = trackScreen();
		Activity e = editor(t);
		// Go to the end, delete the last point, undo, and delete it again, so 45.007 must no
		// longer be drawn.
		AppRun.click(e, R.id.btnVediFine);
		AppRun.click(e, R.id.btnElimina);
		AppRun.click(e, R.id.btnUndo);
		AppRun.click(e, R.id.btnElimina);
		assertFalse(drawn(shownMap(e)).contains(new LatLng(45.007, 11.0)));
		// The elevation editor sets 999 on the selected point, now the last one at 45.006, and its
		// result is passed back.
		AppRun.click(e, R.id.btnModificaLocation);
		Activity num = AppRun.next(e);
		((TextView) num.findViewById(R.id.txtNumber)).setText("999");
		AppRun.click(num, R.id.btnConferma);
		back(e, num);
		// A waypoint saved from the editor is stored at the selected point's latitude and linked
		// to track 1.
		AppRun.click(e, R.id.btnAddWpt);
		Activity wpt = AppRun.next(e);
		((TextView) wpt.findViewById(R.id.txtNome)).setText("Sosta");
		AppRun.click(wpt, R.id.btnSalva);
		assertEquals("45.006", rows("select w.lat from Waypoints w, WaypointsTracks t where w.id_wpt = t.id_wpt and t.id_track = 1 and w.name = 'Sosta'").get(0).get("lat"));
		AppRun.click(e, R.id.btnSalva);
		// Saving asks how to save, and the neutral button stores a copy. After the task runs, yes
		// closes the result and the editor's result goes back to the track screen.
		alertButton(AlertDialog.BUTTON_NEUTRAL);
		work();
		alertButton(AlertDialog.BUTTON_POSITIVE);
		back(t, e);
		assertEquals(2, rows("select 1 from GpsTrkTesta").size());
		Hashtable<String, String> copy = rows("select * from GpsTrkTesta where id_track <> 1").get(0);
		assertEquals(t.getString(R.string.label_copia_di) + " Giro del lago", copy.get("name"));
		ArrayList<Hashtable<String, String>> pts = rows("select lat, ele from GpsTrkRighe where id_track = " + copy.get("id_track") + " order by time_ts");
		// The copy has seven points and carries the edit on its last one, while track 1 still has
		// all eight.
		assertEquals(7, pts.size());
		assertEquals(999.0, Double.parseDouble(pts.get(6).get("ele")), 1e-6);
		assertEquals(45.006, Double.parseDouble(pts.get(6).get("lat")), 1e-6);
		assertEquals(8, rows("select 1 from GpsTrkRighe where id_track = 1").size());
		assertTrue(t.isFinishing());
	}

	@Test
	public void milesAndFeetAreConvertedOnceOnTheTrackScreens() throws Exception {
		ElencoTracce list = tracks();
		// Each of the 29 steps is about 111.2 m, about 3225 m or 2.004 mi, shown as 2.0. The 3.2
		// km stored for the log is about 1.988 mi, shown as 1.9.
		addTrack(list, "Giro lungo", 30); // 29 climbing steps of 0.001°: 3.2 km, 290 m up
		imperial();
		VediTraccia t = (VediTraccia) openRow(list, 0);
		String mi = " " + t.getString(R.string.label_miglia);
		assertEquals("2.0" + mi, ((TextView) t.findViewById(R.id.txtDistanzaPercorsa)).getText().toString());
		assertEquals("2.0" + mi, ((TextView) t.findViewById(R.id.txtDistanzaPercorsaSalita)).getText().toString());
		AppRun.click(t, R.id.btnPercorrenze);
		assertTrue(alertText(), alertText().contains(" 1.9" + mi)); // the 3.2 km to be stored
		alertButton(AlertDialog.BUTTON_POSITIVE);
		work();
		Hashtable<String, String> log = rows("select * from MileageLog").get(0); // kept in km and metres
		// The log stays in metric units: 3.2 km and 29 × 10 = 290 m of ascent.
		assertEquals("3.2 290", log.get("km") + " " + log.get("elevpos"));
		Activity e = editor(t);
		AppRun.click(e, R.id.btnVediFine);
		AppRun.click(e, R.id.btnModificaLocation);
		Activity num = AppRun.next(e);
		((TextView) num.findViewById(R.id.txtNumber)).setText("1000"); // feet
		AppRun.click(num, R.id.btnConferma);
		back(e, num);
		AppRun.click(e, R.id.btnSalva);
		alertButton(AlertDialog.BUTTON_NEUTRAL);
		work();
		assertEquals(304.8, Double.parseDouble(rows("select ele from GpsTrkRighe where id_track <> 1 order by time_ts desc").get(0).get("ele")), 1e-6);
	}

	@Test
	public void duplicatesTheTrackWithANewStartTime() throws Exception {
		VediTraccia t = trackScreen();
		Activity e = editor(t);
		AppRun.click(e, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnDuplica);
		Activity when = AppRun.next(e);
		((android.widget.DatePicker) when.findViewById(R.id.datePicker)).updateDate(2025, 5, 20);
		AppRun.click(when, R.id.btnConferma);
		android.widget.TimePicker tp = when.findViewById(R.id.timePicker);
		tp.setHour(9);
		tp.setMinute(30);
		AppRun.click(when, R.id.btnConferma);
		back(e, when);
		work();
		Hashtable<String, String> copy = rows("select * from GpsTrkTesta where id_track <> 1").get(0);
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(copy.get("start_time_ts")));
		// The start is read back in the default zone, and Calendar.MONTH is printed raw, so June
		// appears as 5.
		assertEquals("2025-5-20 9:30", c.get(java.util.Calendar.YEAR) + "-" + c.get(java.util.Calendar.MONTH) + "-" + c.get(java.util.Calendar.DAY_OF_MONTH) + " " + c.get(java.util.Calendar.HOUR_OF_DAY) + ":" + c.get(java.util.Calendar.MINUTE));
		// The duplicate keeps the original spacing: eight points one minute apart span 7 × 60000
		// ms.
		assertEquals(7 * 60000L, Long.parseLong(copy.get("end_time_ts")) - Long.parseLong(copy.get("start_time_ts")));
		assertEquals(8, rows("select 1 from GpsTrkRighe where id_track = " + copy.get("id_track")).size());
	}
	/** Map → more → this option, its picture made from the map's snapshot. */
	private static void mapOption(Activity m, int button) {
		// The option's task is drained before returning, so its file and intents exist when the
		// test checks.
		AppRun.click(m, R.id.btnMore);
		AppRun.clickInDialog(button);
		work();
	}

	@Test
	public void mapScreenshotEmailAndShare() throws Exception {
		VediTraccia t = trackScreen();
		AppRun.click(t, R.id.btnMappa);
		Activity m = AppRun.next(t);
		shownMap(m);
		mapOption(m, R.id.btnScreenshot);
		assertTrue(alertText().startsWith(m.getString(R.string.dialog_screenshot_ok)));
		// The screenshot must be a decodable JPEG in the public images folder.
		File[] jpg = new File(it.obvaria.bikeactivitylib.utils.StorageUtils.PUBLIC_IMAGES_FOLDER).listFiles((d, n) -> n.endsWith(".jpg"));
		assertTrue(jpg.length > 0 && android.graphics.BitmapFactory.decodeFile(jpg[0].getPath()) != null);
		mapOption(m, R.id.btnEmail);
		Intent mail = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".jpg"));
		mapOption(m, R.id.btnShare);
		Intent share = shadowOf(m).getNextStartedActivity();
		assertTrue(share.getComponent().getClassName().startsWith(it.obvaria.bikeactivitylib.dialogs.DialogShare.class.getName()));
		assertEquals("map", share.getStringExtra("share_type"));
		// the share screen hands the picture to the system chooser.
		Activity d = AppRun.open(share);
		AppRun.click(d, R.id.btnCondividi);
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void navigatesToAMapMarker() throws Exception {
		VediTraccia t = trackScreen();
		AppRun.click(t, R.id.btnMappa);
		Activity m = AppRun.next(t);
		GoogleMap g = shownMap(m);
		Marker stop = null;
		for (Marker mk : g.getMarkers()) if ("Stop".equals(mk.getTitle())) stop = mk;
		// Triggers the map's own info-window listener on the Stop marker, as a tap on its window
		// does.
		g.getOnInfoWindowClickListener().onInfoWindowClick(stop);
		AppRun.idle();
		// The negative answer must lead to a navigation intent to the Stop marker's coordinates.
		alertButton(AlertDialog.BUTTON_NEGATIVE);
		Intent nav = shadowOf(m).getNextStartedActivity();
		assertTrue(nav.getDataString(), nav.getDataString().startsWith("google.navigation:ll=45.007,11.0"));
	}
	@Test
	public void switchingAPickersInputStyleIsKeptAndReopensIt() {
		AppRun.startMain();
		NuovaBici nb = AppRun.open(NuovaBici.class, new Intent());
		// Tapping the brand field opens the list picker, and its options button switches the input
		// style and returns.
		AppRun.click(nb, R.id.txtMarca);
		Activity picker = AppRun.next(nb);
		assertTrue(picker instanceof it.obvaria.bikeactivitylib.tools.ToolListSceltaBrand);
		AppRun.click(picker, R.id.btnOpzioni);
		back(nb, picker);
		// The choice is stored per tool code, so the next tap on the field opens the alternate
		// picker.
		assertEquals("alternate", rows("select input_method from InputMethods where tool_code = 'Brand'").get(0).get("input_method"));
		assertTrue(AppRun.next(nb) instanceof it.obvaria.bikeactivitylib.tools.ToolListSceltaBrandAlternate);
	}

	@Test
	public void aHelpBalloonOnceDismissedIsNotShownAgain() {
		ElencoTracce list = tracks();
		// The balloon shows after a delay, so the main looper's clock is advanced 600 ms.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(list.balloonPr != null && list.balloonPr.isShowing());
		AppRun.click(list, R.id.btnPreferiti);
		// Tapping favourites dismisses the balloon and records it as seen, so a newly opened list
		// never creates one.
		assertFalse(list.BalloonCanBeShown("traccePreferiti"));
		ElencoTracce again = AppRun.open(ElencoTracce.class, new Intent());
		org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertNull(again.balloonPr);
	}
}
