/*
 * Groups eleven int values: five text* entries, four btn* entries, presetIndex and currentIndex.
 * Every field has a plain getter and setter and no logic links them. Nothing here checks that
 * currentIndex or presetIndex falls in any range, and both start at zero.
 */
package it.obvaria.bikeactivitylib.beans;

public class ToolListAltPresetValueBean {
	
	int textUp;
	
	int presetIndex;
	
	int currentIndex;
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	public int getPresetIndex() {
		return presetIndex;
	}
	public void setPresetIndex(int presetIndex) {
		this.presetIndex = presetIndex;
	}
	
	public int getTextUpper() {
		return textUpper;
	}
	public void setTextUpper(int textUpper) {
		this.textUpper = textUpper;
	}
	public int getTextDowner() {
		return textDowner;
	}
	public void setTextDowner(int textDowner) {
		this.textDowner = textDowner;
	}
	/**
	 * One declaration covers textDown, textUpper and textDowner. The remaining fields are declared
	 * between accessors further down, so check the whole class before adding or renaming one.
	 */
	int textDown, textUpper, textDowner;
	public int getTextUp() {
		return textUp;
	}
	public void setTextUp(int textUp) {
		this.textUp = textUp;
	}
	public int getTextCenter() {
		return textCenter;
	}
	public void setTextCenter(int textCenter) {
		this.textCenter = textCenter;
	}
	public int getTextDown() {
		return textDown;
	}
	public void setTextDown(int textDown) {
		this.textDown = textDown;
	}
	int textCenter;
	
	public int getBtnMeno() {
		return btnMeno;
	}
	public void setBtnMeno(int btnMeno) {
		this.btnMeno = btnMeno;
	}
	int btnMeno;
	public int getBtnPiu() {
		return btnPiu;
	}
	public void setBtnPiu(int btnPiu) {
		this.btnPiu = btnPiu;
	}
	int btnPiu;
	public int getBtnTuttoPiu() {
		return btnTuttoPiu;
	}
	public void setBtnTuttoPiu(int btnTuttoPiu) {
		this.btnTuttoPiu = btnTuttoPiu;
	}
	public int getBtnTuttoMeno() {
		return btnTuttoMeno;
	}
	public void setBtnTuttoMeno(int btnTuttoMeno) {
		this.btnTuttoMeno = btnTuttoMeno;
	}
	/**
	 * Declared after the accessors that use them, which Java allows for fields; both default to
	 * zero.
	 */
	int btnTuttoPiu;
	int btnTuttoMeno;
	
}
