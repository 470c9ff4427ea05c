/*
 * Runs the service end to end. Signal and service-state readings go to the telephony shadow,
 * alarms are fired from the alarm shadow and broadcasts are sent to the application. The tests
 * then check the screen, the notification, airplane mode and the saved counters. Each settings
 * option is shown to toggle its preference, and several are then shown to change the service's
 * behaviour. That includes the older system-settings path, taken when SDK_INT is forced to 16.
 */
package com.RalreVex.autopilotmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ServiceTest extends AppHost {

	private void outOfService() {
		ServiceState state = new ServiceState();
		state.setState(ServiceState.STATE_OUT_OF_SERVICE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(state);
		idle();
	}

	@Test
	public void switchStartsListeningAndNotificationStops() throws Exception {
		MainActivity activity = running();
		assertTrue(AirplaneService.isEnabled());
		// another installed app can't stop the service
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		// The STOP broadcast comes from another package's context, and the service stays on.
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(Constants.STOP));
		idle();
		assertTrue(AirplaneService.isEnabled());
		signal(20);
		assertEquals("Status: Has Signal", text(activity, R.id.status));
		assertEquals("Signal: 20", text(activity, R.id.signal));
		// a reading whose ASU getter can't be looked up keeps the last one
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength() {});
		idle();
		assertEquals("Signal: 20", text(activity, R.id.signal));
		outOfService();
		assertEquals("Network: Out Of Service", text(activity, R.id.service));
		// Losing service alone puts airplane mode on pending, even with the signal at 20, far
		// above the threshold.
		assertEquals("Status: Pending Airplane Mode", text(activity, R.id.status));

		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		// startTime is moved five seconds back, so stopping must add at least 5000 ms to timeOn.
		StatsController.startTime.add(Calendar.SECOND, -5);
		Notification.Action stop = notification().actions[0];
		assertEquals("Stop", stop.title);
		// Sends the first notification action's intent, just as tapping Stop would. This also
		// turns off the airplane mode set just before.
		stop.actionIntent.send();
		idle();
		assertFalse(AirplaneService.isEnabled());
		assertFalse(((Switch) activity.findViewById(R.id.toggle)).isChecked());
		assertFalse(airplaneOn());
		assertTrue(prefs.getLong("timeOn", 0) >= 5000);
		// Once stopped, new readings are ignored, and the notification's action becomes Start.
		signal(1);
		assertEquals("Signal: Stopped", text(activity, R.id.signal));
		assertEquals("Start", notification().actions[0].title);
	}

	@Test
	public void weakSignalTurnsAirplaneModeOnThenOff() throws Exception {
		MainActivity activity = running();
		long now = System.currentTimeMillis();
		signal(3);
		assertEquals("Status: Pending Airplane Mode", text(activity, R.id.status));
		// The pending alarm is due at the default 15 seconds, within a 2-second tolerance.
		assertEquals(now + 15000, alarm(Constants.ENABLE_AIRPLANE).triggerAtTime, 2000);
		// A reading above the threshold cancels the pending alarm.
		signal(4);
		assertEquals("Status: Has Signal", text(activity, R.id.status));
		assertNull(alarm(Constants.ENABLE_AIRPLANE));

		signal(2);
		fire(Constants.ENABLE_AIRPLANE);
		assertTrue(airplaneOn());
		assertEquals("Status: Airplane Mode Enabled", text(activity, R.id.status));
		assertEquals("Signal: Airplane Enabled", text(activity, R.id.signal));
		assertEquals(1, prefs.getLong("apmCount", 0));
		// The disable alarm is due after the default airplane time of 3 minutes.
		assertEquals(now + 3 * 60000, alarm(Constants.DISABLE_AIRPLANE).triggerAtTime, 2000);
		fire(Constants.DISABLE_AIRPLANE);
		assertFalse(airplaneOn());
	}

	@Test
	public void settingsScreenHoldsTheOptionsTheCodeReads() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// Each key starts false and turns true when its preference is clicked, so these are
		// exactly the keys the settings screen writes.
		for (String key : new String[] { "startBoot", "editRadio", "keepCall", "stopCharging", "noService", "userAirplane",
				"vib", "ring", "numberIcon", "addInfo", "hideStatus", "removeButtons" }) {
			CheckBoxPreference option = (CheckBoxPreference) settings.findPreference(key);
			assertFalse(prefs.getBoolean(key, false));
			option.performClick(settings.getPreferenceScreen());
			assertTrue(key, prefs.getBoolean(key, false));
		}
	}

	@Test
	public void optionsChangeWhatTheServiceDoes() throws Exception {
		// editRadio: only the cell radio goes off with airplane mode, then the list comes back
		Settings.Global.putString(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_RADIOS, "cell,bluetooth,wifi");
		final List<String> radios = new ArrayList<>();
		// The observer records every write to the radio list, so the check below sees first "cell"
		// alone and then the original list back.
		app.getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_RADIOS), false,
				new ContentObserver(null) {
					public void onChange(boolean self) {
						radios.add(Settings.Global.getString(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_RADIOS));
					}
				});
		prefs.edit().putBoolean("editRadio", true).putBoolean("vib", true).putBoolean("userAirplane", true).commit();
		MainActivity activity = running();
		signal(1);
		fire(Constants.ENABLE_AIRPLANE);
		assertTrue(airplaneOn());
		assertEquals("[cell, cell,bluetooth,wifi]", radios.toString());

		// vib: a short pattern when airplane mode goes on
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The loop polls up to 200 times, 10 ms apart, so a pattern set a little later still
		// counts.
		for (int i = 0; i < 200 && shadowOf(vibrator).getPattern() == null; i++)
			Thread.sleep(10);
		assertArrayEquals(new long[] { 0, 5, 10, 20, 5, 135 }, shadowOf(vibrator).getPattern());
		fire(Constants.DISABLE_AIRPLANE);

		// userAirplane: airplane mode that the user turned on is left alone, and counts once without it
		for (boolean leaveAlone : new boolean[] { true, false }) {
			prefs.edit().putBoolean("userAirplane", leaveAlone).commit();
			Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
			app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
			idle();
			assertEquals(leaveAlone ? "Status: User Enabled Airplane" : "Status: Airplane Mode Enabled", text(activity, R.id.status));
			assertEquals(leaveAlone, alarm(Constants.DISABLE_AIRPLANE) == null);
			assertEquals(leaveAlone ? 1 : 2, prefs.getLong("apmCount", 0));
			Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		}
	}

	@Test
	public void beforeAndroid42AirplaneModeAndRadiosAreSystemSettings() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		// The Settings.Global key names are written into the System table, where these values sit
		// before Android 4.2.
		Settings.System.putString(resolver, Settings.Global.AIRPLANE_MODE_ON, "0");
		Settings.System.putString(resolver, Settings.Global.AIRPLANE_MODE_RADIOS, "cell,bluetooth,wifi");
		prefs.edit().putBoolean("editRadio", true).commit();
		MainActivity activity = running();
		signal(1);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 16 only inside the try; the finally block restores it so later
		// tests are not affected.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			fire(Constants.ENABLE_AIRPLANE);
			assertEquals("1", Settings.System.getString(resolver, Settings.Global.AIRPLANE_MODE_ON));
			assertEquals("cell,bluetooth,wifi", Settings.System.getString(resolver, Settings.Global.AIRPLANE_MODE_RADIOS));
			assertEquals("Status: Airplane Mode Enabled", text(activity, R.id.status));
			fire(Constants.DISABLE_AIRPLANE);
			assertEquals("0", Settings.System.getString(resolver, Settings.Global.AIRPLANE_MODE_ON));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void bootStartsServiceOnlyWithStartBoot() throws Exception {
		// Without startBoot, a boot broadcast starts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app).getNextStartedService());

		prefs.edit().putBoolean("startBoot", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AirplaneService.class.getName(), started.getComponent().getClassName());
		// The service is built from the requested intent, as the system would do. The test then
		// confirms a telephony listener is registered and the notification offers Stop.
		Robolectric.buildService(AirplaneService.class, started).create().startCommand(0, 1);
		idle();
		assertTrue(AirplaneService.isEnabled());
		assertNotNull(shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener());
		assertEquals("Stop", notification().actions[0].title);
	}

	@Test
	public void notificationFollowsStatusAndOptions() throws Exception {
		startService();
		// The START broadcast turns the service on without the main screen.
		app.sendBroadcast(new Intent(Constants.START));
		idle();
		signal(20);
		Notification notification = notification();
		assertEquals("Auto Pilot Mode", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Status: Has Signal", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon_on, notification.getSmallIcon().getResId());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		prefs.edit().putBoolean("numberIcon", true).commit();
		// Idling after a preference change lets the notification be rebuilt before it is read.
		idle();
		// With numberIcon set, the small icon follows the signal value: 20 and then 2 give
		// different drawables.
		assertEquals(R.drawable.i20a, notification().getSmallIcon().getResId());
		signal(2);
		assertEquals(R.drawable.i2b, notification().getSmallIcon().getResId());

		prefs.edit().putBoolean("addInfo", true).commit();
		idle();
		// addInfo adds a big text listing the status, signal and network, one per line.
		assertEquals("Status: Pending Airplane Mode\nSignal: 2\nNetwork: Stopped",
				notification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(Notification.PRIORITY_DEFAULT, notification().priority);
		prefs.edit().putBoolean("hideStatus", true).commit();
		idle();
		// hideStatus lowers the priority to the minimum, and removeButtons drops the actions
		// altogether.
		assertEquals(Notification.PRIORITY_MIN, notification().priority);
		prefs.edit().putBoolean("removeButtons", true).commit();
		idle();
		assertNull(notification().actions);
	}
}
