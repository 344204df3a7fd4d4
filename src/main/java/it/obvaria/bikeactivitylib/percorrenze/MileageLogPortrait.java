/*
 * Declares an empty subclass that inherits all of MileageLog's behaviour unchanged.
 */
package it.obvaria.bikeactivitylib.percorrenze;

public class MileageLogPortrait extends MileageLog
{
}
