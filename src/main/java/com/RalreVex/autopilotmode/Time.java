/*
 * Holds a time of day as a 24-hour hour and a minute. It compares by hour and then by minute and
 * prints in 12-hour form. isPast means strictly later, so an equal time is neither earlier nor
 * past. Examples: 0:05 prints "12:05 AM", 12:30 prints "12:30 PM", 13:07 prints "1:07 PM".
 */
package com.RalreVex.autopilotmode;

import java.util.Calendar;

// a class to hold hours & minutes
public class Time {
    int hour;
    int minute;

    public Time(int h, int m) {
        hour = h;
        minute = m;
    }

    public Time(Calendar cal) {
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
    }

    public boolean isEarlier(Time compare) {
        if (hour < compare.hour) {
            return true;
        } else if (hour == compare.hour) {
            if (minute < compare.minute) {
                return true;
            }
        }
        return false;
    }

    public boolean isPast(Time compare) {
        return !this.isEarlier(compare) && !this.isEqual(compare);
    }

    public boolean isEqual(Time compare) {
        return (hour == compare.hour && minute == compare.minute);
    }

    @Override
    public String toString() {
        boolean am = (hour < 12);
        String hTime = hour - ((hour > 12) ? 12 : 0)+"";
        if(hTime.equals("0")) {
            hTime = "12";
        }
        String mTime = (minute < 10 ? "0" : "")+minute;
        return hTime+":"+mTime+" "+(am ? "AM" : "PM");
    }

}
