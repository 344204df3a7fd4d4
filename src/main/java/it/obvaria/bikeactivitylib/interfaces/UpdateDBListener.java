package it.obvaria.bikeactivitylib.interfaces;

/**
 * Told by DBOpenHelper when a database upgrade starts, ends or fails.
 */
public interface UpdateDBListener {
	public void onBegin();
	public void onEnd();
	/**
	 * Takes a short error text and a separate detail text.
	 */
	public void onError(String error, String detail);
}
