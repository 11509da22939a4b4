// Stands in for Google Analytics' tracker: logs each hit and sends nothing.
package com.google.android.gms.analytics;

import com.mirebex.pedometer.pro.util.Logger;

import java.util.Map;

public class f {

    public void a(Map<String, String> hit) {
        Logger.log("Analytics hit " + hit);
    }
}
