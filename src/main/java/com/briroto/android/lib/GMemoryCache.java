package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Keyed object cache that keeps the most recently used entries.
 */
public interface GMemoryCache extends GCommon
{
    /**
     * Values are plain objects, so callers cast what extract returns.
     */
    void cache(String key, Object value);
    Object extract(String key);
    void remove(String key);
    /**
     * Lets the owner shrink the cache under memory pressure.
     */
    void onLowMemory();
}
