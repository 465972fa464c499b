package com.selbenex.battery;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.CheckBoxPreference;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on Robolectric, the phone here, and plays battery states to it (see README):
 * -Dsettings="key=true,key=false" ticks the screen's checkboxes, -Dbattery="minute,level,scale,
 * plugged,health,temperature,voltage;..." sends each state as the system's battery broadcast at
 * its minute and prints the notification. Not part of the test run; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void run() throws Exception {
		Application app = startApp();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SampleTabsWithIcons screen = Robolectric.buildActivity(SampleTabsWithIcons.class, launch).setup().get();
		for (String setting : System.getProperty("settings", "").split(",")) {
			if (setting.contains("="))
				set(screen, setting.split("=")[0].trim(), Boolean.parseBoolean(setting.split("=")[1].trim()));
		}
		long minute = 0;
		for (String state : System.getProperty("battery", "").split(";")) {
			if (state.isBlank())
				continue;
			String[] v = state.split(",");
			int[] n = new int[7];
			for (int i = 0; i < 7; i++)
				n[i] = Integer.parseInt(v[i].trim());
			minutes(n[0] - minute);
			minute = n[0];
			send(app, battery(n[1], n[2], n[3], n[4], n[5], n[6]));
			System.out.println("minute " + minute + ": " + describe(app));
		}
		Notification notification = notification(app);
		if (notification != null) {
			notification.contentIntent.send();
			shadowOf(getMainLooper()).idle();
			System.out.println("tap opens " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** The app as the phone starts it: App.onCreate has run; the service it started is created. */
	static Application startApp() {
		Application app = RuntimeEnvironment.getApplication();
		BatteryReceiver.self = null; // a new process
		Robolectric.buildService(BatteryService.class, shadowOf(app).peekNextStartedService()).create();
		return app;
	}

	/** Lets minutes pass on the phone's clock. */
	static void minutes(long m) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(m));
	}

	static Intent battery(int level, int scale, int plugged, int health, int temperature, int voltage) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_HEALTH, health)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature).putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
	}

	static void send(Context context, Intent battery) {
		context.sendStickyBroadcast(battery);
		shadowOf(getMainLooper()).idle();
	}

	static Notification notification(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/** The notification's small icon's name, title and text. */
	static String describe(Context context) {
		Notification n = notification(context);
		if (n == null)
			return "no notification";
		return context.getResources().getResourceEntryName(n.getSmallIcon().getResId()) + " | "
				+ n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** Ticks or unticks a setting as a tap on the screen does. */
	static void set(SampleTabsWithIcons screen, String key, boolean on) {
		CheckBoxPreference preference = (CheckBoxPreference) screen.findPreference(key);
		if (preference.isChecked() != on)
			preference.performClick(screen.getPreferenceScreen());
	}
}
