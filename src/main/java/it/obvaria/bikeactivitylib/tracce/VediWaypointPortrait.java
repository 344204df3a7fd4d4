/*
 * Portrait variant that inherits all VediWaypoint behaviour unchanged.
 */
package it.obvaria.bikeactivitylib.tracce;

public class VediWaypointPortrait extends VediWaypoint 
{
	
}
