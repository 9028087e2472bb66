/*
 * Hands location sharing off to an outside GHandoffProvider and fires events as a GEventSink. A
 * provider can be forced by type with a GPrimitive config, disabled, or have its config
 * overridden.
 */
package com.briroto.android.api;

import com.briroto.android.core.GPrimitive;

/**
 * Hands location sharing off to an outside provider.
 */
public interface GHandoffManager extends GEventSink
{
    public GHandoffProvider getHandoffProvider();
    /**
     * Returns a boolean, unlike overrideProviderConfig, which takes the same arguments but returns
     * nothing.
     */
    public boolean forceHandoffProvider(String providerType, GPrimitive config);
    public boolean disableHandoffProvider();
    public void overrideProviderConfig(String providerType, GPrimitive config);
}
