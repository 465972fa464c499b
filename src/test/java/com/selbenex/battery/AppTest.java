/*
 * Tests drive the whole app on Robolectric the way the phone would, using Phone's helpers: they
 * start it, send battery broadcasts, move the main looper's clock and tap settings, then read the
 * notification back as "icon | title | text". Most tests call startApp first, which clears
 * BatteryReceiver.self and creates the service, so no receiver state leaks between tests. Battery
 * intents carry level and scale, plugged, health, temperature in tenths of a degree and voltage in
 * millivolts.
 */
package com.selbenex.battery;

import static android.os.Looper.getMainLooper;
import static com.selbenex.battery.Phone.battery;
import static com.selbenex.battery.Phone.describe;
import static com.selbenex.battery.Phone.minutes;
import static com.selbenex.battery.Phone.notification;
import static com.selbenex.battery.Phone.send;
import static com.selbenex.battery.Phone.set;
import static com.selbenex.battery.Phone.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** One test for each thing the app does, through the app as the phone runs it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void openTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates the Application before each test, so the service start made at app
		// creation is already recorded here.
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SampleTabsWithIcons.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume, so onStart has opened the analytics session.
		ActivityController<SampleTabsWithIcons> screen = Robolectric.buildActivity(SampleTabsWithIcons.class, launch).setup();
		// These three checks pin the preference defaults: notification on, Celsius on, elapsed
		// time off.
		assertTrue(((CheckBoxPreference) screen.get().findPreference("notification")).isChecked());
		assertTrue(((CheckBoxPreference) screen.get().findPreference("IsTempC")).isChecked());
		assertFalse(((CheckBoxPreference) screen.get().findPreference("showelapsedtimeatnotify")).isChecked());
		screen.pause().stop();
		// Polls at most 100 times 50 ms, about 5 seconds, until two EasyTracker lines are logged,
		// so a late start or stop call does not fail the test.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("EasyTracker").size() < 2; i++)
			Thread.sleep(50);
		String calls = ShadowLog.getLogsForTag("EasyTracker").toString();
		assertTrue(calls, calls.contains("activityStart SampleTabsWithIcons") && calls.contains("activityStop SampleTabsWithIcons"));
	}

	@Test
	public void startOnBoot() {
		Application app = RuntimeEnvironment.getApplication();
		// Drops the start made at app creation, so the next assertion can only see the one made by
		// the boot broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void watchTheBatteryUntilDestroyed() {
		Application app = RuntimeEnvironment.getApplication();
		// Clears the receiver singleton so this test starts as a new process would.
		BatteryReceiver.self = null;
		ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class).create();
		send(app, battery(60, 100, 0, 2, 300, 4000));
		service.destroy();
		send(app, battery(59, 100, 0, 2, 300, 4000));
		// The level-59 broadcast arrives after the service is destroyed and changes nothing, so
		// the icon still shows 60.
		assertTrue(describe(app).startsWith("status_60_honeycomb"));
	}

	@Test
	public void batteryNotification() throws Exception {
		Application app = startApp();
		send(app, battery(150, 200, 0, 2, 315, 4100));
		// Level 150 of scale 200 gives 75%, temperature 315 gives 31.5°C, voltage 4100 gives
		// 4.10V, and health 2 gives Good.
		assertEquals("status_75_honeycomb | Discharging | Good / 31.5°C / 4.10V", describe(app));
		// Sending the notification's tap intent must start the settings screen; idling the looper
		// delivers it.
		notification(app).contentIntent.send();
		shadowOf(getMainLooper()).idle();
		assertEquals(SampleTabsWithIcons.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Discharges one percent in ten minutes, so the drain rate is 10 minutes per percent.
	 */
	static void drainOneStepInTenMinutes(Application app) {
		send(app, battery(40, 100, 0, 2, 315, 4100));
		minutes(10);
		send(app, battery(39, 100, 0, 2, 315, 4100));
	}

	@Test
	public void timeLeftFromBroadcastsMinutesApart() {
		Application app = startApp();
		drainOneStepInTenMinutes(app);
		// 39 percent left at 10 minutes each is 390 minutes, which is 6 hours 30 minutes.
		assertEquals("status_39_honeycomb | 6 hours 30 minutes | Good / 31.5°C / 4.10V", describe(app));
		// Plugged in and unplugged at an unchanged level: no step is timed across either change.
		send(app, battery(39, 100, BatteryManager.BATTERY_PLUGGED_AC, 2, 315, 4100));
		minutes(60);
		send(app, battery(40, 100, BatteryManager.BATTERY_PLUGGED_AC, 2, 315, 4100));
		assertEquals("status_40_honeycomb | Charging | Good / 31.5°C / 4.10V", describe(app));
		minutes(120);
		send(app, battery(40, 100, 0, 2, 315, 4100));
		minutes(10);
		send(app, battery(39, 100, 0, 2, 315, 4100));
		// The same 6 hours 30 minutes comes back, so neither the 120 minutes on AC nor the charge
		// step was taken as drain.
		assertEquals("status_39_honeycomb | 6 hours 30 minutes | Good / 31.5°C / 4.10V", describe(app));
	}

	@Test
	public void settings() {
		Application app = startApp();
		SampleTabsWithIcons screen = Robolectric.buildActivity(SampleTabsWithIcons.class).setup().get();
		set(screen, "notification", false);
		send(app, battery(75, 100, 0, 2, 315, 4100));
		// With the notification setting off, a battery broadcast posts nothing.
		assertNull(notification(app));
		set(screen, "notification", true);
		set(screen, "IsTempC", false);
		set(screen, "showelapsedtimeatnotify", true);
		send(app, battery(75, 100, 0, 3, 315, 4100));
		// Health 3 is Overheat, and 31.5°C is 31.5 × 1.8 + 32 = 88.7°F; with elapsed time on, the
		// title gets the percentage first.
		assertEquals("status_75_honeycomb | 75%, Discharging | Overheat / 88.7°F / 4.10V", describe(app));
	}

	@Test
	public void redrawAtOnce() {
		Application app = startApp();
		SampleTabsWithIcons screen = Robolectric.buildActivity(SampleTabsWithIcons.class).setup().get();
		drainOneStepInTenMinutes(app);
		set(screen, "showelapsedtimeatnotify", true);
		// No broadcast follows the tick; the screen's change listener redraws the notification,
		// and its icon now shows the 6h30 estimate.
		assertEquals("icon_6h30 | 39%, 6 hours 30 minutes | Good / 31.5°C / 4.10V", describe(app));
	}
}
