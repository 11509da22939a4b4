package com.mirebex.pedometer.pro.model;

/**
 * Weight entry whose date column is read back as int and whose value is a whole number.
 */
public class WeightRecord {
    public int id;
    public int date;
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
