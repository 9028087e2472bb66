package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Listener given to a place sink; the sink casts it to the listener kind it reports to.
 */
interface PlaceSinkListener extends GCommon
{
}
