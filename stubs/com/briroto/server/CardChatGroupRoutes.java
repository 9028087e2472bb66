// Stand-in for the SDK's location-sharing server: the card, chat and group (tag) paths.
package com.briroto.server;

import com.briroto.server.BrirotoServer.Account;
import com.briroto.server.BrirotoServer.Call;
import com.briroto.server.BrirotoServer.Failure;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pusher.server.PusherServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static com.briroto.server.BrirotoServer.str;

/**
 * Cards: cards, cards/types, cards/<id> (GET with members/invites/objects flags, PUT rename),
 * cards/<id>/(members, ticket, activity, objects[/<id>], invites/<id>, state/acknowledge, request).
 * Only members may touch a card ("invalid_access" otherwise, also for unknown cards); joining takes a
 * card invite code, given in place of the card id when the joiner does not know the card yet.
 * Chat: chat/rooms/<id>/messages (GET after=<sequence>, which joins the room; POST, members only,
 * published to the Pusher stand-in as a "message" event on the room's channel) and
 * org/<id>/predefined_chat_messages. Groups: tags/reserve {name, password} (reserves a free tag,
 * or joins a reserved one with its password) and tags/<name>/password {password, confirm_password}
 * (owner only), GET tags/<name> {name, public, events, members:[{id, invite}], branding}.
 * Tests set up cards, rooms and tags through {@link #of(BrirotoServer)}.
 */
public final class CardChatGroupRoutes
{
    private static final Map<BrirotoServer, CardChatGroupRoutes> ALL = new WeakHashMap<BrirotoServer, CardChatGroupRoutes>();

    public static class CardType
    {
        public String id, name, category, description;
    }

    public static class Member
    {
        public final String id;
        public final Card card;
        public final Account account;
        public final long created;
        public String inviteId;
        public Member inviter;
        public long modified;
        public long lastAcknowledge;
        /** The shared ticket: {card_id, card_member_id, ticket_id, invite_code, reference, created_time}, or null. */
        public JsonObject ticket;

        Member(String id, Card card, Account account, long created)
        {
            this.id = id;
            this.card = card;
            this.account = account;
            this.created = created;
            this.modified = created;
        }
    }

    public static class CardInvite
    {
        public final String id;
        public final String code;
        public final Member inviter;
        public final long created;
        public boolean deleted;

        CardInvite(String id, String code, Member inviter, long created)
        {
            this.id = id;
            this.code = code;
            this.inviter = inviter;
            this.created = created;
        }
    }

    public static class Card
    {
        public final String id;
        public final String typeId;
        public final long created;
        public String name;
        public long modified;
        public final List<Member> members = new ArrayList<Member>();
        public final List<CardInvite> invites = new ArrayList<CardInvite>();
        /** Objects as posted, each with its "id". */
        public final List<JsonObject> objects = new ArrayList<JsonObject>();
        /** Activity events {id, card_id, card_member_id, user_id, created_time, last_modified_time, kind, type, data}. */
        public final List<JsonObject> activity = new ArrayList<JsonObject>();

        Card(String id, String typeId, String name, long created)
        {
            this.id = id;
            this.typeId = typeId;
            this.name = name;
            this.created = created;
            this.modified = created;
        }

        public Member member(String userId)
        {
            for (Member member : members)
            {
                if (member.account.id.equals(userId))
                {
                    return member;
                }
            }
            return null;
        }
    }

    public static class Room
    {
        public final String id;
        public final long created;
        public long sequence;
        public final Set<String> members = new LinkedHashSet<String>();
        public final List<JsonObject> messages = new ArrayList<JsonObject>();

        Room(String id, long created)
        {
            this.id = id;
            this.created = created;
        }
    }

    public static class Tag
    {
        public final String name;
        public final Account owner;
        public String password;
        public final Set<String> members = new LinkedHashSet<String>();
        public JsonObject branding;
        /** Reservations refused for a wrong password. */
        public int refusals;

        Tag(String name, Account owner)
        {
            this.name = name;
            this.owner = owner;
        }
    }

    private final BrirotoServer _server;
    private final Map<String, CardType> _types = new LinkedHashMap<String, CardType>();
    private final Map<String, Card> _cards = new LinkedHashMap<String, Card>();
    private final Map<String, Room> _rooms = new LinkedHashMap<String, Room>();
    private final Map<String, List<String>> _predefined = new LinkedHashMap<String, List<String>>();
    private final Map<String, Tag> _tags = new LinkedHashMap<String, Tag>();
    private PusherServer _pusher;
    private long _nextId = 1;

    private CardChatGroupRoutes(BrirotoServer server)
    {
        _server = server;
    }

    /** Adds the routes to the server (called once by its constructor). */
    static void install(BrirotoServer server)
    {
        CardChatGroupRoutes routes = new CardChatGroupRoutes(server);
        synchronized (ALL)
        {
            ALL.put(server, routes);
        }
        routes.cards();
        routes.chat();
        routes.tags();
    }

    /** The card, chat and tag state of the server. */
    public static CardChatGroupRoutes of(BrirotoServer server)
    {
        synchronized (ALL)
        {
            return ALL.get(server);
        }
    }

    //
    // Direct access for tests (each takes the server's lock, as the routes run under it)
    //

    public void setPusher(PusherServer pusher)
    {
        synchronized (_server)
        {
            _pusher = pusher;
        }
    }

    public CardType addCardType(String id, String name, String category)
    {
        synchronized (_server)
        {
            CardType type = new CardType();
            type.id = id;
            type.name = name;
            type.category = category;
            _types.put(id, type);
            return type;
        }
    }

    /** A card of the given type with the user as its first member. */
    public Card createCard(String userId, String typeId, String name)
    {
        synchronized (_server)
        {
            Card card = new Card(newId("c"), typeId, name, _server.now());
            _cards.put(card.id, card);
            addMember(card, _server.findAccount(userId), null);
            return card;
        }
    }

    /** An invite to the card made by the user, a member; its code is a 12-character card code. */
    public CardInvite createCardInvite(String cardId, String userId)
    {
        synchronized (_server)
        {
            Card card = _cards.get(cardId);
            CardInvite invite = new CardInvite(newId("i"), _server.newCode(12), card.member(userId), _server.now());
            card.invites.add(invite);
            return invite;
        }
    }

    /** Adds an object, as a member posting it would; returns its id. */
    public String addCardObject(String cardId, String userId, JsonObject data)
    {
        synchronized (_server)
        {
            Card card = _cards.get(cardId);
            return addObject(card, card.member(userId), data);
        }
    }

    public Card getCard(String id)
    {
        synchronized (_server)
        {
            return _cards.get(id);
        }
    }

    public Room createRoom(String id)
    {
        synchronized (_server)
        {
            Room room = new Room(id, _server.now());
            _rooms.put(id, room);
            return room;
        }
    }

    public Room getRoom(String id)
    {
        synchronized (_server)
        {
            return _rooms.get(id);
        }
    }

    public void setPredefinedMessages(String orgId, List<String> messages)
    {
        synchronized (_server)
        {
            _predefined.put(orgId, new ArrayList<String>(messages));
        }
    }

    public Tag getTag(String name)
    {
        synchronized (_server)
        {
            return _tags.get(name.toLowerCase());
        }
    }

    //
    // Cards
    //

    private void cards()
    {
        _server.route("GET", "cards", true, call -> {
            JsonArray list = new JsonArray();
            for (Card card : _cards.values())
            {
                if (null != card.member(call.account.id))
                {
                    list.add(cardJson(card, true, false, false));
                }
            }
            return list;
        });
        _server.route("GET", "cards/*", true, call -> cardJson(member(call).card,
            "true".equals(call.param("members")), "true".equals(call.param("invites")), "true".equals(call.param("objects"))));
        // Tried before cards/*
        _server.route("GET", "cards/types", true, call -> {
            JsonArray list = new JsonArray();
            for (CardType type : _types.values())
            {
                JsonObject item = new JsonObject();
                item.addProperty("id", type.id);
                item.addProperty("name", type.name);
                item.addProperty("category", type.category);
                item.addProperty("description", type.description);
                item.add("notifications", new JsonArray());
                list.add(item);
            }
            return list;
        });
        _server.route("PUT", "cards/*", true, call -> {
            Member member = member(call);
            String name = str(call.bodyObject(), "name");
            if ((null == name) || name.trim().isEmpty())
            {
                throw new Failure("invalid_argument", "a card needs a name");
            }
            member.card.name = name;
            event(member, "card_renamed", null);
            return cardJson(member.card, false, false, false);
        });
        // Joining by a card invite code; the card is named by its id or, for a joiner who knows only the code, by the code
        _server.route("POST", "cards/*/members", true, call -> {
            String code = BrirotoServer.normalizeCode(str(call.bodyObject(), "invite_code"));
            Card card = (null == code) ? null : findCardByInvite(code);
            if ((null == card) || !(card.id.equals(call.segment(1)) || code.equals(BrirotoServer.normalizeCode(call.segment(1)))))
            {
                throw new Failure(403, "invalid_access", "no such card invite");
            }
            CardInvite invite = findCardInvite(card, code);
            Member member = card.member(call.account.id);
            if (null == member)
            {
                member = addMember(card, call.account, invite);
            }
            return memberJson(member);
        });
        _server.route("POST", "cards/*/ticket", true, call -> {
            Member member = member(call);
            JsonObject body = call.bodyObject();
            BrirotoServer.Ticket ticket = _server.findTicket(str(body, "ticket_id"));
            BrirotoServer.Invite invite = _server.findInvite(BrirotoServer.normalizeCode(str(body, "invite_code")));
            if ((null == ticket) || (ticket.owner != call.account) || (null == invite) || (invite.ticket != ticket))
            {
                throw new Failure("invalid_argument", "the ticket or its invite is not yours");
            }
            JsonObject shared = new JsonObject();
            shared.addProperty("card_id", member.card.id);
            shared.addProperty("card_member_id", member.id);
            shared.addProperty("ticket_id", ticket.id);
            shared.addProperty("invite_code", invite.code);
            if (null != str(body, "reference"))
            {
                shared.addProperty("reference", str(body, "reference"));
            }
            shared.addProperty("created_time", _server.now());
            member.ticket = shared;
            event(member, "ticket_shared", shared);
            return shared.deepCopy();
        });
        _server.route("DELETE", "cards/*/ticket", true, call -> {
            Member member = member(call);
            if (null == member.ticket)
            {
                throw new Failure("incorrect_state", "no ticket is shared on the card");
            }
            member.ticket = null;
            event(member, "ticket_removed", null);
            return new JsonObject();
        });
        _server.route("DELETE", "cards/*/request", true, call -> {
            event(member(call), "request_removed", null);
            return new JsonObject();
        });
        // {"event": type, "data": {...}} becomes an activity event of the card
        _server.route("POST", "cards/*/activity", true, call -> {
            JsonObject body = call.bodyObject();
            String type = str(body, "event");
            if ((null == type) || type.isEmpty())
            {
                throw new Failure("invalid_argument", "an event type is needed");
            }
            JsonElement data = body.get("data");
            return event(member(call), type, ((null != data) && data.isJsonObject()) ? data.getAsJsonObject() : null).deepCopy();
        });
        _server.route("POST", "cards/*/state/acknowledge", true, call -> {
            Member member = member(call);
            member.lastAcknowledge = _server.now();
            member.modified = member.lastAcknowledge;
            JsonObject state = new JsonObject();
            state.addProperty("last_acknowledge_time", member.lastAcknowledge);
            return state;
        });
        _server.route("POST", "cards/*/objects", true, call -> {
            Member member = member(call);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", addObject(member.card, member, call.bodyObject()));
            return answer;
        });
        _server.route("DELETE", "cards/*/objects/*", true, call -> {
            Member member = member(call);
            JsonObject object = null;
            for (JsonObject item : member.card.objects)
            {
                object = call.segment(3).equals(str(item, "id")) ? item : object;
            }
            if (null == object)
            {
                throw new Failure(404, "failed_to_remove", "the card has no such object");
            }
            member.card.objects.remove(object);
            event(member, "object_removed", null);
            return new JsonObject();
        });
        _server.route("DELETE", "cards/*/invites/*", true, call -> {
            Member member = member(call);
            CardInvite invite = null;
            for (CardInvite item : member.card.invites)
            {
                invite = (item.id.equals(call.segment(3)) && !item.deleted) ? item : invite;
            }
            if (null == invite)
            {
                throw new Failure(404, "failed_to_remove", "the card has no such invite");
            }
            invite.deleted = true;
            event(member, "invite_removed", null);
            return new JsonObject();
        });
    }

    /** The caller's membership of the card named by the second segment; invalid_access for unknown cards and strangers. */
    private Member member(Call call) throws Failure
    {
        Card card = _cards.get(call.segment(1));
        Member member = (null == card) ? null : card.member(call.account.id);
        if (null == member)
        {
            throw new Failure(403, "invalid_access", "no card " + call.segment(1) + " of yours");
        }
        return member;
    }

    private Member addMember(Card card, Account account, CardInvite invite)
    {
        Member member = new Member(newId("m"), card, account, _server.now());
        if (null != invite)
        {
            member.inviteId = invite.id;
            member.inviter = invite.inviter;
        }
        card.members.add(member);
        event(member, "member_joined", null);
        return member;
    }

    private String addObject(Card card, Member member, JsonObject data)
    {
        JsonObject object = data.deepCopy();
        object.addProperty("id", newId("o"));
        card.objects.add(object);
        event(member, "object_added", null);
        return str(object, "id");
    }

    private JsonObject event(Member member, String type, JsonObject data)
    {
        long now = _server.now();
        JsonObject event = new JsonObject();
        event.addProperty("id", newId("e"));
        event.addProperty("card_id", member.card.id);
        event.addProperty("card_member_id", member.id);
        event.addProperty("user_id", member.account.id);
        event.addProperty("created_time", now);
        event.addProperty("last_modified_time", now);
        event.addProperty("kind", "activity");
        event.addProperty("type", type);
        event.add("data", (null == data) ? new JsonObject() : data.deepCopy());
        member.card.activity.add(event);
        member.card.modified = now;
        return event;
    }

    private Card findCardByInvite(String code)
    {
        for (Card card : _cards.values())
        {
            if (null != findCardInvite(card, code))
            {
                return card;
            }
        }
        return null;
    }

    private static CardInvite findCardInvite(Card card, String code)
    {
        for (CardInvite invite : (null == card) ? new ArrayList<CardInvite>() : card.invites)
        {
            if (invite.code.equals(code) && !invite.deleted)
            {
                return invite;
            }
        }
        return null;
    }

    private JsonObject cardJson(Card card, boolean members, boolean invites, boolean objects)
    {
        JsonObject json = new JsonObject();
        json.addProperty("id", card.id);
        json.addProperty("type_id", card.typeId);
        json.addProperty("name", card.name);
        json.addProperty("created_time", card.created);
        json.addProperty("last_modified_time", card.modified);
        if (members)
        {
            JsonArray list = new JsonArray();
            for (Member member : card.members)
            {
                list.add(memberJson(member));
            }
            json.add("members", list);
        }
        if (invites)
        {
            JsonArray list = new JsonArray();
            for (CardInvite invite : card.invites)
            {
                if (!invite.deleted)
                {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", invite.id);
                    item.addProperty("code", invite.code);
                    item.addProperty("created_time", invite.created);
                    list.add(item);
                }
            }
            json.add("invites", list);
        }
        if (objects)
        {
            JsonArray list = new JsonArray();
            card.objects.forEach(object -> list.add(object.deepCopy()));
            json.add("objects", list);
        }
        return json;
    }

    private static JsonObject memberJson(Member member)
    {
        JsonObject json = new JsonObject();
        json.addProperty("type", "card_member");
        json.addProperty("id", member.id);
        json.addProperty("card_id", member.card.id);
        json.addProperty("user_id", member.account.id);
        json.addProperty("invite_id", member.inviteId);
        json.addProperty("created_time", member.created);
        json.addProperty("last_modified_time", member.modified);
        if (null != member.inviter)
        {
            JsonObject inviter = new JsonObject();
            inviter.addProperty("id", member.inviter.id);
            inviter.addProperty("card_id", member.card.id);
            inviter.addProperty("user_id", member.inviter.account.id);
            json.add("inviter", inviter);
        }
        if (null != member.ticket)
        {
            json.add("ticket", member.ticket.deepCopy());
        }
        JsonObject state = new JsonObject();
        state.addProperty("last_acknowledge_time", member.lastAcknowledge);
        json.add("state", state);
        return json;
    }

    //
    // Chat
    //

    private void chat()
    {
        // A fetch joins the room and returns it with the messages after the given sequence number
        _server.route("GET", "chat/rooms/*/messages", true, call -> {
            Room room = room(call);
            room.members.add(call.account.id);
            long after = 0;
            try
            {
                after = (null == call.param("after")) ? 0 : Long.parseLong(call.param("after"));
            }
            catch (NumberFormatException e)
            {
                throw new Failure("invalid_argument", "after is a sequence number");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("name", room.id);
            answer.addProperty("created_time", room.created);
            answer.addProperty("sequence_number", room.sequence);
            JsonArray messages = new JsonArray();
            for (JsonObject message : room.messages)
            {
                if (message.get("sequence_id").getAsLong() > after)
                {
                    messages.add(message.deepCopy());
                }
            }
            answer.add("messages", messages);
            return answer;
        });
        _server.route("POST", "chat/rooms/*/messages", true, call -> {
            Room room = room(call);
            if (!room.members.contains(call.account.id))
            {
                throw new Failure(403, "not_joined", "the room has not been joined");
            }
            String contents = str(call.bodyObject(), "contents");
            if ((null == contents) || contents.isEmpty())
            {
                throw new Failure("invalid_argument", "a message needs contents");
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", _nextId++);
            message.addProperty("author", call.account.nickname);
            message.addProperty("created_time", _server.now());
            message.addProperty("sequence_id", ++room.sequence);
            message.addProperty("contents", contents);
            message.addProperty("is_agent", false);
            room.messages.add(message);
            if (null != _pusher)
            {
                _pusher.publish(room.id, "message", message.toString());
            }
            return message.deepCopy();
        });
        _server.route("GET", "org/*/predefined_chat_messages", true, call -> {
            List<String> texts = _predefined.get(call.segment(1));
            if (null == texts)
            {
                throw new Failure(404, "org_not_found", "no organization " + call.segment(1));
            }
            JsonArray list = new JsonArray();
            for (int i = 0; i < texts.size(); ++i)
            {
                JsonObject item = new JsonObject();
                item.addProperty("_id", i + 1);
                item.addProperty("created_time", _server.now());
                item.addProperty("message", texts.get(i));
                list.add(item);
            }
            return list;
        });
    }

    private Room room(Call call) throws Failure
    {
        Room room = _rooms.get(call.segment(2));
        if (null == room)
        {
            throw new Failure(404, "room_not_found", "no chat room " + call.segment(2));
        }
        return room;
    }

    //
    // Groups (tags)
    //

    private void tags()
    {
        // A free tag is reserved for the caller with the password; a reserved one is joined with its password
        _server.route("POST", "tags/reserve", true, call -> {
            JsonObject body = call.bodyObject();
            String name = str(body, "name");
            if ((null == name) || (name.trim().length() < 3))
            {
                throw new Failure("invalid_argument", "a tag name has at least 3 characters");
            }
            Tag tag = _tags.get(name.toLowerCase());
            String password = str(body, "password");
            if (null == tag)
            {
                tag = new Tag(name, call.account);
                tag.password = password;
                _tags.put(name.toLowerCase(), tag);
            }
            else if ((tag.owner != call.account) && (null != tag.password) && !tag.password.equals(password))
            {
                tag.refusals++;
                throw new Failure(403, "invalid_password", "wrong password for the tag " + name);
            }
            tag.members.add(call.account.id);
            return tagJson(tag);
        });
        _server.route("POST", "tags/*/password", true, call -> {
            Tag tag = _tags.get(call.segment(1).toLowerCase());
            if ((null == tag) || (tag.owner != call.account))
            {
                throw new Failure(403, "invalid_access", "no tag " + call.segment(1) + " of yours");
            }
            JsonObject body = call.bodyObject();
            String password = str(body, "password");
            if ((null == password) || !password.equals(str(body, "confirm_password")))
            {
                throw new Failure("invalid_argument", "the password and its confirmation differ");
            }
            tag.password = password.isEmpty() ? null : password;
            return new JsonObject();
        });
        _server.route("GET", "tags/*", true, call -> {
            Tag tag = _tags.get(call.segment(1).toLowerCase());
            if (null == tag)
            {
                throw new Failure(404, "tag_not_found", "no tag " + call.segment(1));
            }
            return tagJson(tag);
        });
    }

    private JsonObject tagJson(Tag tag)
    {
        JsonObject json = new JsonObject();
        json.addProperty("name", tag.name);
        json.addProperty("public", null == tag.password);
        json.addProperty("events", tag.members.size());
        JsonArray members = new JsonArray();
        for (String userId : tag.members)
        {
            JsonObject member = new JsonObject();
            member.addProperty("id", userId);
            members.add(member);
        }
        json.add("members", members);
        if (null != tag.branding)
        {
            json.add("branding", tag.branding.deepCopy());
        }
        return json;
    }

    private String newId(String prefix)
    {
        return prefix + (_nextId++);
    }
}
