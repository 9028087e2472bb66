package com.briroto.android.lib;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GRegion;

/**
 * Internal, mutable and persistable side of a ticket. A ticket belongs to one parent (a user or
 * the history manager), which start() attaches and stop() detaches.
 */
public interface GTicketPrivate extends GTicket, GPersistable
{
    /**
     * Takes both the private briroto and the parent; stop detaches the parent.
     */
    void start(GBrirotoPrivate briroto, GTicketParent parent);
    void stop();
    GBrirotoPrivate getBriroto();
    GTicketParent getParent();

    void setId(String id);
    void setCode(String code);
    void setName(String name);
    void setMessage(String message);
    void setReference(String reference);
    void setSource(String source);
    String getSource();
    /**
     * setState sets the state directly; updateState derives it from the time given.
     */
    void setState(int state);
    /**
     * Moves an active ticket to expired (and an expired one whose end was moved past now back to
     * active); returns true when the state changed.
     */
    boolean updateState(long now);
    void setStartTime(long time);
    /**
     * The flag set also recomputes the raw duration from the start time.
     */
    void setExpireTime(long time, boolean updateDuration);
    /**
     * The raw duration may also be changed by setExpireTime when its flag is set.
     */
    void setDuration(long duration);
    /**
     * getDurationRaw, isCompletedRaw and getEtaRaw sit beside the GTicket getters of the same
     * values.
     */
    long getDurationRaw();
    void setCompleted();
    boolean isCompletedRaw();
    void setMine(boolean mine);
    void setStandalone(boolean standalone);
    boolean isStandalone();
    void setNext(long next);
    long getNext();

    /**
     * Returns the private track, so the ticket's track can be changed through it.
     */
    GTrackPrivate getTrack();
    void setDestination(GPlace destination);
    void setRoute(GTrack route);
    /**
     * setEta takes the ETA with its time stamp, while setEtaTs changes only the stamp.
     */
    void setEta(long etaTs, long eta);
    void setEtaTs(long etaTs);
    long getEtaRaw();
    long getEtaTs();
    /**
     * One call carries stops, ETA, stamp, traffic and route.
     */
    void updateEta(int stops, long eta, long etaTs, int traffic, GTrack route);
    void setTravelMode(GTravelMode travelMode);
    void updateTravelMode(TravelModeUpdate update);
    void setOwner(GAppProfile owner);
    GAppProfile getOwner();

    /**
     * removeInvite takes a remote flag that addInviteCore has none of.
     */
    void addInviteCore(GInvite invite);
    void removeInvite(GInvite invite, boolean remote);
    void removeAllInvites();
    /**
     * Finds an invite of this ticket alone; GTicketParent.findTicketByInviteCode looks across the
     * parent.
     */
    GInvite findInviteByCode(String code);
    boolean isSomeoneWatching();

    void setPropertyData(GDataRow row);
    /**
     * A property is cleared by partner id and name.
     */
    void clearProperty(long partnerId, String name);
    void visibilityChanged();
    boolean isVisible();

    /**
     * The request ticket is itself private, so it can be changed through this ticket.
     */
    void setRequestTicket(GTicketPrivate request);
    GTicketPrivate getRequestTicket();
    void setRequestNoReply(boolean noReply);
    boolean getRequestNoReply();
    void setRequestScenario(String scenario);
    String getRequestScenario();
    /**
     * The region is stored and returned as given.
     */
    void setXoaRegion(GRegion region);
    GRegion getXoaRegion();
}
