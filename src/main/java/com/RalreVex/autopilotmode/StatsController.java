/*
 * Keeps running statistics in preferences: a count "apmCount" and four millisecond totals
 * ("timeAirplane", "timeOn", "signal", "pending"). The static Calendar fields mark the start of an
 * interval still open and are set by other code. updateStats shows each stored total plus the time
 * elapsed in any open interval. updateCounts adds the open intervals into the stored totals and
 * clears them. resetStats zeroes the totals and restarts any open interval at the current time, so
 * time before the reset is not counted later.
 */
package com.RalreVex.autopilotmode;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class StatsController {
    SharedPreferences sPrefs;
    // variables
    static Calendar enableTime; // when apm was enabled this app launch
    static Calendar pendingTime; // the time apm is pending because threshold not met
    static Calendar startTime; // apm started functioning this app launch
    static Calendar endTime; // apm stopped functioning this app launch
    /**
     * Start of the open interval whose length is added to the "signal" total.
     */
    static Calendar signalTime;

    public StatsController(Context aContext){
        sPrefs = PreferenceManager.getDefaultSharedPreferences(aContext);
    }

    /**
     * Breaks a millisecond count into days, hours, minutes and seconds and leaves out any part
     * that is zero; leftover milliseconds are dropped. Example: 90061000 gives "1 days 1 hours 1
     * minutes 1 seconds". 60000 gives "1 minutes " with a trailing space, and anything under one
     * second gives "0 seconds".
     */
    public static String longToString(Long time) {
        String toTime = "";
        toTime += (TimeUnit.MILLISECONDS.toDays(time) == 0 ? "" : TimeUnit.MILLISECONDS.toDays(time) +  " days ");
        Long afterDays = time - TimeUnit.MILLISECONDS.toDays(time) * 24 * 60 * 60 * 1000;
        toTime += (TimeUnit.MILLISECONDS.toHours(afterDays) == 0 ? "" : TimeUnit.MILLISECONDS.toHours(afterDays) +  " hours ");
        Long afterHours = afterDays - TimeUnit.MILLISECONDS.toHours(afterDays) * 60 * 60 * 1000;
        toTime += (TimeUnit.MILLISECONDS.toMinutes(afterHours) == 0 ? "" : TimeUnit.MILLISECONDS.toMinutes(afterHours) +  " minutes ");
        Long afterMinutes = afterHours - TimeUnit.MILLISECONDS.toMinutes(afterHours) * 60 * 1000;
        toTime += (TimeUnit.MILLISECONDS.toSeconds(afterMinutes) == 0 ? "" : TimeUnit.MILLISECONDS.toSeconds(afterMinutes) +  " seconds");
        if(toTime.equals("")) {
            toTime = "0 seconds";
        }
        return toTime;
    }

    public void updateStats(TextView apmCount, TextView airplaneTime, TextView onTime, TextView signal, TextView pending) {
        apmCount.setText(sPrefs.getLong("apmCount", 0)+"");
        // do time computations
        if(enableTime != null) {
            // The total shown includes the open interval, but nothing is stored here; only
            // updateCounts writes it to preferences.
            airplaneTime.setText(longToString(sPrefs.getLong("timeAirplane", 0) + (Calendar.getInstance().getTimeInMillis() - enableTime.getTimeInMillis())));
        } else {
            airplaneTime.setText(longToString(sPrefs.getLong("timeAirplane", 0)));
        }
        if(startTime != null) {
            onTime.setText(longToString(sPrefs.getLong("timeOn", 0) + (Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis())));
        } else {
            onTime.setText(longToString(sPrefs.getLong("timeOn", 0)));
        }
        if(signalTime != null) {
            signal.setText(longToString(sPrefs.getLong("signal", 0) + (Calendar.getInstance().getTimeInMillis() - signalTime.getTimeInMillis())));
        } else {
            signal.setText(longToString(sPrefs.getLong("signal", 0)));
        }
        if(pendingTime != null) {
            pending.setText(longToString(sPrefs.getLong("pending", 0) + (Calendar.getInstance().getTimeInMillis() - pendingTime.getTimeInMillis())));
        } else {
            pending.setText(longToString(sPrefs.getLong("pending", 0)));
        }
    }

    public void updateCounts() {
        // Time on is counted only when both ends are set and uses endTime, not the current time.
        // The other three totals are measured up to now.
        if(endTime != null && startTime != null) {
            sPrefs.edit().putLong("timeOn", sPrefs.getLong("timeOn", 0) + (endTime.getTimeInMillis() - startTime.getTimeInMillis())).commit();
            endTime = null;
            startTime = null;
        }
        if(enableTime != null) {
            sPrefs.edit().putLong("timeAirplane", sPrefs.getLong("timeAirplane", 0) + (Calendar.getInstance().getTimeInMillis() - enableTime.getTimeInMillis())).commit();
            enableTime = null;
        }
        if(pendingTime != null) {
            sPrefs.edit().putLong("pending", sPrefs.getLong("pending", 0) + (Calendar.getInstance().getTimeInMillis() - pendingTime.getTimeInMillis())).commit();
            pendingTime = null;
        }
        if(signalTime != null) {
            sPrefs.edit().putLong("signal", sPrefs.getLong("signal", 0) + (Calendar.getInstance().getTimeInMillis() - signalTime.getTimeInMillis())).commit();
            signalTime = null;
        }
    }

    public void resetStats() {
        sPrefs.edit().putLong("apmCount", 0).commit();
        sPrefs.edit().putLong("timeAirplane", 0).commit();
        sPrefs.edit().putLong("timeOn", 0).commit();
        sPrefs.edit().putLong("signal", 0).commit();
        sPrefs.edit().putLong("pending", 0).commit();
        // Only intervals that are open restart at now. Fields that are null stay null, so no
        // interval is opened by the reset.
        if(startTime != null){
            startTime = Calendar.getInstance();
        }
        if(signalTime != null){
            signalTime = Calendar.getInstance();
        }
        if(pendingTime != null){
            pendingTime = Calendar.getInstance();
        }
        if(enableTime != null){
            enableTime = Calendar.getInstance();
        }
    }
}
