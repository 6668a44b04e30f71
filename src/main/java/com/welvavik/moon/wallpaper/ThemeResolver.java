/*
 * Looks up colorAccent in the context's theme, following references, and returns the resolved data
 * word as the colour.
 */
package com.welvavik.moon.wallpaper;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads colours from the current theme.
 */
public final class ThemeResolver {
    /**
     * Returns the theme's colorAccent.
     */
    public static int resolve(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }
}
