/*
 * Turns battery-changed broadcasts into an ongoing notification. onReceive parses level, plug
 * type, health, voltage and temperature and gets a remaining-time estimate from its
 * BatteryCalculator. Unless the notification preference is off, it then calls prepareNotification,
 * which also saves the shown values in the "BroadcastReceiver" preferences. changeIcon rebuilds
 * the notification from those saved values without a broadcast. getInstance shares one receiver,
 * so the calculator's history keeps accumulating.
 */
package com.selbenex.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class BatteryReceiver extends BroadcastReceiver {
	SharedPreferences prefs; 
	/**
	 * Holds the rate history between broadcasts, so estimates depend on this instance staying
	 * alive.
	 */
	BatteryCalculator calculator = new BatteryCalculator();
	/**
	 * Static copy of the last estimate saved by setLastremainingTime.
	 */
	public static RemainingTime _lastremainingTime; 

	/**
	 * Defaults to 0 ms and empty text before anything has been saved.
	 */
	private RemainingTime getLastremainingTime() {
		RemainingTime remainingTime = new RemainingTime();
		remainingTime.setTimeAsMilli(this.prefs.getLong("LastremainingTimeTimeAsMilli", 0));
		remainingTime.setTimeAsStr(this.prefs.getString("LastremainingTimeTimeAsStr", ""));
		return remainingTime;
	}

	/**
	 * Writes the estimate both to preferences and to the static copy.
	 */
	private void setLastremainingTime(RemainingTime lastremainingTime) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong("LastremainingTimeTimeAsMilli", lastremainingTime.getTimeAsMilli());
		editor.putString("LastremainingTimeTimeAsStr", lastremainingTime.getTimeAsStr());
		editor.commit();
		_lastremainingTime = lastremainingTime;
	}

	private int getLastLevel() {
		return this.prefs.getInt("LastLevel", 0);
	}

	private void setLastLevel(int _lastLevel) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt("LastLevel", _lastLevel);
		editor.commit();
	}

	private String getLastVoltageStr() {
		return this.prefs.getString("LastVoltageStr", "");
	}

	private void setLastVoltageStr(String _lastVoltageStr) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("LastVoltageStr", _lastVoltageStr);
		editor.commit();
	}

	private String getLastHealthStr() {
		return this.prefs.getString("LastHealthStr", "");
	}

	private void setLastHealthStr(String _lastHealthStr) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("LastHealthStr", _lastHealthStr);
		editor.commit();
	}

	private String getLastTemperature() {
		return this.prefs.getString("LastTemperature", "");
	}

	private void setLastTemperature(String _lastTemperatureStr) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("LastTemperature", _lastTemperatureStr);
		editor.commit();
	}

	/**
	 * Opens the private preference file that holds the values last shown.
	 */
	public BatteryReceiver(Context context) {
		prefs = context.getSharedPreferences(
				"BroadcastReceiver", Context.MODE_PRIVATE); 
	}

	public static BatteryReceiver self;         

	/**
	 * Creates the receiver on first use; later calls ignore their context and return the same one.
	 */
	public static BatteryReceiver getInstance(Context context) {
		if(self == null) 
		{
			self = new BatteryReceiver(context);
		}
		return self;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Debug","Battery Receiver On Receive");
		Bundle bundle = intent.getExtras();               

		// Broadcasts without extras are ignored.
		if (bundle != null) 
		{                       
			boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
			int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			float temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
			float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);


			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// Any plug value other than USB or AC leaves both flags false, and the calculator then
			// treats the reading as discharging.
			boolean isChargingUsb = (plugged == BatteryManager.BATTERY_PLUGGED_USB);
			boolean isChargingAC = (plugged == BatteryManager.BATTERY_PLUGGED_AC);

			// Missing extras default to -1 and fail this check, as does an absent battery.
			if (isPresent && rawlevel >= 0 && scale > 0) 
			{
				// Integer percent: raw 150 on scale 200 gives 75.
				int level = (rawlevel * 100) / scale;

				// Fallback for health codes that no case below matches.
				int healthStrId = R.string.battery_health_over_voltage;

				switch (health)
				{
				case BatteryManager.BATTERY_HEALTH_GOOD:
					healthStrId = R.string.battery_health_good;
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					healthStrId = R.string.battery_health_overheat;
					break;
				case BatteryManager.BATTERY_HEALTH_DEAD:
					healthStrId = R.string.battery_health_dead;
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					healthStrId = R.string.battery_health_over_voltage;
					break;
				case BatteryManager.BATTERY_HEALTH_COLD:
					healthStrId = R.string.battery_health_cold;
					break;
				case BatteryManager.BATTERY_HEALTH_UNKNOWN:
					healthStrId = R.string.battery_health_unknown;
					break;
				case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					healthStrId = R.string.battery_health_unknown;
					break;
				}

				// Divided by 1000 and labelled in volts: 3850 becomes 3.85V.
				String VoltageStr = String.format("%.2fV", voltage / 1000.0f);

				String HealthStr = context.getResources().getString(healthStrId);

				// Display options come from the default preferences, not from the receiver's own
				// file.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

				boolean isTempC = prefs.getBoolean("IsTempC", true);

				// Read as tenths of a degree Celsius: 253 shows 25.3°C or, with IsTempC off,
				// 77.5°F.
				String TemperatureStr = isTempC ? String.format(context.getResources().getConfiguration().locale, "%.1f°C", Math.abs(temp/10.0f)):
					String.format(context.getResources().getConfiguration().locale, "%.1f°F", Math.abs(temp/10.0f * 1.8 + 32));


				// Called for every valid reading, even with notifications off, so the rates keep
				// learning.
				RemainingTime remainingTime = calculator.GetRemainingTime(level,context,isChargingUsb,isChargingAC);


				// When this preference is off, nothing is shown and the saved last values are not
				// updated.
				if (prefs.getBoolean("notification", true))
				{
					prepareNotification(context, level, remainingTime, TemperatureStr,HealthStr,VoltageStr);

				}
			}
		}    
	}
	/**
	 * Before any notification has been prepared, this uses level 0 and empty strings.
	 */
	public void changeIcon(Context context) {
		prepareNotification(context, getLastLevel(), getLastremainingTime(),getLastTemperature(),getLastHealthStr(),getLastVoltageStr());
	}

	private static Notification lastNotification;
	/**
	 * Saves every shown value first so changeIcon can repeat them; the fixed id 1 makes each call
	 * replace the previous notification.
	 */
	private void prepareNotification(Context context, int level, RemainingTime remainingTime,
			String temperatureStr, String healthStr, String voltageStr) {        
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(getIcon(context, level, remainingTime));

		setLastLevel(level);
		setLastremainingTime(remainingTime);
		setLastVoltageStr(voltageStr);
		setLastHealthStr(healthStr);
		setLastTemperature(temperatureStr);
		Intent notificationIntent = new Intent(context, SampleTabsWithIcons.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(false);

		lastNotification = mBuilder.getNotification();
		// The ongoing and no-clear flags stop the user from dismissing it.
		lastNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		lastNotification.flags |= Notification.FLAG_NO_CLEAR;
		// The title is the estimate text; the body joins health, temperature and voltage with
		// slashes.
		lastNotification.setLatestEventInfo(context, getTimeStr(remainingTime.getTimeAsStr(),level,context), healthStr + " / " + temperatureStr + " / " + voltageStr, contentIntent);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(1, lastNotification);

	}

	/**
	 * With showelapsedtimeatnotify on, 75% yields a title starting "75%, " followed by the
	 * estimate.
	 */
	private String getTimeStr(String remainingTime, int level, Context context) {
		boolean showelapsedtimeatnotify = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showelapsedtimeatnotify", false);
		String remTime = remainingTime;
		if (showelapsedtimeatnotify) {
			remTime = level + "%, " + remainingTime;
		}
		return remTime;
	}

	/**
	 * Uses a time icon from MyUtil when showelapsedtimeatnotify is on and the estimate exceeds
	 * 60000 ms. Otherwise, or if that id is negative, it looks up a level drawable such as
	 * status_75_honeycomb; getIdentifier gives 0 when none exists.
	 */
	private static int getIcon(Context context, int level, RemainingTime remainingTime) {	
		int icon = R.drawable.logo;
		boolean showelapsedtimeatnotify = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showelapsedtimeatnotify", false);

		if (showelapsedtimeatnotify && remainingTime.getTimeAsMilli() > 60000) {
			icon = MyUtil.GetTimeIco(remainingTime.getTimeAsMilli(), context);
		}
		// Fall back to the level icon when no time icon is shown or available
		if ( !(showelapsedtimeatnotify && remainingTime.getTimeAsMilli() > 60000) || icon < 0) {
			String name = "status_" + level + "_" + BatteryService.GetVersion();
			icon = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		}

		return icon;
	}

}
