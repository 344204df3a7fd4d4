/*
 * Adds nothing to AnticipoLavoriRicambio and behaves exactly like it, under its own activity
 * class.
 */
package it.obvaria.bikeactivitylib.ricambi;

public class AnticipoLavoriRicambioPortrait extends AnticipoLavoriRicambio
{

}
