/*
 * Stand-in for the RootShell library's root shell: it runs the command lines that this app sends
 * against the running app's Settings.Global and broadcasts, as the device's root shell would.
 */
package com.stericson.RootShell.execution;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class Shell {
	/** The global settings that the settings table dump reports. */
	private static final String[] GLOBAL = { Settings.Global.AIRPLANE_MODE_ON, Settings.Global.AIRPLANE_MODE_RADIOS };

	public Command add(Command command) {
		Context context = ActivityThread.currentApplication();
		ContentResolver resolver = context.getContentResolver();
		for (String line : command.lines) {
			String[] word = line.split(" ");
			if (line.startsWith("settings put global ")) {
				Settings.Global.putString(resolver, word[3], word.length > 4 ? word[4] : "");
			} else if (line.startsWith("am broadcast -a ")) {
				Intent intent = new Intent(word[3]);
				for (int i = 4; i + 2 < word.length; i += 3)
					if (word[i].equals("--ez"))
						intent.putExtra(word[i + 1], Boolean.parseBoolean(word[i + 2]));
				context.sendBroadcast(intent);
			} else if (line.startsWith("sqlite3 ") && line.contains(".dump \"global\"")) {
				for (int i = 0; i < GLOBAL.length; i++) {
					String value = Settings.Global.getString(resolver, GLOBAL[i]);
					if (value != null)
						command.commandOutput(command.id, "INSERT INTO global VALUES(" + (i + 1) + ",'" + GLOBAL[i] + "','" + value + "');");
				}
			}
			// mount and anything else change nothing here
		}
		return command;
	}
}
