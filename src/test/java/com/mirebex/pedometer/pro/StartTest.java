/*
 * Checks what AppMainActivity does on launch: it shows the home fragment under the toolbar, starts
 * SensorService and asks for a profile. It also checks the daily tip dialog and that the back
 * button must be pressed twice to exit. setUp clears singletons, so no profile or settings are
 * carried over from another test.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mirebex.pedometer.pro.activity.AppMainActivity;
import com.mirebex.pedometer.pro.activity.HomeFragment;
import com.mirebex.pedometer.pro.activity.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void launcherOpensHomeUnderToolbarStartsServiceAndAsksForProfile() throws Exception {
        AppCompatActivity activity = (AppCompatActivity) Launch.startLauncher();
        assertEquals(activity.getString(R.string.title_home), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeFragment);
        assertEquals(SensorService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // No profile was stored, so the launch is expected to add the fragment tagged
        // "profilefragment".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("profilefragment"));
    }

    @Test
    public void tipOnceADayThenBackTwiceToExit() throws Exception {
        ActivityController<AppMainActivity> c = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity a = c.get();
        // After setup, the latest dialog is the tip dialog, showing the first entry of tips_arr.
        Dialog d = ShadowDialog.getLatestDialog();
        String tip = a.getResources().getStringArray(R.array.tips_arr)[0];
        assertEquals(a.getString(R.string.tips_title), ((TextView) d.findViewById(R.id.tvTitle)).getText());
        assertEquals(tip, ((TextView) d.findViewById(R.id.tvDtls)).getText().toString());
        d.findViewById(R.id.btnOk).performClick();
        assertFalse(d.isShowing());
        // The share button is clicked after the dialog has been dismissed; it opens a chooser
        // whose inner intent's text starts with the tip.
        d.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith(tip));
        // Pausing and resuming on the same day shows no new tip, so the latest dialog is still the
        // same one.
        c.pause().resume();
        assertEquals(d, ShadowDialog.getLatestDialog());

        a.onBackPressed();
        // The first back press only shows the exit toast.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // After two seconds pass, the exit window has closed, so the next press only shows the
        // toast again and does not finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // This press falls within the window opened by the press before it, so the activity
        // finishes.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
