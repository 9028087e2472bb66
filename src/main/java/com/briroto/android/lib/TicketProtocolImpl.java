/*
 * Sends changes to the user's own tickets to the server and applies the answers. Most public
 * methods first check that the protocol is started, meaning the library handle set by start and
 * cleared by stop is present. Most also check that the ticket already has a server id, then build
 * a request and queue it through the library's server post. Ticket data travels as property rows
 * built by prepareProperty and its wrappers. Create, refresh, handoff and delete go through the
 * private Op request, whose callbacks route back to created, refreshed, ticketDeleted or failed.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Carries the own tickets' changes to the server. Ticket data goes out as property rows
 * {t: timestamp, n: name, v: value}; the ticket itself is created with the first rows.
 * Paths: users/self/create_ticket (POST), tickets/<id>/append_data (POST), tickets/<id> (DELETE),
 * tickets/<id>/invites/<code> (DELETE), users/self/tickets (GET), plus the existing duration,
 * invite and complete requests.
 */
class TicketProtocolImpl implements GTicketProtocol
{
    /**
     * Library handle; it is null before start and after stop, and every path that sends a request
     * checks it first.
     */
    private GBrirotoPrivate _briroto;
    /**
     * Library time of the latest invite refresh, set by refreshInvites or from outside through
     * setLastInviteRefreshTime.
     */
    private long _lastInviteRefreshTime;

    @Override
    public void start(GBrirotoPrivate brirotoPrivate)
    {
        _briroto = brirotoPrivate;
    }

    @Override
    public void stop()
    {
        _briroto = null;
    }

    @Override
    public void refreshInvites(boolean viaPush)
    {
        if (null == _briroto)
        {
            return;
        }
        // The time is recorded before the sync is asked for, so it is stored even when no history
        // manager exists.
        _lastInviteRefreshTime = _briroto.getTime();
        GHistoryManagerPrivate history = _briroto.getHistoryManagerPrivate();
        if (null != history)
        {
            history.syncRefresh();
        }
    }

    @Override
    public void refreshInvites()
    {
        refreshInvites(false);
    }

    @Override
    public void updateInvite(GInvite invite)
    {
        if ((null == _briroto) || (null == invite) || Helpers.isEmpty(invite.getCode()))
        {
            return;
        }
        // Brand and reference are the invite fields that change after creation.
        GPrimitive body = new Primitive(2);
        if (null != invite.getBrand())
        {
            body.put(Helpers.staticString("brand"), invite.getBrand());
        }
        if (null != invite.getReference())
        {
            body.put(Helpers.staticString("reference"), invite.getReference());
        }
        // Sent without a protocol or ticket, so Op ignores the answer. An invite with neither
        // field set still sends an empty body.
        invoke(new Op(2, "invites/" + Helpers.urlEncode(invite.getCode()) + "/update", body, null, null, 0));
    }

    @Override
    public void deleteInvite(GTicketPrivate ticket, GInvitePrivate invite)
    {
        if ((null == _briroto) || Helpers.isEmpty(ticket.getId()) || Helpers.isEmpty(invite.getCode()))
        {
            return;
        }
        // The code is URL-encoded because it becomes a path segment; the ticket id is inserted as
        // is.
        invoke(new Op(4, "tickets/" + ticket.getId() + "/invites/" + Helpers.urlEncode(invite.getCode()), null, null, null, 0));
    }

    /**
     * Creates the ticket on the server. On success the ticket gets its id, code and times and the
     * history manager runs the second phase; on failure the ticket is marked invalid.
     */
    @Override
    public void ownTicket(GTicketPrivate ticket)
    {
        if (null == _briroto)
        {
            return;
        }
        // One timestamp serves all initial rows, and none carries a pid because duration 0 is
        // passed for each.
        long now = _briroto.getTime();
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("duration"), ticket.getDurationRaw());
        GPrimitive rows = new Primitive(1);
        if (null != ticket.getMessage())
        {
            rows.put(prepareMessageProperty(now, ticket.getMessage()));
        }
        if (null != ticket.getDestination())
        {
            rows.put(preparePlaceProperty(now, ticket.getDestination()));
        }
        if (null != ticket.getTravelMode())
        {
            rows.put(prepareTravelModeProperty(now, ticket.getTravelMode()));
        }
        // The display name falls back to the user's nickname; if both are null no name row is
        // written.
        GUserPrivate self = (GUserPrivate)_briroto.getUserManager().getSelf();
        String name = (null != ticket.getName()) ? ticket.getName() : self.getNickname();
        if (null != name)
        {
            rows.put(prepareProperty(now, 0, Helpers.staticString("name"), new Primitive(name)));
        }
        // The avatar row is written only when the user's avatar is marked as synced.
        if (self.isAvatarSynced())
        {
            rows.put(prepareProperty(now, 0, Helpers.staticString("avatar"), new Primitive(((GImagePrivate)self.getAvatar()).getUrl())));
        }
        // The properties list is sent even when empty, unlike appendRows, which drops empty row
        // lists.
        body.put(Helpers.staticString("properties"), rows);
        // The answer reaches created when it carries an id; otherwise it reaches failed, which
        // marks the ticket invalid.
        invoke(new Op(2, "users/self/create_ticket", body, this, ticket, Op.CREATE));
    }

    @Override
    public void addInvite(GTicketPrivate ticket, GInvitePrivate invite)
    {
        if ((null == _briroto) || Helpers.isEmpty(ticket.getId()))
        {
            // Invites of a ticket not created yet go out in the second phase.
            return;
        }
        invoke(new TicketInviteCreate(ticket, invite, _briroto));
    }

    @Override
    public void refreshTicket(GTicketPrivate ticket, boolean force)
    {
        if ((null == _briroto) || Helpers.isEmpty(ticket.getId()))
        {
            return;
        }
        // Kind REFRESH routes the answer to refreshed, which only updates the end time and
        // message.
        invoke(new Op(1, "tickets/" + ticket.getId(), null, this, ticket, Op.REFRESH));
    }

    /**
     * Hands the ticket over to a paired device: the server moves it, here it is just refreshed.
     */
    @Override
    public void handoffTicket(GTicketPrivate ticket)
    {
        if ((null == _briroto) || Helpers.isEmpty(ticket.getId()))
        {
            return;
        }
        // The handoff answer is handled like a refresh, updating the end time and message from the
        // returned data.
        invoke(new Op(2, "tickets/" + ticket.getId() + "/handoff", null, this, ticket, Op.REFRESH));
    }

    @Override
    public void deleteTicket(GTicket ticket)
    {
        if (null == _briroto)
        {
            return;
        }
        // A ticket without an id has no server copy, so it is marked deleted and dropped locally
        // at once.
        if (Helpers.isEmpty(ticket.getId()))
        {
            ticketDeleted((GTicketPrivate)ticket);
            return;
        }
        // Only a successful answer removes the ticket. On failure Op calls failed, which ignores
        // kinds other than CREATE, so the ticket stays as it was.
        invoke(new Op(4, "tickets/" + ticket.getId(), null, this, (GTicketPrivate)ticket, Op.DELETE));
    }

    /**
     * Removes the ticket from the local lists only; the server copy stays.
     */
    @Override
    public void clearTicket(GTicket ticket, boolean includeViewers, boolean self)
    {
        if (null == _briroto)
        {
            return;
        }
        // The two flags act independently: self drops the ticket from the history, and
        // includeViewers drops its invites.
        if (self)
        {
            _briroto.getHistoryManagerPrivate().removeTicket((GTicketPrivate)ticket);
        }
        if (includeViewers)
        {
            ((GTicketPrivate)ticket).removeAllInvites();
        }
    }

    @Override
    public void expireTicket(GTicketPrivate ticket)
    {
        // Expiring sends the same duration update as updateTicket; the server's answer sets the
        // times.
        updateTicket(ticket);
    }

    /**
     * Sends the ticket's duration; the answer sets its start and end times.
     */
    @Override
    public void updateTicket(GTicketPrivate ticket)
    {
        if ((null == _briroto) || Helpers.isEmpty(ticket.getId()))
        {
            return;
        }
        invoke(new TicketDurationUpdate(_briroto, ticket));
    }

    @Override
    public void updateTicket(GTicket ticket, String message, GPlace place)
    {
        if ((null == _briroto) || Helpers.isEmpty(ticket.getId()))
        {
            return;
        }
        // With neither a message nor a place the row list is empty, and appendRows sends nothing.
        long now = _briroto.getTime();
        GPrimitive rows = new Primitive(1);
        if (null != message)
        {
            rows.put(prepareMessageProperty(now, message));
        }
        if (null != place)
        {
            rows.put(preparePlaceProperty(now, place));
        }
        appendRows((GTicketPrivate)ticket, rows);
    }

    @Override
    public void updateTicketEta(GTicket ticket, int stops, long rel, long abs, int traffic, GTrack route)
    {
        if ((null == _briroto) || Helpers.isEmpty(ticket.getId()))
        {
            return;
        }
        long now = _briroto.getTime();
        GPrimitive rows = new Primitive(1);
        // The ETA row is always sent and the route row only when a route is given; both share one
        // timestamp.
        rows.put(prepareEtaProperty(rel, abs, now));
        if (null != route)
        {
            rows.put(prepareRouteProperty(now, route));
        }
        appendRows((GTicketPrivate)ticket, rows);
    }

    @Override
    public void updateTravelMode(GTicketPrivate ticket, GTravelMode mode)
    {
        // There is no id check here because appendRows skips tickets that have no server id yet.
        if ((null == _briroto) || (null == mode))
        {
            return;
        }
        GPrimitive rows = new Primitive(1);
        rows.put(prepareTravelModeProperty(_briroto.getTime(), mode));
        appendRows(ticket, rows);
    }

    @Override
    public void setLastInviteRefreshTime(long time)
    {
        _lastInviteRefreshTime = time;
    }

    @Override
    public long getLastInviteRefreshTime()
    {
        return _lastInviteRefreshTime;
    }

    @Override
    public void appendData(GTicketPrivate ticket, long timestamp, String name, GPrimitive value)
    {
        GPrimitive rows = new Primitive(1);
        // The caller's timestamp fills the duration slot, so it is written as pid when non-zero,
        // while t is the library's current time. Example: timestamp 500 gives t = now and pid =
        // 500. When stopped, t falls back to the caller's timestamp, but appendRows then sends
        // nothing.
        rows.put(prepareProperty((null == _briroto) ? timestamp : _briroto.getTime(), timestamp, name, value));
        appendRows(ticket, rows);
    }

    @Override
    public void setVisibility(GTicketPrivate ticket, GPrimitive value)
    {
        if (null == _briroto)
        {
            return;
        }
        GPrimitive rows = new Primitive(1);
        // Visibility goes out as a plain row with no pid; a null value becomes an explicit null v
        // in prepareProperty.
        rows.put(prepareProperty(_briroto.getTime(), 0, Helpers.staticString("visibility"), value));
        appendRows(ticket, rows);
    }

    @Override
    public void appendCompleted(GTicketPrivate ticket)
    {
        if ((null == _briroto) || Helpers.isEmpty(ticket.getId()))
        {
            return;
        }
        GPrimitive rows = new Primitive(1);
        // The completed row goes through TicketCompleteRequest instead of append_data.
        rows.put(prepareProperty(_briroto.getTime(), 0, Helpers.staticString("completed"), new Primitive(true)));
        invoke(new TicketCompleteRequest(_briroto, ticket, rows));
    }

    /**
     * One property row; the partner id (passed as duration) is written only when not 0.
     */
    @Override
    public GPrimitive prepareProperty(long timestamp, long duration, String name, GPrimitive value)
    {
        GPrimitive row = new Primitive(2);
        row.put(Helpers.staticString("t"), timestamp);
        // Example: duration 0 gives {t, n, v}, while duration 42 gives {t, pid: 42, n, v}.
        if (0 != duration)
        {
            row.put(Helpers.staticString("pid"), duration);
        }
        row.put(Helpers.staticString("n"), name);
        // A null value still produces the v key, set to null, so every row carries v.
        if (null == value)
        {
            row.putNull(Helpers.staticString("v"));
        }
        else
        {
            row.put(Helpers.staticString("v"), value);
        }
        return row;
    }

    @Override
    public GPrimitive preparePlaceProperty(long timestamp, GPlace place)
    {
        GPrimitive value = new Primitive(2);
        value.put(Helpers.staticString("lat"), place.getLatitude());
        value.put(Helpers.staticString("lng"), place.getLongitude());
        if (null != place.getName())
        {
            value.put(Helpers.staticString("name"), place.getName());
        }
        return prepareProperty(timestamp, 0, Helpers.staticString("destination"), value);
    }

    @Override
    public GPrimitive prepareRouteProperty(long timestamp, GTrack route)
    {
        GPrimitive value = new Primitive(2);
        // Source and distance are written only for the library's own track type; other tracks send
        // only the points.
        if (route instanceof GTrackPrivate)
        {
            value.put(Helpers.staticString("src"), ((GTrackPrivate)route).getSource());
            value.put(Helpers.staticString("distance"), ((GTrackPrivate)route).getDistance());
        }
        // Points use TrackDecoder's delta string; a null track or one with no locations gives an
        // empty string.
        value.put(Helpers.staticString("points"), TrackDecoder.encode(route));
        return prepareProperty(timestamp, 0, Helpers.staticString("route"), value);
    }

    @Override
    public GPrimitive prepareEtaProperty(long relative, long absolute, long timestamp)
    {
        GPrimitive value = new Primitive(2);
        value.put(Helpers.staticString("eta"), relative);
        value.put(Helpers.staticString("eta_ts"), absolute);
        return prepareProperty(timestamp, 0, Helpers.staticString("eta"), value);
    }

    @Override
    public GPrimitive prepareTravelModeProperty(long timestamp, GTravelMode value)
    {
        GPrimitive mode = new Primitive(2);
        // The long mode is narrowed to int, and numbers outside the known names are sent as the
        // default name.
        mode.put(Helpers.staticString("type"), TravelMode.typeToString((int)value.getMode()));
        return prepareProperty(timestamp, 0, Helpers.staticString("travel_mode"), mode);
    }

    @Override
    public GPrimitive prepareMessageProperty(long timestamp, String message)
    {
        return prepareProperty(timestamp, 0, Helpers.staticString("message"), new Primitive(message));
    }

    //
    // Internal
    //

    private void appendRows(GTicketPrivate ticket, GPrimitive rows)
    {
        // Rows are dropped silently when the protocol is stopped, when the ticket has no server id
        // yet, or when there is nothing to send.
        if ((null == _briroto) || Helpers.isEmpty(ticket.getId()) || (0 == rows.size()))
        {
            return;
        }
        // No protocol is passed, so the answer gets no handling here.
        invoke(new Op(2, "tickets/" + ticket.getId() + "/append_data", rows, null, ticket, 0));
    }

    private void invoke(GApiEndpoint request)
    {
        // This dereferences the handle directly, so every caller checks it for null first.
        _briroto.getServerPost().invokeEndpoint(request, true);
    }

    void created(GTicketPrivate ticket, GPrimitive data)
    {
        if (null == _briroto)
        {
            return;
        }
        // The id is taken as is, because Op has already rejected answers with an empty id.
        ticket.setId(data.getString(Helpers.staticString("id")));
        if (data.hasKey(Helpers.staticString("code")))
        {
            ticket.setCode(data.getString(Helpers.staticString("code")));
        }
        long start = data.getLong(Helpers.staticString("start_time"));
        // Missing times are filled in locally: start 0 becomes the library's now, and end 0
        // becomes start plus the raw duration. For example, start 1000 with duration 600 gives
        // 1600.
        ticket.setStartTime((0 != start) ? start : _briroto.getTime());
        long end = data.getLong(Helpers.staticString("end_time"));
        ticket.setExpireTime((0 != end) ? end : ticket.getStartTime() + ticket.getDurationRaw(), false);
        // Phase two runs with the ticket's stored property rows, timed from the start time just
        // set.
        _briroto.getHistoryManagerPrivate().sendTicketPhase2(ticket, ticket.getStartTime(), ((TicketImpl)ticket).getPropertyRows());
    }

    void failed(GTicketPrivate ticket, int op)
    {
        // Only a failed create changes the ticket; failed refresh, handoff or delete calls leave
        // it untouched.
        if ((null == _briroto) || (Op.CREATE != op))
        {
            return;
        }
        // TICKET_STATE_INVALID, then TICKET_FAILED on the ticket and on the library.
        ticket.setState(4);
        ticket.eventsOccurred(_briroto, 4, 0x100000, ticket);
        _briroto.eventsOccurred(_briroto, 4, 0x100000, ticket);
    }

    void refreshed(GTicketPrivate ticket, GPrimitive data)
    {
        if ((null == _briroto) || (null == data))
        {
            return;
        }
        long end = data.getLong(Helpers.staticString("end_time"));
        // An end time of 0 or a missing one keeps the current expiry.
        if (0 != end)
        {
            ticket.setExpireTime(end, true);
        }
        if (data.hasKey(Helpers.staticString("message")))
        {
            ticket.setMessage(data.getString(Helpers.staticString("message")));
        }
    }

    void ticketDeleted(GTicketPrivate ticket)
    {
        // TICKET_STATE_DELETED
        ticket.setState(256);
        // The state is set even when the protocol is stopped, but the history is only updated
        // while the library is known.
        if (null != _briroto)
        {
            _briroto.getHistoryManagerPrivate().removeTicket(ticket);
        }
    }

    /**
     * One ticket call with a JSON body; the answer goes back to the protocol by kind.
     */
    private static class Op extends BaseRequest implements BaseRequest.RequestListener
    {
        /**
         * These kinds choose the callback; kind 0 is used for requests whose answer needs no
         * handling.
         */
        static final int CREATE = 1;
        static final int REFRESH = 2;
        static final int DELETE = 3;

        private int _method;
        private String _path;
        private GPrimitive _body;
        /**
         * Null for requests sent without follow-up, which then skip both callbacks.
         */
        private TicketProtocolImpl _protocol;
        private GTicketPrivate _ticket;
        private int _kind;

        Op(int method, String path, GPrimitive body, TicketProtocolImpl protocol, GTicketPrivate ticket, int kind)
        {
            _method = method;
            _path = path;
            _body = body;
            _protocol = protocol;
            _ticket = ticket;
            _kind = kind;
            // The request is its own listener, so answers come back to requestSucceeded or
            // requestFailed below.
            listener = this;
        }

        @Override
        public int methodType()
        {
            return _method;
        }

        @Override
        public boolean url(StringBuilder url)
        {
            url.append(_path);
            // Returns true only when the path already holds a query, as the other requests do for
            // URLs with a query part.
            return _path.indexOf('?') >= 0;
        }

        @Override
        public String post()
        {
            // A null body means no payload, as for the refresh and delete calls.
            return (null == _body) ? null : JsonSerializer.toString(_body);
        }

        @Override
        public void requestSucceeded(BaseRequest request, GPrimitive data, GPrimitive meta)
        {
            if (null == _protocol)
            {
                return;
            }
            switch (_kind)
            {
                case CREATE:
                    // A success answer without an id counts as a failed create, so the ticket is
                    // marked invalid instead of being left without an id.
                    if ((null == data) || Helpers.isEmpty(data.getString(Helpers.staticString("id"))))
                    {
                        _protocol.failed(_ticket, _kind);
                    }
                    else
                    {
                        _protocol.created(_ticket, data);
                    }
                    break;
                case REFRESH:
                    _protocol.refreshed(_ticket, data);
                    break;
                case DELETE:
                    _protocol.ticketDeleted(_ticket);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void requestFailed(BaseRequest request, String error)
        {
            // Failures go to failed for every kind; failed itself acts only on CREATE.
            if (null != _protocol)
            {
                _protocol.failed(_ticket, _kind);
            }
        }
    }
}
