package it.obvaria.bikeactivitylib.beans;

import java.util.Hashtable;

/**
 * Outcome of a task or export: success flag, message and further data. The further data is a raw
 * Hashtable because callers store both String and Object values; it starts empty, never null.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ResultBean {

	public boolean ok;
	public String message;
	private Hashtable furtherData = new Hashtable();

	public boolean isOk() {
		return ok;
	}
	public void setOk(boolean ok) {
		this.ok = ok;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Hashtable getFurtherData() {
		return furtherData;
	}
	// Replaces the table itself, not its contents. AddToFurtherData then writes into the new
	// table.
	public void setFurtherData(Hashtable furtherData) {
		this.furtherData = furtherData;
	}
	// A repeated key overwrites the earlier value. Hashtable rejects a null key or value with
	// NullPointerException.
	public void AddToFurtherData(String key, String value) {
		furtherData.put(key, value);
	}
}
