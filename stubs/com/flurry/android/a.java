/*
 * Stand-in for the Flurry SDK's agent (no Flurry service here): it keeps the session state and
 * records the session properties and events it is given.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a {
    public static final Map<String, String> sessionProperties = new HashMap<>();
    /** Each event as its name and its parameters. */
    public static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();

    private static boolean sessionActive;

    /** Starts a session, then tells the listener. */
    public static void a(Context context, b listener) {
        sessionActive = true;
        listener.a();
    }

    public static boolean a() {
        return sessionActive;
    }

    public static void a(String name, String value) {
        sessionProperties.put(name, value);
    }

    public static void a(String event, Map<String, String> params) {
        events.add(new HashMap.SimpleEntry<>(event, new HashMap<>(params)));
    }

    /** Ends the session. */
    public static void b() {
        sessionActive = false;
    }
}
