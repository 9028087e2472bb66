package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;

/**
 * Something that works on the loaded people once they are available.
 */
public interface GPeopleHolder extends GCommon
{
    /**
     * Receives the whole people vector at once.
     */
    void setPeople(GVector<GPerson> people);
}
