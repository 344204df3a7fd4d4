/*
 * Sets m_portrait before super.onCreate so the logged event name gets the Portrait suffix.
 */
package it.obvaria.bikeactivitylib.tracce;

import android.os.Bundle;

public class MiaPosizioneSuMappaPortrait extends MiaPosizioneSuMappa
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		m_portrait = "Portrait";
		super.onCreate(savedInstanceState);
	}
}
