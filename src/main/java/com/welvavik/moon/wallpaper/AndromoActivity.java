/*
 * Base of the app's screens. onCreate applies an optional theme overlay before super.onCreate,
 * then lets the subclass set its layout and, if it enables the toolbar, shows Up only when
 * isParentReachable says so. onStart reports to AnalyticsHelper and FlurryReporter, and onStop
 * reports to AnalyticsHelper. Up in the options menu finishes the screen. Subclasses supply every
 * layout, analytics and navigation answer through the abstract methods.
 */
package com.welvavik.moon.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of every screen: applies the detail theme overlay, sets the layout and the toolbar, and
 * reports each start and stop to analytics.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen has a parent to go up to. The top-level screens, listed by
     * getParentClassNamesArray, have none.
     */
    public static class NavigationHelper {
        /**
         * @param style The app's navigation style; "material" is the only one.
         */
        public boolean isParentReachable(Activity activity, String style) {
            // Casts to AndromoActivity, so any other activity throws ClassCastException. A screen
            // counts as reachable upward only when its own class name is missing from the list; a
            // screen whose name is listed gets false.
            String[] parentClassNames = ((AndromoActivity) activity).getParentClassNamesArray();
            return !Arrays.asList(parentClassNames).contains(activity.getClass().getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the views inflated afterwards
        // resolve against the changed theme.
        int overridesResId = getDetailOverridesResId();
        if (overridesResId != 0) {
            getTheme().applyStyle(overridesResId, true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            // Shows the Up arrow only for screens that have a parent; top-level screens leave it
            // off.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.onActivityStarted(this, getActivityTitleForAnalytics());
        FlurryReporter.logPageView(getActivityTypeForAnalytics());
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.onActivityStopped(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * The theme overlay applied before the layout is set, or 0 for none.
     */
    protected int getDetailOverridesResId() {
        return isDetailActivity() ? R.style.DetailOverrides_UnpinnedNoImage : 0;
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isParentReachable();
}
