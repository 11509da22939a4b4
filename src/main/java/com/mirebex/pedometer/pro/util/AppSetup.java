/*
 * Empty hooks for setting up crash reporting, logging, analytics, ads, the application, activities
 * and the core, plus event logging and state restore. Every method has an empty body, so a call
 * returns at once with no effect and keeps no state. No call order is required.
 */
package com.mirebex.pedometer.pro.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 *
 * Hooks for configuring the application core.
 *
 */
public class AppSetup {

    public static void initCrashReporting(){

    }

    public static void initLogging(){

    }

    public static void initAnalytics(){

    }

    public static void initAds(){

    }

    public static void logEvent(String eventType, int item_id, Context context){

    }

    /**
     * The Bundle and the AppCompatActivity argument are both ignored, so passing null for either has no effect.
     */
    public static void restoreState(Bundle savedInstanceState, AppCompatActivity currentActivity){

    }

    public static void initContext(Context applicationContext){

    }

    public static void initApplication(Application application){

    }

    public static void initActivity(Activity activity){

    }

    public static void initCore(){

    }


}
