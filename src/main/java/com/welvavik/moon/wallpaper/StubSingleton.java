/*
 * Holder-idiom singleton: the JVM builds the instance on the first read of StubHolder.instance,
 * and it has no state or methods.
 */
package com.welvavik.moon.wallpaper;

public final class StubSingleton {

    static final class StubHolder {
        public static final StubSingleton instance = new StubSingleton();
    }

    private StubSingleton() {
    }

}
