/*
 * Converts a 12-hour time string such as "3:45 PM" into a 24-hour Time, and turns a Time into
 * epoch milliseconds for today at that minute.
 */
package com.RalreVex.autopilotmode;

import java.util.Calendar;

public class CalendarTool {	
	
	public static Time valueOf(String val) {
		int hour = Integer.valueOf(val.split(":")[0]);
		int minute = Integer.valueOf(val.split(":")[1].split(" ")[0]);
		
		boolean pm = val.contains("PM");
		
		// Example: "3:45 PM" becomes hour 15, "12:05 PM" stays 12, and "12:05 AM" becomes hour 0.
		if (pm && hour != 12)
			hour = hour + 12;
		
		if (hour == 12 && !pm)
			hour = 0;
		
		return new Time(hour, minute);		
	}
	
	public static long getCurrentMillis(Time time) {
		// Create Calendar set to Time
		Calendar newCal = Calendar.getInstance();
		newCal.set(Calendar.HOUR_OF_DAY, time.hour);
		newCal.set(Calendar.MINUTE, time.minute);
		newCal.set(Calendar.SECOND, 0);
		newCal.set(Calendar.MILLISECOND, 0);
		return newCal.getTimeInMillis();		
	}
}
