/*
 * Mutable side of a group member, with setters for the user id, invite code, user and ticket that
 * the public interface only reads.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;

/**
 * Mutable side of a group member.
 */
public interface GGroupMemberPrivate extends GGroupMember
{
    String getUserId();
    void setUserId(String userId);
    /**
     * The invite code can be read and written, unlike the user and ticket, which are only set
     * here.
     */
    String getInviteCode();
    void setInviteCode(String inviteCode);
    void setUser(GUser user);
    void setTicket(GTicket ticket);
}
