/*
 * Exercises the screen of a single bike, reached by tapping a row of the park's list: the month's
 * km dashboard, entering km through the number picker, editing, deleting and exporting the bike,
 * the free edition's options dialog, the photo flows and the screens its buttons open. Bikes and
 * other rows are written straight into the database, and screens are opened and answered, by
 * BikeParkJobsTest's static helpers (bike, park, openBike, query, exec, pick, press), imported
 * statically. Each test starts from grant. Work the app finishes later is awaited with waitFor,
 * which idles the main looper and polls a condition.
 */
package it.obvaria.bikeactivitylib.bici;

import static it.obvaria.bikeactivitylib.bici.BikeParkJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;


import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.componenti.ElencoComponenti;
import it.obvaria.bikeactivitylib.constants.LibProjectConstants;
import it.obvaria.bikeactivitylib.dialogs.DialogOpzioniSlideShow;
import it.obvaria.bikeactivitylib.dialogs.DialogShare;
import it.obvaria.bikeactivitylib.percorrenze.ElencoAnniPercorrenze;
import it.obvaria.bikeactivitylib.percorrenze.StatisticheMensili;
import it.obvaria.bikeactivitylib.tracce.ElencoTracce;
import it.obvaria.testsupport.AppRun;

/** Jobs of one bike, from the bike park's list to VediBici and on. */
@RunWith(RobolectricTestRunner.class)
public class BikeJobsTest {

	@Before
	public void grant() throws Exception {
		// Write permission is granted before each test, since several tests check files the app
		// writes under its folder on external storage.
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppRun.freshStatics();
	}

	static String thumbs(String id) {
		// Example: id "1" gives the storage root, then the app's main folder, then "/.thumbs/1";
		// the photo tests expect photo 1 of bike 1 there as 1_midi.jpg and 1_mini.jpg.
		return LibProjectConstants.FOLDER_SDCARD(AppRun.app()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/.thumbs/" + id;
	}

	static Activity oneBike() {
		// Row 0 is bike 1 because it is the only unsold bike; a test that first adds a sold bike
		// keeps that true, since the default list leaves sold bikes out.
		bike(1, "Bianchi", "Oltre", false);
		return openBike(park(), 0);
	}

	static void options(Activity vb) {
		AppRun.click(vb, R.id.btnOpzioni);
	}

	/** The camera (the host) answers with a real photo written where the app asked. */
	static void takePhoto(Activity vb) throws Exception {
		AppRun.click(vb, R.id.immagineBiciLand);
		AppRun.clickInDialog(R.id.btnScattaFoto);
		ShadowActivity.IntentForResult r = shadowOf(vb).getNextStartedActivityForResult();
		// The camera start is also recorded among plain started activities, so it is taken off
		// that queue as well; otherwise a later getNextStartedActivity check would see the camera
		// intent first.
		shadowOf(vb).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		assertNotNull(r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Before the shot, the app must have made exactly one file in the Pictures folder, the
		// target it passed in EXTRA_OUTPUT; the result then comes back RESULT_OK with no data,
		// because the photo is already in that file, and the midi thumbnail is written later,
		// hence the wait.
		assertEquals(1, AppRun.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
		AppRun.cameraShoots();
		shadowOf(vb).callOnActivityResult(r.requestCode, Activity.RESULT_OK, null);
		waitFor(() -> new File(thumbs("1") + "/1_midi.jpg").exists());
	}

	/** Idles the main looper until {@code done} (background tasks and threads of the app run meanwhile), at most 10 s. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is checked only after an idle, so even an already true condition costs one
		// round; each miss sleeps 10 ms so other threads can move, and on timeout the latest
		// dialog's text is put in the failure message to show where the flow stopped.
		for (int i = 0; i < 1000; i++) {
			AppRun.idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(10);
		}
		fail("timed out; last dialog: " + (ShadowDialog.getLatestDialog() == null ? null : dialogText()));
	}

	@Test
	public void dashboardShowsMonthAgainstLastYearAndAlertState() {
		bike(1, "Bianchi", "Oltre", false);
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1;
		// The bike helper already made this year's and last year's mileage rows, so plain updates
		// set the values: 120 km this month and 80 km in the same month last year; the alert row
		// with visto 0 is unseen, so tapping the status image must toast that replacement messages
		// exist.
		exec("update mileage set km = 120 where id_bici = 1 and anno = " + y + " and mese = " + m);
		exec("update mileage set km = 80 where id_bici = 1 and anno = " + (y - 1) + " and mese = " + m);
		exec("insert into avvisi (id_avviso, id_bici, id_scadenza, id_componente, tipoavviso, anno_avviso, mese_avviso, visto) values (1, 1, 1, 1, 2, " + y + ", " + m + ", 0)");
		Activity vb = openBike(park(), 0);
		assertEquals("120", ((TextView) vb.findViewById(R.id.txtKmMeseAnnoCorrente)).getText().toString());
		assertTrue(((TextView) vb.findViewById(R.id.txtKmMeseAnnoPrec)).getText().toString().contains("80"));
		AppRun.click(vb, R.id.imgStatus);
		assertEquals(vb.getString(R.string.message_toast_officina_sono_presenti_messaggi_di_sostituzione), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enterThisMonthsKm() {
		Activity vb = oneBike();
		AppRun.click(vb, R.id.txtKmMeseAnnoCorrente);
		// Digit 1 on the hundreds wheel makes 100 km; the second picker, for day and time, is
		// confirmed as it opens, and the month's km must then sum to 100.
		pick(vb, t -> { wheel(t, R.id.list100, 1); confirm(t); });
		pick(vb, BikeParkJobsTest::confirm); // the day and time: now
		Calendar c = Calendar.getInstance();
		assertEquals("100", query("select sum(km) km from mileage where id_bici = 1 and anno = " + c.get(Calendar.YEAR)
				+ " and mese = " + (c.get(Calendar.MONTH) + 1)).get(0).get("km"));
	}

	/** Taps a digit on one wheel of a number picker. */
	static void wheel(Activity tool, int list, int digit) {
		((ListView) tool.findViewById(list)).performItemClick(null, digit + 1, digit + 1);
		// The tap goes to row digit + 1, so digit 0 is row 1 and digit 5 is row 6; idling lets the
		// picker update before the next wheel or the confirm.
		AppRun.idle();
	}

	@Test
	public void editMarksTheBikeSoldAndBoughtUsed() {
		Activity vb = oneBike();
		options(vb);
		AppRun.clickInDialog(R.id.btnModificaBici);
		Activity mb = AppRun.next(vb);
		assertTrue(mb instanceof ModificaBici);
		AppRun.click(mb, R.id.chkVenduta);
		AppRun.click(mb, R.id.chkUsata);
		AppRun.click(mb, R.id.txtUsataKm);
		// Digit 1 on the thousands wheel and 5 on the hundreds wheel give 1500 used km, and digit
		// 6 on list0 gives 6 months; after saving, no original part of bike 1 may keep a used km
		// other than 1500.
		pick(mb, t -> { wheel(t, R.id.list1000, 1); wheel(t, R.id.list100, 5); confirm(t); });
		AppRun.click(mb, R.id.txtUsataMesi);
		pick(mb, t -> { wheel(t, R.id.list0, 6); confirm(t); });
		AppRun.click(mb, R.id.btnSalva);
		Hashtable<String, String> row = query("select * from parcobici where id_bici = 1").get(0);
		assertEquals("1", row.get("venduta"));
		assertEquals("1500", row.get("usatakm"));
		assertEquals("6", row.get("usatamesi"));
		assertEquals(0, query("select 1 from elencocomponenti where id_bici = 1 and componente_originale = 1 and usatokm <> 1500").size());
	}

	@Test
	public void freeEditionLocksTheSoldBoxesOfASoldBikeWhileAnotherIsActive() {
		// Bike 2 is sold, so it shows only after the all-bikes toggle, listed after bike 1 at row
		// 1; with bike 1 active, its sold box must open checked and both the sold and dismissed
		// boxes disabled.
		bike(1, "Bianchi", "Oltre", false);
		bike(2, "Cinelli", "Vigorelli", true);
		Activity park = park();
		AppRun.click(park, R.id.btnAllBikes);
		Activity vb = openBike(park, 1);
		options(vb);
		AppRun.clickInDialog(R.id.btnModificaBici);
		Activity mb = AppRun.next(vb);
		assertTrue(((CheckBox) mb.findViewById(R.id.chkVenduta)).isChecked());
		assertFalse(mb.findViewById(R.id.chkVenduta).isEnabled());
		assertFalse(mb.findViewById(R.id.chkDismessa).isEnabled());
	}

	@Test
	public void deleteRemovesTheBikeItsRowsAndFiles() throws Exception {
		// Bike 2 is added sold, so row 0 still opens bike 1, and bike 2's parts must survive the
		// delete; the row and the thumbs folder go away later, hence the two waits before the
		// parts and mileage checks.
		bike(2, "Cinelli", "Vigorelli", true);
		Activity vb = oneBike();
		assertTrue(new File(thumbs("1")).isDirectory());
		options(vb);
		AppRun.clickInDialog(R.id.btnRimuoviBici);
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> query("select 1 from parcobici where id_bici = 1").isEmpty());
		waitFor(() -> !new File(thumbs("1")).exists());
		assertTrue(query("select 1 from elencocomponenti where id_bici = 1").isEmpty());
		assertTrue(query("select 1 from mileage where id_bici = 1").isEmpty());
		assertFalse(query("select 1 from elencocomponenti where id_bici = 2").isEmpty());
	}

	@Test
	public void exportFromTheBikeViewWritesTheBikeFile() throws Exception {
		File f = exportBike(oneBike());
		assertTrue(f + "", f.getName().endsWith(".bike") && f.length() > 0);
	}

	/** Options, export, to the phone: the file the app reports it wrote. */
	static File exportBike(Activity vb) throws Exception {
		options(vb);
		AppRun.clickInDialog(R.id.btnEsportaBici);
		AppRun.clickInDialog(R.id.btnSmartphone);
		waitFor(() -> dialogText().contains("exported to"));
		// The success message is split on blank lines, taking part 1 as the file name and part 3
		// as its folder; for a message "A\n\nx.bike\n\nB\n\n/dir" this gives the file /dir/x.bike.
		String[] t = ((TextView) dialogView(android.R.id.message)).getText().toString().split("\n\n");
		return new File(t[3], t[1]);
	}

	/** Every button of the options dialog answers; the paid-only ones show the paid-feature dialog. */
	@Test
	public void optionsButtonsAnswerAndPaidOnesShowThePaidDialog() {
		// The data, note and audio-note buttons must each show the paid-version dialog, and
		// cancelling it must start no screen; remove asks a question, export offers the phone
		// target and edit starts ModificaBici or a subclass.
		Activity vb = oneBike();
		for (int b : new int[] {R.id.btnDatiBici, R.id.btnNotaBici, R.id.btnNoteAudio}) {
			options(vb);
			AppRun.clickInDialog(b);
			assertTrue(dialogText(), dialogText().contains("available in the paid version"));
			press(DialogInterface.BUTTON_NEGATIVE);
			assertNull(shadowOf(vb).getNextStartedActivity());
		}
		options(vb);
		AppRun.clickInDialog(R.id.btnRimuoviBici);
		assertTrue(dialogText(), dialogText().contains("?"));
		press(DialogInterface.BUTTON_NEGATIVE);
		options(vb);
		AppRun.clickInDialog(R.id.btnEsportaBici);
		assertNotNull(dialogView(R.id.btnSmartphone));
		options(vb);
		AppRun.clickInDialog(R.id.btnModificaBici);
		assertTrue(ModificaBici.class.isAssignableFrom(nextClass(vb)));
	}

	static View dialogView(int id) {
		// Looks inside the latest dialog, which is the one the last click opened.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void takeAPhotoLandsInTheDbAndThumbs() throws Exception {
		Activity vb = oneBike();
		takePhoto(vb);
		// After one shot there must be exactly one photo row and both thumbnail sizes; choosing a
		// new photo from the gallery must start an ACTION_PICK for a result.
		assertEquals(1, query("select 1 from fotobici where id_bici = 1").size());
		assertTrue(new File(thumbs("1") + "/1_mini.jpg").exists());
		AppRun.click(vb, R.id.immagineBiciLand);
		AppRun.clickInDialog(R.id.btnNuovaFoto);
		AppRun.clickInDialog(R.id.btnGallery);
		assertEquals(Intent.ACTION_PICK, shadowOf(vb).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void photoIsSavedWhenTheScreenRestartsAroundTheCamera() throws Exception {
		Activity vb = oneBike();
		AppRun.click(vb, R.id.immagineBiciLand);
		AppRun.clickInDialog(R.id.btnScattaFoto);
		ShadowActivity.IntentForResult r = shadowOf(vb).getNextStartedActivityForResult();
		// the camera covers the screen, which is stopped and started again before the shot comes back
		Instrumentation ins = InstrumentationRegistry.getInstrumentation();
		// The order follows the camera covering the screen: pause and stop, the shot, restart and
		// start, then the result before resume, as Android delivers results before onResume; the
		// photo must still be saved once.
		ins.callActivityOnPause(vb);
		ins.callActivityOnStop(vb);
		AppRun.cameraShoots();
		ins.callActivityOnRestart(vb);
		ins.callActivityOnStart(vb);
		shadowOf(vb).callOnActivityResult(r.requestCode, Activity.RESULT_OK, null);
		ins.callActivityOnResume(vb);
		waitFor(() -> new File(thumbs("1") + "/1_midi.jpg").exists());
		assertEquals(1, query("select 1 from fotobici where id_bici = 1").size());
	}

	@Test
	public void zoomShowsTheWatermarkedPhoto() throws Exception {
		Activity vb = oneBike();
		takePhoto(vb);
		AppRun.click(vb, R.id.immagineBiciLand);
		AppRun.clickInDialog(R.id.btnZoom);
		// A one-element array lets the lambda keep the intent it finds, since a lambda can only
		// capture effectively final locals; zoom must start a VIEW intent of type image/jpeg whose
		// file is not empty.
		Intent[] i = {null};
		waitFor(() -> (i[0] = startedWith(vb, Intent.ACTION_VIEW)) != null);
		assertEquals("image/jpeg", i[0].getType());
		assertTrue(new File(i[0].getData().getPath()).length() > 0);
	}

	/** The next screen the activity started with this action, skipping others (e.g. its progress screen). */
	static Intent startedWith(Activity a, String action) {
		// Consumes started intents in order until one has the action; those before it are lost,
		// and null comes back when the queue is empty, which waitFor treats as not yet.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			if (action.equals(i.getAction())) return i;
		return null;
	}

	@Test
	public void removePhotoDeletesRowAndThumbs() throws Exception {
		Activity vb = oneBike();
		takePhoto(vb);
		AppRun.click(vb, R.id.immagineBiciLand);
		AppRun.clickInDialog(R.id.btnRimuovi);
		press(DialogInterface.BUTTON_POSITIVE);
		// No wait is used here, so the row and both thumbnails must already be gone once the
		// confirm click's idle has run.
		assertTrue(query("select 1 from fotobici where id_bici = 1").isEmpty());
		assertFalse(new File(thumbs("1") + "/1_midi.jpg").exists());
		assertFalse(new File(thumbs("1") + "/1_mini.jpg").exists());
	}

	@Test
	public void shareOpensTheShareDialogForTheBike() throws Exception {
		Activity vb = oneBike();
		takePhoto(vb);
		AppRun.click(vb, R.id.immagineBiciLand);
		AppRun.clickInDialog(R.id.btnShare);
		Intent i = shadowOf(vb).getNextStartedActivity();
		// The bike id travels as the string "1" in idBici, next to share_type "bike".
		assertTrue(DialogShare.class.isAssignableFrom(classOf(i)));
		assertEquals("bike", i.getStringExtra("share_type"));
		assertEquals("1", i.getStringExtra("idBici"));
	}

	@Test
	public void exportPhotosWritesJpgs() throws Exception {
		Activity vb = oneBike();
		takePhoto(vb);
		AppRun.click(vb, R.id.immagineBiciLand);
		AppRun.clickInDialog(R.id.btnEsportaFoto);
		press(DialogInterface.BUTTON_POSITIVE);
		// The folder is under jpg and is named from the bike's make, model and a year joined by
		// underscores; one exported photo must appear there.
		File dir = new File(LibProjectConstants.FOLDER_SDCARD(AppRun.app()) + LibProjectConstants.FOLDER_APPLICATION_MAIN + "/jpg/Bianchi_Oltre_2020");
		waitFor(() -> dir.list() != null && dir.list().length == 1);
	}

	@Test
	public void slideshowAndItsOptions() throws Exception {
		Activity vb = oneBike();
		takePhoto(vb);
		AppRun.click(vb, R.id.immagineBiciLand);
		AppRun.clickInDialog(R.id.btnSlideShow);
		Activity ss = AppRun.next(vb);
		assertTrue(ss instanceof Slideshow);
		AppRun.click(ss, R.id.btnOpzioni);
		Activity opt = AppRun.next(ss);
		assertTrue(opt instanceof DialogOpzioniSlideShow);
		CheckBox on = opt.findViewById(R.id.chkAlwaysOn);
		boolean was = on.isChecked();
		on.setChecked(!was);
		confirm(opt);
		// The column must hold the new value as the text "true" or "false", built here from "" +
		// !was.
		assertEquals("" + !was, query("select screenAlwaysOn from SlideShow").get(0).get("screenAlwaysOn"));
	}

	@Test
	public void buttonsLeadToPartsMileageTracksAndStats() {
		Activity vb = oneBike();
		// The two arrays pair by index: each button must start the class at the same index or a
		// subclass; when nothing starts, nextClass gives null and the message shows "null".
		int[] ids = {R.id.btnOfficina, R.id.btnKmMensili, R.id.btnGPS, R.id.btnStats};
		Class<?>[] to = {ElencoComponenti.class, ElencoAnniPercorrenze.class, ElencoTracce.class, StatisticheMensili.class};
		for (int k = 0; k < ids.length; k++) {
			AppRun.click(vb, ids[k]);
			Class<?> c = nextClass(vb);
			assertTrue(c + "", c != null && to[k].isAssignableFrom(c));
		}
	}
}
