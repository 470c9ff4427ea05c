/*
 * Reads and changes the device's airplane mode and the list of radios that airplane mode switches
 * off. On API 17 and above, writes go through a root shell running the settings command; older
 * versions write the system settings table directly and send the change broadcast themselves. On
 * API 17+, initiate must run before editRadio(false), because it fills the shared originalRadio
 * value from a root sqlite3 dump of the settings database. editRadio(true) narrows the radio list
 * to cell, and editRadio(false) writes the saved list back.
 */
package com.RalreVex.autopilotmode;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.stericson.RootShell.RootShell;
import com.stericson.RootShell.execution.Command;

public class AirplaneController {

	/**
	 * Saved airplane_mode_radios value that editRadio(false) writes back; it stays empty until
	 * initiate or an older-version editRadio(true) fills it.
	 */
	private static String originalRadio = "";

	public static void initiate()
	{
		try
		{
			// Remounts /data and then dumps the global table of the settings database, one output
			// line per row.
			Command command = new Command(0,
					"mount -o remount,rw /data",
					"sqlite3 " + PATH + DATABASE + " '.dump \"global\"'")
			{

				@Override
				public void commandOutput(int id, String line)
				{

					// Only the airplane_mode_radios row is kept. For a row such as INSERT INTO
					// "global" VALUES(7,'airplane_mode_radios','cell,bluetooth,wifi'); splitting
					// on the three characters ',' gives cell,bluetooth,wifi'); as the second
					// piece, and cutting at the next quote leaves cell,bluetooth,wifi.
					if (line.contains(NAME))
					{
						originalRadio = line.split("','")[1].split("'")[0];
					}

					super.commandOutput(id, line);
				}
			};
			RootShell.getShell(true).add(command).finish();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@TargetApi(17)
	public static boolean isAirplane(Context context)
	{
		// Below API 17 the flag is read as a string and compared with "1". From 17 on it is read
		// as an int, with 0 when the setting is absent.
		if(Build.VERSION.SDK_INT < 17)
			return Settings.System.getString(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON).equals("1");
		else if(Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1)
			return true;

		return false;
	}

	@SuppressLint("NewApi")
	public static void toggleAirplane(boolean enable, Context context)
	{
		// Returns without writing or broadcasting when the device is already in the requested
		// state, for example enable true while airplane mode is already on.
		if(enable && isAirplane(context) || !enable && !isAirplane(context))
			return;

		// If we are adding or removing airplane mode, we send a broadcast to signify the change
		context.sendBroadcast(new Intent(enable ? "com.RalreVex.AutoPilotMode.AIRPLANE_ENABLING" : "com.RalreVex.AutoPilotMode.AIRPLANE_DISABLING"));

		// From API 17 the flag lives in the global table, which this code writes through the root
		// shell; the am broadcast then announces the new state to the system.
		if (Build.VERSION.SDK_INT >= 17)
		{
			try
			{
				RootShell.getShell(true).add(
						new Command(Constants.ID,
								"settings put global airplane_mode_on " + (enable ? "1" : "0"),
								"am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + enable));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Older versions take a direct write to the system table, so the change broadcast with
			// its state extra is sent here instead.
			Settings.System.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enable ? 1 : 0);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", enable);
			context.sendBroadcast(intent);
		}
	}

	@TargetApi(17)
	public static void editRadio(boolean needsEdit, Context context)
	{
		// needsEdit true writes cell as the whole radio list; false writes back originalRadio,
		// which on this path comes from initiate.
		if (Build.VERSION.SDK_INT >= 17)
		{
			try
			{
				RootShell.getShell(true).add(
						new Command(Constants.ID,
								"settings put global airplane_mode_radios " + (needsEdit ? CELL : originalRadio)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			// The dump in initiate reads the global table, which older versions don't have.
			if (needsEdit)
				originalRadio = Settings.System.getString(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_RADIOS);
			Settings.System.putString(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_RADIOS, needsEdit ? CELL : originalRadio);
		}
	}

	private static final String WRITEABLE_DATA = "mount -o remount,rw /data";
	private static final String PATH = "/data/data/com.android.providers.settings/databases/";
	private static final String DATABASE = "settings.db";
	private static final String NAME = "airplane_mode_radios";
	private static final String CELL = "cell";

}
