package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GCalendarListener extends GCommon
{
    /**
     * Called with the provider whose events changed, to be read again.
     */
    void calendarChanged(GCalendarProvider provider);

    /**
     * How far ahead of now events are included, in ms.
     */
    long getSnapshotDuration();

    /**
     * How far before now events are included, in ms.
     */
    long getSnapshotLookback();
}
