/*
 * Stand-in for the Flurry SDK's session listener (no Flurry service here).
 */
package com.flurry.android;

public interface b {
    /** Called once the session has started. */
    void a();
}
