/*
 * Starts SensorService on every broadcast, choosing the intent from AppUtils.isPedometerRunning.
 * When that returns true, the intent carries the extra action=play; otherwise it carries none.
 */
package com.mirebex.pedometer.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirebex.pedometer.pro.activity.SensorService;
import com.mirebex.pedometer.pro.util.AppUtils;

public class PowerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.isPedometerRunning(context)) {
            // The received intent is ignored, and only the running state decides which start
            // request is sent.
            Intent service = new Intent(context, SensorService.class)
                    .putExtra("action", "play");
            context.startService(service);
        } else {
            Intent service = new Intent(context, SensorService.class);
            context.startService(service);
        }
    }

}
