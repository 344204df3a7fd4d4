/*
 * Drives the app from its launcher activity Main under Robolectric and checks what a start leaves
 * behind: the main menu it reaches, the database rows its setup writes, and that a second start
 * keeps existing data without duplicating setup rows. It also checks which menu class Main starts
 * for each value of the system auto-rotate setting, and that a GPX view intent hands its file path
 * on to the menu, which ends in the import confirmation dialog. Database values are read through
 * one.
 */
package it.obvaria.bikeactivityfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.testsupport.AppRun;

/** Starts Main as the launcher does, follows it to the main menu and prints what that screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Takes the first value of the first row, so it suits single-column queries such as count(*)
	 * or max(...), which return one row even on an empty table; a query that returns no rows makes
	 * get(0) throw.
	 */
	static String one(String sql) {
		return new DBClass(AppRun.app()).FastExecuteQuery(sql).get(0).values().iterator().next();
	}

	@Test
	public void mainOpensTheMainMenu() {
		Activity menu = AppRun.startMain();
		assertNotNull(menu);
		String shown = AppRun.texts(menu);
		System.out.println("== " + menu.getClass().getSimpleName() + " ==\n" + shown);
		assertFalse(shown.isEmpty());
		// the database is made: catalogue, version, settings and the constants' row
		assertEquals("27", one("select max(id_version) from DBVersion"));
		assertNotEquals("0", one("select count(*) from LangComponenti"));
		assertEquals("1", one("select count(*) from StaticParams3"));
		assertEquals("auto", one("select lang_code from Config"));
		for (int id : new int[] { R.id.btnParcoBici, R.id.btnOpzioni }) {
			assertTrue(menu.findViewById(id).isShown());
			assertTrue(menu.findViewById(id).isEnabled());
		}
	}

	@Test
	public void secondStartKeepsTheData() {
		Activity menu = AppRun.startMain();
		// Before any bike exists the quick-choice button row is INVISIBLE; after a bike is
		// inserted, the second startMain must keep it and must not add a second StaticParams3 or
		// Config row.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.linearLayoutPulsantiSceltaRapida).getVisibility());
		new DBClass(AppRun.app()).FastExecuteUpdate("insert into ParcoBici (id_bici, id_tipologia, marca, modello) values (1, 1, 'Bianchi', 'X')");
		menu = AppRun.startMain();
		assertEquals("1", one("select count(*) from ParcoBici"));
		assertEquals("1", one("select count(*) from StaticParams3"));
		assertEquals("1", one("select count(*) from Config"));
		// with a bike, the quick buttons show
		assertEquals(View.VISIBLE, menu.findViewById(R.id.linearLayoutPulsantiSceltaRapida).getVisibility());
		assertTrue(menu.findViewById(R.id.btnGPS).isEnabled());
	}

	@Test
	public void mainFollowsTheRotationSetting() {
		Settings.System.putInt(AppRun.app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		// Main is built directly instead of through AppRun.startMain, so the intent it started can
		// be read before anything follows it: rotation 1 gives MainMenu and Main finishes,
		// rotation 0 gives MainMenuPortrait.
		Activity main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals("it.obvaria.bikeactivitylib.MainMenu", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		Settings.System.putInt(AppRun.app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals("it.obvaria.bikeactivitylib.MainMenuPortrait", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gpxViewIntentReachesTheImportConfirmation() throws Exception {
		// The name has a space and an upper-case .GPX extension; the extra must equal the Uri's
		// encoded path, so the space reaches the menu as %20, not as a plain space.
		File f = new File(AppRun.app().getExternalFilesDir(null), "Evening Ride.GPX");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write("<gpx creator=\"Tester\">\n<trk>\n<name>Evening</name>\n<trkseg>\n<trkpt lat=\"45.0\" lon=\"9.0\"><ele>1</ele><time>2024-05-01T08:00:00Z</time></trkpt>\n</trkseg>\n</trk>\n</gpx>\n".getBytes("UTF-8"));
		}
		AppRun.bindServices();
		Activity main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
		Intent toMenu = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.fromFile(f).getEncodedPath(), toMenu.getStringExtra("open_gpx"));
		AppRun.open(toMenu);
		// The confirmation message must carry both the track name and the creator read from the
		// file, and the dialog must offer a positive button to go on with the import.
		Dialog d = ShadowDialog.getLatestDialog();
		String msg = String.valueOf(shadowOf((AlertDialog) d).getMessage());
		assertTrue(msg, msg.contains("Evening") && msg.contains("Tester"));
		assertNotNull(((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE));
	}
}
