/*
 * Drives the main menu end to end under Robolectric. Each test seeds the app database through
 * DBClass, starts Main through AppRun and taps buttons or dialog buttons. It then checks the
 * database, the dialogs shown, the intents the menu started or the files written. The static
 * helpers share hidden state through the Robolectric shadows: started() pops intents from the
 * activity's started queue, so startedScreens and startedAction consume what they read, and
 * alert() always means the latest dialog. Work the app does off the main thread is awaited with
 * until, which keeps idling the main looper so posted results reach the screen.
 */
package it.obvaria.bikeactivitylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

import it.obvaria.bikeactivityfree.Main;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.tools.ToolRegistratorePortrait;
import it.obvaria.bikeactivitylib.utils.AudioRecorder;
import it.obvaria.bikeactivitylib.utils.GlobalsUtils;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.testsupport.AppRun;

/**
 * The jobs of the main menu, run from Main as a user does. Opening a .bike from another app has no route in the free
 * edition; the backup to Google Drive is tested with the Drive stand-in in DriveBackupTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

	/**
	 * A fresh DBClass on the application context on each call; the helpers open one per query
	 * rather than holding one.
	 */
	static DBClass db() {
		return new DBClass(AppRun.app());
	}

	static ArrayList<Hashtable<String, String>> rows(String sql) {
		return db().FastExecuteQuery(sql);
	}

	/**
	 * Returns the only column of the first row, or null when the query finds no rows. A Hashtable
	 * keeps no column order, so this is meant for single-column selects such as count(*) or
	 * max(...).
	 */
	static String one(String sql) {
		ArrayList<Hashtable<String, String>> r = rows(sql);
		return r.isEmpty() ? null : r.get(0).values().iterator().next();
	}

	/**
	 * Inserts a bike with fixed details: model 'X', production and purchase year 2020, not sold
	 * and not dismissed. These values reappear in expectations elsewhere, such as the backup list
	 * text "Bianchi X 2020" and the package name "Colnago_X_2020.bike". The assertion fails the
	 * test at once if the insert is refused, for example for an id already used.
	 */
	static void bike(int id, String brand) {
		assertTrue(db().FastExecuteUpdate("insert into ParcoBici (id_bici, id_tipologia, id_utilizzo, id_taglia, marca, modello, annoproduzione, annoacquisto, meseacquisto, venduta, dismessa)"
				+ " values (" + id + ", 1, 1, 1, '" + brand + "', 'X', 2020, 2020, 1, '0', '0')"));
	}

	/** The change-log of this version was closed on an earlier start. */
	static void changeLogSeen() throws Exception {
		// The key holds the installed versionName, so each new version shows the change-log again.
		// Tests call this so that dialog does not stack over the one they want to press.
		AppRun.app().getSharedPreferences("changelog", 0).edit().putBoolean("changelog" + version() + ".closed", true).commit();
	}

	static String version() throws Exception {
		return AppRun.app().getPackageManager().getPackageInfo(AppRun.app().getPackageName(), 0).versionName;
	}

	/**
	 * Grants at the application shadow, so later permission checks by any activity of the app see
	 * them.
	 */
	static void grant(String... p) {
		shadowOf(AppRun.app()).grantPermissions(p);
	}

	/** Idles the main looper until the condition holds (background threads and tasks post to it). */
	static void until(java.util.function.BooleanSupplier c) throws InterruptedException {
		// Up to 200 rounds of a 50 ms sleep plus idling, about ten seconds of waiting, before the
		// final check fails the test. A condition that is already true returns with no wait.
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			Thread.sleep(50);
			AppRun.idle();
			org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		}
		assertTrue(c.getAsBoolean());
	}

	static AlertDialog alert() {
		// The cast throws ClassCastException if the latest dialog is a plain Dialog, so use this
		// only where an AlertDialog is expected on top.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(Dialog d) {
		// Gives "" for any dialog that is not an AlertDialog, so contains and startsWith checks on
		// it fail instead of throwing. An AlertDialog with no message gives "null" through
		// String.valueOf.
		return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
	}

	/** Classes of all the screens the activity started, the latest first. */
	static String startedScreens(Activity a) {
		StringBuilder sb = new StringBuilder();
		// Drains the queue. An intent with an explicit component is cut to its simple class name
		// by removing everything up to the last dot, so
		// it.obvaria.bikeactivitylib.bici.ParcoBiciPortrait becomes ParcoBiciPortrait. An intent
		// without a component is written as its action. Each entry is followed by a space, so
		// callers use contains or trim.
		for (Intent i; (i = started(a)) != null; ) sb.append(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName().replaceAll(".*\\.", "")).append(' ');
		return sb.toString();
	}

	/** The next intent the activity sent with this action, skipping the screens it opened before. */
	static Intent startedAction(Activity a, String action) {
		// Pops and discards intents with other actions until one matches, so anything queued
		// before the match is gone afterwards.
		for (Intent i; (i = started(a)) != null; ) if (action.equals(i.getAction())) return i;
		throw new AssertionError("no " + action);
	}

	static AlertDialog alertSaying(String text) {
		// Looks through every dialog shown so far, not only the latest, because several can be
		// open at once; only those still showing count.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && message(d).contains(text)) return (AlertDialog) d;
		throw new AssertionError("no dialog saying " + text);
	}

	static void press(int which) {
		// Clicks that button of the latest dialog, then idles so the click's handlers run before
		// the test reads any state.
		alert().getButton(which).performClick();
		AppRun.idle();
	}

	static Intent started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so two calls give two different
		// intents, and the result is null once the queue is empty.
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent chooserTarget(Intent chooser) {
		// Asserts that the wrapper is a chooser, then unwraps the intent the chooser would hand to
		// the app picked.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Selects the adapter row whose map holds value under key. With several matches the last one
	 * wins; with none the selection is left as it was.
	 */
	static void pick(Spinner sp, String key, String value) {
		for (int i = 0; i < sp.getAdapter().getCount(); i++)
			if (value.equals(((Map<?, ?>) sp.getAdapter().getItem(i)).get(key))) sp.setSelection(i);
	}

	/**
	 * The mileage row is written after a first start, and the texts are read from a second one.
	 * The row puts 120 km, 300 m up and 280 m down in month 1 of the current year, shown as
	 * "120.0km" and "+300.0m / -280.0m" beside the year. The quick-action button row must be
	 * visible.
	 */
	@Test
	public void homeShowsTheYearsTotals() throws Exception {
		bike(1, "Bianchi");
		AppRun.startMain();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		db().FastExecuteUpdate("insert into MileageLog (id_bici, mese, anno, km, timestamp, elevpos, elevneg) values (1, 1, " + year + ", 120, 1, 300, 280)");
		Activity menu = AppRun.startMain();
		String shown = AppRun.texts(menu);
		assertTrue(shown, shown.contains("120.0km") && shown.contains("" + year) && shown.contains("+300.0m / -280.0m"));
		assertEquals(android.view.View.VISIBLE, menu.findViewById(R.id.linearLayoutPulsantiSceltaRapida).getVisibility());
	}

	/**
	 * Writes a GPX track named "Morning ride" with three points into the app's external files
	 * directory; importOnTheBike expects exactly those three points in GpsTrkRighe.
	 */
	static File gpx(String name) throws Exception {
		File f = new File(AppRun.app().getExternalFilesDir(null), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"Tester\">\n<trk>\n<name>Morning ride</name>\n<trkseg>\n"
					+ "<trkpt lat=\"45.0\" lon=\"9.0\"><ele>100</ele><time>2024-05-01T08:00:00Z</time></trkpt>\n"
					+ "<trkpt lat=\"45.01\" lon=\"9.01\"><ele>120</ele><time>2024-05-01T08:05:00Z</time></trkpt>\n"
					+ "<trkpt lat=\"45.02\" lon=\"9.02\"><ele>110</ele><time>2024-05-01T08:10:00Z</time></trkpt>\n"
					+ "</trkseg>\n</trk>\n</gpx>\n").getBytes("UTF-8"));
		}
		return f;
	}

	@Test
	public void gpxFromAnotherAppIsImportedOnTheChosenBike() throws Exception {
		bike(1, "Bianchi");
		importOnTheBike(gpx("ride.gpx"));
	}

	/** Opens f as another app hands it over and confirms its import; gives the text the user confirmed. */
	static String importOnTheBike(File f) throws Exception {
		AppRun.startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
		AlertDialog confirm = alertSaying("Morning ride");
		String asked = message(confirm);
		alertSaying("back up").getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // the backup reminder on top: not now
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> !rows("select * from GpsTrkTesta where id_bici = 1").isEmpty());
		assertEquals("3", one("select count(*) from GpsTrkRighe"));
		return asked;
	}

	@Test
	public void gpxWithSingleQuotedCreatorIsImportedToo() throws Exception {
		bike(1, "Bianchi");
		File f = gpx("ride.gpx");
		// Rewrites only the gpx element's attributes with single quotes and leaves the track as it
		// was. The confirmation text must still show the creator "Tester".
		java.nio.file.Files.write(f.toPath(), new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8")
				.replace("<gpx version=\"1.1\" creator=\"Tester\">", "<gpx version='1.1' creator='Tester'>").getBytes("UTF-8"));
		String asked = importOnTheBike(f);
		assertTrue(asked, asked.contains("Tester"));
	}

	/**
	 * With the microphone already granted, the tap opens the recorder at once. Record, stop and
	 * save must leave one NoteAudio row for bike 1.
	 */
	@Test
	public void quickAudioNoteIsRecordedForTheBike() throws Exception {
		bike(1, "Bianchi");
		grant(Manifest.permission.RECORD_AUDIO);
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnNoteAudio);
		Activity rec = AppRun.next(menu);
		assertEquals("ToolRegistratorePortrait", rec.getClass().getSimpleName());
		AppRun.click(rec, R.id.imgRegistra);
		AppRun.click(rec, R.id.imgStop);
		AppRun.click(rec, R.id.btnSalva);
		assertEquals("1", one("select count(*) from NoteAudio where id_bici = 1"));
	}

	@Test
	public void quickAudioNoteKeepsTheRecordingWhenTheScreenGoesOffAndOn() throws Exception {
		bike(1, "Bianchi");
		grant(Manifest.permission.RECORD_AUDIO);
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnNoteAudio);
		// The recorder is built from the intent the menu started, under its own controller, so the
		// test can pause and resume it. Saving afterwards must still find the file and store its
		// three bytes as Base64 text; trim drops any whitespace around the stored value.
		ActivityController<ToolRegistratorePortrait> c = Robolectric.buildActivity(ToolRegistratorePortrait.class, started(menu)).setup();
		Activity rec = c.get();
		AppRun.click(rec, R.id.imgRegistra);
		AppRun.click(rec, R.id.imgStop);
		// Robolectric's MediaRecorder writes nothing: the file gets what the microphone recorded
		java.nio.file.Files.write(new File(new AudioRecorder(rec).savePath(rec), "memo_1.3gp").toPath(), new byte[] { 1, 2, 3 });
		c.pause().resume(); // screen off and on
		AppRun.click(rec, R.id.btnSalva);
		assertEquals("AQID", one("select base64nota from NoteAudio where id_bici = 1").trim());
	}

	/**
	 * With location granted, the GPS button opens the recorder directly, and the globals must hold
	 * bike 1, the only bike, as the current one.
	 */
	@Test
	public void quickGpsRecordingOpensTheRecorderOnTheBike() throws Exception {
		bike(1, "Bianchi");
		grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnGPS);
		Intent i = started(menu);
		assertEquals("it.obvaria.bikeactivitylib.tools.ToolGPSRecorderPortrait", i.getComponent().getClassName());
		assertEquals("1", new GlobalsUtils().ricaricaGlobals(menu).getId_bici());
	}

	@Test
	public void quickMonthlyMileageOpensTheYearsOfTheChosenBike() throws Exception {
		bike(1, "Bianchi");
		bike(2, "Colnago");
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnKmMese);
		// With two bikes, the button asks which bike in a list dialog. populateItems makes the
		// shadow ListView build its rows so the click on position 1, the second bike, can be
		// delivered. The globals must then hold id 2.
		android.widget.ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(1);
		AppRun.idle();
		Intent i = started(menu);
		assertEquals("it.obvaria.bikeactivitylib.percorrenze.ElencoAnniPercorrenzePortrait", i.getComponent().getClassName());
		assertEquals("2", new GlobalsUtils().ricaricaGlobals(menu).getId_bici());
	}

	@Test
	public void bikeParkOpens() {
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnParcoBici);
		assertEquals("it.obvaria.bikeactivitylib.bici.ParcoBiciPortrait", started(menu).getComponent().getClassName());
	}

	@Test
	public void triggerFileDumpsTheDatabaseInsteadOfOpeningThePark() throws Exception {
		Activity menu = AppRun.startMain();
		// A getdb.jpg file in the app's folder on external storage turns the bike park button into
		// a database export. The test waits for bikeactivitydb.sqlite in the public download
		// folder, then expects the trigger file to be deleted and no ParcoBici screen to have been
		// started.
		File trigger = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LibProjectConstants.FOLDER_APPLICATION_MAIN, "getdb.jpg");
		trigger.getParentFile().mkdirs();
		assertTrue(trigger.createNewFile());
		AppRun.click(menu, R.id.btnParcoBici);
		File dump = new File(StorageUtils.PUBLIC_DOWNLOAD_FOLDER, "bikeactivitydb.sqlite");
		until(dump::exists);
		assertFalse(trigger.exists());
		assertFalse(startedScreens(menu).contains("ParcoBici"));
	}

	/**
	 * Goes through options and the units dialog, chooses the spinner row whose sistema_metrico is
	 * "1" and confirms. Config and the reloaded globals must both hold 1.
	 */
	@Test
	public void unitsSwitchToImperial() {
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnUnitaDiMisura);
		pick(ShadowDialog.getLatestDialog().findViewById(R.id.spinner), "sistema_metrico", "1");
		AppRun.clickInDialog(R.id.btnConferma);
		assertEquals("1", one("select unit_measure from Config"));
		assertEquals(1, new GlobalsUtils().ricaricaGlobals(menu).getUnitSystem());
	}

	@Test
	public void languageSwitchToItalian() {
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnLingua);
		pick(ShadowDialog.getLatestDialog().findViewById(R.id.spinner), "codice", "it");
		AppRun.clickInDialog(R.id.btnConferma);
		assertEquals("it", one("select lang_code from Config"));
		// The language applies from the next start. The fresh menu must have an Italian locale,
		// language index 0 in its ml object and Italian labels.
		Activity again = AppRun.startMain();
		assertEquals("it", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals(0, ((it.obvaria.bikeactivitylib.baseclasses.CustomActivity) again).ml.getCurLang());
		assertTrue(AppRun.texts(again).contains("Opzioni"));
	}

	// with the language left at "auto", the app follows the phone's language
	@Test
	@Config(qualifiers = "it-rIT")
	public void autoLanguageFollowsAnItalianPhone() {
		// Two starts with the it-rIT configuration. Config must hold "it" as the system language,
		// and the texts are read from the second screen.
		AppRun.startMain();
		Activity again = AppRun.startMain();
		assertEquals("it", one("select system_lang_code from Config"));
		assertTrue(AppRun.texts(again).contains("Opzioni"));
	}

	// imperial units offered on a phone in the United Kingdom
	@Test
	@Config(qualifiers = "en-rGB")
	public void ukPhoneIsOfferedImperialUnits() throws Exception {
		// The change-log is marked as seen so that the imperial-units question is the dialog
		// found. Answering yes must set unit_measure to 1.
		changeLogSeen();
		Activity menu = AppRun.startMain();
		alertSaying(menu.getString(R.string.dialog_domanda_sistema_imperiale)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("1", one("select unit_measure from Config"));
	}

	@Test
	public void bikeIsBackedUpToAFileAndShared() throws Exception {
		bike(1, "Bianchi");
		grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnEsportaBici);
		AppRun.clickInDialog(R.id.btnSmartphone);
		// The export runs off the main thread, and the wait ends when the latest dialog's message
		// names a .bike file. Exactly one .bike file in the download folder must be named in that
		// message and must not be empty. The bike's ScheduleBackup row must carry a last-backup
		// time. The negative button then shares the file through a chooser whose SEND stream uri
		// ends in the file name.
		until(() -> message(ShadowDialog.getLatestDialog()).contains(".bike"));
		String said = message(alert());
		File[] zip = new File(StorageUtils.PUBLIC_DOWNLOAD_FOLDER).listFiles((d, n) -> n.endsWith(".bike") && said.contains(n));
		assertEquals(1, zip.length);
		assertTrue(zip[0].length() > 0);
		assertNotNull(one("select ts_last_backup from ScheduleBackup where id_bici = 1"));
		press(AlertDialog.BUTTON_NEGATIVE); // share
		Intent send = chooserTarget(startedAction(menu, Intent.ACTION_CHOOSER));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + zip[0].getName()));
	}

	/**
	 * Each answer to the start-up backup reminder sets the bike's interval. "Not now" stores "M"
	 * and leaves a single dialog, and while that row exists the next start shows nothing. Deleting
	 * ScheduleBackup brings the reminder back, so "never" ("N") and "backup" can each be tried.
	 * The backup answer opens the export dialog with its smartphone button.
	 */
	@Test
	public void backupReminderAnswers() throws Exception {
		bike(1, "Bianchi");
		changeLogSeen();
		AppRun.startMain();
		press(AlertDialog.BUTTON_NEUTRAL); // not now
		assertEquals("M", one("select interval from ScheduleBackup where id_bici = 1"));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Clears the shadow's record of shown dialogs so the next start is judged on its own.
		ShadowDialog.reset();
		AppRun.startMain();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		db().FastExecuteUpdate("delete from ScheduleBackup");
		AppRun.startMain();
		press(AlertDialog.BUTTON_NEGATIVE); // never
		assertEquals("N", one("select interval from ScheduleBackup where id_bici = 1"));
		db().FastExecuteUpdate("delete from ScheduleBackup");
		AppRun.startMain();
		press(AlertDialog.BUTTON_POSITIVE); // backup
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnSmartphone));
	}

	/**
	 * Starts the menu and opens options, then other options. The menu is returned because the next
	 * started intent is read from it.
	 */
	static Activity otherOptions() {
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnAltreOpzioni);
		return menu;
	}

	@Test
	public void rateOpensTheStorePage() {
		Activity menu = otherOptions();
		AppRun.clickInDialog(R.id.btnVota);
		Intent i = started(menu);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The data must match the store's details address pattern for a package ending in
		// bikeactivityfree.
		assertTrue(i.getDataString().matches("https://play.google.com/store/apps/details\\?id=.*bikeactivityfree"));
	}

	@Test
	public void contactWritesToSupport() {
		Activity menu = otherOptions();
		AppRun.clickInDialog(R.id.btnContactUs);
		// Contact must be an e-mail chooser to the single support address, with a body naming the
		// free version.
		Intent send = chooserTarget(started(menu));
		assertArrayEquals(new String[] { "support@mail.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Version: free"));
	}

	@Test
	public void recommendBySmsOrShare() {
		Activity menu = otherOptions();
		AppRun.clickInDialog(R.id.btnConsiglia);
		// The share button starts out disabled, and SMS opens an intent typed mms-sms whose body
		// holds a store address.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btnShare).isEnabled());
		AppRun.clickInDialog(R.id.btnSms);
		Intent sms = started(menu);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("play.google.com"));
		// A package named com.whatsapp is added to the shadow package manager, and the dialog is
		// opened again so it is built with that package present. Share then goes through a SEND
		// chooser.
		android.content.pm.PackageInfo wa = new android.content.pm.PackageInfo();
		wa.packageName = "com.whatsapp";
		shadowOf(menu.getPackageManager()).installPackage(wa);
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnAltreOpzioni);
		AppRun.clickInDialog(R.id.btnConsiglia);
		AppRun.clickInDialog(R.id.btnShare);
		assertEquals(Intent.ACTION_SEND, chooserTarget(started(menu)).getAction());
	}

	@Test
	public void permissionSettingsOpen() {
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnPermissions);
		Intent i = started(menu);
		// Permissions must open this app's details page in system settings, with a package: uri
		// for this package.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
		assertEquals("package:" + menu.getPackageName(), i.getDataString());
	}

	@Test
	public void helpBalloonsOffAndOn() {
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnShowBalloons);
		// "Never show" must leave no non-empty balloon_codes; "show again" must bring some back.
		// Both counts are compared as strings.
		press(AlertDialog.BUTTON_NEGATIVE); // never show
		assertEquals("0", one("select count(*) from BalloonsToBeShown where balloon_codes <> ''"));
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnShowBalloons);
		press(AlertDialog.BUTTON_POSITIVE); // show again
		assertNotEquals("0", one("select count(*) from BalloonsToBeShown where balloon_codes <> ''"));
	}

	@Test
	public void batteryOptimisationPromptOpensItsSettings() throws Exception {
		changeLogSeen();
		// With the change-log seen and only fine location granted, the first dialog at start is
		// expected to be the battery prompt. Yes must open the battery-optimisation settings.
		grant(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity menu = AppRun.startMain();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, started(menu).getAction());
	}

	@Test
	public void changeLogShowsOnceForAVersion() throws Exception {
		AppRun.startMain();
		// The title must end with "v " and the versionName, and the body must not be blank. After
		// OK and a reset of the dialog record, a second start must show no dialog.
		assertTrue(shadowOf(alert()).getTitle().toString().endsWith("v " + version()));
		assertFalse(message(alert()).trim().isEmpty());
		press(AlertDialog.BUTTON_POSITIVE);
		ShadowDialog.reset();
		AppRun.startMain();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void newVersionCheckOffersTheStore() throws Exception {
		changeLogSeen();
		// Port 0 lets the system pick a free loopback port, and the address is built from the port
		// actually bound. The handler answers every path with "99.0.0" and closes the exchange;
		// that answer must read as newer than the installed version for the prompt to appear.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", x -> {
			byte[] b = "99.0.0\n".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		try {
			AppRun.bindServices();
			// Main is started only to get the intent it launches for the menu screen.
			Activity main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			// every screen's onStart sets the address from the resources: the test's server is set after it
			org.robolectric.android.controller.ActivityController<MainMenuPortrait> c = Robolectric.buildActivity(MainMenuPortrait.class, started(main)).create().start();
			LibProjectConstants.LATEST_VERSION_URL_ADDRESS = "http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt";
			Activity menu = c.postCreate(null).resume().visible().get();
			// The version check finishes in the background, so until waits for any dialog. Yes
			// must then open a store page.
			until(() -> ShadowDialog.getLatestDialog() != null);
			assertEquals(menu.getString(R.string.dialog_disponibile_nuova_versione_clicca_per_scaricarla), message(alert()));
			press(AlertDialog.BUTTON_POSITIVE);
			assertTrue(started(menu).getDataString().contains("play.google.com"));
		} finally {
			// stop(0) closes the server without waiting, and runs even when an assertion has
			// failed.
			server.stop(0);
		}
	}

	@Test
	public void backExitsAndStopsTheGpsService() {
		// Back on the menu must finish it, record the process as killed in the shadow, and leave
		// at least one service connection unbound.
		Activity menu = AppRun.startMain();
		menu.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(shadowOf(AppRun.app()).getUnboundServiceConnections().isEmpty()); // the GPS listener let go
	}

	@Test
	public void oldDatabaseIsUpgradedBeforeTheTappedAction() throws Exception {
		Activity menu = AppRun.startMain();
		// DBVersion is rolled back to 26 and UpdateDbPreferences is cleared, so the next action
		// finds the database old.
		db().FastExecuteUpdate("delete from DBVersion");
		db().FastExecuteUpdate("insert into DBVersion (id_version, nota) values (26, 'old')");
		// an old park whose alerts are not split yet: two deadlines on the old brake pads (8) move to their new id
		AppRun.app().getSharedPreferences("UpdateDbPreferences", 0).edit().clear().commit();
		for (int s = 14; s <= 15; s++)
			db().FastExecuteUpdate("insert into Avvisi (id_avviso, id_bici, id_scadenza, id_componente, tipoavviso, anno_avviso, mese_avviso, vita_mesi, vita_km, avviso, visto)"
					+ " values (" + s + ", 1, " + s + ", 8, 1, 2024, 1, -1, 2000, 'Pads', 0)");
		AppRun.click(menu, R.id.btnParcoBici);
		// The upgrade must run before the park opens: first wait for version 27, then the two
		// alerts must sit on component -23 with ids 248 and 249. group_concat reads the ordered
		// subquery, so they come in ascending order.
		until(() -> "27".equals(one("select max(id_version) from DBVersion")));
		assertEquals("248,249", one("select group_concat(id_scadenza) from (select id_scadenza from Avvisi where id_bici = 1 and id_componente = -23 order by 1)"));
		StringBuilder screens = new StringBuilder();
		// startedScreens empties the queue on every call, so the builder keeps names from earlier
		// rounds. A DefaultProgress screen and ParcoBiciPortrait must both have been started.
		until(() -> screens.append(startedScreens(menu)).toString().contains("ParcoBici"));
		assertTrue(screens.toString(), screens.toString().contains("DefaultProgress") && screens.toString().contains("ParcoBiciPortrait"));
	}

	@Test
	public void missingThumbnailsAreRebuilt() throws Exception {
		bike(1, "Bianchi");
		// A 400 by 300 JPEG is stored as Base64 in FotoBici with no thumbnail files on disk. The
		// start must write 1_mini.jpg and 1_midi.jpg under .thumbs/1.
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
		bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, jpg);
		db().FastExecuteUpdate("insert into FotoBici (id_bici, base64) values (1, '" + android.util.Base64.encodeToString(jpg.toByteArray(), android.util.Base64.NO_WRAP) + "')");
		grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppRun.startMain();
		File dir = new File(LibProjectConstants.FOLDER_SDCARD(AppRun.app()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/1");
		until(() -> new File(dir, "1_mini.jpg").exists() && new File(dir, "1_midi.jpg").exists());
	}

	// Rules the jobs rest on

	@Test
	public void freeEditionRefusesAWaypointOnlyGpx() throws Exception {
		// A GPX holding only a waypoint must be refused in the free edition with the paid-version
		// toast, and no Waypoints row must be written.
		bike(1, "Bianchi");
		File f = new File(AppRun.app().getExternalFilesDir(null), "poi.gpx");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write("<gpx>\n<wpt lat=\"45.0\" lon=\"9.0\"><name>Fountain</name></wpt>\n</gpx>\n".getBytes("UTF-8"));
		}
		AppRun.startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains(AppRun.app().getString(R.string.message_toast_funzione_solo_versione_completa)));
		assertEquals("0", one("select count(*) from Waypoints"));
	}

	/**
	 * Back on the menu offers the full version only at some presses. When the menu just finishes,
	 * the loop tries again on a fresh menu, up to five times, then fails. Once the prompt shows,
	 * "buy" must open a VIEW intent ending in bikeactivitypaid and finish the menu.
	 */
	@Test
	public void freeEditionExitSometimesOffersTheFullVersion() throws Exception {
		changeLogSeen();
		for (int i = 1; i <= 5; i++)
			db().FastExecuteUpdate("insert into Avvisi (id_avviso, id_bici, id_scadenza, id_componente, tipoavviso, anno_avviso, mese_avviso, visto) values (" + i + ", 1, 1, 1, 1, 2024, 1, 1)");
		// the prompt comes when the time in ms is a multiple of 3: press then, a few times if the clock ticks in between
		for (int attempt = 0; attempt < 5; attempt++) {
			Activity menu = AppRun.startMain();
			while (System.currentTimeMillis() % 3 != 0) Thread.onSpinWait();
			menu.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			if (menu.isFinishing()) continue;
			assertEquals(AppRun.app().getString(R.string.dialog_uscita), message(alert()));
			press(AlertDialog.BUTTON_POSITIVE); // buy
			assertTrue(startedAction(menu, Intent.ACTION_VIEW).getDataString().endsWith("bikeactivitypaid"));
			assertTrue(menu.isFinishing());
			return;
		}
		fail("no exit prompt");
	}

	@Test
	public void backupIsDueByItsIntervalAndNotForSoldBikes() throws Exception {
		bike(1, "Bianchi");
		bike(2, "Colnago");
		bike(3, "Pinarello");
		changeLogSeen();
		AppRun.startMain();
		// 8 × 24 × 3600 × 1000 = 691200000 ms, eight days back. Bike 1 gets interval 'W' and bike
		// 2 interval 'M' from that time, and bike 3 is marked sold. The reminder must then list
		// only "Bianchi X 2020".
		long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
		db().FastExecuteUpdate("delete from ScheduleBackup");
		db().FastExecuteUpdate("insert into ScheduleBackup values (1, '" + eightDaysAgo + "', 'W')");
		db().FastExecuteUpdate("insert into ScheduleBackup values (2, '" + eightDaysAgo + "', 'M')");
		db().FastExecuteUpdate("update ParcoBici set venduta = '1' where id_bici = 3");
		ShadowDialog.reset();
		AppRun.startMain();
		assertEquals(AppRun.app().getString(R.string.dialog_fare_backup).replace("|BIKES|", "Bianchi X 2020\n"), message(alert()));
	}

	@Test
	public void audioNoteAsksForTheMicrophoneFirst() {
		bike(1, "Bianchi");
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnNoteAudio);
		// Without RECORD_AUDIO, the tap requests just that permission and starts nothing. The
		// grant is then fed to onRequestPermissionsResult with the same request code, and the
		// recorder must be the only screen started.
		org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(menu).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, req.requestedPermissions);
		assertFalse(startedScreens(menu).contains("ToolRegistratore"));
		grant(Manifest.permission.RECORD_AUDIO);
		menu.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] { android.content.pm.PackageManager.PERMISSION_GRANTED });
		AppRun.idle();
		assertEquals("ToolRegistratorePortrait", startedScreens(menu).trim());
	}

	@Test
	public void failedBackupOffersAReportToSupport() throws Exception {
		bike(1, "Colnago");
		grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppRun.freshStatics();
		// an old package of the same name that can't be deleted
		File old = new File(StorageUtils.PUBLIC_DOWNLOAD_FOLDER, "Colnago_X_2020.bike/keep");
		assertTrue(old.mkdirs());
		Activity menu = AppRun.startMain();
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnEsportaBici);
		AppRun.clickInDialog(R.id.btnSmartphone);
		// The failure dialog's message starts with the not-exported text. Its positive button
		// mails the support address, and the body must name the package file.
		until(() -> message(ShadowDialog.getLatestDialog()).startsWith(menu.getString(R.string.dialog_bici_non_esportata)));
		press(AlertDialog.BUTTON_POSITIVE); // e-mail
		Intent mail = chooserTarget(startedAction(menu, Intent.ACTION_CHOOSER));
		assertArrayEquals(new String[] { "support@bikeactivity.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Colnago_X_2020.bike"));
	}
}
