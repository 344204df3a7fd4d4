// Stand-in for the StravaZpot client (not served): written from this project's callers. Whether the
// login asks the athlete again when the app is already approved.
package com.sweetzpot.stravazpot.authenticaton.api;

public enum ApprovalPrompt {
	AUTO("auto");

	private final String value;

	ApprovalPrompt(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
