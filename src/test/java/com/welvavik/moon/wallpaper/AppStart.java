/*
 * Finds the app's launcher activities by querying the package manager with a MAIN/LAUNCHER intent
 * limited to the app's package. It starts each one through Robolectric's full setup, then waits on
 * each screen until its visible thumbnails have drawables. AppStartTest reuses
 * startLauncherScreens and loadedThumbnails; the start test here only prints each screen's title
 * and thumbnail count and asserts nothing.
 */
package com.welvavik.moon.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: starts each launcher screen of the manifest, as the home
 * screen would, and prints its title and how many thumbnails it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts each launcher screen and waits until its thumbnails are loaded. */
    static List<Activity> startLauncherScreens() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<Activity> screens = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            // asSubclass throws ClassCastException if a launcher entry is not an Activity.
            Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // Each screen gets its own copy of the query intent, pointed at that component, as the
            // home screen would send it.
            screens.add(Robolectric.buildActivity(screen, new Intent(main).setClassName(info.activityInfo.packageName,
                    info.activityInfo.name)).setup().get());
        }
        for (Activity screen : screens) {
            awaitImages(screen);
        }
        return screens;
    }

    /** Runs the main looper until every thumbnail of the screen has its image. */
    static void awaitImages(Activity screen) throws InterruptedException {
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        // At most 200 rounds of a 10 ms sleep and a main-looper drain, about two seconds in all.
        // If thumbnails are still missing it returns without failing and leaves the check to the
        // caller.
        for (int tries = 0; tries < 200 && loadedThumbnails(recycler) < recycler.getChildCount(); tries++) {
            // The sleep gives work on other threads time to run; idle then runs whatever has been
            // posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Counts only the attached child views, not every adapter item, so a thumbnail outside the
     * laid-out grid is not counted.
     */
    static int loadedThumbnails(RecyclerView recycler) {
        int loaded = 0;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
            if (thumbnail.getDrawable() != null) {
                loaded++;
            }
        }
        return loaded;
    }

    @Test
    public void start() throws Exception {
        for (Activity screen : startLauncherScreens()) {
            RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
            System.out.println(screen.getClass().getSimpleName() + ": \"" + screen.getTitle() + "\", "
                    + loadedThumbnails(recycler) + " thumbnails");
        }
    }
}
