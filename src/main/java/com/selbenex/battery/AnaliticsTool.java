/*
 * Reports an activity's start and stop to the Google Analytics EasyTracker, each on a fresh thread
 * so the calling method returns at once.
 */
package com.selbenex.battery;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

public class AnaliticsTool {
	Activity act;
	public AnaliticsTool(Activity act){
		this.act = act;
	}

	public void startSession(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				EasyTracker.getInstance(act).activityStart(act);
			}
		});
		thread.start();
	}
	
	public void stopSession(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				EasyTracker.getInstance(act).activityStop(act);
			}
		});
		thread.start();
	}
}
