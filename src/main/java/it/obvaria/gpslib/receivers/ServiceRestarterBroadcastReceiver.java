/*
 * Starts ServiceGPSListener whenever a broadcast arrives. The intent carries the string extra
 * FROM_RESTARTER set to "true", unlike the FROM_ALARM extra sent by the keep-alive receiver.
 */
package it.obvaria.gpslib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.obvaria.gpslib.service.ServiceGPSListener;
import it.obvaria.gpslib.utils.MyLog;

public class ServiceRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	MyLog.d(context,"Service Restarter Broadcast received !");
        
        Intent in = new Intent(context, ServiceGPSListener.class);
        in.putExtra("FROM_RESTARTER", "true");
        context.startService(in);
    }
}
