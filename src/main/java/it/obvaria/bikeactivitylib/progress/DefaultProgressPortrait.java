/*
 * Adds nothing to DefaultProgress and behaves exactly like it, under its own activity class.
 */
package it.obvaria.bikeactivitylib.progress;

public class DefaultProgressPortrait extends DefaultProgress
{

}
