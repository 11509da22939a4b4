// Stands in for a point of the EazeGraph line chart: a label and a value.
package com.eazegraph.lib.models;

public class ValueLinePoint {

    private final String label;
    private final float value;

    public ValueLinePoint(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }
}
