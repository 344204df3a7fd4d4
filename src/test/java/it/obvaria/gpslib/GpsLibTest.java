/*
 * Tests the GPS library's building blocks: the track filter, the fix validator and the temporary
 * track table. point builds rows as string-valued Hashtables with owner, coordinates, elevation,
 * timestamp, pause and DOP keys, the same kind of rows getTempTrkTable returns. The filter test
 * compares a filtered run with an unfiltered one. canSave wraps CanSaveLocation with a fixed 5000
 * argument and varies accuracy, interval, distance and DOP. The table test writes points with
 * SaveLocation, reads them back three ways, then empties the table with CleanTempTrack.
 */
package it.obvaria.gpslib;

import static org.junit.Assert.*;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Hashtable;

import it.obvaria.gpslib.beans.DOPBean;
import it.obvaria.gpslib.beans.TempTableDataBean;
import it.obvaria.gpslib.beans.TrackFilterResult;
import it.obvaria.gpslib.utils.LibGPSLocationValidator;
import it.obvaria.gpslib.utils.LibGpxUtils;
import it.obvaria.gpslib.utils.LibTrackFilter;
import it.obvaria.testsupport.AppRun;

/** What the recording rests on: the track filter, the fix validator and the temporary track tables. */
@RunWith(RobolectricTestRunner.class)
public class GpsLibTest {

	/**
	 * A fixed epoch base in milliseconds, so the expected timestamps are exact sums such as T0 +
	 * 70000.
	 */
	private static final long T0 = 1700000000000L;

	private static Hashtable<String, String> point(double lat, double ele, long ts) {
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put("id_owner", "3");
		h.put("lat", "" + lat);
		h.put("lon", "151.2");
		h.put("ele", "" + ele);
		h.put("time_ts", "" + ts);
		h.put("paused_ms", "0");
		h.put("pdop", "1");
		h.put("hdop", "1");
		h.put("vdop", "1");
		return h;
	}

	/** A ride south of the equator, ~33 m every 10 s, with an elevation spike and one GPS jump of 5 km. */
	@Test
	public void filterDropsTheJumpSmoothsTheSpikeAndBoundsTheTrack() {
		ArrayList<Hashtable<String, String>> track = new ArrayList<Hashtable<String, String>>();
		// Points step 0.0003° of latitude (about 33 m) every 10 s. Point 5 sits at -33.81, about
		// 0.05° (roughly 5 km) off its neighbours, and is the jump. Point 3 at 105 m is the
		// elevation spike.
		for (int i = 0; i < 8; i++)
			track.add(point(i == 5 ? -33.81 : -33.86 + i * 0.0003, i == 3 ? 105 : 100, T0 + i * 10000));
		// The low-pass value is a static field, so it is reset to the default to keep another
		// test's setting from changing the smoothing.
		LibTrackFilter.lowpass_simple_filter_value = LibTrackFilter.DEFAULT_LOWPASS_FILTER_VALUE;

		TrackFilterResult r = LibTrackFilter.ApplyTrackFilters(track, false, true);

		// 8 points go in and 7 come out: only the jump is dropped.
		assertEquals(7, r.getArr().size());
		// The 7 kept points span 7 × 0.0003° ≈ 0.23 km, which is under 0.3 km; counting the 5 km
		// jump would push the distance far past that.
		assertTrue("jump not counted: " + r.getDistance_km(), r.getDistance_km() < 0.3f);
		// After smoothing, the 5 m spike rises only to 100.5 m, giving 0.5 m of climb and 0.5 m of
		// descent; the unfiltered run below counts the full 5 m.
		assertEquals(100.5, r.getMaxele(), 1e-9);
		assertEquals(0.5, r.getDislivello_positivo(), 1e-9);
		assertEquals(0.5, r.getDislivello_negativo(), 1e-9);
		// The bounds come from kept points only. The max is point 7 at -33.86 + 0.0021, not the
		// dropped point at -33.81.
		assertEquals(-33.86, r.getMinlat(), 1e-9);
		assertEquals(-33.86 + 7 * 0.0003, r.getMaxlat(), 1e-9);
		// The end time is point 7's timestamp, 7 × 10 s after T0.
		assertEquals(T0, r.getStart_time_ts());
		assertEquals(T0 + 70000, r.getEnd_time_ts());
		assertEquals("3", r.getId_owner());

		// without the filter the raw elevations count
		ArrayList<Hashtable<String, String>> raw = new ArrayList<Hashtable<String, String>>();
		for (int i = 0; i < 4; i++) raw.add(point(-33.86 + i * 0.0003, i == 2 ? 105 : 100, T0 + i * 10000));
		// With the last argument false, the raw elevations 100, 100, 105, 100 count the whole 5 m
		// climb.
		assertEquals(5.0, LibTrackFilter.ApplyTrackFilters(raw, false, false).getDislivello_positivo(), 1e-9);
	}

	/**
	 * The previous fix is at T0 and this one at T0 + sinceLast, metres away from it. The same DOP
	 * string is set for hdop, pdop and vdop.
	 */
	private static boolean canSave(float accuracy, long sinceLast, float metres, String dop, boolean dopFilter) {
		Location l = new Location("gps");
		l.setAccuracy(accuracy);
		DOPBean d = new DOPBean();
		d.setHdop(dop);
		d.setPdop(dop);
		d.setVdop(dop);
		return LibGPSLocationValidator.CanSaveLocation(l, T0 + sinceLast, T0, metres, d, 5000, dopFilter);
	}

	@Test
	public void validatorKeepsAGoodFixAndRejectsBadOnes() {
		assertTrue(canSave(5, 10000, 50, "1.0", true));
		assertFalse("too soon", canSave(5, 2000, 50, "1.0", true));
		// 1000 m in 10 s is 100 m/s, which is 360 km/h.
		assertFalse("too fast (360 km/h)", canSave(5, 10000, 1000, "1.0", true));
		assertFalse("standing still", canSave(0.1f, 10000, 0.1f, "1.0", true));
		// An accuracy of 200 m is more than 3 × 50 = 150 m.
		assertFalse("accuracy worse than 3x the distance", canSave(200, 10000, 50, "1.0", true));
		// 3.5 is rejected where 1.0 passes; the last case shows the same 3.5 is accepted when the
		// DOP filter is off.
		assertFalse("DOP too high", canSave(5, 10000, 50, "3.5", true));
		assertTrue("DOP ignored when not filtered", canSave(5, 10000, 50, "3.5", false));
	}

	@Test
	public void temporaryTrackIsWrittenReadBackInOrderAndCleared() {
		LibGpxUtils gpx = new LibGpxUtils(AppRun.app());
		gpx.setIdOwner("7");
		DOPBean dop = new DOPBean();
		dop.setPdop("1.2");
		for (int i = 0; i < 3; i++) {
			Location l = new Location("gps");
			// The fixes are 0.00005° apart (about 5.5 m) and one second apart; the third one also
			// carries a 500 ms pause.
			l.setLatitude(45.0 + i * 0.00005);
			l.setLongitude(9.0);
			l.setAltitude(200 + i);
			l.setAccuracy(4);
			assertTrue(gpx.SaveLocation(l, T0 + i * 1000, i == 2 ? 500 : 0, dop));
		}
		ArrayList<Hashtable<String, String>> rows = gpx.getTempTrkTable();
		assertEquals(3, rows.size());
		for (int i = 0; i < 3; i++) {
			assertEquals("7", rows.get(i).get("id_owner"));
			// Rows come back in insert order with id_trkpt numbered from 1.
			assertEquals("" + (i + 1), rows.get(i).get("id_trkpt"));
			assertEquals(45.0 + i * 0.00005, Double.parseDouble(rows.get(i).get("lat")), 1e-9);
			assertEquals("" + (T0 + i * 1000), rows.get(i).get("time_ts"));
		}
		assertEquals("500", rows.get(2).get("paused_ms"));
		assertEquals("1.2", rows.get(0).get("pdop"));
		TempTableDataBean info = gpx.getTempTableDataDetails();
		assertEquals(3, info.getNum_points());
		assertEquals(T0, info.getTs_start());
		assertEquals(T0 + 2000, info.getTs_end());
		// getCurrentTrackDatas runs the filter over the temporary table; once the table is cleared
		// it returns null.
		assertEquals(T0 + 2000, gpx.getCurrentTrackDatas(LibTrackFilter.DEFAULT_LOWPASS_FILTER_VALUE).getEnd_time_ts());

		gpx.CleanTempTrack();
		assertTrue(gpx.getTempTrkTable().isEmpty());
		assertEquals(0, gpx.getTempTableDataDetails().getNum_points());
		assertNull(gpx.getCurrentTrackDatas(LibTrackFilter.DEFAULT_LOWPASS_FILTER_VALUE));
	}
}
