package com.mirebex.pedometer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mirebex.pedometer.pro.activity.SensorService;
import com.mirebex.pedometer.pro.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static Intent started(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void manifestBroadcastsStartServicePlayingWhenRunning() {
        Application app = RuntimeEnvironment.getApplication();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, Intent.ACTION_POWER_CONNECTED, Intent.ACTION_SHUTDOWN}) {
            assertNull(started(app, action).getStringExtra("action"));
        }
        AppUtils.savePedometerState(app, true);
        assertEquals("play", started(app, Intent.ACTION_POWER_DISCONNECTED).getStringExtra("action"));
    }
}
