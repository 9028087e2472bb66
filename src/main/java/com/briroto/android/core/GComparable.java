package com.briroto.android.core;

/**
 * Object with value equality.
 */
public interface GComparable extends GCommon {
	/**
	 * Compares by value, unlike Object.equals, which compares identity unless it is overridden.
	 */
	public boolean isEqual(GCommon obj);
}
