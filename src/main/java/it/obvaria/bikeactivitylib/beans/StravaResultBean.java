package it.obvaria.bikeactivitylib.beans;

import com.sweetzpot.stravazpot.authenticaton.model.Token;

/**
 * Outcome of a Strava task: the ResultBean flag and message, plus the token got from Strava.
 */
public class StravaResultBean extends ResultBean {

	/**
	 * Stays null until setStravaToken is called; the getter returns exactly what was stored.
	 */
	private Token stravaToken;

	public Token getStravaToken() {
		return stravaToken;
	}
	public void setStravaToken(Token stravaToken) {
		this.stravaToken = stravaToken;
	}
}
