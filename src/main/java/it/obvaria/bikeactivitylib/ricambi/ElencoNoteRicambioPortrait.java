/*
 * Adds no members; runs exactly as ElencoNoteRicambio under its own activity class.
 */
package it.obvaria.bikeactivitylib.ricambi;

public class ElencoNoteRicambioPortrait extends ElencoNoteRicambio
{

}
