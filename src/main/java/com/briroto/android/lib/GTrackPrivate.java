package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPersistable;
import com.briroto.android.hal.GLinkedList;

/**
 * Mutable, persistable track: the full location list plus the locations added by the last merge.
 */
public interface GTrackPrivate extends GTrack, GPersistable
{
    /**
     * The public lists sit beside raw getters of the linked lists; setters take the linked lists.
     */
    GList<GLocation> getLocations();
    GList<GLocation> getNewLocations();
    GLinkedList<GLocation> getLocationsRaw();
    GLinkedList<GLocation> getNewLocationsRaw();
    void setLocations(GLinkedList<GLocation> locations);
    void setNewLocations(GLinkedList<GLocation> locations);
    /**
     * Appends a location that is not older than the last one; false when refused.
     */
    boolean add(GLocation location, long cutoffTime);
    /**
     * Takes no cutoff time and returns nothing, unlike add.
     */
    void addCore(GLocation location);
    void merge(GTrack track, long cutoffTime);
    /**
     * The flag and trim time decide how much is dropped; true reports a trim.
     */
    boolean trim(long nowTime, boolean ignoreUserSettings, long trimTime);
    int length();
    /**
     * Distance is an int that setDistance or calculateDistance keep.
     */
    int getDistance();
    void setDistance(int distance);
    void calculateDistance();
    /**
     * The source is an int code.
     */
    int getSource();
    void setSource(int source);
}
