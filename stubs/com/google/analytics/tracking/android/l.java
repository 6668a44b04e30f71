/*
 * Stand-in for the Google Analytics v3 SDK's shared activity tracker (no analytics network here).
 * Sending records the hit in sentHits instead.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class l implements ak {
    /** Every hit sent by any tracker, in order. */
    public static final List<Map<String, String>> sentHits = new ArrayList<>();

    private static l instance;

    /** Screens started and not yet stopped. */
    public int b;
    /** Session timeout in ms; 0 for none. */
    public long c;
    /** When the last screen stopped. */
    public long d;
    /** Screen names by class name. */
    public final Map<String, String> e = new HashMap<>();
    public final ScreenNames f = new ScreenNames();
    public final Clock g = new Clock();
    public Timer h;
    public TimerTask i;
    /** A screen is in the foreground. */
    public boolean j;
    /** The next hit starts a new session. */
    public boolean k;
    /** Screens are tracked automatically. */
    public boolean a_5 = true;

    private final Map<String, String> fields = new HashMap<>();

    /**
     * The context is ignored in this stub; the SDK's EasyTracker reads its tracking settings from
     * the app's resources through it.
     */
    public static synchronized l a(Context context) {
        if (instance == null) {
            instance = new l();
        }
        return instance;
    }

    /** Cancels the pending "no screen came back" timer. */
    public void a() {
        if (h != null) {
            h.cancel();
            h = null;
        }
    }

    @Override
    public void a(String key, String value) {
        fields.put(key, value);
    }

    @Override
    public void a(Map<String, String> hit) {
        if (u.optOut) {
            return;
        }
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        synchronized (sentHits) {
            sentHits.add(sent);
        }
    }

    /** Ends the foreground state when no screen started within the wait. */
    public class a extends TimerTask {
        public a(byte unused) {
        }

        @Override
        public void run() {
            j = false;
        }
    }

    /** Screen names configured for classes; none are. */
    public static final class ScreenNames {
        public String a(String className) {
            return null;
        }
    }

    public static final class Clock {
        public long a() {
            return System.currentTimeMillis();
        }
    }
}
