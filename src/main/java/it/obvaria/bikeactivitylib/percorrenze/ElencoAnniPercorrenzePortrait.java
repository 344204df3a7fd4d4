/*
 * Declares an empty subclass that inherits all of ElencoAnniPercorrenze's behaviour unchanged.
 */
package it.obvaria.bikeactivitylib.percorrenze;

public class ElencoAnniPercorrenzePortrait extends ElencoAnniPercorrenze
{
}
