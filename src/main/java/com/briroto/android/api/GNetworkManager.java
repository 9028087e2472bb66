package com.briroto.android.api;

/**
 * State of the connection to the server.
 */
public interface GNetworkManager extends GEventSink
{
    public boolean isNetworkError();
    public int getPushAvailability();
}
