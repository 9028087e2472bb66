package com.here.sdk.analytics.internal;

/**
 * Calls its listener once after a delay; cancel before then stops it.
 */
public abstract class DeferredCall {
    public abstract void start();

    public abstract void cancel();

    /**
     * True from start until the listener runs or cancel is called.
     */
    public abstract boolean isPending();
}
