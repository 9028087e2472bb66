package com.briroto.android.core;

/**
 * A circular area around a centre point, identified by its string id.
 */
public interface GRegion extends GLatLng, GComparable, GPersistable {
	/**
	 * Radius of region.
	 *
	 * @return Radius in meters.
	 */
	public double getRadius();

	/**
	 * Accuracy of region.
	 */
	public double getAccuracy();

	/**
	 * Returns the region id.
	 *
	 * @return String id that uniquely identifies the region.
	 */
	public String getId();

}
