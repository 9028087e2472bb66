package com.briroto.android.lib;

import com.briroto.android.api.GHandoffProvider;

/**
 * Base of the handoff providers: an id and the key it is registered under.
 */
abstract class ProviderBase implements GHandoffProvider
{
    @Override
    public abstract String getProviderId();

    /**
     * The registration key, kept apart from the provider id.
     */
    public abstract String getProviderKey();
}
