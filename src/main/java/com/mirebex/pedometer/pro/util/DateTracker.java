/*
 * Holds one process-wide current date in static fields. refreshDate resets it to now only while
 * updates are enabled, and setDate moves it one day from a given date. getDate returns the shared
 * instance itself, so callers see the latest value set by either path.
 */
package com.mirebex.pedometer.pro.util;

import java.util.Date;

public class DateTracker {

    private static boolean updateEnabled = true;

    public static void refreshDate(){
        if(updateEnabled){
            // When updates are disabled the date stays where setDate last put it.
            currentDate = new Date();
        }

    }

    private static Date currentDate = new Date();

    public static void setDate(Date date, boolean next){
        // Always applies, even while updates are disabled; a later refreshDate with updates
        // enabled overwrites it with the current time.
        currentDate = AppUtils.stepDay(date, next);
    }

    public static void setUpdateEnabled(boolean updateEnabled) {
        DateTracker.updateEnabled = updateEnabled;
    }

    public static Date getDate(){
        return currentDate;
    }
}
