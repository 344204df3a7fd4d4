package it.obvaria.bikeactivitylib.interfaces;

/**
 * Called by ChangeLog when the user accepts the change log dialog.
 */
public interface ChangeLogActions {
	/**
	 * Takes no arguments; whatever follows acceptance belongs to the implementer.
	 */
	public void onAgree();
}
