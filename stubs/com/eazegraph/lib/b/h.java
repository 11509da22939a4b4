// Stands in for a series of the EazeGraph line chart: a colour and its points.
package com.eazegraph.lib.b;

import java.util.ArrayList;
import java.util.List;

public class h {

    private final List<g> points = new ArrayList<>();
    private int color = 0xFF000000;

    public void a(int color) {
        this.color = color;
    }

    public void a(g point) {
        points.add(point);
    }

    public int getColor() {
        return color;
    }

    public List<g> getPoints() {
        return points;
    }
}
