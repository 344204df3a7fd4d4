/*
 * Adds no members; runs exactly as ElencoRicambi under its own activity class.
 */
package it.obvaria.bikeactivitylib.ricambi;

public class ElencoRicambiPortrait extends ElencoRicambi
{

}
