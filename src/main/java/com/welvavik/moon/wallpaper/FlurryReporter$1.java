package com.welvavik.moon.wallpaper;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes the package name to a.a on its own, then again inside the "app_launch" parameters.
 */
final class FlurryReporter$1 implements com.flurry.android.b {
    @Override
    public final void a() {
        com.flurry.android.a.a("package_name", "com.welvavik.moon.wallpaper");
        Map<String, String> params = new HashMap<>();
        params.put("package_name", "com.welvavik.moon.wallpaper");
        com.flurry.android.a.a("app_launch", params);
    }
}
