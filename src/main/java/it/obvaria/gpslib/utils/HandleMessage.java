/*
 * Holds one static HandleMessageInterface and forwards each posted Message to it synchronously.
 * Messages posted while none is set are dropped, and setting a new interface replaces the old one.
 */
package it.obvaria.gpslib.utils;

import android.os.Message;

import it.obvaria.gpslib.interfaces.HandleMessageInterface;

public class HandleMessage {
	
	private static HandleMessageInterface handleMessage = null;
	
	public static void setHandleMessageInterface(HandleMessageInterface i) {
		handleMessage = i;
	}

	public static void PostMessage(Message message) {
		if (handleMessage != null)
			handleMessage.gotMessage(message);		
	}

}
