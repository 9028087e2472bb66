package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Searches places with the configured provider.
 */
public interface GPlaceSearchEngine extends GCommon
{
}
