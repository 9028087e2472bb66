// Stand-in for the SDK's server: POIs, pickups, directions, linked accounts, triggers, pairing codes, tag confirmation.
package com.briroto.server;

import com.briroto.server.BrirotoServer.Account;
import com.briroto.server.BrirotoServer.Call;
import com.briroto.server.BrirotoServer.Failure;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static com.briroto.server.BrirotoServer.str;

/**
 * More of the SDK's paths: users/<self id>/pois[/<id>], pickup (GET ?foreign_id|request_invite_code),
 * pickup/(phase, manual_eta, arrival_data, feedback), directions?waypoint0=geo!lat,lng&waypoint1=..&mode=..
 * (a straight route), users/self/linked_accounts[/<type>[/refresh]], triggers/<id>, account/pairing[/claim],
 * tags/reserve/confirm (as a billing service: unpaid unless the subscription was registered as bought through
 * {@link #registerPurchase}). Tests set up and read the state through {@link #of(BrirotoServer)}.
 */
public class MiscRoutes
{
    public static final long PAIRING_CODE_LIFETIME = 600000L;
    private static final Set<String> PHASES = Set.of("new", "ready", "live", "not_completed", "arrived", "completed", "cancelled");
    private static final Set<String> ACCOUNT_TYPES = Set.of("twitter", "facebook", "email", "phone", "google_plus", "verizon",
        "pairing", "evernote");
    private static final Map<BrirotoServer, MiscRoutes> INSTANCES = Collections.synchronizedMap(new WeakHashMap<BrirotoServer, MiscRoutes>());

    public static class Pickup
    {
        public final String foreignId;
        public final String inviteCode;
        public String phase = "new";
        public String chatRoomId;
        public final List<String> chatPhases = new ArrayList<String>();
        public long manualEta;
        public JsonObject arrivalData;
        public JsonObject feedback;

        Pickup(String foreignId, String inviteCode)
        {
            this.foreignId = foreignId;
            this.inviteCode = inviteCode;
        }
    }

    public static class Pairing
    {
        public final String code;
        public final long expires;
        public Account claimer;

        Pairing(String code, long expires)
        {
            this.code = code;
            this.expires = expires;
        }
    }

    /** A group name's reservation confirmed with a store subscription. */
    public static class Confirmation
    {
        public final String name;
        public final String storeType;
        public final String subscriptionId;
        public final String subscriptionGroupId;

        Confirmation(String name, String storeType, String subscriptionId, String subscriptionGroupId)
        {
            this.name = name;
            this.storeType = storeType;
            this.subscriptionId = subscriptionId;
            this.subscriptionGroupId = subscriptionGroupId;
        }
    }

    private final BrirotoServer _server;
    /** POIs by owner id, then by POI id, each in the form the SDK parses. */
    private final Map<String, Map<String, JsonObject>> _pois = new LinkedHashMap<String, Map<String, JsonObject>>();
    private final List<Pickup> _pickups = new ArrayList<Pickup>();
    /** Linked accounts by owner id, then by type. */
    private final Map<String, Map<String, JsonObject>> _linked = new LinkedHashMap<String, Map<String, JsonObject>>();
    private final Map<String, Account> _triggers = new LinkedHashMap<String, Account>();
    private final Map<String, Pairing> _pairings = new LinkedHashMap<String, Pairing>();
    private final Map<String, Confirmation> _confirmations = new LinkedHashMap<String, Confirmation>();
    /** Subscriptions bought, as "store type/subscription id". */
    private final Set<String> _purchases = new HashSet<String>();
    private long _nextId = 1;

    private MiscRoutes(BrirotoServer server)
    {
        _server = server;
    }

    static void install(BrirotoServer server)
    {
        MiscRoutes misc = new MiscRoutes(server);
        INSTANCES.put(server, misc);
        misc.pois();
        misc.pickups();
        misc.routing();
        misc.accounts();
        misc.others();
    }

    /** The state of these paths on the server. */
    public static MiscRoutes of(BrirotoServer server)
    {
        return INSTANCES.get(server);
    }

    //
    // Direct access for tests (under the server's lock, as the routes)
    //

    /** A pickup found by its foreign id or its request invite code; chat is open in the given phases. */
    public Pickup addPickup(String foreignId, String inviteCode, String chatRoomId, String... chatPhases)
    {
        synchronized (_server)
        {
            Pickup pickup = new Pickup(foreignId, inviteCode);
            pickup.chatRoomId = chatRoomId;
            Collections.addAll(pickup.chatPhases, chatPhases);
            _pickups.add(pickup);
            return pickup;
        }
    }

    public void setPhase(Pickup pickup, String phase)
    {
        synchronized (_server)
        {
            pickup.phase = phase;
        }
    }

    /** Registers the store's subscription as bought, so that tags/reserve/confirm accepts it. */
    public void registerPurchase(String storeType, String subscriptionId)
    {
        synchronized (_server)
        {
            _purchases.add(storeType + "/" + subscriptionId);
        }
    }

    /** The user's POIs as stored: {id, name, label, location:{lat,lng}, address:{line1}, provider_id, external_id}. */
    public List<JsonObject> getPois(String userId)
    {
        synchronized (_server)
        {
            return new ArrayList<JsonObject>(pois(userId).values());
        }
    }

    /** A POI of the user stored as another device of the user would add it; returns its id. */
    public String addPoi(String userId, String name, double lat, double lng)
    {
        synchronized (_server)
        {
            JsonObject body = new JsonObject();
            body.addProperty("name", name);
            body.addProperty("lat", lat);
            body.addProperty("lng", lng);
            JsonObject poi = new JsonObject();
            poi.addProperty("id", "poi" + (_nextId++));
            applyPoi(poi, body);
            pois(userId).put(str(poi, "id"), poi);
            return str(poi, "id");
        }
    }

    /** Deletes the POI on the server alone, as another device of the user would. */
    public void dropPoi(String userId, String id)
    {
        synchronized (_server)
        {
            pois(userId).remove(id);
        }
    }

    /** The user's linked account of the type, or null. */
    public JsonObject getLinkedAccount(String userId, String type)
    {
        synchronized (_server)
        {
            return linked(userId).get(type);
        }
    }

    /** Drops the link on the server alone, as another device of the user would. */
    public void dropLinkedAccount(String userId, String type)
    {
        synchronized (_server)
        {
            linked(userId).remove(type);
        }
    }

    /** A remote trigger of the user, known to the server under the id. */
    public void addTrigger(String userId, String id)
    {
        synchronized (_server)
        {
            _triggers.put(id, _server.findAccount(userId));
        }
    }

    public boolean hasTrigger(String id)
    {
        synchronized (_server)
        {
            return _triggers.containsKey(id);
        }
    }

    /** A fresh pairing code, as account/pairing hands one to a device. */
    public Pairing createPairing()
    {
        synchronized (_server)
        {
            return newPairing();
        }
    }

    public Pairing getPairing(String code)
    {
        synchronized (_server)
        {
            return _pairings.get(code);
        }
    }

    /** The confirmation of the group name (tags/reserve/confirm), or null. */
    public Confirmation getConfirmation(String name)
    {
        synchronized (_server)
        {
            return _confirmations.get(name.toLowerCase());
        }
    }

    //
    // Routes
    //

    private void pois()
    {
        _server.route("GET", "users/*/pois", true, call -> {
            JsonArray list = new JsonArray();
            for (JsonObject poi : pois(self(call)).values())
            {
                list.add(poi.deepCopy());
            }
            return list;
        });
        // A POI needs a name or a location
        _server.route("POST", "users/*/pois", true, call -> {
            JsonObject body = call.bodyObject();
            if ((null == str(body, "name")) && !hasLocation(body))
            {
                throw new Failure("invalid_poi", "a POI needs a name or a location");
            }
            JsonObject poi = new JsonObject();
            poi.addProperty("id", "poi" + (_nextId++));
            applyPoi(poi, body);
            pois(self(call)).put(str(poi, "id"), poi);
            return poi.deepCopy();
        });
        _server.route("PUT", "users/*/pois/*", true, call -> {
            JsonObject poi = findPoi(call);
            applyPoi(poi, call.bodyObject());
            return poi.deepCopy();
        });
        _server.route("DELETE", "users/*/pois/*", true, call -> {
            findPoi(call);
            pois(self(call)).remove(call.segment(3));
            return new JsonObject();
        });
    }

    private void pickups()
    {
        _server.route("GET", "pickup", true, call -> describe(findPickup(call.param("foreign_id"), call.param("request_invite_code"))));
        // A finished pickup stays finished
        _server.route("POST", "pickup/phase", true, call -> {
            JsonObject body = call.bodyObject();
            Pickup pickup = findPickup(body);
            String phase = str(body, "phase");
            if (!PHASES.contains(phase))
            {
                throw new Failure("invalid_argument", "unknown phase " + phase);
            }
            if ("completed".equals(pickup.phase) || "cancelled".equals(pickup.phase))
            {
                throw new Failure("incorrect_state", "the pickup is " + pickup.phase);
            }
            pickup.phase = phase;
            return describe(pickup);
        });
        _server.route("POST", "pickup/manual_eta", true, call -> {
            JsonObject body = call.bodyObject();
            Pickup pickup = findPickup(body);
            long minutes = body.has("eta_minutes") ? body.get("eta_minutes").getAsLong() : -1;
            if (minutes < 0)
            {
                throw new Failure("invalid_argument", "eta_minutes must be 0 or more");
            }
            pickup.manualEta = minutes;
            return describe(pickup);
        });
        _server.route("POST", "pickup/arrival_data", true, call -> {
            JsonObject body = call.bodyObject();
            Pickup pickup = findPickup(body);
            JsonObject data = body.deepCopy();
            data.remove("foreign_id");
            data.remove("request_invite_code");
            pickup.arrivalData = data;
            return describe(pickup);
        });
        // A rating is 1 to 5 stars
        _server.route("POST", "pickup/feedback", true, call -> {
            JsonObject body = call.bodyObject();
            Pickup pickup = findPickup(body);
            long rating = body.has("customer_rating") ? body.get("customer_rating").getAsLong() : 0;
            if ((rating < 1) || (rating > 5))
            {
                throw new Failure("invalid_argument", "the rating must be 1 to 5");
            }
            pickup.feedback = body.deepCopy();
            return new JsonObject();
        });
    }

    private void routing()
    {
        // A straight line from waypoint0 to waypoint1: one shape point per 100 m (at most 50)
        _server.route("GET", "directions", true, call -> {
            double[] from = waypoint(call.param("waypoint0"));
            double[] to = waypoint(call.param("waypoint1"));
            String mode = call.param("mode");
            double metres = distance(from[0], from[1], to[0], to[1]);
            double speed = ((null != mode) && mode.endsWith("pedestrian")) ? 1.4 : 13.9;
            int steps = (int)Math.max(1, Math.min(49, Math.ceil(metres / 100)));
            JsonArray shape = new JsonArray();
            for (int i = 0; i <= steps; ++i)
            {
                double f = (double)i / steps;
                shape.add((from[0] + (to[0] - from[0]) * f) + "," + (from[1] + (to[1] - from[1]) * f));
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("distance", Math.round(metres));
            summary.addProperty("baseTime", Math.round(metres / speed));
            JsonObject route = new JsonObject();
            route.add("summary", summary);
            route.add("shape", shape);
            JsonArray routes = new JsonArray();
            routes.add(route);
            JsonObject answer = new JsonObject();
            answer.add("route", routes);
            return answer;
        });
    }

    private void accounts()
    {
        _server.route("GET", "users/self/linked_accounts", true, call -> {
            JsonArray items = new JsonArray();
            for (JsonObject account : linked(call.account.id).values())
            {
                items.add(account.deepCopy());
            }
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            return answer;
        });
        // One account of a type per user, and an identity belongs to one user
        _server.route("POST", "users/self/linked_accounts", true, call -> {
            JsonObject profile = call.bodyObject();
            String type = str(profile, "type");
            String identity = identity(profile);
            if (!ACCOUNT_TYPES.contains(type) || (null == identity))
            {
                throw new Failure("invalid_argument", "a known type and its address or token are needed");
            }
            for (Map.Entry<String, Map<String, JsonObject>> user : _linked.entrySet())
            {
                JsonObject other = user.getValue().get(type);
                if ((null != other) && identity.equals(str(other, "username")) && !user.getKey().equals(call.account.id))
                {
                    throw new Failure("account_in_use", "the " + type + " account is linked to another user");
                }
            }
            JsonObject account = new JsonObject();
            account.addProperty("type", type);
            account.addProperty("id", type + "-" + (_nextId++));
            account.addProperty("username", identity);
            account.addProperty("displayname", (null != call.account.nickname) ? call.account.nickname : identity);
            account.addProperty("status", "ok");
            account.addProperty("auth_enabled", true);
            linked(call.account.id).put(type, account);
            return account.deepCopy();
        });
        _server.route("DELETE", "users/self/linked_accounts/*", true, call -> {
            JsonObject account = findLinked(call);
            linked(call.account.id).remove(call.segment(3));
            return account;
        });
        _server.route("POST", "users/self/linked_accounts/*/refresh", true, call -> {
            JsonObject account = findLinked(call);
            String identity = identity(call.bodyObject());
            if (null == identity)
            {
                throw new Failure("invalid_argument", "the profile has no address or token");
            }
            account.addProperty("username", identity);
            account.addProperty("status", "ok");
            return account.deepCopy();
        });
    }

    private void others()
    {
        _server.route("DELETE", "triggers/*", true, call -> {
            Account owner = _triggers.get(call.segment(1));
            if (null == owner)
            {
                throw new Failure(404, "trigger_not_found", "no trigger " + call.segment(1));
            }
            if (owner != call.account)
            {
                throw new Failure(403, "forbidden", "the trigger belongs to another user");
            }
            _triggers.remove(call.segment(1));
            return new JsonObject();
        });
        // A code for a device to pair with; the account creation of type pairing carries it
        _server.route("GET", "account/pairing", false, call -> {
            if ((null == call.param("api_key")) || call.param("api_key").isEmpty())
            {
                throw new Failure("invalid_api_key", "an api key is needed");
            }
            Pairing pairing = newPairing();
            JsonObject answer = new JsonObject();
            answer.addProperty("type", "pairing");
            answer.addProperty("code", pairing.code);
            answer.addProperty("expires", pairing.expires);
            return answer;
        });
        // The claimer's email (its linked email account, or its own email identity) goes back
        _server.route("POST", "account/pairing/claim", true, call -> {
            String code = BrirotoServer.normalizeCode(str(call.bodyObject(), "code"));
            Pairing pairing = (null == code) ? null : _pairings.get(code);
            if ((null == pairing) || (null != pairing.claimer) || (pairing.expires <= _server.now()))
            {
                throw new Failure("invalid_code", "no open pairing code " + str(call.bodyObject(), "code"));
            }
            pairing.claimer = call.account;
            JsonObject email = linked(call.account.id).get("email");
            JsonObject answer = new JsonObject();
            answer.addProperty("email", (null != email) ? str(email, "username")
                : ("email".equals(call.account.type) ? call.account.identity : null));
            return answer;
        });
        // A name reserved by the caller (tags/reserve, with the group routes) is confirmed with a store subscription
        _server.route("POST", "tags/reserve/confirm", true, call -> {
            JsonObject body = call.bodyObject();
            String name = str(body, "name");
            CardChatGroupRoutes.Tag tag = (null == name) ? null : CardChatGroupRoutes.of(_server).getTag(name);
            if ((null == tag) || (tag.owner != call.account))
            {
                throw new Failure("not_reserved", "no reservation of " + name + " by this user");
            }
            if ((null == str(body, "store_type")) || (null == str(body, "subscription_id")))
            {
                throw new Failure("invalid_argument", "a store type and a subscription id are needed");
            }
            if (!_purchases.contains(str(body, "store_type") + "/" + str(body, "subscription_id")))
            {
                throw new Failure("unpaid", "subscription " + str(body, "subscription_id") + " is not paid");
            }
            JsonElement store = body.get("store_data");
            String group = ((null != store) && store.isJsonObject()) ? str(store.getAsJsonObject(), "subscription_group_id") : null;
            _confirmations.put(name.toLowerCase(), new Confirmation(tag.name, str(body, "store_type"), str(body, "subscription_id"), group));
            JsonObject answer = new JsonObject();
            answer.addProperty("name", tag.name);
            answer.addProperty("confirmed", true);
            return answer;
        });
    }

    //
    // Helpers (called with the server's lock held)
    //

    private Map<String, JsonObject> pois(String userId)
    {
        return _pois.computeIfAbsent(userId, id -> new LinkedHashMap<String, JsonObject>());
    }

    private Map<String, JsonObject> linked(String userId)
    {
        return _linked.computeIfAbsent(userId, id -> new LinkedHashMap<String, JsonObject>());
    }

    /** The signed-in user, who must be the one the path names ("self" or its id). */
    private static String self(Call call) throws Failure
    {
        String id = call.segment(1);
        if (!"self".equals(id) && !call.account.id.equals(id))
        {
            throw new Failure(403, "invalid_access", "the POIs of another user");
        }
        return call.account.id;
    }

    private JsonObject findPoi(Call call) throws Failure
    {
        JsonObject poi = pois(self(call)).get(call.segment(3));
        if (null == poi)
        {
            throw new Failure(404, "invalid_poi", "no POI " + call.segment(3));
        }
        return poi;
    }

    private static boolean hasLocation(JsonObject body)
    {
        return body.has("lat") && body.has("lng");
    }

    /** Copies the fields the SDK sends (flat lat/lng, address text) into the stored form. */
    private static void applyPoi(JsonObject poi, JsonObject body)
    {
        for (String key : new String[] { "name", "label", "provider_id", "external_id" })
        {
            if (null != str(body, key))
            {
                poi.addProperty(key, str(body, key));
            }
        }
        if (hasLocation(body))
        {
            JsonObject location = new JsonObject();
            location.addProperty("lat", body.get("lat").getAsDouble());
            location.addProperty("lng", body.get("lng").getAsDouble());
            poi.add("location", location);
        }
        if (null != str(body, "address"))
        {
            JsonObject address = new JsonObject();
            address.addProperty("line1", str(body, "address"));
            poi.add("address", address);
        }
    }

    private Pickup findPickup(JsonObject body) throws Failure
    {
        return findPickup(str(body, "foreign_id"), str(body, "request_invite_code"));
    }

    private Pickup findPickup(String foreignId, String inviteCode) throws Failure
    {
        for (Pickup pickup : _pickups)
        {
            if (((null != foreignId) && foreignId.equals(pickup.foreignId))
                || ((null == foreignId) && (null != inviteCode) && inviteCode.equals(pickup.inviteCode)))
            {
                return pickup;
            }
        }
        throw new Failure(404, "pickup_not_found", "no pickup for " + ((null != foreignId) ? foreignId : inviteCode));
    }

    private static JsonObject describe(Pickup pickup)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("phase", pickup.phase);
        answer.addProperty("chat_room_id", pickup.chatRoomId);
        JsonArray phases = new JsonArray();
        for (String phase : pickup.chatPhases)
        {
            phases.add(phase);
        }
        answer.add("chat_enabled_phases", phases);
        answer.addProperty("manual_eta", pickup.manualEta);
        if (null != pickup.arrivalData)
        {
            answer.add("arrival_data", pickup.arrivalData.deepCopy());
        }
        return answer;
    }

    private JsonObject findLinked(Call call) throws Failure
    {
        JsonObject account = linked(call.account.id).get(call.segment(3));
        if (null == account)
        {
            throw new Failure(404, "not_linked", "no linked " + call.segment(3) + " account");
        }
        return account;
    }

    private static String identity(JsonObject profile)
    {
        for (String key : new String[] { "address", "token", "oauth_token", "code" })
        {
            String value = str(profile, key);
            if ((null != value) && !value.isEmpty())
            {
                return value;
            }
        }
        return "pairing".equals(str(profile, "type")) ? "pairing" : null;
    }

    private Pairing newPairing()
    {
        Pairing pairing = new Pairing(_server.newCode(6), _server.now() + PAIRING_CODE_LIFETIME);
        _pairings.put(pairing.code, pairing);
        return pairing;
    }

    /** "geo!lat,lng" as the routing query writes a waypoint. */
    private static double[] waypoint(String value) throws Failure
    {
        if ((null == value) || !value.startsWith("geo!"))
        {
            throw new Failure(400, "invalid_argument", "a waypoint is geo!lat,lng");
        }
        return point(value.substring(4));
    }

    private static double[] point(String value) throws Failure
    {
        String[] parts = value.split(",");
        try
        {
            double lat = Double.parseDouble(parts[0]);
            double lng = Double.parseDouble(parts[1]);
            if ((Math.abs(lat) > 90) || (Math.abs(lng) > 180))
            {
                throw new NumberFormatException(value);
            }
            return new double[] { lat, lng };
        }
        catch (RuntimeException e)
        {
            throw new Failure(400, "invalid_argument", "not a position: " + value);
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2)
    {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
