/*
 * Opens the main screen under Robolectric, starts the service that the activity asked for, then
 * prints the switch state, the status lines, both time fields and the notification's title and
 * text.
 */
package com.RalreVex.autopilotmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: does the host's part under Robolectric and prints what the app shows. Run it with
 * mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppHost {

	@Test
	public void start() throws Exception {
		MainActivity activity = openMain();
		// Robolectric only records a startService call, so the service is built here from the
		// intent the activity recorded and driven through creation and one start command.
		Robolectric.buildService(AirplaneService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		idle();
		System.out.println("Main screen:");
		System.out.println("  Switch: " + (((Switch) activity.findViewById(R.id.toggle)).isChecked() ? "on" : "off"));
		for (int id : new int[] { R.id.status, R.id.signal, R.id.service, R.id.tValue })
			System.out.println("  " + text(activity, id));
		System.out.println("  Pending Time: " + text(activity, R.id.pendingTime) + " seconds");
		System.out.println("  Airplane Time: " + text(activity, R.id.airplaneTime) + " minutes");
		Notification n = notification();
		System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
