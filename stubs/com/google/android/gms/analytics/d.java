// Stands in for Google Analytics' hit builders; d.a builds an event hit as a Map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

    public static class a {

        private final Map<String, String> hit = new HashMap<>();

        public a a(String category) {
            hit.put("&ec", category);
            return this;
        }

        public a b(String action) {
            hit.put("&ea", action);
            return this;
        }

        public Map<String, String> a() {
            return hit;
        }
    }
}
