/*
 * Checks the app's services outside the screens, each reached the way the app reaches it. These
 * are the asset provider through the content resolver, the fields of the object l.a returns as
 * screens start and stop, photo events and the opt-out preference, session events, banner ads,
 * interstitial timing, the audio receiver and the Glide configuration. setUp fetches that object
 * and clears its recorded hits, and hits filters those by category and action. Several tests set
 * fields directly to reach a case, then call AnalyticsHelper as a screen would.
 */
package com.welvavik.moon.wallpaper;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.google.analytics.tracking.android.l;
import com.google.analytics.tracking.android.u;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.welvavik.moon.wallpaper.IndexScreenTest.FOLDER_129585;
import static com.welvavik.moon.wallpaper.IndexScreenTest.asset;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The parts beside the screens, each as the app joins it: the provider under its authority,
 * analytics and Flurry from the application and every screen, ads, the audio receiver and Glide.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Prefix of the provider's URIs; a full URI is this plus an asset path.
     */
    static final String PROVIDER = "content://com.welvavik.moon.wallpaper.provider.FileAssetProvider/";

    private Application application;
    private l tracker;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        tracker = l.a(application);
        l.sentHits.clear();
    }

    /**
     * Matches on &ec and &ea only and keeps the hits in send order, so callers can count them or
     * read another key such as &el.
     */
    static List<Map<String, String>> hits(String category, String action) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> hit : l.sentHits) {
            if (category.equals(hit.get("&ec")) && action.equals(hit.get("&ea"))) {
                found.add(hit);
            }
        }
        return found;
    }

    @Test
    public void theProviderServesAssetsUnderItsAuthority() throws Exception {
        ContentResolver resolver = application.getContentResolver();
        String path = FOLDER_129585 + "red_moon.jpg";
        Uri uri = Uri.parse(PROVIDER + path);

        // A query for an existing asset gives one row. Its size comes from the asset bytes, its
        // MIME type is JPEG, and both the display name and the data column hold the bare file
        // name.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("red_moon.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset(path).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals("red_moon.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        try (InputStream in = resolver.openAssetFileDescriptor(uri, "r").createInputStream()) {
            assertArrayEquals(asset(path), in.readAllBytes());
        }
        try (InputStream in = resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()) {
            assertArrayEquals(asset(path), in.readAllBytes());
        }
    }

    @Test
    public void aMissingAssetHasNoSizeAndCannotBeOpened() throws Exception {
        Uri missing = Uri.parse(PROVIDER + FOLDER_129585 + "none.jpg");

        try (Cursor cursor = application.getContentResolver().query(missing, null, null, null, null)) {
            // With no asset, the size column is left out entirely (index -1), while the display
            // name still comes from the URI's last segment.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            cursor.moveToFirst();
            assertEquals("none.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        try {
            application.getContentResolver().openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The exception message names the URI that could not be opened.
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
    }

    @Test
    public void eachScreenCountsItselfInAndOutAndSendsItsScreenNameOnce() throws Exception {
        // e is emptied first, so the check below sees the key that this start adds.
        tracker.e.clear();
        ActivityController<Gallery129585> controller = Robolectric.buildActivity(Gallery129585.class).setup();
        // The value of b after setup; the stop below must lower it by exactly one.
        int started = tracker.b;

        // The last hit after setup is an appview carrying the screen's canonical name.
        Map<String, String> view = l.sentHits.get(l.sentHits.size() - 1);
        assertEquals("appview", view.get("&t"));
        assertEquals(Gallery129585.class.getCanonicalName(), view.get("&cd"));
        assertTrue(tracker.e.containsKey(Gallery129585.class.getCanonicalName()));
        // Replacing the stored entry shows that the next start sends the stored value for that
        // screen.
        tracker.e.put(Gallery129585.class.getCanonicalName(), "Cached");
        controller.stop();
        assertEquals(started - 1, tracker.b);
        controller.start();
        assertEquals("Cached", l.sentHits.get(l.sentHits.size() - 1).get("&cd"));

        // The last stop schedules the timer; a stop with none started leaves the count at 0.
        tracker.b = 2;
        // h is cleared so that the point at which it gets set can be observed.
        tracker.h = null;
        AnalyticsHelper.onActivityStopped(controller.get());
        assertNull(tracker.h);
        // From 2, the first stop leaves h null and the second reaches 0 and sets h. A third stop
        // keeps b at 0 rather than going below.
        AnalyticsHelper.onActivityStopped(controller.get());
        assertEquals(0, tracker.b);
        assertNotNull(tracker.h);
        AnalyticsHelper.onActivityStopped(controller.get());
        assertEquals(0, tracker.b);
    }

    @Test
    public void aStartIsARestartOnlyWhenNoScreenIsActiveAndTheTimeoutHasPassed() throws Exception {
        Gallery129585 activity = Robolectric.buildActivity(Gallery129585.class).setup().get();
        long now = tracker.g.a();
        long[][] cases = {
            // timeout, last stop, restart expected
            { 0, now, 1 },
            { 3_600_000, now, 0 },
            { 3_600_000, now - 7_200_000, 1 },
        };
        // Each case resets b, j and k, then sets c and d from its row. With a zero timeout the
        // restart is always seen. A stop at now within a 3_600_000 timeout gives none. A stop
        // 7_200_000 back is past that timeout and gives one.
        for (long[] c : cases) {
            tracker.b = 0;
            tracker.j = false;
            tracker.k = false;
            tracker.c = c[0];
            tracker.d = c[1];
            AnalyticsHelper.onActivityStarted(activity, "");
            assertEquals(c[2] == 1, tracker.k);
        }
        // Unlike the cases, j is not reset here and keeps what the last case's start left. With
        // that, even a zero timeout must not set k.
        tracker.b = 0;
        tracker.k = false;
        tracker.c = 0;
        AnalyticsHelper.onActivityStarted(activity, "");
        assertFalse("a screen was still in the foreground", tracker.k);
    }

    @Test
    public void photoEventsAreRecordedWithTheirLabelsOnlyOnceInitialized() {
        // After initialize(null), tracking an event sends no hit at all.
        AnalyticsHelper.initialize(null);
        AnalyticsHelper.trackEventWithLabel("Photo", "Set picture as", "a.jpg");
        assertTrue(l.sentHits.isEmpty());

        // The application's onCreate initializes tracking, after which the label arrives under
        // &el.
        application.onCreate();
        AnalyticsHelper.trackEventWithLabel("Photo", "Set picture as", "a.jpg");
        assertEquals("a.jpg", hits("Photo", "Set picture as").get(0).get("&el"));
    }

    @Test
    public void theOptOutPreferenceIsStoredReadAndHandedOnNegated() {
        u analytics = u.a(application);
        assertTrue(AnalyticsHelper.isAnalyticsOptedIn(application));
        // A null context reads as opted out.
        assertFalse(AnalyticsHelper.isAnalyticsOptedIn(null));

        // Saving false stores it under the enable_analytics key of the default preferences.
        AnalyticsHelper.saveOptOutPref(application, false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(application).getBoolean("enable_analytics", true));
        assertFalse(AnalyticsHelper.isAnalyticsOptedIn(application));
        // The app's start applies the stored value.
        application.onCreate();
        // With false stored, the start leaves c() true. handlePreferenceChange then sets c() to
        // the value it is given.
        assertTrue(analytics.c());

        AnalyticsHelper.handlePreferenceChange(application, false);
        assertFalse(analytics.c());
        AnalyticsHelper.handlePreferenceChange(application, true);
        assertTrue(analytics.c());
        AnalyticsHelper.handlePreferenceChange(application, false);
    }

    @Test
    public void flurryLogsTheLaunchAndEveryPageViewWhileItsSessionIsActive() throws Exception {
        // The session property and the app_launch event come from application start, before any
        // screen exists.
        assertEquals("com.welvavik.moon.wallpaper", com.flurry.android.a.sessionProperties.get("package_name"));
        Map.Entry<String, Map<String, String>> launch = lastFlurryEvent();
        assertEquals("app_launch", launch.getKey());
        assertEquals("com.welvavik.moon.wallpaper", launch.getValue().get("package_name"));

        // A detail screen's start logs page_view with activity_type Photo.
        Robolectric.buildActivity(Gallery129589_Content.class).setup();
        assertEquals("page_view", lastFlurryEvent().getKey());
        assertEquals("Photo", lastFlurryEvent().getValue().get("activity_type"));
        // An empty type leaves activity_type out of the event while package_name is still added.
        FlurryReporter.logPageView("");
        assertEquals("com.welvavik.moon.wallpaper", lastFlurryEvent().getValue().get("package_name"));
        assertFalse(lastFlurryEvent().getValue().containsKey("activity_type"));

        FlurryReporter.logBannerAd();
        assertEquals("banner_ad", lastFlurryEvent().getKey());
        // Once the session ends, isEnabled is false and further logging calls add nothing to
        // events.
        FlurryReporter.endSession();
        assertFalse(FlurryReporter.isEnabled());
        int events = com.flurry.android.a.events.size();
        FlurryReporter.logBannerAd();
        FlurryReporter.logPageView("Photo");
        assertEquals(events, com.flurry.android.a.events.size());
    }

    static Map.Entry<String, Map<String, String>> lastFlurryEvent() {
        return com.flurry.android.a.events.get(com.flurry.android.a.events.size() - 1);
    }

    @Test
    public void eachScreenShowsItsBannerWhichReportsThatNoAdArrived() throws Exception {
        for (Class<? extends AndromoActivity> screen : new Class[] { Gallery129585.class, Gallery129585_Content.class,
                Gallery129589.class, Gallery129589_Content.class }) {
            // Each screen is checked from an empty hit list, so one failed-ad hit and an empty
            // contentAdLayout belong to that screen's banner alone.
            l.sentHits.clear();
            AndromoActivity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(1, hits("AdMob", "Failed (Nothing Received)").size());
            assertEquals(0, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());
        }
    }

    /** An interstitial whose timing and readiness the test sets. */
    static final class Interstitial extends InterstitialHelperBase {
        final int timing;
        final boolean ready;

        Interstitial(int timing, boolean ready) {
            this.timing = timing;
            this.ready = ready;
        }

        @Override
        protected boolean hasAdLoaded() {
            // hasAdLoaded, canShowAd and isAdReady all return ready, so every readiness check in
            // the base class agrees with the case.
            return ready;
        }

        /**
         * Does nothing, so loading never changes the readiness the test set.
         */
        @Override
        protected void loadAd() {
        }

        @Override
        protected boolean canShowAd(android.app.Activity parentActivity) {
            return ready;
        }

        @Override
        protected int getActionTiming() {
            return timing;
        }

        @Override
        protected boolean isAdReady() {
            return ready;
        }
    }

    @Test
    public void theInterstitialRunsItsActionOnceAtTheMomentItsTimingSays() throws Exception {
        Robolectric.buildActivity(Gallery129585.class).setup();
        // timing, ready, runs in showAd, runs when skipped, runs when completed
        int[][] cases = {
            { ActionTiming.BEFORE_AD, 1, 1, 0, 0 },
            { ActionTiming.AFTER_READY_CHECK, 1, 1, 0, 0 },
            { ActionTiming.AFTER_COMPLETED, 1, 0, 0, 1 },
            { ActionTiming.AFTER_COMPLETED_OR_SKIPPED, 1, 0, 1, 0 },
            { ActionTiming.AFTER_COMPLETED, 0, 1, 0, 0 },
        };
        // When the ad is not ready, showAd returns false and runs the action at once, whatever the
        // timing, as the last row shows. Otherwise the after-timings wait for the matching ending.
        for (int[] c : cases) {
            Interstitial interstitial = new Interstitial(c[0], c[1] == 1);
            final int[] runs = { 0 };
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    runs[0]++;
                }
            };
            l.sentHits.clear();

            assertEquals(c[1] == 1, interstitial.showAd(action));
            assertEquals(c[2], runs[0]);
            interstitial.handleAdSkipped();
            assertEquals(c[2] + c[3], runs[0]);
            // Completed is delivered twice to check that the action never runs a second time.
            interstitial.handleAdCompleted();
            interstitial.handleAdCompleted();
            assertEquals(c[2] + c[3] + c[4], runs[0]);
            // The banner is refreshed after the action runs in showAd, and after each ending.
            assertEquals(c[2] + 3, hits("AdMob", "Failed (Nothing Received)").size());
        }
    }

    @Test
    public void thePlayerReceiverKeepsThePausedItemOnlyWhileAPauseResultIsAwaited() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        AudioItem kept = new AudioItem();
        // The state is read from the extra with the empty key.
        Intent paused = new Intent("").putExtra("", "Paused");

        InterstitialHelperBase.currentAudioItem = kept;
        InterstitialHelperBase.awaitingPauseResult = false;
        // With no pause result awaited, neither Paused nor Playing touches the kept item.
        receiver.onReceive(application, paused);
        receiver.onReceive(application, new Intent("").putExtra("", "Playing"));
        assertSame(kept, InterstitialHelperBase.currentAudioItem);

        InterstitialHelperBase.awaitingPauseResult = true;
        // A state other than Paused leaves the wait pending.
        receiver.onReceive(application, new Intent("").putExtra("", "Stopped"));
        assertTrue(InterstitialHelperBase.awaitingPauseResult);
        receiver.onReceive(application, paused);
        assertFalse(InterstitialHelperBase.awaitingPauseResult);
        // The state and the item share the extra's key here, so the item read is none.
        assertNull(InterstitialHelperBase.currentAudioItem);
    }

    @Test
    public void glideTakesTheAppsConfigurationFromTheManifest() throws Exception {
        // decodeFormat is private, so it is read by reflection from the instance Glide.get builds
        // from the app's configuration.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);

        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(application)));
    }
}
