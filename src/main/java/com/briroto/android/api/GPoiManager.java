package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * Points of interest of the user, synced with the server.
 */
public interface GPoiManager extends GEventSink
{
    public boolean isSynced();
    public GArray<GPoi> getPois();
    public GPoi findPoiById(String poiId);
    public void addPoi(GPoi poi);
    public void updatePoi(GPoi placeholder, GPoi poi);
    public void removePoi(GPoi poi);
}
