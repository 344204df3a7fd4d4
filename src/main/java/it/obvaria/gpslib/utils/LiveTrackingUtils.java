/*
 * Stores the Context and Handler passed at construction; SendLiveTrack has an empty body, so
 * calling it has no effect.
 */
package it.obvaria.gpslib.utils;

import android.content.Context;
import android.os.Handler;

public class LiveTrackingUtils {

    Context context;
    Handler handler;

    public LiveTrackingUtils(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void SendLiveTrack(){
    }

}
