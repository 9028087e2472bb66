package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Maps SDK resource indexes to the app's resource ids.
 */
public interface GResourceGateway extends GCommon {
	/**
	 * Takes an SDK resource index and returns the app's matching id.
	 */
	public int getDrawable(int id);

	public int getString(int id);
}
