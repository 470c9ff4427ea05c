package com.RalreVex.autopilotmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part under Robolectric and prints what the app shows. Run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainUI's thread posts the main screen once the root probe has answered
		MainActivity.mainUI.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(AirplaneService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Main screen:");
		System.out.println("  Switch: " + (((Switch) activity.findViewById(R.id.toggle)).isChecked() ? "on" : "off"));
		for (int id : new int[] { R.id.status, R.id.signal, R.id.service, R.id.tValue })
			System.out.println("  " + ((TextView) activity.findViewById(id)).getText());
		System.out.println("  Pending Time: " + ((TextView) activity.findViewById(R.id.pendingTime)).getText() + " seconds");
		System.out.println("  Airplane Time: " + ((TextView) activity.findViewById(R.id.airplaneTime)).getText() + " minutes");
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Constants.ID);
		System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
