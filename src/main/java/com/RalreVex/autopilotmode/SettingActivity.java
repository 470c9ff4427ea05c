package com.RalreVex.autopilotmode;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The on/off options that the service, the listener and the boot receiver read from the default
 * shared preferences.
 */
public class SettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
