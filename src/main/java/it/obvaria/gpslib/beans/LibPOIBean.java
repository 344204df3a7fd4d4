package it.obvaria.gpslib.beans;

/**
 * Display texts of a point shown in a marker's info dialog ("-" where a value is missing). No
 * caller sets the label, so the dialog title stays "".
 */
public class LibPOIBean {

	/**
	 * The label has no setter. The other texts start as "" and hold whatever their setters
	 * receive.
	 */
	private String label = "";
	private String dateTime = "";
	private String latitude = "";
	private String longitude = "";
	private String altitude = "";

	public String getLabel() {
		return label;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getAltitude() {
		return altitude;
	}
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
}
