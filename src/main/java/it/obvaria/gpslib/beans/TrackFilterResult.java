/*
 * Holds the summary of a filtered track: its rows, start and end timestamps, paused time, a
 * latitude and longitude bounding box, distance, elevation extremes, two dislivello totals, two
 * ritmo strings and an owner id. Every field has a plain getter and setter. No method computes,
 * checks or combines anything, so all values are exactly what callers last set.
 */
package it.obvaria.gpslib.beans;

import java.util.ArrayList;
import java.util.Hashtable;

public class TrackFilterResult {
	/**
	 * Each element is one row mapping column name to text, the same shape LibDBClass.ExecuteQuery
	 * returns; it stays null until setArr is called.
	 */
	ArrayList<Hashtable<String, String>> arr;
	long start_time_ts = 0;
	long end_time_ts = 0;
	long paused_ms = 0;
	/**
	 * maxlat starts at -91, below any valid latitude, so a track lying wholly in the southern
	 * hemisphere still gets its real maximum.
	 */
	double maxlat = -91;
	/**
	 * Mirror of maxlat: 91 lies above every valid latitude, so an unchanged value shows no
	 * latitude was recorded.
	 */
	double minlat = 91;
	/**
	 * Longitude bounds use the same idea with -181 and 181, just outside the valid span of -180 to
	 * 180.
	 */
	double maxlon = -181;
	double minlon = 181;
	float distance_km = 0;
	/**
	 * Unlike the coordinate bounds, the elevation extremes start at 0 and 10000 rather than at
	 * values outside every possible elevation.
	 */
	double maxele = 0;
	double minele = 10000;
	double dislivello_positivo = 0;
	double dislivello_negativo = 0;
	/**
	 * The text fields default to the empty string, so their getters never return null unless a
	 * caller sets null.
	 */
	String ritmoKm = "";
	String ritmoMi = "";
	String id_owner = "";
	

	public String getRitmoKm() {
		return ritmoKm;
	}

	public void setRitmoKm(String ritmoKm) {
		this.ritmoKm = ritmoKm;
	}

	public String getRitmoMi() {
		return ritmoMi;
	}

	public void setRitmoMi(String ritmoMi) {
		this.ritmoMi = ritmoMi;
	}

	public ArrayList<Hashtable<String, String>> getArr() {
		return arr;
	}

	public void setArr(ArrayList<Hashtable<String, String>> arr) {
		this.arr = arr;
	}

	public long getStart_time_ts() {
		return start_time_ts;
	}

	public void setStart_time_ts(long start_time_ts) {
		this.start_time_ts = start_time_ts;
	}

	public long getEnd_time_ts() {
		return end_time_ts;
	}

	public void setEnd_time_ts(long end_time_ts) {
		this.end_time_ts = end_time_ts;
	}

	public long getPaused_ms() {
		return paused_ms;
	}

	public void setPaused_ms(long paused_ms) {
		this.paused_ms = paused_ms;
	}

	public double getMaxlat() {
		return maxlat;
	}

	public void setMaxlat(double maxlat) {
		this.maxlat = maxlat;
	}

	public double getMinlat() {
		return minlat;
	}

	public void setMinlat(double minlat) {
		this.minlat = minlat;
	}

	public double getMaxlon() {
		return maxlon;
	}

	public void setMaxlon(double maxlon) {
		this.maxlon = maxlon;
	}

	public double getMinlon() {
		return minlon;
	}

	public void setMinlon(double minlon) {
		this.minlon = minlon;
	}

	public float getDistance_km() {
		return distance_km;
	}

	public void setDistance_km(float distance_km) {
		this.distance_km = distance_km;
	}

	public double getMaxele() {
		return maxele;
	}

	public void setMaxele(double maxele) {
		this.maxele = maxele;
	}

	public double getMinele() {
		return minele;
	}

	public void setMinele(double minele) {
		this.minele = minele;
	}

	public double getDislivello_positivo() {
		return dislivello_positivo;
	}

	public void setDislivello_positivo(double dislivello_positivo) {
		this.dislivello_positivo = dislivello_positivo;
	}

	public double getDislivello_negativo() {
		return dislivello_negativo;
	}

	public void setDislivello_negativo(double dislivello_negativo) {
		this.dislivello_negativo = dislivello_negativo;
	}

	public String getId_owner() {
		return id_owner;
	}

	public void setId_owner(String id_owner) {
		this.id_owner = id_owner;
	}
}
