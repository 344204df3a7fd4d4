/*
 * Subclass of StoricoLavoriRicambio with no members of its own.
 */
package it.obvaria.bikeactivitylib.ricambi;

public class StoricoLavoriRicambioPortrait extends StoricoLavoriRicambio {}
