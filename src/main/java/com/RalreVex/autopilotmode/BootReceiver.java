/*
 * Starts AirplaneService when the startBoot preference is set. It sets enabled first, so the
 * service's onCreate sends START and resumes monitoring.
 */
package com.RalreVex.autopilotmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("startBoot", false))
		{
			// Start service on boot completed
			AirplaneService.enabled = true;
			context.startService(new Intent(context, AirplaneService.class));
		}
	}

}
