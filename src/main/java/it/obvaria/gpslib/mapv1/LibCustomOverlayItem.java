/*
 * Map marker that carries a LibPOIBean plus optional waypoint fields: name, description, comment
 * and symbol. The strings default to empty and the waypoint flag to false, so LibMappaPOIOverlay
 * can test them against "" and pick the message layout without null checks.
 */
package it.obvaria.gpslib.mapv1;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import it.obvaria.gpslib.beans.LibPOIBean;

public class LibCustomOverlayItem extends OverlayItem 
{
	/**
	 * Must be set before the item can be tapped, because LibMappaPOIOverlay.onTap reads its label
	 * and coordinates.
	 */
	LibPOIBean poiBean=null;
	
	boolean waypoint = false;
	String name="";
	String desc="";
	String cmt="";
	String sym="";
	
	public LibCustomOverlayItem(GeoPoint point, String title, String snippet) 
	{
		super(point, title, snippet);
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

	public LibPOIBean getPoiBean() {
		return poiBean;
	}

	public void setPoiBean(LibPOIBean poiBean) {
		this.poiBean = poiBean;
	}
	
	
}
