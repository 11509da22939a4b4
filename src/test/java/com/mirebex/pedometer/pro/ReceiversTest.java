/*
 * Checks that system broadcasts reach the app's receivers, which start SensorService, and that the
 * intent's "action" extra and the steps counted after boot depend on the saved pedometer state.
 * The started helper sends a broadcast, runs the main looper so the receiver executes, and takes
 * the next started-service intent. stepsAfterBoot builds the service from that intent and feeds it
 * step-counter events. The order of calls matters: savePedometerState is called between two
 * identical checks, so the same broadcast is expected to produce a different result the second
 * time.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.mirebex.pedometer.pro.activity.SensorService;
import com.mirebex.pedometer.pro.model.StepRecord;
import com.mirebex.pedometer.pro.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static Intent started(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        // The broadcast is handled on the main looper, so without this idle the receiver would not
        // yet have run and getNextStartedService would find no intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void manifestBroadcastsStartServicePlayingWhenRunning() {
        Application app = RuntimeEnvironment.getApplication();
        // The pedometer state has not been saved as running yet, so each of these four broadcasts
        // is expected to start the service with no "action" extra.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, Intent.ACTION_POWER_CONNECTED, Intent.ACTION_SHUTDOWN}) {
            assertNull(started(app, action).getStringExtra("action"));
        }
        AppUtils.savePedometerState(app, true);
        // Once the state is saved as running, the power-disconnected broadcast starts the service
        // with "play".
        assertEquals("play", started(app, Intent.ACTION_POWER_DISCONNECTED).getStringExtra("action"));
    }

    /**
     * Delivers BOOT_COMPLETED, runs the service it started and feeds the step-counter sensor 15
     * steps; returns the running record's steps.
     */
    private static int stepsAfterBoot(Application app) {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, delivering the
        // intent that the boot broadcast produced.
        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class, started(app, Intent.ACTION_BOOT_COMPLETED)).create().startCommand(0, 1);
        for (int total : new int[]{100, 115}) {
            // Counter readings 100 then 115, at 10000 and 11500 ms, differ by 15, which is the
            // step count the second boot call expects.
            shadowOf(sm).sendSensorEventToListeners(StepCountingTest.event(counter, total * 100, total));
        }
        service.destroy();
        return StepRecord.getInstance(app).getSteps();
    }

    @Test
    public void bootResumesCountingOnlyWhenPedometerRuns() {
        // Clears static singletons kept from earlier tests, so StepRecord starts from this test's
        // fresh storage.
        Singletons.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The device feature and the sensor are both registered so the service can find a step
        // counter and listen to it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // With the pedometer not saved as running, boot leaves the count at 0; after saving it as
        // running, the same sequence yields 15.
        assertEquals(0, stepsAfterBoot(app));
        AppUtils.savePedometerState(app, true);
        assertEquals(15, stepsAfterBoot(app));
    }
}
