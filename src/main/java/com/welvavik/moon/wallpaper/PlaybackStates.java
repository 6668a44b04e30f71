/*
 * Holds a package-private enum of four playback states; the outer class only groups it.
 */
package com.welvavik.moon.wallpaper;

public final class PlaybackStates {
	enum PlaybackState {
		Stopped, Preparing, Playing, Paused
	}
}
