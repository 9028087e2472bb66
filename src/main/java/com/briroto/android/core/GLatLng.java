package com.briroto.android.core;

/**
 * A point in degrees.
 */
public interface GLatLng extends GCommon {
	/**
	 * The coordinates are meaningful only when hasLocation() returns true.
	 */
	public double getLatitude();

	public double getLongitude();

	/**
	 * True when both coordinates are set and valid.
	 */
	public boolean hasLocation();
}
