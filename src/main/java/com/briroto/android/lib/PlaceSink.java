/*
 * Declares a sink that takes places one at a time or from a primitive list, with a listener and a
 * start and stop lifecycle.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Interface to a places sink
 */

interface PlaceSink extends GCommon {

    void addPlace( GPlace place );

    void setListener( PlaceSinkListener loader );

    void load( GPrimitive list );

    void clear();

    void start( GBriroto briroto );

    void stop();
}
