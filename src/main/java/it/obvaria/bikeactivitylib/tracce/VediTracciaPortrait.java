/*
 * A portrait variant of VediTraccia that adds no members.
 */
package it.obvaria.bikeactivitylib.tracce;

public class VediTracciaPortrait extends VediTraccia
{
}
