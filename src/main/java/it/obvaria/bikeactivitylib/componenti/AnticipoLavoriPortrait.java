/*
 * Portrait variant of AnticipoLavori; it inherits every behaviour and adds nothing.
 */
package it.obvaria.bikeactivitylib.componenti;

public class AnticipoLavoriPortrait extends AnticipoLavori {	
}
