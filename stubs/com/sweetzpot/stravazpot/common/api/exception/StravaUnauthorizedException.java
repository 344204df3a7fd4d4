// Stand-in for the StravaZpot client (not served): written from this project's callers. Thrown when
// the Strava server answers 401 (unknown code, secret or token).
package com.sweetzpot.stravazpot.common.api.exception;

public class StravaUnauthorizedException extends RuntimeException {

	public StravaUnauthorizedException(String message) {
		super(message);
	}
}
