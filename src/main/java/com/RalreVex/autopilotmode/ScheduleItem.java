/*
 * Holds one schedule's settings: name, threshold, pending and airplane times, start and end Time,
 * and an enabled flag. toString writes them as one comma-separated line, and valueOf parses that
 * line back from its end, so a name may contain commas. shouldAdd and shouldEnd compare the start
 * and end times with the current time or with other items.
 */
package com.RalreVex.autopilotmode;

import java.util.Calendar;

public class ScheduleItem {
    String scheduleName;
    int threshold, pendingTime, airplaneTime;
    Time startTime, endTime;
    boolean enabled;

    public ScheduleItem(String name, int thresh, int pending, int airplane,
                        Time start, Time end, boolean enable){
        scheduleName = name;
        threshold = thresh;
        pendingTime = pending;
        airplaneTime = airplane;
        startTime = start;
        endTime = end;
        enabled = enable;
    }

    // Parses the comma-separated form written by toString(), reading fields from the end
    public static ScheduleItem valueOf(String string){
        // j counts the fields parsed so far, from the enabled flag (0) back to the name (6).
        // Scanning starts four characters from the end, inside the enabled field, since true and
        // false hold no comma. Strings shorter than five characters skip the loop and return the
        // defaults below.
        int j = 0;
        int i = string.length() - 4;
        String name = "";
        int thresh = 0;
        int pending = 0;
        int airplane = 0;
        Time start = new Time(Calendar.getInstance());
        Time end = new Time(Calendar.getInstance());
        boolean enable = false;
        while(i > 0){
            i--;
            if (string.substring(i, i + 1).equals(",") || i == 0) {
                switch (j) {
                    // At 6 everything left before the threshold field, commas included, becomes
                    // the name, and the scan stops.
                    case 6:
                        name = string;
                        i = 0;
                        break;
                    case 5:
                        thresh = Integer.valueOf(string.substring(i + 1, string.length()));
                        j++;
                        break;
                    case 4:
                        pending = Integer.valueOf(string.substring(i + 1, string.length()));
                        j++;
                        break;
                    case 3:
                        airplane = Integer.valueOf(string.substring(i + 1, string.length()));
                        j++;
                        break;
                    case 2:
                        start = CalendarTool.valueOf(string.substring(i + 1, string.length()));
                        j++;
                        break;
                    case 1:
                        end = CalendarTool.valueOf(string.substring(i + 1, string.length()));
                        j++;
                        break;
                    case 0:
                        enable = Boolean.valueOf(string.substring(i + 1, string.length()));
                        j++;
                        break;
                }
                // Cuts off the field just read, so the next field again runs to the end of the
                // string. For example, Work,3,15,3,<start>,<end>,true yields true, end, start, 3,
                // 15, 3 and then Work.
                string = string.substring(0, i);
            }
        }
        return new ScheduleItem(name, thresh, pending, airplane,
                start, end, enable);
    }

    /**
     * Returns true for an empty array. Otherwise it returns false as soon as start equals end, or
     * start is earlier than end and some exception's end differs from this end.
     */
    public boolean shouldEnd(ScheduleItem[] exceptions){
        boolean temp = true;
        for(ScheduleItem ex: exceptions){
            if(startTime.isEqual(endTime) || (startTime.isEarlier(endTime) &&
                    !ex.endTime.isEqual(endTime))){
                temp = false;
                break;
            }
        }
        return temp;
    }

    /**
     * When endTime.isEarlier(startTime), the result is true only if start is false and
     * endTime.isEarlier(now). Otherwise it is true if start is set and startTime.isEarlier(now),
     * or start is clear and endTime.isEarlier(now).
     */
    public boolean shouldAdd(boolean start){
        boolean temp = true;
        Time now = new Time(Calendar.getInstance());
        if(endTime.isEarlier(startTime)){
            if(!endTime.isEarlier(now) || start) temp = false;
        }else{
            if((!startTime.isEarlier(now) || !start) && (!endTime.isEarlier(now) || start))
                temp = false;
        }
        return temp;
    }

    @Override
    public String toString(){
        // The field order matches what valueOf reads, and the round trip holds only while the time
        // strings contain no comma.
        return scheduleName + "," + threshold + "," + pendingTime +
                "," + airplaneTime + "," + startTime.toString() + "," +
                endTime.toString() + "," + enabled;
    }
}
