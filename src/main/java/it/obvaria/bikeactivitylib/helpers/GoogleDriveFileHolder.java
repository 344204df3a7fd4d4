package it.obvaria.bikeactivitylib.helpers;

import com.google.api.client.util.DateTime;

/**
 * A file or folder found on Drive. Sent between screens as JSON (Gson), so it keeps plain fields and
 * a no-arg constructor. A holder with a null id means "not found".
 */
public class GoogleDriveFileHolder {

	/**
	 * The default constructor leaves all three fields null. This is the "not found" holder that
	 * searchFolder returns.
	 */
	private String id;
	private String name;
	private DateTime modifiedTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public DateTime getModifiedTime() {
		return modifiedTime;
	}
	public void setModifiedTime(DateTime modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
}
