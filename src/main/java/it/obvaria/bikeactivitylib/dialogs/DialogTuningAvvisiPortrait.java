/*
 * Declares no members, so it behaves exactly like DialogTuningAvvisi.
 */
package it.obvaria.bikeactivitylib.dialogs;

public class DialogTuningAvvisiPortrait extends DialogTuningAvvisi {

}
