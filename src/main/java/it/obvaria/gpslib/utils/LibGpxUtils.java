package it.obvaria.gpslib.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import it.obvaria.gpslib.beans.DOPBean;
import it.obvaria.gpslib.beans.TempTableDataBean;
import it.obvaria.gpslib.beans.TrackFilterResult;
import it.obvaria.gpslib.constants.LibConstants;
import it.obvaria.gpslib.db.LibDBClass;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The temporary track (TmpGpsTrk) and waypoint (TmpGpsWpt) tables of the gpslib database: the
 * recorder and the importers write the points there, GpxUtils then saves them as a track. Every
 * method opens the database only if it is closed and then closes it again, so a caller may keep it
 * open (and in a transaction) around many calls through getDb().
 */
public class LibGpxUtils {

	private LibDBClass m_db;
	/**
	 * Stored in id_owner of the new points; "0" until set.
	 */
	private String m_idOwner = "0";

	public LibGpxUtils(Context ctx) {
		m_db = new LibDBClass(ctx);
	}

	public LibGpxUtils(LibDBClass db) {
		m_db = db;
	}

	public LibDBClass getDb() {
		return m_db;
	}

	public void setIdOwner(String idOwner) {
		m_idOwner = idOwner;
	}

	public void CleanTempTrack() {
		// Locking on m_db makes instances built on the same LibDBClass take turns.
		synchronized (m_db) {
			m_db.EmptyTable("TmpGpsTrk");
		}
	}

	public void CleanTempWaypoints() {
		synchronized (m_db) {
			m_db.EmptyTable("TmpGpsWpt");
		}
	}

	/**
	 * Appends a point of the current owner, numbered after its last one; ele is the altitude and
	 * acc the accuracy.
	 * 
	 * @return true if the point was stored
	 */
	public boolean SaveLocation(Location loc, long epochMs, long pausedMs, DOPBean dop) {
		// The insert selects from an aggregate, which always yields one row, so the point is
		// stored even for an owner's first point. That point gets number 1; after points 1..41 the
		// next one gets 42. id_owner is bound twice, once for the value and once for the filter.
		return ExecuteUpdate("insert into TmpGpsTrk (id_owner,id_trkpt,time_ts,paused_ms,lat,lon,ele,acc,pdop,vdop,hdop,sent)"
				+ " select ?, ifnull(max(id_trkpt),0)+1, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0 from TmpGpsTrk where id_owner = ?",
				new Object[] { m_idOwner, epochMs, pausedMs, String.valueOf(loc.getLatitude()),
						String.valueOf(loc.getLongitude()), String.valueOf(loc.getAltitude()),
						String.valueOf(loc.getAccuracy()), dop.getPdop(), dop.getVdop(), dop.getHdop(), m_idOwner });
	}

	/**
	 * Number of points in the temporary track and their first and last time stamp (0 if empty).
	 */
	public TempTableDataBean getTempTableDataDetails() {
		// An aggregate always returns one row, so get(0) exists. The cast compares time stamps as
		// numbers: stored as text, "9" would sort above "10". On an empty table min and max come
		// back as "", which is checked below.
		Hashtable<String, String> row = m_db.FastExecuteQuery("select count(*) num_points,"
				+ " min(cast(time_ts as integer)) ts_start, max(cast(time_ts as integer)) ts_end from TmpGpsTrk").get(0);
		TempTableDataBean bean = new TempTableDataBean();
		bean.setNum_points(Long.parseLong(row.get("num_points")));
		bean.setTs_start(row.get("ts_start").equals("") ? 0 : Long.parseLong(row.get("ts_start")));
		bean.setTs_end(row.get("ts_end").equals("") ? 0 : Long.parseLong(row.get("ts_end")));
		return bean;
	}

	/**
	 * Summary of the track being recorded, filtered as when it is saved (SaveTrackTask); null while
	 * there is no point.
	 */
	public TrackFilterResult getCurrentTrackDatas(double lowPassFilterLevel) {
		ArrayList<Hashtable<String, String>> rows = getTempTrkTable();
		if (rows.size() == 0) return null;
		// This sets a static field, so the level also applies to every later filter run.
		LibTrackFilter.lowpass_simple_filter_value = lowPassFilterLevel;
		return LibTrackFilter.ApplyTrackFilters(rows, false, true);
	}

	public ArrayList<Hashtable<String, String>> getTempTrkTable() {
		return m_db.FastExecuteQuery("select * from TmpGpsTrk order by id_trkpt");
	}

	public ArrayList<Hashtable<String, String>> getTempWptTable() {
		return m_db.FastExecuteQuery("select id_wpt from TmpGpsWpt order by id_wpt");
	}

	public boolean InsTmpWaypoint(String id_wpt) {
		// "or ignore" skips a row that breaks a table constraint instead of failing.
		return ExecuteUpdate("insert or ignore into TmpGpsWpt (id_wpt) values (?)", new Object[] { id_wpt });
	}

	/**
	 * Same as InsTmpWaypoint(String) for rows with key id_wpt, all or none.
	 */
	public boolean InsTmpWaypoint(ArrayList<Hashtable<String, String>> wpts) {
		ArrayList<Object[]> args = new ArrayList<Object[]>();
		for (Hashtable<String, String> w : wpts)
			args.add(new Object[] { w.get("id_wpt") });
		return ExecuteUpdates("insert or ignore into TmpGpsWpt (id_wpt) values (?)", args);
	}

	/**
	 * Copies track points (rows with the keys named in csvColumns, e.g. read from GpsTrkRighe) into
	 * the temporary track of idOwner, moving time_ts by deltaMs; all or none.
	 */
	public boolean CopyTrackInTempTable(String idOwner, ArrayList<Hashtable<String, String>> rows, String csvColumns,
			long deltaMs) {
		// Column names go into the SQL text and only the values are bound. There is one "?" for
		// id_owner plus one per column, matching the array below.
		String[] cols = csvColumns.split(",");
		String sql = "insert into TmpGpsTrk (id_owner," + csvColumns + ",sent) values (?";
		for (int i = 0; i < cols.length; i++)
			sql += ",?";
		sql += ",0)";
		ArrayList<Object[]> args = new ArrayList<Object[]>();
		try {
			for (Hashtable<String, String> row : rows) {
				Object[] a = new Object[cols.length + 1];
				a[0] = idOwner;
				for (int i = 0; i < cols.length; i++) {
					String col = cols[i].trim();
					// E.g. time_ts 1000000 with deltaMs 3600000 is stored as 4600000. A row
					// without time_ts makes parseLong throw, which aborts the whole copy.
					a[i + 1] = col.equals("time_ts") ? (Object) (Long.parseLong(row.get(col)) + deltaMs) : row.get(col);
				}
				args.add(a);
			}
		} catch (NumberFormatException e) {
			Log.e(LibConstants.TAG, "CopyTrackInTempTable: " + e.getMessage());
			return false;
		}
		return ExecuteUpdates(sql, args);
	}

	/**
	 * Runs one statement with its values bound as parameters; false if it fails.
	 */
	private boolean ExecuteUpdate(String sql, Object[] args) {
		synchronized (m_db) {
			// A database that was already open is left open, so a caller's transaction around
			// these calls goes on.
			boolean wasOpen = m_db.isDataBaseOpen();
			if (!wasOpen) m_db.OpenDb();
			try {
				m_db.getDatabase().execSQL(sql, args);
				return true;
			} catch (SQLException e) {
				Log.e(LibConstants.TAG, "" + e.getMessage());
				return false;
			} finally {
				if (!wasOpen) m_db.CloseDb();
			}
		}
	}

	/**
	 * Runs the statement once per set of values, in one transaction: false (and nothing kept) if
	 * one fails.
	 */
	private boolean ExecuteUpdates(String sql, ArrayList<Object[]> argsList) {
		synchronized (m_db) {
			boolean wasOpen = m_db.isDataBaseOpen();
			if (!wasOpen) m_db.OpenDb();
			SQLiteDatabase db = m_db.getDatabase();
			boolean ok = false;
			db.beginTransaction();
			try {
				// An empty list runs nothing and still returns true.
				for (Object[] args : argsList)
					db.execSQL(sql, args);
				db.setTransactionSuccessful();
				ok = true;
			} catch (SQLException e) {
				Log.e(LibConstants.TAG, "" + e.getMessage());
			} finally {
				// endTransaction rolls back every statement unless setTransactionSuccessful was
				// reached.
				db.endTransaction();
				if (!wasOpen) m_db.CloseDb();
			}
			return ok;
		}
	}
}
