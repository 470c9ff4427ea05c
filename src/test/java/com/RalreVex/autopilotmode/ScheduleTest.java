/*
 * Exercises ScheduleActivity and the service's schedule alarms: listing saved schedules, adding,
 * editing, deleting and toggling them, and a schedule taking over the main screen between its
 * start and stop alarms. Schedules are stored as scheduleCount plus one text line per index
 * (Schedule0, Schedule1 and so on). useSchedule holds the active index as text, or -1 for none.
 * Alarms are found by START_SCHEDULE or STOP_SCHEDULE with the index appended.
 */
package com.RalreVex.autopilotmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class ScheduleTest extends AppHost {
	/**
	 * This is threshold 5, pending 20, airplane time 4, 9:00 AM to 5:00 PM, enabled.
	 */
	static final String WORK = "Work,5,20,4,9:00 AM,5:00 PM,true";

	private ListView schedules(String... saved) {
		// The lines are saved before the service starts, so its alarms are set from them.
		prefs.edit().putInt("scheduleCount", saved.length).commit();
		for (int i = 0; i < saved.length; i++)
			prefs.edit().putString("Schedule" + i, saved[i]).commit();
		startService();
		ListView list = (ListView) Robolectric.buildActivity(ScheduleActivity.class).setup().get().findViewById(R.id.list);
		// A ListView creates its rows only during layout, so it is given a 480 by 800 size before
		// rows are read with getChildAt.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private void tapRow(ListView list, int row) {
		// Both the position and the id are passed as the row index.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the dialogs and toasts that a click posts appear before the next check.
		idle();
	}

	@Test
	public void savedSchedulesAreListed() {
		ListView list = schedules(WORK, "Night,2,10,1,11:00 PM,6:00 AM,false");
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		// Rows show a 1-based number, use the name as the checkbox label and prefix each field
		// with its title.
		assertEquals("2", text(row.findViewById(R.id.count)));
		assertEquals("Night", text(row.findViewById(R.id.enabled)));
		assertFalse(((CheckBox) row.findViewById(R.id.enabled)).isChecked());
		assertEquals("Threshold: 2", text(row.findViewById(R.id.threshold)));
		assertEquals("Pending Time: 10", text(row.findViewById(R.id.pending)));
		assertEquals("Airplane Time: 1", text(row.findViewById(R.id.airplane)));
		assertEquals("Start Time: 11:00 PM", text(row.findViewById(R.id.start)));
		assertEquals("End Time: 6:00 AM", text(row.findViewById(R.id.end)));
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.enabled)).isChecked());
		// The enabled schedule gets a start alarm, and the disabled one at index 1 gets none.
		assertNotNull(alarm(Constants.START_SCHEDULE + 0));
		assertNull(alarm(Constants.START_SCHEDULE + 1));
	}

	@Test
	public void addButtonAddsScheduleAndOpensItsDialog() {
		ListView list = schedules(WORK);
		// A new schedule starts two minutes back and ends one minute back, as the saved line
		// checked below shows.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, -2);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MINUTE, -1);
		((View) list.getParent()).findViewById(R.id.add).performClick();
		assertEquals(2, prefs.getInt("scheduleCount", 0));
		// The defaults are name "Schedule " plus the new count, threshold 3, pending 15, airplane
		// time 3, and enabled.
		assertEquals("Schedule 2,3,15,3," + new Time(start) + "," + new Time(end) + ",true", prefs.getString("Schedule1", null));
		assertEquals("Edit Schedule", shadowOf(dialog()).getTitle());
		assertEquals("Schedule 2", ScheduleItem.valueOf(prefs.getString("Schedule1", null)).scheduleName);
		assertNotNull(alarm(Constants.START_SCHEDULE + 1));
	}

	@Test
	public void rowDialogEditsAndDeletes() {
		ListView list = schedules(WORK);
		tapRow(list, 0);
		AlertDialog edit = dialog();
		UpdateDialogViews views = new UpdateDialogViews(edit);
		assertEquals("Work", text(views.label));
		// Threshold 5 shows as progress 4, since the bar holds the threshold minus one.
		assertEquals(4, views.seekBar.getProgress());
		assertEquals("9:00 AM", text(views.start));

		views.start.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 17:00 equals the end time, so it is refused with a toast and the start time is kept.
		picker.updateTime(17, 0);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Cannot be the same as End Time", ShadowToast.getTextOfLatestToast());
		assertEquals("9:00 AM", text(views.start));
		views.start.performClick();
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(10, 30);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("10:30 AM", text(views.start));

		views.label.setText("Gym");
		views.seekBar.setProgress(6);
		// An empty pending field does not block saving: it falls back to 15 with a toast. Progress
		// 6 is saved as threshold 7.
		views.pending.setText("");
		press(edit, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
		assertEquals("Gym,7,15,4,10:30 AM,5:00 PM,true", prefs.getString("Schedule0", null));
		assertNotNull(alarm(Constants.START_SCHEDULE + 0));

		tapRow(list, 0);
		// In the "Are you sure?" dialog, the positive button goes back to the edit dialog and the
		// negative one deletes.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Are you sure?", shadowOf(dialog()).getTitle());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Edit Schedule", shadowOf(dialog()).getTitle());
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, AirplaneService.scheduleList.getCount());
		assertEquals(0, prefs.getInt("scheduleCount", -1));
		assertNull(alarm(Constants.START_SCHEDULE + 0));
	}

	@Test
	public void deletingMovesLaterSchedulesDown() {
		ListView list = schedules("Early,3,15,3,1:00 AM,2:00 AM,true", "Off,3,15,3,3:00 AM,4:00 AM,false", WORK);
		prefs.edit().putString("useSchedule", "2").commit();
		// Work's start time is recorded while it is at index 2. After index 0 is deleted, Work
		// moves to index 1 with the same trigger, useSchedule drops from 2 to 1, and nothing is
		// left at index 2.
		long workStart = alarm(Constants.START_SCHEDULE + 2).triggerAtTime;
		tapRow(list, 0);
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", prefs.getString("useSchedule", null));
		assertNull(alarm(Constants.START_SCHEDULE + 0));
		assertEquals(workStart, alarm(Constants.START_SCHEDULE + 1).triggerAtTime);
		assertNull(alarm(Constants.START_SCHEDULE + 2));
	}

	@Test
	public void checkBoxDisablesAndEnablesSchedule() {
		ListView list = schedules(WORK);
		prefs.edit().putString("useSchedule", "0").commit();
		CheckBox enabled = (CheckBox) list.getChildAt(0).findViewById(R.id.enabled);
		// Unchecking an active schedule removes both its alarms, sets useSchedule to -1 and stores
		// false. Checking it again restores both alarms.
		enabled.performClick();
		assertNull(alarm(Constants.START_SCHEDULE + 0));
		assertNull(alarm(Constants.STOP_SCHEDULE + 0));
		assertEquals("-1", prefs.getString("useSchedule", null));
		assertTrue(prefs.getString("Schedule0", null).endsWith(",false"));

		enabled.performClick();
		assertNotNull(alarm(Constants.START_SCHEDULE + 0));
		assertNotNull(alarm(Constants.STOP_SCHEDULE + 0));
		assertTrue(prefs.getString("Schedule0", null).endsWith(",true"));
	}

	@Test
	public void scheduleRunsFromStartToEnd() throws Exception {
		prefs.edit().putInt("scheduleCount", 1).putString("Schedule0", WORK).commit();
		MainActivity main = openMain();
		startService();
		SeekBar threshold = (SeekBar) main.findViewById(R.id.threshold);

		// The start alarm makes index 0 active and turns the service on. The bar shows 4 for
		// threshold 5 and is locked, and the fields and status carry the schedule's values.
		fire(Constants.START_SCHEDULE + 0);
		assertEquals("0", prefs.getString("useSchedule", null));
		assertTrue(AirplaneService.isEnabled());
		assertEquals(4, threshold.getProgress());
		assertFalse(threshold.isEnabled());
		assertEquals("20", text(main, R.id.pendingTime));
		assertEquals("4", text(main, R.id.airplaneTime));
		assertTrue(text(main, R.id.status).startsWith("Schedule 1 - Status: "));

		// The stop alarm returns to the main settings: progress 2 for the default threshold 3, an
		// unlocked bar, pending 15 and the service off.
		fire(Constants.STOP_SCHEDULE + 0);
		assertEquals("-1", prefs.getString("useSchedule", null));
		assertFalse(AirplaneService.isEnabled());
		assertEquals(2, threshold.getProgress());
		assertTrue(threshold.isEnabled());
		assertEquals("15", text(main, R.id.pendingTime));
		assertEquals("Status: Service Off", text(main, R.id.status));
	}

	/** The edit dialog's fields, found by what they show. */
	static class UpdateDialogViews {
		TextView label, pending, start;
		SeekBar seekBar;

		/**
		 * The dialog view's first child is the form. The label, pending and start rows each keep
		 * their field as second child, at form positions 0, 3 and 5; the seek bar sits at position
		 * 1.
		 */
		UpdateDialogViews(AlertDialog dialog) {
			android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
			label = (TextView) ((android.view.ViewGroup) form.getChildAt(0)).getChildAt(1);
			seekBar = (SeekBar) form.getChildAt(1);
			pending = (TextView) ((android.view.ViewGroup) form.getChildAt(3)).getChildAt(1);
			start = (TextView) ((android.view.ViewGroup) form.getChildAt(5)).getChildAt(1);
		}
	}
}
