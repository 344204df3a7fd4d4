/*
 * Portrait variant of the notice-category dialog; inherits every behaviour unchanged.
 */
package it.obvaria.bikeactivitylib.dialogs;

public class DialogGestAvvisiPortrait extends DialogGestAvvisi {
}
