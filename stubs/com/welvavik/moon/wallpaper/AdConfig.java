/*
 * Stand-in for the ad network's configuration (no ad network here): where a banner is placed.
 */
package com.welvavik.moon.wallpaper;

public final class AdConfig {
    public enum Placement {
        CONTENT
    }
}
