/*
 * Same behaviour as MainMenu under its own class, adding no members.
 */
package it.obvaria.bikeactivitylib;

public class MainMenuPortrait extends MainMenu {
}
