/*
 * Shows a titled progress dialog whose title and message come from the "Title" and "Text" intent
 * extras, and keeps it open until a broadcast with INTENT_ACTION arrives. CaricaDati sets up the
 * screen and the receiver, and runs again after every configuration change, when the layout is
 * inflated anew. The receiver field is shared across those runs so that only one receiver is ever
 * registered. When the broadcast arrives, the receiver unregisters itself and finishes the
 * activity.
 */
package it.obvaria.bikeactivitylib.progress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import it.obvaria.bikeactivitylib.R;
import it.obvaria.bikeactivitylib.baseclasses.ToolActivity;

public class DefaultProgress extends ToolActivity 
{
	public final static String INTENT_ACTION = "it.obvaria.bikeactivitylib.progress.receiver.intent.action.CLOSE";
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		CaricaDati();
	}

	private void CaricaDati()
	{
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			setFinishOnTouchOutside(false);

		IntentFilter filter = new IntentFilter(INTENT_ACTION);
		// This null check matters because CaricaDati runs again on each configuration change;
		// without it, every rotation would register one more receiver.
		if (receiver == null)
		this.registerReceiver((receiver = new BroadcastReceiver() 
		{
			public void onReceive(Context context, Intent intent) 
			{
				unregisterReceiver(receiver);
				finish();
			}

		}), filter);

		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		setTitle(getIntent().getExtras().getString("Title"));
		m_lu.TextView_SetText(fV(R.id.progressText), getIntent().getExtras().getString("Text"));
		
		m_lu.ApplyDialogStyle(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		setContentView(R.layout.dialog_progress);
		// The layout is inflated before calling super and CaricaDati, so that the title, text and
		// dialog style apply to the new views.
		super.onConfigurationChanged(newConfig);
		CaricaDati();
	}		

}
