/*
 * Keeps a local copy of users that are passed in from elsewhere through updateSelf and
 * updateUsers, and keeps their positions current by registering each user id for location updates
 * through the RpcMessenger consumer. One lazily created inner listener handles every location
 * message: it finds the user by id or invite code and appends the received points to that user's
 * first ticket track. start must run before the update methods, because it creates the self user
 * with its ticket and track and rebuilds the user list after stop has nulled it. stop unregisters
 * every known id and drops the list. Many remaining GUserManagerPrivate members do nothing or
 * return null, zero or false.
 */
package com.briroto.android.briroto.glympseproxy;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GComparable;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.GTrackPrivate;
import com.briroto.android.lib.GUserManagerPrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.lib.TicketCode;
import com.briroto.android.rpc.MessageTrack;
import com.briroto.android.rpc.RpcMethods;

import java.util.Enumeration;
import java.util.Iterator;

public class ProxyUserManager implements GUserManagerPrivate
{
    /**
     * Shared by the lookups, the location listener and both update methods; stop sets it to null
     * and start creates it again.
     */
    private GVector<GUser> users = new GVector<>();
    private GUserPrivate self;
    /**
     * Becomes true once a matching location message has been handled, even if no user matched it;
     * start resets it to false.
     */
    private boolean receivedLocationPoints;
    /**
     * Created on the first subscription so that one listener serves every user; it is removed and
     * cleared in unsubscribeFromAllLocationUpdates.
     */
    private LocationEventListener locationListener;
    private GTicketPrivate selfTicket;
    private GTrackPrivate selfTrack;

    /**
     * Gets every event from the RPC consumer and acts only on events with type 2 whose code has
     * the 0x80000 bit set.
     */
    private class LocationEventListener implements GEventListener
    {
        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object payload)
        {
            // A bit test rather than equality, so a code of 0x80001 passes and a code of 0x00001
            // does not.
            if(   2 == type
               && (0x80000 & code) != 0)
            {
                // The payload is cast without a check, so a payload that is not a GPrimitive
                // throws ClassCastException before the flag is set.
                handleLocationMessage((GPrimitive)payload);
                receivedLocationPoints = true;
            }
        }

        /**
         * The "id" field wins when it is present, and "code" is tried only when "id" is absent, so
         * a message whose id matches no user is dropped even if its code would match.
         */
        private void handleLocationMessage(GPrimitive primitive)
        {
            String id = primitive.getString(Helpers.staticString("id"));
            String code = primitive.getString(Helpers.staticString("code"));

            GUser userToUpdate = null;

            if(id != null)
            {
                userToUpdate = findUserByUserId(id);
            }
            else if(code != null)
            {
                userToUpdate = findUserByInviteCode(code);
            }

            if(userToUpdate == null)
            {
                return;
            }

            GTrack receivedTrack = MessageTrack.decodeTrack(primitive.get(Helpers.staticString("track")));
            // Points always go to the user's first ticket, which is not necessarily the one
            // returned by getActive.
            GTicket ticket = (GTicket)userToUpdate.getTickets().at(0);
            GTrackPrivate originalTrack = (GTrackPrivate)ticket.getTrack();

            // append the received locations to the existing track
            Iterator<GLocation> iterator = receivedTrack.getLocations().iterator();
            while (iterator.hasNext())
            {
                // The existing points are kept and the decoded points are appended in the order
                // they arrived.
                originalTrack.addCore(iterator.next());
            }

            ((GUserPrivate)userToUpdate).setLocation((GLocation)originalTrack.getLocations().getLast());
            // The user's location was just set to the last point of the merged track, so listeners
            // of this ticket event see the newest position.
            Auto.get().spreadEvent(4, 128, ticket);
        }
    }

    // GUserManager interface

    public boolean hasAnyLocationPoints()
    {
        // Reports the flag set by the location listener since the last start.
        return receivedLocationPoints;
    }

    @Override
    public GUser findUserByInviteCode(String code)
    {
        // The code is normalized before it is compared with each user's active ticket code; a code
        // that normalizes to null matches nobody, and the first match wins.
        code = TicketCode.cleanupInviteCode(code);
        if(code == null)
        {
            return null;
        }

        for (GUser user : users)
        {
            if(user.getActive().getCode().equals(code))
            {
                return user;
            }
        }

        return null;
    }

    @Override
    public GUser findUserByUserId(String id)
    {
        // A null id returns null instead of matching users whose id is null; those users are also
        // skipped in the loop.
        if(id == null)
        {
            return null;
        }

        for (GUser user : users)
        {
            if ((user.getId() != null) && (user.getId().equals(id)))
            {
                return user;
            }
        }

        return null;
    }

    @Override
    public GUser getSelf()
    {
        return self;
    }

    @Override
    public GTrack getSelfTrack()
    {
        return selfTrack;
    }

    @Override
    public GArray<GUser> getUsers()
    {
        // Returns the live vector that this manager changes, not a copy, so callers see later
        // additions; after stop it is null.
        return users;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC

    /**
     * starts user manager wrapper
     */
    public void start()
    {
        // Each start replaces the self user. The self user is not put into the list here;
        // updateSelf adds it once it receives an id.
        self = LibFactory.createUser();
        self.setSelf(true);

        receivedLocationPoints = false;

        // Needed because stop sets the list to null.
        if(users == null)
        {
            users = new GVector<>();
        }

        // The self ticket gets state 16, the same state updateUsers gives to newly added users.
        selfTicket = LibFactory.createTicket(true);
        selfTicket.setState(16);
        self.addTicket(selfTicket);
        // getSelfTrack returns this track.
        selfTrack = (GTrackPrivate)selfTicket.getTrack();

        ((GUserPrivate)self).setBriroto(Auto.get().getMagicalBrirotoObject());
    }

    /**
     * stops user manager wrapper
     */
    @Override
    public void stop()
    {
        // Unsubscribing before the list is cleared lets every known user id be unregistered.
        unsubscribeFromAllLocationUpdates();

        users = null;
    }

    public void unsubscribeFromAllLocationUpdates()
    {
        // emptyIfNull lets this run after stop has cleared the list.
        for(GUser user : Helpers.emptyIfNull(users))
        {
            RpcMethods.getLocationUpdates(RpcMessenger.instance().getConsumer(), "unregister", null, user.getId());
        }

        if(locationListener != null)
        {
            RpcMessenger.instance().getConsumer().removeListener(locationListener);
            locationListener = null;
        }
    }

    public void updateSelf(GUser userToCopy)
    {
        // Only the first call, when the self user has no id yet, adds the self user to the list
        // and raises the 1/2048 event; later calls only copy the id and the nickname.
        boolean added = (self.getId() == null);
        self.setId(userToCopy.getId());
        self.setNicknameCore(userToCopy.getNickname());

        if(added)
        {
            addUser(self);
            Auto.get().spreadEvent(1, 2048, userToCopy);
        }

        // unregister before registering again
        RpcMethods.getLocationUpdates(RpcMessenger.instance().getConsumer(), "unregister", null, userToCopy.getId());
        // An unregister request for the same id is sent first, so each call ends with one register
        // request for that id.
        subscribeToLocationUpdates(userToCopy);

        // This event is raised on every call, after the subscription request.
        Auto.get().spreadEvent(3, 1, userToCopy);
    }

    /**
     * Merges an incoming list into the local list by user id. Every incoming id is unregistered
     * first; then each incoming user is either merged into the existing user with the same id or
     * added. Afterwards, every local user other than self that is missing from the incoming list
     * is marked instead of removed.
     */
    public void updateUsers(GArray<GUser> usersToCopy)
    {
        // unregister incoming users before registering them again
        for(GUser user : Helpers.emptyIfNull(usersToCopy))
        {
            // For example, an incoming list with ids a and b sends an unregister for a and for b
            // here, and a register for each later in this method.
            RpcMethods.getLocationUpdates(RpcMessenger.instance().getConsumer(), "unregister", null, user.getId());
        }

        // add new users
        for (GUser newUser : Helpers.emptyIfNull(usersToCopy))
        {
            boolean found = false;

            // An incoming user with a null id never matches an existing user, so it is added as a
            // new user on every call.
            for (GUser existingUser : users)
            {
                if(existingUser.getId() != null && existingUser.getId().equals(newUser.getId()))
                {
                    // merge, do not replace
                    copyDestination(existingUser, newUser);
                    // A merged user keeps its own object and tickets; only the destination is
                    // taken from the incoming copy.
                    found = true;

                    break;
                }
            }

            if(!found)
            {
                ((GUserPrivate)newUser).setBriroto(Auto.get().getMagicalBrirotoObject());
                ((GTicketPrivate)newUser.getActive()).setState(16);

                users.addElement(newUser);
                // New users get the shared Briroto object and an active ticket in state 16 before
                // they are announced.
                Auto.get().spreadEvent(1, 2048, newUser);
            }

            // Both merged and newly added users are subscribed again.
            subscribeToLocationUpdates(newUser);
        }

        // mark users that are no longer present, excluding self
        for(GUser oldUser : Helpers.emptyIfNull(users))
        {
            // The self user is never marked as missing.
            if(oldUser.isSelf())
            {
                continue;
            }

            boolean found = false;

            for (GUser newUser : Helpers.emptyIfNull(usersToCopy))
            {
                // Incoming users with a null id cannot match here either.
                if(newUser.getId() != null && newUser.getId().equals(oldUser.getId()))
                {
                    found = true;

                    break;
                }
            }

            if(!found)
            {
                ((GTicketPrivate)oldUser.getActive()).setState(64);
                // Missing users stay in the list with their active ticket in state 64, and every
                // later call that still lacks them marks them again and raises this event again.
                Auto.get().spreadEvent(1, 8192, oldUser);
            }
        }
    }


    /**
     * Reads the destination from the incoming user's first ticket and writes it to the existing
     * user's active ticket only when it is not null and differs from the current one. For example,
     * current destination X and incoming X change nothing, while incoming null never clears X.
     */
    private void copyDestination(GUser existingUser, GUser newUser)
    {
        GComparable existingDest = existingUser.getActive().getDestination();
        GPlace newDest = ((GTicket)newUser.getTickets().at(0)).getDestination();

        if(newDest != null && (existingDest == null || !existingDest.isEqual(newDest)))
        {
            ((GTicketPrivate)existingUser.getActive()).setDestination(newDest);
            Auto.get().spreadEvent(4, 64, existingUser.getActive());
        }
    }

    private void subscribeToLocationUpdates(GUser user)
    {
        if (user == null)
        {
            return;
        }

        // The listener is added to the consumer once and then reused for every user.
        if(locationListener == null)
        {
            locationListener = new LocationEventListener();
            RpcMessenger.instance().getConsumer().addListener(locationListener);
        }

        RpcMethods.getLocationUpdates(RpcMessenger.instance().getConsumer(), "register", null, user.getId());
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Remaining interface methods, mostly no-ops

    @Override public void orderChanged() {}

    /**
     * Of this block of interface methods, only addUser changes any state.
     */
    @Override public GUserPrivate resolveUser(GUserPrivate user) { return null; }
    @Override public void refreshUser(GUserPrivate user) {}
    /**
     * Appends without checking for duplicates; it throws if stop has nulled the list and start has
     * not run since.
     */
    @Override public void addUser(GUserPrivate user) { users.addElement(user); }
    @Override public void removeUser(GUserPrivate user) {}

    @Override public void addTicketToInviteIndex(GUser user, GTicket ticket) {}
    @Override public void removeTicketFromInviteIndex(GTicket ticket) {}

    @Override public GUserPrivate extractFromCache(String id, boolean add) { return null; }

    @Override public void addStandaloneUser(GUserPrivate user) {}
    @Override public void removeStandaloneUser(GUserPrivate user) {}
    @Override public GArray<GUser> getStandaloneUsers() { return null; }

    @Override public void modifyUser(GUserPrivate user, String field, String value) {}

    @Override public int startTracking(GUser user) { return 0; }
    @Override public int stopTracking(GUser user) { return 0; }
    @Override public void startTrackingAll() {}
    @Override public void stopTrackingAll(boolean untrack) {}
    @Override public int getNumTrackers(GUser target) { return 0; }
    @Override public void setUserTrackingMode(int mode) {}
    @Override public int getUserTrackingMode() { return 0; }
    @Override public Enumeration<GUser> getTracking() { return null; }

    @Override public void save() {}

    /**
     * Returns false even after start has run.
     */
    @Override public boolean isStarted() { return false; }
    @Override public void setActive(boolean active) {}
    @Override public boolean anyActive() { return false; }
    @Override public boolean anyActiveTracked() { return false; }

    @Override public void enablePersistence(boolean enabled) {}
    @Override public void enableSorting(boolean enabled) {}

    @Override public void setSelfLocation(GLocation location, boolean synchronous, boolean initialLocationSent) {}
    @Override public GUser findOrCreateUserByUserId(String id) { return null; }
    @Override public GTicket viewTicket(GUserTicket userTicket) { return null; }
    @Override public GTicket findTicketByInviteCode(String code) { return null; }
    @Override public void setSelfUserId(String id, boolean persist) {}
    /**
     * This overload does nothing; the no-argument start sets up the state.
     */
    @Override public void start(GBrirotoPrivate briroto, GPrimitive config) {}
}
