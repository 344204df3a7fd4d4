package it.obvaria.bikeactivitylib.beans;

import it.obvaria.bikeactivitylib.utils.MapTrackUtils.EnumDirection;

/**
 * Colour and direction (up, down, flat) of a track step, as chosen by MapTrackUtils.getColor.
 */
public class MapTrackUtilsBean {

	/**
	 * Colour 0 and direction none until getColor fills them in, so an unset step reads as neither
	 * up nor down.
	 */
	private int color = 0;
	private EnumDirection direction = EnumDirection.none;

	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public EnumDirection getDirection() {
		return direction;
	}
	public void setDirection(EnumDirection direction) {
		this.direction = direction;
	}
}
