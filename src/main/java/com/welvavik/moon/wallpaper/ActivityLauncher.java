/*
 * Hands each screen start to one shared InterstitialHelper as a Runnable, so the activity starts
 * when that helper runs the Runnable rather than at the moment start is called.
 */
package com.welvavik.moon.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens behind the interstitial ad, which runs the start at the moment its timing says.
 */
public final class ActivityLauncher {
    private static final InterstitialHelper interstitialHelper = new InterstitialHelper();

    public static void start(final Activity activity, final Intent intent) {
        interstitialHelper.showAd(new Runnable() {
            @Override
            public final void run() {
                activity.startActivity(intent);
            }
        });
    }
}
