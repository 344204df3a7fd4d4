/*
 * Defines the database name, schema version and CREATE TABLE text for the three tables.
 * ElencoTabelle lists the tables that LibDBOpenHelper drops before recreating them, which happens
 * when DATABASE_VERSION rises.
 */
package it.obvaria.gpslib.db;

public class LibDBStructure {
	public static final String DATABASE_NAME = "edgpslib";
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * Track points are keyed by the pair (id_owner, id_trkpt), so inserting the same pair twice
	 * fails; coordinates and timestamps are stored as TEXT.
	 */
	public static final String tabTmpGpsTrk = "create table TmpGpsTrk ("
		+ "  id_owner INTEGER not null,"
		+ "  id_trkpt INTEGER not null,"
		+ "  time_ts TEXT,"
		+ "  paused_ms INTEGER,"
		+ "  lat TEXT,"
		+ "  lon TEXT,"
		+ "  ele TEXT,"
		+ "  acc TEXT,"
		+ "  pdop TEXT,"
		+ " vdop TEXT, "
		+ " hdop TEXT,"
		+ " sent INTEGER, "
		+ "  PRIMARY KEY (id_owner, id_trkpt)) ";
	public static final String tabTmpGpsWpt = 
		"create table TmpGpsWpt ("
			+ "  id_wpt INTEGER not null,"
			+ "  PRIMARY KEY (id_wpt)) ";
	public static final String tabGPSConfig =
		"create table GPSConfig "
			+ "("
			+ "sound_effects INTEGER, "
			+ "auto_pause INTEGER, "
			+ "auto_pause_level INTEGER, "
			+ "detail_level INTEGER, "
			+ "use_geoid INTEGER, "
			+ "low_pass_filter_level INTEGER, "
			+ "run_gps_on_startup INTEGER, "
			+ "dop_filter INTEGER, "
			+ "tts_sms INTEGER,"
			+ "fast_buttons INTEGER,"
			+ "alternative_elevation INTEGER "
			+ ")";
	
	public static final String[] ElencoTabelle = {
		"GPSConfig",
		"TmpGpsTrk",				
		"TmpGpsWpt"
	};

}
