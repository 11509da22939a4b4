package com.mirebex.pedometer.pro.service;

/**
 * Receives step increments from StepCounter; it is never called with zero steps.
 */
public interface StepCallback {
    /**
     * @param steps            number of steps taken since the last callback
     * @param activeTimeMillis walking time in milliseconds attributed to these steps
     */
    void onStepUpdate(long steps, long activeTimeMillis);
}
