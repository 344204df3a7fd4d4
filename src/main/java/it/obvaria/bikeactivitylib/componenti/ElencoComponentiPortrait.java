/*
 * Portrait variant of ElencoComponenti; it inherits everything and adds nothing.
 */
package it.obvaria.bikeactivitylib.componenti;

public class ElencoComponentiPortrait extends ElencoComponenti {
}
