/*
 * Shows saved schedules as a list of checkbox rows and keeps three things in step: the static
 * listData array, the default SharedPreferences (keys "scheduleCount" and "Schedule<i>"), and
 * start/stop broadcast alarms in AlarmManager. Alarm actions end in the item's array index, so an
 * item's alarms belong to its position, and any shift in positions must cancel the old alarms and
 * set new ones. The string preference "useSchedule" holds the active schedule's index, or "-1" for
 * none, and disableSchedule clears it. Every change (checkbox, updateData, removeData, add) first
 * writes preferences, then changes alarms, then refreshes the list.
 */
package com.RalreVex.autopilotmode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import java.util.Calendar;

public class ScheduleList extends ArrayAdapter<ScheduleItem> {

    /**
     * Static, so every adapter instance shares one array; constructing a new instance empties it
     * and reloads it from preferences.
     */
    private static ScheduleItem[] listData;
    private static Context serviceContext;
    private static SharedPreferences sPrefs;

    public ScheduleList(Context context) {
        super(context, R.layout.list);
        ScheduleList.serviceContext = context;
        ScheduleList.sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Must be non-null before loading, because add() copies the current array into a larger
        // one.
        listData = new ScheduleItem[0];
        loadFromPreferences();
    }

    /**
     * Reads listData rather than the superclass's storage; add() is overridden too, so the rows
     * are only what listData holds.
     */
    public ScheduleItem getItem(int pos) {
        return listData[pos];
    }

    public int getCount() {
        return listData.length;
    }

    /**
     * Rows reuse convertView; the ScheduleHolder stored in its tag saves looking up the child
     * views each time a row is bound.
     */
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ScheduleHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) serviceContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list, parent, false);
            holder = new ScheduleHolder();
            holder.label = (CheckBox) convertView.findViewById(R.id.enabled);
            holder.label.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton arg0, boolean enabled) {
                    // Each bind below replaces this listener, so the pos captured here is only
                    // used before the row is bound again.
                    listData[pos].enabled = enabled;
                    saveToPreferences();
                    notifyDataSetChanged();
                    if (enabled) {
                        startAlarm(pos, true, true);
                    } else {
                        disableSchedule(pos);
                    }
                }
            });

            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.threshold = (TextView) convertView.findViewById(R.id.threshold);
            holder.pendingTime = (TextView) convertView.findViewById(R.id.pending);
            holder.airplaneTime = (TextView) convertView.findViewById(R.id.airplane);
            holder.startTime = (TextView) convertView.findViewById(R.id.start);
            holder.endTime = (TextView) convertView.findViewById(R.id.end);
            convertView.setTag(holder);

        } else {
            holder = (ScheduleHolder) convertView.getTag();
        }

        holder.label.setText(listData[pos].scheduleName);
        // detach the listener so setting the checked state doesn't trigger it
        holder.label.setOnCheckedChangeListener(null);
        holder.label.setChecked(listData[pos].enabled);
        // Re-attached on every bind, so a recycled row toggles the item at its current position
        // and not the one it was first made for.
        holder.label.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean enabled) {
                listData[pos].enabled = enabled;
                saveToPreferences();
                notifyDataSetChanged();
                if (enabled) {
                    startAlarm(pos, true, true);
                } else {
                    disableSchedule(pos);
                }
            }
        });

        // Positions are shown starting at 1: the item at pos 0 shows "1".
        holder.count.setText("" + (pos + 1));
        holder.threshold.setText("Threshold: " + listData[pos].threshold);
        holder.pendingTime.setText("Pending Time: " + listData[pos].pendingTime);
        holder.airplaneTime.setText("Airplane Time: " + listData[pos].airplaneTime);
        holder.startTime.setText("Start Time: " + listData[pos].startTime.toString());
        holder.endTime.setText("End Time: " + listData[pos].endTime.toString());
        return convertView;
    }

    public void updateData(int index, ScheduleItem updatedData) {
        listData[index] = updatedData;
        saveToPreferences();
        // Cancels the alarms for the old times before setting both alarms from the new start and
        // end times.
        disableSchedule(index);
        startAlarm(index, true, true);
        this.notifyDataSetChanged();
    }

    /**
     * Alarms for this index are cancelled while the item is still present. The array is then
     * compacted by one slot, which assumes no other entry is null; otherwise tempList would be too
     * small. Later items move down one index, and their alarms and a stored active index move
     * with them. The stored entry past the new count stays in preferences but is never read, since
     * loading stops at scheduleCount.
     */
    public void removeData(int index) {
        disableSchedule(index);
        // Read after disableSchedule(index), so if the removed item was active this is already -1.
        // The local copy is needed because the loop below calls disableSchedule(j + 1), which
        // resets "useSchedule" when it matches; the value is put back, shifted, at the end.
        int active = Integer.valueOf(sPrefs.getString("useSchedule", "-1"));
        listData[index] = null;
        ScheduleItem[] tempList = new ScheduleItem[listData.length - 1];
        int i = 0;

        for (ScheduleItem sI : listData) {
            if (sI != null) {
                tempList[i] = sI;
                i++;
            }
        }

        listData = tempList;
        saveToPreferences();
        for (int j = index; j < listData.length; j++) {
            // The item now at j used index j + 1 before compaction, so its alarms are cancelled
            // under the old action name and set again under j if it is enabled.
            disableSchedule(j + 1);
            if (listData[j].enabled) {
                startAlarm(j, true, true);
            }
        }
        // Example: with three items, active 2 and removal of index 1, the stored index becomes 1,
        // the new position of the same item.
        if (active > index) {
            sPrefs.edit().putString("useSchedule", "" + (active - 1)).commit();
            MainUI.updateUI();
        }
    }

    public void startAlarm(int index, boolean doStart, boolean doEnd) {
        // This broadcast is sent on every call, even when index is -1 and no alarm is set.
        serviceContext.sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.TOGGLE_RECEIVER"));
        if (index != -1) {
            AlarmManager alarm = (AlarmManager) serviceContext
                    .getSystemService(Context.ALARM_SERVICE);
            if (doStart) {
                // The action string is unique per index and per start/stop. Because all alarms
                // share one request code, the action is what keeps their PendingIntents apart.
                // FLAG_UPDATE_CURRENT reuses a matching one.
                Intent intentStart = new Intent("com.RalreVex.AutoPilotMode.START_SCHEDULE." + index);
                PendingIntent pendingStart = PendingIntent.getBroadcast(serviceContext, Constants.REQUEST_CODE,
                        intentStart, PendingIntent.FLAG_UPDATE_CURRENT);
                Calendar cal = Calendar.getInstance();
                // Begins from the millisecond time CalendarTool.getCurrentMillis gives for the
                // start time. When shouldAdd(true) says so, the alarm moves one day later.
                cal.setTimeInMillis(CalendarTool.getCurrentMillis(listData[index].startTime));
                if (listData[index].shouldAdd(true)) {
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                }

                alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingStart);
            }
            if (doEnd) {
                // The stop alarm is set only when shouldEnd, given the whole list, allows it; the
                // start alarm has no such check.
                if (listData[index].shouldEnd(listData)) {
                    Intent intentStop = new Intent("com.RalreVex.AutoPilotMode.STOP_SCHEDULE." + index);
                    PendingIntent pendingStop = PendingIntent.getBroadcast(serviceContext, Constants.REQUEST_CODE,
                            intentStop, PendingIntent.FLAG_UPDATE_CURRENT);
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(CalendarTool.getCurrentMillis(listData[index].endTime));
                    if (listData[index].shouldAdd(false)) {
                        cal.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingStop);
                }
            }
        }
    }

    public void disableSchedule(int index) {
        AlarmManager alarm = (AlarmManager) serviceContext
                .getSystemService(Context.ALARM_SERVICE);
        // Builds the same action and request code that startAlarm used, so the PendingIntent
        // matches the one that was scheduled and cancel removes it.
        Intent intentStart = new Intent("com.RalreVex.AutoPilotMode.START_SCHEDULE." + index);
        PendingIntent pendingStart = PendingIntent.getBroadcast(serviceContext, Constants.REQUEST_CODE, intentStart,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(pendingStart);

        Intent intentStop = new Intent("com.RalreVex.AutoPilotMode.STOP_SCHEDULE." + index);
        PendingIntent pendingStop = PendingIntent.getBroadcast(serviceContext, Constants.REQUEST_CODE, intentStop,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(pendingStop);
        // Compared as strings: index 2 matches only the stored text "2".
        if (sPrefs.getString("useSchedule", "-1").equals("" + index)) {
            sPrefs.edit().putString("useSchedule", "-1").commit();
            MainUI.updateUI(); // update the main UI
        }
    }

    /**
     * Reads exactly scheduleCount entries; a missing entry falls back to the placeholder string.
     * Each entry goes through add(), so loading also starts alarms for the enabled entries and
     * rewrites preferences once per entry.
     */
    public void loadFromPreferences() {
        int scheduleCount = sPrefs.getInt("scheduleCount", 0);

        // the list is built from the total number of saved schedules
        for (int i = 0; i < scheduleCount; i++) {
            this.add(ScheduleItem.valueOf(sPrefs.getString("Schedule" + i,
                    "nameHolder,3,15,3,startHolder,endHolder,enabledHolder")));
        }
    }

    public void saveToPreferences() {
        // The count is written first and each entry is committed separately. Entries at or above
        // the count are left in place but are not read.
        sPrefs.edit().putInt("scheduleCount", listData.length).commit();
        for (int i = 0; i < listData.length; i++) {
            sPrefs.edit().putString("Schedule" + i, listData[i].toString()).commit();
        }
    }

    /**
     * Grows the array by one copy per call. The item must be stored before startAlarm runs,
     * because startAlarm reads listData[index]. A disabled item gets no alarms.
     */
    @Override
    public void add(ScheduleItem schedule) {
        ScheduleItem[] tempList = new ScheduleItem[listData.length + 1];
        int i = 0;

        for (ScheduleItem sI : listData) {
            tempList[i] = sI;
            i++;
        }

        listData = tempList;
        listData[listData.length - 1] = schedule;
        if (schedule.enabled) {
            this.startAlarm(listData.length - 1, true, true);
        }
        this.saveToPreferences();
        this.notifyDataSetChanged();
    }

    /**
     * Holds one row's child views, stored in the row's tag, so findViewById runs only when a row
     * is first inflated.
     */
    private class ScheduleHolder {
        CheckBox label;
        TextView count;
        TextView threshold;
        TextView pendingTime;
        TextView airplaneTime;
        TextView startTime;
        TextView endTime;
    }
}
