/*
 * Checks the app's rules without opening screens. These cover the text form of a schedule, when
 * its alarms move and when it may end, twelve-hour times, spelled-out durations, status-text
 * priorities and when the listener puts airplane mode on pending. Schedules use times a minute or
 * two from now, and AppHost's noon clock keeps those on the same day.
 */
package com.RalreVex.autopilotmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class RulesTest extends AppHost {

	private static Time minutesFromNow(int minutes) {
		// Shifting by a few minutes from noon never changes the date.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, minutes);
		return new Time(cal);
	}

	@Test
	public void scheduleTextFormRoundTrips() {
		// The arguments are name, threshold, pending, airplane time, start, end and enabled. The
		// name holds a comma and a space, and still comes back whole from valueOf.
		ScheduleItem item = new ScheduleItem("Late, long", 7, 45, 12, new Time(0, 5), new Time(13, 30), false);
		assertEquals("Late, long,7,45,12,12:05 AM,1:30 PM,false", item.toString());
		ScheduleItem back = ScheduleItem.valueOf(item.toString());
		assertEquals("Late, long", back.scheduleName);
		assertEquals(7, back.threshold);
		assertEquals(45, back.pendingTime);
		assertEquals(12, back.airplaneTime);
		assertTrue(back.startTime.isEqual(new Time(0, 5)));
		assertTrue(back.endTime.isEqual(new Time(13, 30)));
		assertFalse(back.enabled);
		assertTrue(ScheduleItem.valueOf("A,1,2,3,9:00 AM,5:00 PM,true").enabled);
	}

	@Test
	public void scheduleMovesAlarmsToTomorrowOnlyWhenPast() {
		// Across the four cases, shouldAdd(true) is true exactly when the start time has passed,
		// and shouldAdd(false) exactly when the end time has.
		ScheduleItem past = new ScheduleItem("p", 3, 15, 3, minutesFromNow(-2), minutesFromNow(-1), true);
		assertTrue(past.shouldAdd(true));
		assertTrue(past.shouldAdd(false));
		ScheduleItem ahead = new ScheduleItem("a", 3, 15, 3, minutesFromNow(1), minutesFromNow(2), true);
		assertFalse(ahead.shouldAdd(true));
		assertFalse(ahead.shouldAdd(false));
		ScheduleItem running = new ScheduleItem("r", 3, 15, 3, minutesFromNow(-1), minutesFromNow(1), true);
		assertTrue(running.shouldAdd(true));
		assertFalse(running.shouldAdd(false));
		ScheduleItem overnightEnded = new ScheduleItem("o", 3, 15, 3, minutesFromNow(2), minutesFromNow(-1), true);
		assertFalse(overnightEnded.shouldAdd(true));
		assertTrue(overnightEnded.shouldAdd(false));

		// shouldEnd is true with an empty list or only this schedule listed, and false once a past
		// schedule is also listed. A schedule whose start equals its end does not end.
		assertTrue(ahead.shouldEnd(new ScheduleItem[0]));
		assertTrue(ahead.shouldEnd(new ScheduleItem[] { ahead }));
		assertFalse(ahead.shouldEnd(new ScheduleItem[] { ahead, past }));
		assertTrue(overnightEnded.shouldEnd(new ScheduleItem[] { past }));
		ScheduleItem same = new ScheduleItem("s", 3, 15, 3, new Time(8, 0), new Time(8, 0), true);
		assertFalse(same.shouldEnd(new ScheduleItem[] { same }));
	}

	@Test
	public void timesReadAndWriteTwelveHourForm() {
		// Hour 0 shows as 12 AM and hour 12 as 12 PM. Minutes keep two digits and hours have no
		// leading zero.
		assertEquals("12:05 AM", new Time(0, 5).toString());
		assertEquals("11:59 AM", new Time(11, 59).toString());
		assertEquals("12:30 PM", new Time(12, 30).toString());
		assertEquals("1:05 PM", new Time(13, 5).toString());
		// All 24 hours survive a round trip through the text form, which covers the 0 and 12
		// edges.
		for (int hour = 0; hour < 24; hour++) {
			Time time = CalendarTool.valueOf(new Time(hour, 7).toString());
			assertEquals(hour, time.hour);
			assertEquals(7, time.minute);
		}
		// isEarlier and isPast are strict: equal times give false for both.
		assertTrue(new Time(9, 59).isEarlier(new Time(10, 0)));
		assertFalse(new Time(10, 0).isEarlier(new Time(10, 0)));
		assertFalse(new Time(10, 0).isPast(new Time(10, 0)));
		assertTrue(new Time(10, 1).isPast(new Time(10, 0)));
		Calendar at = Calendar.getInstance();
		// getCurrentMillis gives a moment at that hour and minute with seconds at zero.
		at.setTimeInMillis(CalendarTool.getCurrentMillis(new Time(14, 20)));
		assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(20, at.get(Calendar.MINUTE));
		assertEquals(0, at.get(Calendar.SECOND));
	}

	@Test
	public void durationsAreSpelledOut() {
		// 90061000 ms is 86400000 + 3600000 + 60000 + 1000, one of each unit. Zero units are
		// dropped, except seconds, and leftover milliseconds are cut off, so 5999 ms is 5 seconds
		// and 999 ms is "0 seconds".
		assertEquals("1 days 1 hours 1 minutes 1 seconds", StatsController.longToString(90061000L));
		assertEquals("2 days 5 seconds", StatsController.longToString(2 * 86400000L + 5999));
		assertEquals("0 seconds", StatsController.longToString(999L));
	}

	@Test
	public void statusPrioritiesAndAirplaneTexts() {
		// A call outranks an ordinary status, and user airplane mode outranks a call. The signal
		// text is kept until the status says airplane mode is enabled; then the signal and network
		// texts both read "Airplane Enabled".
		InterfaceData.setStatus("Status: Has Signal");
		InterfaceData.setSignal("Signal: 9");
		InterfaceData.setCall(true);
		assertEquals("Status: On Call", InterfaceData.getStatus());
		InterfaceData.setUserAirplane(true);
		assertEquals("Status: User Enabled Airplane", InterfaceData.getStatus());
		assertEquals("Signal: 9", InterfaceData.getSignal());
		InterfaceData.setStatus("Status: Airplane Mode Enabled");
		assertEquals("Signal: Airplane Enabled", InterfaceData.getSignal());
		assertEquals("Network: Airplane Enabled", InterfaceData.getNetwork());
	}

	@Test
	public void pendingFollowsThresholdScheduleCallChargingAndService() {
		NetworkStateListener listener = new NetworkStateListener(app);
		// The listener's static fields are set directly instead of through telephony callbacks.
		NetworkStateListener.serviceState = ServiceState.STATE_IN_SERVICE;
		// With the default threshold 3, ASU 3 pends and 4 does not, so pending means ASU at or
		// below the threshold.
		NetworkStateListener.asuSignal = 3;
		assertTrue(listener.shouldPend());
		NetworkStateListener.asuSignal = 4;
		assertFalse(listener.shouldPend());
		prefs.edit().putInt("threshold", 4).commit();
		assertTrue(listener.shouldPend());
		// An active schedule at index 0 with threshold 2 overrides the saved 4. useSchedule "-1"
		// means no schedule is in force.
		prefs.edit().putString("Schedule0", "Work,2,20,4,9:00 AM,5:00 PM,true").putString("useSchedule", "0").commit();
		assertFalse(listener.shouldPend());
		prefs.edit().putString("useSchedule", "-1").commit();

		// An off-hook call stops pending only while keepCall is set, and going idle lifts it.
		listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
		assertTrue(listener.shouldPend());
		prefs.edit().putBoolean("keepCall", true).commit();
		assertFalse(listener.shouldPend());
		listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		assertTrue(listener.shouldPend());

		// A battery broadcast with status FULL stops pending only while stopCharging is set.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", BatteryManager.BATTERY_STATUS_FULL));
		idle();
		assertTrue(listener.shouldPend());
		prefs.edit().putBoolean("stopCharging", true).commit();
		assertFalse(listener.shouldPend());
		prefs.edit().putBoolean("stopCharging", false).commit();

		// With noService set, a weak signal no longer pends. Losing service does, even at ASU 31.
		prefs.edit().putBoolean("noService", true).commit();
		assertFalse(listener.shouldPend());
		NetworkStateListener.serviceState = ServiceState.STATE_OUT_OF_SERVICE;
		NetworkStateListener.asuSignal = 31;
		assertTrue(listener.shouldPend());
		listener.reset();
		// reset puts the signal text back to stopped.
		assertEquals("Signal: Stopped", NetworkStateListener.getSignalText());
	}

	@Test
	public void scheduleDialogTimesFallBackOnWrongInput() {
		// Built straight from the app context. Its fields take 86400 and reset wrong input to 15
		// for pending and 3 for airplane time.
		UpdateDialog dialog = new UpdateDialog(app);
		for (String wrong : new String[] { "0", "86401", "", "x" }) {
			for (EditText field : new EditText[] { dialog.pending, dialog.airplane }) {
				field.setText("86400");
				field.onEditorAction(EditorInfo.IME_ACTION_DONE);
				assertEquals("86400", text(field));
				// Clearing toasts here ensures the toast checked next comes from the wrong input.
				ShadowToast.reset();
				field.setText(wrong);
				field.onEditorAction(EditorInfo.IME_ACTION_DONE);
				assertEquals(field == dialog.pending ? "15" : "3", text(field));
				assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
