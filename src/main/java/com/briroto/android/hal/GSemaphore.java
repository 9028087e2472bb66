/*
 * Counting semaphore contract; acquire takes no count, notify passes one.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Counting semaphore.
 */
public interface GSemaphore extends GCommon {
	public void acquire();

	public void notify(int amount);
}
