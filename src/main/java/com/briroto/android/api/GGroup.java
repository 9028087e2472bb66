/*
 * A group whose members share with each other, fired as events through GEventSink. It carries a
 * name, state, avatar, branding, ownership and premium flags, a password flag and an expiration
 * time. It exposes its members and invites, and provides calls to send invites, change the name
 * and avatar, or leave.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * A group whose members share with each other.
 */
public interface GGroup extends GEventSink
{
    public String getName();
    public int getState();
    public GImage getAvatar();
    public GGroupBranding getBranding();
    public boolean isOwned();
    public boolean isPremium();
    public boolean hasPassword();
    public long getExpirationTime();
    public GArray<GGroupMember> getMembers();
    /**
     * Overload of getMembers with a flag that asks for the members to be sorted.
     */
    public GArray<GGroupMember> getMembers(boolean sort);
    public GGroupMember findMemberByUserId(String userId);
    public GArray<GInvite> getInvites();
    public void clearInvites();
    /**
     * Sends an invite together with a message; the boolean reports the outcome.
     */
    public boolean send(GInvite invite, String message);
    /**
     * Changes the name and the avatar in one call.
     */
    public void modify(String name, GImage avatar);
    public void leave();
}
