/*
 * Stand-in for the Google Analytics v3 SDK's usage log (no analytics network here): it keeps the
 * last event marked and whether a hit is being built by the tracker itself.
 */
package com.google.analytics.tracking.android;

public class t {
    public enum a {
        EASY_TRACKER_ACTIVITY_START, EASY_TRACKER_ACTIVITY_STOP
    }

    private static final t instance = new t();

    public a lastEvent;
    public boolean internal;

    public static t a() {
        return instance;
    }

    public void a(a event) {
        lastEvent = event;
    }

    public void a(boolean internal) {
        this.internal = internal;
    }
}
