package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GCommon;

/**
 * A public group to join, handed to the group manager with the invite that led to it.
 */
class PublicGroupJoin implements GCommon
{
    /**
     * Holds both values unchanged; the class has no behavior of its own.
     */
    public PublicGroupJoin(String groupId, GInvite invite)
    {
        _groupId = groupId;
        _invite = invite;
    }

    public String getGroupId()
    {
        return _groupId;
    }

    public GInvite getInvite()
    {
        return _invite;
    }

    private String _groupId;
    private GInvite _invite;
}
