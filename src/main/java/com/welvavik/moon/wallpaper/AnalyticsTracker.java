/*
 * Lazily created singleton that wraps the library tracker for this app, gated by two private
 * static flags. enabled must be true for init to build the tracker and for any send to happen.
 * dryRun also blocks screen sends. Sends do nothing while easyTracker is null, so init must run
 * first.
 */
package com.welvavik.moon.wallpaper;

import android.content.Context;

public final class AnalyticsTracker {

    private static final class TrackerHolder {
        public static final AnalyticsTracker instance = new AnalyticsTracker();
    }

    /**
     * Package-visible so AnalyticsHelper.handlePreferenceChange can pass opt-out to it; null until
     * init builds it.
     */
    com.google.analytics.tracking.android.u tracker;
    private com.google.analytics.tracking.android.ak easyTracker;
    private Context appContext;

    private static boolean enabled = false;

    private static boolean dryRun = true;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return TrackerHolder.instance;
    }

    public static boolean isDryRun() {
        return dryRun;
    }

    public final void init(Context context) {
        // Read before appContext is assigned below, so the closing block runs only on the call
        // that first sets appContext and builds easyTracker.
        boolean firstInit = appContext == null;
        if (context != null && enabled) {
            appContext = context.getApplicationContext();

            tracker = com.google.analytics.tracking.android.u.a(context);
            easyTracker = tracker.a("", "");
            easyTracker.a("&aip", "1"); // anonymize IP
            easyTracker.a("&av", "5.0.11");
        }

        if (firstInit && easyTracker != null) {
            com.google.analytics.tracking.android.q gaInstance = com.google.analytics.tracking.android.q.a();
            // The negated c() result for appContext is saved as the opt-in value, so the
            // preference starts from that state.
            boolean optedIn = !com.google.analytics.tracking.android.u.a(appContext).c();
            AnalyticsHelper.saveOptOutPref(appContext, optedIn);
            int dispatchPeriod = 300;
            gaInstance.a(dispatchPeriod);

            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            // The previous default handler is passed into the new one, so it stays reachable from
            // it.
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.n(
                    easyTracker, gaInstance, handler, appContext));
        }
    }

    public final void sendScreenName(String screenName) {
        if (easyTracker != null && enabled && !dryRun) {
            easyTracker.a("&cd", screenName);
            easyTracker.a(com.google.analytics.tracking.android.z.b().a());
        }
    }

    /**
     * Only enabled and a built tracker gate this; unlike sendScreenName, dryRun is not checked. A
     * null label becomes the package name, and value may stay null.
     */
    public final void sendEvent(String category, String action, String label, Long value) {
        if (easyTracker != null && enabled) {
            if (label == null) {
                label = "com.welvavik.moon.wallpaper";
            }
            easyTracker.a(com.google.analytics.tracking.android.z.a(category, action, label, value).a());
        }
    }
}
