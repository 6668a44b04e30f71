/*
 * Stores itself as the static instance when the process creates it, then starts AnalyticsHelper,
 * applies its opt-out preference and starts the Flurry session with a FlurryReporter listener.
 */
package com.welvavik.moon.wallpaper;

import android.app.Application;

/**
 * Keeps the application instance for code that has no context of its own, and starts analytics
 * and the Flurry session.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from the calls below can already use getInstance.
        instance = this;

        AnalyticsHelper.initialize(this);
        AnalyticsHelper.applyOptOutPref(this);

        com.flurry.android.a.a(this, new FlurryReporter.SessionListener());
    }
}
