/*
 * Holds the header record of one track, with every value kept as a String, including times,
 * bounding coordinates, elevation figures, distance, tags and flags. Most accessors are plain. The
 * constructor seeds added_mileage and favorite with "0", and their getters turn an empty string
 * back into "0", while getTags turns null into an empty string. Those three getters give callers a
 * usable default for blank values; every other getter returns exactly what was stored, null
 * included.
 */
package it.obvaria.bikeactivitylib.beans;

public class TrackHeadBean {
	
	/**
	 * Timestamps and the paused duration are stored as strings, and this class never parses them,
	 * so their format is whatever the caller supplies.
	 */
	String id_track, start_time_ts, end_time_ts, paused_ms;
	String maxlat, maxlon, minlat, minlon;
	String name, description, distance_km, maxele, minele, elevpos, elevneg;
	String added_mileage;
	String favorite;
	String tags;
	String sent_to_strava;
	
	public String getSent_to_strava() {
		return sent_to_strava;
	}
	public void setSent_to_strava(String sent_to_strava) {
		this.sent_to_strava = sent_to_strava;
	}
	public String getTags() {
		// Null becomes "", so callers can split or compare tags without a null check; any other
		// value, whitespace included, passes through unchanged.
		return tags == null ? "" : tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getFavorite() {
		// An empty string reads as "0", e.g. after setFavorite(""). Because equals is called on
		// the field, a null stored through setFavorite makes this getter throw
		// NullPointerException.
		return favorite.equals("") ? "0" : favorite;
	}
	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}
	/**
	 * Seeds the two fields whose getters call equals on them, so a new bean reads "0" for both;
	 * every other field starts null.
	 */
	public TrackHeadBean() {
		added_mileage = "0";
		favorite = "0";
	}
	public String getId_track() {
		return id_track;
	}
	public void setId_track(String id_track) {
		this.id_track = id_track;
	}
	public String getStart_time_ts() {
		return start_time_ts;
	}
	public void setStart_time_ts(String start_time_ts) {
		this.start_time_ts = start_time_ts;
	}
	public String getEnd_time_ts() {
		return end_time_ts;
	}
	public void setEnd_time_ts(String end_time_ts) {
		this.end_time_ts = end_time_ts;
	}
	public String getPaused_ms() {
		return paused_ms;
	}
	public void setPaused_ms(String paused_ms) {
		this.paused_ms = paused_ms;
	}
	public String getMaxlat() {
		return maxlat;
	}
	public void setMaxlat(String maxlat) {
		this.maxlat = maxlat;
	}
	public String getMaxlon() {
		return maxlon;
	}
	public void setMaxlon(String maxlon) {
		this.maxlon = maxlon;
	}
	public String getMinlat() {
		return minlat;
	}
	public void setMinlat(String minlat) {
		this.minlat = minlat;
	}
	public String getMinlon() {
		return minlon;
	}
	public void setMinlon(String minlon) {
		this.minlon = minlon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDistance_km() {
		return distance_km;
	}
	public void setDistance_km(String distance_km) {
		this.distance_km = distance_km;
	}
	public String getMaxele() {
		return maxele;
	}
	public void setMaxele(String maxele) {
		this.maxele = maxele;
	}
	public String getMinele() {
		return minele;
	}
	public void setMinele(String minele) {
		this.minele = minele;
	}
	public String getElevpos() {
		return elevpos;
	}
	public void setElevpos(String elevpos) {
		this.elevpos = elevpos;
	}
	public String getElevneg() {
		return elevneg;
	}
	public void setElevneg(String elevneg) {
		this.elevneg = elevneg;
	}
	public String getAdded_mileage() {
		// Same rule as getFavorite: "" reads as "0", "12.5" passes through unchanged, and a null
		// stored through the setter makes this getter throw.
		return added_mileage.equals("") ? "0" : added_mileage; 
	}
	public void setAdded_mileage(String added_mileage) {
		this.added_mileage =added_mileage;
	}
	
}
