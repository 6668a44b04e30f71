/*
 * Runs the two index screens in Robolectric the way the app starts them, then checks the grid
 * layout, thumbnail loading, taps into the detail screen, and the long-press menu's wallpaper and
 * share paths. The static helpers are also used by ServicesTest. start builds an activity and
 * waits on its grid's images. longPress, chooseContextItem and clickDialogButton drive dialogs and
 * then idle the main looper so posted work runs. assertSetAsChooser and assertShareChooser check
 * the started intents against the asset bytes. setUp gives every test a new MediaRows provider and
 * an empty hit list, so hasEvent and the hit counts see only that test's events.
 */
package com.welvavik.moon.wallpaper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The index screens, started as the app starts them. Paths the two share are tested on
 * Gallery129585; Gallery129589's own copies of them once each.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {
    /**
     * Asset folder prefixes. An asset path is one of these plus a file name, and that same string
     * is the event label and the path after the provider's authority.
     */
    static final String FOLDER_129585 = "Gallery129585/gallery_749434_693820_129585/";
    static final String FOLDER_129589 = "Gallery129589/gallery_749434_693820_129589/";

    private Application application;
    /**
     * The provider registered under MediaStore.AUTHORITY for this test. Tests seed or read its
     * rows map to see which row id the set-as path uses.
     */
    private MediaRows media;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // A new, empty MediaRows each test, so rows inserted by one test are never seen by the
        // next.
        media = MediaRows.register();
        // Cleared so that hasEvent and the hit counts in the tests only see hits sent during this
        // test.
        com.google.analytics.tracking.android.l.sentHits.clear();
    }

    /**
     * setup() takes the activity through create, start and resume. Screens with a recycler are
     * then handed to AppStart.awaitImages before any test touches a cell, while screens without
     * one return at once.
     */
    static <T extends AndromoActivity> T start(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen).setup().get();
        if (activity.findViewById(R.id.recycler) != null) {
            AppStart.awaitImages(activity);
        }
        return activity;
    }

    /**
     * Runs the tasks queued on the main looper, so work posted by clicks, dialogs and broadcasts
     * has happened before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the image loader's thread time to finish, then runs what it posted. */
    static void settle() throws InterruptedException {
        // Twenty rounds of a 10 ms sleep and an idle give about 200 ms in all. A slower load is
        // not awaited here, which is why the recycling test repeats settle in a loop.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * getChildAt counts laid-out children, not adapter positions. The two agree only while the
     * grid has not scrolled, as with the four items these tests use.
     */
    static View cell(AndromoActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(position);
    }

    /** Long-presses the view and returns the context menu's items. */
    static List<MenuItem> longPress(View view) {
        view.performLongClick();
        idle();
        // The dialog is read only after idle, because the long click's menu is not shown until its
        // posted work runs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<MenuItem> items = new ArrayList<>();
        // Each adapter entry is cast to MenuItem in menu order, so items.get(i) is the option that
        // chooseContextItem(i) clicks.
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add((MenuItem) dialog.getListView().getAdapter().getItem(i));
        }
        return items;
    }

    /** Clicks a button of the support AlertDialog shown last. */
    static void clickDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling lets the button's listener, such as a permission request, take effect before the
        // test checks for it.
        idle();
    }

    /**
     * Clicks by index on the platform AlertDialog that holds the context menu. clickDialogButton
     * works instead on the support AlertDialog used for the storage rationale.
     */
    static void chooseContextItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /**
     * A hit matches only when its &ec category is Photo and both the &ea action and the &el label
     * are equal to the given strings.
     */
    static boolean hasEvent(String action, String label) {
        for (Map<String, String> hit : com.google.analytics.tracking.android.l.sentHits) {
            if ("Photo".equals(hit.get("&ec")) && action.equals(hit.get("&ea")) && label.equals(hit.get("&el"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole asset into memory. try-with-resources closes the stream even when reading
     * throws.
     */
    static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /**
     * The folder the set-as path copies photos into: Blood Moon Wallpaper under the public
     * Pictures directory, with copies looked up there by name.
     */
    static File picture(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Blood Moon Wallpaper"), name);
    }

    /** Checks that the chooser offers the copy of the asset through its MediaStore row. */
    static void assertSetAsChooser(Intent chooser, String assetPath, String copyName) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // Only the prefix is checked here, because the row id depends on the rows MediaRows
        // already holds. setAsWallpaperReusesTheMediaStoreRowOfTheCopy checks the full URI.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // Masking limits the check to the two grant bits, so other flags on the intent cannot fail
        // it.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                attach.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // The copy on disk must equal the asset byte for byte. The event label is the asset path,
        // not the copy's file name.
        assertArrayEquals(asset(assetPath), Files.readAllBytes(picture(copyName).toPath()));
        assertTrue(hasEvent("Set picture as", assetPath));
    }

    /** Checks that the share chooser's stream is the provider's URI of the asset and reads back its bytes. */
    static void assertShareChooser(Intent chooser, String assetPath) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the provider authority followed directly by the asset path, for
        // example
        // .../FileAssetProvider/Gallery129585/gallery_749434_693820_129585/rising_moon.jpg.
        assertEquals("content://com.welvavik.moon.wallpaper.provider.FileAssetProvider/" + assetPath, stream.toString());
        // Reading back through the content resolver shows the provider serves those bytes, not
        // just that the URI was built.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openAssetFileDescriptor(stream, "r").createInputStream()) {
            assertArrayEquals(asset(assetPath), in.readAllBytes());
        }
    }

    @Test
    public void thumbnailsAreSquareCellsOfTheComputedSizeSpacedByTheDecoration() throws Exception {
        Gallery129585 activity = start(Gallery129585.class);
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);

        // 320 px wide: a third of the shorter side is 106, so 4 columns of 80.
        assertEquals(4, recycler.getAdapter().getItemCount());
        // Each of the 4 cells is checked. Its thumbnail params must be the computed 80 px square,
        // and the tag must be null, which the recycling test uses to mean no load is in flight.
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = (ImageView) cell(activity, i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertEquals(80, thumbnail.getLayoutParams().height);
            assertNull(thumbnail.getTag());
            Rect offsets = new Rect();
            // The decorated bounds include the offsets the item decoration adds, so the 2 px gap
            // on the left is that spacing.
            recycler.getDecoratedBoundsWithMargins(cell(activity, i), offsets);
            assertEquals(2, cell(activity, i).getLeft() - offsets.left);
        }
    }

    @Test
    public void aRecycledViewKeepsTheThumbnailOfItsNewPosition() throws Exception {
        Gallery129585 activity = start(Gallery129585.class);
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // A separate adapter lets the test bind holders by hand, with no binding by the recycler
        // in between.
        Gallery129585.IndexAdapter adapter = activity.new IndexAdapter(activity);
        RecyclerView.ViewHolder other = adapter.onCreateViewHolder(recycler, 0);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
        ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.thumbnail);
        // Binding another holder to position 1 first, and waiting until its tag clears, puts
        // position 1 in the cache. 200 rounds of settle cap that wait at roughly 40 s.
        adapter.onBindViewHolder(other, 1);
        for (int tries = 0; tries < 200 && other.itemView.findViewById(R.id.thumbnail).getTag() != null; tries++) {
            settle();
        }

        // Position 0 is still loading when the view is bound again to position 1, which is cached.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        settle();

        // A single pixel at (5, 5) is enough to tell copper_moon at position 1 from red_moon at
        // position 0, so whole bitmaps are not compared.
        int expected = BitmapFactory.decodeStream(application.getAssets().open(FOLDER_129585 + "copper_moon.jpg"))
                .getPixel(5, 5);
        assertEquals(expected, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void aPhotoAskedForAsTheLoaderRunsOutOfWorkIsStillLoaded() throws Exception {
        final String[] photos = {FOLDER_129585 + "red_moon.jpg", FOLDER_129585 + "copper_moon.jpg",
                FOLDER_129585 + "rising_moon.jpg", FOLDER_129585 + "full_eclipse.jpg",
                FOLDER_129589 + "first_contact.jpg", FOLDER_129589 + "umbra.jpg", FOLDER_129589 + "last_light.jpg"};
        // A one-element array, so the anonymous callback can update the count.
        final int[] loaded = new int[1];
        // Each photo is asked for from the callback of the one before, as the loader's thread is
        // finding its queue empty; fresh loaders repeat that moment. The looper runs with no pause,
        // so each callback comes while that thread is still ending.
        for (int round = 0; round < 10; round++) {
            final ImageLoader loader = ImageLoader.create(application);
            loaded[0] = 0;
            loader.load(photos[0], new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(BitmapDrawable image) {
                    // Pre-increment means that with 7 photos the callback asks for indexes 1
                    // through 6 and stops once the count reaches 7.
                    if (++loaded[0] < photos.length) {
                        loader.load(photos[loaded[0]], this);
                    }
                }
            });
            // A 3 s deadline per round keeps a lost request from hanging the test; the count
            // assertion then fails instead.
            long end = System.currentTimeMillis() + 3000;
            while (loaded[0] < photos.length && System.currentTimeMillis() < end) {
                idle();
            }
            assertEquals(photos.length, loaded[0]);
        }
    }

    @Test
    public void tapOpensTheDetailScreenAtThatPosition() throws Exception {
        Gallery129585 activity = start(Gallery129585.class);
        // The hit count before the tap, against which exactly one added hit is checked.
        int adEvents = com.google.analytics.tracking.android.l.sentHits.size();

        cell(activity, 2).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery129585_Content.class.getName(), started.getComponent().getClassName());
        // The detail screen gets the tapped position as index_position. The -1 default only
        // appears when the extra is missing.
        assertEquals(2, started.getIntExtra("index_position", -1));
        // With CLEAR_TOP, a detail screen already in the task is brought forward rather than
        // stacked again.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The interstitial's showAd ran the start and refreshed the banner: one more failed ad.
        assertEquals(adEvents + 1, com.google.analytics.tracking.android.l.sentHits.size());
    }

    @Test
    public void longPressOffersSetAsWallpaperAndShareForThatPosition() throws Exception {
        Gallery129585 activity = start(Gallery129585.class);

        List<MenuItem> items = longPress(cell(activity, 3));

        // The menu dialog is titled Photo. The two options have group ids 1 and 3, and both carry
        // the pressed position as their item id, here 3.
        assertEquals("Photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(2, items.size());
        assertEquals("Set as wallpaper", items.get(0).getTitle().toString());
        assertEquals(1, items.get(0).getGroupId());
        assertEquals("Share", items.get(1).getTitle().toString());
        assertEquals(3, items.get(1).getGroupId());
        assertEquals(3, items.get(0).getItemId());
        assertEquals(3, items.get(1).getItemId());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersItThroughTheChooser() throws Exception {
        // Granting storage up front makes the set-as path skip the permission request.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery129585 activity = start(Gallery129585.class);

        longPress(cell(activity, 2));
        chooseContextItem(0);

        // Position 2 is rising_moon.jpg, and the first copy takes the plain name wallpaper.jpg.
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129585 + "rising_moon.jpg", "wallpaper.jpg");
        // The copy is announced to the media scanner with a URI whose path is the copy's file
        // path.
        Intent scan = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(picture("wallpaper.jpg").getPath(), scan.getData().getPath());
        // MediaRows starts empty, so inserting the copy gives it row id 1.
        assertEquals(Long.valueOf(1), media.rows.get(picture("wallpaper.jpg").getAbsolutePath()));

        // The next set takes the next free name.
        longPress(cell(activity, 1));
        chooseContextItem(0);
        // wallpaper.jpg already exists, so copper_moon at position 1 is written as wallpaper1.jpg.
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129585 + "copper_moon.jpg", "wallpaper1.jpg");
    }

    @Test
    public void setAsWallpaperReusesTheMediaStoreRowOfTheCopy() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Seeding row 7 for the copy's path means the lookup finds it, so the attach URI ends in 7
        // rather than in a newly inserted id.
        media.rows.put(picture("wallpaper.jpg").getAbsolutePath(), 7L);
        Gallery129585 activity = start(Gallery129585.class);

        longPress(cell(activity, 2));
        chooseContextItem(0);

        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), attach.getData());
    }

    @Test
    public void setAsWallpaperAsksForStorageFirstAndGoesOnOnlyWhenGranted() throws Exception {
        Gallery129585 activity = start(Gallery129585.class);
        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        longPress(cell(activity, 2));
        chooseContextItem(0);

        // Request code 2 is the code fed back through onRequestPermissionsResult below.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Takes any start already recorded, so the null check below only sees starts caused by the
        // results.
        shadowOf(activity).getNextStartedActivity();
        // Neither a denial nor an empty result array may continue to the chooser. The platform
        // sends an empty array when a request is cancelled.
        activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        activity.onRequestPermissionsResult(2, permissions, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129585 + "rising_moon.jpg", "wallpaper.jpg");
    }

    @Test
    public void theRationaleDialogRequestsStorageOnlyOnItsPositiveButton() throws Exception {
        Gallery129585 activity = start(Gallery129585.class);
        // With a rationale due, the screen shows its dialog instead of requesting the permission
        // at once.
        shadowOf(application.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        longPress(cell(activity, 2));
        chooseContextItem(0);
        // Nothing is requested while the dialog is open, and still nothing after its negative
        // button.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        clickDialogButton(Dialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The flow starts again from a second long press, since the declined attempt has ended.
        longPress(cell(activity, 2));
        chooseContextItem(0);
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAChooserTheSystemPickerRunsWhenThereIsOne() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes a start fail when no registered activity resolves the
        // intent. Here only the added picker resolves, so the chooser path is not taken.
        shadowOf(application).checkActivities(true);
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Picker");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // An implicit start resolves only through a filter that has the DEFAULT category, so the
        // picker's filter needs it as well as ACTION_SET_WALLPAPER.
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        Gallery129585 activity = start(Gallery129585.class);

        longPress(cell(activity, 2));
        chooseContextItem(0);

        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        // No bitmap reached WallpaperManager, so the picker was used instead of setting the
        // wallpaper directly.
        assertNull(shadowOf(WallpaperManager.getInstance(application)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void withoutAChooserOrPickerThePhotoIsSetDirectlyAndTheNextChangeToastsOnce() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(application).checkActivities(true);
        Gallery129585 activity = start(Gallery129585.class);

        longPress(cell(activity, 2));
        chooseContextItem(0);

        // One pixel of the decoded asset is compared with the system wallpaper to show that this
        // photo is the one set.
        int expected = BitmapFactory.decodeStream(application.getAssets().open(FOLDER_129585 + "rising_moon.jpg"))
                .getPixel(5, 5);
        assertEquals(expected, shadowOf(WallpaperManager.getInstance(application))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
        assertTrue(hasEvent("Set as wallpaper", FOLDER_129585 + "rising_moon.jpg"));

        // The first change broadcast after the screen set the wallpaper shows the toast. The
        // second adds none, so the count stays at 1.
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aWallpaperChangeThisScreenDidNotStartShowsNoToast() throws Exception {
        start(Gallery129585.class);

        // This screen started no set, so it must ignore the change broadcast.
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();

        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOffersTheProviderUriOfThatPhoto() throws Exception {
        Gallery129585 activity = start(Gallery129585.class);

        longPress(cell(activity, 2));
        // Item 1 of the menu is Share.
        chooseContextItem(1);

        assertShareChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129585 + "rising_moon.jpg");
    }

    @Test
    public void theWallpaperReceiverLivesFromCreateToDestroy() throws Exception {
        for (Class<? extends AndromoActivity> screen : new Class[] { Gallery129585.class, Gallery129589.class }) {
            // setup runs through resume, so the receiver registered in create is present. destroy
            // must unregister it, or the count stays at 1.
            ActivityController<? extends AndromoActivity> controller = Robolectric.buildActivity(screen).setup();
            assertEquals(1, wallpaperReceivers());
            controller.destroy();
            assertEquals(0, wallpaperReceivers());
        }
    }

    /**
     * Counts every registered receiver whose filter lists ACTION_WALLPAPER_CHANGED, whichever
     * component registered it.
     */
    static int wallpaperReceivers() {
        int count = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_WALLPAPER_CHANGED)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void gallery129589OpensSetsAndSharesItsOwnPhotos() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery129589 activity = start(Gallery129589.class);

        cell(activity, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery129589_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        List<MenuItem> items = longPress(cell(activity, 2));
        // The item id again repeats the pressed position, here 2.
        assertEquals(2, items.get(0).getItemId());
        chooseContextItem(0);
        // Position 2 of Gallery129589 is last_light.jpg, and position 1 below is umbra.jpg.
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129589 + "last_light.jpg", "wallpaper.jpg");

        longPress(cell(activity, 1));
        chooseContextItem(1);
        assertShareChooser(shadowOf(activity).getNextStartedActivity(), FOLDER_129589 + "umbra.jpg");
    }

    @Test
    public void gallery129589AsksForStorageAndGoesOnWhenGranted() throws Exception {
        Gallery129589 activity = start(Gallery129589.class);
        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        shadowOf(application.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        longPress(cell(activity, 2));
        chooseContextItem(0);
        // The positive button must request storage under the same code 2 that Gallery129585 uses.
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity();

        // A denial starts nothing, and a grant afterwards still continues to the chooser.
        activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
