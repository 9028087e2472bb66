package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Routes content URIs to the loader registered for them.
 */
public interface GContentResolver extends GCommon
{
    /**
     * Loaders are matched in the order load checks them; unregister with the same loader object.
     */
    void registerProvider(UriLoader loader);
    void unregisterProvider(UriLoader loader);

    /**
     * Loads the content of the URI with the first matching loader; null when none matches.
     */
    GCommon load(GUri uri);
    /**
     * Ends the resolver; there is no start, so loaders are registered on a live instance.
     */
    void stop();
}
