// Stand-in for the StravaZpot client (not served): written from this project's callers. Format of
// the uploaded file (the data_type field).
package com.sweetzpot.stravazpot.upload.model;

/**
 * Only GPX here; StravaZpot also offers FIT and TCX.
 */
public enum DataType {
	GPX("gpx");

	private final String value;

	DataType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
