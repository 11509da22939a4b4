// Stands in for its maker's variant of the EazeGraph line chart: a plain view drawing each series
// as a line scaled so a value of b_3 reaches the top, with each point's label under it.
package com.eazegraph.lib.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eazegraph.lib.b.g;
import com.eazegraph.lib.b.h;

import java.util.ArrayList;
import java.util.List;

public class ValueLineChart extends View {

    public float b_3;

    private final List<h> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ValueLineChart(Context context) {
        this(context, null);
    }

    public ValueLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void g() {
        series.clear();
    }

    public void a(h s) {
        series.add(s);
    }

    public void c() {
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
        float max = b_3 > 0 ? b_3 : 1;
        for (h s : series) {
            List<g> points = s.getPoints();
            paint.setColor(s.getColor());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < points.size(); i++) {
                g p = points.get(i);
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
