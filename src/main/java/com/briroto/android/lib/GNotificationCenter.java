/*
 * Event sink that also handles notifications by type, optionally with an id, controls sync by an
 * int value, and reports whether push is enabled.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;

public interface GNotificationCenter extends GEventSink
{
    void start(GBrirotoPrivate briroto);
    void stop();

    void handle(String type);
    void handle(String type, String id);
    void skipSync(int sync);
    void sync(int sync);
    void setActive(boolean active);
    boolean isPushEnabled();
}
