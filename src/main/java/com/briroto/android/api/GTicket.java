/*
 * A location share and its state, fired as events through GEventSink. It carries ids, code, name,
 * message, reference, destination, times, ETA and the sharing user. It holds invites, the owner's
 * track, a route and a travel mode, and partner data stored as GPrimitive values under a partner
 * id and name. Sharing is managed through calls that add or delete invites, modify, extend, expire
 * or delete the ticket, and each of these returns a boolean.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;

/**
 * A location share: duration, message, destination, invites and the track of its owner.
 */
public interface GTicket extends GEventSink
{
    public String getId();
    public String getCode();
    public String getName();
    public void setName(String name);
    public String getMessage();
    public String getReference();
    public GPlace getDestination();
    public long getStartTime();
    public long getExpireTime();
    public long getDuration();
    public long getEta();
    public int getState();
    public boolean isActive();
    public boolean isMine();
    public boolean isWatching();
    public GUser getUser();
    public GArray<GInvite> getInvites();
    public GTrack getTrack();
    /**
     * getTrack and getRoute both return a GTrack, the ordered locations of a trail or route.
     */
    public GTrack getRoute();
    public GTravelMode getTravelMode();
    /**
     * Partner data is addressed by a partner id and a name; appendData takes the same pair along
     * with a value.
     */
    public GPrimitive getProperty(long partnerId, String name);
    /**
     * canAddInvite can be asked before addInvite; both take the same invite.
     */
    public boolean canAddInvite(GInvite invite);
    public boolean addInvite(GInvite invite);
    public boolean deleteInvite(GInvite invite);
    /** A duration of -1 and a null message or destination leave those fields unchanged. */
    public boolean modify(long duration, String message, GPlace destination);
    /**
     * Takes an int duration, while modify takes a long one.
     */
    public boolean extend(int duration);
    public boolean appendData(long partnerId, String name, GPrimitive value);
    public boolean expire();
    public boolean deleteTicket();
    public GTicket clone();
}
