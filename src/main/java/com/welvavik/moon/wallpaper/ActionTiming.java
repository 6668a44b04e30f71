/*
 * Names the four points at which InterstitialHelperBase may run its pending action, as int
 * constants.
 */
package com.welvavik.moon.wallpaper;

/**
 * When InterstitialHelperBase runs its pending action.
 */
public final class ActionTiming {
    public static final int BEFORE_AD = 0;
    public static final int AFTER_READY_CHECK = 1;
    public static final int AFTER_COMPLETED = 2;
    public static final int AFTER_COMPLETED_OR_SKIPPED = 3;
}
