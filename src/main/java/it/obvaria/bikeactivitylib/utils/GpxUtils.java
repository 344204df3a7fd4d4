/*
 * Persists recorded bike tracks and waypoints in the app database, reads them back as display
 * beans or Location lists, and exports them as GPX 1.1 files. SaveTrack takes the temporary points
 * held by LibGpxUtils and filters them with LibTrackFilter. It writes one GpsTrkTesta header row
 * and one GpsTrkRighe row per point, then links the temporary waypoints through WaypointsTracks.
 * GetTrackData and GetStatistics read those tables back and format distances, times and pace with
 * the unit helpers and BikeSituation conversions. Every method works on the single DBClass passed
 * to the constructor. The date formatter and m_idBici are instance state shared by calls on the
 * same object.
 */
package it.obvaria.bikeactivitylib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.beans.MapTrackUtilsBean;
import it.obvaria.bikeactivitylib.beans.ResultBean;
import it.obvaria.bikeactivitylib.beans.StatisticalDataBean;
import it.obvaria.bikeactivitylib.db.BikeSituation;
import it.obvaria.bikeactivitylib.db.DBClass;
import it.obvaria.bikeactivitylib.softwareversion.SoftwareVersion;
import it.obvaria.gpslib.beans.TrackDataBean;
import it.obvaria.gpslib.beans.TrackFilterResult;
import it.obvaria.gpslib.beans.Waypoint;
import it.obvaria.gpslib.db.LibDBClass;
import it.obvaria.gpslib.utils.LibGPSUtils;
import it.obvaria.gpslib.utils.LibGpxUtils;
import it.obvaria.gpslib.utils.LibTrackFilter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

public class GpxUtils {

	/**
	 * Owner id written into GpsTrkTesta.id_bici. saveTrack overwrites it with the filter result's
	 * owner before inserting, and it goes through idList, so it must hold digits only.
	 */
	private String m_idBici = "";
	private DBClass m_db = null;
	/**
	 * Zone forced onto the shared formatter by toUtcStringDate and onto the calendars used for
	 * waypoint times in both GPX writers.
	 */
	final TimeZone utc = TimeZone.getTimeZone("UTC");
	final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * Instance formatter used only through toUtcStringDate. It yields millisecond precision with a
	 * literal trailing Z, and calls on the same GpxUtils share it.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat(ISO_FORMAT);

	public GpxUtils(DBClass m_db)
	{
		this.m_db = m_db;
	}

	public DBClass getDb() {
		return m_db;
	}

	/**
	 * Name template for the exported track file. GenerateGpx builds the same name from its own
	 * literal, so id 7 gives BikeActivity_track_7.gpx in the temp folder.
	 */
	final public static String GPX_TMP_FILE_NAME = "BikeActivity_track_<IDTRACK>.gpx";
	/**
	 * Prefix GenerateGpx writes into a track point's cmt when that point has a non-zero pause, so
	 * 4000 ms becomes pausedMS:4000 in the file.
	 */
	final public static String PAUSED_MS = "pausedMS:";
	/**
	 * Encoding named in the XML declaration that ScriviHeader writes first in every exported file.
	 */
	final public static String XML_ENCODING = "UTF-8";
	final public static String LABEL_DT_INI = "|DATAINIZIO|";
	final public static String LABEL_DT_FIN = "|DATAFINE|";

	/**
	 * Overwrites name, cmt, desc and sym of the waypoint whose id is given. It returns false when
	 * the update reports failure or anything throws, including a non-numeric id rejected by
	 * idList.
	 */
	public boolean UpdateWaypoint(String idWaypoints, String name,
			String desc, String cmt, String sym)
	{
		boolean isok = false;
		String sql = "";
		try
		{
			
			// Single quotes are doubled so text like O'Hara stays one SQL string literal. Null
			// text throws here and ends in false.
			sql = "update Waypoints set name = '" + 
					name.replace("'","''") + 
					"', cmt = '" + 
					cmt.replace("'","''") + 
					"',desc = '" + 
					desc.replace("'","''") + 
					"',sym = '" + sym.replace("'","''") + 
					"' where id_wpt = " + idList(idWaypoints);
			
			// Every write in this class picks ExecuteUpdate when the database is already open and
			// FastExecuteUpdate otherwise. This overload follows the same rule.
			if(m_db.isDataBaseOpen())
				isok = m_db.ExecuteUpdate(sql);
			else
				isok = m_db.FastExecuteUpdate(sql);

		} catch (Exception e)
		{
			isok = false;
		}
		return isok;

	};

	/**
	 * Despite the name, this overload deletes the listed waypoints: first their WaypointsTracks
	 * link rows, then the Waypoints rows themselves.
	 */
	public boolean UpdateWaypoint(String idWaypoints)
	{
		boolean isok = false;
		String sql = "";
		try
		{
			
			sql = "delete from WaypointsTracks where id_wpt in (" + idList(idWaypoints) + ")";
			
			if(m_db.isDataBaseOpen())
				isok = m_db.ExecuteUpdate(sql);
			else
				isok = m_db.FastExecuteUpdate(sql);
			
			// The Waypoints rows are removed only after the link rows went away, so a failed first
			// delete leaves both tables unchanged by this call.
			if(isok)
			{
				sql = "delete from Waypoints  where id_wpt in (" + idList(idWaypoints) + ")";
				
				if(m_db.isDataBaseOpen())
					isok = m_db.ExecuteUpdate(sql);
				else
					isok = m_db.FastExecuteUpdate(sql);
			}
			
		} catch (Exception e)
		{
			isok = false;
		}
		return isok;

	};

	/**
	 * Same as the full overload with no extra mileage recorded in added_mileage.
	 */
	public ResultBean SaveTrack(Context ctx, double kFilterLev, String trackName,
			String trackDescription, boolean fixAdaptive, boolean decimal_filter_enabled)
	{
		return SaveTrack(ctx, kFilterLev, trackName, trackDescription, 0, fixAdaptive, decimal_filter_enabled);
	}
	
	/**
	 * Saves the temporary track as a new track. The steps run in order: pick the next id, copy and
	 * filter the temp points into the track tables, link the temp waypoints to that id, then clear
	 * both temp tables.
	 */
	public ResultBean SaveTrack(Context ctx, double kFilterLev, String trackName,
			String trackDescription, long addedMileage, boolean fixAdaptive, boolean decimal_filter_enabled)
	{
		// The id is max(id_track)+1 read before the insert, so two saves interleaved on the same
		// table could compute the same value.
		int new_id_track = getNewIdTrack();
		LibGpxUtils gpxUtils = new LibGpxUtils(ctx);
		ArrayList<Hashtable<String, String>> aht = gpxUtils.getTempTrkTable();

		ResultBean rb = saveTrack(ctx.getResources(), aht, kFilterLev, new_id_track,
				trackName, trackDescription, addedMileage, fixAdaptive, decimal_filter_enabled);

		if (rb.isOk())
		{
			// aggiorno la tabella di relazione tra i waypoint
			// locali ed il nuovo traccato

			rb = linkWaypointsToNewTrack(new_id_track, gpxUtils);

			// Temp points and waypoints are cleared only when both the track save and the waypoint
			// linking succeeded. After a failure they remain available for another attempt.
			if (rb.isOk())
			{
				gpxUtils.CleanTempTrack();
				gpxUtils.CleanTempWaypoints();
			}
		}
		return rb;
	}
	
	/**
	 * Builds a suggested name from the localized label and the id the next save would use. Nothing
	 * reserves that id, so repeated calls before a save give the same name.
	 */
	public String GetNextTrackName(Resources r)
	{
		String tn = r.getString(R.string.label_traccia) + " " + getNewIdTrack();
		
		return tn;
		
	}

	/**
	 * Stores one waypoint at the location's coordinates and reports whether the insert succeeded.
	 * When bindToTrack is set, it also records the new id in the temporary waypoint table so a
	 * later SaveTrack links it to the new track.
	 */
	public boolean SaveWaypoint(Context ctx, long epoch, Location l, String name,
			String description, String cmt, String symbol, boolean bindToTrack)
	{
		boolean rb = false;
		String sql = "";

		try
		{
			String id_wpt = "";
			String favorite = "0";

			// Coordinates are matched by exact equality on the stored doubles, so a point only a
			// tiny fraction of a degree away counts as a different waypoint.
			sql = "select id_wpt, favorite from waypoints where lat = " + l.getLatitude() + " and lon = " + l.getLongitude();
			ArrayList<Hashtable<String, String>> aht;
			
			if(m_db.isDataBaseOpen())
				aht = m_db.ExecuteQuery (sql);
			else
				aht = m_db.FastExecuteQuery (sql);
				
			
			// An existing waypoint at the same spot is replaced. Its favorite flag carries over,
			// with null or empty read as "0", and only its Waypoints row is deleted before the new
			// insert.
			if (aht.size() > 0)
			{
				id_wpt = aht.get(0).get("id_wpt");
				favorite = aht.get(0).get("favorite");
				
				if(favorite==null)
					favorite = "0";
				
				if(favorite.equals(""))
					favorite = "0";
				
				// IN CASO ESISTA PER QUELLE COORDINATE IN WAYPOINTS CANCELLO
				// PREVENTIVAMENTE PER GARANTIRNE L'UNICITA'

				sql = "delete from waypoints where id_wpt = " + id_wpt;
				
				if(m_db.isDataBaseOpen())
					m_db.ExecuteUpdate (sql);
				else
					m_db.FastExecuteUpdate (sql);
			}

			// SALVO IL WAYPOINT
			sql = "insert into Waypoints (id_wpt,lat,lon,ele,time_ts,name,cmt,desc,sym,favorite)" + 
					" select " + "ifnull(max(id_wpt),0)+1," + l.getLatitude() + "," + l.getLongitude() + "," + 
					l.getAltitude() + ",";
			
			// The insert-select computes the new id as ifnull(max(id_wpt),0)+1 over Waypoints. An
			// empty table gives id 1 and a table whose highest id is 9 gives 10.
			sql = sql + epoch + 
					",'" + 
					name.replace("'","''") + 
					"','" + 
					cmt.replace("'","''") + 
					"','" + 
					description.replace("'","''") + 
					"','" + symbol.replace("'","''") + "'," + 
					favorite + 
					" from Waypoints";
			

			if(m_db.isDataBaseOpen())
				rb = m_db.ExecuteUpdate (sql);
			else
				rb = m_db.FastExecuteUpdate (sql);
			
			// The id just inserted is read back as the current maximum and handed to LibGpxUtils,
			// which keeps it until SaveTrack links it to the new track.
			if(rb && bindToTrack)
			{
				
				if(m_db.isDataBaseOpen())
					aht = (ArrayList<Hashtable<String, String>>) m_db.ExecuteQuery("select ifnull(max(id_wpt),0) id_wpt from Waypoints");
				else
					aht = (ArrayList<Hashtable<String, String>>) m_db.FastExecuteQuery("select ifnull(max(id_wpt),0) id_wpt from Waypoints");
				
				id_wpt = aht.get(0).get("id_wpt");
				
				new LibGpxUtils(ctx).InsTmpWaypoint(id_wpt);
			}
			
		} catch (Exception e)
		{
			rb = false;
		}

		return rb;
	}

	/**
	 * Links every waypoint id in the temporary waypoint table to the new track. An empty table
	 * counts as success with message "OK" and no database write.
	 */
	private ResultBean linkWaypointsToNewTrack(int new_id_track, LibGpxUtils gpxUtils)
	{
		ArrayList<Hashtable<String, String>> aht = gpxUtils.getTempWptTable();
		ResultBean rb = new ResultBean();

		if (aht.size() > 0)
		{
			Hashtable<String, String> wpt = new Hashtable<String, String>();
			// Keys and values are both the id, so a repeated id in the temp table ends up once in
			// the set handed on.
			for (int d = 0; d < aht.size(); d++)
				wpt.put(aht.get(d).get("id_wpt"), aht.get(d).get("id_wpt"));

			rb = linkWaypointsToExistingTrack(wpt, new_id_track);
		} else
		{
			rb.setOk(true);
			rb.setMessage("OK");
		}

		return rb;
	}

	/**
	 * Links each key of wpoints to the given track id in WaypointsTracks. The values are ignored,
	 * and the result holds "OK" or "KO" matching the update's outcome.
	 */
	public ResultBean linkWaypointsToExistingTrack(Hashtable<String, String> wpoints,
			int new_id_track)
	{
		ResultBean rb = new ResultBean();
		String sql = "";
		String wps = "";
		for(Enumeration<String> e = wpoints.keys() ; e.hasMoreElements() ;)
		{
			String id_wpt = e.nextElement();
			wps += id_wpt + ",";
		}
		
		// Drops the comma left after the last id, so keys 3 and 5 give "3,5" or "5,3", depending
		// on the hashtable's order.
		wps = !wps.equals("") ? wps.substring(0, wps.length() - 1) : wps;

		// Only ids that still exist in Waypoints produce rows, and insert or replace lets an
		// already linked pair be written again without a duplicate-key failure.
		sql = "insert or replace into WaypointsTracks (id_wpt, id_track) select id_wpt, " + new_id_track + " from Waypoints where ";
		
		sql += " id_wpt in (" + idList(wps) + ")";

		// This write always uses FastExecuteUpdate, whatever the current open state of the
		// database.
		boolean isok = m_db.FastExecuteUpdate (sql);

		rb.setOk(isok);

		if (isok)
			rb.setMessage("OK");
		else
			rb.setMessage("KO");

		return rb;

	}

	/**
	 * Filters the raw point rows and stores them as track id_track: one GpsTrkTesta header with
	 * the filter's summary values, then one GpsTrkRighe row per point. All of it runs inside one
	 * transaction unless the caller already holds one.
	 */
	private ResultBean saveTrack(Resources r, ArrayList<Hashtable<String, String>> aht, double kFilterLev, int id_track, 
			String trackName, String trackDescription, long addedMileage, boolean fixAdaptive, boolean decimal_filter_enabled)
	{
		ResultBean rb = null;
		String sql = "";
		rb = new ResultBean();
		
		// The low-pass strength is a static field of LibTrackFilter, so it must be set right
		// before ApplyTrackFilters. It stays set for any later filter call in the process.
		LibTrackFilter.lowpass_simple_filter_value = kFilterLev;
		TrackFilterResult tfr = LibTrackFilter.ApplyTrackFilters(aht, fixAdaptive, decimal_filter_enabled);
		long start_time_ts = tfr.getStart_time_ts();
		long end_time_ts = tfr.getEnd_time_ts();
		long paused_ms = tfr.getPaused_ms();
		double maxlat = tfr.getMaxlat();
		double maxlon = tfr.getMaxlon();
		double minlat = tfr.getMinlat();
		double minlon = tfr.getMinlon();
		float dist_km = tfr.getDistance_km();
		double maxele = tfr.getMaxele();
		double minele = tfr.getMinele();
		double dlpos = tfr.getDislivello_positivo();
		double dlneg = tfr.getDislivello_negativo();
		// The owner id comes from the filter result rather than from setIdBici, so any value set
		// earlier is replaced here.
		m_idBici = tfr.getId_owner();
		
		// The database is opened only if it was closed, and the finally block closes it only in
		// that case, leaving a caller's open handle alone.
		boolean isOpen = m_db.isDataBaseOpen();
		
		if(!isOpen)
			m_db.OpenDb();
		
		// When a transaction is already running, this method neither begins nor ends one and does
		// not mark it successful, so commit stays with the outer caller.
		boolean isInTransaction = m_db.isInTransaction();
		
		try
		{
			if (!isInTransaction)
				m_db.beginTransaction();

			sql = " insert into GpsTrkTesta (" + 
					"id_track , " + 
					"id_bici, " + 
					"start_time_ts , " + 
					"end_time_ts , " + 
					"paused_ms, " + 
					"maxlat , " + 
					"maxlon ,  " + 
					"minlat , " + 
					"minlon , " + 
					"name , " + 
					"description , " + 
					"distance_km , " + 
					"maxele , " + 
					"minele, " + 
					"elevpos, " + 
					"elevneg, " + 
					"added_mileage" + 
					") values (" + id_track + "," + idList(m_idBici) + ", '" + 
					start_time_ts + "', '" + 
					end_time_ts + "'," + 
					paused_ms + ", '" + 
					maxlat + "','" + 
					maxlon + "','" + 
					minlat + "', '" + 
					minlon + "', '" + 
					trackName.replace("'","''") + "','" + 
					trackDescription.replace("'","''") + "'," + dist_km + ",'" + 
					maxele + "', '" + 
					minele + "', '" + 
					dlpos + "','" + 
					dlneg + "', " + addedMileage + ")";

			// Points are written only if the header insert succeeded. After the first failed point
			// insert, the loop keeps running but skips every remaining row.
			boolean isok = m_db.ExecuteUpdate (sql);
			if (isok)
			{
				// Point ids are the 1-based list positions, so the third row of aht is stored as
				// id_trkpt 3. GenerateGpx and getLocationsArray read points back in this order.
				for (int di = 0; di < aht.size(); di++)
				{
					if (isok)
					{
						Hashtable<String, String> p = (Hashtable<String, String>) aht.get(di);
						sql = "insert into GpsTrkRighe (id_track, id_trkpt, time_ts, paused_ms, lat, lon, ele, acc, pdop, vdop, hdop) values (" + id_track
								+ "," + (di + 1) + ",'" + p.get("time_ts") + "'," + p.get("paused_ms") + ",'"
								+ p.get("lat") + "','" + p.get("lon") + "','" + p.get("ele") + "','" + p.get("acc") + "','" + p.get("pdop") + "','"
								+ p.get("vdop") + "','" + p.get("hdop") + "')";

						isok = m_db.ExecuteUpdate (sql);
					}
				}
			}

			rb.setOk(isok);

			if (isok)
			{
				// The transaction is marked successful only when the header and every point were
				// written. Otherwise the end in the finally block closes it unmarked.
				if (!isInTransaction)
					m_db.setTransactionSuccessful();
				
				rb.setMessage("OK");
			} else
				rb.setMessage("KO");
			
		}catch(Exception e)
		{
			// Any exception, including a non-numeric owner rejected by idList, ends here with the
			// exception message, or its NullValue replacement, as the result text.
			rb.setOk(false);
			rb.setMessage(MiscUtils.NullValue(e.getMessage()));
		}
		finally
		{
			if (!isInTransaction)
				m_db.endTransaction();
			
			if(!isOpen)
				m_db.CloseDb();
		}

		return rb;

	}
	
	/**
	 * Loads the track with GetTrackData and renders it as the multi-line text of the other
	 * overload.
	 */
	public String getTrackDescription(int idTrack, BikeSituation bs, int miSystem)
	{
		return getTrackDescription(GetTrackData(idTrack, bs, miSystem, m_db.getContext()), miSystem);
	}
	
	/**
	 * Builds a localized multi-line summary, one "label: value" line per figure, with uphill, flat
	 * and downhill breakdowns shown as dash-prefixed sub-lines. All strings come from the
	 * database's context.
	 */
	public String getTrackDescription(TrackDataBean t, int miSystem)
	{
		String msg = "";
		msg += m_db.getContext().getString(R.string.label_dettaglio_traccia) + "\n";
		msg += m_db.getContext().getString(R.string.dialog_bici) + ": " + t.getDescOwner() + "\n";
		msg += m_db.getContext().getString(R.string.label_dataallenamento) + ": " + t.getDataInizio() + "\n";
		msg += m_db.getContext().getString(R.string.label_nome_lcase) + ": " + t.getNome() + "\n";
		
		// The description line appears only when the track has a non-empty description.
		if(!t.getDescrizione().equals(""))
			msg += m_db.getContext().getString(R.string.label_descrizione) + ": " + t.getDescrizione() + "\n";
		
		msg += m_db.getContext().getString(R.string.label_distanzapercorsa_lcase) + ": " + t.getDistance() + "\n";
		msg += "- " + m_db.getContext().getString(R.string.label_salita) + ": " + t.getDistanceUphill() + " ( " + t.getDistanceUphillPerc() + "% )\n";
		msg += "- " + m_db.getContext().getString(R.string.label_pianura) + ": " + t.getDistanceFlat() + " ( " + t.getDistanceFlatPerc() + "% )\n";
		msg += "- " + m_db.getContext().getString(R.string.label_discesa) + ": " + t.getDistanceDownhill() + " ( " + t.getDistanceDownhillPerc() + "% )\n";
		msg += m_db.getContext().getString(R.string.label_durata) + ": " + t.getDuration() + "\n";
		msg += m_db.getContext().getString(R.string.label_in_marcia) + ": " + t.getRunningTime() + "\n";
		msg += "- " + m_db.getContext().getString(R.string.label_salita) + ": " + t.getRunningTimeUphill() + "\n";
		msg += "- " + m_db.getContext().getString(R.string.label_pianura) + ": " + t.getRunningTimeFlat() + "\n";
		msg += "- " + m_db.getContext().getString(R.string.label_discesa) + ": " + t.getRunningTimeDownhill() + "\n";
		msg += m_db.getContext().getString(R.string.label_in_sosta) + ": " + t.getIdleTime() + "\n";
		msg += m_db.getContext().getString(R.string.label_vel_massima) + ": " + t.getMaxSpeed() + "\n";
		msg += m_db.getContext().getString(R.string.label_media) + ": " + t.getAverage() + "\n";
		
		// The pace line is written only when GetTrackData computed a pace, which it does only for
		// tracks of at least one km. miSystem 1 picks the per-mile label and any other value the
		// per-km label.
		if (!t.getFurtherInfo1().equals("-"))
			if(miSystem==1)
				msg += m_db.getContext().getString(R.string.label_ritmo_minuti_miglia) + ": " + t.getFurtherInfo1() + "\n";
			else
				msg += m_db.getContext().getString(R.string.label_ritmo_minuti_km) + ": " + t.getFurtherInfo1() + "\n";
		
		msg += m_db.getContext().getString(R.string.label_dislivello) + ": " + t.getVertGainUp() + "\n";
		msg += m_db.getContext().getString(R.string.label_dislivello_negativo) + ": " + t.getVertGainDown();
		
		return msg;
	}
	
	/**
	 * Totals distance, moving time and elevation gain and loss for one year, optionally for one
	 * bike, and formats them in the user's units. It returns null when anything throws, after
	 * logging the exception.
	 */
	public StatisticalDataBean GetStatistics(int year, int idBici, BikeSituation bs, int miSystem, Context ctx)
	{
		boolean justopen = false;
		ArrayList<Hashtable<String, String>> al = null;
		StatisticalDataBean tdb = null;
		try
		{
			justopen = m_db.isDataBaseOpen();
			tdb = new StatisticalDataBean();

			// Mileage rows are left-joined to the track header whose end time equals the mileage
			// timestamp for the same bike. Rows without a track still add their km, and their
			// moving time counts as 0 through ifnull.
			String sql = "SELECT sum(ifnull(km,0)) km, sum(ifnull(m.elevpos,0)) elevpos, sum(ifnull(m.elevneg,0)) elevneg, "
					+
					"sum(ifnull(end_time_ts - paused_ms - start_time_ts,0)) tempo_movimento " +
					" FROM mileagelog m left outer join gpstrktesta g on m.timestamp = g.end_time_ts "
					+
					" and m.id_bici = g.id_bici "
					+
					" where anno = "
					+ year;

			// An idBici of -1 leaves the bike filter out, so all bikes of that year are summed.
			if (idBici != -1)
				sql += " and m.id_bici = " + idBici;

			if (m_db.isDataBaseOpen())
				al = m_db.ExecuteQuery(sql);
			else
				al = m_db.FastExecuteQuery(sql);

			// With no row at all, the bean gets zero values with unit labels and is flagged as
			// having no mileage.
			if (al.size() == 0)
			{
				tdb.setWithoutMileage(true);
				
				tdb.setDistance("0" + getLabelKmMiles(miSystem, ctx.getResources()));
				tdb.setRunningTime(LibGPSUtils.getDuration(0L));
				tdb.setVertGainUp("0" + getLabelMtFeet(miSystem, ctx.getResources()));
				tdb.setVertGainDown("0" + getLabelMtFeet(miSystem, ctx.getResources()));
			} else
			{
				Hashtable<String, String> siSql = (Hashtable<String, String>) al.get(0);

				String km = (String) siSql.get("km");
				String timeMs = (String) siSql.get("tempo_movimento");
				String elevneg = (String) siSql.get("elevneg");
				String elevpos = (String) siSql.get("elevpos");

				// Empty sums are replaced by "0" before parsing, so BigDecimal and Long.parseLong
				// never see an empty string.
				km = km.equals("") ? "0" : km;
				timeMs = timeMs.equals("") ? "0" : timeMs;
				elevpos = elevpos.equals("") ? "0" : elevpos;
				elevneg = elevneg.equals("") ? "0" : elevneg;

				double rkm = new BigDecimal(km).multiply(new BigDecimal(1000)).divide(new BigDecimal(1000)).doubleValue();
				
				// The no-mileage flag is also set when rows exist but their km add up to exactly
				// zero.
				tdb.setWithoutMileage(rkm == 0 ? true : false);
				tdb.setDistance(bs.GetConvertedDistanceOnString(rkm) + getLabelKmMiles(miSystem, ctx.getResources()));
				// tempo_movimento is a sum of milliseconds, so 3725000 is shown by
				// LibGPSUtils.getDuration as a duration of one hour, two minutes and five seconds.
				tdb.setRunningTime(LibGPSUtils.getDuration(Long.parseLong(timeMs)));

				String elevpos_sv = bs.GetConvertedElevationOnString(new BigDecimal(elevpos).longValue());
				String elevneg_sv = bs.GetConvertedElevationOnString(new BigDecimal(elevneg).longValue());
				
				tdb.setVertGainUp(elevpos_sv + getLabelMtFeet(miSystem, ctx.getResources()));
				tdb.setVertGainDown(elevneg_sv + getLabelMtFeet(miSystem, ctx.getResources()));
			}
			return tdb;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), ex);
		} finally
		{
			// The database is closed only when it was not open on entry and is open now.
			if (!justopen && m_db.isDataBaseOpen())
				m_db.CloseDb();
		}

		return null;
	}

	/**
	 * These Resources-based helpers map miSystem 0 to the metric label and every other value to
	 * the imperial one. The public Context versions further down apply the same mapping.
	 */
	private String getLabelKmMilesPerHour(int miSystem, Resources r) { return miSystem==0 ? r.getString(R.string.label_kmH) : r.getString(R.string.label_miH); }
	private String getLabelKmMiles(int miSystem, Resources r) { return miSystem==0 ? r.getString(R.string.label_km) : r.getString(R.string.label_miglia); }
	private String getLabelMtFeet(int miSystem, Resources r) { return miSystem==0 ? r.getString(R.string.label_metri) : r.getString(R.string.label_piedi); }
	
	/**
	 * Reads one track header, joined with its bike, into a TrackDataBean. When bs is given, it
	 * adds formatted distance, times and average speed, and for tracks of at least one km it adds
	 * pace, per-slope breakdowns and max speed from the points.
	 */
	public TrackDataBean GetTrackData(int id_track, BikeSituation bs, int miSystem, Context ctx)
	{
		TrackDataBean tdb = new TrackDataBean();
		// get(0) throws when the track id is unknown or its bike row is missing, since the inner
		// join then returns nothing.
		Hashtable<String, String> row = (Hashtable<String, String>) m_db.FastExecuteQuery
				("select * from GpsTrkTesta t inner join parcobici b on t.id_bici = b.id_bici " + 
						" where t.id_track = "
						+ id_track).get(0);

		tdb.setNome(row.get("name"));
		tdb.setDescrizione(row.get("description"));
		tdb.setFavorite(row.get("favorite"));
		tdb.setIdOwner(row.get("id_bici"));
		tdb.setDescOwner(row.get("marca") + " " + row.get("modello") + " " + row.get("annoproduzione"));

		long ll = Long.parseLong(row.get("start_time_ts"));
		long ll2 = Long.parseLong(row.get("end_time_ts"));
		long pause = Long.parseLong(row.get("paused_ms"));

		// A start time of 0 or less means no usable start, and every time-based field below falls
		// back to "-".
		String dateStart = ll > 0 ? getStringDate(ll) : "-";
		tdb.setDataInizio(dateStart);
		tdb.setMaxLatitude(Double.valueOf(row.get("maxlat")));
		tdb.setMaxLongitude(Double.valueOf(row.get("maxlon")));
		tdb.setMinLatitude(Double.valueOf(row.get("minlat")));
		tdb.setMinLongitude(Double.valueOf(row.get("minlon")));
		tdb.setMsOraInizio(ll);
		tdb.setMsOraFine(ll2);
		tdb.setMsPause(pause);
		
		tdb.setMaxEle(new BigDecimal(row.get("maxele")).longValue());
		tdb.setMinEle(new BigDecimal(row.get("minele")).longValue());
		tdb.setMsAddedMileage(new BigDecimal(row.get("added_mileage")).longValue());
		
		// Without a BikeSituation, only the raw header values are filled and the formatted
		// statistics stay unset.
		if (bs != null)
		{
			long moveTimeMs = 0;

			double distancekm = new BigDecimal(row.get("distance_km")).doubleValue();
			
			tdb.setDistanceDouble(distancekm);
			tdb.setDistance(bs.GetConvertedDistanceOnString(distancekm) + " " + getLabelKmMiles(miSystem, ctx));

			String strstrat = "";
			strstrat = ll > 0 ? LibGPSUtils.getDuration(Long.parseLong(row.get("start_time_ts")), Long.parseLong(row.get("end_time_ts"))) : "-";
			tdb.setDuration(strstrat);

			long timeMotion = Long.parseLong(row.get("end_time_ts"));
			timeMotion -= (Long.parseLong(row.get("start_time_ts")) + pause);
			// Moving time is end minus start minus pause, truncated to whole seconds. For example,
			// end-start 3725400 with pause 0 gives 3725000.
			timeMotion = (timeMotion / 1000) * 1000;
			moveTimeMs = timeMotion;

			String strmontion = "";
			// Passing end minus pause as the end time makes getDuration report the moving time
			// instead of the elapsed time.
			strmontion = ll > 0 ? LibGPSUtils.getDuration(Long.parseLong(row.get("start_time_ts")), Long.parseLong(row.get("end_time_ts")) - pause) : "-";
			tdb.setRunningTime(strmontion);
			
			String idle = ll > 0 ? LibGPSUtils.getDuration(pause) : "-";
			tdb.setIdleTime(idle);

			strstrat = ll > 0 ? bs.GetConvertedDistanceOnString(LibGPSUtils.getSpeed(Long.parseLong(row.get("start_time_ts")), Long.parseLong(row.get("end_time_ts")), pause, (float) distancekm)) + " " + getLabelKmMilesPerHour(miSystem, ctx) : "-";
			
			tdb.setAverage(strstrat);
			
			
			BigDecimal bdelevpos = new BigDecimal(row.get("elevpos"));
			tdb.setVertGainUpDouble(bdelevpos.longValue());
			tdb.setVertGainUp(bs.GetConvertedElevationOnString(bdelevpos.longValue()) + " " + getLabelMtFeet(miSystem, ctx));
			
			bdelevpos = new BigDecimal(row.get("elevneg"));
			tdb.setVertGainDownDouble(bdelevpos.longValue());
			tdb.setVertGainDown(bs.GetConvertedElevationOnString(bdelevpos.longValue()) + " " + getLabelMtFeet(miSystem, ctx));
			
			// Pace and the per-slope breakdowns need a start time and at least one km. Shorter
			// tracks get "-" as pace and keep their breakdown fields unset.
			if(ll > 0 && distancekm >= 1)
			{
				double mediatemp = 0;
				String media = "-";
				
				// For imperial users the distance is converted first, so the pace below comes out
				// in minutes per mile.
				if(miSystem==1)
					distancekm = bs.GetConvertedDistanceOnDouble(distancekm + "");

				// ritmo in minuti (decimali) per km o per miglio
				mediatemp = 1000D / ((distancekm * 1000D)
								/ (LibGPSUtils.getDurationInMinutes(Long.parseLong(row.get("start_time_ts")), Long.parseLong(row.get("end_time_ts")) - pause) * 60D)) / 60D;

				// mediatemp is pace in decimal minutes. 20 km over 60 moving minutes gives 20000 m
				// / 3600 s = 5.56 m/s, then 1000 / 5.56 = 180 s per km, which is 3.0 minutes. The
				// fractional minutes become whole seconds here, so 4.25 gives 15.
				double dec_part = Math.floor((mediatemp - Math.floor(mediatemp)) * 60D);
				double int_part = Math.floor(mediatemp);

				// If the seconds reach 60, they carry into the minutes, so the result never reads
				// like 4:60.
				if (dec_part == 60)
				{
					++int_part;
					dec_part = 0;
				}

				String int_part_str = bs.DoubleToString(int_part);
				String dec_part_str = "00";
				
				if(dec_part>0)
					dec_part_str = bs.DoubleToString(dec_part);
				
				// Seconds are zero-padded to two digits, so 4 minutes 5 seconds prints as 4:05,
				// and a whole number of minutes prints as 3:00.
				media = int_part_str + ":" + ((dec_part_str.length() == 1) ? "0" + dec_part_str : dec_part_str);
				tdb.setFurtherInfo1(media);
				
				String query2 = "select * from GpsTrkRighe r where r.id_track = " + id_track;
				ArrayList<Hashtable<String, String>> aht2 = m_db.FastExecuteQuery(query2);
				
				MapTrackUtils mtu = new MapTrackUtils(ctx.getResources());
				MapTrackUtils.EnumDirection ed = MapTrackUtils.EnumDirection.none;
				
				ArrayList<Double> vsp = new ArrayList<Double>();
				double dislivellok = 0;
				double pendenzak = 0, piannak = 0;
				
				long timeupms = 0, timedownms = 0, timeflatms = 0;
				
				// Each pair of consecutive points is one segment. With fewer than two points,
				// nothing is accumulated and the final vsp.get(0) throws.
				for (int q = 1; q < aht2.size(); q++)
				{
					long pause_ms = -1;
					Location l1 = new Location("bike activity");
					l1.setLatitude(Double.valueOf(aht2.get(q - 1).get("lat")).doubleValue());
					l1.setLongitude(Double.valueOf(aht2.get(q - 1).get("lon")).doubleValue());
					l1.setAltitude(Double.valueOf(aht2.get(q - 1).get("ele")).doubleValue());
					l1.setTime(Long.valueOf(aht2.get(q - 1).get("time_ts")));
					
					Location l2 = new Location("bike activity");
					l2.setLatitude(Double.valueOf(aht2.get(q).get("lat")).doubleValue());
					l2.setLongitude(Double.valueOf(aht2.get(q).get("lon")).doubleValue());
					l2.setAltitude(Double.valueOf(aht2.get(q).get("ele")).doubleValue());
					l2.setTime(Long.valueOf(aht2.get(q).get("time_ts")));
					
					// The pause belongs to the later point of the segment and is subtracted from
					// that segment's time. An empty value counts as 0.
					pause_ms = Long.parseLong(aht2.get(q).get("paused_ms").equals("") ? "0" : aht2.get(q).get("paused_ms"));
					// The previous segment's direction is passed in along with the two elevations.
					// The returned direction decides which bucket gets this segment.
					MapTrackUtilsBean mtub = mtu.getColor(ed, l2.getAltitude(), l1.getAltitude());
					
					float d = l1.distanceTo(l2);
					// Speed comes from the straight-line distance in km and the two timestamps.
					double v = LibGPSUtils.getSpeed(l1.getTime(), l2.getTime(), d/1000);
					
					// vsp keeps a short rising sequence: a speed is appended only when it beats
					// the last one kept, and the oldest is dropped past three. Speeds 10, 12, 11,
					// 15, 20 leave [12, 15, 20], and max speed later reads index 0, which is 12.
					if (vsp.size() > 0)
					{
						if (v > vsp.get(vsp.size() - 1))
							vsp.add(v);
						
						if (vsp.size() > 3)
							vsp.remove(0);
					}
					else
						vsp.add(v);
					
					ed = mtub.getDirection();
					// Uphill metres go to pendenzak, downhill to piannak and flat to dislivellok,
					// each with its moving time. A segment with any other direction adds to
					// neither distance nor time.
					switch (ed)
					{
						case up:
							pendenzak += d;
							timeupms += l2.getTime() - (l1.getTime() + pause_ms); 
							break;
						case down:
							piannak += d;
							timedownms += l2.getTime() - (l1.getTime() + pause_ms);
							break;
						case flat:
							timeflatms += l2.getTime() - (l1.getTime() + pause_ms);
							dislivellok += d;
							break;
						default:
							break;
					}
				}
				
				// pendenzak = salita, piannak = discesa, dislivellok = pianura
				pendenzak = bs.GetConvertedDistanceOnDouble(new BigDecimal(pendenzak).divide(new BigDecimal(1000)));
				piannak = bs.GetConvertedDistanceOnDouble(new BigDecimal(piannak).divide(new BigDecimal(1000)));
				dislivellok = bs.GetConvertedDistanceOnDouble(new BigDecimal(dislivellok).divide(new BigDecimal(1000)));
				
				// The three buckets are compared with the track's stored distance in the same
				// unit.
				double kmtot = pendenzak + piannak + dislivellok;
				
				// Any gap goes to the first non-empty bucket in the order uphill, downhill, flat.
				// For example, a 20.0 total against parts 8.1, 6.0 and 5.7 (sum 19.8) raises
				// uphill to 8.3.
				if(kmtot!=distancekm)
				{
					if(pendenzak > 0)
						pendenzak += (distancekm - kmtot);
					else if(piannak > 0)
						piannak += (distancekm - kmtot);
					else if(dislivellok > 0)
						dislivellok += (distancekm - kmtot);
				}

				// Uphill and downhill percentages are rounded and flat takes the remainder, so the
				// three always sum to 100. For 8.3, 6.0 and 5.7 of 20, that gives 42, 30 and 28.
				double perc_pendenza = pendenzak * 100 / distancekm;
				double perc_pianeggiante = piannak * 100 / distancekm;
				
				double roundPendenza = Math.round(perc_pendenza);
				double roundPianeggiante = Math.round(perc_pianeggiante);
				
				tdb.setDistanceUphillPerc((long)roundPendenza);
				tdb.setDistanceDownhillPerc((long)roundPianeggiante);
				tdb.setDistanceFlatPerc((long)(100 - roundPendenza - roundPianeggiante));
				
				// Each bucket is truncated to whole seconds before comparing with the header's
				// moving time, and any difference, in whole seconds, is added back to the first
				// non-zero bucket in the same order as the distances.
				long timeinsecs = (timeupms/1000) + (timedownms/1000) + (timeflatms/1000);
				long movetimers =  (moveTimeMs / 1000);
				
				if(timeinsecs!=movetimers)
				{
					long refill = (movetimers-timeinsecs)*1000;
					
					if(timeupms>0)
						timeupms += refill;
					else if(timedownms>0)
						timedownms += refill;
					else if(timeflatms>0)
						timeflatms += refill;
				}

				// The three parts are already in the user's unit, so miles are only rounded to the
				// one decimal they hold here, not converted again.
				tdb.setDistanceUphill((miSystem == 1 ? new BigDecimal(pendenzak).setScale(1, RoundingMode.HALF_UP).toString() : bs.GetConvertedDistanceOnString(pendenzak)) + " " + getLabelKmMiles(miSystem, ctx));
				tdb.setDistanceDownhill((miSystem == 1 ? new BigDecimal(piannak).setScale(1, RoundingMode.HALF_UP).toString() : bs.GetConvertedDistanceOnString(piannak)) + " " + getLabelKmMiles(miSystem, ctx));
				tdb.setDistanceFlat((miSystem == 1 ? new BigDecimal(dislivellok).setScale(1, RoundingMode.HALF_UP).toString() : bs.GetConvertedDistanceOnString(dislivellok)) + " " + getLabelKmMiles(miSystem, ctx));
				
				tdb.setRunningTimeUphill(LibGPSUtils.getDuration(timeupms));
				tdb.setRunningTimeDownhill(LibGPSUtils.getDuration(timedownms));
				tdb.setRunningTimeFlat(LibGPSUtils.getDuration(timeflatms));
				
				// Max speed is the first entry left in vsp, converted and labelled per hour.
				tdb.setMaxSpeed(ll > 0 ? bs.GetConvertedDistanceOnString(vsp.get(0)) + " " +
						getLabelKmMilesPerHour(miSystem, ctx) : "-");
			}else
			{
				// Short or unstarted tracks get "-" as pace, which getTrackDescription uses to
				// skip the pace line.
				tdb.setFurtherInfo1("-");
			}
		}
		return tdb;
	}

	/**
	 * Context-based unit labels: miSystem 0 gives km/h, km or metres, and every other value the
	 * mile or feet label.
	 */
	public String getLabelKmMilesPerHour(int miSystem, Context ctx) { return miSystem==0 ? ctx.getString(R.string.label_kmH) : ctx.getString(R.string.label_miH); }
	public String getLabelKmMiles(int miSystem, Context ctx) { return miSystem==0 ? ctx.getString(R.string.label_km) : ctx.getString(R.string.label_miglia); }
	public String getLabelMtFeet(int miSystem, Context ctx) { return miSystem==0 ? ctx.getString(R.string.label_metri) : ctx.getString(R.string.label_piedi); }
	
	/**
	 * Writes track id_track to a GPX file in the temp folder: header, the linked waypoints, one
	 * trk/trkseg with every point in id_trkpt order, then the footer. On success the message holds
	 * the file name without its folder.
	 */
	public ResultBean GenerateGpx(int id_track)
	{
		ResultBean rb = new ResultBean();
		// The database is opened unconditionally and closed in the finally block, even if a caller
		// had it open before.
		m_db.OpenDb();
		try
		{

			ArrayList<Hashtable<String, String>> aht_GpsTrkTesta = m_db.ExecuteQuery("select * from GpsTrkTesta t where t.id_track = "
					+ id_track);

			String fileName = "BikeActivity_track_<IDTRACK>.gpx".replace("<IDTRACK>",
					"" + id_track);

			MiscUtils mu = new MiscUtils(m_db.getContext());
			// Any earlier file of the same name is deleted first, because every write below
			// appends to the file at that path.
			MiscUtils.DeleteFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName);

			String name = "";
			String desc = "";
			// The header is written only when the track header row exists. An unknown id still
			// gets waypoints, points and footer but no opening gpx element.
			if (aht_GpsTrkTesta.size() > 0)
			{
				ScriviHeader(mu, StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName,
						(String) aht_GpsTrkTesta.get(0).get("name"));
				name = (String) aht_GpsTrkTesta.get(0).get("name");
				desc = (String) aht_GpsTrkTesta.get(0).get("description");
			}

			// prendo i waypoints di questo itinerario

			ArrayList<Hashtable<String, String>> aht_waypoints = m_db
					.ExecuteQuery("select * from Waypoints t where t.id_wpt in (select id_wpt from waypointstracks where id_track = "
							+ id_track + ")");

			// The calendar is set to UTC so the hand-built waypoint times match their trailing Z.
			Calendar c = MiscUtils.getCalendar();
			c.setTimeZone(utc);

			for (int tt = 0; tt < aht_waypoints.size(); tt++)
			{
				Hashtable<String, String> wpt = (Hashtable<String, String>) aht_waypoints.get(tt);
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t<wpt lat=\""
						+ wpt.get("lat") + "\" lon=\"" + wpt.get("lon") + "\">");
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t<ele>" +
						mu.FormatNumber(wpt.get("ele"), 1, false) + "</ele>");

				c.setTimeInMillis(Long.parseLong(wpt.get("time_ts")));
				String dtstr = "";
				dtstr += c.get(Calendar.YEAR) + "-";
				// Calendar months start at 0, hence the +1. Each field is zero-padded below 10,
				// giving yyyy-MM-ddTHH:mm:ssZ without milliseconds.
				dtstr += c.get(Calendar.MONTH) + 1 > 9 ? "" + (c.get(Calendar.MONTH) + 1) : "0" + (c.get(Calendar.MONTH) + 1);
				dtstr += "-";
				dtstr += c.get(Calendar.DATE) > 9 ? "" + c.get(Calendar.DATE) : "0" + c.get(Calendar.DATE);
				dtstr += "T";
				dtstr += c.get(Calendar.HOUR_OF_DAY) > 9 ? "" + c.get(Calendar.HOUR_OF_DAY) : "0" + c.get(Calendar.HOUR_OF_DAY);
				dtstr += ":";
				dtstr += c.get(Calendar.MINUTE) > 9 ? "" + c.get(Calendar.MINUTE) : "0" + c.get(Calendar.MINUTE);
				dtstr += ":";
				dtstr += c.get(Calendar.SECOND) > 9 ? "" + c.get(Calendar.SECOND) : "0" + c.get(Calendar.SECOND);
				// The calendar is set to UTC above, so the fields match the "Z" suffix. Track points
				// use toUtcStringDate.
				dtstr += "Z";

				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t<time>" + dtstr + "</time>");
				// Name, comment and description are wrapped in CDATA, so characters like & or < in
				// user text need no XML escaping.
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t<name><![CDATA[" + wpt.get("name") + "]]></name>");
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t<cmt><![CDATA[" + wpt.get("cmt") + "]]></cmt>");
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t<desc><![CDATA[" + wpt.get("desc") + "]]></desc>");
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t<src>" +
						SoftwareVersion.getAppName() + " v" + SoftwareVersion.getVersion() + " - Sample Studio</src>");
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t<sym>" + wpt.get("sym") + "</sym>");

				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t</wpt>");
			}

			// SCRIVO I PUNTI DELLA TRACCIA
			ArrayList<Hashtable<String, String>> aht_GpsTrkRighe = m_db
					.ExecuteQuery("select * from GpsTrkRighe r where r.id_track = "
							+ id_track + " order by id_trkpt");

			mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t<trk>");
			mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t<name><![CDATA[" + name + "]]></name>");
			mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t<desc><![CDATA[" + desc + "]]></desc>");
			mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t<trkseg>");

			// Only the per-point writes sit between the buffer-mode start and end calls. The
			// closing trkseg and trk tags are written after the end call.
			mu.BufferModeWritePlainFileStart(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName);

			for (int tt = 0; tt < aht_GpsTrkRighe.size(); tt++)
			{
				Hashtable<String, String> trkpt = (Hashtable<String, String>) aht_GpsTrkRighe
						.get(tt);

				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t\t<trkpt lat=\""
						+ trkpt.get("lat") + "\" lon=\"" + trkpt.get("lon") + "\">");
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t\t\t<ele>" +
						mu.FormatNumber(trkpt.get("ele"), 1, false) + "</ele>");

				c.setTimeInMillis(Long.parseLong(trkpt.get("time_ts")));

				// Track points use the shared formatter, so their times carry milliseconds, unlike
				// the waypoint times above.
				String date = toUtcStringDate(c.getTime());

				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t\t\t<time>" + date + "</time>");
				
				String pausedMS = trkpt.get("paused_ms");
				
				// The cmt element is always written: empty when there was no pause, otherwise the
				// PAUSED_MS prefix plus the stored milliseconds.
				if(pausedMS.equals("") || pausedMS.equals("0"))
					mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t\t\t<cmt></cmt>");
				else
					mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t\t\t<cmt>" + PAUSED_MS + pausedMS + "</cmt>");
				
				
				String pdop = trkpt.get("pdop");
				String vdop = trkpt.get("vdop");
				String hdop = trkpt.get("hdop");
				
				// Each dilution value is written only when it is neither empty nor exactly "0"; a
				// stored "0.0" would still be written.
				if(!hdop.equals("0") && !hdop.equals(""))
					mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t\t\t<hdop>" + hdop + "</hdop>");
				
				if(!vdop.equals("0") && !vdop.equals(""))
					mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t\t\t<vdop>" + vdop + "</vdop>");
				
				if(!pdop.equals("0") && !pdop.equals(""))
					mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t\t\t<pdop>" + pdop + "</pdop>");
				
				mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t\t</trkpt>");
			}

			mu.BufferModeWritePlainFileEnd();
			mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t\t</trkseg>");
			mu.WritePlainFile(StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName, "\t</trk>");

			// The footer must come last, since it closes the gpx element opened by ScriviHeader.
			ScriviFooter(mu, StorageUtils.TMP_FOLDER(m_db.getContext()) + fileName);
			

			rb.setOk(true);
			rb.setMessage(fileName);

		} catch (Exception e)
		{
			rb.setOk(false);
			rb.setMessage("error generating GPX file");
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		} finally
		{
			m_db.CloseDb();
		}
		return rb;
	}

	/**
	 * Formats a date as UTC ISO-8601 with milliseconds. Setting the zone on every call keeps the
	 * shared formatter in UTC.
	 */
	private String toUtcStringDate(Date d) {
		sdf.setTimeZone(utc);
		return sdf.format(d);
	}

	/**
	 * Normalizes a comma-separated id list: each part is trimmed, empty parts are skipped, and the
	 * rest are parsed as longs, so " 3, ,12" becomes "3,12". A non-numeric part throws
	 * NumberFormatException, and an empty input gives an empty string.
	 */
	private static String idList(String ids)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(","))
		{
			String p = part.trim();
			if (p.equals(""))
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(Long.parseLong(p));
		}
		return sb.toString();
	}
	
	/**
	 * Exports the given waypoints to fileName in the public download folder and returns a readable
	 * text summary of them under the "waypoints" key of the further data. The message holds the
	 * file name on success.
	 */
	public ResultBean GenerateGpx4Wpt(String idWpts, String fileName)
	{
		ResultBean rb = new ResultBean();
		
		m_db.OpenDb();
		try
		{
			MiscUtils mu = new MiscUtils(m_db.getContext());

			// The old file is deleted first because every write appends, and the header is written
			// before the query, so even a failing query leaves a started file.
			MiscUtils.DeleteFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName);

			ScriviHeader(mu, StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName, "Waypoints");

			// Rows are distinct over all exported columns and ordered by name, so the first
			// waypoint by name wins when several share a position.
			ArrayList<Hashtable<String, String>> aht_waypoints = m_db.ExecuteQuery("select distinct lat,lon,ele,time_ts,name,cmt,desc,sym from Waypoints t where t.id_wpt in ("
					+ idList(idWpts) + ") order by name");

			Calendar c = MiscUtils.getCalendar();
			c.setTimeZone(utc);
			StringBuffer frasi = new StringBuffer();
			
			Hashtable<String, String> latlondup = new Hashtable<String, String>();
			
			for (int tt = 0; tt < aht_waypoints.size(); tt++)
			{
				
				Hashtable<String, String> wpt = (Hashtable<String, String>) aht_waypoints.get(tt);
				
				// Positions are compared as the stored lat and lon text joined with "|". A later
				// row at the same coordinates is skipped in both the file and the text summary.
				if(latlondup.containsKey(wpt.get("lat") + "|" + wpt.get("lon")))
					continue;
				else
					latlondup.put(wpt.get("lat") + "|" + wpt.get("lon"),"");
				
				mu.WritePlainFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName, "\t\t<wpt lat=\""
						+ wpt.get("lat") + "\" lon=\"" + wpt.get("lon") + "\">");

				mu.WritePlainFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName, "\t\t\t<ele>" +
						mu.FormatNumber(wpt.get("ele"), 1, false) + "</ele>");

				c.setTimeInMillis(Long.parseLong(wpt.get("time_ts")));
				String dtstr = "";
				dtstr += c.get(Calendar.YEAR) + "-";
				dtstr += c.get(Calendar.MONTH) + 1 > 9 ? "" + (c.get(Calendar.MONTH) + 1) : "0" + (c.get(Calendar.MONTH) + 1);
				dtstr += "-";
				dtstr += c.get(Calendar.DATE) > 9 ? "" + c.get(Calendar.DATE) : "0" + c.get(Calendar.DATE);
				dtstr += "T";
				dtstr += c.get(Calendar.HOUR_OF_DAY) > 9 ? "" + c.get(Calendar.HOUR_OF_DAY) : "0" + c.get(Calendar.HOUR_OF_DAY);
				dtstr += ":";
				dtstr += c.get(Calendar.MINUTE) > 9 ? "" + c.get(Calendar.MINUTE) : "0" + c.get(Calendar.MINUTE);
				dtstr += ":";
				dtstr += c.get(Calendar.SECOND) > 9 ? "" + c.get(Calendar.SECOND) : "0" + c.get(Calendar.SECOND);
				dtstr += "Z";

				mu.WritePlainFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName, "\t\t\t<time>" + dtstr + "</time>");
				mu.WritePlainFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName, "\t\t\t<name><![CDATA[" + wpt.get("name") + "]]></name>");
				mu.WritePlainFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName, "\t\t\t<cmt><![CDATA[" + wpt.get("cmt") + "]]></cmt>");
				mu.WritePlainFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName, "\t\t\t<desc><![CDATA[" + wpt.get("desc") + "]]></desc>");
				mu.WritePlainFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName, "\t\t\t<src>" +
						SoftwareVersion.getAppName() + " v" + SoftwareVersion.getVersion() + " - Sample Studio</src>");
				mu.WritePlainFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName, "\t\t\t<sym>" + wpt.get("sym") + "</sym>");

				mu.WritePlainFile(StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName, "\t\t</wpt>");
				
				// The summary gets the name, plus description and comment only when they are not
				// blank after trimming.
				frasi.append(m_db.getContext().getResources().getString(R.string.label_nome_lcase) + ": " + wpt.get("name") + "\n");
				
				if(!wpt.get("desc").trim().equals(""))
					frasi.append((m_db.getContext().getResources().getString(R.string.label_descrizione) + ": " +
							wpt.get("desc") + "\n"));
				
				if(!wpt.get("cmt").trim().equals(""))
					frasi.append((m_db.getContext().getResources().getString(R.string.label_commento) + ": " +
							wpt.get("cmt") + "\n"));
				
				// Each summary entry ends with a map query built from the coordinates, followed by
				// a dashed separator line.
				frasi.append("http://maps.google.com/maps?t=k&q=loc:<LAT>+<LON>".replace("<LAT>", wpt.get("lat")).replace("<LON>", wpt.get("lon")) + "\n\n");
				frasi.append("----------" + "\n\n");
				
			}

			ScriviFooter(mu, StorageUtils.PUBLIC_DOWNLOAD_FOLDER + fileName);
			Hashtable<String, String> fd = new Hashtable<String, String>();
			fd.put("waypoints", frasi.toString());
			
			// The summary is stored as a clone of the local table.
			rb.setFurtherData((Hashtable<String, String>)fd.clone());
			rb.setOk(true);
			rb.setMessage(fileName);

		} catch (Exception e)
		{
			rb.setOk(false);
			rb.setMessage("error generating GPX file");
			e.printStackTrace();
			SuperExceptionHandler.LogException(m_db.getContext(), e);
		} finally
		{
			m_db.CloseDb();
		}
		
		return rb;
		
	};

	/**
	 * Opens a GPX 1.1 document at path: the XML declaration, the gpx root with creator, namespace
	 * and schema attributes, and a metadata block holding the CDATA name and an empty author. It
	 * must be the first write to a file, since later writes only append.
	 */
	private void ScriviHeader(MiscUtils mu, String path, String name)
	{
		mu.WritePlainFile(path,
				"<?xml version=\"1.0\" encoding=\"" + XML_ENCODING + "\" ?>");
		mu.WritePlainFile(path, "<gpx version=\"1.1\"");
		mu.WritePlainFile(path, " creator=\"" + SoftwareVersion.getAppName() + " v" +
				SoftwareVersion.getVersion() + " - Sample Studio\" ");
		mu.WritePlainFile(path,
				" xmlns=\"http://www.topografix.com/GPX/1/1\" ");
		mu.WritePlainFile(path,
				" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		mu.WritePlainFile(path,
				" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"> ");

		mu.WritePlainFile(path, "\t<metadata> ");
		mu.WritePlainFile(path, "\t\t<name><![CDATA[" + name + "]]></name>");
		mu.WritePlainFile(path, "\t\t<author><name></name></author>");
		mu.WritePlainFile(path, "\t</metadata>");

	}

	/**
	 * Closes the gpx root. It must be the last write to the file.
	 */
	private void ScriviFooter(MiscUtils mu, String path)
	{
		mu.WritePlainFile(path, "</gpx>");
	}
	
	
	/**
	 * Deletes the waypoints whose ids are listed, first their Waypoints rows and then their
	 * WaypointsTracks links, in one transaction that is marked successful only if both deletes
	 * succeed.
	 */
	public boolean CancellaWaypoints(String idtracks)
	{
		boolean risultato = false;
		
		Map<String, String> flurryParam = new HashMap<String, String>();
		
		// A comma in the input means several ids, which is reported in the logged event's
		// multiple_tracks value.
		if(idtracks.indexOf(",") != -1)
			flurryParam.put("multiple_tracks", "true");
		else
			flurryParam.put("multiple_tracks", "false");
		
		m_db.OpenDb();
		String sql = "";
		try
		{
			// The transaction is ended in the finally block, and the database is closed after
			// that, outside the try.
			m_db.beginTransaction();
			
			sql = "delete from Waypoints where id_wpt in (" + idList(idtracks) + ")";
			risultato = m_db.ExecuteUpdate(sql);
			
			if(risultato)
			{
				sql = "delete from WaypointsTracks where id_wpt in (" + idList(idtracks) + ")";
				risultato = m_db.ExecuteUpdate(sql);
			}

			if(risultato)
				m_db.setTransactionSuccessful();

		} catch (Exception e)
		{
			risultato = false;
		} finally
		{
			m_db.endTransaction();
		}
		m_db.CloseDb();
		flurryParam.put("result", !risultato ? "false" : "true");
		// The event is named track_deleted here too. Its result value mirrors the boolean this
		// method returns.
		FlurryUtils.flurryOnEvent("track_deleted", flurryParam);
		
		return risultato;
	}
	
	/**
	 * Deletes the listed tracks: points, then headers, then waypoint links, each step running only
	 * after the previous one succeeded. The transaction is marked successful only when all three
	 * succeed, and an event with the outcome is logged.
	 */
	public boolean CancellaTracce(String idtracks)
	{
		
		Map<String, String> flurryParam = new HashMap<String, String>();
		
		if(idtracks.indexOf(",") != -1)
			flurryParam.put("multiple_tracks", "true");
		else
			flurryParam.put("multiple_tracks", "false");

		boolean risultato = false;
		m_db.OpenDb();
		String sql = "";
		try
		{
			m_db.beginTransaction();

			// A non-numeric id makes idList throw before any delete runs. The catch then returns
			// false, and the unmarked transaction is still ended.
			sql = "delete from GpsTrkRighe where id_track in (" + idList(idtracks) + ")";
			risultato = m_db.ExecuteUpdate(sql);

			if(risultato)
			{
				sql = "delete from GpsTrkTesta where id_track in (" + idList(idtracks) + ")";
				risultato = m_db.ExecuteUpdate(sql);
			}

			if(risultato)
			{
				sql = "delete from WaypointsTracks where id_track in (" + idList(idtracks) + ")";
				risultato = m_db.ExecuteUpdate(sql);
			}
			
			if(risultato)
				m_db.setTransactionSuccessful();

		} catch (Exception e)
		{
			risultato = false;
		} finally
		{
			m_db.endTransaction();
		}
		m_db.CloseDb();
		flurryParam.put("result", !risultato ? "false" : "true");
		FlurryUtils.flurryOnEvent("track_deleted", flurryParam);
		return risultato;

	}

	/**
	 * Returns the highest stored track id plus one, so 41 gives 42. It returns 1 when the table is
	 * empty, because an empty max is read as 0.
	 */
	public int getNewIdTrack()
	{
		ArrayList<Hashtable<String, String>> aht = m_db
				.FastExecuteQuery("select max(id_track) as maxid from GpsTrkTesta");

		String nextid = DBUtils.getFirstValue(aht, "maxid");
		int nid = 0;
		nid = !nextid.equals("") ? Integer.valueOf(nextid) : 0;
		nid++;

		return nid;
	}

	/**
	 * Formats the span from start to end, as the single-argument overload does.
	 */
	public static String getDuration(long start_time_ms, long end_time_ms)
	{

		long ms = end_time_ms - start_time_ms;
		return getDuration(ms);
	}

	/**
	 * Formats milliseconds as HH:mm:ss with hours uncapped. 3725000 gives ss 3725, then 1 hour,
	 * 62-60 = 2 minutes and 3725-120-3600 = 5 seconds, so "01:02:05". 90000000 gives "25:00:00".
	 */
	public static String getDuration(long ms)
	{
		String diffS = "";
		int ss, sm, sh;
		// The value is cast to int before dividing, so spans above Integer.MAX_VALUE milliseconds,
		// about 24.8 days, wrap to a different result.
		ss = (int) ms;

		ss = ss / 1000;
		sh = (ss / (3600));
		sm = (ss / (60)) - (sh * 60);
		ss = ss - (sm * 60) - (sh * 3600);

		diffS += (sh > 9) ? (sh + "") : ("0" + sh);
		diffS += ":";
		diffS += (sm > 9) ? (sm + "") : ("0" + sm);
		diffS += ":";
		diffS += (ss > 9) ? (ss + "") : ("0" + ss);
		return diffS;
	}

	/**
	 * Returns one Calendar field, such as Calendar.YEAR, for the instant in the calendar returned
	 * by MiscUtils.getCalendar.
	 */
	public static int getStringDatePart(long ms_date, int part_date)
	{
		Calendar c = MiscUtils.getCalendar();
		c.setTimeInMillis(ms_date);
		return c.get(part_date);
	}

	/**
	 * Formats the day as dd/MM/yyyy, adding 1 to the 0-based Calendar month and zero-padding day
	 * and month.
	 */
	public static String getStringDate(long ms_date)
	{
		Calendar c = MiscUtils.getCalendar();
		c.setTimeInMillis(ms_date);
		String rx = (c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + c.get(Calendar.DAY_OF_MONTH) : c.get(Calendar.DAY_OF_MONTH) + "")
				+
				"/" +
				((c.get(Calendar.MONTH) + 1) < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1) + "")
				+
				"/" +
				c.get(Calendar.YEAR);

		return rx;
	}

	/**
	 * Parses "dd/MM/yyyy HH:mm" into epoch milliseconds with seconds set to 0. Input without a
	 * space, slash or colon in the expected places throws ArrayIndexOutOfBoundsException.
	 */
	public static long GetMillisFromDate(String date)
	{
		String vgg = date.split(" ")[0];
		String aaa = date.split(" ")[1];
		Calendar c = MiscUtils.getCalendar();
		String[] vvv = vgg.split("/");
		String[] aa = aaa.split(":");

		// Calendar months start at 0, so the parsed month is reduced by one before it is set.
		c.set(Integer.valueOf(vvv[2]), Integer.valueOf(vvv[1]) - 1,
				Integer.valueOf(vvv[0]), Integer.valueOf(aa[0]),
				Integer.valueOf(aa[1]), 0);

		return c.getTimeInMillis();
	}

	/**
	 * Formats dd/MM/yyyy HH:mm:ss with 24-hour clock and every field below 10 zero-padded.
	 */
	public static String getStringDateTime(long ms_date)
	{
		Calendar c = MiscUtils.getCalendar();
		c.setTimeInMillis(ms_date);
		String rx = (c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + c.get(Calendar.DAY_OF_MONTH) : c.get(Calendar.DAY_OF_MONTH) + "")
				+
				"/" +
				((c.get(Calendar.MONTH) + 1) < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1) + "")
				+
				"/" +
				c.get(Calendar.YEAR) +
				" " +
				(c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + c.get(Calendar.HOUR_OF_DAY) : c.get(Calendar.HOUR_OF_DAY) + "")
				+
				":" +
				(c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE) + "")
				+
				":" +
				(c.get(Calendar.SECOND) < 10 ? "0" + c.get(Calendar.SECOND) : c.get(Calendar.SECOND) + "");

		return rx;
	}

	/**
	 * Formats only the time of day as HH:mm:ss, zero-padded.
	 */
	public static String getStringTime(long ms_date)
	{
		Calendar c = MiscUtils.getCalendar();
		c.setTimeInMillis(ms_date);
		String rx = "" +
				(c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + c.get(Calendar.HOUR_OF_DAY) : c.get(Calendar.HOUR_OF_DAY) + "")
				+
				":" +
				(c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE) + "")
				+
				":" +
				(c.get(Calendar.SECOND) < 10 ? "0" + c.get(Calendar.SECOND) : c.get(Calendar.SECOND) + "");

		return rx;
	}
	
	/**
	 * saveTrack replaces this value with the filter result's owner, so it has no effect on the
	 * id_bici stored by a save.
	 */
	public void setIdBici(String idBici) {
		this.m_idBici = idBici;
	}

	/**
	 * Returns the temporary recorded points as Locations in id_trkpt order, read through a new
	 * LibDBClass rather than m_db.
	 */
	public ArrayList<Location> getTmpLocationsArray(Context ctx)
	{
		LibDBClass l = new LibDBClass(ctx);
		
		ArrayList<Location> alc = new ArrayList<Location>();
		ArrayList<Hashtable<String, String>> aht = l.FastExecuteQuery("select * from TmpGpsTrk order by id_trkpt");
		
		for(int y = 0; y < aht.size(); y++)
		{
			Location ll = new Location("bike activity");
			ll.setLatitude(Double.valueOf(aht.get(y).get("lat")));
			ll.setLongitude(Double.valueOf(aht.get(y).get("lon")));
			ll.setAltitude(Double.valueOf(aht.get(y).get("ele")));
			ll.setTime(Long.valueOf(aht.get(y).get("time_ts")));
			alc.add(ll);
		}
		
		return alc;
	}
	
	/**
	 * Returns the saved points of one track as Locations in id_trkpt order. A non-numeric id makes
	 * idList throw to the caller.
	 */
	public ArrayList<Location> getLocationsArray(String idTrack)
	{
		ArrayList<Location> alc = new ArrayList<Location>();
		ArrayList<Hashtable<String, String>> aht = m_db.FastExecuteQuery("select " +
				"time_ts, lat, lon, ele from GpsTrkRighe where id_track = " +
				idList(idTrack) + " order by id_trkpt");
		
		for(int y = 0; y < aht.size(); y++)
		{
			Location ll = new Location("bike activity");
			ll.setLatitude(Double.valueOf(aht.get(y).get("lat")));
			ll.setLongitude(Double.valueOf(aht.get(y).get("lon")));
			ll.setAltitude(Double.valueOf(aht.get(y).get("ele")));
			ll.setTime(Long.valueOf(aht.get(y).get("time_ts")));
			alc.add(ll);
		}
		
		return alc;
	}
	
	/**
	 * Maps a stored symbol to its display value using the poi_types resource. The resource holds
	 * "|"-separated entries of at least two comma-separated parts, and an unmatched symbol comes
	 * back unchanged.
	 */
	public String convertWaypointType(Resources r, String type)
	{
		String[] vs = r.getString(R.string.poi_types).split("\\|");
		
		for(int q = 0; q < vs.length; q++)
		{
			String[] ss = vs[q].split("\\,");
			
			// The match against each entry's second part is case-insensitive, and the first part
			// is returned, so type "b" against entry "A,b" gives "A". An entry without a comma
			// throws ArrayIndexOutOfBoundsException here.
			if(type.equalsIgnoreCase(ss[1]))
			{
				type = ss[0];
				break;
			}
		}
		
		return type;
	}
	
	/**
	 * Returns the waypoints linked to one track through WaypointsTracks, ordered by waypoint id,
	 * with their symbols mapped by convertWaypointType.
	 */
	public ArrayList<Waypoint> getWaypointsArray(Resources r, String idTrack)
	{
		ArrayList<Waypoint> alc = new ArrayList<Waypoint>();
		ArrayList<Hashtable<String, String>> aht = m_db.FastExecuteQuery("select " +
				"time_ts, lat, lon, ele, name, desc, cmt, sym from " +
				"Waypoints a, WaypointsTracks b where a.id_wpt = b.id_wpt and b.id_track = " +
				idList(idTrack) + " order by a.id_wpt");
		
		for(int y = 0; y < aht.size(); y++)
		{
			Waypoint wp = new Waypoint();
			Location ll = new Location("bike activity");
			ll.setLatitude(Double.valueOf(aht.get(y).get("lat")));
			ll.setLongitude(Double.valueOf(aht.get(y).get("lon")));
			ll.setAltitude(Double.valueOf(aht.get(y).get("ele")));
			ll.setTime(Long.valueOf(aht.get(y).get("time_ts")));
			wp.setLocation(ll);
			wp.setName(aht.get(y).get("name"));
			wp.setDescription(aht.get(y).get("desc"));
			wp.setComment(aht.get(y).get("cmt"));
			wp.setSymbol(convertWaypointType(r, aht.get(y).get("sym")));
			alc.add(wp);
		}
		
		return alc;
	}
	
	/**
	 * Loads one waypoint by id. aht.get(0) throws when no row matches.
	 */
	public Waypoint getWaypoint(Resources r, String idWpt)
	{
		ArrayList<Hashtable<String, String>> aht = m_db.FastExecuteQuery("select " +
				"time_ts, lat, lon, ele, name, desc, cmt, sym from " +
				"Waypoints where id_wpt = " + idList(idWpt));
		
		Waypoint wp = new Waypoint();
		Location ll = new Location("bike activity");
		ll.setLatitude(Double.valueOf(aht.get(0).get("lat")));
		ll.setLongitude(Double.valueOf(aht.get(0).get("lon")));
		ll.setAltitude(Double.valueOf(aht.get(0).get("ele")));
		ll.setTime(Long.valueOf(aht.get(0).get("time_ts")));
		wp.setLocation(ll);
		wp.setName(aht.get(0).get("name"));
		wp.setDescription(aht.get(0).get("desc"));
		wp.setComment(aht.get(0).get("cmt"));
		wp.setSymbol(convertWaypointType(r, aht.get(0).get("sym")));
		
		return wp;
	}
	
	/**
	 * Sums positive and negative elevation from mileage, with an empty idBici meaning every bike
	 * and -1 for anno or mese meaning no filter on that field.
	 */
	public Hashtable<String, String> GetElevation(String idBici, int anno, int mese)
	{
		String sql = "select sum(elevpos) elevpos, sum(elevneg) elevneg from mileage ";
		
		sql += " where ";
		
		if(idBici.equals(""))
			sql += "1=1 and ";
		else
			sql += "id_bici = " + idList(idBici) + " and ";
		
		sql += " ";
		
		if(anno!= -1)
			sql += "anno = " + anno + " and ";
		
		if(mese!= -1)
			sql += "mese = " + mese + " and ";
		
		// Each filter ends in " and ", and the last five characters are cut. With no filters,
		// "where 1=1 and  " becomes "where 1=1 ". With anno 2 only, the tail " and " after "anno =
		// 2" is removed.
		sql = sql.substring(0, sql.length() - 5);
		
		ArrayList<Hashtable<String,String>> aht = m_db.ExecuteQuery(sql); 
		// The first row is cloned before it is returned.
		return (Hashtable<String, String>)aht.get(0).clone();
		
	}
	
}
