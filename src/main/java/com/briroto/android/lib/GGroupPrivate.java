/*
 * Widens the public GGroup with the setters and member operations used inside the library, and
 * adds GPersistable so a group can be persisted. It keeps a back-reference to GBrirotoPrivate
 * through getBriroto and setBriroto.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroup;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;

public interface GGroupPrivate extends GGroup, GPersistable
{
    GBrirotoPrivate getBriroto();
    String getCode();
    long getEventsNext();
    String getSubscriptionGroupId();
    void setBriroto(GBrirotoPrivate brirotoPrivate);
    void setCode(String code);
    void setId(String id);
    void setName(String name);
    void setState(int state);
    void setIsPremium(boolean isPremium);
    void setHasPassword(boolean hasPassword);
    void setEventsNext(long nextEvents);
    void setStoreData(GPrimitive storeData);

    void updateBranding(GPrimitive data);
    void addMember(GGroupMemberPrivate member);
    void removeMember(GGroupMemberPrivate member);
    /**
     * Two overloads: this one merges a source member under a given nickname, the next merges a
     * source member into an existing receiver member.
     */
    void mergeMember(GGroupMemberPrivate source, String nickname);
    void mergeMember(GGroupMemberPrivate receiver, GGroupMemberPrivate source);
    void clearMembers();
    void mergeMembers(GVector<GGroupMemberPrivate> newGroupMembers);
    void setOwned(boolean isOwned);
    void setExpirationTime(long expireTime);

    /**
     * Tracking is started and stopped per int type, with matching signatures.
     */
    void startTracking(int type);
    void stopTracking(int type);

}
