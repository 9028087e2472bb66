/*
 * Adapts an Android Handler to GHandler for posting, delaying and cancelling runnables, and
 * remembers which thread constructed it.
 */
package com.briroto.android.hal;

import android.os.Handler;

import com.briroto.android.core.GHandler;

class AndroidHandler implements GHandler {

	public AndroidHandler() {
		_handler     = new Handler();
		_ownerThread = Thread.currentThread();
	}

	public AndroidHandler(Handler handler) {
		_handler     = handler;
		_ownerThread = Thread.currentThread();
	}

	@Override
	public void cancel(Runnable runnable) {
		_handler.removeCallbacks(runnable);
	}

	@Override
	public boolean isMainThread() {
		// True only on the thread that constructed this object, which need not be the UI thread.
		return Thread.currentThread().equals(_ownerThread);
	}

	@Override
	public void post(Runnable runnable) {
		_handler.post(runnable);
	}

	@Override
	public void postDelayed(Runnable runnable, long delayMs) {
		_handler.postDelayed(runnable, delayMs);
	}

	private Handler _handler;
	private Thread  _ownerThread;
}
