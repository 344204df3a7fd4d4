/*
 * Holds the data for one map marker: a Location, a waypoint flag, four text fields, and links to a
 * Google Maps Marker and a LibPOIBean. The bean does no work of its own. Callers fill it through
 * the setters and read it back, and nothing ties the fields to one another.
 */
package it.obvaria.bikeactivitylib.beans;

import android.location.Location;

import com.google.android.gms.maps.model.Marker;

import it.obvaria.gpslib.beans.LibPOIBean;

public class MarkerBean {
	
	Location location; 
	boolean waypoint = false;
	/**
	 * The four text fields start as empty strings, so their getters return "" rather than null
	 * until a caller sets null.
	 */
	String name = "";
	String desc = "";
	String cmt = "";
	String sym = "";
	private Marker marker;
	private LibPOIBean poiBean;
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public boolean isWaypoint() {
		return waypoint;
	}
	public void setWaypoint(boolean waypoint) {
		this.waypoint = waypoint;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getCmt() {
		return cmt;
	}
	public void setCmt(String cmt) {
		this.cmt = cmt;
	}
	public String getSym() {
		return sym;
	}
	public void setSym(String sym) {
		this.sym = sym;
	}
	public Marker getMarker() {
		return marker;
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	public LibPOIBean getPoiBean() {
		return poiBean;
	}
	public void setPoiBean(LibPOIBean poiBean) {
		this.poiBean = poiBean;
	}

}
