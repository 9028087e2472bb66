package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * Groups the current user belongs to.
 */
public interface GGroupManager extends GEventSink
{
    public GArray<GGroup> getGroups();
    /**
     * Takes a group name, the same kind of string validateGroupName checks.
     */
    public GGroup viewGroup(String groupName);
    public boolean anyActiveTracked();
    /** Returns a GROUP_NAME_ constant. */
    public int validateGroupName(String name);
    /**
     * Confirms a name this user reserved with the store subscription bought for it; the outcome
     * arrives as event (9, 0x40) with the name or (9, 0x80) with the server's error.
     */
    public void confirmPremiumGroup(String name, String storeType, String subscriptionId, String subscriptionGroupId);
}
