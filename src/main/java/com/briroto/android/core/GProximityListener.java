package com.briroto.android.core;

/**
 * Receives region enter and leave events from a GProximityProvider.
 */
public interface GProximityListener extends GCommon {
	/**
	 * Called by the GProximityProvider this listener was given through setProximityListener.
	 */
	public void regionEntered(GRegion region);

	public void regionLeft(GRegion region);
}
