package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;

/**
 * A group member: a user (known by id before the user object is resolved), the ticket they share
 * with the group and the invite code it came from.
 */
class GroupMemberImpl implements GGroupMemberPrivate
{
    public GroupMemberImpl()
    {
    }

    /**
     * The ticket is stored as given; the user goes through setUser so the id follows it.
     */
    public GroupMemberImpl(GUser user, GTicket ticket)
    {
        setUser(user);
        _ticket = ticket;
    }

    @Override public GUser getUser() { return _user; }
    @Override public GTicket getTicket() { return _ticket; }
    @Override public void setTicket(GTicket ticket) { _ticket = ticket; }
    @Override public String getUserId() { return _userId; }
    @Override public void setUserId(String userId) { _userId = userId; }
    @Override public String getInviteCode() { return _inviteCode; }
    @Override public void setInviteCode(String inviteCode) { _inviteCode = inviteCode; }

    @Override
    public void setUser(GUser user)
    {
        // A null user clears the object but keeps the last id, so the member stays known by id.
        _user = user;
        if (null != user)
        {
            _userId = user.getId();
        }
    }

    private GUser _user;
    private GTicket _ticket;
    private String _userId;
    private String _inviteCode;
}
