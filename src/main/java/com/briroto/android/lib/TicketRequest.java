/*
 * Runs in one of two modes, chosen by whether a ticket was given. Built from an invite code, it
 * defers every step to InviteTicketRequest. Built from a ticket and an invite, it becomes a POST
 * asking the invite's recipient to share a ticket back. In that second mode the answer's id, url
 * and status are written into the invite, and the ticket is told its invites changed. Every
 * override checks whether _requestTicket is null to choose its mode.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Ticket lookup by invite code (as InviteTicketRequest, for subclasses that merge the answer), or,
 * built from a ticket and its one invite, a request asking the recipient to share a ticket back:
 * POST tickets/request?locale=&region=&type=<invite type> with {"duration","message",
 * "destination":{"lat","lng","name"},"recipient":{"type","address","name"}}; the answer's response
 * holds the created invite {"id","url","status"}.
 */
class TicketRequest extends InviteTicketRequest
{
    public TicketRequest(GBrirotoPrivate briroto, String inviteCode, GEventSink listener, int options, GInvite invite)
    {
        super(briroto, inviteCode, listener, options, invite);
    }

    public TicketRequest(GBrirotoPrivate briroto, GTicketPrivate ticket, GInvitePrivate invite)
    {
        super(briroto, null, null, 0, invite);
        _requestTicket = ticket;
        _requestInvite = invite;
        // A fresh plain handler replaces the one the lookup constructor set, since this mode reads
        // only the generic result and data.
        handler = new BaseResponseHandler();
    }

    @Override
    public void cancel()
    {
        if (null == _requestTicket)
        {
            super.cancel();
            return;
        }
        // Cancelling the share request discards any response received so far by swapping in an
        // empty handler.
        handler = new BaseResponseHandler();
    }

    @Override
    public int methodType()
    {
        return (null == _requestTicket) ? super.methodType() : 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        if (null == _requestTicket)
        {
            return super.url(url);
        }
        // Locale and region come from the platform, and the invite type is sent as its name.
        url.append("tickets/request?locale=");
        url.append(Platform.getLanguage());
        url.append("&region=");
        url.append(Platform.getRegion());
        url.append("&type=");
        url.append(InviteUtils.typeName(_requestInvite.getType()));
        return true;
    }

    @Override
    public String post()
    {
        if (null == _requestTicket)
        {
            return super.post();
        }
        // The body describes the ticket asked for, which the invite refers to
        GTicket requested = (null != _requestInvite.getRequestTicket()) ? _requestInvite.getRequestTicket() : _requestTicket;
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("duration"), requested.getDuration());
        if (!Helpers.isEmpty(requested.getMessage()))
        {
            body.put(Helpers.staticString("message"), requested.getMessage());
        }
        GPlace place = requested.getDestination();
        // A place without a location is left out entirely, even if it has a name.
        if ((null != place) && place.hasLocation())
        {
            GPrimitive dest = new Primitive(2);
            dest.put(Helpers.staticString("lat"), place.getLatitude());
            dest.put(Helpers.staticString("lng"), place.getLongitude());
            if (!Helpers.isEmpty(place.getName()))
            {
                dest.put(Helpers.staticString("name"), place.getName());
            }
            body.put(Helpers.staticString("destination"), dest);
        }
        GPrimitive recipient = new Primitive(2);
        recipient.put(Helpers.staticString("type"), InviteUtils.typeName(_requestInvite.getType()));
        if (!Helpers.isEmpty(_requestInvite.getAddress()))
        {
            recipient.put(Helpers.staticString("address"), _requestInvite.getAddress());
        }
        if (!Helpers.isEmpty(_requestInvite.getName()))
        {
            recipient.put(Helpers.staticString("name"), _requestInvite.getName());
        }
        body.put(Helpers.staticString("recipient"), recipient);
        return JsonSerializer.toString(body);
    }

    @Override
    public boolean process()
    {
        if (null == _requestTicket)
        {
            return super.process();
        }
        GPrimitive data = handler.getData();
        String code = (null != data) ? data.getString(Helpers.staticString("id")) : null;
        // Success needs both an ok result and a non-empty id, so an ok answer with no id is
        // treated as a failure.
        boolean ok = handler.result.equals("ok") && !Helpers.isEmpty(code);
        if (ok)
        {
            _requestInvite.setCode(TicketCode.cleanupInviteCode(code));
            _requestInvite.setUrl(data.getString(Helpers.staticString("url")));
            String status = data.getString(Helpers.staticString("status"));
            // A missing status gives state 3; otherwise the server's status string is parsed.
            _requestInvite.setState(Helpers.isEmpty(status) ? 3 : InviteUtils.parseStatus(status));
        }
        else
        {
            // On failure the invite gets state 7 and an InviteError carrying the handler's error
            // and its detail.
            _requestInvite.setState(7);
            _requestInvite.setError(new InviteError(1, handler.error, handler.errorDetail));
        }
        // Invites of the ticket changed
        _requestTicket.eventsOccurred(briroto, 4, 0x2000, _requestTicket);
        // Listeners were notified above whichever way it went; the caller learns the outcome from
        // this value.
        return ok;
    }

    private GTicketPrivate _requestTicket;
    private GInvitePrivate _requestInvite;
}
