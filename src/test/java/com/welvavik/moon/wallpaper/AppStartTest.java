/*
 * Starts the launcher screens through AppStart and checks each one: its title, that it shows no Up
 * arrow, and one decoded thumbnail per entry of its index-file array.
 */
package com.welvavik.moon.wallpaper;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void eachLauncherScreenShowsOneDecodedThumbnailPerIndexFile() throws Exception {
        List<Activity> screens = AppStart.startLauncherScreens();

        // The manifest must declare exactly two launcher screens.
        assertEquals(2, screens.size());
        for (Activity screen : screens) {
            String gallery = screen.getClass().getSimpleName();
            // Resources are found by name from the screen's simple class name: a screen named X
            // reads X_photo_index_files and X_activity_title.
            int indexFiles = screen.getResources().getStringArray(screen.getResources()
                    .getIdentifier(gallery + "_photo_index_files", "array", screen.getPackageName())).length;
            assertEquals(screen.getString(screen.getResources().getIdentifier(gallery + "_activity_title", "string",
                    screen.getPackageName())), screen.getTitle().toString());
            // A top-level screen has no parent to go up to.
            assertEquals(0, ((AndromoActivity) screen).getSupportActionBar().getDisplayOptions()
                    & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);
            RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
            assertEquals(indexFiles, recycler.getAdapter().getItemCount());
            // Comparing the child count as well requires every item to be laid out on screen at
            // once.
            assertEquals(indexFiles, recycler.getChildCount());
            for (int i = 0; i < indexFiles; i++) {
                ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
                // Fails on a null drawable or one that is not a BitmapDrawable; a width above zero
                // shows the asset was really decoded.
                assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() > 0);
            }
        }
    }
}
