// Stand-in for the SDK's location-sharing server: the paths the SDK's request classes call.
package com.briroto.server;

import com.briroto.server.BrirotoServer.Account;
import com.briroto.server.BrirotoServer.Call;
import com.briroto.server.BrirotoServer.Failure;
import com.briroto.server.BrirotoServer.Invite;
import com.briroto.server.BrirotoServer.Request;
import com.briroto.server.BrirotoServer.Ticket;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

import static com.briroto.server.BrirotoServer.str;

/**
 * The SDK's paths, relative to the base URL: account/create|login|confirm, config, users/self/
 * (echo, consent, favorites[/update], locations, tickets, create_ticket, push_tokens/<type>),
 * tickets/request, tickets/<id> (GET, DELETE), tickets/<id>/(update, append_data, properties,
 * handoff, create_invite, invites/<code>, diagnostics), invites/<code>[/properties] and
 * invites/<code>/update. They run with the server's lock held.
 */
final class SdkRoutes
{
    private SdkRoutes() {}

    static void install(BrirotoServer server)
    {
        accounts(server);
        self(server);
        tickets(server);
        invites(server);
    }

    private static void accounts(BrirotoServer server)
    {
        // New device account, an imported {id, password}, or a typed profile ({type, address[, code]} ...)
        server.route("POST", "account/create", false, call -> {
            requireApiKey(call);
            JsonObject body = ((null != call.body) && call.body.isJsonObject()) ? call.body.getAsJsonObject() : new JsonObject();
            String type = call.param("type");
            Account account;
            if ((null != type) && !type.isEmpty())
            {
                String address = str(body, "address");
                String identity = first(address, str(body, "token"), str(body, "oauth_token"), str(body, "code"));
                if ((null != address) && !server.checkConfirmation(type, address, str(body, "code")))
                {
                    throw new Failure("invalid_argument", "wrong confirmation code");
                }
                account = (null == identity) ? null : server.findAccount(type, identity);
                if (null == account)
                {
                    account = server.newAccount(str(body, "device_id"));
                    account.type = type;
                    account.identity = identity;
                }
            }
            else if (body.has("id") || body.has("password"))
            {
                account = server.findAccount(str(body, "id"));
                if ((null == account) || !account.password.equals(str(body, "password")))
                {
                    throw new Failure("invalid_argument", "unknown account or wrong password");
                }
            }
            else
            {
                account = server.newAccount(str(body, "device_id"));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", account.id);
            answer.addProperty("password", account.password);
            return answer;
        });
        server.route("POST", "account/login", false, call -> {
            requireApiKey(call);
            JsonObject body = call.bodyObject();
            Account account = server.findAccount(str(body, "username"));
            if ((null == account) || !account.password.equals(str(body, "password")))
            {
                throw new Failure("invalid_credentials", "unknown user or wrong password");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", server.issueToken(account));
            answer.addProperty("expires_in", BrirotoServer.TOKEN_LIFETIME_S);
            answer.addProperty("created", account.created);
            return answer;
        });
        // Sends a code to the profile's address; the account creation with that profile must carry it
        server.route("POST", "account/confirm", false, call -> {
            requireApiKey(call);
            JsonObject body = call.bodyObject();
            String type = call.param("type");
            String address = str(body, "address");
            if ((null == type) || (null == address) || (body.has("type") && !type.equals(str(body, "type"))))
            {
                throw new Failure("invalid_argument", "a type and an address are needed");
            }
            server.sendConfirmation(type, address);
            return new JsonObject();
        });
    }

    private static void self(BrirotoServer server)
    {
        server.route("GET", "config", true, call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("max_ticket_duration", BrirotoServer.MAX_TICKET_DURATION);
            answer.addProperty("post_rate_period", BrirotoServer.POST_RATE_PERIOD);
            answer.addProperty("max_name_length", BrirotoServer.MAX_NAME_LENGTH);
            JsonArray urls = new JsonArray();
            urls.add(server.getInviteServer());
            answer.add("invite_urls", urls);
            answer.addProperty("invite_poll_push_enabled", true);
            answer.addProperty("config", "stand-in");
            return answer;
        });
        server.route("POST", "users/self/echo", true, call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("data", call.param("data"));
            return answer;
        });
        server.route("GET", "users/self/consent", true, call ->
            (null == call.account.consent) ? new JsonObject() : call.account.consent.deepCopy());
        server.route("POST", "users/self/consent", true, call -> {
            JsonObject consent = call.bodyObject().deepCopy();
            consent.addProperty("id", (null == call.account.consent) ? "consent-" + call.account.id : str(call.account.consent, "id"));
            call.account.consent = consent;
            return consent.deepCopy();
        });
        server.route("GET", "users/self/favorites", true, call -> {
            JsonObject answer = new JsonObject();
            answer.add("favorites", (null == call.account.favorites) ? new JsonArray() : call.account.favorites.deepCopy());
            answer.addProperty("version", Integer.toString(call.account.favoritesVersion));
            return answer;
        });
        // The update must name the version it was based on, else version_mismatch
        server.route("POST", "users/self/favorites/update", true, call -> {
            Account account = call.account;
            String version = call.param("version");
            boolean matches = (null == version) ? (0 == account.favoritesVersion) : version.equals(Integer.toString(account.favoritesVersion));
            if (!matches)
            {
                throw new Failure("version_mismatch", "the favorites changed since version " + version);
            }
            account.favorites = (null == call.body) ? new JsonArray() : call.body.deepCopy();
            account.favoritesVersion++;
            JsonObject answer = new JsonObject();
            answer.addProperty("version", Integer.toString(account.favoritesVersion));
            return answer;
        });
        // {"locations":[[time ms, lat e6, lng e6, speed cm/s, bearing, altitude, h accuracy, v accuracy], ...], "events": n}
        server.route("POST", "users/self/locations", true, call -> {
            JsonElement list = call.bodyObject().get("locations");
            int count = 0;
            if ((null != list) && list.isJsonArray())
            {
                for (JsonElement item : list.getAsJsonArray())
                {
                    server.addPoint(call.account, parsePoint(item));
                    ++count;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", count);
            return answer;
        });
        server.route("GET", "users/self/tickets", true, call -> {
            JsonArray list = new JsonArray();
            for (Ticket ticket : server.allTickets())
            {
                if ((ticket.owner == call.account) && !ticket.deleted)
                {
                    list.add(summary(ticket, false));
                }
            }
            return list;
        });
        // {"duration": ms, "properties": [{t, n, v}, ...]} -> {id, code, start_time, end_time}
        server.route("POST", "users/self/create_ticket", true, call -> {
            JsonObject body = call.bodyObject();
            if (!body.has("duration"))
            {
                throw new Failure("invalid_argument", "a duration is needed");
            }
            JsonElement rows = body.get("properties");
            Ticket ticket = server.newTicket(call.account, body.get("duration").getAsLong(),
                ((null != rows) && rows.isJsonArray()) ? rows.getAsJsonArray() : null);
            return summary(ticket, false);
        });
        server.route("POST", "users/self/push_tokens/*", true, call -> {
            JsonObject body = call.bodyObject();
            call.account.pushTokens.put(call.segment(3), str(body, "token"));
            return new JsonObject();
        });
        server.route("DELETE", "users/self/push_tokens/*", true, call -> {
            call.account.pushTokens.remove(call.segment(3));
            return new JsonObject();
        });
    }

    private static void tickets(BrirotoServer server)
    {
        // A request: {duration, message, destination, recipient:{type, address, name}} -> {id (code), url, status}
        server.route("POST", "tickets/request", true, call -> {
            JsonObject body = call.bodyObject();
            JsonElement destination = body.get("destination");
            JsonElement recipient = body.get("recipient");
            Request request = server.newRequest(call.account, call.param("type"),
                body.has("duration") ? body.get("duration").getAsLong() : 0, str(body, "message"),
                ((null != destination) && destination.isJsonObject()) ? destination.getAsJsonObject() : null,
                ((null != recipient) && recipient.isJsonObject()) ? recipient.getAsJsonObject() : null);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", request.code);
            answer.addProperty("url", request.url);
            answer.addProperty("status", request.status);
            return answer;
        });
        server.route("GET", "tickets/*", true, call -> summary(owned(server, call), true));
        server.route("DELETE", "tickets/*", true, call -> {
            Ticket ticket = server.findTicket(call.segment(1));
            if ((null != ticket) && ticket.deleted && (ticket.owner == call.account))
            {
                return new JsonObject();
            }
            ticket = owned(server, call);
            ticket.deleted = true;
            ticket.endTime = Math.min(ticket.endTime, server.now());
            return new JsonObject();
        });
        // The duration is the whole length from the start; one that is already over ends the ticket
        server.route("POST", "tickets/*/update", true, call -> {
            Ticket ticket = owned(server, call);
            String duration = call.param("duration");
            if (null == duration)
            {
                throw new Failure("invalid_argument", "a duration is needed");
            }
            server.updateDuration(ticket, Long.parseLong(duration));
            JsonObject answer = new JsonObject();
            answer.addProperty("start_time", ticket.startTime);
            answer.addProperty("end_time", ticket.endTime);
            return answer;
        });
        server.route("POST", "tickets/*/append_data", true, call -> {
            server.appendRows(owned(server, call), rows(call.body));
            return new JsonObject();
        });
        server.route("POST", "tickets/*/properties", true, call -> {
            server.appendRows(owned(server, call), rows(call.body));
            return new JsonObject();
        });
        // Moves the ticket to the paired device: this one stops feeding its trail
        server.route("POST", "tickets/*/handoff", true, call -> {
            Ticket ticket = owned(server, call);
            ticket.handedOff = true;
            return summary(ticket, true);
        });
        server.route("POST", "tickets/*/create_invite", true, call -> {
            Ticket ticket = owned(server, call);
            Invite invite = server.newInvite(ticket, call.param("type"), call.param("address"), call.param("bot"),
                call.param("text"), "server".equals(call.param("send")));
            if (null != call.param("subtype"))
            {
                invite.subtype = call.param("subtype");
            }
            if (null != call.param("name"))
            {
                invite.name = call.param("name");
            }
            if (null != call.param("brand"))
            {
                invite.brand = call.param("brand");
            }
            if (null != call.param("reference"))
            {
                invite.reference = call.param("reference");
            }
            invite.visible = "all".equals(call.param("visible"));
            JsonObject answer = new JsonObject();
            answer.addProperty("id", invite.code);
            answer.addProperty("url", invite.url);
            answer.addProperty("status", invite.status);
            answer.addProperty("text", invite.text);
            answer.addProperty("created", invite.created);
            return answer;
        });
        server.route("DELETE", "tickets/*/invites/*", true, call -> {
            Ticket ticket = owned(server, call);
            Invite invite = server.findInvite(BrirotoServer.normalizeCode(call.segment(3)));
            if ((null == invite) || (invite.ticket != ticket))
            {
                throw new Failure(404, "invite_not_found", "the ticket has no such invite");
            }
            invite.deleted = true;
            return new JsonObject();
        });
        server.route("POST", "tickets/*/diagnostics", true, call -> {
            owned(server, call).diagnostics.add((null == call.body) ? JsonNull.INSTANCE : call.body);
            return new JsonObject();
        });
    }

    private static void invites(BrirotoServer server)
    {
        server.route("GET", "invites/*", true, call -> lookup(server, call, false));
        server.route("GET", "invites/*/properties", true, call -> lookup(server, call, true));
        server.route("POST", "invites/*/update", true, call -> {
            Invite invite = server.findInvite(BrirotoServer.normalizeCode(call.segment(1)));
            if ((null == invite) || invite.deleted || (invite.ticket.owner != call.account))
            {
                throw new Failure(404, "invite_not_found", "no such invite of yours");
            }
            JsonObject body = call.bodyObject();
            if (body.has("brand"))
            {
                invite.brand = str(body, "brand");
            }
            if (body.has("reference"))
            {
                invite.reference = str(body, "reference");
            }
            return new JsonObject();
        });
    }

    /**
     * A ticket invite: {"type":"ticket_invite", start_time, end_time, next, reference, properties
     * (owner first), location (points delta-coded per slot)}; a request: {"type":"ticket_request",
     * owner, user:{id, name}, ticket:{duration, message, destination, recipient}}. A lookup by
     * someone else counts a view of the invite; next=N skips the trail points already fetched.
     */
    private static JsonElement lookup(BrirotoServer server, Call call, boolean propertiesOnly) throws Failure
    {
        String code = BrirotoServer.normalizeCode(call.segment(1));
        Request request = (null == code) ? null : server.findRequest(code);
        if (null != request)
        {
            return requestAnswer(call, request);
        }
        Invite invite = (null == code) ? null : server.findInvite(code);
        Ticket ticket = (null != invite) ? invite.ticket : ((null == code) ? null : server.findTicketByCode(code));
        if ((null == ticket) || ticket.deleted || ((null != invite) && invite.deleted))
        {
            throw new Failure(404, "invite_not_found", "no ticket has the code " + call.segment(1));
        }
        long now = server.now();
        if (!propertiesOnly && (null != invite) && (call.account != ticket.owner))
        {
            invite.views++;
            invite.lastView = now;
            invite.viewers.add(call.account.id);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "ticket_invite");
        answer.addProperty("start_time", ticket.startTime);
        answer.addProperty("end_time", ticket.endTime);
        if ((null != invite) && (null != invite.reference))
        {
            answer.addProperty("reference", invite.reference);
        }
        JsonArray properties = new JsonArray();
        JsonObject owner = new JsonObject();
        owner.addProperty("t", ticket.startTime);
        owner.addProperty("n", "owner");
        owner.addProperty("v", ticket.owner.id);
        properties.add(owner);
        if ((null == ticket.property("name")) && (null != ticket.owner.nickname))
        {
            properties.add(BrirotoServer.row(ticket.startTime, "name", ticket.owner.nickname));
        }
        if (ticket.completed && (null == ticket.property("completed")))
        {
            JsonObject completed = new JsonObject();
            completed.addProperty("t", ticket.startTime);
            completed.addProperty("n", "completed");
            completed.addProperty("v", true);
            properties.add(completed);
        }
        for (JsonObject row : ticket.properties)
        {
            properties.add(row.deepCopy());
        }
        answer.add("properties", properties);
        if (!propertiesOnly)
        {
            List<Long[]> trail = ticket.trail;
            int size = trail.size();
            int from = (int)Math.max(0, Math.min(size, parseLong(call.param("next"), 0)));
            long limit = parseLong(call.param("limit"), BrirotoServer.DEFAULT_TRAIL_LIMIT);
            if ((limit > 0) && (size - from > limit))
            {
                from = (int)(size - limit);
            }
            answer.addProperty("next", size);
            answer.add("location", encodeTrail(trail.subList(from, size)));
        }
        return answer;
    }

    private static JsonObject requestAnswer(Call call, Request request)
    {
        if (call.account != request.owner)
        {
            request.views++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "ticket_request");
        answer.addProperty("owner", request.owner.id);
        JsonObject user = new JsonObject();
        user.addProperty("id", request.owner.id);
        if (null != request.owner.nickname)
        {
            user.addProperty("name", request.owner.nickname);
        }
        answer.add("user", user);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("duration", request.duration);
        if (null != request.message)
        {
            ticket.addProperty("message", request.message);
        }
        if (null != request.destination)
        {
            ticket.add("destination", request.destination.deepCopy());
        }
        if (null != request.recipient)
        {
            ticket.add("recipient", request.recipient.deepCopy());
        }
        answer.add("ticket", ticket);
        return answer;
    }

    /** {id, code, start_time, end_time, duration, completed} and, when full, message, invites and properties. */
    private static JsonObject summary(Ticket ticket, boolean full)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", ticket.id);
        answer.addProperty("code", ticket.code);
        answer.addProperty("start_time", ticket.startTime);
        answer.addProperty("end_time", ticket.endTime);
        answer.addProperty("duration", ticket.duration);
        answer.addProperty("completed", ticket.completed);
        if (!full)
        {
            return answer;
        }
        JsonElement message = ticket.property("message");
        if ((null != message) && message.isJsonPrimitive())
        {
            answer.addProperty("message", message.getAsString());
        }
        answer.addProperty("handed_off", ticket.handedOff);
        JsonArray invites = new JsonArray();
        for (Invite invite : ticket.invites)
        {
            if (invite.deleted)
            {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("code", invite.code);
            item.addProperty("type", invite.type);
            item.addProperty("address", invite.address);
            item.addProperty("name", invite.name);
            item.addProperty("url", invite.url);
            item.addProperty("status", invite.status);
            item.addProperty("created", invite.created);
            item.addProperty("views", invite.views);
            item.addProperty("viewers", invite.viewers.size());
            item.addProperty("last_view", invite.lastView);
            invites.add(item);
        }
        answer.add("invites", invites);
        JsonArray properties = new JsonArray();
        for (JsonObject row : ticket.properties)
        {
            properties.add(row.deepCopy());
        }
        answer.add("properties", properties);
        return answer;
    }

    /** Each slot is sent as the difference to the same slot of the point before; a null slot restarts it from 0. */
    static JsonArray encodeTrail(List<Long[]> points)
    {
        long[] last = new long[8];
        JsonArray result = new JsonArray();
        for (Long[] point : points)
        {
            JsonArray item = new JsonArray();
            for (int i = 0; i < 8; ++i)
            {
                Long value = (i < point.length) ? point[i] : null;
                if (null == value)
                {
                    item.add(JsonNull.INSTANCE);
                    last[i] = 0;
                }
                else
                {
                    item.add(value - last[i]);
                    last[i] = value;
                }
            }
            result.add(item);
        }
        return result;
    }

    private static Long[] parsePoint(JsonElement item) throws Failure
    {
        if (!item.isJsonArray() || (item.getAsJsonArray().size() < 3))
        {
            throw new Failure("invalid_argument", "a location is [time, lat e6, lng e6, ...]");
        }
        JsonArray values = item.getAsJsonArray();
        Long[] point = new Long[8];
        for (int i = 0; (i < 8) && (i < values.size()); ++i)
        {
            JsonElement value = values.get(i);
            point[i] = value.isJsonNull() ? null : Math.round(value.getAsDouble());
        }
        if ((null == point[0]) || (null == point[1]) || (null == point[2]))
        {
            throw new Failure("invalid_argument", "a location needs time, latitude and longitude");
        }
        return point;
    }

    private static Ticket owned(BrirotoServer server, Call call) throws Failure
    {
        Ticket ticket = server.findTicket(call.segment(1));
        if ((null == ticket) || ticket.deleted)
        {
            throw new Failure(404, "ticket_not_found", "no ticket " + call.segment(1));
        }
        if (ticket.owner != call.account)
        {
            throw new Failure(403, "forbidden", "the ticket belongs to another user");
        }
        return ticket;
    }

    /** A body of property rows: an array, or an object holding "properties"; none for anything else. */
    private static JsonArray rows(JsonElement body)
    {
        if ((null != body) && body.isJsonArray())
        {
            return body.getAsJsonArray();
        }
        JsonElement rows = ((null != body) && body.isJsonObject()) ? body.getAsJsonObject().get("properties") : null;
        return ((null != rows) && rows.isJsonArray()) ? rows.getAsJsonArray() : null;
    }

    private static void requireApiKey(Call call) throws Failure
    {
        String key = call.param("api_key");
        if ((null == key) || key.isEmpty())
        {
            throw new Failure("invalid_api_key", "an api key is needed");
        }
    }

    private static long parseLong(String value, long fallback)
    {
        try
        {
            return (null == value) ? fallback : Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    private static String first(String... values)
    {
        for (String value : values)
        {
            if ((null != value) && !value.isEmpty())
            {
                return value;
            }
        }
        return null;
    }
}
