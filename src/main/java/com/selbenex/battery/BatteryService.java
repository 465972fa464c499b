/*
 * Keeps the shared BatteryReceiver registered for ACTION_BATTERY_CHANGED from onCreate until
 * onDestroy; binding returns null, so clients can only start the service.
 */
package com.selbenex.battery;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class BatteryService extends Service {

	private static BroadcastReceiver receiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("Debug", "Battery Service On OnBind");
		return null;
	}

	/**
	 * Suffix for level icon names: honeycomb from API 11, gingerbread on API 9 and 10, and empty
	 * below that.
	 */
	public static String GetVersion() {
		String version = "";


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			version = "honeycomb";
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			version = "gingerbread";
		}

		return version;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("Debug","Battery Service On Create");

		// Battery-changed is a sticky broadcast, so registering delivers the current state at once
		// and a notification appears without waiting for a change.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		receiver = BatteryReceiver.getInstance(this);	
		this.registerReceiver(receiver, filter);
	}

	boolean avoidFirst = false;
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("Debug","Battery Service On Start");

		if (!avoidFirst){
			avoidFirst = true;
		}

	}

	@Override
	public void onDestroy() {
		Log.d("Debug","Battery Service On Destroy");
		super.onDestroy();
		unregisterReceiver(receiver);
	}


}
