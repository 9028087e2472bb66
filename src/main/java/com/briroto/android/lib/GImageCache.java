package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;

/**
 * Keeps decoded images by url and loads missing ones in the background.
 */
public interface GImageCache extends GCommon
{
    /**
     * Stores the image's drawable under the url (a loaded image) or fills the image from the cache.
     */
    void cache(GImagePrivate image, String url);
    /**
     * Starts loading the image's url, unless the drawable is already cached.
     */
    void load(GImagePrivate image);
    /**
     * Looks up by url alone, without an image object.
     */
    GDrawable find(String url);
}
