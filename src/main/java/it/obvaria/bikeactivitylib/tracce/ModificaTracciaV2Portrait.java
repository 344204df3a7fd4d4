/*
 * A portrait variant of ModificaTracciaV2 that adds no members.
 */
package it.obvaria.bikeactivitylib.tracce;

public class ModificaTracciaV2Portrait extends ModificaTracciaV2
{

}
