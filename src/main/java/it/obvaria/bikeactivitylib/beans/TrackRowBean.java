/*
 * Holds one track-point row with every column as a plain String, each with its own getter and
 * setter and no parsing, checks or conversion. A field is null until its setter runs, so any
 * reader has to handle null as well as text that does not parse as a number.
 */
package it.obvaria.bikeactivitylib.beans;

/**
 * One GpsTrkRighe row read from a bike export, every column kept as a String (sibling of
 * TrackHeadBean).
 */
public class TrackRowBean {

	private String id_track;
	private String id_trkpt;
	private String time_ts;
	private String paused_ms;
	/**
	 * Latitude, longitude and elevation stay exactly as the text they were set with; nothing here
	 * checks that they are numbers or in range.
	 */
	private String lat;
	private String lon;
	private String ele;
	private String acc;
	private String pdop;
	private String hdop;
	private String vdop;

	public String getId_track() {
		return id_track;
	}
	public void setId_track(String id_track) {
		this.id_track = id_track;
	}
	public String getId_trkpt() {
		return id_trkpt;
	}
	public void setId_trkpt(String id_trkpt) {
		this.id_trkpt = id_trkpt;
	}
	public String getTime_ts() {
		return time_ts;
	}
	public void setTime_ts(String time_ts) {
		this.time_ts = time_ts;
	}
	public String getPaused_ms() {
		return paused_ms;
	}
	public void setPaused_ms(String paused_ms) {
		this.paused_ms = paused_ms;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public String getEle() {
		return ele;
	}
	public void setEle(String ele) {
		this.ele = ele;
	}
	public String getAcc() {
		return acc;
	}
	public void setAcc(String acc) {
		this.acc = acc;
	}
	public String getPdop() {
		return pdop;
	}
	public void setPdop(String pdop) {
		this.pdop = pdop;
	}
	public String getHdop() {
		return hdop;
	}
	public void setHdop(String hdop) {
		this.hdop = hdop;
	}
	public String getVdop() {
		return vdop;
	}
	public void setVdop(String vdop) {
		this.vdop = vdop;
	}
}
