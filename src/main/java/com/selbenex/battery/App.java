/*
 * Starts BatteryService whenever the application process is created, so battery monitoring runs
 * alongside it.
 */
package com.selbenex.battery;

import android.app.Application;
import android.content.Intent;

public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Intent i = new Intent(this, BatteryService.class);
		startService(i);
	}
}
