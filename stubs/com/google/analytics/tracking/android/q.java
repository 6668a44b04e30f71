/*
 * Stand-in for the Google Analytics v3 SDK's hit dispatcher (no analytics network here): hits are
 * recorded when sent, so a dispatch only counts.
 */
package com.google.analytics.tracking.android;

public class q {
    private static final q instance = new q();

    public int period;
    public int dispatches;

    public static q a() {
        return instance;
    }

    public void c() {
        dispatches++;
    }

    /** Seconds between automatic dispatches. */
    public void a(int period) {
        // This stub only stores the period and never dispatches on it, unlike the SDK, which
        // dispatches every period.
        this.period = period;
    }
}
