// Stand-in for the StravaZpot client (not served): written from this project's callers. The OAuth
// scope asked at login.
package com.sweetzpot.stravazpot.authenticaton.api;

public enum AccessScope {
	WRITE("write");

	private final String value;

	AccessScope(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
