/*
 * Holds one user's profile (id, nickname, avatar url, location, colors, self flag) and the tickets
 * they share, and sends user events through a CommonSink. Tickets are started with the current
 * instance and this user as parent when added or when an instance is set. They are stopped when
 * removed, when the instance is cleared, or when removeReference drops the last reference. After
 * each ticket add or remove, orderChanged repeats getActive's selection and raises
 * USER_ACTIVE_TICKET_CHANGED if the pick moved. merge folds another copy's profile into this one,
 * and encode/decode write and read the profile plus each ticket's own encoding under fixed keys.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * A user (ourselves or someone whose tickets we view) and the tickets they share. Events go to
 * the user listener (3) once a briroto instance is set.
 */
class UserImpl implements GUserPrivate
{
    // User events (listener 3)
    private static final int USER_NICKNAME_CHANGED = 0x1;
    /**
     * Each event is its own bit (1, 2, 4, 8), so several can be carried in one int mask.
     */
    private static final int USER_ACTIVE_TICKET_CHANGED = 0x2;
    private static final int USER_TICKET_ADDED = 0x4;
    private static final int USER_TICKET_REMOVED = 0x8;

    /**
     * The sink, ticket vector and avatar object exist from construction, so later methods use them
     * without null checks; _briroto stays null until setBriroto, which keeps raise silent.
     */
    public UserImpl()
    {
        _sink = new CommonSink(Helpers.staticString("User"));
        _tickets = new GVector<GTicket>();
        _avatar = new CachedImage();
    }

    //
    // GUser
    //

    @Override public String getId() { return _id; }
    @Override public void setId(String id) { _id = id; }
    @Override public boolean isSelf() { return _self; }
    @Override public void setSelf(boolean self) { _self = self; }
    @Override public String getNickname() { return _nickname; }
    /**
     * Unlike merge, this core setter raises no USER_NICKNAME_CHANGED and leaves the synced flag
     * alone; the manager's modifyUser does both itself.
     */
    @Override public void setNicknameCore(String nickname) { _nickname = nickname; }
    /**
     * The same CachedImage is kept for the object's lifetime; merge and decode change its url in
     * place rather than replacing it.
     */
    @Override public GImage getAvatar() { return _avatar; }
    @Override public GLocation getLocation() { return _location; }
    @Override public void setLocation(GLocation location) { _location = location; }
    @Override public String getPrimaryColor() { return _primaryColor; }
    @Override public void setPrimaryColor(String color) { _primaryColor = color; }
    @Override public String getSecondaryColor() { return _secondaryColor; }
    @Override public void setSecondaryColor(String color) { _secondaryColor = color; }
    @Override public void setNicknameSynced(boolean synced) { _nicknameSynced = synced; }
    @Override public boolean isNicknameSynced() { return _nicknameSynced; }
    @Override public GBrirotoPrivate getBriroto() { return _briroto; }

    /**
     * The avatar counts as synced once it has a url (one the server knows).
     */
    @Override
    public boolean isAvatarSynced()
    {
        // Only the url is checked; whether any image data has been fetched plays no part.
        return !Helpers.isEmpty(_avatar.getUrl());
    }

    @Override
    public GArray<GTicket> getTickets()
    {
        // Returns the live vector, not a copy, so callers see later changes; adding or removing
        // must go through addTicket/removeTicket so tickets are started or stopped and events
        // raised.
        return _tickets;
    }

    /**
     * The user's current ticket among those not standalone, else among the standalone ones (a
     * viewed user has only those): an active one before an inactive one, then the latest start,
     * then the latest end, then the last added.
     */
    @Override
    public GTicket getActive()
    {
        // Non-standalone tickets win outright: if any exists, the standalone ones are not
        // consulted even when one of them is active and the chosen one is not.
        GTicketPrivate ticket = pick(false);
        return (null != ticket) ? ticket : pick(true);
    }

    @Override
    public GTicket getActiveStandalone()
    {
        return pick(true);
    }

    private GTicketPrivate pick(boolean standalone)
    {
        GTicketPrivate best = null;
        // Scans in insertion order; because isBetter returns true on a full tie, a later equal
        // ticket displaces an earlier one, which is how the last added wins.
        for (int ii = 0, count = _tickets.size(); ii < count; ++ii)
        {
            GTicketPrivate ticket = (GTicketPrivate)_tickets.elementAt(ii);
            // With no ticket of the requested kind, best stays null and null is returned.
            if (ticket.isStandalone() != standalone)
            {
                continue;
            }
            if ((null == best) || isBetter(ticket, best))
            {
                best = ticket;
            }
        }
        return best;
    }

    private static boolean isBetter(GTicket ticket, GTicket best)
    {
        // Activity is compared before time: an active ticket starting at 100 beats an inactive one
        // starting at 500.
        if (ticket.isActive() != best.isActive())
        {
            return ticket.isActive();
        }
        if (ticket.getStartTime() != best.getStartTime())
        {
            return ticket.getStartTime() > best.getStartTime();
        }
        // Uses >= rather than >: two inactive tickets both starting at 100 and both expiring at
        // 200 leave the second one chosen, since it wins the tie.
        return ticket.getExpireTime() >= best.getExpireTime();
    }

    @Override
    public GTicket findTicketByInviteCode(String code)
    {
        // A null code matches nothing; without this guard code.equals would throw.
        if (null == code)
        {
            return null;
        }
        for (int ii = 0, count = _tickets.size(); ii < count; ++ii)
        {
            GTicketPrivate ticket = (GTicketPrivate)_tickets.elementAt(ii);
            // Matches the ticket's own code or any of its invite codes, exactly as given (the
            // manager cleans codes first, this does not); the first match in vector order is
            // returned.
            if (code.equals(ticket.getCode()) || (null != ticket.findInviteByCode(code)))
            {
                return ticket;
            }
        }
        return null;
    }

    /**
     * Someone else's user is dropped from the users we follow.
     */
    @Override
    public void stopWatching()
    {
        // The self user is never dropped, and without an instance there is no manager to drop
        // from.
        if (_self || (null == _briroto))
        {
            return;
        }
        // The manager's removeUser also drops index entries and tracking and releases a reference,
        // which stops the tickets if it was the last.
        _briroto.getUserManagerPrivate().removeUser(Helpers.wrapThis(this));
    }

    //
    // GUserPrivate
    //

    /**
     * Setting the instance starts the user's tickets with it; null stops them.
     */
    @Override
    public void setBriroto(GBrirotoPrivate briroto)
    {
        // Stored first, so raise and any later addTicket use the new instance.
        _briroto = briroto;
        // One wrapper is made and shared by every ticket as its parent.
        GTicketParent parent = Helpers.wrapThis(this);
        for (int ii = 0, count = _tickets.size(); ii < count; ++ii)
        {
            GTicketPrivate ticket = (GTicketPrivate)_tickets.elementAt(ii);
            if (null == briroto)
            {
                ticket.stop();
            }
            else
            {
                ticket.start(briroto, parent);
            }
        }
        // Refreshes the cached pick without raising an event, so the next orderChanged compares
        // against the state under this instance.
        _active = (GTicketPrivate)getActive();
    }

    @Override
    public void addTicket(GTicketPrivate ticket)
    {
        // Null and an already-held ticket are ignored, so no ticket is listed or started twice.
        if ((null == ticket) || _tickets.contains(ticket))
        {
            return;
        }
        _tickets.addElement(ticket);
        // Started even while _briroto is null, in which case the ticket receives null as its
        // instance.
        ticket.start(_briroto, Helpers.wrapThis(this));
        // The added event precedes any active-ticket change that orderChanged may raise.
        raise(USER_TICKET_ADDED, ticket);
        orderChanged();
    }

    @Override
    public void removeTicket(GTicketPrivate ticket)
    {
        // A ticket not held is ignored: it is not stopped and no events fire.
        if (!_tickets.removeElement(ticket))
        {
            return;
        }
        ticket.stop();
        raise(USER_TICKET_REMOVED, ticket);
        orderChanged();
    }

    /**
     * Takes what the other copy of this user knows: id, nickname, avatar, location and colors.
     */
    @Override
    public void merge(GUserPrivate other, GBrirotoPrivate briroto)
    {
        // Merging from null or into itself does nothing.
        if ((null == other) || (other == this))
        {
            return;
        }
        // An id already set is kept; only a missing one is filled in.
        if (null == _id)
        {
            _id = other.getId();
        }
        String nickname = other.getNickname();
        // An empty nickname from the other copy never overwrites ours, and an equal one raises
        // nothing.
        if (!Helpers.isEmpty(nickname) && !nickname.equals(_nickname))
        {
            _nickname = nickname;
            raise(USER_NICKNAME_CHANGED, Helpers.wrapThis(this));
        }
        GImage avatar = other.getAvatar();
        // The url is read only from GImagePrivate avatars; any other GImage yields null and is
        // skipped.
        String url = (avatar instanceof GImagePrivate) ? ((GImagePrivate)avatar).getUrl() : null;
        if (!Helpers.isEmpty(url) && !url.equals(_avatar.getUrl()))
        {
            _avatar.setUrl(url);
            // The url changes either way; a cache is attached only when an instance with a cache
            // is passed.
            if (null != briroto)
            {
                GImageCache cache = briroto.getImageCache();
                if (null != cache)
                {
                    _avatar.attachCache(cache);
                }
            }
        }
        GLocation location = other.getLocation();
        // An equal or newer time wins: ours at 500 and theirs at 500 takes theirs, theirs at 400
        // keeps ours.
        if ((null != location) && ((null == _location) || (location.getTime() >= _location.getTime())))
        {
            _location = location;
        }
        // A non-null color overwrites ours even if equal; location and color changes raise no
        // event.
        if (null != other.getPrimaryColor())
        {
            _primaryColor = other.getPrimaryColor();
        }
        if (null != other.getSecondaryColor())
        {
            _secondaryColor = other.getSecondaryColor();
        }
    }

    @Override
    public void addReference()
    {
        // Counts owners; the manager adds one in addUser and releases one in removeUser.
        ++_references;
    }

    /**
     * The last reference gone stops the user's tickets.
     */
    @Override
    public void removeReference()
    {
        // An extra removal at zero does nothing rather than going negative; only the step from 1
        // to 0 stops the tickets.
        if ((_references > 0) && (0 == --_references))
        {
            setBriroto(null);
        }
    }

    //
    // GTicketParent
    //

    @Override
    public void inviteCreated(GTicket ticket, GInvite invite)
    {
        // Forwards to the ticket's own sink on listener 4 with the invite as param; ignored before
        // an instance is set or for tickets not of the private type.
        if (ticket instanceof GTicketPrivate && (null != _briroto))
        {
            ((GTicketPrivate)ticket).eventsOccurred(_briroto, 4, 0x1000, invite);
        }
    }

    @Override
    public void inviteRemoved(GTicket ticket, GInvite invite)
    {
        if (ticket instanceof GTicketPrivate && (null != _briroto))
        {
            ((GTicketPrivate)ticket).eventsOccurred(_briroto, 4, 0x8000, invite);
        }
    }

    /**
     * Re-picks the active ticket and tells listeners when it changed.
     */
    @Override
    public void orderChanged()
    {
        // Same selection as getActive, compared by reference with the previously cached pick.
        GTicketPrivate active = (GTicketPrivate)getActive();
        if (active != _active)
        {
            _active = active;
            // The param is this user, not the ticket; listeners call getActive to learn the new
            // one.
            raise(USER_ACTIVE_TICKET_CHANGED, Helpers.wrapThis(this));
        }
    }

    @Override
    public boolean isSomeoneWatching()
    {
        // True as soon as any ticket reports a watcher; false with no tickets.
        for (int ii = 0, count = _tickets.size(); ii < count; ++ii)
        {
            if (((GTicketPrivate)_tickets.elementAt(ii)).isSomeoneWatching())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only our own user sends invites.
     */
    @Override
    public boolean canSend(GInvite invite)
    {
        return _self && (null != invite);
    }

    @Override
    public long getLastViewTime()
    {
        // Starts at 0, so with no tickets or no invites 0 is returned; invites last viewed at 300
        // and 700 give 700.
        long last = 0;
        for (int ii = 0, count = _tickets.size(); ii < count; ++ii)
        {
            GArray<GInvite> invites = _tickets.elementAt(ii).getInvites();
            for (int jj = 0, length = invites.length(); jj < length; ++jj)
            {
                last = Math.max(last, invites.at(jj).getLastViewTime());
            }
        }
        return last;
    }

    //
    // GPersistable
    //

    @Override
    public void encode(GPrimitive target, int options)
    {
        // Null fields are left out of the target, while "self" and "nickname_synced" are written
        // every time.
        if (null != _id)
        {
            target.put(Helpers.staticString("id"), _id);
        }
        if (null != _nickname)
        {
            target.put(Helpers.staticString("nickname"), _nickname);
        }
        if (null != _avatar.getUrl())
        {
            target.put(Helpers.staticString("avatar"), _avatar.getUrl());
        }
        if (null != _primaryColor)
        {
            target.put(Helpers.staticString("primary_color"), _primaryColor);
        }
        if (null != _secondaryColor)
        {
            target.put(Helpers.staticString("secondary_color"), _secondaryColor);
        }
        target.put(Helpers.staticString("self"), _self);
        target.put(Helpers.staticString("nickname_synced"), _nicknameSynced);
        // Only a GLocationPrivate can encode itself; any other GLocation is not written.
        if (_location instanceof GLocationPrivate)
        {
            GPrimitive location = new Primitive(2);
            ((GLocationPrivate)_location).encode(location, options);
            target.put(Helpers.staticString("location"), location);
        }
        // Tickets are written in vector order, so decode re-adds them in the same order and the
        // last-added rule in getActive still holds.
        GPrimitive tickets = new Primitive(1);
        for (int ii = 0, count = _tickets.size(); ii < count; ++ii)
        {
            GPrimitive entry = new Primitive(2);
            ((GTicketPrivate)_tickets.elementAt(ii)).encode(entry, options);
            tickets.put(entry);
        }
        target.put(Helpers.staticString("tickets"), tickets);
    }

    @Override
    public void decode(GPrimitive source)
    {
        // Each field is overwritten from the source whether or not its key is present.
        _id = source.getString(Helpers.staticString("id"));
        _nickname = source.getString(Helpers.staticString("nickname"));
        _avatar.setUrl(source.getString(Helpers.staticString("avatar")));
        _primaryColor = source.getString(Helpers.staticString("primary_color"));
        _secondaryColor = source.getString(Helpers.staticString("secondary_color"));
        _self = source.getBool(Helpers.staticString("self"));
        _nicknameSynced = source.getBool(Helpers.staticString("nickname_synced"));
        GPrimitive location = source.get(Helpers.staticString("location"));
        if (null != location)
        {
            // A missing "location" key leaves the current location as it was.
            Location decoded = new Location();
            decoded.decode(location);
            _location = decoded;
        }
        GPrimitive tickets = source.get(Helpers.staticString("tickets"));
        for (int ii = 0, count = (null == tickets) ? 0 : tickets.size(); ii < count; ++ii)
        {
            // Each stored ticket goes through addTicket, so it is started with the current
            // _briroto, possibly null, and its added event is only raised if an instance is
            // already set.
            TicketImpl ticket = new TicketImpl(false);
            ticket.decode(tickets.get(ii));
            addTicket(ticket);
        }
    }

    //
    // Events
    //

    private void raise(int events, Object param)
    {
        // Events are dropped, not queued, while no instance is set, as during decode before
        // setBriroto.
        if (null != _briroto)
        {
            // Goes through this object's eventsOccurred, which hands the sink the wrapped user as
            // source.
            eventsOccurred(_briroto, 3, events, param);
        }
    }

    /**
     * Listener and context calls all delegate to the sink made in the constructor.
     */
    @Override public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    @Override public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    @Override public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    @Override public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    @Override public Object getContext(long key) { return _sink.getContext(key); }
    @Override public boolean hasContext(long key) { return _sink.hasContext(key); }
    @Override public void clearContext(long key) { _sink.clearContext(key); }
    @Override public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    @Override public void deriveContext(GEventSink sink) { _sink.deriveContext(sink); }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object param)
    {
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, listener, events, param);
    }

    private CommonSink _sink;
    /**
     * Null until setBriroto; it gates raise, invite forwarding and stopWatching.
     */
    private GBrirotoPrivate _briroto;
    private String _id;
    private String _nickname;
    private boolean _nicknameSynced;
    private boolean _self;
    private CachedImage _avatar;
    private GLocation _location;
    private String _primaryColor;
    private String _secondaryColor;
    private GVector<GTicket> _tickets;
    /**
     * The last pick remembered by setBriroto and orderChanged, compared by reference to detect a
     * change.
     */
    private GTicketPrivate _active;
    private int _references;
}
