// Stand-in for the StravaZpot client (not served): written from this project's callers. The
// "Connect with Strava" button placed in a layout; the caller sets its click listener.
package com.sweetzpot.stravazpot.authenticaton.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StravaLoginButton extends Button {

	public StravaLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
