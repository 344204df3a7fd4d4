/*
 * Schedules and cancels the wake-up alarm that fires AlarmKeepAliveBroadcastReceiver. SetAlarm
 * builds the broadcast PendingIntent and keeps it in this instance, so RemoveAlarm can cancel it
 * later. The alarm's kind depends on the API level: a repeating alarm below 19, an exact one-shot
 * alarm from 19 on, and from 23 on one that also fires while the device idles.
 */
package it.obvaria.gpslib.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import it.obvaria.gpslib.receivers.AlarmKeepAliveBroadcastReceiver;

public class AlarmUtils {
	
	Context context=null;
	private PendingIntent pendingIntent=null;

	public AlarmUtils(Context context) {
		this.context=context;
	}

	@SuppressLint({"NewApi","InlinedApi"})
	public void SetAlarm(long time) {
		
        Intent intentToFire = new Intent(context, AlarmKeepAliveBroadcastReceiver.class);
        intentToFire.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentToFire.setAction("android.intent.action.NOTIFY");

        // The same component and action, request code 0 and FLAG_UPDATE_CURRENT yield a matching
        // PendingIntent on every call. AlarmManager therefore replaces the earlier alarm instead
        // of adding a second one.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intentToFire,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Repeating alarm below KitKat, one-shot alarm from KitKat (API 19) on
        if (Build.VERSION.SDK_INT < 19)
        	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
             + time, time, pendingIntent);
        else {
        	if (Build.VERSION.SDK_INT >= 23)
        		alarmManager.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP , System.currentTimeMillis() + time, pendingIntent);
        	else 
                alarmManager.setExact( AlarmManager.RTC_WAKEUP , System.currentTimeMillis() + time, pendingIntent);
        }
        
	}
	
	/**
	 * Cancels only the PendingIntent this instance created in SetAlarm. On a fresh instance the
	 * field is null, so the call does nothing.
	 */
	public void RemoveAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (pendingIntent!=null)
        	alarmManager.cancel(pendingIntent);		
	}

}
