/*
 * Turns each accelerometer event into an acceleration magnitude per filter column, can smooth it,
 * and flags a step when the magnitude passes a fixed threshold. After a step, detection waits a
 * set number of samples before the next one. The caller sets the event first, then calls
 * computeMagnitude, smooth and isStep for it.
 */
package com.mirebex.pedometer.pro.sensor;

import android.hardware.SensorEvent;

import java.util.Date;

public class AccelerationFilter {

  private static final String TAG = AccelerationFilter.class.getSimpleName();
  private static AccelerationFilter instance = null;
  private static double threshold = 13.5;
  private int sinceLastStep = 0;
  private SensorEvent event;
  public boolean stepReady = true;

  private double[] filtered = new double[FilterType.COUNT];
  private double[] previousFiltered = new double[FilterType.COUNT];
  private double[] gravity = new double[3];
  private double[] linear = new double[3];
  private SensorSample[] samples = new SensorSample[3];

  public static AccelerationFilter getInstance(){
    if (instance == null){
      return new AccelerationFilter();
    }
    else{
      return instance;
    }
  }

  public double computeMagnitude(int column) {
    //computing magnitude
    linear[0] = event.values[0] - gravity[0];
    linear[1] = event.values[1] - gravity[1];
    linear[2] = event.values[2] - gravity[2];


    // gravity is never written in this class, so this is the magnitude of the raw reading with
    // gravity included.
    filtered[column] = Math.sqrt(linear[0] * linear[0] + linear[1] * linear[1] + linear[2] * linear[2]);


    
    return filtered[column];
  }

  public void setEvent(SensorEvent event){ this.event = event;}

  public double smooth(int column) {
    final double alpha = 0.1;


    // Weights the new value by 0.1 and the previous smoothed value by 0.9; e.g. a previous value
    // of 10 and a new value of 20 give 11.
    filtered[column] = (alpha * filtered[column]) + (1.0 - alpha) * previousFiltered[column];
    previousFiltered[column] = filtered[column];
    return filtered[column];
  }

  public long getTimestampMillis() {
    long systemTime = event.timestamp;
    long millis = new Date().getTime();
    // Maps the event's nanosecond timestamp to wall-clock milliseconds through its offset from
    // System.nanoTime; an event 5 ms old gives the current time minus 5.
    return millis + (systemTime - System.nanoTime()) / 1000000l;
  }

  public boolean isStep(int column)
  {
    boolean isStep = true;
    // After a step the next twelve calls only count, and the thirteenth call re-arms detection, so
    // steps are at least 13 samples apart.
    if (sinceLastStep == 12){
      sinceLastStep = 0;
      if (!stepReady){
        stepReady = true;
      }
    }
    if( (filtered[column] > threshold) && stepReady)
    {
      sinceLastStep = 0;
      stepReady = false;
    }
    else {
      sinceLastStep++;
      isStep = false;
    }
    return isStep;
  }
}
