/*
 * Tests the step-counting pipeline. SensorService counts step-counter events into StepRecord and
 * the notification, and onStepUpdate moves the previous day's record into the database. Calories
 * are checked to agree between metric and imperial units; StepService turns counter readings into
 * deltas, and StepCounter detects steps from the accelerometer. Each test instance shares one
 * application and sensor manager, and updates collects listener callbacks as strings. setUp clears
 * the singletons and resets StepRecord, so every test starts from zero steps.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.mirebex.pedometer.pro.activity.SensorService;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.AppSettings;
import com.mirebex.pedometer.pro.model.StepRecord;
import com.mirebex.pedometer.pro.sensor.StepCounter;
import com.mirebex.pedometer.pro.service.StepService;
import com.mirebex.pedometer.pro.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepCountingTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
    private final List<String> updates = new ArrayList<>();

    @Before
    public void setUp() {
        Singletons.reset();
        StepRecord.getInstance(ctx).reset(ctx);
    }

    private Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sm).addSensor(sensor);
        return sensor;
    }

    static SensorEvent event(Sensor sensor, long millis, float... values) {
        // SensorEvent timestamps are in nanoseconds, so the millisecond argument is multiplied by
        // 1,000,000.
        return SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(millis * 1000000).setValues(values).build();
    }

    private String notification() {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 uses a custom content view, which is inflated here so its app-name
        // text can be read.
        return ((TextView) shadowOf(nm).getNotification(1).contentView.apply(ctx, null).findViewById(R.id.tvAppName)).getText().toString();
    }

    @Test
    public void playCountsStepCounterEvents() {
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        Robolectric.buildService(SensorService.class, new Intent().putExtra("action", "play")).create().startCommand(0, 1);
        shadowOf(sm).sendSensorEventToListeners(event(counter, 1000, 100));
        // Readings 100 then 110 are expected to count 10 steps, shown against the default goal as
        // "10 steps of 10000".
        shadowOf(sm).sendSensorEventToListeners(event(counter, 6000, 110));
        assertEquals(10, StepRecord.getInstance(ctx).getSteps());
        assertEquals("10 steps of 10000", notification());
    }

    @Test
    public void onStepUpdateGrowsRecordAndFilesPastDay() {
        AppSettings.setStepsUnit(ctx, "cm");
        AppSettings.setStepsSize(ctx, 70);
        StepRecord record = StepRecord.getInstance(ctx);
        long start = record.startTime;
        SensorService service = Robolectric.buildService(SensorService.class).create().get();
        // 20 steps with a 70 cm step size give 20 × 70 = 1400 cm of distance in the saved record.
        service.onStepUpdate(20, 9000);
        StepRecord stored = new StepRecord();
        stored.load(ctx);
        assertEquals(20, stored.steps);
        assertEquals(9000, stored.time);
        assertEquals(1400, stored.distance, 0.01);
        assertTrue(stored.calories > 0);
        assertEquals(AppUtils.getTodayStartMillis(), stored.date);
        assertEquals(start, stored.startTime);

        long yesterday = AppUtils.getDayStartMillis(AppUtils.addDays(new Date(), -1));
        // Backdating the record to yesterday makes the next update a day change: yesterday's 20
        // steps are filed in the database, and the record restarts today with 5.
        record.date = yesterday;
        service.onStepUpdate(5, 1000);
        StepRecord past = DatabaseHelper.getInstance(ctx).getStepsOnDate(yesterday);
        assertEquals(20, past.steps);
        assertEquals(1400, past.distance, 0.01);
        assertTrue(past.calories > 0);
        assertEquals(5, record.steps);
        assertEquals(AppUtils.getTodayStartMillis(), record.date);
        assertEquals("5 steps of 10000", notification());
    }

    @Test
    public void caloriesOfOneWalkAgreeInKilogramsAndPounds() {
        AppSettings.setStepsSize(ctx, 70);
        AppSettings.setStepsUnit(ctx, "cm");
        DatabaseHelper.getInstance(ctx).saveWeight(AppUtils.getTodayStartMillis(), 70);
        StepRecord walk = new StepRecord(1000, 0);
        walk.updateDistanceAndCalories(ctx);
        float kilograms = walk.calories;
        AppSettings.setStepsUnit(ctx, "ft");
        // 154 lb is about 70 kg (70 × 2.2046 ≈ 154.3), so with feet as the unit the calories must
        // match the kilogram result to within 0.5.
        DatabaseHelper.getInstance(ctx).saveWeight(AppUtils.getTodayStartMillis(), 154);
        walk.updateDistanceAndCalories(ctx);
        assertEquals(kilograms, walk.calories, 0.5f);
    }

    @Test
    public void stepServiceCreditsPendingStepsAtNextPlausibleDelta() {
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        StepService service = new StepService(ctx, (s, t) -> updates.add(s + "/" + t));
        service.start();
        // Counter readings 100, 103 and 105 at 0, 10000 and 12000 ms are expected to produce the
        // listener callbacks "3/0" and then "2/5000", written as steps/time.
        service.onSensorChanged(event(counter, 0, 100));
        service.onSensorChanged(event(counter, 10000, 103));
        service.onSensorChanged(event(counter, 12000, 105));
        assertEquals(List.of("3/0", "2/5000"), updates);
    }

    @Test
    public void accelerometerCountsStepsOverThresholdAtLeast13SamplesApart() {
        StepCounter counter = new StepCounter(ctx);
        counter.setStepListener((s, t) -> updates.add("" + s));
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        // 26 samples at z = 20 are expected to count exactly one step.
        for (int i = 0; i < 26; i++) {
            counter.onSensorChanged(event(acc, i, 0, 0, 20));
        }
        assertEquals(1, updates.size());
        // 13 samples at z = 13 add no step; the sample at 14 that follows adds the second one.
        for (int i = 0; i < 13; i++) {
            counter.onSensorChanged(event(acc, i, 0, 0, 13));
        }
        counter.onSensorChanged(event(acc, 0, 0, 0, 14));
        assertEquals(List.of("1", "1"), updates);
    }
}
