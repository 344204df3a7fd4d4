/*
 * Portrait variant that reuses the history screen's behaviour without changes.
 */
package it.obvaria.bikeactivitylib.componenti;

public class StoricoLavoriPortrait extends StoricoLavori 
{

}
