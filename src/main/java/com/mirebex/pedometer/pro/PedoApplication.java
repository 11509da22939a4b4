/*
 * Installs MultiDex before anything else runs, initializes app setup and logging on creation, and
 * lazily builds one analytics tracker that sendEvent reuses to send each category/action event
 * hit.
 */
package com.mirebex.pedometer.pro;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirebex.pedometer.pro.util.AppSetup;

public class PedoApplication extends Application  {

    private Tracker tracker;

    /**
     * Synchronized so that concurrent first calls create only one tracker; every later call
     * returns the cached instance.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("UA-00000000-0");
        }
        return tracker;
    }

    public void sendEvent(String category, String action) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        AppSetup.initApplication(this);
        AppSetup.initLogging();
    }


}
