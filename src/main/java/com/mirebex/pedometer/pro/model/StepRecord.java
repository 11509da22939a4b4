/*
 * Carries the walking totals for one period and serves two roles. It is a plain row passed to and
 * from DatabaseHelper, and also a lazily loaded singleton whose totals persist in preferences
 * under the S_ keys. Distance is step count times the stored step size, and formatDistance reads
 * it as centimetres. Calories come from AppUtils using the latest weight entry. Totals grow
 * through accumulate or addAndSaveRecord, and reset or clear start a new period and save it.
 */
package com.mirebex.pedometer.pro.model;

import android.content.Context;

import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.PreferenceHelper;

import java.util.Date;

public class StepRecord {
    public int id;
    private static StepRecord instance;
    public long date;
    public int steps;
    public int time;
    public double distance;
    public float calories;
    public long startTime;

    public StepRecord() {
    }

    public StepRecord(int steps, int time) {
        this.steps = steps;
        this.time = time;
    }

    /**
     * Loads from preferences once. After that the object changes only in memory until save, reset,
     * clear or addAndSaveRecord writes it back.
     */
    public static StepRecord getInstance(Context context) {
        if (instance == null) {
            instance = new StepRecord();
            instance.load(context);
        }
        return instance;
    }

    public int getSteps() {
        return this.steps < 0 ? 0 : this.steps;
    }

    public String formatDistance(Context context) {
        // Dividing by 100000 reads distance as centimetres: 250000 becomes 2.5 and prints "2.5km".
        // The miles branch is chosen by the weight unit setting, not by the distance unit.
        double dist = distance / 100000.0;
        String unit = "km";
        String distText = String.format("%.1f", dist) + unit;
        if (AppSettings.getWeightUnit(context).compareTo("lb") == 0) {
            unit = "mi";
            distText = String.format("%.1f", AppUtils.toMiles(distance / 100000.0)) + unit;
        }
        return distText;
    }

    public void setStepsFromDistance(Context context, double dist) {
        float size = AppSettings.getStepsSize(context);
        String unit = AppSettings.getStepsUnit(context);

        if (unit.compareTo("cm") == 0) {
            // The cast truncates: a dist of 7000 with a step size of 70 gives 100 steps.
            steps = (int) (dist / size);
        } else {
            steps = (int) (dist / size);
        }
    }

    public void setStepsFromDuration(Context context, int minutes) {
        float walkSpeed = 3.0F;
        float size = AppSettings.getStepsSize(context);
        // Ten minutes with a step size of 70 gives 600 / (70 * 3.0 * 0.01) = 600 / 2.1, which
        // truncates to 285 steps.
        steps = (int) ((minutes * 60) / ((size * walkSpeed) * 0.01));
    }

    /**
     * Unlike accumulate, this writes the new totals to preferences. It leaves the stored date and
     * start time unchanged.
     */
    public void addAndSaveRecord(Context context, StepRecord otherRecord) {
        steps += otherRecord.steps;
        time += otherRecord.time;
        distance += otherRecord.distance;
        calories += otherRecord.calories;

        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.putInt("S_STEPS_KEY", steps);
        prefs.putInt("S_TIME_KEY", time);
        prefs.putFloat("S_DISTANCE_KEY", (float) distance);
        prefs.putFloat("S_CALORIES_KEY", calories);
    }

    /**
     * A null argument is ignored, and id, date and startTime never change here.
     */
    public void accumulate(StepRecord otherRecord) {
        if (otherRecord != null) {
            steps += otherRecord.steps;
            time += otherRecord.time;
            distance += otherRecord.distance;
            calories += otherRecord.calories;
        }
    }

    public double getDistanceKm() {
        return distance / 100;
    }

    public void updateDistanceAndCalories(Context context) {
        String unit = AppSettings.getStepsUnit(context);
        float size = AppSettings.getStepsSize(context);
        distance = size * steps;
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Uses the newest weight dated at or before the start of today, and falls back to 65 when
        // there is none.
        WeightRecord weight = helper.getWeightBefore(AppUtils.getTodayStartMillis());
        int w = 65;
        if (weight != null) {
            w = weight.value;
        }

        calories = AppUtils.calculateCalories(context, steps, w);
    }

    public float getCalories() {
        return calories;
    }

    public void updateDistance(Context context) {
        float size = AppSettings.getStepsSize(context);
        distance = size * steps;
    }

    public String getStepsText() {
        return "" + getSteps();
    }


    public String getTimeText() {

        // time is kept in milliseconds and is cut to whole seconds before formatting.
        return AppUtils.formatDuration(time / 1000);
    }


    public void reset(Context context) {
        // reset starts a new period dated at today's start and timed from now, while clear also
        // zeroes the date and start time. Both save right away.
        date = AppUtils.getTodayStartMillis();
        steps = 0;
        time = 0;
        distance = 0.0;
        calories = 0.0f;
        startTime = new Date().getTime();
        save(context);
    }

    public String getCaloriesText() {
        return String.format("%.1f", calories) + "kcal";
    }

    public void save(Context context) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.putLong("S_DATE_KEY", date);
        prefs.putInt("S_STEPS_KEY", steps);
        prefs.putInt("S_TIME_KEY", time);
        // Distance is stored as a float, so load gets back a value rounded to float precision.
        prefs.putFloat("S_DISTANCE_KEY", (float) distance);
        prefs.putFloat("S_CALORIES_KEY", calories);
        prefs.putLong("S_START_TIME_KEY", startTime);
    }

    public long getDate() {
        return date;
    }

    public void load(Context context) {
        PreferenceHelper prefs = new PreferenceHelper(context);
        date = prefs.getLong("S_DATE_KEY", 0L);
        steps = prefs.getInt("S_STEPS_KEY");
        time = prefs.getInt("S_TIME_KEY");
        distance = prefs.getFloatValue("S_DISTANCE_KEY");
        calories = prefs.getFloatValue("S_CALORIES_KEY");
        startTime = prefs.getLong("S_START_TIME_KEY", 0L);
    }


    public int getId() {
        return id;
    }

    public void clear(Context context) {
        date = 0;
        steps = 0;
        time = 0;
        distance = 0.0;
        calories = 0.0f;
        startTime = 0;
        save(context);
    }

    public long getStartTime() {
        return startTime;
    }
}
