/*
 * Subclass adds nothing and behaves exactly like ModificaBici.
 */
package it.obvaria.bikeactivitylib.bici;

public class ModificaBiciPortrait extends ModificaBici {
}
