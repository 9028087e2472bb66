/*
 * Route storage with a lifecycle, extraction of a defined route for a URI scheme, and cache
 * invalidation by alias.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.core.GCommon;

public interface GDefinedRouteStorage extends GCommon 
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void extract(GDefinedRoute route, String uriScheme);
    public void invalidateCache(String alias);
}
