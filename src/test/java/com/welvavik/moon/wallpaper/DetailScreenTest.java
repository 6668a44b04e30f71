/*
 * Starts Gallery129585_Content and Gallery129589_Content under Robolectric with an index_position
 * extra, then drives them through menu clicks, long presses, permission results and broadcasts. It
 * checks the pages shown, the intents started, the system wallpaper and the toasts. Steps are
 * followed by settle or idle from IndexScreenTest, and assertPage waits until a photo has arrived.
 * Pages are reached through the adapters' maps of weak fragment references, so a page the pager
 * has not created reads as null.
 */
package com.welvavik.moon.wallpaper;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import static com.welvavik.moon.wallpaper.IndexScreenTest.FOLDER_129585;
import static com.welvavik.moon.wallpaper.IndexScreenTest.FOLDER_129589;
import static com.welvavik.moon.wallpaper.IndexScreenTest.assertSetAsChooser;
import static com.welvavik.moon.wallpaper.IndexScreenTest.assertShareChooser;
import static com.welvavik.moon.wallpaper.IndexScreenTest.chooseContextItem;
import static com.welvavik.moon.wallpaper.IndexScreenTest.clickDialogButton;
import static com.welvavik.moon.wallpaper.IndexScreenTest.hasEvent;
import static com.welvavik.moon.wallpaper.IndexScreenTest.idle;
import static com.welvavik.moon.wallpaper.IndexScreenTest.longPress;
import static com.welvavik.moon.wallpaper.IndexScreenTest.settle;
import static com.welvavik.moon.wallpaper.IndexScreenTest.wallpaperReceivers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screens, started with the intent the index screens send. Paths the two share are
 * tested on Gallery129585_Content; Gallery129589_Content's own copies of them once each.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    /**
     * The action Activity.requestPermissions starts on the platform; the test reads it back as a
     * started activity once the rationale dialog is accepted.
     */
    static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        MediaRows.register();
        // sentHits is static, so it is emptied before each test to keep earlier tests' hits out.
        com.google.analytics.tracking.android.l.sentHits.clear();
    }

    /**
     * Builds the launch intent the index screens send; without the extra, as in start(new
     * Intent()), the pager opens at 0.
     */
    static Intent at(int position) {
        return new Intent().putExtra("index_position", position);
    }

    /**
     * setup runs create, start, resume and visible, then settle runs so the first pages exist
     * before the test looks at them.
     */
    static Gallery129585_Content start(Intent intent) throws InterruptedException {
        Gallery129585_Content activity = Robolectric.buildActivity(Gallery129585_Content.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Returns null when the pager has not created that page, when the fragment has been collected,
     * or when its view is gone.
     */
    static View page(Map<Integer, WeakReference<Fragment>> pages, int position) {
        WeakReference<Fragment> page = pages.get(position);
        return page == null || page.get() == null ? null : page.get().getView();
    }

    /**
     * Callers pass only positions whose page exists; otherwise page returns null and this throws
     * NullPointerException.
     */
    static View caption(Map<Integer, WeakReference<Fragment>> pages, int position) {
        return page(pages, position).findViewById(R.id.caption_panel);
    }

    /** Checks the page's photo, decoded from the asset, and its title and caption. */
    static void assertPage(View page, String assetPath, String title, String caption) throws Exception {
        // Only pixel (5, 5) is compared, from a fresh decode of the same asset, so a mix-up
        // between photos shows without comparing whole bitmaps.
        int expected = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(assetPath))
                .getPixel(5, 5);
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Gives the image up to 200 settle rounds to arrive before the cast below, which fails if
        // it never does.
        for (int tries = 0; tries < 200 && photo.getDrawable() == null; tries++) {
            settle();
        }
        assertEquals(expected, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(caption, ((TextView) page.findViewById(R.id.caption)).getText().toString());
    }

    @Test
    public void thePagerOpensAtTheGivenPositionAndSwipesToTheOthers() throws Exception {
        // Opens at position 2 of four pages; the screen's title is the gallery's, while each page
        // shows its own title and caption.
        Gallery129585_Content activity = start(at(2));

        assertEquals(4, activity.adapter.getCount());
        assertEquals(2, activity.pager.getCurrentItem());
        assertPage(page(activity.adapter.pageFragments, 2), FOLDER_129585 + "rising_moon.jpg", "Rising Moon",
                "The blood moon over the horizon.");
        assertEquals("Blood Moon", activity.getTitle().toString());

        // false jumps to page 3 without a scroll animation.
        activity.pager.setCurrentItem(3, false);
        settle();
        assertPage(page(activity.adapter.pageFragments, 3), FOLDER_129585 + "full_eclipse.jpg", "Full Eclipse",
                "Totality, high in the night sky.");

        // An intent with no index_position opens at the first page.
        assertEquals(0, start(new Intent()).pager.getCurrentItem());
    }

    @Test
    public void upClosesTheScreen() throws Exception {
        Gallery129585_Content activity = start(at(1));

        // Detail screens report a parent, unlike the top-level screens in AppStartTest, so Up
        // shows and the home item reaches AndromoActivity.onOptionsItemSelected.
        assertTrue((activity.getSupportActionBar().getDisplayOptions()
                & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);

        // finish has been called.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCaptionsItemTogglesTheCaptionsOfEveryPageAndSurvivesARecreation() throws Exception {
        ActivityController<Gallery129585_Content> controller =
                Robolectric.buildActivity(Gallery129585_Content.class, at(2)).setup();
        Gallery129585_Content activity = controller.get();
        settle();

        shadowOf(activity).clickMenuItem(R.id.captions);
        idle();
        // The page shown fades, so it carries one animation; its neighbour, page 1, is hidden
        // without any.
        assertEquals(View.INVISIBLE, caption(activity.adapter.pageFragments, 2).getVisibility());
        assertEquals(1, shadowOf(caption(activity.adapter.pageFragments, 2)).getAnimations().size());
        assertEquals(View.INVISIBLE, caption(activity.adapter.pageFragments, 1).getVisibility());
        assertEquals(0, shadowOf(caption(activity.adapter.pageFragments, 1)).getAnimations().size());

        // Page 0 did not exist yet.
        activity.pager.setCurrentItem(0, false);
        settle();
        // Page 0 was created after the toggle and still comes up hidden, so the screen's state,
        // not just the existing pages, carries the change.
        assertEquals(View.INVISIBLE, caption(activity.adapter.pageFragments, 0).getVisibility());

        // recreate rebuilds the activity and its fragments; the hidden state must come through it.
        activity = controller.recreate().get();
        settle();
        assertEquals(View.INVISIBLE, caption(activity.adapter.pageFragments, activity.pager.getCurrentItem())
                .getVisibility());

        // A second toggle after the recreation shows the captions again, on the current page and
        // on page 1.
        shadowOf(activity).clickMenuItem(R.id.captions);
        idle();
        assertEquals(View.VISIBLE, caption(activity.adapter.pageFragments, activity.pager.getCurrentItem())
                .getVisibility());
        assertEquals(View.VISIBLE, caption(activity.adapter.pageFragments, 1).getVisibility());
    }

    @Test
    public void setAsWallpaperFromTheOptionsAndTheContextMenuOffersThePageShown() throws Exception {
        // Granting storage up front skips the permission request, so the click goes straight to
        // the chooser.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery129585_Content activity = start(at(2));

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // The chooser for page 2 names the file wallpaper.jpg; the second one below, in the same
        // screen, names it wallpaper1.jpg.
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129585 + "rising_moon.jpg", "wallpaper.jpg");

        activity.pager.setCurrentItem(1, false);
        settle();
        // A long press on the photo opens its context menu, where item 0 is Set as wallpaper.
        List<MenuItem> items = longPress(page(activity.adapter.pageFragments, 1).findViewById(R.id.photo));
        assertEquals("Set as wallpaper", items.get(0).getTitle().toString());
        chooseContextItem(0);
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129585 + "copper_moon.jpg", "wallpaper1.jpg");
    }

    @Test
    public void setAsWallpaperAsksForStorageAndGoesOnForThePageShownWhenGranted() throws Exception {
        Gallery129585_Content activity = start(at(3));
        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // Without the grant, the click asks for storage with request code 2; the next line drops
        // that request's intent so later checks see only what follows.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity();
        // The results are fed in by hand: a denial starts nothing, and a grant goes on with page
        // 3, the page shown.
        activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129585 + "full_eclipse.jpg", "wallpaper.jpg");

        // A new screen, as the first request was answered by hand rather than by the system.
        activity = start(at(3));
        // With a rationale due, the click shows a dialog first: negative starts nothing, and
        // positive leads to the system permission request.
        shadowOf(application.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        clickDialogButton(Dialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals(REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAChooserThePageShownIsSetDirectlyAndTheNextChangeToastsOnce() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes starting an unresolved intent fail, so no chooser can start and
        // the screen sets the wallpaper itself.
        shadowOf(application).checkActivities(true);
        Gallery129585_Content activity = start(at(1));

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);

        int expected = BitmapFactory.decodeStream(application.getAssets().open(FOLDER_129585 + "copper_moon.jpg"))
                .getPixel(5, 5);
        // The system wallpaper is compared on one pixel with the decoded asset of page 1.
        assertEquals(expected, shadowOf(WallpaperManager.getInstance(application))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
        // Both the Set picture as attempt and the direct set are logged with the asset path.
        assertTrue(hasEvent("Set picture as", FOLDER_129585 + "copper_moon.jpg"));
        assertTrue(hasEvent("Set as wallpaper", FOLDER_129585 + "copper_moon.jpg"));
        // Two change broadcasts must yield exactly one toast.
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareFromTheOptionsAndTheContextMenuOffersThePageShown() throws Exception {
        Gallery129585_Content activity = start(at(2));

        // Share carries an icon and is kept as an action button rather than in the overflow.
        MenuItem share = shadowOf(activity).getOptionsMenu().findItem(R.id.share);
        assertNotNull(share.getIcon());
        assertTrue(((android.support.v7.view.menu.MenuItemImpl) share).requiresActionButton());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertShareChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129585 + "rising_moon.jpg");

        longPress(page(activity.adapter.pageFragments, 2).findViewById(R.id.photo));
        // Context item 1 is Share, and it offers the same page 2 asset.
        chooseContextItem(1);
        assertShareChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129585 + "rising_moon.jpg");
    }

    @Test
    public void whenTheDeviceForbidsWallpapersOnlyShareIsOffered() throws Exception {
        // With wallpapers forbidden through the shadow, the menus drop Set as wallpaper but keep
        // captions and Share.
        shadowOf(WallpaperManager.getInstance(application)).setIsSetWallpaperAllowed(false);
        Gallery129585_Content activity = start(at(0));

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
        List<MenuItem> items = longPress(page(activity.adapter.pageFragments, 0).findViewById(R.id.photo));
        // The context menu then holds Share alone.
        assertEquals(1, items.size());
        assertEquals("Share", items.get(0).getTitle().toString());
    }

    @Test
    public void theWallpaperReceiverLivesFromCreateToDestroy() throws Exception {
        // Both detail screens are checked, since Gallery129589_Content has its own copy of this
        // path.
        for (Class<? extends AndromoActivity> screen
                : new Class[] { Gallery129585_Content.class, Gallery129589_Content.class }) {
            ActivityController<? extends AndromoActivity> controller = Robolectric.buildActivity(screen).setup();
            // One receiver after setup, none after destroy.
            assertEquals(1, wallpaperReceivers());
            controller.destroy();
            assertEquals(0, wallpaperReceivers());
        }
    }

    @Test
    public void gallery129589ContentPagesTogglesSetsAndSharesItsOwnPhotos() throws Exception {
        // Gallery129589_Content names its pager viewPager and its adapter pagerAdapter, with pages
        // in fragmentRefs; it has three pages and is opened here at 1.
        Gallery129589_Content activity = Robolectric.buildActivity(Gallery129589_Content.class, at(1)).setup().get();
        settle();
        assertEquals(3, activity.pagerAdapter.getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertPage(page(activity.pagerAdapter.fragmentRefs, 1), FOLDER_129589 + "umbra.jpg", "Umbra",
                "Deep in the umbra.");
        assertEquals("Lunar Eclipse", activity.getTitle().toString());

        // Toggling fades the page shown and hides its neighbour, page 2.
        shadowOf(activity).clickMenuItem(R.id.captions);
        idle();
        assertEquals(View.INVISIBLE, caption(activity.pagerAdapter.fragmentRefs, 1).getVisibility());
        assertEquals(1, shadowOf(caption(activity.pagerAdapter.fragmentRefs, 1)).getAnimations().size());
        assertEquals(View.INVISIBLE, caption(activity.pagerAdapter.fragmentRefs, 2).getVisibility());

        activity.viewPager.setCurrentItem(2, false);
        settle();
        // With a rationale due, context item 0 goes through the dialog's positive button to the
        // request with code 2, and the grant then leads to the chooser for page 2.
        shadowOf(application.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        longPress(page(activity.pagerAdapter.fragmentRefs, 2).findViewById(R.id.photo));
        chooseContextItem(0);
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129589 + "last_light.jpg", "wallpaper.jpg");

        // Share from the options menu offers the same page 2 asset.
        shadowOf(activity).clickMenuItem(R.id.share);
        assertShareChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129589 + "last_light.jpg");
    }
}
