/*
 * Holds one ticket's identity, timing, invites, per-partner data rows and route state, and keeps
 * them consistent as they change. start and stop attach and detach the library and the parent.
 * While attached, changes to a ticket of our own that has an id are forwarded to the ticket
 * protocol, under conditions each method checks, and most mutating operations announce themselves
 * through raise, which stays silent when detached. Timing funnels through updateState, which moves
 * time-driven states between active, expiring and expired from the end time, while setState tells
 * the parent when the active flag flips. encode and decode turn the whole ticket into a keyed
 * primitive and back, and clone reuses that round trip.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * A ticket: a time window during which its owner's location is shared with its invites.
 * Events go out on the ticket listener (4) only while the ticket is started.
 */
class TicketImpl implements GTicketPrivate
{
    // Ticket states (BrirotoConstants.TICKET_STATE_*)
    private static final int STATE_NONE = 1;
    /**
     * Each state is a single bit, so combined values such as STATE_ACTIVE | STATE_ADDING (18,
     * "activating") are possible, and tests use masks as well as equality.
     */
    private static final int STATE_ADDING = 2;
    private static final int STATE_INVALID = 4;
    private static final int STATE_ACTIVE = 16;
    private static final int STATE_EXPIRING = 32;
    private static final int STATE_EXPIRED = 64;
    private static final int STATE_DELETING = 128;
    private static final int STATE_DELETED = 256;
    private static final int STATE_FAILED_TO_CREATE = 512;
    private static final int STATE_CANCELLED = 1024;

    // Ticket events (listener 4)
    private static final int TICKET_EXPIRED = 0x2;
    /**
     * Event bits can be ORed together; modify, for example, raises duration, message and
     * destination changes as one mask.
     */
    private static final int TICKET_DURATION_CHANGED = 0x10;
    private static final int TICKET_MESSAGE_CHANGED = 0x20;
    private static final int TICKET_DESTINATION_CHANGED = 0x40;
    private static final int TICKET_ETA_CHANGED = 0x100;
    private static final int TICKET_ROUTE_CHANGED = 0x200;
    private static final int TICKET_TRAVEL_MODE_CHANGED = 0x400;
    private static final int TICKET_INVITE_CREATED = 0x1000;
    private static final int TICKET_INVITE_REMOVED = 0x8000;
    private static final int TICKET_DATA_APPENDED = 0x400000;
    private static final int TICKET_COMPLETED = 0x4000000;

    public TicketImpl(boolean hasGuid)
    {
        _hasGuid = hasGuid;
        _sink = new CommonSink(Helpers.staticString("Ticket"));
        // A new ticket starts in STATE_NONE; if it is not ours, updateState treats that state as
        // timed and can move it straight to active or expired once an end time is set.
        _state = STATE_NONE;
        _track = new TrackImpl();
        _invites = new GVector<GInvite>();
        _properties = new GHashtable<Long, GHashtable<String, GDataRow>>();
        _visible = true;
        // A ticket built from a server identity is viewed, not sent, by us, and stands alone
        // until a card takes it.
        _mine = !hasGuid;
        _standalone = hasGuid;
    }

    //
    // State names
    //

    public static String stateEnumToString(int state)
    {
        // Any value without its own case maps to "none", including STATE_NONE (1) and any
        // combination other than active plus adding.
        switch (state)
        {
            case STATE_ADDING: return Helpers.staticString("adding");
            case STATE_INVALID: return Helpers.staticString("invalid");
            case STATE_ACTIVE: return Helpers.staticString("active");
            case STATE_ACTIVE | STATE_ADDING: return Helpers.staticString("activating");
            case STATE_EXPIRING: return Helpers.staticString("expiring");
            case STATE_EXPIRED: return Helpers.staticString("expired");
            case STATE_DELETING: return Helpers.staticString("deleting");
            case STATE_DELETED: return Helpers.staticString("deleted");
            case STATE_FAILED_TO_CREATE: return Helpers.staticString("failed_to_create");
            case STATE_CANCELLED: return Helpers.staticString("cancelled");
            default: return Helpers.staticString("none");
        }
    }

    public static int stateStringToEnum(String state)
    {
        // Tries each single-bit value from 1 to 1024 and returns the first whose name matches.
        // Unused bits such as 8 also yield "none", but STATE_NONE (1) is tried first and wins. A
        // null or unknown name falls through to STATE_NONE.
        for (int ii = 0; ii <= 10; ++ii)
        {
            int candidate = 1 << ii;
            if (stateEnumToString(candidate).equals(state))
            {
                return candidate;
            }
        }
        // The combined activating value is not a single bit, so it is checked separately after the
        // loop.
        if (stateEnumToString(STATE_ACTIVE | STATE_ADDING).equals(state))
        {
            return STATE_ACTIVE | STATE_ADDING;
        }
        return STATE_NONE;
    }

    //
    // Life cycle
    //

    @Override
    public void start(GBrirotoPrivate briroto, GTicketParent parent)
    {
        // Invites added before start had no library reference, so each private invite receives it
        // here; addInviteCore covers invites added later.
        _briroto = briroto;
        _parent = parent;
        for (int ii = 0, count = _invites.size(); ii < count; ++ii)
        {
            GInvite invite = _invites.elementAt(ii);
            if (invite instanceof GInvitePrivate)
            {
                ((GInvitePrivate)invite).setBriroto(briroto);
            }
        }
    }

    @Override
    public void stop()
    {
        // Once detached, raise sends nothing and every server-side branch is skipped, since each
        // checks _briroto.
        _briroto = null;
        _parent = null;
    }

    @Override
    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    @Override
    public GTicketParent getParent()
    {
        return _parent;
    }

    @Override
    public GUser getUser()
    {
        // Returns null when the parent is absent or is not a user.
        return (_parent instanceof GUser) ? (GUser)_parent : null;
    }

    //
    // Identity and text
    //

    @Override public String getId() { return _id; }
    @Override public void setId(String id) { _id = id; }
    @Override public String getCode() { return _code; }
    @Override public void setCode(String code) { _code = code; }
    @Override public String getName() { return _name; }
    @Override public void setName(String name) { _name = name; }
    @Override public String getMessage() { return _message; }
    @Override public void setMessage(String message) { _message = message; }
    @Override public String getReference() { return _reference; }
    @Override public void setReference(String reference) { _reference = reference; }
    @Override public String getSource() { return _source; }
    @Override public void setSource(String source) { _source = source; }
    @Override public boolean isMine() { return _mine; }
    @Override public void setMine(boolean mine) { _mine = mine; }
    @Override public boolean isStandalone() { return _standalone; }
    @Override public void setStandalone(boolean standalone) { _standalone = standalone; }
    @Override public long getNext() { return _next; }
    @Override public void setNext(long next) { _next = next; }

    //
    // State and time
    //

    @Override
    public int getState()
    {
        return _state;
    }

    @Override
    public void setState(int state)
    {
        // Active is sampled before and after, so the parent hears only about flips; for example,
        // ACTIVE to EXPIRING keeps the ticket active and sends nothing.
        boolean wasActive = isActive();
        _state = state;
        if ((wasActive != isActive()) && (null != _parent))
        {
            _parent.orderChanged();
        }
    }

    /**
     * Active while the active bit is set (active, activating) or while an expire request is out.
     */
    @Override
    public boolean isActive()
    {
        // EXPIRING is matched by equality because its bit is separate from STATE_ACTIVE; EXPIRED
        // (64) and DELETING (128) read as inactive.
        return (0 != (_state & STATE_ACTIVE)) || (STATE_EXPIRING == _state);
    }

    @Override
    public boolean updateState(long now)
    {
        // Only time-driven states move, and only once the end time is known.
        boolean timed = (STATE_ACTIVE == _state) || (STATE_EXPIRING == _state) || (STATE_EXPIRED == _state)
            || (STATE_NONE == _state && !_mine);
        // Activating (18), adding and the deleting states never change here. Someone else's ticket
        // still in STATE_NONE is included, so a received ticket becomes active or expired on its
        // first check.
        if (!timed || (0 == _expireTime))
        {
            return false;
        }
        // Before the end time EXPIRING stays EXPIRING and the others become ACTIVE; at or after it
        // all become EXPIRED. With end 5000, now 4999 gives ACTIVE and now 5000 gives EXPIRED.
        int state = (now < _expireTime) ? ((STATE_EXPIRING == _state) ? STATE_EXPIRING : STATE_ACTIVE) : STATE_EXPIRED;
        if (state == _state)
        {
            return false;
        }
        setState(state);
        // Reaching EXPIRED raises the expired event; moving back to ACTIVE, as after an extension,
        // raises a duration change instead.
        raise((STATE_EXPIRED == state) ? TICKET_EXPIRED : TICKET_DURATION_CHANGED);
        return true;
    }

    @Override public long getStartTime() { return _startTime; }

    @Override
    public void setStartTime(long time)
    {
        _startTime = time;
    }

    @Override public long getExpireTime() { return _expireTime; }

    @Override
    public void setExpireTime(long time, boolean updateDuration)
    {
        _expireTime = time;
        // The stored duration is rebuilt from the window only when asked, and only when the end is
        // not before a known start; start 1000 and end 4000 give 3000.
        if (updateDuration && (0 != _startTime) && (time >= _startTime))
        {
            _duration = time - _startTime;
        }
        if (null != _briroto)
        {
            // Changing the end time can move the state at once, so a started ticket re-evaluates
            // against the library clock.
            updateState(_briroto.getTime());
        }
    }

    /**
     * The length of the ticket: end minus start once both are known, else the requested duration.
     */
    @Override
    public long getDuration()
    {
        // Start 1000 and end 4000 return 3000 even if _duration holds something else; with no
        // start time, a negative requested duration reads as 0.
        if ((0 != _startTime) && (_expireTime >= _startTime))
        {
            return _expireTime - _startTime;
        }
        return (_duration < 0) ? 0 : _duration;
    }

    @Override public long getDurationRaw() { return _duration; }

    @Override
    public void setDuration(long duration)
    {
        _duration = duration;
        // Unlike setExpireTime, this does not run updateState, so the state catches up only on the
        // next updateState call.
        if (0 != _startTime)
        {
            _expireTime = _startTime + duration;
        }
    }

    @Override
    public void setCompleted()
    {
        // Guarded so TICKET_COMPLETED is raised once per ticket, however often completion is
        // reported.
        if (_completed)
        {
            return;
        }
        _completed = true;
        raise(TICKET_COMPLETED);
    }

    @Override public boolean isCompletedRaw() { return _completed; }

    @Override
    public boolean expire()
    {
        if (!isActive())
        {
            return false;
        }
        // An unstarted ticket falls back to the system clock.
        long now = (null != _briroto) ? _briroto.getTime() : System.currentTimeMillis();
        // Setting the end one unit before now makes now >= end, so updateState yields EXPIRED, and
        // the duration is recut to end minus start. When started, setExpireTime already updates
        // the state and the next call finds nothing to change; when not started, the next call can
        // move the state but raise stays silent.
        setExpireTime(now - 1, true);
        updateState(now);
        // Only a ticket of ours that the server knows by id is expired remotely; the local expiry
        // happens regardless.
        if (_mine && (null != _briroto) && (null != _id))
        {
            _briroto.getTicketProtocol().expireTicket(this);
        }
        return true;
    }

    @Override
    public boolean extend(int duration)
    {
        if (!isActive() || (duration <= 0))
        {
            return false;
        }
        long now = (null != _briroto) ? _briroto.getTime() : System.currentTimeMillis();
        // Extension adds to what is left rather than to the end time directly: end 10000, now 7000
        // and duration 5000 give modify(8000), ending at 15000. An end already passed counts as 0
        // left, so the new end is now plus the duration.
        long remaining = Math.max(0, _expireTime - now);
        return modify(remaining + duration, null, null);
    }

    /**
     * A duration of -1, a null message or a null destination leaves that field as it is. The
     * duration counts from now.
     */
    @Override
    public boolean modify(long duration, String message, GPlace destination)
    {
        int events = 0;
        // Zero is a valid duration; only negative values leave it untouched.
        if (duration >= 0)
        {
            long now = (null != _briroto) ? _briroto.getTime() : System.currentTimeMillis();
            _duration = duration;
            // An inactive ticket keeps its end time and only records the requested length.
            if (isActive())
            {
                _expireTime = now + duration;
                // The raw duration sent to the server is the whole length, counted from the start
                if (0 != _startTime)
                {
                    // With start 1000, now 5000 and duration 3000, the end becomes 8000 and the
                    // stored duration 7000.
                    _duration = _expireTime - _startTime;
                }
            }
            events |= TICKET_DURATION_CHANGED;
        }
        // A message equal to the current one changes nothing and raises nothing, while any
        // non-null destination counts as a change.
        if ((null != message) && !Helpers.safeEquals(message, _message))
        {
            _message = message;
            events |= TICKET_MESSAGE_CHANGED;
        }
        if (null != destination)
        {
            _destination = destination;
            events |= TICKET_DESTINATION_CHANGED;
        }
        // With nothing changed, the method reports false and neither contacts the server nor
        // raises.
        if (0 == events)
        {
            return false;
        }
        // Server updates need a ticket of ours that is started, has an id and is active; otherwise
        // the change stays local but is still raised.
        if (_mine && (null != _briroto) && (null != _id) && isActive())
        {
            GTicketProtocol protocol = _briroto.getTicketProtocol();
            if (0 != (events & TICKET_DURATION_CHANGED))
            {
                protocol.updateTicket(this);
            }
            if (0 != (events & (TICKET_MESSAGE_CHANGED | TICKET_DESTINATION_CHANGED)))
            {
                // The message and destination are passed as given, so one of them may be null when
                // only the other changed.
                protocol.updateTicket(this, message, destination);
            }
        }
        raise(events);
        return true;
    }

    @Override
    public boolean deleteTicket()
    {
        // A second delete while one is in progress or done is refused.
        if (0 != (_state & (STATE_DELETING | STATE_DELETED)))
        {
            return false;
        }
        // Without a library there is no server to ask, so the ticket is marked deleted at once.
        if (null == _briroto)
        {
            setState(STATE_DELETED);
            return true;
        }
        // Marked deleting before the request, so isActive turns false and the parent reorders at
        // once; this path never sets STATE_DELETED itself.
        setState(STATE_DELETING);
        _briroto.getTicketProtocol().deleteTicket(this);
        return true;
    }

    //
    // Destination, track, route and eta
    //

    @Override public GPlace getDestination() { return _destination; }
    @Override public void setDestination(GPlace destination) { _destination = destination; }
    @Override public GTrackPrivate getTrack() { return _track; }
    @Override public GTrack getRoute() { return _route; }
    @Override public void setRoute(GTrack route) { _route = route; }
    @Override public long getEtaRaw() { return _eta; }
    @Override public long getEtaTs() { return _etaTs; }
    @Override public void setEtaTs(long etaTs) { _etaTs = etaTs; }

    @Override
    public void setEta(long etaTs, long eta)
    {
        _etaTs = etaTs;
        _eta = eta;
    }

    /**
     * The eta left now: the reported eta less the time passed since it was measured.
     */
    @Override
    public long getEta()
    {
        // The raw value is returned when there is no clock, no measurement time or no eta. An eta
        // of 600000 measured at 1000, with now at 61000, gives 540000; a result below zero is
        // clamped to 0.
        if ((null == _briroto) || (0 == _etaTs) || (0 == _eta))
        {
            return _eta;
        }
        long left = _eta - (_briroto.getTime() - _etaTs);
        return (left < 0) ? 0 : left;
    }

    @Override
    public void updateEta(int stops, long eta, long etaTs, int traffic, GTrack route)
    {
        // The route counts as changed only when a different object is passed, compared by
        // reference before it is replaced.
        boolean routeChanged = (route != _route);
        setEta(etaTs, eta);
        _route = route;
        if (_mine && (null != _briroto) && (null != _id) && isActive())
        {
            _briroto.getTicketProtocol().updateTicketEta(this, stops, eta, etaTs, traffic, route);
        }
        // The eta bit is raised on every call, and the route bit is ORed in only when the
        // reference changed.
        raise(TICKET_ETA_CHANGED | (routeChanged ? TICKET_ROUTE_CHANGED : 0));
    }

    @Override public GTravelMode getTravelMode() { return _travelMode; }
    @Override public void setTravelMode(GTravelMode travelMode) { _travelMode = travelMode; }

    @Override
    public void updateTravelMode(TravelModeUpdate update)
    {
        // A same-mode update is ignored. A null update still replaces the mode and is raised, as
        // is any update when no mode was set.
        if ((null != _travelMode) && (null != update) && (_travelMode.getMode() == update.getMode()))
        {
            return;
        }
        _travelMode = update;
        if (_mine && (null != _briroto) && (null != _id) && isActive())
        {
            _briroto.getTicketProtocol().updateTravelMode(this, update);
        }
        raise(TICKET_TRAVEL_MODE_CHANGED);
    }

    @Override public GAppProfile getOwner() { return _owner; }
    @Override public void setOwner(GAppProfile owner) { _owner = owner; }

    //
    // Invites
    //

    @Override
    public GArray<GInvite> getInvites()
    {
        return _invites;
    }

    @Override
    public boolean canAddInvite(GInvite invite)
    {
        // Only our own ticket takes invites, and not once it is expired, invalid or being deleted;
        // expiring and activating tickets still do.
        if ((null == invite) || !_mine || (0 != (_state & (STATE_EXPIRED | STATE_INVALID | STATE_DELETING | STATE_DELETED))))
        {
            return false;
        }
        for (int ii = 0, count = _invites.size(); ii < count; ++ii)
        {
            GInvite other = _invites.elementAt(ii);
            // A duplicate is the same object, or one of the same type whose non-null address
            // matches ignoring case; an invite without an address is rejected only as the same
            // object.
            if ((other == invite) || ((other.getType() == invite.getType()) && (null != invite.getAddress())
                && invite.getAddress().equalsIgnoreCase(Helpers.safeStr(other.getAddress()))))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the invite; on a live ticket of our own it is also created on the server.
     */
    @Override
    public boolean addInvite(GInvite invite)
    {
        // Duplicates here are whatever the vector's contains reports.
        if ((null == invite) || _invites.contains(invite))
        {
            return false;
        }
        addInviteCore(invite);
        // No ownership or state check precedes the local add; only the server call is limited to
        // our started, identified, active ticket.
        if (_mine && (null != _briroto) && (null != _id) && isActive() && (invite instanceof GInvitePrivate))
        {
            _briroto.getTicketProtocol().addInvite(this, (GInvitePrivate)invite);
        }
        return true;
    }

    @Override
    public void addInviteCore(GInvite invite)
    {
        if ((null == invite) || _invites.contains(invite))
        {
            return;
        }
        if (invite instanceof GInvitePrivate)
        {
            GInvitePrivate invitePrivate = (GInvitePrivate)invite;
            // Each private invite is stamped with the ticket's current id, which is null until
            // setId or decode assigns one.
            invitePrivate.setTicketId(_id);
            if (null != _briroto)
            {
                invitePrivate.setBriroto(_briroto);
            }
        }
        _invites.addElement(invite);
    }

    @Override
    public boolean deleteInvite(GInvite invite)
    {
        if (!_invites.contains(invite))
        {
            return false;
        }
        // Removal happens first, including the server delete when it applies, so handlers of the
        // event see the invite already gone.
        removeInvite(invite, true);
        if (null != _parent)
        {
            // The parent raises the event on this ticket
            _parent.inviteRemoved(this, invite);
        }
        else
        {
            // With no parent, the ticket raises the event itself, passing the removed invite as
            // the parameter instead of the ticket.
            raise(TICKET_INVITE_REMOVED, invite);
        }
        return true;
    }

    /**
     * With remote set, an invite of our own live ticket is deleted on the server as well.
     */
    @Override
    public void removeInvite(GInvite invite, boolean remote)
    {
        // Nothing is sent when the invite was not present.
        if (!_invites.removeElement(invite))
        {
            return;
        }
        // This server delete needs only ownership and a library, not an id or an active state.
        if (remote && _mine && (null != _briroto) && (invite instanceof GInvitePrivate))
        {
            _briroto.getTicketProtocol().deleteInvite(this, (GInvitePrivate)invite);
        }
    }

    @Override
    public void removeAllInvites()
    {
        // Clears the local list only, with no server call and no event.
        _invites.removeAllElements();
    }

    @Override
    public GInvite findInviteByCode(String code)
    {
        if (null == code)
        {
            return null;
        }
        for (int ii = 0, count = _invites.size(); ii < count; ++ii)
        {
            GInvite invite = _invites.elementAt(ii);
            // Returns the first match; invites with a null code never match.
            if (code.equals(invite.getCode()))
            {
                return invite;
            }
        }
        return null;
    }

    @Override
    public boolean isSomeoneWatching()
    {
        for (int ii = 0, count = _invites.size(); ii < count; ++ii)
        {
            // A single invite with a positive viewing count is enough.
            if (_invites.elementAt(ii).getViewing() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Our own ticket is watched when a viewer is on it; someone else's while it is ours to view.
     */
    @Override
    public boolean isWatching()
    {
        return _mine ? isSomeoneWatching() : ((null != _parent) && isActive());
    }

    //
    // Properties
    //

    @Override
    public void setPropertyData(GDataRow row)
    {
        // Rows without a name are dropped, since the name is the inner key.
        if ((null == row) || (null == row.getName()))
        {
            return;
        }
        // Rows group by partner id and then by name, so a newer row with the same partner and name
        // replaces the older one.
        Long partnerId = Long.valueOf(row.getPartnerId());
        GHashtable<String, GDataRow> rows = _properties.get(partnerId);
        if (null == rows)
        {
            rows = new GHashtable<String, GDataRow>();
            _properties.put(partnerId, rows);
        }
        rows.put(row.getName(), row);
    }

    /** The rows by partner id and name, as the second phase of sending takes them. */
    GHashtable<Long, GHashtable<String, GDataRow>> getPropertyRows() { return _properties; }

    @Override
    public GPrimitive getProperty(long partnerId, String name)
    {
        GHashtable<String, GDataRow> rows = _properties.get(Long.valueOf(partnerId));
        // A missing partner, a null name or a missing row each yield null.
        GDataRow row = (null == rows || null == name) ? null : rows.get(name);
        return (null == row) ? null : row.getValue();
    }

    @Override
    public void clearProperty(long partnerId, String name)
    {
        GHashtable<String, GDataRow> rows = _properties.get(Long.valueOf(partnerId));
        if ((null != rows) && (null != name))
        {
            // A partner table left empty stays in place.
            rows.remove(name);
        }
    }

    /**
     * Stores the value now and, on our own live ticket, sends it to the server.
     */
    @Override
    public boolean appendData(long partnerId, String name, GPrimitive value)
    {
        if (null == name)
        {
            return false;
        }
        long now = (null != _briroto) ? _briroto.getTime() : System.currentTimeMillis();
        // The row is stamped with the current time and replaces any previous row with the same
        // partner and name.
        setPropertyData(new DataRowImpl(now, partnerId, name, value));
        // Unlike modify, sending needs no active state; the local store and the event happen in
        // any case.
        if (_mine && (null != _briroto) && (null != _id))
        {
            _briroto.getTicketProtocol().appendData(this, partnerId, name, value);
        }
        raise(TICKET_DATA_APPENDED);
        return true;
    }

    @Override
    public void visibilityChanged()
    {
        // Partner 0 holds the visibility row. The ticket is hidden only when its location field is
        // exactly "hidden", so a missing row or field leaves it visible.
        GPrimitive visibility = getProperty(0, Helpers.staticString("visibility"));
        String location = (null == visibility) ? null : visibility.getString(Helpers.staticString("location"));
        _visible = !Helpers.staticString("hidden").equals(location);
    }

    @Override public boolean isVisible() { return _visible; }

    //
    // Requests and regions
    //

    @Override public void setRequestTicket(GTicketPrivate request) { _requestTicket = request; }
    @Override public GTicketPrivate getRequestTicket() { return _requestTicket; }
    @Override public void setRequestNoReply(boolean noReply) { _requestNoReply = noReply; }
    @Override public boolean getRequestNoReply() { return _requestNoReply; }
    @Override public void setRequestScenario(String scenario) { _requestScenario = scenario; }
    @Override public String getRequestScenario() { return _requestScenario; }
    @Override public void setXoaRegion(GRegion region) { _xoaRegion = region; }
    @Override public GRegion getXoaRegion() { return _xoaRegion; }

    //
    // Copy and persistence
    //

    @Override
    public GTicket clone()
    {
        // The copy is made by encoding into a fresh primitive and decoding it. It carries the data
        // but is not started, has none of this ticket's listeners or contexts, and lacks the
        // route, request fields and region, which encode does not write.
        TicketImpl copy = new TicketImpl(_hasGuid);
        GPrimitive data = new Primitive(2);
        encode(data, 0);
        copy.decode(data);
        return copy;
    }

    @Override
    public void encode(GPrimitive target, int options)
    {
        // putString skips null strings, so those keys are simply absent from the output.
        putString(target, "id", _id);
        putString(target, "code", _code);
        putString(target, "name", _name);
        putString(target, "message", _message);
        putString(target, "reference", _reference);
        putString(target, "source", _source);
        target.put(Helpers.staticString("guid"), _hasGuid);
        // The state goes out as its name; stateStringToEnum restores it, reading unknown names
        // back as STATE_NONE.
        target.put(Helpers.staticString("state"), stateEnumToString(_state));
        target.put(Helpers.staticString("start_time"), _startTime);
        target.put(Helpers.staticString("end_time"), _expireTime);
        target.put(Helpers.staticString("duration"), _duration);
        target.put(Helpers.staticString("mine"), _mine);
        target.put(Helpers.staticString("standalone"), _standalone);
        target.put(Helpers.staticString("completed"), _completed);
        target.put(Helpers.staticString("visible"), _visible);
        target.put(Helpers.staticString("next"), _next);
        target.put(Helpers.staticString("eta"), _eta);
        target.put(Helpers.staticString("eta_ts"), _etaTs);
        // Destination, travel mode and owner are written only when they are the concrete types
        // that can encode themselves.
        if (_destination instanceof GPlacePrivate)
        {
            GPrimitive place = new Primitive(2);
            ((GPlacePrivate)_destination).encode(place, options);
            target.put(Helpers.staticString("destination"), place);
        }
        if (_travelMode instanceof TravelMode)
        {
            GPrimitive mode = new Primitive(2);
            ((TravelMode)_travelMode).encode(mode, options);
            target.put(Helpers.staticString("travel_mode"), mode);
        }
        if (_owner instanceof AppProfileImpl)
        {
            GPrimitive owner = new Primitive(2);
            ((AppProfileImpl)_owner).encode(owner, options);
            target.put(Helpers.staticString("app"), owner);
        }
        GPrimitive track = new Primitive(2);
        _track.encode(track, options);
        target.put(Helpers.staticString("track"), track);
        // Invites and properties are built with put without a key, one entry per element; invites
        // that are not private are left out.
        GPrimitive invites = new Primitive(1);
        for (int ii = 0, count = _invites.size(); ii < count; ++ii)
        {
            GInvite invite = _invites.elementAt(ii);
            if (invite instanceof GInvitePrivate)
            {
                GPrimitive entry = new Primitive(2);
                ((GInvitePrivate)invite).encode(entry, options);
                invites.put(entry);
            }
        }
        target.put(Helpers.staticString("invites"), invites);
        GPrimitive properties = new Primitive(1);
        // The two-level property table is flattened into one entry per row, with keys t, pid, n
        // and an optional v; a null value omits v.
        Enumeration<Long> partners = _properties.keys();
        while (partners.hasMoreElements())
        {
            Enumeration<GDataRow> rows = _properties.get(partners.nextElement()).elements();
            while (rows.hasMoreElements())
            {
                GDataRow row = rows.nextElement();
                GPrimitive entry = new Primitive(2);
                // t holds the row's getId(), which decode passes back as the first constructor
                // argument, the slot appendData fills with the time.
                entry.put(Helpers.staticString("t"), row.getId());
                entry.put(Helpers.staticString("pid"), row.getPartnerId());
                entry.put(Helpers.staticString("n"), row.getName());
                if (null != row.getValue())
                {
                    entry.put(Helpers.staticString("v"), row.getValue());
                }
                properties.put(entry);
            }
        }
        target.put(Helpers.staticString("properties"), properties);
    }

    @Override
    public void decode(GPrimitive source)
    {
        // Scalar fields are assigned directly, bypassing setState, so decoding never notifies the
        // parent.
        _id = source.getString(Helpers.staticString("id"));
        _code = source.getString(Helpers.staticString("code"));
        _name = source.getString(Helpers.staticString("name"));
        _message = source.getString(Helpers.staticString("message"));
        _reference = source.getString(Helpers.staticString("reference"));
        _source = source.getString(Helpers.staticString("source"));
        _hasGuid = source.getBool(Helpers.staticString("guid"));
        _state = stateStringToEnum(source.getString(Helpers.staticString("state")));
        _startTime = source.getLong(Helpers.staticString("start_time"));
        _expireTime = source.getLong(Helpers.staticString("end_time"));
        _duration = source.getLong(Helpers.staticString("duration"));
        _mine = source.getBool(Helpers.staticString("mine"));
        _standalone = source.getBool(Helpers.staticString("standalone"));
        _completed = source.getBool(Helpers.staticString("completed"));
        // An absent visible key reads as visible.
        _visible = !source.hasKey(Helpers.staticString("visible")) || source.getBool(Helpers.staticString("visible"));
        _next = source.getLong(Helpers.staticString("next"));
        _eta = source.getLong(Helpers.staticString("eta"));
        _etaTs = source.getLong(Helpers.staticString("eta_ts"));
        // Destination, travel mode and owner are replaced only when present; absent keys leave the
        // current values.
        GPrimitive place = source.get(Helpers.staticString("destination"));
        if (null != place)
        {
            PlaceImpl destination = new PlaceImpl();
            destination.decode(place);
            _destination = destination;
        }
        GPrimitive mode = source.get(Helpers.staticString("travel_mode"));
        if (null != mode)
        {
            TravelMode travelMode = new TravelMode(0, null);
            travelMode.decode(mode);
            _travelMode = travelMode;
        }
        GPrimitive owner = source.get(Helpers.staticString("app"));
        if (null != owner)
        {
            AppProfileImpl app = new AppProfileImpl();
            app.decode(owner);
            _owner = app;
        }
        GPrimitive track = source.get(Helpers.staticString("track"));
        // The track is rebuilt on every decode and stays empty when the key is missing.
        _track = new TrackImpl();
        if (null != track)
        {
            _track.decode(track);
        }
        // Invites are replaced, each one through addInviteCore, so it gets the decoded id and, if
        // the ticket is started, the library.
        _invites.removeAllElements();
        GPrimitive invites = source.get(Helpers.staticString("invites"));
        for (int ii = 0, count = (null == invites) ? 0 : invites.size(); ii < count; ++ii)
        {
            InviteImpl invite = new InviteImpl();
            invite.decode(invites.get(ii));
            addInviteCore(invite);
        }
        // Properties are rebuilt through setPropertyData, so entries with a null name are dropped
        // and a later duplicate wins.
        _properties.clear();
        GPrimitive properties = source.get(Helpers.staticString("properties"));
        for (int ii = 0, count = (null == properties) ? 0 : properties.size(); ii < count; ++ii)
        {
            GPrimitive entry = properties.get(ii);
            setPropertyData(new DataRowImpl(entry.getLong(Helpers.staticString("t")), entry.getLong(Helpers.staticString("pid")),
                entry.getString(Helpers.staticString("n")), entry.get(Helpers.staticString("v"))));
        }
    }

    private static void putString(GPrimitive target, String key, String value)
    {
        if (null != value)
        {
            target.put(Helpers.staticString(key), value);
        }
    }

    //
    // Events
    //

    private void raise(int events)
    {
        // The ticket itself is the default event parameter.
        raise(events, Helpers.wrapThis(this));
    }

    /**
     * Ticket events go out only while the ticket is started.
     */
    private void raise(int events, Object param)
    {
        // Ticket events use listener 4; an empty mask or a detached ticket sends nothing.
        if ((null != _briroto) && (0 != events))
        {
            eventsOccurred(_briroto, 4, events, param);
        }
    }

    /**
     * Listener and context handling is delegated to the sink made in the constructor.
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
        // The sink receives this ticket as the event source, together with the caller's library,
        // listener, mask and parameter.
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, listener, events, param);
    }

    private CommonSink _sink;
    private GBrirotoPrivate _briroto;
    private GTicketParent _parent;
    /**
     * Set by the constructor or decode, and carried through encode into clones.
     */
    private boolean _hasGuid;
    private String _id;
    private String _code;
    private String _name;
    private String _message;
    private String _reference;
    private String _source;
    /**
     * A state bit mask from the STATE_ constants.
     */
    private int _state;
    private long _startTime;
    private long _expireTime;
    /**
     * The requested length. It may be negative, which getDuration reads as 0, and modify rewrites
     * it to the whole length from the start.
     */
    private long _duration;
    private boolean _completed;
    private boolean _mine;
    private boolean _standalone;
    private boolean _visible;
    private long _next;
    private GPlace _destination;
    private GTrackPrivate _track;
    private GTrack _route;
    /**
     * The remaining time as measured at _etaTs; getEta subtracts the time passed since then.
     */
    private long _eta;
    private long _etaTs;
    private GTravelMode _travelMode;
    private GAppProfile _owner;
    /**
     * Invites in insertion order; encode writes them in this order.
     */
    private GVector<GInvite> _invites;
    /**
     * Partner id to name to row; every write goes through setPropertyData.
     */
    private GHashtable<Long, GHashtable<String, GDataRow>> _properties;
    private GTicketPrivate _requestTicket;
    private boolean _requestNoReply;
    private String _requestScenario;
    private GRegion _xoaRegion;
}
