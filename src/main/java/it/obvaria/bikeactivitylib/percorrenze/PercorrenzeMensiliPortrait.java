/*
 * Declares an empty subclass that inherits all of PercorrenzeMensili's behaviour unchanged.
 */
package it.obvaria.bikeactivitylib.percorrenze;

public class PercorrenzeMensiliPortrait extends PercorrenzeMensili 
{
}
