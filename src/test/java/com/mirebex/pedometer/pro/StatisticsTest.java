/*
 * Checks the week chart in the statistics section: paging back and forward with the buttons and
 * with horizontal swipes, the subtitle that shows the week's dates, and the spinner that switches
 * to the distance chart. week builds the expected subtitle for a number of weeks back. check
 * optionally clicks a button, then compares the subtitle with that range. swipe sends a horizontal
 * gesture across the content body and then checks the subtitle.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.eazegraph.lib.charts.ValueLineChart;
import com.mirebex.pedometer.pro.activity.AppMainActivity;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.StepRecord;
import com.mirebex.pedometer.pro.model.UserProfile;
import com.mirebex.pedometer.pro.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private AppMainActivity a;

    private String week(int weeksBack) {
        SimpleDateFormat f = new SimpleDateFormat("MMM dd");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(AppUtils.getTodayStartMillis());
        // The range ends 6 days earlier for each week back and starts 6 days before its end; for
        // one week back that is today−12 to today−6, so consecutive ranges share their boundary
        // day.
        c.add(Calendar.DATE, -6 * weeksBack);
        String end = f.format(c.getTime());
        c.add(Calendar.DATE, -6);
        return f.format(c.getTime()) + " - " + end;
    }

    private void check(int id, int weeksBack) {
        // An id of 0 skips the click, which lets swipe reuse the subtitle check.
        if (id != 0) a.findViewById(id).performClick();
        assertEquals(week(weeksBack), ((TextView) a.findViewById(R.id.tvSubTitle)).getText().toString());
    }

    private void swipe(float fromX, float toX, int weeksBack) {
        View body = a.findViewById(R.id.layoutContentBody);
        // The gesture moves only along x at y 100; going from 50 to 300 (rightward) is expected to
        // page back one week, and from 300 to 50 to page forward again.
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 100, 0));
        check(0, weeksBack);
    }

    @Test
    public void weekChartPagesByButtonsAndSwipesAndSpinnerOpensOtherType() throws Exception {
        Singletons.reset();
        // the framework's clock (DateUtils.isToday) set to the one new Date() reads
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertUser(new UserProfile("Male", "70", "kg"));
        db.insertStepRecord(AppUtils.getTodayStartMillis(), new StepRecord(12345, 0));
        a = (AppMainActivity) Launch.startLauncher();
        a.showSection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ValueLineChart chart = a.findViewById(R.id.linechart);
        // Today's 12345 steps are in the current week's chart; one week back, the maximum is
        // expected to fall below that.
        assertTrue(chart.maxValue >= 12345);
        check(R.id.forward_button, 0);
        check(R.id.back_button, 1);
        assertTrue(chart.maxValue < 12345);
        check(R.id.forward_button, 0);
        swipe(50, 300, 1);
        swipe(300, 50, 0);
        ((Spinner) a.findViewById(R.id.spinnerChart)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.title_distance_statics), a.getSupportActionBar().getTitle());
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinnerChart)).getSelectedItemPosition());
    }
}
