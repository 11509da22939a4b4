// Stands in for Firebase Analytics: a plain instance that sends nothing. The served
// firebase-analytics needs play-services-basement 17, which the served Google Analytics 8.4.0
// cannot run beside.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
