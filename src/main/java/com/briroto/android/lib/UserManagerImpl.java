/*
 * Keeps every user the library knows: the self user built at start and kept until stop, a separate
 * standalone list, an index from ticket code to ticket, and a per-user tracker count. Users enter
 * through addUser, directly or via load, resolveUser or viewTicket. addUser sets the instance,
 * attaches the avatar cache, takes a reference and indexes the user's tickets; removeUser undoes
 * each step and releases the reference. orderChanged rebuilds the list order and fires the reorder
 * event only when it differs. save writes a "self" entry plus a "users" list to storage, and load
 * reads them back during start.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Every user the library knows: the self user first, then the users whose tickets are viewed.
 * Keeps an invite-code index of their tickets, tracking counts (how many watchers want a user's
 * location) and persists users in "users_v2". Library events: PLATFORM_LOCATION (1, 0x100),
 * PLATFORM_USER_ADDED/REMOVED/CHANGED (1, 0x800/0x1000/0x2000), PLATFORM_USER_LIST_REORDERED
 * (1, 0x4000), PLATFORM_STANDALONE_USER_ADDED/REMOVED (65538, 0x20/0x40).
 */
class UserManagerImpl implements GUserManagerPrivate
{
    /**
     * Combined with the instance prefix by ConfigStorage.buildFileName, so each prefix has its own
     * file.
     */
    private static final String FILE_NAME = "users_v2";

    private Storage _storage = new Storage();
    private GBrirotoPrivate _briroto;
    private GUserPrivate _self;
    private TrackImpl _selfTrack = new TrackImpl();
    private GVector<GUser> _users = new GVector<GUser>();
    private GVector<GUser> _standalone = new GVector<GUser>();
    /**
     * Keyed by the code as getCode returns it, while lookups clean the code first, so an entry is
     * found only when its stored code equals the cleaned form.
     */
    private GHashtable<String, GTicket> _inviteIndex = new GHashtable<String, GTicket>();
    /**
     * Counts the callers that asked to track each user; a user whose count would reach zero is
     * removed rather than stored.
     */
    private GHashtable<GUser, Integer> _trackers = new GHashtable<GUser, Integer>();
    private int _trackingMode;
    /**
     * On by default; save returns early when it is off.
     */
    private boolean _persistence = true;
    /**
     * On by default; orderChanged returns early when it is off.
     */
    private boolean _sorting = true;
    private boolean _active;

    public static void deleteStored(GDirectory directory, String prefix)
    {
        directory.deleteFile(ConfigStorage.buildFileName(prefix, Helpers.staticString(FILE_NAME)));
    }

    public static void wipeUsers(GDirectory directory, String prefix)
    {
        deleteStored(directory, prefix);
    }

    /**
     * The account's user id ("uid") names the self user.
     */
    @Override
    public void start(GBrirotoPrivate briroto, GPrimitive config)
    {
        // The instance is stored before the self user is made, so setBriroto and load's addUser
        // calls see it.
        _briroto = briroto;
        _storage.open(briroto.getContextHolder(), briroto.getPrefix(), null, Helpers.staticString(FILE_NAME));
        _self = new UserImpl();
        _self.setSelf(true);
        _self.setBriroto(briroto);
        // Added directly rather than through addUser: no reference is taken, no avatar cache is
        // attached and no added event fires.
        _users.addElement(_self);
        // Load runs after the self user exists because it decodes into it.
        load();
        // A non-empty uid in config overrides any id restored by load.
        if ((null != config) && !Helpers.isEmpty(config.getString(Helpers.staticString("uid"))))
        {
            _self.setId(config.getString(Helpers.staticString("uid")));
        }
    }

    @Override
    public void stop()
    {
        // A second stop does nothing, since the first one cleared _briroto.
        if (null == _briroto)
        {
            return;
        }
        // Saved before the lists are cleared, so storage gets the last state.
        save();
        _storage.stop();
        // Users are dropped without removeUser, so no removed events fire and no references are
        // released.
        _users.removeAllElements();
        _standalone.removeAllElements();
        _inviteIndex.clear();
        _trackers.clear();
        _self = null;
        _briroto = null;
    }

    @Override
    public boolean isStarted()
    {
        return null != _briroto;
    }

    @Override
    public void setActive(boolean active)
    {
        _active = active;
    }

    @Override
    public void save()
    {
        // Nothing is written before start or while persistence is off.
        if ((null == _briroto) || !_persistence)
        {
            return;
        }
        GPrimitive root = new Primitive(2);
        GPrimitive list = new Primitive(1);
        for (GUser user : _users)
        {
            // Other users without an id are not written, and self is skipped here because it is
            // stored separately under "self".
            if (!user.isSelf() && !Helpers.isEmpty(user.getId()))
            {
                GPrimitive data = new Primitive(2);
                ((GUserPrivate)user).encode(data, 0);
                list.put(data);
            }
        }
        root.put(Helpers.staticString("users"), list);
        GPrimitive self = new Primitive(2);
        _self.encode(self, 0);
        root.put(Helpers.staticString("self"), self);
        _storage.save(root);
    }

    @Override
    public void enablePersistence(boolean enabled)
    {
        _persistence = enabled;
    }

    @Override
    public void enableSorting(boolean enabled)
    {
        // Turning sorting back on re-sorts at once, so the order reflects changes made while it
        // was off.
        _sorting = enabled;
        if (enabled)
        {
            orderChanged();
        }
    }

    /**
     * Self first, then users with an active ticket, most recently added first within each group.
     */
    @Override
    public void orderChanged()
    {
        if (!_sorting || (null == _briroto))
        {
            return;
        }
        // Three passes keep each group's relative order: [A inactive, self, B active] becomes
        // [self, B, A].
        GVector<GUser> sorted = new GVector<GUser>(_users.size());
        for (GUser user : _users)
        {
            if (user.isSelf())
            {
                sorted.addElement(user);
            }
        }
        for (GUser user : _users)
        {
            if (!user.isSelf() && (null != user.getActive()))
            {
                sorted.addElement(user);
            }
        }
        for (GUser user : _users)
        {
            if (!user.isSelf() && (null == user.getActive()))
            {
                sorted.addElement(user);
            }
        }
        // The reorder event fires only when the order actually moved; _users is replaced, not
        // reordered in place, so a list fetched earlier from getUsers keeps the old order.
        if (!sorted.equals(_users))
        {
            _users = sorted;
            _briroto.eventsOccurred(_briroto, 1, 0x4000, null);
        }
    }

    @Override
    public GUser getSelf()
    {
        return _self;
    }

    @Override
    public GTrack getSelfTrack()
    {
        return _selfTrack;
    }

    @Override
    public GArray<GUser> getUsers()
    {
        // Live list, which orderChanged may swap for a new one.
        return _users;
    }

    @Override
    public GArray<GUser> getStandaloneUsers()
    {
        return _standalone;
    }

    @Override
    public GUser findUserByUserId(String id)
    {
        // An empty id finds nothing; otherwise the first match in list order is returned.
        if (Helpers.isEmpty(id))
        {
            return null;
        }
        for (GUser user : _users)
        {
            if (id.equals(user.getId()))
            {
                return user;
            }
        }
        return null;
    }

    @Override
    public GUser findUserByInviteCode(String code)
    {
        GTicket ticket = findTicketByInviteCode(code);
        return (null == ticket) ? null : ticket.getUser();
    }

    @Override
    public GUser findOrCreateUserByUserId(String id)
    {
        GUser user = findUserByUserId(id);
        // Only a non-empty id creates a user, which gets just the id and goes through addUser.
        if ((null == user) && !Helpers.isEmpty(id))
        {
            GUserPrivate created = new UserImpl();
            created.setId(id);
            addUser(created);
            user = created;
        }
        return user;
    }

    @Override
    public GTicket findTicketByInviteCode(String code)
    {
        // A null result from cleanupInviteCode finds nothing.
        String cleaned = TicketCode.cleanupInviteCode(code);
        return (null == cleaned) ? null : _inviteIndex.get(cleaned);
    }

    /**
     * Adds the viewed ticket to its user (merging with a known user of the same id), indexes its
     * code, lists the user as standalone for a standalone ticket and starts tracking the user.
     */
    @Override
    public GTicket viewTicket(GUserTicket userTicket)
    {
        // Returns null unless the manager is started and the ticket is of the private type.
        if ((null == _briroto) || (null == userTicket) || !(userTicket.getTicket() instanceof GTicketPrivate))
        {
            return null;
        }
        GTicketPrivate ticket = (GTicketPrivate)userTicket.getTicket();
        // A code already indexed returns the known ticket and changes nothing, so viewing the same
        // code twice adds no duplicate.
        GTicket known = findTicketByInviteCode(ticket.getCode());
        if (null != known)
        {
            return known;
        }
        // resolveUser may return a different, already-known user; the ticket is attached to that
        // one.
        GUserPrivate user = resolveUser((GUserPrivate)userTicket.getUser());
        user.addTicket(ticket);
        addTicketToInviteIndex(user, ticket);
        if (ticket.isStandalone())
        {
            addStandaloneUser(user);
        }
        // Each view adds one tracker, even for a user who is already tracked.
        startTracking(user);
        // A changed event for the user, then a possible reorder event, then a save.
        _briroto.eventsOccurred(_briroto, 1, 0x2000, user);
        orderChanged();
        save();
        return ticket;
    }

    /**
     * A user with a known id is merged into the known one; a new user is added.
     */
    @Override
    public GUserPrivate resolveUser(GUserPrivate user)
    {
        // With no user given, an empty user is created and added.
        if (null == user)
        {
            GUserPrivate created = new UserImpl();
            addUser(created);
            return created;
        }
        GUserPrivate known = (GUserPrivate)findUserByUserId(user.getId());
        // An unknown id, including an empty one since findUserByUserId returns null for it, makes
        // the given object itself be added.
        if ((null == known) || (known == user))
        {
            if (null == known)
            {
                addUser(user);
            }
            return user;
        }
        // The known user keeps its identity; the copy's profile is merged in and the copy is not
        // added.
        known.merge(user, _briroto);
        return known;
    }

    @Override
    public GUserPrivate extractFromCache(String id, boolean add)
    {
        GUserPrivate user = (GUserPrivate)findUserByUserId(id);
        // With add false, an unknown id gives null.
        if ((null == user) && add && !Helpers.isEmpty(id))
        {
            user = new UserImpl();
            user.setId(id);
            addUser(user);
        }
        return user;
    }

    @Override
    public void refreshUser(GUserPrivate user)
    {
        if ((null == _briroto) || (null == user))
        {
            return;
        }
        for (GTicket ticket : user.getTickets())
        {
            // Tickets without a code are skipped; each other ticket gets its own merge task queued
            // on the server post.
            if (!Helpers.isEmpty(ticket.getCode()))
            {
                _briroto.getServerPost().invokeEndpoint(new TicketMergeTask(_briroto, user, (GTicketPrivate)ticket, true), true);
            }
        }
    }

    @Override
    public void addUser(GUserPrivate user)
    {
        if ((null == user) || _users.contains(user))
        {
            return;
        }
        // Without an instance the user is still listed and indexed, but setBriroto is not called
        // and no event fires.
        if (null != _briroto)
        {
            user.setBriroto(_briroto);
            ((GImagePrivate)user.getAvatar()).attachCache(_briroto.getImageCache());
        }
        // One reference per membership; removeUser releases it.
        user.addReference();
        _users.addElement(user);
        for (GTicket ticket : user.getTickets())
        {
            addTicketToInviteIndex(user, ticket);
        }
        if (null != _briroto)
        {
            _briroto.eventsOccurred(_briroto, 1, 0x800, user);
            orderChanged();
        }
    }

    @Override
    public void removeUser(GUserPrivate user)
    {
        // Self and users not in the list are refused.
        if ((null == user) || user.isSelf() || !_users.removeElement(user))
        {
            return;
        }
        for (GTicket ticket : user.getTickets())
        {
            removeTicketFromInviteIndex(ticket);
        }
        // Tracking is dropped entirely, whatever the count.
        _trackers.remove(user);
        removeStandaloneUser(user);
        // If this was the last reference, the user's tickets are stopped.
        user.removeReference();
        if (null != _briroto)
        {
            _briroto.eventsOccurred(_briroto, 1, 0x1000, user);
            // Unlike addUser, removal saves at once.
            save();
        }
    }

    @Override
    public void addStandaloneUser(GUserPrivate user)
    {
        if ((null == user) || _standalone.contains(user))
        {
            return;
        }
        _standalone.addElement(user);
        if (null != _briroto)
        {
            _briroto.eventsOccurred(_briroto, 65538, 0x20, user);
        }
    }

    @Override
    public void removeStandaloneUser(GUserPrivate user)
    {
        // The event fires only when the user was actually in the list.
        if (_standalone.removeElement(user) && (null != _briroto))
        {
            _briroto.eventsOccurred(_briroto, 65538, 0x40, user);
        }
    }

    /**
     * Edit of the self user's profile: "nickname" sets the name and sends it with the own active
     * tickets, others are ignored.
     */
    @Override
    public void modifyUser(GUserPrivate user, String field, String value)
    {
        if ((null == user) || Helpers.isEmpty(field))
        {
            return;
        }
        // Only "nickname" is handled, and only when the value differs from the current one.
        if (field.equals(Helpers.staticString("nickname")) && !Helpers.safeEquals(value, user.getNickname()))
        {
            user.setNicknameCore(value);
            // Marked not synced, which encode stores as "nickname_synced".
            user.setNicknameSynced(false);
            // Raised on the user's own sink with listener 3 and bit 1, the user's nickname-changed
            // event; it is saved locally before the value is sent under "name".
            user.eventsOccurred(_briroto, 3, 1, user);
            save();
            ProfileApplier.send(_briroto, Helpers.staticString("name"), value);
        }
    }

    @Override
    public void addTicketToInviteIndex(GUser user, GTicket ticket)
    {
        // Tickets without a code are not indexed, so they cannot be found by code.
        if ((null != ticket) && !Helpers.isEmpty(ticket.getCode()))
        {
            _inviteIndex.put(ticket.getCode(), ticket);
        }
    }

    @Override
    public void removeTicketFromInviteIndex(GTicket ticket)
    {
        if ((null != ticket) && !Helpers.isEmpty(ticket.getCode()))
        {
            _inviteIndex.remove(ticket.getCode());
        }
    }

    @Override
    public boolean anyActive()
    {
        // Self is excluded; only other users with an active ticket count.
        for (GUser user : _users)
        {
            if (!user.isSelf() && (null != user.getActive()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean anyActiveTracked()
    {
        // Only tracked users are checked, whatever their counts.
        Enumeration<GUser> e = _trackers.keys();
        while (e.hasMoreElements())
        {
            if (null != e.nextElement().getActive())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the number of trackers of the user after the call.
     */
    @Override
    public int startTracking(GUser user)
    {
        if (null == user)
        {
            return 0;
        }
        // getNumTrackers gives 0 for an untracked user, so the first call stores 1.
        int count = getNumTrackers(user) + 1;
        _trackers.put(user, count);
        // Only the first tracker resets the post timer; later calls just count.
        if ((1 == count) && (null != _briroto))
        {
            // The post timer fetches tracked users' tickets
            _briroto.getServerPost().resetPostTimer();
        }
        return count;
    }

    @Override
    public int stopTracking(GUser user)
    {
        // An untracked user gives -1 here, which is clamped to removal and 0; a count of 2 becomes
        // 1, a count of 1 removes the user.
        int count = getNumTrackers(user) - 1;
        if (count <= 0)
        {
            _trackers.remove(user);
            return 0;
        }
        _trackers.put(user, count);
        return count;
    }

    @Override
    public void startTrackingAll()
    {
        // Self is skipped; each other user gains one tracker.
        for (GUser user : _users)
        {
            if (!user.isSelf())
            {
                startTracking(user);
            }
        }
    }

    /**
     * untrack drops every tracker; otherwise each user loses one.
     */
    @Override
    public void stopTrackingAll(boolean untrack)
    {
        if (untrack)
        {
            _trackers.clear();
            return;
        }
        // Self is included here, which leaves it untracked since an untracked user just stays
        // absent.
        for (GUser user : _users)
        {
            stopTracking(user);
        }
    }

    @Override
    public int getNumTrackers(GUser target)
    {
        // A null target and an untracked user both give 0.
        Integer count = (null == target) ? null : _trackers.get(target);
        return (null == count) ? 0 : count;
    }

    @Override
    public void setUserTrackingMode(int mode)
    {
        _trackingMode = mode;
    }

    @Override
    public int getUserTrackingMode()
    {
        return _trackingMode;
    }

    @Override
    public Enumeration<GUser> getTracking()
    {
        // Keys only: the users that have at least one tracker.
        return _trackers.keys();
    }

    /**
     * Stores the fix on the self user and its track, then fires PLATFORM_LOCATION.
     */
    @Override
    public void setSelfLocation(GLocation location, boolean synchronous, boolean initialLocationSent)
    {
        // _self is null before start and after stop, so the location is ignored then.
        if ((null == _self) || (null == location))
        {
            return;
        }
        _self.setLocation(location);
        // With trimming off, cutoff 0 is passed to the track; with it on, now minus the trim
        // length, so time 10000 and length 3000 give 7000.
        long cutoff = 0;
        if (_briroto.getConfig().isTrackTrimmingEnabled())
        {
            cutoff = _briroto.getTime() - _briroto.getConfig().getTrackTrimLength();
        }
        _selfTrack.add(location, cutoff);
        _briroto.eventsOccurred(_briroto, 1, 0x100, location);
    }

    @Override
    public void setSelfUserId(String id, boolean persist)
    {
        if (null == _self)
        {
            return;
        }
        _self.setId(id);
        // Without persist, the new id lives only in memory until the next save.
        if (persist)
        {
            save();
        }
    }

    private void load()
    {
        // With no stored state, the fresh self user is left as it is.
        GPrimitive root = _storage.load();
        if (null == root)
        {
            return;
        }
        GPrimitive self = root.get(Helpers.staticString("self"));
        if (null != self)
        {
            _self.decode(self);
            // The self flag is forced back after decode, which overwrites it from storage.
            _self.setSelf(true);
        }
        GPrimitive list = root.get(Helpers.staticString("users"));
        int count = (null == list) ? 0 : list.size();
        for (int i = 0; i < count; ++i)
        {
            // Each stored user goes through addUser, which indexes its tickets and takes a
            // reference; addUser checks only for the same object, not the same id.
            GUserPrivate user = new UserImpl();
            user.decode(list.get(i));
            addUser(user);
        }
    }
}
