/*
 * Robolectric tests that drive the waypoint list and waypoint screens end to end and check both
 * the UI and the database tables. Setup writes a GPX into the public download folder and opens it
 * with Main. Confirming the import should give one GpsTrkTesta row and three Waypoints rows.
 * allWaypoints reaches ElencoWaypoints from the bike park, and trackWaypoints reaches it from a
 * single track. Tests then press buttons and dialogs through AppRun and the helpers imported from
 * TrackJobsTest, and assert on list counts and SQL rows.
 */
package it.obvaria.bikeactivitylib.tracce;

import static it.obvaria.bikeactivitylib.tracce.TrackJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.utils.StorageUtils;
import it.obvaria.testsupport.AppRun;

/** Waypoints: a GPX with a track and three waypoints, opened with the app, then the waypoint screens. */
@RunWith(RobolectricTestRunner.class)
public class WaypointJobsTest {

	/** Track points run north from 45.000 to 45.007 on lon 11; two waypoints lie near it, one 10 km off. */
	private static String gpxWithWaypoints() {
		String track = gpx("Giro del lago", 8);
		// The waypoints go in before the first trk tag. Only Fontana has a time and a desc, which
		// the text search and the export time check rely on. At latitude 45 a degree of longitude
		// is about 79 km, so Fontana lies about 157 m and Belvedere about 79 m from the track
		// line. Rifugio lies about 9 km north of the last point, 45.007.
		return track.replace("<trk>", "<wpt lat=\"45.0030\" lon=\"11.0020\"><time>2024-05-01T08:00:00Z</time><name>Fontana</name><desc>acqua</desc></wpt>\n"
				+ "<wpt lat=\"45.0060\" lon=\"10.9990\"><name>Belvedere</name></wpt>\n"
				+ "<wpt lat=\"45.0900\" lon=\"11.0000\"><name>Rifugio</name></wpt>\n<trk>");
	}

	/** A bike, then the GPX opened with the app (Main gets the file), confirmed and imported for that bike. */
	private static void bikeWithTrackAndWaypoints() throws Exception {
		newBike();
		File f = new File(StorageUtils.PUBLIC_DOWNLOAD_FOLDER, "uscita.gpx");
		// FileWriter cannot create the file unless its folder exists.
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) { w.write(gpxWithWaypoints()); }
		// Main receives the file as an ACTION_VIEW intent. The work() calls around the
		// confirmation let the import dialog appear and the import finish before the row counts
		// are checked.
		AppRun.startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
		work();
		alertButton(AlertDialog.BUTTON_POSITIVE);
		work();
		assertEquals(1, rows("select 1 from GpsTrkTesta").size());
		assertEquals(3, rows("select 1 from Waypoints").size());
		// The permission is granted only after the import, so the screens opened later run with
		// write access.
		shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Bike park → all waypoints. */
	private static ElencoWaypoints allWaypoints() throws Exception {
		bikeWithTrackAndWaypoints();
		Activity park = AppRun.open(it.obvaria.bikeactivitylib.bici.ParcoBici.class, new Intent());
		AppRun.click(park, R.id.btnWaypoints);
		// next returns the activity the click started. The cast fails if the button led to a
		// different screen.
		return (ElencoWaypoints) AppRun.next(park);
	}

	/** Bike → tracks → the track → its waypoints. */
	private static ElencoWaypoints trackWaypoints() throws Exception {
		bikeWithTrackAndWaypoints();
		Activity bike = openBike();
		AppRun.click(bike, R.id.btnGPS);
		// Row 0 is the single imported track.
		Activity t = openRow(AppRun.next(bike), 0);
		AppRun.click(t, R.id.btnWaypoints);
		return (ElencoWaypoints) AppRun.next(t);
	}

	/** Track mode: search → confirm → link the ones found. */
	private static void linkNearby(ElencoWaypoints w) {
		// The search asks for confirmation, work() lets it run, and the second positive button
		// accepts linking what it found.
		AppRun.click(w, R.id.btnSearchWaypoints);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		work();
		alertButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void listsAllWaypointsAndFindsByText() throws Exception {
		ElencoWaypoints w = allWaypoints();
		assertEquals(3, listed(w));
		AppRun.click(w, R.id.btnFind);
		EditText find = ShadowDialog.getLatestDialog().findViewById(R.id.txtInputText);
		find.setText("acqua");
		// The search runs from the keyboard action, not a button. Matching "acqua" shows that the
		// desc field is searched, not just the name.
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.idle();
		assertEquals(1, listed(w));
		assertTrue(AppRun.texts(w).contains("Fontana"));
	}

	@Test
	public void importFromGpxIsAPaidFeature() throws Exception {
		ElencoWaypoints w = allWaypoints();
		AppRun.click(w, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnImporta);
		assertTrue(alertText().startsWith(w.getString(R.string.label_funzione_disponibile_versione_pagamento)));
	}

	@Test
	public void exportsSelectedWaypointsAndEmailsThem() throws Exception {
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// Rome is UTC+2 in May, so any conversion to local time would turn 08:00Z into 10:00 and
		// fail the checks. The zone is restored in finally even if a step throws.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Rome")); // GPX times are UTC, read and written
		ElencoWaypoints w;
		File[] out;
		try {
			w = allWaypoints();
			// time_ts holds the UTC instant as epoch milliseconds, compared here as a string.
			assertEquals("" + java.time.Instant.parse("2024-05-01T08:00:00Z").toEpochMilli(), rows("select time_ts from Waypoints where name = 'Fontana'").get(0).get("time_ts"));
			// The snapshot lets the filter below pick only the newly exported gpx, leaving out
			// uscita.gpx written during setup.
			java.util.List<File> before = java.util.Arrays.asList(new File(StorageUtils.PUBLIC_DOWNLOAD_FOLDER).listFiles());
			selectAll(w, R.id.btnEsporta);
			out = new File(StorageUtils.PUBLIC_DOWNLOAD_FOLDER).listFiles((d, n) -> n.endsWith(".gpx") && !before.contains(new File(d, n)));
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
		assertEquals(1, out.length);
		org.w3c.dom.NodeList wpts = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out[0]).getElementsByTagName("wpt");
		assertEquals(3, wpts.getLength());
		assertTrue(new String(java.nio.file.Files.readAllBytes(out[0].toPath()), "UTF-8").contains("<time>2024-05-01T08:00:00Z</time>"));
		// After the export alert, the negative button leads to the e-mail chooser, which must
		// carry the same exported file.
		alertButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(out[0].getName(), mailedFile(w).getName());
	}

	/** The file of the e-mail the app hands the system chooser. */
	private static File mailedFile(Activity a) {
		// The started activity is the system chooser, and the ACTION_SEND intent sits inside it as
		// EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void emailsSelectedWaypoints() throws Exception {
		ElencoWaypoints w = allWaypoints();
		selectAll(w, R.id.btnEmail);
		File f = mailedFile(w);
		assertEquals(3, javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("wpt").getLength());
	}

	@Test
	public void deletesSelectedWaypoints() throws Exception {
		ElencoWaypoints w = allWaypoints();
		selectAll(w, R.id.btnElimina);
		assertEquals(0, rows("select 1 from Waypoints").size());
		assertEquals(0, listed(w));
	}

	@Test
	public void linksOnlyTheNearbyWaypointsToTheTrack() throws Exception {
		ElencoWaypoints w = trackWaypoints();
		// Importing does not link waypoints to the track, so track mode starts empty.
		assertEquals(0, listed(w));
		linkNearby(w);
		// Only the two waypoints within a few hundred metres are linked, and Rifugio is left out.
		assertEquals(2, listed(w));
		ArrayList<String> names = new ArrayList<>();
		for (java.util.Hashtable<String, String> r : rows("select name from Waypoints w, WaypointsTracks t where w.id_wpt = t.id_wpt order by name")) names.add(r.get("name"));
		assertEquals("[Belvedere, Fontana]", names.toString());
	}

	@Test
	public void unlinksWaypointsFromTheTrack() throws Exception {
		ElencoWaypoints w = trackWaypoints();
		linkNearby(w);
		selectAll(w, R.id.btnRimuovi);
		assertEquals(0, rows("select 1 from WaypointsTracks").size());
		// Unlinking deletes only WaypointsTracks rows, and all three waypoints survive.
		assertEquals(3, rows("select 1 from Waypoints").size());
		assertEquals(0, listed(w));
	}

	@Test
	public void unlinkingWaypointsFromOneTrackKeepsThemOnAnother() throws Exception {
		bikeWithTrackAndWaypoints();
		Activity bike = openBike();
		AppRun.click(bike, R.id.btnGPS);
		ElencoTracce list = (ElencoTracce) AppRun.next(bike);
		// The second track uses the same 8 points, so its nearby search links the same two
		// waypoints.
		addTrack(list, "Ritorno", 8); // a second track over the same road
		ElencoWaypoints[] w = new ElencoWaypoints[2];
		for (int i = 0; i < 2; i++) {
			Activity t = openRow(list, i);
			AppRun.click(t, R.id.btnWaypoints);
			w[i] = (ElencoWaypoints) AppRun.next(t);
			linkNearby(w[i]);
		}
		// Built from the second screen's ID_TRACK, this query counts the links that must survive
		// the removals on the first track.
		String onTheOther = "select 1 from WaypointsTracks where id_track = " + w[1].getIntent().getStringExtra("ID_TRACK");
		// one waypoint removed on its own screen, then the rest from the list
		Activity v = openRow(w[0], 0);
		AppRun.click(v, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnRimuovi);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		// Removing a waypoint from the first track's detail screen leaves both links of the second
		// track.
		assertEquals(2, rows(onTheOther).size());
		selectAll(w[0], R.id.btnRimuovi);
		assertEquals(0, listed(w[0]));
		assertEquals(2, rows(onTheOther).size());
	}

	@Test
	public void editsAWaypointAndNavigatesToIt() throws Exception {
		ElencoWaypoints w = allWaypoints();
		// Row 1 is Fontana (id_wpt 1), as the navigation URI and the later query show.
		Activity v = openRow(w, 1);
		AppRun.click(v, R.id.txtNome);
		Activity tool = AppRun.next(v);
		((EditText) tool.findViewById(R.id.txtTesto)).setText("Fonte fresca");
		AppRun.click(tool, R.id.btnConferma);
		// back returns to the waypoint screen so the rename is shown there.
		back(v, tool);
		AppRun.click(v, R.id.btnPreferiti);
		AppRun.click(v, R.id.btnNaviga);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		Intent nav = shadowOf(v).getNextStartedActivity();
		while (nav.getComponent() != null) nav = shadowOf(v).getNextStartedActivity();
		// The stored 45.0030 and 11.0020 appear without trailing zeros.
		assertEquals("google.navigation:ll=45.003,11.002&mode=c", nav.getDataString());
		java.util.Hashtable<String, String> r = rows("select * from Waypoints where id_wpt = 1").get(0);
		assertEquals("Fonte fresca", r.get("name"));
		assertEquals("1", r.get("favorite"));
		// The GPX carries no sym for Fontana, yet the row holds "Other".
		assertEquals("Other", r.get("sym")); // the type given to a GPX waypoint without a known symbol
		AppRun.click(v, R.id.btnOpzioni);
		AppRun.clickInDialog(R.id.btnElimina);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(v.getString(R.string.dialog_cancellazione_waypoint_completata), alertText());
		assertEquals(0, rows("select 1 from Waypoints where id_wpt = 1").size());
		// Deleting one waypoint leaves the other two.
		assertEquals(2, rows("select 1 from Waypoints").size());
	}
}
