/*
 * Callback that pairs one ImageView with the asset path the view was tagged with when the load
 * started.
 */
package com.welvavik.moon.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a loaded image on its view only while the view still waits for that asset: a recycled view
 * is tagged with another path and keeps its own image.
 */
final class ThumbnailLoadTask implements ImageLoader.LoadCallback {
    private final ImageView view;
    private final String assetPath;

    public ThumbnailLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    @Override
    public final void onLoaded(BitmapDrawable image) {
        // A null or different tag fails the equals check, so the image is dropped.
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(image);
            // Clearing the tag means a second callback for the same path finds no match and
            // changes nothing.
            view.setTag(null);
        }
    }
}
