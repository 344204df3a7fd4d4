package it.obvaria.bikeactivitylib.interfaces;

/**
 * Told by PDFUtils when the current page is full; the listener starts the next page.
 */
public interface PDFPageChangeListener {
	/**
	 * No arguments, so the listener must already hold the document it is filling.
	 */
	public void onCurrentPageFinished();
}
