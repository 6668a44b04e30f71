/*
 * Answers whether the chooser is forced and whether any activity takes ACTION_SET_WALLPAPER, and
 * starts that activity.
 */
package com.welvavik.moon.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * The system wallpaper picker, used when no app takes the "Set picture as" chooser.
 */
public final class FallbackHelper {
    /**
     * Whether the chooser is used even below API 9, where the wallpaper is otherwise set directly.
     */
    public static boolean forceSetAsIntent() {
        return false;
    }

    /**
     * True when some activity handles ACTION_SET_WALLPAPER.
     */
    public static boolean hasFallback() {
        // Uses the application's package manager, so AndromoApplication.onCreate must have run
        // first.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    public static void runFallback(Activity activity) {
        // Call only after hasFallback returned true; with no handler, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
