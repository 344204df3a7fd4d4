/*
 * Pairs an int listViewID with a String presetValue through plain accessors; presetValue stays
 * null until set.
 */
package it.obvaria.bikeactivitylib.beans;

public class ToolListPresetValueBean {
	
	int listViewID;
	public int getListViewID() {
		return listViewID;
	}
	public void setListViewID(int listViewID) {
		this.listViewID = listViewID;
	}
	public String getPresetValue() {
		return presetValue;
	}
	public void setPresetValue(String presetValue) {
		this.presetValue = presetValue;
	}
	
	String presetValue;

}
