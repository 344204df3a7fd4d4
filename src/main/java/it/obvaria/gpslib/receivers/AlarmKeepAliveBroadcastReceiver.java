/*
 * On each broadcast, starts ServiceGPSListener with the string extra FROM_ALARM set to "true". On
 * API 19 and above it then schedules the next alarm 10 seconds ahead. It must do this because
 * AlarmUtils sets only one-shot alarms there, while below 19 the alarm repeats by itself.
 */
package it.obvaria.gpslib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import it.obvaria.gpslib.service.ServiceGPSListener;
import it.obvaria.gpslib.utils.AlarmUtils;
import it.obvaria.gpslib.utils.MyLog;

public class AlarmKeepAliveBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d(context,"Alarm Broadcast received !");
		Intent in = new Intent(context, ServiceGPSListener.class);
		in.putExtra("FROM_ALARM", "true");
		context.startService(in);
		if (Build.VERSION.SDK_INT >= 19) {
			MyLog.d(context,"Setting new Alarm fire in 10 seconds");	
			AlarmUtils alarmUtils = new AlarmUtils(context);
			// fire again in 10 seconds...
			alarmUtils.SetAlarm(10000);
		}
	}
}
