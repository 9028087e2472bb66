package com.here.sdk.analytics.internal;

/**
 * A one-shot request for the device location; the listener gets the first fix after start.
 */
public abstract class LocationRequest {
    public abstract boolean isPending();

    public abstract void start();

    public abstract void stop();
}
