/*
 * Adapts a ReentrantLock to GMutex; the owning thread must unblock once for each block.
 */
package com.briroto.android.hal;

import java.util.concurrent.locks.ReentrantLock;

class ReentrantMutex implements GMutex {

	public ReentrantMutex() {
		_lock = new ReentrantLock();
	}

	@Override
	public void block() {
		_lock.lock();
	}

	@Override
	public void unblock() {
		_lock.unlock();
	}

	private ReentrantLock _lock;
}
