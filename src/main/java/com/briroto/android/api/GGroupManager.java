package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * Groups the current user belongs to.
 */
public interface GGroupManager extends GEventSink
{
    public GArray<GGroup> getGroups();
    public GGroup viewGroup(String groupName);
    public boolean anyActiveTracked();
    /** Returns a GROUP_NAME_ constant. */
    public int validateGroupName(String name);
}
