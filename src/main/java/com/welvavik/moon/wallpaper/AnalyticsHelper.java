/*
 * Routes lifecycle, ad and preference events to up to three backends: the Google Analytics library
 * classes called directly, the AnalyticsTracker singleton, and StubSingleton. Each backend is
 * gated by its own private static flag. onActivityStarted and onActivityStopped work as a pair,
 * raising and lowering one counter on the object that l.a returns. The user's choice is stored in
 * default shared preferences under "enable_analytics" and is pushed back to the library by
 * applyOptOutPref and handlePreferenceChange.
 */
package com.welvavik.moon.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public final class AnalyticsHelper {
    /**
     * Each flag gates one backend on its own, so several can be on at once, and isAnyEnabled is
     * true if any of them is.
     */
    private static boolean analyticsEnabled = true;
    private static boolean trackerEnabled = false;
    private static boolean stubEnabled = false;

    /**
     * Null until initialize runs; setCustomDimension and trackEventWithLabel check it and send
     * nothing while it is null.
     */
    private static Context appContext;

    /**
     * Stores the context, then starts AnalyticsTracker only when trackerEnabled;
     * AnalyticsTracker.init still does nothing unless its own enabled flag is set.
     */
    static void initialize(Context context) {
        appContext = context;

        if (trackerEnabled) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.init(context);
        }

        if (stubEnabled) {
            StubSingleton stub = StubSingleton.StubHolder.instance;
        }
    }

    static void initStub() {
        if (stubEnabled) {
            StubSingleton stub = StubSingleton.StubHolder.instance;
        }
    }

    /**
     * The library branch ignores name and works out its own screen name from the activity class;
     * name goes only to AnalyticsTracker, and only when it is not in dry run.
     */
    static void onActivityStarted(Activity activity, String name) {
        if (analyticsEnabled) {
            com.google.analytics.tracking.android.l tracker
                    = com.google.analytics.tracking.android.l.a(activity);
            com.google.analytics.tracking.android.t log
                    = com.google.analytics.tracking.android.t.a();
            log.a(com.google.analytics.tracking.android.t.a.EASY_TRACKER_ACTIVITY_START);

            tracker.a();
            // flag a restart when no activity was active and the timeout since the last stop has passed
            if (!tracker.j && tracker.b == 0
                    && (tracker.c == 0L || (tracker.c > 0L && tracker.g.a() > tracker.d + tracker.c))) {
                tracker.k = true;
            }
            // b goes up on each start and down in onActivityStopped, so it counts starts not yet
            // matched by a stop; the restart check above reads it before this increment.
            tracker.j = true;
            tracker.b++;
            if (tracker.a_5) {
                String screenName;
                Map<String, String> startParams = new HashMap<>();

                startParams.put("&t", "appview");
                log.a(true);

                // Screen names are cached per class in e, so f.a is asked once per activity class;
                // when it returns null, the canonical name is used and cached instead.
                String canonicalName = activity.getClass().getCanonicalName();
                if (tracker.e.containsKey(canonicalName)) {
                    screenName = tracker.e.get(canonicalName);
                } else {
                    screenName = tracker.f.a(canonicalName);
                    if (screenName == null) {
                        screenName = canonicalName;
                    }
                    tracker.e.put(canonicalName, screenName);
                }
                tracker.a("&cd", screenName);
                tracker.a(startParams);
                log.a(false);
            }
        }

        if (trackerEnabled) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            if (!AnalyticsTracker.isDryRun()) {
                tracker.sendScreenName(name);
            }
        }

        if (stubEnabled) {
            StubSingleton stub = StubSingleton.StubHolder.instance;
        }
    }

    /**
     * Counterpart of onActivityStarted: it lowers the same counter and records g.a() in d, which
     * the next start compares against c.
     */
    static void onActivityStopped(Activity activity) {
        if (analyticsEnabled) {
            com.google.analytics.tracking.android.l tracker
                    = com.google.analytics.tracking.android.l.a(activity);
            com.google.analytics.tracking.android.t log
                    = com.google.analytics.tracking.android.t.a();
            log.a(com.google.analytics.tracking.android.t.a.EASY_TRACKER_ACTIVITY_STOP);

            tracker.b--;
            // Clamped at zero so that a stop without a matching start cannot push the counter
            // below zero and block the b == 0 test in onActivityStarted.
            tracker.b = Math.max(0, tracker.b);
            tracker.d = tracker.g.a();
            // Only when the last open activity stops is a fresh Timer made and the task scheduled
            // 1000 ms ahead; each such stop creates a new Timer thread named waitForActivityStart.
            if (tracker.b == 0) {
                tracker.a();
                tracker.i = tracker.new a((byte) 0);
                tracker.h = new Timer("waitForActivityStart");
                tracker.h.schedule(tracker.i, 1000L);
            }
        }

        if (trackerEnabled) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            if (!AnalyticsTracker.isDryRun()) {
                // The empty label is not null, so sendEvent keeps it instead of substituting the
                // package name; the value sent is 0.
                tracker.sendEvent("", "", "", 0L);
            }
        }

        if (stubEnabled) {
            StubSingleton stub = StubSingleton.StubHolder.instance;
        }
    }

    /**
     * Sets name under "&cd" on the object that l.a returns for appContext, and then sends.
     */
    static void setCustomDimension(String name) {
        if (analyticsEnabled && appContext != null) {
            com.google.analytics.tracking.android.ak ga = com.google.analytics.tracking.android.l.a(appContext);
            ga.a("&cd", name);
            ga.a(com.google.analytics.tracking.android.z.b().a());
        }
    }

    /**
     * Passes a null label and value, so AnalyticsTracker.sendEvent replaces the label with the
     * package name.
     */
    static void trackEvent(String category, String action) {
        if (trackerEnabled) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            if (!AnalyticsTracker.isDryRun()) {
                tracker.sendEvent(category, action, null, null);
            }
        }
    }

    static void trackEventWithLabel(String category, String action, String label) {
        if (analyticsEnabled && appContext != null) {
            com.google.analytics.tracking.android.ak ga = com.google.analytics.tracking.android.l.a(appContext);
            ga.a(com.google.analytics.tracking.android.z.a(category, action, label, null).a());
        }
    }

    /**
     * No isDryRun check here, unlike onActivityStarted; sendScreenName tests dryRun itself, so the
     * result is the same.
     */
    static void trackScreen(String name) {
        if (trackerEnabled) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.sendScreenName(name);
        }
    }

    static void flushStub() {
        if (stubEnabled) {
            StubSingleton stub = StubSingleton.StubHolder.instance;
        }
    }

    static void onAdReceived() {
        logAdEvent("AdMob", "Received");
    }

    static void onAdFailed() {
        logAdEvent("AdMob", "Failed (Nothing Received)");
    }

    static void onAdClicked() {
        logAdEvent("AdMob", "Clicked");
    }

    /**
     * Sends the event on both paths, each still gated by its own flag: the library path gets a
     * null label. Then it calls flushStub.
     */
    private static void logAdEvent(String category, String action) {
        trackEventWithLabel(category, action, null);
        trackEvent(category, action);
        flushStub();
    }

    static boolean isAnyEnabled() {
        return analyticsEnabled || trackerEnabled || stubEnabled;
    }

    /**
     * Always passes optOut to the library object for context, whatever the flags; the tracker
     * branch comes first, so when both flags are set the stub branch does not run.
     */
    static void handlePreferenceChange(Context context, boolean optOut) {
        com.google.analytics.tracking.android.u ga = com.google.analytics.tracking.android.u.a(context);
        ga.a(optOut);

        if (trackerEnabled) {
            // The disabled event is logged before the tracker receives optOut, and the enabled
            // event after it.
            if (optOut) {
                logAdEvent("Analytics", "Disabled in Prefs");
                com.google.analytics.tracking.android.q.a().c();
            }

            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            if (analyticsTracker.tracker != null) {
                analyticsTracker.tracker.a(optOut);
            }

            if (!optOut) {
                logAdEvent("Analytics", "Enabled in Prefs");
            }
        } else if (stubEnabled) {
            if (optOut) {
                logAdEvent("Analytics", "Disabled in Prefs");
                com.google.analytics.tracking.android.q.a().c();
            }

            StubSingleton stub = StubSingleton.StubHolder.instance;

            if (!optOut) {
                logAdEvent("Analytics", "Enabled in Prefs");
            }
        }
    }

    /**
     * Stores optedIn unchanged under "enable_analytics", the key isAnalyticsOptedIn reads; commit
     * writes synchronously on the calling thread.
     */
    static void saveOptOutPref(Context context, boolean optedIn) {
        if (context != null) {
            SharedPreferences prefs = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("enable_analytics", optedIn);
                editor.commit();
            }
        }
    }

    /**
     * A null context gives false, but a missing key gives true, so analytics counts as opted in
     * until a value has been saved.
     */
    static boolean isAnalyticsOptedIn(Context context) {
        boolean optedIn = false;
        if (context != null) {
            SharedPreferences prefs = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                optedIn = prefs.getBoolean("enable_analytics", true);
            }
        }
        return optedIn;
    }

    /**
     * Does nothing when every flag is off; otherwise passes the negated preference, so a stored
     * true sends false, the same sense in which handlePreferenceChange passes optOut.
     */
    static void applyOptOutPref(Context context) {
        if (isAnyEnabled()) {
            boolean enabledByPref = isAnalyticsOptedIn(context);

            com.google.analytics.tracking.android.u ga = com.google.analytics.tracking.android.u.a(context);
            ga.a(!enabledByPref);
        }
    }
}
