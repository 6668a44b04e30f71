/*
 * Stand-in for the Google Analytics v3 SDK's tracker type (no analytics network here).
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public interface ak {
    /** Sets a field that every later hit carries. */
    void a(String key, String value);

    /** Sends a hit: the fields set so far, then the hit's own. */
    void a(Map<String, String> hit);
}
