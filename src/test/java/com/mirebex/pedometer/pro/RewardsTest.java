/*
 * Drives the rewards grid and AppMainActivity.checkRewards using step records written straight
 * into the database for today. setUp clears singletons, stores a user profile and launches through
 * the launcher, so every test starts with a profile present. walk stores today's steps, and the
 * tests then check what the grid shows, which rewards are marked won, and what happens to the
 * "pending_reward" preference. tap sends a down/up pair to a child's centre, so the item's own
 * click handling runs as it would for a finger.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirebex.pedometer.pro.activity.AppMainActivity;
import com.mirebex.pedometer.pro.activity.RewardsFragment;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.StepRecord;
import com.mirebex.pedometer.pro.model.UserProfile;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    private Context ctx;
    private AppMainActivity a;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        ctx = RuntimeEnvironment.getApplication();
        // The profile is stored before launch so the activity starts with a user already present.
        DatabaseHelper.getInstance(ctx).insertUser(new UserProfile("Male", "70", "kg"));
        a = (AppMainActivity) Launch.startLauncher();
    }

    private void walk(int steps) {
        // Writes a record of the given steps under today's start time, which is the day
        // checkRewards and the grid read.
        DatabaseHelper.getInstance(ctx).insertStepRecord(AppUtils.getTodayStartMillis(), new StepRecord(steps, 0));
    }

    private String days(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.tvDays)).getText().toString();
    }

    private void tap(RecyclerView rv, int i) {
        View c = rv.getChildAt(i);
        // getLeft and getTop are relative to the RecyclerView, so this point is the child's centre
        // in the coordinates the RecyclerView's touch dispatch expects.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down at the same point, so the pair reads as a tap
        // rather than a drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsRewardsSharesWonOneAndHandsPendingOverOnce() {
        walk(1500);
        // Reward 0 is marked won and reward 3 is left pending, so the grid has both a won item and
        // a pending hand-over to process.
        PreferenceHelper.setRewardWon(ctx, 0);
        PreferenceHelper.setDefaultInt(ctx, "pending_reward", 3);
        a.showSection(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        assertEquals(8, rv.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.reward_title1), ((TextView) rv.getChildAt(0).findViewById(R.id.tvTitle)).getText());
        assertEquals(a.getString(R.string.reward_belongs_text), days(rv, 0));
        // With 1500 steps walked today, the second item's label is expected to read "2500 "
        // followed by the days-left text.
        assertEquals("2500 " + a.getString(R.string.reward_days_left), days(rv, 1));
        // Showing the grid consumes the pending reward and sets the preference to -1, so it is
        // handed over once.
        assertEquals(-1, PreferenceHelper.getDefaultInt(ctx, "pending_reward"));
        tap(rv, 1);
        // Tapping a reward that has not been won starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The platform's rule for an app whose manifest targets 24 or higher: a file URI sent to
        // another app throws FileUriExposedException.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        if (ctx.getApplicationInfo().targetSdkVersion >= 24) {
            StrictMode.enableDeathOnFileUriExposure();
        }
        try {
            tap(rv, 0);
        } finally {
            StrictMode.setVmPolicy(policy);
        }
        // The share is wrapped in a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(a.getString(R.string.reward_belongs_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void checkRewardsMarksGoalsReachedTodayAndShowsRewards() {
        RecyclerView drawer = a.findViewById(R.id.drawerList);
        assertEquals(8, drawer.getAdapter().getItemCount());
        walk(1500);
        // 1500 steps do not win reward 0, and the pending reward stays at -1.
        a.checkRewards(new Date());
        assertFalse(PreferenceHelper.isRewardWon(ctx, 0));
        assertEquals(-1, PreferenceHelper.getDefaultInt(ctx, "pending_reward"));
        // Reward 4 is marked won in advance, before today's steps are raised to 7500.
        PreferenceHelper.setRewardWon(ctx, 4);
        walk(7500);
        a.checkRewards(new Date());
        assertTrue(PreferenceHelper.isRewardWon(ctx, 2));
        assertFalse(PreferenceHelper.isRewardWon(ctx, 3));
        // The assertions below fix the outcome at 7500 steps: reward 2 is won and reward 3 is not,
        // three rewards are counted, and reward 2 becomes both pending and last won.
        assertEquals(3, AppUtils.getRewardedCount(ctx));
        assertEquals(2, PreferenceHelper.getDefaultInt(ctx, "pending_reward"));
        assertEquals(2, PreferenceHelper.getDefaultInt(ctx, "last_reward_won"));
        // The drawer gains one item, going from 8 to 9, once a reward has been won.
        assertEquals(9, drawer.getAdapter().getItemCount());
        // The switch to RewardsFragment is a fragment transaction, which takes effect only after
        // the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof RewardsFragment);
        assertEquals(a.getString(R.string.title_rewards), a.getSupportActionBar().getTitle());
    }
}
