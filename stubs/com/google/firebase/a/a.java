// Stands in for Firebase Analytics: a plain instance that sends nothing.
package com.google.firebase.a;

import android.content.Context;

public class a {

    public static a a(Context context) {
        return new a();
    }
}
