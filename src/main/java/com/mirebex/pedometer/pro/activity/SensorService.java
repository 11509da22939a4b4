/*
 * Background service that counts steps, using StepService when the device has a step sensor and
 * StepCounter otherwise; both report to onStepUpdate. Each update is added to the persisted record
 * for the current day, and when the day has changed, the previous day's record is first archived
 * in the database. The update then goes to an optional StepListener and refreshes the
 * notification. Start commands with the extra "action" set to "play" or "pause" switch counting on
 * or off, and clients bind through LocalBinder to reach setStepListener. A screen receiver holds a
 * wake lock while the screen is off if the keep-status setting is on.
 */
package com.mirebex.pedometer.pro.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.mirebex.pedometer.pro.model.AppSettings;
import com.mirebex.pedometer.pro.model.StepRecord;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.sensor.AccelerationFilter;
import com.mirebex.pedometer.pro.sensor.StepCounter;
import com.mirebex.pedometer.pro.service.StepCallback;
import com.mirebex.pedometer.pro.service.StepService;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.Logger;

import java.util.Date;

public class SensorService extends Service implements StepCallback {
    private final AccelerationFilter accelerationFilter = AccelerationFilter.getInstance();
    private long lastUpdateTime;

    // step counter
    public StepService stepService;
    private StepCounter stepCounter;


    // screen state receiver
    private ScreenStateReceiver screenReceiver;
    private PowerManager.WakeLock wakeLock;


    /**
     * Creates only the backend that matches hasStepSensor; the other field stays null.
     */
    private void initStepTracking() {
        if (AppUtils.hasStepSensor(this)) {
            stepService = new StepService(this, this);
        } else {
            stepCounter = new StepCounter(this);
            stepCounter.setStepListener(this);
        }
    }

    /**
     * true starts counting and false stops it; the matching backend is created on demand if it is
     * still null.
     */
    private void setTracking(boolean action) {
        if (AppUtils.hasStepSensor(this)) {
            if (stepService == null) {
                initStepTracking();
            }
            if (action) {
                stepService.start();
            } else {
                stepService.stop();
            }
        } else {
            if (stepCounter == null) {
                initStepTracking();
            }
            if (action) {
                stepCounter.start();
            } else {
                stepCounter.stop();
            }

        }
    }

    private void updateNotification() {
        AppUtils.showStepNotification(this, 1);
    }

    private void registerScreenReceiver() {
        // register receiver that handles screen on and screen off logic
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new ScreenStateReceiver();
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onStepUpdate(long stepCount, long activeTimeMillis) {
        // Both values are cast to int, so a count or time above Integer.MAX_VALUE wraps.
        StepRecord stepRecord = new StepRecord((int)stepCount, (int) activeTimeMillis);
        // Distance and calories are computed for this increment alone, before it is added to the
        // day's total.
        stepRecord.updateDistanceAndCalories(this);
        StepRecord todayRecord = StepRecord.getInstance(this);
        // A new day has started: archive the stored day before adding steps
        if (AppUtils.getTodayStartMillis() > AppUtils.getDayStartMillis(new Date(todayRecord.date))) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
            // Example: if the stored record is dated yesterday at 23:50, its day start is
            // yesterday at 00:00, which is earlier than today's start. The record is archived
            // under yesterday at 00:00, reset and saved, and then the new increment starts today's
            // total.
            dbHelper.insertStepRecord(AppUtils.getDayStartMillis(new Date(todayRecord.date)), todayRecord);
            todayRecord.reset(this);
            todayRecord.save(this);
        }

        // Accumulates the increment into today's record and persists it.
        todayRecord.addAndSaveRecord(this, stepRecord);

        // The listener is optional and stays null until a client calls setStepListener.
        if (stepListener != null) {
            stepListener.onStep(todayRecord);
        }
        AppUtils.showStepNotification(this, 1);
        lastUpdateTime = System.currentTimeMillis();
    }

    private class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the screen-on and screen-off actions are registered for this receiver, so only
            // these two cases arrive.
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    // Release happens only when the lock is held, because releasing an unheld wake
                    // lock throws.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                        Log.i("CoreService", "lock release");
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // The CPU is kept awake after screen-off only when the keep-status setting is
                    // on.
                    if (AppSettings.getInstance(SensorService.this).isKeepStatus()) {
                        wakeLock.acquire();
                        Log.i("CoreService", "lock acquire");
                    }
                    break;
            }
        }
    }

    private StepListener stepListener;

    public void setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    public interface StepListener {
        public void onStep(StepRecord stepRecord);
    }

    private  final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The wake lock is created before the screen receiver is registered, because the receiver
        // uses it.
        wakeLock = AppUtils.newWakeLock(this);
        updateNotification();
        registerScreenReceiver();
        initStepTracking();
        // Restarted while the pedometer runs (boot, update, alarm, sticky restart): count on.
        if (AppUtils.isPedometerRunning(this)) setTracking(true);

    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver, releases the wake lock if it is held, and stops whichever step
        // backend exists.
        super.onDestroy();
        if (AppUtils.loggingEnabled) Logger.log("SensorListener onDestroy");
        // unregister the receiver
        unregisterReceiver(screenReceiver);


        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (stepService!=null){
            stepService.stop();
        }

        if (stepCounter!=null){
            stepCounter.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered on a sticky restart, or any other action value leaves
        // tracking as it is.
        if (intent != null && "play".equals(intent.getStringExtra("action"))) {
            setTracking(true);
        } else if (intent != null && "pause".equals(intent.getStringExtra("action"))) {
            setTracking(false);
        }


        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // Every start command schedules a one-shot alarm an hour ahead; request code 2 with
        // FLAG_UPDATE_CURRENT replaces an earlier alarm instead of stacking them.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, PendingIntent.getService(this.getApplicationContext(), 2, new Intent(this, SensorService.class), PendingIntent.FLAG_UPDATE_CURRENT));

        // The extra forces a notification refresh on top of the one onStepUpdate does on each
        // step.
        if (intent != null && intent.getBooleanExtra("updateNotificationState", false)) {
            updateNotification();
        }
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // resumes counting when the pedometer is marked running.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }


    public class LocalBinder extends Binder {
        /**
         * Package-private, so only code in this package can get the service instance from the
         * binder.
         */
        SensorService getService() {
            // Return this service so bound clients can call its public methods
            return SensorService.this;
        }
    }
}
