/*
 * Carries the figures of one track with no logic of its own. Each of the 37 fields has a getter
 * that returns it and a setter that stores the given value as it comes, without range checks,
 * conversion or copying. The bean therefore holds whatever the last setter call passed, and any
 * field no setter touched keeps the default written beside it.
 */
package it.obvaria.gpslib.beans;

/**
 * Data of a saved track as shown on screen; the display texts default to "-" (GpxUtils.GetTrackData
 * fills only part of them when there is no bike situation or the distance is short).
 */
public class TrackDataBean {

	/**
	 * These identity texts start as "" rather than the "-" of the display figures below, so an
	 * unset name or owner shows as empty. A null passed to one of their setters replaces the
	 * default, and the getter then returns null.
	 */
	private String nome = "";
	private String descrizione = "";
	private String favorite = "";
	private String idOwner = "";
	private String descOwner = "";
	/**
	 * Each display text from here down to runningTimeFlat starts as "-" and keeps it until its
	 * setter runs, so a screen that reads a field the producer skipped shows "-" instead of an
	 * empty label. The texts are stored already formatted, and nothing in this class parses them.
	 */
	private String dataInizio = "-";
	private String distance = "-";
	private String duration = "-";
	private String runningTime = "-";
	private String idleTime = "-";
	private String average = "-";
	private String vertGainUp = "-";
	private String vertGainDown = "-";
	private String furtherInfo1 = "-";
	private String maxSpeed = "-";
	private String distanceUphill = "-";
	private String distanceDownhill = "-";
	private String distanceFlat = "-";
	private String runningTimeUphill = "-";
	private String runningTimeDownhill = "-";
	private String runningTimeFlat = "-";
	/**
	 * The latitude and longitude limits default to 0, so a bean whose limits were never set
	 * reports a box collapsed onto the point 0,0. Nothing here keeps the min values below the max
	 * ones.
	 */
	private double maxLatitude = 0;
	private double maxLongitude = 0;
	private double minLatitude = 0;
	private double minLongitude = 0;
	/**
	 * These numbers are kept apart from their display texts. setDistance does not touch
	 * distanceDouble, nor does setDistanceDouble touch distance, and the same holds for each
	 * vertical gain pair, so a producer must set both members of a pair to keep them in step.
	 */
	private double distanceDouble = 0;
	private double vertGainUpDouble = 0;
	private double vertGainDownDouble = 0;
	/**
	 * Times in milliseconds, held as longs that default to 0. No setter checks that msOraFine is
	 * not before msOraInizio, or that msPause fits between them, so a difference a caller works
	 * out from inconsistent values can come out negative.
	 */
	private long msOraInizio = 0;
	private long msOraFine = 0;
	private long msPause = 0;
	/**
	 * The elevation limits are whole numbers held as longs, 0 each by default, with no check that
	 * minEle is at most maxEle.
	 */
	private long maxEle = 0;
	private long minEle = 0;
	private long msAddedMileage = 0;
	/**
	 * Percentages held as whole longs, 0 by default. The setters neither clamp them to 0..100 nor
	 * make the three add up, so rounded inputs such as 33, 33 and 33 are stored as they come.
	 */
	private long distanceUphillPerc = 0;
	private long distanceDownhillPerc = 0;
	private long distanceFlatPerc = 0;

	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public String getFavorite() {
		return favorite;
	}
	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}
	public String getIdOwner() {
		return idOwner;
	}
	public void setIdOwner(String idOwner) {
		this.idOwner = idOwner;
	}
	public String getDescOwner() {
		return descOwner;
	}
	public void setDescOwner(String descOwner) {
		this.descOwner = descOwner;
	}
	public String getDataInizio() {
		return dataInizio;
	}
	public void setDataInizio(String dataInizio) {
		this.dataInizio = dataInizio;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getRunningTime() {
		return runningTime;
	}
	public void setRunningTime(String runningTime) {
		this.runningTime = runningTime;
	}
	public String getIdleTime() {
		return idleTime;
	}
	public void setIdleTime(String idleTime) {
		this.idleTime = idleTime;
	}
	public String getAverage() {
		return average;
	}
	public void setAverage(String average) {
		this.average = average;
	}
	public String getVertGainUp() {
		return vertGainUp;
	}
	public void setVertGainUp(String vertGainUp) {
		this.vertGainUp = vertGainUp;
	}
	public String getVertGainDown() {
		return vertGainDown;
	}
	public void setVertGainDown(String vertGainDown) {
		this.vertGainDown = vertGainDown;
	}
	public String getFurtherInfo1() {
		return furtherInfo1;
	}
	public void setFurtherInfo1(String furtherInfo1) {
		this.furtherInfo1 = furtherInfo1;
	}
	public String getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public String getDistanceUphill() {
		return distanceUphill;
	}
	public void setDistanceUphill(String distanceUphill) {
		this.distanceUphill = distanceUphill;
	}
	public String getDistanceDownhill() {
		return distanceDownhill;
	}
	public void setDistanceDownhill(String distanceDownhill) {
		this.distanceDownhill = distanceDownhill;
	}
	public String getDistanceFlat() {
		return distanceFlat;
	}
	public void setDistanceFlat(String distanceFlat) {
		this.distanceFlat = distanceFlat;
	}
	public String getRunningTimeUphill() {
		return runningTimeUphill;
	}
	public void setRunningTimeUphill(String runningTimeUphill) {
		this.runningTimeUphill = runningTimeUphill;
	}
	public String getRunningTimeDownhill() {
		return runningTimeDownhill;
	}
	public void setRunningTimeDownhill(String runningTimeDownhill) {
		this.runningTimeDownhill = runningTimeDownhill;
	}
	public String getRunningTimeFlat() {
		return runningTimeFlat;
	}
	public void setRunningTimeFlat(String runningTimeFlat) {
		this.runningTimeFlat = runningTimeFlat;
	}
	public double getMaxLatitude() {
		return maxLatitude;
	}
	public void setMaxLatitude(double maxLatitude) {
		this.maxLatitude = maxLatitude;
	}
	public double getMaxLongitude() {
		return maxLongitude;
	}
	public void setMaxLongitude(double maxLongitude) {
		this.maxLongitude = maxLongitude;
	}
	public double getMinLatitude() {
		return minLatitude;
	}
	public void setMinLatitude(double minLatitude) {
		this.minLatitude = minLatitude;
	}
	public double getMinLongitude() {
		return minLongitude;
	}
	public void setMinLongitude(double minLongitude) {
		this.minLongitude = minLongitude;
	}
	public double getDistanceDouble() {
		return distanceDouble;
	}
	public void setDistanceDouble(double distanceDouble) {
		this.distanceDouble = distanceDouble;
	}
	public double getVertGainUpDouble() {
		return vertGainUpDouble;
	}
	public void setVertGainUpDouble(double vertGainUpDouble) {
		this.vertGainUpDouble = vertGainUpDouble;
	}
	public double getVertGainDownDouble() {
		return vertGainDownDouble;
	}
	public void setVertGainDownDouble(double vertGainDownDouble) {
		this.vertGainDownDouble = vertGainDownDouble;
	}
	public long getMsOraInizio() {
		return msOraInizio;
	}
	public void setMsOraInizio(long msOraInizio) {
		this.msOraInizio = msOraInizio;
	}
	public long getMsOraFine() {
		return msOraFine;
	}
	public void setMsOraFine(long msOraFine) {
		this.msOraFine = msOraFine;
	}
	public long getMsPause() {
		return msPause;
	}
	public void setMsPause(long msPause) {
		this.msPause = msPause;
	}
	public long getMaxEle() {
		return maxEle;
	}
	public void setMaxEle(long maxEle) {
		this.maxEle = maxEle;
	}
	public long getMinEle() {
		return minEle;
	}
	public void setMinEle(long minEle) {
		this.minEle = minEle;
	}
	public long getMsAddedMileage() {
		return msAddedMileage;
	}
	public void setMsAddedMileage(long msAddedMileage) {
		this.msAddedMileage = msAddedMileage;
	}
	public long getDistanceUphillPerc() {
		return distanceUphillPerc;
	}
	public void setDistanceUphillPerc(long distanceUphillPerc) {
		this.distanceUphillPerc = distanceUphillPerc;
	}
	public long getDistanceDownhillPerc() {
		return distanceDownhillPerc;
	}
	public void setDistanceDownhillPerc(long distanceDownhillPerc) {
		this.distanceDownhillPerc = distanceDownhillPerc;
	}
	public long getDistanceFlatPerc() {
		return distanceFlatPerc;
	}
	public void setDistanceFlatPerc(long distanceFlatPerc) {
		this.distanceFlatPerc = distanceFlatPerc;
	}
}
