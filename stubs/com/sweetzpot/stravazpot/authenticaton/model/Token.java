// Stand-in for the StravaZpot client (not served): written from this project's callers. The access
// token the server gives for an authorization code; toString is the Authorization header value.
package com.sweetzpot.stravazpot.authenticaton.model;

public class Token {

	private final String value;

	public Token(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "Bearer " + value;
	}
}
