/*
 * Keeps the users known to the SDK: self and the users sharing with us. They can be found by user
 * id or invite code, and created by user id when missing. Tracking starts and stops per user or
 * for all users, and any-active checks are available. viewTicket turns a GUserTicket, such as a
 * GGroupMember, into its GTicket.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Users known to the SDK: self, the users sharing with us, and tracking.
 */
public interface GUserManager extends GCommon
{
    public GUser getSelf();
    public GArray<GUser> getUsers();
    public GArray<GUser> getStandaloneUsers();
    public GUser findUserByUserId(String id);
    public GUser findUserByInviteCode(String code);
    public GTicket findTicketByInviteCode(String code);
    public GTrack getSelfTrack();
    /**
     * startTracking and stopTracking return an int result rather than a boolean.
     */
    public int startTracking(GUser user);
    public int stopTracking(GUser user);
    public boolean anyActive();
    public boolean anyActiveTracked();
    public GTicket viewTicket(GUserTicket userTicket);
    public GUser findOrCreateUserByUserId(String id);
    public void startTrackingAll();
    /**
     * untrack is a flag passed along with stopping all tracking.
     */
    public void stopTrackingAll(boolean untrack);
}
