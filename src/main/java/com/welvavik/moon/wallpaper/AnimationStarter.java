/*
 * Runnable that starts an animation on a view later, holding the view weakly so a queued run does
 * not keep it alive. It skips collected views, a null animation and GONE views, but still animates
 * INVISIBLE ones.
 */
package com.welvavik.moon.wallpaper;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation anim) {
        this.viewRef = new WeakReference<>(view);
        this.animation = anim;
    }

    @Override
    public final void run() {
        final View view = this.viewRef.get();
        if (view != null && this.animation != null) {
            if (view.getVisibility() != View.GONE) {
                view.startAnimation(this.animation);
            }
        }
    }
}
