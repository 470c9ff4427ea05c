/*
 * Gives every test a Robolectric application, its default shared preferences and a fixed local
 * clock, and puts the app's static fields back to idle values before each test so no test sees
 * another's leftovers. The helpers act as the system would: opening the main screen, starting the
 * service, feeding signal readings to the telephony shadow, and finding or firing scheduled alarms
 * by their intent action. Most helpers end by idling the main looper, because the app's reactions
 * are posted there and assertions would otherwise run before them.
 */
package com.RalreVex.autopilotmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.stericson.RootShell.RootShell;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Plays the host's part for the tests and resets the app's static state between them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	/**
	 * Both are filled anew by resetApp before every test.
	 */
	Application app;
	SharedPreferences prefs;
	/**
	 * The default zone found at the start of a test, put back by stopProgress.
	 */
	private TimeZone zone;

	@Before
	public void resetApp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Local time is put at noon so that times a few minutes off never cross midnight.
		zone = TimeZone.getDefault();
		// The offset is noon minus the time already gone since UTC midnight, so now plus the
		// offset lands on 12:00. For example, at 03:00 UTC the offset is 9 hours. The modulo keeps
		// the offset within one day.
		TimeZone.setDefault(new SimpleTimeZone((int) (43200000 - System.currentTimeMillis() % 86400000), "Noon"));
		// Static fields outlive a single test, so each is set here to the value the tests expect
		// at the start.
		AirplaneService.enabled = false;
		AirplaneService.scheduleList = null;
		RootCheck.result = -1;
		// Root checks answer as if su exists and access is granted, unless a test clears one of
		// these first.
		RootShell.suPresent = RootShell.accessGranted = true;
		MainUI.sPrefs = null;
		MainUI.activityContext = null;
		StatsController.enableTime = StatsController.pendingTime = StatsController.startTime = null;
		StatsController.endTime = StatsController.signalTime = null;
		// These texts are what the screen and notification show before any event, as
		// rootGrantedShowsMainScreenAndStartsService checks.
		InterfaceData.setStatus("Status: Service Off");
		InterfaceData.setSignal("Signal: Stopped");
		InterfaceData.setNetwork("Network: Stopped");
		InterfaceData.setUserAirplane(false);
		InterfaceData.setCall(false);
		NetworkStateListener.asuSignal = NetworkStateListener.serviceState = NetworkStateListener.STOPPED;
		NetworkStateListener.isGsm = false;
	}

	@After
	public void stopProgress() {
		// Runs after every test, passing or failing, so the time zone comes back even when an
		// assertion throws.
		MainUI.cancelProgress();
		TimeZone.setDefault(zone);
	}

	static void idle() {
		// Runs every task posted to the main looper so far, so broadcasts, listener callbacks and
		// UI updates finish before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches MainActivity and lets MainUI's thread answer after the root probe. */
	MainActivity openMain() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits at most five seconds for that thread, then idles so the screen changes it posted
		// are applied.
		MainActivity.mainUI.join(5000);
		idle();
		return activity;
	}

	void startService() {
		// Flags 0 and start id 1; onStartCommand runs after onCreate, in the order the system
		// uses.
		Robolectric.buildService(AirplaneService.class).create().startCommand(0, 1);
		idle();
	}

	/** Opens the main screen with its service, switched on. */
	MainActivity running() throws InterruptedException {
		MainActivity activity = openMain();
		startService();
		((android.widget.Switch) activity.findViewById(R.id.toggle)).setChecked(true);
		idle();
		return activity;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * RSSI comes from ASU by the GSM rule dBm = 2 × ASU − 113, so signal(20) sets −73 dBm, and the
	 * app reads back 20.
	 */
	void signal(int asu) {
		SignalStrength strength = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi(asu * 2 - 113).build())).build();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(strength);
		idle();
	}

	Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Constants.ID);
	}

	/** The scheduled alarm that sends this action, or null. */
	ScheduledAlarm alarm(String action) {
		// Matches on the action of the intent saved in each alarm's PendingIntent and returns the
		// first match.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm;
		return null;
	}

	void fire(String action) throws Exception {
		// Sends the alarm's intent as if its time had come; an alarm for the action has to be
		// scheduled.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(action));
		idle();
	}

	boolean airplaneOn() {
		return AirplaneController.isAirplane(app);
	}
}
