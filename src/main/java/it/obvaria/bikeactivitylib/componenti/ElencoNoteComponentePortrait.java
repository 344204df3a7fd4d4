/*
 * Portrait variant of ElencoNoteComponente; it inherits everything and adds nothing.
 */
package it.obvaria.bikeactivitylib.componenti;

public class ElencoNoteComponentePortrait extends ElencoNoteComponente {
}
