/*
 * Portrait variant that inherits all behaviour from VediComponente unchanged.
 */
package it.obvaria.bikeactivitylib.componenti;

public class VediComponentePortrait extends VediComponente {

}
