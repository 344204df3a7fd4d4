/*
 * Same screen, launched as the portrait variant.
 */
package it.obvaria.bikeactivitylib.componenti;

public class NuovoComponentePortrait extends NuovoComponente {

}
