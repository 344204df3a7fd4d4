/*
 * Declares the receiver that HandleMessage forwards each posted Message to.
 */
package it.obvaria.gpslib.interfaces;

import android.os.Message;

public interface HandleMessageInterface {
	public void gotMessage(Message msg);
}
