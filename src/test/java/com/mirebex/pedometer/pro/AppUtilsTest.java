/*
 * Unit tests for three AppUtils helpers: the goal index for a step count, the chart's upper bound
 * and the duration text.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.assertEquals;

import com.mirebex.pedometer.pro.util.AppUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Hashtable;

public class AppUtilsTest {

    /**
     * Puts each value in its own row under the B_TIME key, the form getChartMax reads, so a test
     * can list plain values.
     */
    private static float chartMax(float... values) {
        ArrayList<Hashtable<String, String>> rows = new ArrayList<>();
        for (float v : values) {
            Hashtable row = new Hashtable();
            row.put("B_TIME", v);
            rows.add(row);
        }
        return AppUtils.getChartMax(rows);
    }

    @Test
    public void goalIndexIsTheHighestThresholdReached() {
        // 1999 and 2000 pin the edge of the first threshold; below it the index is -1.
        assertEquals(-1, AppUtils.findGoalIndex(1999));
        assertEquals(0, AppUtils.findGoalIndex(2000));
        assertEquals(1, AppUtils.findGoalIndex(7999));
        assertEquals(7, AppUtils.findGoalIndex(45000));
    }

    @Test
    public void chartMaxRoundsUpAtTheLeadingDigit() {
        assertEquals(400f, chartMax(120f, 347.5f), 0f);
        assertEquals(20000f, chartMax(12345f, 0f), 0f);
        assertEquals(80f, chartMax(7f), 0f);
    }

    @Test
    public void durationShowsHoursOnlyWhenThereAreAny() {
        // 3725 s is 1 h 2 min 5 s; 125 s has no hours, so only minutes and seconds appear.
        assertEquals("01:02:05", AppUtils.formatDuration(3725));
        assertEquals("02:05", AppUtils.formatDuration(125));
    }
}
