package it.obvaria.gpslib.beans;

/**
 * Preview of a GPX file before import: creator, track name and description ("" when absent).
 */
public class GPXTrackInfoBean {

	private String author = "";
	private String trackName = "";
	private String trackDesc = "";
	/**
	 * Starts false. A bean whose setOk(true) was never called reports not ok, even if its texts
	 * were filled.
	 */
	private boolean ok = false;

	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getTrackName() {
		return trackName;
	}
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}
	public String getTrackDesc() {
		return trackDesc;
	}
	public void setTrackDesc(String trackDesc) {
		this.trackDesc = trackDesc;
	}
	public boolean isOk() {
		return ok;
	}
	public void setOk(boolean ok) {
		this.ok = ok;
	}
}
