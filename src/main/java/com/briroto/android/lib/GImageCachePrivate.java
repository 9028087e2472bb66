package com.briroto.android.lib;

/**
 * Life cycle of the image cache, owned by the briroto instance.
 */
public interface GImageCachePrivate extends GImageCache
{
    /**
     * Takes the private briroto; onLowMemory lets the owner shrink the cache.
     */
    void start(GBrirotoPrivate briroto);
    void stop();
    void setActive(boolean active);
    void onLowMemory();
    /**
     * The queue the cache runs its work on.
     */
    GJobQueue getJobQueue();
}
