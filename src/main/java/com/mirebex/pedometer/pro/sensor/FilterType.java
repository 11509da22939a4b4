package com.mirebex.pedometer.pro.sensor;

/**
 * Two filter channels; COUNT sizes the per-channel arrays, and LABELS names each channel.
 */
public enum FilterType {
  MAGNITUDE, MOV_AVERAGE;

  public final static int COUNT = values().length;

  public final static String LABELS[] = {"|V|", "\\u0394g"};
}
