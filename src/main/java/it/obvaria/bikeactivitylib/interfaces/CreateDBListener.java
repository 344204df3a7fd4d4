package it.obvaria.bikeactivitylib.interfaces;

/**
 * Told by DBOpenHelper when the database creation starts and ends.
 */
public interface CreateDBListener {
	/**
	 * onBegin comes first and onEnd last. Unlike UpdateDBListener, there is no error callback.
	 */
	public void onBegin();
	public void onEnd();
}
