package com.mirebex.pedometer.pro;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.f;
import com.mirebex.pedometer.pro.util.AppSetup;

public class PedoApplication extends Application  {

    private f tracker;

    /**
     * Lazily creates one tracker per process on first use; synchronized so concurrent first
     * callers do not create two.
     */
    public synchronized f getTracker() {
        if (tracker == null) {
            c analytics = c.a(this);
            tracker = analytics.a("UA-00000000-0");
        }
        return tracker;
    }

    public void sendEvent(String category, String action) {
        getTracker().a(new d.a().a(category).b(action).a());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before the support library call that follows can use
        // it.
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
