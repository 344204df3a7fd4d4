/*
 * Holds slideshow settings: three flags for which picture groups to include, flags for captions
 * and for keeping the screen on, and an int slide timing. It implements Serializable, and every
 * field is a primitive with a plain getter and setter that defaults to false or zero.
 */
package it.obvaria.bikeactivitylib.beans;

import java.io.Serializable;

public class SlideShowOptionsBean implements Serializable
{

	/**
	 * Explicit version id for Java serialization; keeping it fixed lets instances serialized
	 * before a field is added still deserialize, with the new field left at its default.
	 */
	private static final long serialVersionUID = 1L;
	
	boolean bikesPictures, partsPictures, placesPictures, wantCaption, screenAlwaysOn;
	/**
	 * Slide timing gets no unit or range check here and stays zero until set.
	 */
	int slideTiming;
	
	public boolean isScreenAlwaysOn() {
		return screenAlwaysOn;
	}
	public void setScreenAlwaysOn(boolean screenAlwaysOn) {
		this.screenAlwaysOn = screenAlwaysOn;
	}
	public boolean isWantCaption() {
		return wantCaption;
	}
	public void setWantCaption(boolean wantCaption) {
		this.wantCaption = wantCaption;
	}
	public int getSlideTiming() {
		return slideTiming;
	}
	public void setSlideTiming(int slideTiming) {
		this.slideTiming = slideTiming;
	}
	public boolean isPlacesPictures() {
		return placesPictures;
	}
	public void setPlacesPictures(boolean placesPictures) {
		this.placesPictures = placesPictures;
	}
	public boolean isPartsPictures() {
		return partsPictures;
	}
	public void setPartsPictures(boolean partsPictures) {
		this.partsPictures = partsPictures;
	}
	public boolean isBikesPictures() {
		return bikesPictures;
	}
	public void setBikesPictures(boolean bikesPictures) {
		this.bikesPictures = bikesPictures;
	}
}
