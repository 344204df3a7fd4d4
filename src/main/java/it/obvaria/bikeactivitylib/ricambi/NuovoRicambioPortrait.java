/*
 * Portrait variant of the new spare part screen, with inherited behaviour.
 */
package it.obvaria.bikeactivitylib.ricambi;

public class NuovoRicambioPortrait extends NuovoRicambio {

	
	
}
