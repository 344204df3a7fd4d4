/*
 * Holds one static HandleMessageInterface, replaced by each set call. PostMessage hands each
 * Message to it synchronously and drops the message while none is set.
 */
package it.obvaria.bikeactivitylib.utils;

import android.os.Message;

import it.obvaria.bikeactivitylib.interfaces.HandleMessageInterface;

/**
 * Invia messaggi ad altre activity 
 *
 */
public class HandleMessageActivities {
    private static HandleMessageInterface handleMessage;

    public static void setHandleMessageInterface(HandleMessageInterface h) {
        handleMessage=h;
    }

	public static void PostMessage(Message msg ){
		if (handleMessage != null) handleMessage.gotMessage(msg); 
	}
}
