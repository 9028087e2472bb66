package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * An outside provider that location sharing can be handed to.
 */
public interface GHandoffProvider extends GCommon
{
    public String getProviderId();
}
