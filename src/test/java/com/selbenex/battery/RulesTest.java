/*
 * Tests the rules under the app. They check which broadcasts are ignored, how a raw level on a
 * non-100 scale is turned into a percentage, and how BatteryCalculator times steps, keeps its
 * drain window and persists it. They also check how charge rates are split by the two plug flags
 * and how times map to text and icon resources. The calculator tests call GetRemainingTime
 * directly with the looper clock moved by minutes(), and they read results back through
 * getTimeAsMilli and getTimeAsStr.
 */
package com.selbenex.battery;

import static com.selbenex.battery.Phone.battery;
import static com.selbenex.battery.Phone.describe;
import static com.selbenex.battery.Phone.minutes;
import static com.selbenex.battery.Phone.notification;
import static com.selbenex.battery.Phone.send;
import static com.selbenex.battery.Phone.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules and error paths that the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void broadcastsWithoutBatteryLevelOrScaleAreIgnored() {
		Application app = startApp();
		// Each of the three broadcasts is refused on its own, for no battery present, a level of
		// -1 and a scale of 0, and none of them posts a notification.
		send(app, battery(50, 100, 0, 2, 300, 4000).putExtra(BatteryManager.EXTRA_PRESENT, false));
		send(app, battery(50, 100, 0, 2, 300, 4000).putExtra(BatteryManager.EXTRA_LEVEL, -1));
		send(app, battery(50, 0, 0, 2, 300, 4000));
		assertNull(notification(app));
	}

	@Test
	public void rawLevelOnScale200IsPercentForTheEstimate() {
		Application app = startApp();
		send(app, battery(100, 200, BatteryManager.BATTERY_PLUGGED_AC, 2, 300, 4000));
		minutes(10);
		send(app, battery(110, 200, BatteryManager.BATTERY_PLUGGED_AC, 2, 300, 4000));
		// 100 and 110 of 200 are 50% and 55%; 5 points in 10 minutes is 2 minutes a percent, and
		// 45 points to full takes 90 minutes.
		assertEquals("status_55_honeycomb | 1 hour 30 minutes | Good / 30.0°C / 4.00V", describe(app));
		send(app, battery(200, 200, BatteryManager.BATTERY_PLUGGED_AC, 2, 300, 4000));
		assertEquals("status_100_honeycomb | 100% full | Good / 30.0°C / 4.00V", describe(app));
	}

	@Test
	public void drainWindowKeepsTheLastTwoSamplesAndIsRestored() {
		BatteryCalculator calculator = new BatteryCalculator();
		calculator.GetRemainingTime(50, context, false, false);
		minutes(10);
		calculator.GetRemainingTime(49, context, false, false);
		minutes(20);
		calculator.GetRemainingTime(48, context, false, false);
		minutes(30);
		// Steps took 10, 20 and 30 minutes; only the last two count, so (20 + 30) / 2 = 25
		// minutes, or 1,500,000 ms, times 47 percent left.
		assertEquals(1500000L * 47, calculator.GetRemainingTime(47, context, false, false).getTimeAsMilli());
		// A fresh calculator gives the same figure, so the window is restored from storage and not
		// only kept in memory.
		assertEquals(1500000L * 47, new BatteryCalculator().GetRemainingTime(47, context, false, false).getTimeAsMilli());
	}

	@Test
	public void acAndUsbRatesAreKeptApartAndBlended() {
		BatteryCalculator calculator = new BatteryCalculator();
		calculator.GetRemainingTime(50, context, false, true);
		minutes(10);
		calculator.GetRemainingTime(60, context, false, true);
		minutes(40);
		// 60 to 70 under the first flag took 40 minutes, 4 minutes a percent, and 30 points
		// remain; the earlier 1 minute a percent under the second flag is not mixed in.
		assertEquals(240000L * 30, calculator.GetRemainingTime(70, context, true, false).getTimeAsMilli());
		minutes(20);
		// 70 to 80 under the second flag took 20 minutes, 2 minutes a percent; blending it with
		// the earlier 1 minute gives 90,000 ms for each of the 20 points left.
		assertEquals((60000L + 120000) / 2 * 20, calculator.GetRemainingTime(80, context, false, true).getTimeAsMilli());
	}

	@Test
	public void statusTextWhereThereIsNoEstimate() {
		BatteryCalculator calculator = new BatteryCalculator();
		// A new calculator has no timed step, so it returns a status word that depends only on the
		// charging flag.
		assertEquals("Charging", calculator.GetRemainingTime(50, context, true, false).getTimeAsStr());
		assertEquals("Discharging", calculator.GetRemainingTime(50, context, false, false).getTimeAsStr());
	}

	/** The text for a drain estimate of the given time, as a fresh calculator restores it. */
	String text(long millis) {
		// Stores a per-percent drain directly; asking at level 1 then makes the remaining time
		// equal to millis.
		context.getSharedPreferences("BatteryHistory", Context.MODE_PRIVATE).edit().putLong("AvrgDrain0", millis).commit();
		return new BatteryCalculator().GetRemainingTime(1, context, false, false).getTimeAsStr();
	}

	@Test
	public void timeTexts() {
		long hour = 3600000, minute = 60000;
		assertEquals("2 days 13 hours", text(61 * hour));
		assertEquals("2 days 1 hour", text(49 * hour));
		assertEquals("1 day 6 hours", text(30 * hour));
		assertEquals("1 day 1 hour", text(25 * hour));
		assertEquals("3 hours 20 minutes", text(3 * hour + 20 * minute));
		assertEquals("1 hour 5 minutes", text(hour + 5 * minute));
		assertEquals("20 minutes", text(20 * minute));
	}

	String icon(long millis) {
		// Compares resource names, so each case pins which drawable a time falls to.
		return context.getResources().getResourceEntryName(MyUtil.GetTimeIco(millis, context));
	}

	@Test
	public void timeIcons() {
		long hour = 3600000, minute = 60000;
		assertEquals("icon_5m30", icon(5 * minute + 40000));
		assertEquals("icon_25m0", icon(25 * minute));
		assertEquals("icon_3h45", icon(3 * hour + 50 * minute));
		assertEquals("icon_12h0", icon(12 * hour + 50 * minute));
		assertEquals("icon_2d30", icon(61 * hour));
		assertEquals("logo", icon(11 * 24 * hour));
		// A time of zero maps to no icon at all, which is returned as -1.
		assertEquals(-1, MyUtil.GetTimeIco(0, context));
	}
}
