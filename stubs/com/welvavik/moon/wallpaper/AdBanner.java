/*
 * Stand-in for the ad network's banner (no ad network here): no ad ever arrives, so each request
 * reports a failed ad and the banner area stays empty.
 */
package com.welvavik.moon.wallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner {
    private static boolean shown = false;

    public static void show(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        shown = true;
        AnalyticsHelper.onAdFailed();
    }

    /** Requests a new ad for the banner shown, if any. */
    public static void refresh() {
        if (shown) {
            AnalyticsHelper.onAdFailed();
        }
    }
}
