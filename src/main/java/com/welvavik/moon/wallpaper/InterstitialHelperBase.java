package com.welvavik.moon.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * base class that provides basic functionality for managing interstitial ads.
 */
public abstract class InterstitialHelperBase {
    /**
     * The action is held from showAd until it runs. runPendingAction clears it, so it runs at most
     * once however many timing checks fire.
     */
    private Runnable pendingAction;

    boolean enabled = true;

    /**
     * a shared Context.
     */
    static Context appContext = null;
    /**
     * the audio service receiver.
     */
    static AudioServiceReceiver audioReceiver = null;
    /**
     * determines whether a pause result is awaited. if set to true, the audio item sent with the next
     * Paused broadcast will be saved.
     */
    static boolean awaitingPauseResult = false;
    /**
     * holds the audio item received with the Paused broadcast.
     */
    static AudioItem currentAudioItem = null;

    /**
     * tries to show the ad.
     * @param onAdCompleteAction the action that should be run depending on the timing returned by {@link #getActionTiming()}.
     * @return true if the ad is ready for presenting, false otherwise.
     */
    public final boolean showAd(Runnable onAdCompleteAction) {
        pendingAction = onAdCompleteAction;

        // With BEFORE_AD the action is run and cleared here, so the later ready check finds
        // nothing left to run.
        if (getActionTiming() == ActionTiming.BEFORE_AD) {
            runPendingAction();
            AdBanner.refresh();
        }

        boolean isAdReady = isAdReady();

        // if the ad isn't ready, or the action should run after the ready check, call it immediately
        if (!isAdReady || (getActionTiming() == ActionTiming.AFTER_READY_CHECK)) {
            runPendingAction();
            AdBanner.refresh();
        }

        // determine whether the ad could be processed at this time
        return isAdReady;
    }

    /**
     * is true if the ad has loaded successfully and can be presented.
     * @return {@code true} if the ad has loaded, {@code false} otherwise.
     */
    protected abstract boolean hasAdLoaded();

    /**
     * is called to request the next ad.
     */
    protected abstract void loadAd();

    /**
     * is true if the ad can be shown at the current location.
     * @return {@code true} if the ad can be shown, {@code false} otherwise.
     */
    protected abstract boolean canShowAd(final Activity parentActivity);

    /**
     * is called when the ad has been dismissed by the user.
     */
    protected void onAdDismissed() {  }

    /**
     * determines when the pending action should be run.
     * @return {@link ActionTiming#BEFORE_AD} to run it before the ad is checked, {@link ActionTiming#AFTER_READY_CHECK}
     * to run it right after checking whether the ad is ready, {@link ActionTiming#AFTER_COMPLETED} to run it when the
     * ad has finished and {@link ActionTiming#AFTER_COMPLETED_OR_SKIPPED} to run it when the ad has finished or
     * has been skipped.
     */
    protected abstract int getActionTiming();

    /**
     * determines whether an ad is ready to be shown.
     * @return {@code true} if the ad is ready to be shown, {@code false} otherwise.
     */
    protected abstract boolean isAdReady();

    /**
     * runs the pending action once and clears it.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * is called when the ad has finished.
     */
    protected final void handleAdCompleted() {
        // With BEFORE_AD or AFTER_READY_CHECK the action has already run, so only the completion
        // timings run it here.
        if ((getActionTiming() == ActionTiming.AFTER_COMPLETED) || (getActionTiming() == ActionTiming.AFTER_COMPLETED_OR_SKIPPED)) { runPendingAction(); }

        AdBanner.refresh();
    }

    /**
     * is called when the ad should be skipped, e.g. because it isn't available.
     */
    protected final void handleAdSkipped() {
        // if the action should also be run when the ad hasn't been shown, run the pending action now
        if (getActionTiming() == ActionTiming.AFTER_COMPLETED_OR_SKIPPED) { runPendingAction(); }

        AdBanner.refresh();
    }

    /**
     * the {@link AudioServiceReceiver} receives updates sent by the player service.
     * when a Paused state is received while a pause result is awaited, the {@link AudioItem}
     * sent with the broadcast is stored.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the Paused state is acted on, and only while awaitingPauseResult is true. Other
            // states leave currentAudioItem unchanged.
            if ((intent != null) && "".equals(intent.getAction())) {
                final String stateStringKey = intent.getStringExtra("");
                switch (PlaybackStates.PlaybackState.valueOf(stateStringKey)) {
                    case Paused:
                        if (awaitingPauseResult) {
                            currentAudioItem = intent.getParcelableExtra("");
                            awaitingPauseResult = false;
                        }

                        break;
                    default: /* nothing to do */
                        break;
                }
            }
        }
    }
}
