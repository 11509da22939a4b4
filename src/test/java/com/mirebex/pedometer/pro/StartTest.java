package com.mirebex.pedometer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;

import com.mirebex.pedometer.pro.activity.HomeFragment;
import com.mirebex.pedometer.pro.activity.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("profilefragment"));
    }
}
