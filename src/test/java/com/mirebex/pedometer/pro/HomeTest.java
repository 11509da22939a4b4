/*
 * Robolectric tests of the Home section, its play/pause button, the step notification and the
 * sessions list, all against the shared running StepRecord and DatabaseHelper. walk() sets the
 * running record's steps directly instead of feeding the sensor. notification() and shown()
 * inflate the notification's content view so its buttons can be clicked and its texts read. The
 * tests check that Home adds the running record to today's saved sessions and that a pause files a
 * session under the record's own day. They also check that the notification toggles with or
 * without Home shown, and that passing a goal marks a reward.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mirebex.pedometer.pro.activity.AppMainActivity;
import com.mirebex.pedometer.pro.activity.RewardsFragment;
import com.mirebex.pedometer.pro.activity.SensorService;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.StepRecord;
import com.mirebex.pedometer.pro.model.UserProfile;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.PreferenceHelper;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Singletons.reset();
        DatabaseHelper.getInstance(ctx).insertUser(new UserProfile("Male", "70", "kg"));
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        // Idles the main looper so the work the click posted has run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void walk(int steps) {
        // Only the running record changes; nothing is written to the database.
        StepRecord.getInstance(ctx).steps = steps;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View notification() {
        // Posts the step notification under id 1, the id shown() reads back.
        AppUtils.showStepNotification(ctx, 1);
        return shown();
    }

    private View shown() {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // apply inflates the notification's RemoteViews into real views, so their texts can be
        // read and their buttons clicked.
        return shadowOf(nm).getNotification(1).contentView.apply(ctx, null);
    }

    /**
     * Hands the running service each start that the app asked for, as the system does.
     */
    private void deliver(ServiceController<SensorService> service) {
        // Each requested start reaches onStartCommand of the one service the test built, in the
        // order the starts were asked for.
        for (Intent i; (i = shadowOf(ctx).getNextStartedService()) != null; ) {
            service.withIntent(i).startCommand(0, 1);
        }
    }

    private String lastAction() {
        String action = null;
        for (Intent i; (i = shadowOf(ctx).getNextStartedService()) != null; ) {
            // Starts without an action extra, such as the updateNotificationState request from
            // updateStats, keep the last action found; the queue is emptied either way.
            action = i.hasExtra("action") ? i.getStringExtra("action") : action;
        }
        return action;
    }

    @Test
    public void opensWithTodaysTotal() throws Exception {
        // 300 saved steps plus 200 in the running record give the 500 the summary shows.
        DatabaseHelper.getInstance(ctx).insertStepRecord(AppUtils.getTodayStartMillis(), new StepRecord(300, 0));
        walk(200);
        Activity activity = Launch.startLauncher();
        assertEquals("500 steps of 10000", text(activity.getWindow().getDecorView(), R.id.tvSteps));
    }

    @Test
    public void playPauseWritesSessionThatListAndNotificationShowAndDeleteRemoves() throws Exception {
        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class).create();
        View home = Launch.startLauncher().getWindow().getDecorView();
        click(home, R.id.btnPlayPause);
        assertTrue(AppUtils.isPedometerRunning(ctx));
        walk(120);
        click(home, R.id.btnPlayPause);
        assertFalse(AppUtils.isPedometerRunning(ctx));
        RecyclerView list = home.findViewById(R.id.sessionsList);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("120 steps of 10000", text(notification(), R.id.tvAppName));
        View row = list.getChildAt(0);
        assertTrue(text(row, R.id.session_label).startsWith("120 "));
        click(row, R.id.sessionDeleteIcon);
        // Choosing btnManually in the delete dialog keeps the row; choosing btnSensor below
        // removes it.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnManually);
        assertEquals(1, list.getAdapter().getItemCount());
        SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getReadableDatabase();
        click(row, R.id.sessionDeleteIcon);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnSensor);
        assertEquals(0, list.getAdapter().getItemCount());
        // The shared database connection must stay open after the delete.
        assertTrue(db.isOpen());
        // The notification is read only after the queued starts reach the service, and by then it
        // shows 0 steps.
        deliver(service);
        assertEquals("0 steps of 10000", text(shown(), R.id.tvAppName));
    }

    @Test
    public void notificationButtonTogglesWithAndWithoutHome() throws Exception {
        // No activity has been launched, so this toggle runs without Home and asks the service to
        // play.
        click(notification(), R.id.btnPlayPause);
        assertTrue(AppUtils.isPedometerRunning(ctx));
        assertEquals("play", lastAction());
        View home = Launch.startLauncher().getWindow().getDecorView();
        walk(50);
        // Home is now resumed, so the pause also updates its button and its session list.
        click(notification(), R.id.btnPlayPause);
        assertFalse(AppUtils.isPedometerRunning(ctx));
        assertEquals("Play", text(home, R.id.btnPlayPause));
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.sessionsList)).getAdapter().getItemCount());
        assertEquals("pause", lastAction());
    }

    @Test
    public void homeResumedAfterNotificationTogglesShowsThem() {
        ActivityController<AppMainActivity> app = Robolectric.buildActivity(AppMainActivity.class).setup();
        View home = app.get().getWindow().getDecorView();
        // With Home stopped, the notification toggles cannot reach it; the checks show that
        // onResume catches up.
        app.pause().stop();
        click(notification(), R.id.btnPlayPause);
        app.restart().resume();
        assertEquals("Pause", text(home, R.id.btnPlayPause));
        app.pause().stop();
        walk(20);
        click(notification(), R.id.btnPlayPause);
        app.restart().resume();
        assertEquals("Play", text(home, R.id.btnPlayPause));
        assertEquals("20 steps of 10000", text(home, R.id.tvSteps));
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.sessionsList)).getAdapter().getItemCount());
    }

    @Test
    public void pauseFilesRunningRecordUnderItsOwnDay() {
        click(notification(), R.id.btnPlayPause);
        long yesterday = AppUtils.getDayStartMillis(AppUtils.addDays(new Date(), -1));
        // Backdating the running record makes the pause file its 22 steps under yesterday, leaving
        // today at 0.
        StepRecord.getInstance(ctx).date = yesterday;
        walk(22);
        click(notification(), R.id.btnPlayPause);
        assertEquals(22, DatabaseHelper.getInstance(ctx).getStepsOnDate(yesterday).steps);
        assertEquals(0, DatabaseHelper.getInstance(ctx).getStepsOnDate(AppUtils.getTodayStartMillis()).steps);
    }

    @Test
    public void sessionPassingGoalMarksReward() throws Exception {
        AppCompatActivity activity = (AppCompatActivity) Launch.startLauncher();
        View home = activity.getWindow().getDecorView();
        click(home, R.id.btnPlayPause);
        walk(2500);
        // The pause's reward check marks reward 0 won, keeps reward 1 unwon, stores 0 as the last
        // win and switches the section to RewardsFragment.
        click(home, R.id.btnPlayPause);
        assertTrue(PreferenceHelper.isRewardWon(ctx, 0));
        assertFalse(PreferenceHelper.isRewardWon(ctx, 1));
        assertEquals(0, PreferenceHelper.getDefaultInt(ctx, "last_reward_won"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof RewardsFragment);
    }
}
