package com.mirebex.pedometer.pro.model;

/**
 * Weight entry dated in epoch milliseconds, whose value is a whole number.
 */
public class WeightRecord {
    public int id;
    public long date;
    public int value;

    public WeightRecord() {

    }

    public float getValue() {
        return value;
    }

    public String getValueText() {
        return "" + value;
    }
}
