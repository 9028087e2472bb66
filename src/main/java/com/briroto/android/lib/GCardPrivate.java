/*
 * Internal card contract: a lifecycle bound to a GBrirotoPrivate instance, setters for identity,
 * name, times and state, and paired add and remove methods for members, invites and objects.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.core.GPrimitive;

public interface GCardPrivate extends GCard 
{
    public GBrirotoPrivate getBriroto();
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void setId(String id);
    public void setTypeId(String typeId);
    public void setCreatedTime(long createdTime);
    public void setLastModifiedTime(long lastModifiedTime);
    public void setName(String name);
    public void setInviteCode(String inviteCode);    
    public void addMember(GCardMemberPrivate member);
    public void removeMember(GCardMemberPrivate member);
    public void addInvite(GCardInvitePrivate inviteCode);
    public void removeInvite(GCardInvitePrivate inviteCode);
    public void setState(int state);
    public void addObjectInternal(GCardObjectPrivate cardObject);
    public void removeObjectInternal(GCardObjectPrivate cardObject);
    public String getInviteCode();
    /**
     * createEvent takes an event type, GPrimitive data and a target string, and reports its
     * outcome as a boolean.
     */
    public boolean createEvent(String type, GPrimitive data, String target);
}
