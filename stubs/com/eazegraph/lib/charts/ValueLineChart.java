// Stands in for its maker's variant of the EazeGraph line chart: a plain view drawing each series
// as a line scaled so a value of maxValue reaches the top, with each point's label under it.
package com.eazegraph.lib.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eazegraph.lib.models.ValueLinePoint;
import com.eazegraph.lib.models.ValueLineSeries;

import java.util.ArrayList;
import java.util.List;

public class ValueLineChart extends View {

    public float maxValue;

    private final List<ValueLineSeries> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ValueLineChart(Context context) {
        this(context, null);
    }

    public ValueLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearChart() {
        series.clear();
    }

    public void addSeries(ValueLineSeries s) {
        series.add(s);
    }

    /**
     * Unlike EazeGraph, where this plays the chart's animation, this stub animates nothing; it
     * only asks for a redraw, so the lines appear at once.
     */
    public void startAnimation() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * dp);
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float top = getPaddingTop() + 2 * dp;
        float labelY = getHeight() - getPaddingBottom() - 4 * dp;
        float bottom = labelY - 18 * dp;
        float max = maxValue > 0 ? maxValue : 1;
        for (ValueLineSeries s : series) {
            List<ValueLinePoint> points = s.getPoints();
            paint.setColor(s.getColor());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < points.size(); i++) {
                ValueLinePoint p = points.get(i);
                float x = left + width * (i + 0.5f) / points.size();
                float y = bottom - (bottom - top) * p.getValue() / max;
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                canvas.drawText(p.getLabel(), x, labelY, paint);
                lastX = x;
                lastY = y;
            }
        }
    }
}
