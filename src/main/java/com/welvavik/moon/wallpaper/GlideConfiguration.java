package com.welvavik.moon.wallpaper;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 *  Glide configuration used for loading images
 */
public class GlideConfiguration implements GlideModule {
    /** Interface methods ------------------------------------------------------------------------ */
    @Override
    public final void a(GlideBuilder glideBuilder) {
        // prefer ARGB_8888 when decoding images
        glideBuilder.g = DecodeFormat.PREFER_ARGB_8888;
    }
    /** Interface methods ------------------------------------------------------------------------ */
}
