package com.mirebex.pedometer.pro;

import com.mirebex.pedometer.pro.activity.HomeFragment;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.AppSettings;
import com.mirebex.pedometer.pro.model.StepRecord;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * application and storage: the app's singletons are dropped before each test.
 */
public class Singletons {

    public static void reset() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(StepRecord.class, "instance", null);
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        HomeFragment.setInstance(null);
    }
}
