/*
 * A portrait variant of ElencoWaypoints that adds no members.
 */
package it.obvaria.bikeactivitylib.tracce;

public class ElencoWaypointsPortrait extends ElencoWaypoints {

}
