/*
 * Drives MainActivity and ScheduleActivity to check what the main screen shows for each outcome of
 * the root probe: granted, no su, and refused. It also checks how the threshold and time fields
 * save or fall back, and what each menu item opens. Menu tests run on both screens through
 * bothScreens, which starts the service first. Dialog tests read values from the alert dialog's
 * view tree by child position.
 */
package com.RalreVex.autopilotmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.stericson.RootShell.RootShell;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class MainScreenTest extends AppHost {

	@Test
	public void rootGrantedShowsMainScreenAndStartsService() throws Exception {
		MainActivity activity = openMain();
		assertEquals("Status: Service Off", text(activity, R.id.status));
		assertEquals("Signal: Stopped", text(activity, R.id.signal));
		assertEquals("Network: Stopped", text(activity, R.id.service));
		// These are the defaults shown before anything is saved: threshold 3, pending 15 and
		// airplane 3.
		assertEquals("Threshold: 3", text(activity, R.id.tValue));
		assertEquals("15", text(activity, R.id.pendingTime));
		assertEquals("3", text(activity, R.id.airplaneTime));
		assertTrue(((LinearLayout) activity.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);

		// The activity only asks for the service, so the test builds the service from that same
		// intent to see the notification it posts.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(AirplaneService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AirplaneService.class, started).create().startCommand(0, 1);
		Notification notification = notification();
		// The notification text mirrors the status text set in AppHost.
		assertEquals("Status: Service Off", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void withoutRootExplainsWhy() throws Exception {
		// With no su binary, the loading text explains why and no service is requested.
		RootShell.suPresent = false;
		MainActivity activity = openMain();
		String info = text(activity, R.id.loadingText);
		assertTrue(info.contains("This device is running " + RootCheck.getVersionName()));
		assertTrue(info.contains("Android 4.2 +"));
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void rootRefusedClosesOnExit() throws Exception {
		// Here su exists but access is refused. A closing dialog appears, and its neutral button
		// finishes the activity.
		RootShell.accessGranted = false;
		MainActivity activity = openMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Closing Now", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thresholdAndTimesAreSavedOrFallBack() throws Exception {
		MainActivity activity = openMain();
		SeekBar threshold = (SeekBar) activity.findViewById(R.id.threshold);
		// Progress 30 is shown and saved as 31, because the threshold is progress plus one.
		threshold.setProgress(30);
		// setProgress alone saves nothing; the stop-tracking callback is what saves.
		shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
		idle();
		assertEquals("Threshold: 31", text(activity, R.id.tValue));
		assertEquals(31, prefs.getInt("threshold", 0));

		EditText pending = (EditText) activity.findViewById(R.id.pendingTime);
		pending.setText("40");
		// The Done action runs the save path, just as the keyboard's Done key would.
		pending.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(40, prefs.getInt("pendingTime", 0));
		assertNull(ShadowToast.getTextOfLatestToast());

		EditText airplane = (EditText) activity.findViewById(R.id.airplaneTime);
		// The wrong inputs are zero, above 86400, empty and non-numeric. The field is set to 7
		// first, so the check proves a reset to the default 3 rather than a leftover value.
		for (String wrong : new String[] { "0", "86401", "", "x" }) {
			airplane.setText("7");
			airplane.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals(7, prefs.getInt("airplaneTime", 0));
			airplane.setText(wrong);
			airplane.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals("3", text(airplane));
			assertEquals(3, prefs.getInt("airplaneTime", 0));
			assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
			// The pending field falls back to its own default, 15, on the same inputs.
			pending.setText(wrong);
			pending.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals(15, prefs.getInt("pendingTime", 0));
		}
	}

	private Activity[] bothScreens() {
		// The service is started first, so both screens open with it already running; they are
		// returned main screen first.
		startService();
		return new Activity[] { Robolectric.buildActivity(MainActivity.class).setup().get(),
				Robolectric.buildActivity(ScheduleActivity.class).setup().get() };
	}

	/** The five statistics, in the order the dialog lists them. */
	private static String[] stats() {
		// The dialog's first child holds label and value views in turn, so the five values sit at
		// indices 1, 3, 5, 7 and 9.
		ViewGroup holder = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		String[] values = new String[5];
		for (int i = 0; i < 5; i++)
			values[i] = text(holder.getChildAt(i * 2 + 1));
		return values;
	}

	@Test
	public void statisticsShowRefreshAndResetOnBothScreens() throws Exception {
		for (Activity activity : bothScreens()) {
			// 61000 ms shows as "1 minutes 1 seconds" and 3600000 as "1 hours " with its trailing
			// space. The stored signal time is 0, so the "5 seconds" shown comes from signalTime
			// being five seconds back.
			prefs.edit().putLong("apmCount", 2).putLong("timeAirplane", 61000).putLong("timeOn", 3600000)
					.putLong("signal", 0).putLong("pending", 2000).commit();
			StatsController.signalTime = Calendar.getInstance();
			StatsController.signalTime.add(Calendar.SECOND, -5);
			shadowOf(activity).clickMenuItem(R.id.action_stat);
			String[] shown = stats();
			assertEquals("2", shown[0]);
			assertEquals("1 minutes 1 seconds", shown[1]);
			assertEquals("1 hours ", shown[2]);
			assertEquals("5 seconds", shown[3]);
			assertEquals("2 seconds", shown[4]);

			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Moving signalTime back another five seconds and pressing the positive button
			// recomputes the value to 10 seconds.
			StatsController.signalTime.add(Calendar.SECOND, -5);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("10 seconds", stats()[3]);
			// The neutral button resets the statistics: the count and signal time read zero and
			// the stored timeOn is cleared.
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			assertEquals("0", stats()[0]);
			assertEquals("0 seconds", stats()[3]);
			assertEquals(0, prefs.getLong("timeOn", -1));
		}
	}

	@Test
	public void helpExplainsOnBothScreens() throws Exception {
		startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_help);
		// The help dialog uses the same layout, with titles at even indices and texts at odd ones.
		ViewGroup holder = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		assertEquals("Threshold", text(holder.getChildAt(0)));
		assertEquals(main.getString(R.string.threshold_e), text(holder.getChildAt(1)));
		assertEquals(main.getString(R.string.pending_e), text(holder.getChildAt(3)));
		assertEquals(main.getString(R.string.airplane_e), text(holder.getChildAt(5)));
		assertEquals(main.getString(R.string.root_e), text(holder.getChildAt(7)));

		ScheduleActivity schedules = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		shadowOf(schedules).clickMenuItem(R.id.action_help);
		holder = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		assertEquals("Scheduling", text(holder.getChildAt(0)));
		assertTrue(text(holder.getChildAt(1)).startsWith("A schedule will automatically change"));
	}

	@Test
	public void feedbackSendsCrashReportOnBothScreens() throws Exception {
		for (Activity activity : bothScreens()) {
			shadowOf(activity).clickMenuItem(R.id.action_feedback);
			// Feedback sends ACTION_APP_ERROR to an explicit feedback component, with a bug report
			// naming this package and an ArithmeticException.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_APP_ERROR, intent.getAction());
			assertEquals("com.google.android.feedback.FeedbackActivity", intent.getComponent().getClassName());
			android.app.ApplicationErrorReport report = intent.getParcelableExtra(Intent.EXTRA_BUG_REPORT);
			assertEquals(app.getPackageName(), report.packageName);
			assertEquals("ArithmeticException", report.crashInfo.exceptionClassName);
		}
	}

	@Test
	public void supportShowsAdAndThanksOnBothScreens() throws Exception {
		for (Activity activity : bothScreens()) {
			shadowOf(activity).clickMenuItem(R.id.action_support);
			// The loading dialog shows until the looper idles, then closes with a thank-you toast.
			// The toast is reset so the next screen's toast is checked fresh.
			ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals("Loading Ad", shadowOf(loading).getMessage());
			assertTrue(loading.isShowing());
			idle();
			assertFalse(loading.isShowing());
			assertEquals("Thank You, for showing support", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	@Test
	public void donateOpensDonationPageOnBothScreens() throws Exception {
		for (Activity activity : bothScreens()) {
			shadowOf(activity).clickMenuItem(R.id.action_donate);
			// Donate opens a view intent on a donations web page.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertTrue(intent.getDataString().startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_donations"));
		}
	}
}
