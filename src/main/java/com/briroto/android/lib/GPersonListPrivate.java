package com.briroto.android.lib;

import com.briroto.android.hal.GVector;

/**
 * Library side of a person list: a search over all people, which can be aborted.
 */
public interface GPersonListPrivate extends GPersonList
{
    /**
     * Filters the whole people vector by this list's name; abort stops it.
     */
    void search(GVector<GPerson> people);
    void abort();
}
