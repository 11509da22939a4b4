/*
 * Holds notification and timing settings in one lazily loaded instance backed by PreferenceHelper.
 * Static getters and setters read and write the goal, step size and unit keys directly on every
 * call, without going through the instance. load fills the instance from stored keys, writing
 * defaults first when none exist, and save writes part of it back.
 */
package com.mirebex.pedometer.pro.model;

import android.content.Context;

import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.PreferenceHelper;

public class AppSettings {
    public int goodTime;
    public int cautionTime;
    public int notifyCautionStatus;
    public int notifyBadTimeStatus;
    public int notifyKeepStatus;
    public int notifyPauseOption;

    private static AppSettings instance = null;

    private AppSettings() {

    }

    /**
     * The first caller's context loads the values. Later calls return the same object without
     * reloading, so changes made to the stored keys elsewhere are not picked up while the process
     * lives.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings();
            instance.load(context);
        }
        return instance;
    }

    public static void setStepsSize(Context context, float size) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.putFloat("STEPS_SIZE", size);
    }

    public static void setGoal(Context context, int goal) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.putInt("MY_GOAL", goal);
    }

    public static void setWeightUnit(Context context, String unit) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.putString("WEIGHT_UNIT", unit);
    }

    public static void setStepsUnit(Context context, String unit) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.putString("STEPS_UNIT", unit);
    }

    public static String getWeightUnit(Context context) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        return prefs.getString("WEIGHT_UNIT", "kg");
    }

    /**
     * Falls back to 10000 steps when no goal has been stored.
     */
    public static int getGoal(Context context) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        int goal = 10000;
        goal = prefs.getIntOrDefault("MY_GOAL", goal);
        return goal;
    }

    public static String getStepsUnit(Context context) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        // Without a stored value, the unit and the step size defaults come from AppUtils fields.
        return prefs.getString("STEPS_UNIT", AppUtils.distanceUnit);
    }

    public static float getStepsSize(Context context) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        return prefs.getFloat("STEPS_SIZE", AppUtils.defaultHeight);
    }

    private void setDefaults() {
        goodTime = 30;
        cautionTime = 15;
        notifyCautionStatus = 1;
        notifyBadTimeStatus = 1;
        notifyKeepStatus = 1;
        notifyPauseOption = 1;
    }

    /**
     * Only the value 1 counts as on; 0 or any other number is off.
     */
    public boolean isKeepStatus() {
        return this.notifyKeepStatus == 1;
    }

    /**
     * Persists goodTime, notifyKeepStatus and the pause option; load takes a stored goodTime as the
     * sign that the settings were saved before.
     */
    public void save(Context context) {
        PreferenceHelper preferences = new PreferenceHelper(context);
        preferences.putInt("goodTime", goodTime);
        preferences.putInt("notifyKeepStatus", notifyKeepStatus);
        preferences.putInt("notifyPayPuaseOptionInNotification", notifyPauseOption);
    }

    public void load(Context context) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        // A stored goodTime of 0 means nothing has been saved yet. Defaults are set and saved
        // right away, so the next load takes the else branch.
        if (prefs.getInt("goodTime") == 0) {
            setDefaults();
            save(context);
        } else {
            goodTime = prefs.getInt("goodTime");
            // save never writes cautionTime, notifyCautionStatus or notifyBadTimeStatus. These
            // three fields therefore get whatever PreferenceHelper.getInt returns for keys that
            // were never written.
            cautionTime = prefs.getInt("cautionTime");
            notifyCautionStatus = prefs.getInt("notifyCautionStatus");
            notifyBadTimeStatus = prefs.getInt("notifyBadTimeStatus");
            notifyKeepStatus = prefs.getInt("notifyKeepStatus");
            notifyPauseOption = prefs.getInt("notifyPayPuaseOptionInNotification");
            if (goodTime == 0)
                goodTime = 30;
        }
    }
}
