package it.obvaria.bikeactivitylib.tracce;

import static it.obvaria.bikeactivitylib.tracce.TrackJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.bici.ParcoBici;
import it.obvaria.bikeactivitylib.helpers.DriveServiceHelper;
import it.obvaria.testsupport.AppRun;
import localservers.DriveApiServer;

/** Back up a bike to Drive from the main menu and import it back in the bike park. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

	private DriveApiServer drive;

	@After
	public void stop() {
		if (drive != null) drive.stop();
	}

	/** Runs the app's work until done holds: the Drive client answers on its own thread. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s. The sleep lets the Drive client's own thread
		// progress between rounds of the app's work.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			work();
			Thread.sleep(20);
		}
		// One last round, so a result that arrived during the final sleep is processed before the
		// check.
		work();
		assertTrue("timed out", done.getAsBoolean());
	}

	private static String count(String sql) {
		return rows(sql).get(0).get("n");
	}

	@Test
	public void backsUpABikeToDriveAndImportsItOnAFreshDatabase() throws Exception {
		drive = new DriveApiServer(0).start();
		// Must be set before any Drive call, so the helper talks to the local server.
		DriveServiceHelper.DRIVE_ROOT_URL = drive.getUrl();
		// A bike with a track added to its mileage.
		VediTraccia t = trackScreen();
		AppRun.click(t, R.id.btnPercorrenze);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		work();
		// The bike's parts count is kept, to be compared after the import.
		String parts = count("select count(*) n from ElencoComponenti where id_bici = 1");
		assertNotEquals("0", parts);

		// Main menu → options → back up a bike → Google Drive → confirm.
		Activity menu = AppRun.startMain();
		work();
		AppRun.click(menu, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnEsportaBici);
		AppRun.clickInDialog(R.id.btnGoogleDrive);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		// First the .bike file reaches the server, then the confirmation alert naming Google Drive
		// shows.
		until(() -> drive.getFiles().stream().anyMatch(f -> f.name.endsWith(".bike")));
		until(() -> alertText().contains(menu.getString(R.string.label_googledrive)));

		// A fresh database: the bike park is empty.
		AppRun.app().deleteDatabase("bikeactivitydb");
		AppRun.startMain();
		work();
		assertEquals("0", count("select count(*) n from ParcoBici"));
		ActivityController<ParcoBici> pc = Robolectric.buildActivity(ParcoBici.class, new Intent()).setup();
		ParcoBici park = pc.get();
		AppRun.idle();
		// The alert the empty bike park shows is dismissed with its negative button.
		alertButton(AlertDialog.BUTTON_NEGATIVE);
		AppRun.click(park, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnImportaBici);
		AppRun.clickInDialog(R.id.btnGoogleDrive);
		// Screens started earlier stay queued: wait for the Drive file list itself.
		until(() -> {
			Intent i = shadowOf(park).peekNextStartedActivity();
			return i != null && i.getComponent() != null
					&& i.getComponent().getClassName().contains("ToolElencoBikeOrComponentsFiles");
		});
		Activity files = AppRun.next(park);
		android.widget.ListView lv = files.findViewById(R.id.listView1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// The park goes through pause and resume, as when the file list covered it.
		pc.pause().resume();
		back(park, files);
		until(() -> rows("select 1 from ParcoBici").size() == 1);
		until(() -> alertText().equals(park.getString(R.string.dialog_bicicletta_importata)));
		assertEquals("Bianchi", rows("select marca from ParcoBici").get(0).get("marca"));
		assertEquals(parts, count("select count(*) n from ElencoComponenti"));
		// 0.7 km comes from the 8-point track: 7 gaps of 0.001°, about 111 m each.
		assertEquals("0.7", rows("select km from MileageLog").get(0).get("km"));
		assertEquals(1, rows("select 1 from GpsTrkTesta").size());
	}
}
