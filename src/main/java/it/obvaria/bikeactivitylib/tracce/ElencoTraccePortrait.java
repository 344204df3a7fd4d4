/*
 * A portrait variant of ElencoTracce that adds no members.
 */
package it.obvaria.bikeactivitylib.tracce;

public class ElencoTraccePortrait extends ElencoTracce {

}
