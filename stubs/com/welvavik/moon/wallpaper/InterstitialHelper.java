/*
 * Stand-in for the ad network's interstitial (no ad network here): the ad never loads, so showAd
 * runs its action at once.
 */
package com.welvavik.moon.wallpaper;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected boolean hasAdLoaded() {
        return false;
    }

    @Override
    protected void loadAd() {
    }

    @Override
    protected boolean canShowAd(final Activity parentActivity) {
        return false;
    }

    @Override
    protected int getActionTiming() {
        return ActionTiming.AFTER_READY_CHECK;
    }

    @Override
    protected boolean isAdReady() {
        return hasAdLoaded();
    }
}
