// Stands in for Google Analytics' entry point: hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class c {

    public static c a(Context context) {
        return new c();
    }

    public f a(String trackingId) {
        return new f();
    }
}
