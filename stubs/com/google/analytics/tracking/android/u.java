/*
 * Stand-in for the Google Analytics v3 SDK's GoogleAnalytics entry (no analytics network here):
 * the app-wide opt-out and the trackers.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class u {
    private static final u instance = new u();

    /** While set, trackers send nothing. */
    static boolean optOut;

    public static u a(Context context) {
        return instance;
    }

    public void a(boolean optOut) {
        u.optOut = optOut;
    }

    public boolean c() {
        return optOut;
    }

    public ak a(String trackingId, String name) {
        // This stub ignores both arguments and makes a new tracker each call, unlike the SDK,
        // which reuses trackers.
        return new l();
    }
}
