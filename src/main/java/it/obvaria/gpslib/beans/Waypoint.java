/*
 * Plain holder whose setters store each value as given, so passing null replaces the "" default.
 * location has no default and stays null until setLocation runs.
 */
package it.obvaria.gpslib.beans;

import android.location.Location;

/**
 * A GPX waypoint; the texts default to "" so callers can compare them without a null check.
 */
public class Waypoint {

	private String name = "";
	private String description = "";
	private String comment = "";
	private String symbol = "";
	/**
	 * Held by reference: getLocation returns the very Location passed in, so later changes to that
	 * object show through.
	 */
	private Location location;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
}
