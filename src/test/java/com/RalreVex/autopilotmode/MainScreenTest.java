package com.RalreVex.autopilotmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppHost {

	@Test
	public void rootGrantedShowsMainScreenAndStartsService() throws Exception {
		MainActivity activity = openMain();
		assertEquals("Status: Service Off", text(activity, R.id.status));
		assertEquals("Signal: Stopped", text(activity, R.id.signal));
		assertEquals("Network: Stopped", text(activity, R.id.service));
		assertEquals("Threshold: 3", text(activity, R.id.tValue));
		assertEquals("15", text(activity, R.id.pendingTime));
		assertEquals("3", text(activity, R.id.airplaneTime));
		assertTrue(((LinearLayout) activity.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);

		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(AirplaneService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AirplaneService.class, started).create().startCommand(0, 1);
		Notification notification = notification();
		assertEquals("Status: Service Off", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}
}
