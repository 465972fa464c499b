/*
 * Starts BatteryService whenever this receiver gets a broadcast, so monitoring resumes without
 * opening the app.
 */
package com.selbenex.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BlockerBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, BatteryService.class);
		context.startService(i);
	}

}
