/*
 * Logs "shutting down" when logging is enabled, then starts SensorService with an intent that has
 * no extras. The received intent's contents are not read, so each broadcast yields one start
 * request.
 */
package com.mirebex.pedometer.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirebex.pedometer.pro.activity.SensorService;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.Logger;

public class ShutdownRecevier extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if(AppUtils.loggingEnabled)
            Logger.log("shutting down");

        Intent service = new Intent(context, SensorService.class);
        context.startService(service);
    }
}
