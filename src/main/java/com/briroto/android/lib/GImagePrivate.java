package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.core.GDrawable;

/**
 * Library side of an image: its url, loaded drawable, state and the cache that loads it.
 */
public interface GImagePrivate extends GImage
{
    /**
     * The url keys the image in GImageCache.
     */
    String getUrl();
    void setUrl(String url);
    void setState(int state);
    void setDrawable(GDrawable drawable);
    /**
     * The image keeps the cache that loads it, so GImageCache.load can be reached from the image.
     */
    void attachCache(GImageCache cache);
}
