/*
 * Checks WallpaperManager.isSetWallpaperAllowed only from API 24; the && short-circuit keeps older
 * devices from calling it, and they count as allowed.
 */
package com.welvavik.moon.wallpaper;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Tells whether the device lets the app set a wallpaper.
 */
public final class WallpaperPolicy {
    /**
     * True when the device forbids setting a wallpaper. Only API 24 and up can say so.
     */
    public static boolean isWallpaperDisabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !WallpaperManager.getInstance(AndromoApplication.getInstance()).isSetWallpaperAllowed();
    }
}
