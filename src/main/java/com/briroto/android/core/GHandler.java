package com.briroto.android.core;

/**
 * Runs tasks on the thread the handler belongs to.
 */
public interface GHandler extends GCommon {
	public void post(Runnable runnable);

	/**
	 * delayMs is counted in milliseconds from the moment of the call.
	 */
	public void postDelayed(Runnable runnable, long delayMs);

	public void cancel(Runnable runnable);

	/**
	 * True when called on the handler's own thread.
	 */
	public boolean isMainThread();
}
