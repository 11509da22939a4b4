/*
 * Mutable box for one String, null until setValue is called.
 */
package com.mirebex.pedometer.pro.model;

public class StringHolder {
    private String value;

    public StringHolder() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
