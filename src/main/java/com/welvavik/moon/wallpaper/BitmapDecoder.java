/*
 * Decodes a whole stream into a Bitmap through BitmapFactory, with no sampling or decode options.
 */
package com.welvavik.moon.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

final class BitmapDecoder {
    /**
     * Returns null when the stream holds no image.
     */
    public static Bitmap decode(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }
}
