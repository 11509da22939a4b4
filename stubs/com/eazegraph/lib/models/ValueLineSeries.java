// Stands in for a series of the EazeGraph line chart: a colour and its points.
package com.eazegraph.lib.models;

import java.util.ArrayList;
import java.util.List;

public class ValueLineSeries {

    private final List<ValueLinePoint> points = new ArrayList<>();
    private int color = 0xFF000000;

    public void setColor(int color) {
        this.color = color;
    }

    public void addPoint(ValueLinePoint point) {
        points.add(point);
    }

    public int getColor() {
        return color;
    }

    public List<ValueLinePoint> getPoints() {
        return points;
    }
}
