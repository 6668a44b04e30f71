/*
 * Sets up Glide when this module is applied: image decoding prefers the 32-bit ARGB_8888 format,
 * and no components are added beyond Glide's own.
 */
package com.welvavik.moon.wallpaper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 *  Glide configuration used for loading images
 */
public class GlideConfiguration implements GlideModule {
    /** Interface methods ------------------------------------------------------------------------ */
    @Override
    public final void applyOptions(Context context, GlideBuilder glideBuilder) {
        // prefer ARGB_8888 when decoding images
        glideBuilder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * The body is empty, so Glide's default loaders and decoders stay as they are.
     */
    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
    /** Interface methods ------------------------------------------------------------------------ */
}
