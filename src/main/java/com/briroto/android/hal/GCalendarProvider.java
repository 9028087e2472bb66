package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.GCalendarEvent;

/**
 * Reads the device calendar for the window the listener asks for.
 */
public interface GCalendarProvider extends GCommon
{
    /**
     * The listener's snapshot duration and lookback set the window read.
     */
    void start(GCalendarListener listener, GHandler handler);

    void stop();

    /**
     * Queries the calendar again for the current window.
     */
    void refresh();

    /**
     * Null until the first query finishes or when it failed.
     */
    GVector<GCalendarEvent> getEvents();
}
