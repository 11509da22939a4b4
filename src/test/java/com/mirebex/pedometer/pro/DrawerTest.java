/*
 * Robolectric tests of the main activity's navigation drawer and its menu. tap() clicks a drawer
 * row and returns whatever activity that click started. Section rows must give null, while the
 * share, store and intro rows give an intent. Store rows and the pro menu item are compared
 * against one shared link prefix.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirebex.pedometer.pro.activity.*;
import com.mirebex.pedometer.pro.model.StepRecord;
import com.mirebex.pedometer.pro.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.mirebex.";
    private AppCompatActivity a;

    @Before
    public void setUp() {
        Singletons.reset();
    }

    private RecyclerView list() {
        return a.findViewById(R.id.drawerList);
    }

    /**
     * The row must be laid out at that position, or findViewByPosition returns null; the down and
     * up touches land one pixel inside its corner.
     */
    private Intent tap(int pos) {
        View row = list().getLayoutManager().findViewByPosition(pos);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getX() + 1, row.getY() + 1, 0));
        }
        // Idling the main looper runs the click handling queued by the touches before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Share actions wrap their text in a chooser, so this checks the wrapper and returns the inner
     * intent's text.
     */
    private static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void itemsShowSectionsShareIntroAndStoreLinks() throws Exception {
        a = (AppCompatActivity) Launch.startLauncher();
        // Eight rows when no reward has been won; the second test shows nine after one.
        assertEquals(8, list().getAdapter().getItemCount());
        Class<?>[] sections = {HomeFragment.class, RewardsFragment.class, StatisticsFragment.class, SettingsFragment.class};
        int[] titles = {R.string.title_home, R.string.title_rewards, R.string.title_statics, R.string.title_settings};
        // Home comes last so its view is on screen for the tvSteps check further down.
        for (int i : new int[]{1, 2, 3, 0}) {
            assertNull(tap(i));
            assertTrue(sections[i].isInstance(a.getSupportFragmentManager().findFragmentById(R.id.container_body)));
            assertEquals(a.getString(titles[i]), a.getSupportActionBar().getTitle());
        }
        assertTrue(shared(tap(4)).endsWith(a.getString(R.string.app_link)));
        // Changing the running record and sending the updateUI broadcast must refresh the Home
        // totals. With no goal set, 40 steps read 40 steps of 10000.
        StepRecord.getInstance(a).steps = 40;
        a.sendBroadcast(new Intent("com.mirebex.pedometer.pro.updateUI"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40 steps of 10000", ((TextView) a.findViewById(R.id.tvSteps)).getText().toString());
        assertEquals(STORE + "iwalktoo.pro", tap(6).getDataString());
        assertEquals(STORE + "waterapp.app", tap(7).getDataString());
        // The intro row starts WelcomeActivity and finishes the main activity.
        assertEquals(WelcomeActivity.class.getName(), tap(5).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void rewardItemAfterAWinAndMenuSharePro() throws Exception {
        // A stored last_reward_won grows the drawer to nine rows, and the ninth row opens no
        // activity.
        PreferenceHelper.setDefaultInt(RuntimeEnvironment.getApplication(), "last_reward_won", 7);
        a = (AppCompatActivity) Launch.startLauncher();
        assertEquals(9, list().getAdapter().getItemCount());
        assertNull(tap(8));
        shadowOf(a).clickMenuItem(R.id.share);
        assertTrue(shared(shadowOf(a).getNextStartedActivity()).contains(a.getString(R.string.welcome_one_txt1)));
        shadowOf(a).clickMenuItem(R.id.pro);
        assertEquals(STORE + "iwalktoo.pro", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
