/*
 * Static wrappers that send Flurry events tagged with this app's package name. Each first calls
 * com.flurry.android.a.a() and does nothing when it returns false.
 */
package com.welvavik.moon.wallpaper;

import java.util.HashMap;
import java.util.Map;

public final class FlurryReporter {

    public static boolean isEnabled() {
        return com.flurry.android.a.a();
    }

    public static void logPageView(String activity) {
        if (com.flurry.android.a.a()) {
            Map<String, String> params = new HashMap<>();
            params.put("package_name", "com.welvavik.moon.wallpaper");

            // activity_type is added only for a non-null, non-empty activity, so page_view always
            // carries package_name and only sometimes activity_type.
            if (activity != null && !activity.equals("")) {
                params.put("activity_type", activity);
            }

            com.flurry.android.a.a("page_view", params);
        }
    }

    public static void logBannerAd() {
        if (com.flurry.android.a.a()) {
            Map<String, String> params = new HashMap<>();
            params.put("package_name", "com.welvavik.moon.wallpaper");

            com.flurry.android.a.a("banner_ad", params);
        }
    }

    public static void endSession() {
        if (com.flurry.android.a.a()) {
            com.flurry.android.a.b();
        }
    }

    /**
     * Implements com.flurry.android.b. Its a() first sets package_name as a single parameter, then
     * logs app_launch with the same value in a map.
     */
    static final class SessionListener implements com.flurry.android.b {
        @Override
        public final void a() {
            com.flurry.android.a.a("package_name", "com.welvavik.moon.wallpaper");
            Map<String, String> params = new HashMap<>();
            params.put("package_name", "com.welvavik.moon.wallpaper");
            com.flurry.android.a.a("app_launch", params);
        }
    }
}
