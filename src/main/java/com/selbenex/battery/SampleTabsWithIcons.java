package com.selbenex.battery;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The app's screen, opened from the launcher and from the notification: the settings that
 * BatteryReceiver reads from the default shared preferences.
 */
public class SampleTabsWithIcons extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	AnaliticsTool analiticsTool = new AnaliticsTool(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		analiticsTool.startSession();
	}

	@Override
	protected void onStop() {
		super.onStop();
		analiticsTool.stopSession();
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The notification's icon and title depend on this setting: redraw it at once.
		if ("showelapsedtimeatnotify".equals(key))
			BatteryReceiver.getInstance(this).changeIcon(this);
	}
}
