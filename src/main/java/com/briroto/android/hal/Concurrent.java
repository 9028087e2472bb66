package com.briroto.android.hal;

/**
 * Clock, sleep and the platform's background mode.
 */
public class Concurrent {
	/**
	 * Background modes: 0 the SDK runs only while the app is in front, 1 background work only
	 * while the battery is fine, 2 a background service keeps running (going inactive is delayed
	 * briefly). Android keeps the SDK alive in BrirotoService, so this platform is mode 2.
	 */
	private static final int BACKGROUND_MODE = 2;

	/**
	 * Wall clock in milliseconds since the epoch.
	 */
	public static long getTime() {
		// This is a wall clock, so it jumps when the device time is changed.
		return System.currentTimeMillis();
	}

	public static int getBackgroundMode() {
		return BACKGROUND_MODE;
	}

	/**
	 * Sleeps the calling thread; an interrupt ends the sleep early and is kept on the thread.
	 */
	public static void sleep(int milliseconds) {
		try {
			// A negative value makes Thread.sleep throw IllegalArgumentException, which is not
			// caught here.
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers further up still see it.
			Thread.currentThread().interrupt();
		}
	}
}
