/*
 * Adds no members, so it behaves exactly as ToolListNumber6rowsAlternate does.
 */
package it.obvaria.bikeactivitylib.tools;

public class ToolListNumber6rowsAlternatePortrait extends ToolListNumber6rowsAlternate {
}
