/*
 * Stand-in for the Google Analytics v3 SDK's hit builder (no analytics network here).
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class z {
    private final Map<String, String> hit = new HashMap<>();

    /** An app view. */
    public static z b() {
        z builder = new z();
        builder.hit.put("&t", "appview");
        return builder;
    }

    /** An event; null parts are left out. */
    public static z a(String category, String action, String label, Long value) {
        z builder = new z();
        builder.hit.put("&t", "event");
        builder.put("&ec", category);
        builder.put("&ea", action);
        builder.put("&el", label);
        builder.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    private void put(String key, String value) {
        if (value != null) {
            hit.put(key, value);
        }
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
