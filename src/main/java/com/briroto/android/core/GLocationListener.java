package com.briroto.android.core;

/**
 * Location providers call this listener with their fixes and state changes.
 */
public interface GLocationListener extends GCommon {
	/**
	 * This event is fired when a new location is available.
	 */
	void locationChanged(GLocation loc);

	/**
	 * This event is fired whenever the location provider's state changes.
	 */
	void stateChanged(int state);

	/**
	 * This event is fired whenever location accuracy auth changes.
	 */
	void locationAccuracyAuthChanged();
}
