/*
 * Calendar snapshot holder with a start/stop lifecycle, an active switch, manual refresh and event
 * sink support.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;

/**
 * Keeps a snapshot of upcoming calendar events.
 */
public interface GCalendarManager extends GEventSink
{
    void start(GBriroto briroto);
    void stop();
    void setActive(boolean active);
    void refresh();
    GArray<GCalendarEvent> getEvents();
    /**
     * The snapshot's time span is read through two values, how far ahead and how far back it
     * reaches.
     */
    long getSnapshotDuration();
    long getSnapshotLookback();
}
