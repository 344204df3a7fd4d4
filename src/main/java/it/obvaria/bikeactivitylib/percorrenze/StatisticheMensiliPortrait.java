/*
 * Declares an empty subclass that inherits all of StatisticheMensili's behaviour unchanged.
 */
package it.obvaria.bikeactivitylib.percorrenze;

public class StatisticheMensiliPortrait extends StatisticheMensili
{
}
