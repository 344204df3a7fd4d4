package it.obvaria.bikeactivitylib.interfaces;

/**
 * Called when the background update of the maintenance messages has finished.
 */
public interface UpdateMessagesFinishedListener {
	/**
	 * Gets one boolean outcome, with no message or data beside it.
	 */
	public void onUpdateMessagesFinished(boolean result);
}
