/*
 * Converts tickets, their invites and destination places between domain objects and GPrimitive
 * maps, in both directions. Decode methods fill an object the caller supplies and return null on
 * success or an RpcErrors string at the first failed check, leaving any fields already set in
 * place. The three-argument decodeTicket adds a duration limit taken from the GBriroto config and
 * then runs the two-argument one, which uses decodePlace and decodeInvite for nested data. Encode
 * methods write into a map or array the caller supplies, skip most empty optional strings, and use
 * a detail flag to add invite viewing counts and ticket timing fields.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.lib.Primitive;
import com.briroto.android.lib.TicketCode;

class MessageTicket
{
    /**
     * Requires a "type" key, and requires "address" only for types that
     * LibFactory.isAddressRequired reports. The keys code, viewers, viewing and last_view are
     * applied only when present, so the invite keeps its current values for any that are missing.
     * Subtype, name and address are set from whatever getString returns.
     */
    public static String decodeInvite(GInvitePrivate inv, GPrimitive data)
    {
        if (!data.hasKey(Helpers.staticString("type")))
        {
            return RpcErrors.INVALID_INVITE();
        }

        String address = data.getString(Helpers.staticString("address"));
        int type = BrirotoTools.inviteTypeStringToEnum(data.getString(Helpers.staticString("type")));

        // Both checks run before any setter, so a rejected invite is left unmodified.
        if (address == null && LibFactory.isAddressRequired(type))
        {
            return RpcErrors.INVALID_INVITE();
        }

        inv.setType(type);
        inv.setSubtype(data.getString(Helpers.staticString("subtype")));
        inv.setName(data.getString(Helpers.staticString("name")));
        inv.setAddress(address);
        if (data.hasKey(Helpers.staticString("code")))
        {
            inv.setCode(data.getString(Helpers.staticString("code")));
        }
        if (data.hasKey(Helpers.staticString("viewers")))
        {
            // The long value is narrowed to int, so counts outside the int range wrap.
            inv.setViewers((int)data.getLong(Helpers.staticString("viewers")));
        }
        if (data.hasKey(Helpers.staticString("viewing")))
        {
            inv.setViewing((int)data.getLong(Helpers.staticString("viewing")));
        }
        if (data.hasKey(Helpers.staticString("last_view")))
        {
            inv.setLastViewTime(data.getLong(Helpers.staticString("last_view")));
        }

        return null;
    }

    public static String decodePlace(GPlacePrivate place, GPrimitive data)
    {
        // All three keys must exist. The check comes before the setters, so on INVALID_DESTINATION
        // the place is unchanged.
        if (!data.hasKey(Helpers.staticString("lat")) ||
            !data.hasKey(Helpers.staticString("lon")) ||
            !data.hasKey(Helpers.staticString("name")))
        {
            return RpcErrors.INVALID_DESTINATION();
        }

        place.setLocation(data.getDouble(Helpers.staticString("lat")), data.getDouble(Helpers.staticString("lon")));
        place.setName(data.getString(Helpers.staticString("name")));

        return null;
    }

    /**
     * Checks the optional duration before the generic decode. It must be stored as a long and lie
     * between 0 and the configured maximum, with both ends allowed. For example, with a maximum of
     * 3600000, a duration of 3600000 passes, while 3600001 or -1 returns INVALID_DURATION. An
     * absent duration skips this check.
     */
    public static String decodeTicket(GTicketPrivate ticket, GPrimitive data, GBriroto briroto)
    {
        // First, check duration.
        if (data.hasKey(Helpers.staticString("duration")))
        {
            if (!data.get(Helpers.staticString("duration")).isLong() ||
                data.getDouble(Helpers.staticString("duration")) < 0 ||
                data.getDouble(Helpers.staticString("duration")) > briroto.getConfig().getMaximumTicketDuration())
            {
                return RpcErrors.INVALID_DURATION();
            }
        }

        return decodeTicket(ticket, data);
    }

    /**
     * Appends one ticket per array element, each created with LibFactory.createTicket(false). A
     * null array leaves the vector untouched. The error string from decodeTicket is not consulted,
     * so an element that fails validation still appends its partly filled ticket.
     */
    public static void decodeTickets(GVector<GTicket> tickets, GPrimitive data)
    {
        if (data == null)
        {
            return;
        }

        int num = data.size();
        for (int ii = 0; ii < num; ++ii)
        {
            GPrimitive ticket = data.get(ii);
            GTicketPrivate t = LibFactory.createTicket(false);
            decodeTicket(t, ticket);
            tickets.addElement(t);
        }
    }

    /**
     * Short form without detail, so code, viewers, viewing and last_view are not written.
     */
    public static void encodeInvite(GInvite invite, GPrimitive out)
    {
        encodeInvite(invite, out, false);
    }

    /**
     * Latitude and longitude are always written; name is written only when non-empty.
     */
    public static void encodePlace(GPlace place, GPrimitive out)
    {
        out.put(Helpers.staticString("lat"), place.getLatitude());
        out.put(Helpers.staticString("lon"), place.getLongitude());
        String name = place.getName();
        if (!Helpers.isEmpty(name))
        {
            out.put(Helpers.staticString("name"), name);
        }
    }

    public static void encodeTicket(GTicket ticket, GPrimitive out)
    {
        encodeTicket(ticket, out, false);
    }

    /**
     * Includes expired tickets and omits detail fields.
     */
    public static void encodeTickets(GArray<GTicket> tickets, GPrimitive out)
    {
        encodeTickets(tickets, out, true, false);
    }

    /**
     * Type is always written in its string form; subtype, name and address only when non-empty.
     * With detail, code is added when non-empty, and viewers, viewing and last_view are always
     * added, which matches the optional keys decodeInvite reads.
     */
    public static void encodeInvite(GInvite invite, GPrimitive out, boolean detail)
    {
        out.put(Helpers.staticString("type"), BrirotoTools.inviteTypeEnumToString(invite.getType()));
        String subtype = invite.getSubtype();
        if (!Helpers.isEmpty(subtype))
        {
            out.put(Helpers.staticString("subtype"), subtype);
        }
        String name = invite.getName();
        if (!Helpers.isEmpty(name))
        {
            out.put(Helpers.staticString("name"), name);
        }
        String address = invite.getAddress();
        if (!Helpers.isEmpty(address))
        {
            out.put(Helpers.staticString("address"), address);
        }

        if (detail)
        {
            String code = invite.getCode();
            if (!Helpers.isEmpty(code))
            {
                out.put(Helpers.staticString("code"), code);
            }
            out.put(Helpers.staticString("viewers"), invite.getViewers());
            out.put(Helpers.staticString("viewing"), invite.getViewing());
            out.put(Helpers.staticString("last_view"), invite.getLastViewTime());
        }
    }

    /**
     * Delegates with an extend duration of 0, so no "extend_for" key is written.
     */
    public static void encodeTicket(GTicket ticket, GPrimitive out, boolean detail)
    {
        encodeTicket(ticket, out, detail, 0);
    }

    /**
     * Appends one map per ticket to the out array. When includeExpired is false, tickets whose
     * isActive is false are skipped.
     */
    public static void encodeTickets(GArray<GTicket> tickets, GPrimitive out, boolean includeExpired, boolean detail)
    {
        int count = tickets.length();
        for (int ii = 0; ii < count; ++ii)
        {
            GTicket ticket = tickets.at(ii);
            if (!includeExpired && !ticket.isActive())
            {
                continue;
            }

            // 2: map primitive
            GPrimitive data = CoreFactory.createPrimitive(2);
            encodeTicket(ticket, data, detail);
            out.put(data);
        }
    }

    /**
     * Duration and state are always written. The ticket must be a GTicketPrivate for the name and
     * source lookups. "extend_for" appears only for a non-zero extend_duration, and "invites" only
     * when the ticket has at least one invite; each invite is encoded with the same detail flag.
     */
    public static void encodeTicket(GTicket ticket, GPrimitive out, boolean detail, long extend_duration)
    {
        out.put(Helpers.staticString("duration"), ticket.getDuration());
        GTicketPrivate tp = (GTicketPrivate)ticket;
        String name = tp.getName();
        if (!Helpers.isEmpty(name))
        {
            out.put(Helpers.staticString("name"), name);
        }
        String message = ticket.getMessage();
        if (!Helpers.isEmpty(message))
        {
            out.put(Helpers.staticString("message"), message);
        }

        GPlace destination = ticket.getDestination();
        if (destination != null)
        {
            GPrimitive place = new Primitive(2);
            encodePlace(destination, place);
            out.put(Helpers.staticString("destination"), place);
        }

        String id = ticket.getId();
        if (!Helpers.isEmpty(id))
        {
            out.put(Helpers.staticString("id"), id);
        }

        if (extend_duration != 0)
        {
            out.put(Helpers.staticString("extend_for"), extend_duration);
        }

        GArray<GInvite> invites = ticket.getInvites();
        int num = invites.length();
        if (num > 0)
        {
            // 1: array primitive
            GPrimitive invs = new Primitive(1);
            for (int ii = 0; ii < num; ++ii)
            {
                GInvite invite = invites.at(ii);
                GPrimitive inv = new Primitive(2);
                encodeInvite(invite, inv, detail);
                invs.put(inv);
            }
            out.put(Helpers.staticString("invites"), invs);
        }

        // Timing fields are sent only for an active ticket in detail mode. Here "id" is written
        // again without the empty check, so it is present even when empty.
        if (detail && ticket.isActive())
        {
            out.put(Helpers.staticString("id"), ticket.getId());
            out.put(Helpers.staticString("start_time"), ticket.getStartTime());
            out.put(Helpers.staticString("end_time"), ticket.getExpireTime());
            out.put(Helpers.staticString("eta"), ticket.getEta());
        }

        out.put(Helpers.staticString("state"), BrirotoTools.ticketStateEnumToString(ticket.getState()));
        String source = tp.getSource();
        // Unlike name and message, source and code are checked only for null, so an empty string
        // is still written.
        if (source != null)
        {
            out.put(Helpers.staticString("source"), source);
        }
        String code = ticket.getCode();
        if (code != null)
        {
            out.put(Helpers.staticString("code"), code);
        }
    }

    /**
     * Validates before changing anything. A "code" that TicketCode.cleanupInviteCode rejects with
     * null, or a "source" or "message" that is not a string, returns an error with the ticket
     * untouched. Later errors from the destination or an invite return after earlier fields and
     * invites have already been applied.
     */
    public static String decodeTicket(GTicketPrivate ticket, GPrimitive data)
    {
        if (data.hasKey(Helpers.staticString("code")) && TicketCode.cleanupInviteCode(data.getString(Helpers.staticString("code"))) == null)
        {
            return RpcErrors.INVALID_CODE();
        }

        if (data.hasKey(Helpers.staticString("source")) && !(data.get(Helpers.staticString("source")).isString()))
        {
            return RpcErrors.INVALID_SOURCE();
        }

        if (data.hasKey(Helpers.staticString("message")) && !(data.get(Helpers.staticString("message")).isString()))
        {
            return RpcErrors.INVALID_MESSAGE();
        }

        ticket.setName(data.getString(Helpers.staticString("name")));
        ticket.setDuration(data.getLong(Helpers.staticString("duration")));
        ticket.setMessage(data.getString(Helpers.staticString("message")));

        // The destination is optional. It is decoded into a fresh place and attached only if
        // decodePlace succeeds.
        GPrimitive destination = data.get(Helpers.staticString("destination"));
        if (destination != null)
        {
            GPlacePrivate place = (GPlacePrivate)BrirotoFactory.createPlace(0.0, 0.0, null);
            if (decodePlace(place, destination) != null)
            {
                return RpcErrors.INVALID_DESTINATION();
            }
            ticket.setDestination(place);
        }

        // An "invites" entry is mandatory, though an empty array passes and adds no invites.
        GPrimitive invs = data.get(Helpers.staticString("invites"));
        if (invs == null)
        {
            return RpcErrors.INVALID_INVITES();
        }
        int num = invs.size();
        for (int ii = 0; ii < num; ++ii)
        {
            GPrimitive invite = invs.get(ii);
            // On success, decodeInvite replaces the type passed here with the one in the data.
            GInvitePrivate inv = (GInvitePrivate)BrirotoFactory.createInvite(6, null, null);
            if (decodeInvite(inv, invite) != null)
            {
                return RpcErrors.INVALID_INVITE();
            }
            ticket.addInvite(inv);
        }

        // These fields are read unconditionally, so absent keys take whatever the GPrimitive
        // getters return for missing entries.
        ticket.setState(BrirotoTools.ticketStateStringToEnum(data.getString(Helpers.staticString("state"))));
        ticket.setStartTime(data.getLong(Helpers.staticString("start_time")));
        ticket.setExpireTime(data.getLong(Helpers.staticString("end_time")), true);
        ticket.setEtaTs(data.getLong(Helpers.staticString("eta")));
        ticket.setSource(data.getString(Helpers.staticString("source")));
        ticket.setId(data.getString(Helpers.staticString("id")));
        ticket.setCode(data.getString(Helpers.staticString("code")));

        return null;
    }
}
