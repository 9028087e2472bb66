/*
 * Wraps a semaphore that starts with no permits, so acquire waits for notify; an interrupt ends
 * the wait without a permit.
 */
package com.briroto.android.hal;

import java.util.concurrent.Semaphore;

class SemaphoreImpl implements GSemaphore {

	public SemaphoreImpl() {
		_semaphore = new Semaphore(0);
	}

	@Override
	public void acquire() {
		try {
			_semaphore.acquire();
		} catch (InterruptedException ex) {
			// ignored
		}
	}

	@Override
	public void notify(int amount) {
		_semaphore.release(amount);
	}

	private Semaphore _semaphore;
}
