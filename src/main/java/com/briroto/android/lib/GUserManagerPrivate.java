/*
 * Private side of the user manager: lifecycle and persistence switches, user lookup and a user
 * cache, an invite-code index over tickets, tracking control and the self user's location and id.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;

import java.util.Enumeration;

/**
 * Library side of the user manager: user cache, invite index, tracking and self location.
 */
public interface GUserManagerPrivate extends GUserManager
{
    /**
     * Start takes a config primitive; isStarted reports whether the manager is running.
     */
    void start(GBrirotoPrivate briroto, GPrimitive config);
    void stop();
    boolean isStarted();
    void setActive(boolean active);
    void save();
    /**
     * Persistence and sorting can each be switched off independently.
     */
    void enablePersistence(boolean enabled);
    void enableSorting(boolean enabled);
    void orderChanged();

    GUser getSelf();
    GTrack getSelfTrack();
    GArray<GUser> getUsers();
    GArray<GUser> getStandaloneUsers();
    /**
     * Lookups by user id and by invite code return the user, or null when none is found;
     * findOrCreateUserByUserId returns a user either way.
     */
    GUser findUserByUserId(String id);
    GUser findUserByInviteCode(String code);
    GUser findOrCreateUserByUserId(String id);
    GTicket findTicketByInviteCode(String code);
    /**
     * Takes a user ticket and returns the ticket being viewed.
     */
    GTicket viewTicket(GUserTicket userTicket);

    /**
     * Both return the private user type, so callers can modify the result.
     */
    GUserPrivate resolveUser(GUserPrivate user);
    /**
     * The add flag decides whether the cache lookup may add an entry.
     */
    GUserPrivate extractFromCache(String id, boolean add);
    void refreshUser(GUserPrivate user);
    void addUser(GUserPrivate user);
    void removeUser(GUserPrivate user);
    void addStandaloneUser(GUserPrivate user);
    void removeStandaloneUser(GUserPrivate user);
    void modifyUser(GUserPrivate user, String field, String value);
    /**
     * Adding to the invite index needs the user and ticket, removing needs only the ticket.
     */
    void addTicketToInviteIndex(GUser user, GTicket ticket);
    void removeTicketFromInviteIndex(GTicket ticket);

    /**
     * anyActive and anyActiveTracked both return a boolean over all users.
     */
    boolean anyActive();
    boolean anyActiveTracked();
    /**
     * Start and stop tracking return an int, and getNumTrackers gives a count per target user.
     */
    int startTracking(GUser user);
    int stopTracking(GUser user);
    void startTrackingAll();
    /**
     * The untrack flag is passed when stopping all tracking.
     */
    void stopTrackingAll(boolean untrack);
    int getNumTrackers(GUser target);
    /**
     * The tracking mode is an int set and read through this pair.
     */
    void setUserTrackingMode(int mode);
    int getUserTrackingMode();
    Enumeration<GUser> getTracking();

    /**
     * The two flags choose a synchronous update and mark whether the initial location was sent.
     */
    void setSelfLocation(GLocation location, boolean synchronous, boolean initialLocationSent);
    /**
     * The persist flag decides whether the new self id is saved.
     */
    void setSelfUserId(String id, boolean persist);
}
