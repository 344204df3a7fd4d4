package it.obvaria.bikeactivitylib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import it.obvaria.bikeactivitylib.tools.ToolGPSRecorder;
import it.obvaria.bikeactivitylib.tools.ToolGPSRecorderPortrait;
import it.obvaria.bikeactivitylib.utils.MyLog;

/**
 * Receives the broadcast sent by a tap on the recording notification (action
 * R.string.bringmetofront_broadcast_message of the GPS library) and brings the GPS recorder
 * screen back to the front. The class is picked as CustomActivity.StartActivity does: the
 * Portrait one when automatic rotation is off.
 */
public class BringMeToFrontBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d(context, "BringMeToFront Broadcast received !");
		// Defaults to 0 when the setting cannot be read, so an unknown setting picks the Portrait
		// screen.
		boolean automaticRotation = Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		Intent in = new Intent(context, automaticRotation ? ToolGPSRecorder.class : ToolGPSRecorderPortrait.class);
		// NEW_TASK is needed to start an activity from a receiver's context. REORDER_TO_FRONT
		// brings an existing recorder screen forward instead of stacking a new one.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(in);
	}
}
