package com.here.sdk.analytics.internal;

/**
 * Runs on the main thread, so blocking here stalls that looper.
 */
public interface DeferredCallListener {
    /**
     * Called once on the main thread when the delay of a started call has passed.
     */
    void onDeferredCall();
}
