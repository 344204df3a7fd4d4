/*
 * Subclass adding nothing; it behaves as DialogShare under another activity name.
 */
package it.obvaria.bikeactivitylib.dialogs;

public class DialogSharePortrait extends DialogShare
{}
