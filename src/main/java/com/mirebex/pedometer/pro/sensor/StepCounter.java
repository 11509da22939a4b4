/*
 * Counts steps from the accelerometer. Each reading goes through an AccelerationFilter, where the
 * unsmoothed magnitude in column 1 is tested against the step threshold. Each detected step goes
 * to countStep, which times it and reports one step with its duration to the StepCallback. start
 * resets the counters and registers the listener at game rate, stop unregisters it, and no step is
 * counted unless a callback was set.
 */
package com.mirebex.pedometer.pro.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.mirebex.pedometer.pro.service.StepCallback;

/**
 * Use the device accelerometer to count the user's steps.
 */
public class StepCounter implements  SensorEventListener {

    /**
     * An instance of the SensorManager Service used to access the device motion sensors.
     */
    private SensorManager sensorManager;
    private Context context;
    private AccelerationFilter filter;
    private final static String TAG = StepCounter.class.getSimpleName();
    private StepCallback stepListener;
    private double[] filtered = new double[FilterType.COUNT];

    private long lastTimestamp;
    private long sampleIndex;
    private boolean firstSample;
    /**
     * Steps whose duration could not be measured; they wait to borrow the duration of the next
     * valid step.
     */
    private int pendingSteps;
    private long stepTime;
    private android.hardware.Sensor accelerometer;
    private long interval;

    public StepCounter(Context context){

        this.filter = AccelerationFilter.getInstance();
        this.context = context;
        initSensor();
        resetCounters();
    }

    /**
     * Forwards counts only when a callback is set; otherwise the steps are dropped.
     */
    private void reportSteps(long stepsCount, long stepsTime){
        if (stepListener != null){
            System.out.println("handleStepsCount(long stepsCount, long stepsTime) " + stepsTime);
            stepListener.onStepUpdate(stepsCount, stepsTime);
        }
    }

    private void initSensor(){
        // get sensorManager and initialise sensor listeners
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer =  sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


        if (accelerometer == null) {
            Log.e("sensor error", "get accelerometer failed!");
        }
    }

    /**
     * sampleIndex is not reset here, so it keeps growing across start and stop.
     */
    private void resetCounters(){
        firstSample = true;
        lastTimestamp = 0;
        this.pendingSteps = 0;
    }
    private void resetInterval() {
        this.interval = 0;
        this.stepTime = 0;
    }

    public void start(){
        resetCounters();
        boolean sensorRegistration = sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        if (!sensorRegistration){
            Log.d(TAG, "The sensor is not supported and unsuccessfully enabled.");
        }
    }

    public void setStepListener(StepCallback stepListener){
        this.stepListener = stepListener;
    }

    public void stop(){
        sensorManager.unregisterListener(this, accelerometer);
    }

    public void countStep(){
        // each detected step advances the sample index by one
        long timestamp = sampleIndex + 1;
        long sampleTimestamp = System.currentTimeMillis();

        // The first step after a reset only sets the reference time and reports nothing.
        if (firstSample) {
            sampleIndex = timestamp;
            lastTimestamp = sampleTimestamp;
            firstSample = false;
        } else {
            // timestamp is always sampleIndex + 1, so this branch always runs and interval is
            // always 1.
            if (timestamp > sampleIndex) {
                interval = timestamp - sampleIndex;
                long intervalTime = sampleTimestamp - lastTimestamp;
                // steps with no elapsed time or slower than 1.5 s each are kept pending;
                // their time is added later using the next valid step duration
                if (intervalTime <= 0 || intervalTime > interval * 1500) {
                    pendingSteps += interval;
                } else {
                    stepTime += intervalTime;
                    if (pendingSteps > 0) {
                        // Each pending step gets the per-step time of this valid step. For steps
                        // at 0, 2000 and 2600 ms, the second is pending and reports 1 step with 0
                        // ms; the third adds 600 + 600 and reports 1 step with 1200 ms.
                        stepTime += intervalTime / interval * pendingSteps;
                        pendingSteps = 0;
                    }
                }
                lastTimestamp = sampleTimestamp;
            }
            if (interval > 0) {
                reportSteps(interval, stepTime);
                // interval and stepTime are cleared after each report, so every report carries
                // only the time since the previous one.
                resetInterval();
                sampleIndex = timestamp;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        filter.setEvent(sensorEvent);
        long time = filter.getTimestampMillis();

        // Column 0 receives the magnitude and then its smoothed value, while step detection tests
        // column 1, the unsmoothed magnitude.
        filtered[0] = filter.computeMagnitude(0);
        filtered[0] = filter.smooth(0);

        filtered[1] = filter.computeMagnitude(1);
        if (filter.isStep(1)){
            // Because of this check, steps detected while no callback is set are neither timed nor
            // counted.
            if (stepListener != null){
                countStep();
            }
        }
    }
}
