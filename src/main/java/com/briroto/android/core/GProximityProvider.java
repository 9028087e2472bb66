package com.briroto.android.core;

/**
 * Watches regions and reports crossings to its GProximityListener.
 */
public interface GProximityProvider extends GCommon {
	public void setProximityListener(GProximityListener listener);

	public void startMonitoring(GArray<GRegion> regions);

	public void startMonitoring(GRegion region);

	public void stopMonitoring(GRegion region);

	/**
	 * Stops monitoring every region and returns them.
	 */
	public GArray<GRegion> detachRegions();

	/**
	 * Feeds in a new fix, so the provider can detect region crossings from it.
	 */
	public void locationChanged(GLocation loc);
}
