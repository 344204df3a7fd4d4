// Stand-in for the StravaZpot client (not served): written from this project's callers. Sport of the
// uploaded activity (the activity_type field).
package com.sweetzpot.stravazpot.upload.model;

public enum UploadActivityType {
	/**
	 * Only RIDE here; StravaZpot lists more sports.
	 */
	RIDE("ride");

	private final String value;

	UploadActivityType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
