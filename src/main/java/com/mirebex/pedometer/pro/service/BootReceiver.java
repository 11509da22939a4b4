/*
 * Logs "booted" when AppUtils logging is enabled, then starts SensorService with an intent that
 * carries no extras. The incoming broadcast is not inspected, so each delivery triggers one
 * identical start request.
 */
package com.mirebex.pedometer.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirebex.pedometer.pro.activity.SensorService;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.Logger;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.loggingEnabled) {
            Logger.log("booted");
        }
        Intent service = new Intent(context, SensorService.class);
        context.startService(service);
    }

}
