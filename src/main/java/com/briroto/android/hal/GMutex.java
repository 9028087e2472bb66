package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Lock; every block() is matched by an unblock().
 */
public interface GMutex extends GCommon {
	/**
	 * Waits until the lock is free, then holds it.
	 */
	public void block();

	public void unblock();
}
