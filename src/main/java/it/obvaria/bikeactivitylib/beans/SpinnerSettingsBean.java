/*
 * Holds display settings for a spinner: a spinnerSimple flag, a primaRigaVuota flag with its
 * testoPrimaRigaVuota text, and three int color values, colorTestoDropdown,
 * colorTestoSpinnerSelezionato and colorTestoSpinnerPrimaRiga, each with a plain getter and
 * setter.
 */
package it.obvaria.bikeactivitylib.beans;

public class SpinnerSettingsBean {
	
	boolean spinnerSimple;
	boolean primaRigaVuota;
	/**
	 * Starts as an empty string, so getTestoPrimaRigaVuota returns "" rather than null until a
	 * caller sets null.
	 */
	String testoPrimaRigaVuota = "";
	
	public boolean isSpinnerSimple() {
		return spinnerSimple;
	}
	public void setSpinnerSimple(boolean spinnerSimple) {
		this.spinnerSimple = spinnerSimple;
	}
	public boolean isPrimaRigaVuota() {
		return primaRigaVuota;
	}
	public void setPrimaRigaVuota(boolean primaRigaVuota) {
		this.primaRigaVuota = primaRigaVuota;
	}
	public String getTestoPrimaRigaVuota() {
		return testoPrimaRigaVuota;
	}
	public void setTestoPrimaRigaVuota(String testoPrimaRigaVuota) {
		this.testoPrimaRigaVuota = testoPrimaRigaVuota;
	}
	/**
	 * The three color fields are plain ints that pass through unchanged; they default to 0 until
	 * set, and their declarations are scattered between the accessors.
	 */
	int colorTestoDropdown;
	public int getColorTestoDropdown() {
		return colorTestoDropdown;
	}
	public void setColorTestoDropdown(int colorTestoDropdown) {
		this.colorTestoDropdown = colorTestoDropdown;
	}
	public int getColorTestoSpinnerSelezionato() {
		return colorTestoSpinnerSelezionato;
	}
	public void setColorTestoSpinnerSelezionato(int colorTestoSpinnerSelezionato) {
		this.colorTestoSpinnerSelezionato = colorTestoSpinnerSelezionato;
	}
	int colorTestoSpinnerSelezionato;
	public int getColorTestoSpinnerPrimaRiga() {
		return colorTestoSpinnerPrimaRiga;
	}
	public void setColorTestoSpinnerPrimaRiga(int colorTestoSpinnerPrimaRiga) {
		this.colorTestoSpinnerPrimaRiga = colorTestoSpinnerPrimaRiga;
	}
	int colorTestoSpinnerPrimaRiga;
}
