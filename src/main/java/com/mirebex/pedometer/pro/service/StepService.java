/*
 * Turns cumulative step-counter sensor readings into per-update step counts and walking time,
 * which it passes to a StepCallback. start registers the listener and arms a baseline reset, so
 * the first event only records the current total. Each later event that raises the count reports
 * the increase with the active time gathered since the last report, then clears both. stop
 * unregisters the listener.
 */
package com.mirebex.pedometer.pro.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.Logger;

public class StepService implements SensorEventListener {
    // Steps whose timing looked implausible; they are credited later with the average step time.
    private int pendingSteps;
    /**
     * Sensor total at the last reported update; each new delta is measured from it.
     */
    private long lastSteps;
    private long stepDelta;
    /**
     * Time in ms of the last event in which the count rose. Events without new steps leave it
     * unchanged, so their gap is added to the next delta.
     */
    private long lastTimestamp;
    /**
     * Walking ms gathered for the next callback; it is cleared together with stepDelta after each
     * report.
     */
    private long activeTime;

    private Context context;
    private StepCallback listener;
    /**
     * Set by start so that the first event only seeds lastSteps and lastTimestamp, rather than
     * reporting the whole since-reboot total as new steps.
     */
    private boolean firstSample;

    /**
     * @param listener the callback to send out steps to; may be null.
     */
    public StepService(Context context, StepCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    private void notifyListener(long steps, long activeTimeMillis) {
        if (listener != null) {
            listener.onStepUpdate(steps, activeTimeMillis);
        }
    }

    private void resetBaseline() {
        firstSample = true;
        pendingSteps = 0;
        lastTimestamp = 0;
    }

    private void resetCounters() {
        stepDelta = 0;
        activeTime = 0;
    }

    /**
     * Starts listening to the step counter sensor.
     */
    public void start() {

        SensorManager sm = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        try {
            // Clears any earlier registration of this listener before registering again; a failure
            // here is only logged.
            sm.unregisterListener(this);
        } catch (Exception e) {
            if (AppUtils.loggingEnabled) {
                Logger.logThrowable(e);
            }
            e.printStackTrace();
        }

        // A report latency of 0 asks for events without batching.
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                SensorManager.SENSOR_DELAY_NORMAL, 0);

        resetBaseline();
    }

    public void stop() {
        try {
            SensorManager sm = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
            sm.unregisterListener(this);
        } catch (Exception e) {
            if (AppUtils.loggingEnabled) {
                Logger.logThrowable(e);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (AppUtils.loggingEnabled) {
            Logger.log(sensor.getName() + " accuracy changed: " + accuracy);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Total steps counted by the sensor since reboot.
        int steps = (int) event.values[0];

        // Event timestamp in nanoseconds, converted to milliseconds.
        final long timestamp = event.timestamp / 1000000;
        if (firstSample) {
            lastSteps = steps;
            lastTimestamp = timestamp;
            firstSample = false;
        } else {
            if (steps > lastSteps) {
                stepDelta = steps - lastSteps;

                final long timeDelta = timestamp - lastTimestamp;
                // Count the time as walking only if it is at most 1.5 s per step.
                if (timeDelta > 0 && timeDelta <= stepDelta * 1500) {
                    activeTime += timeDelta;
                    if (pendingSteps > 0) {
                        // Pending steps are credited with this event's integer average step time.
                        // For example, 2000 / 4 = 500 ms, times 3 pending steps, adds 1500 ms.
                        activeTime += timeDelta / stepDelta * pendingSteps;
                        pendingSteps = 0;
                    }
                } else {
                    pendingSteps += stepDelta;
                }

                lastTimestamp = timestamp;
            }
            // stepDelta is nonzero only right after being set above, because resetCounters zeroes
            // it after each report. An event whose count did not rise therefore sends nothing.
            if (stepDelta > 0) {
                notifyListener(stepDelta, activeTime);
                resetCounters();
                lastSteps = steps;
            }
        }
    }
}
