// Stand-in for the SDK's location-sharing server: accounts, config, users/self, tickets, invites and requests.
package com.briroto.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An in-memory server on 127.0.0.1 (ephemeral port) answering the paths the SDK's request classes
 * build, in their envelope {"result":"ok"|"failure","response":{...,"time":t,"error":code,
 * "error_detail":text}}. Hand {@link #getBaseUrl()} to BrirotoFactory.createBriroto. Any non-empty
 * api key is accepted; every path but account/* needs "Authorization: Bearer <token>" (401 without).
 * Tests set up other users through {@link #client(String)} (the HTTP API) or the direct methods
 * (createAccount, createTicket, addLocation, createInvite) and read the state back through the
 * getters. More paths are added with {@link #route}. Run alone: java com.briroto.server.BrirotoServer [port]
 */
public class BrirotoServer
{
    public static final long TOKEN_LIFETIME_S = 86400L;
    public static final long MAX_TICKET_DURATION = 86400000L;
    public static final long POST_RATE_PERIOD = 10000L;
    public static final int MAX_NAME_LENGTH = 32;
    static final int DEFAULT_TRAIL_LIMIT = 1000;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String[] INVITE_TYPES = { "account", "email", "sms", "twitter", "facebook", "link", "group",
        "share", "clipboard", "evernote", "app" };
    private static final Set<String> SERVER_SEND = Set.of("account", "email", "twitter", "facebook", "group", "evernote", "sms");

    /** A route answers with the "response" payload or throws a Failure. */
    public interface Route
    {
        JsonElement answer(Call call) throws Failure;
    }

    /** Answers {"result":"failure"} with the error code and detail, with the given HTTP status. */
    public static class Failure extends Exception
    {
        public final String error;
        public final int status;

        public Failure(String error, String detail)
        {
            this(200, error, detail);
        }

        public Failure(int status, String error, String detail)
        {
            super(detail);
            this.error = error;
            this.status = status;
        }
    }

    /** One incoming call: method, decoded path segments, query, parsed JSON body and the signed-in account. */
    public static class Call
    {
        public final String method;
        public final String[] segments;
        public final Map<String, String> query;
        public final JsonElement body;
        public Account account;

        Call(String method, String[] segments, Map<String, String> query, JsonElement body)
        {
            this.method = method;
            this.segments = segments;
            this.query = query;
            this.body = body;
        }

        public String segment(int index)
        {
            return (index < segments.length) ? segments[index] : null;
        }

        public String param(String name)
        {
            return query.get(name);
        }

        public JsonObject bodyObject() throws Failure
        {
            if ((null == body) || !body.isJsonObject())
            {
                throw new Failure("invalid_argument", "a JSON object body is needed");
            }
            return body.getAsJsonObject();
        }
    }

    public static class Account
    {
        public final String id;
        public final String password;
        public final long created;
        public String deviceId;
        public String type;
        public String identity;
        public String nickname;
        public JsonObject consent;
        public JsonElement favorites;
        public int favoritesVersion;
        public final List<Long[]> locations = new ArrayList<Long[]>();
        public final Map<String, String> pushTokens = new HashMap<String, String>();

        Account(String id, String password, long created)
        {
            this.id = id;
            this.password = password;
            this.created = created;
        }
    }

    public static class Ticket
    {
        public final String id;
        public final String code;
        public final Account owner;
        public final long startTime;
        public long endTime;
        public long duration;
        public boolean deleted;
        public boolean completed;
        public boolean handedOff;
        /** Property rows {t, [pid,] n, v} in the order received. */
        public final List<JsonObject> properties = new ArrayList<JsonObject>();
        /** Points posted while the ticket was active: time ms, lat e6, lng e6, speed cm/s, bearing, altitude, accuracies. */
        public final List<Long[]> trail = new ArrayList<Long[]>();
        public final List<Invite> invites = new ArrayList<Invite>();
        public final List<JsonElement> diagnostics = new ArrayList<JsonElement>();

        Ticket(String id, String code, Account owner, long startTime)
        {
            this.id = id;
            this.code = code;
            this.owner = owner;
            this.startTime = startTime;
        }

        public boolean isActive(long now)
        {
            return !deleted && (now < endTime);
        }

        /** Newest value of the named property, or null. */
        public JsonElement property(String name)
        {
            for (int i = properties.size() - 1; i >= 0; --i)
            {
                JsonObject row = properties.get(i);
                if (name.equals(str(row, "n")) && !row.has("pid"))
                {
                    return row.get("v");
                }
            }
            return null;
        }
    }

    public static class Invite
    {
        public final String code;
        public final Ticket ticket;
        public final String type;
        public final long created;
        public String subtype;
        public String address;
        public String name;
        public String text;
        public String brand;
        public String reference;
        public String url;
        public String status;
        public boolean visible;
        public boolean deleted;
        public int views;
        public long lastView;
        public final Set<String> viewers = new LinkedHashSet<String>();

        Invite(String code, Ticket ticket, String type, long created)
        {
            this.code = code;
            this.ticket = ticket;
            this.type = type;
            this.created = created;
        }
    }

    /** A request asking its recipient to share a ticket back. */
    public static class Request
    {
        public final String code;
        public final Account owner;
        public final String type;
        public final long created;
        public long duration;
        public String message;
        public JsonObject destination;
        public JsonObject recipient;
        public String url;
        public String status;
        public int views;

        Request(String code, Account owner, String type, long created)
        {
            this.code = code;
            this.owner = owner;
            this.type = type;
            this.created = created;
        }
    }

    /** A message the server delivered itself (server-sent invites, confirmation codes). */
    public static class Message
    {
        public final String type;
        public final String address;
        public final String text;
        public final String code;

        Message(String type, String address, String text, String code)
        {
            this.type = type;
            this.address = address;
            this.text = text;
            this.code = code;
        }
    }

    private static class Token
    {
        final Account account;
        final long expires;

        Token(Account account, long expires)
        {
            this.account = account;
            this.expires = expires;
        }
    }

    private static class Entry
    {
        final String method;
        final String[] pattern;
        final boolean auth;
        final Route route;

        Entry(String method, String pattern, boolean auth, Route route)
        {
            this.method = method;
            this.pattern = pattern.split("/");
            this.auth = auth;
            this.route = route;
        }

        boolean matches(String method, String[] segments)
        {
            if (!this.method.equals(method) || (pattern.length != segments.length))
            {
                return false;
            }
            for (int i = 0; i < pattern.length; ++i)
            {
                if (!"*".equals(pattern[i]) && !pattern[i].equals(segments[i]))
                {
                    return false;
                }
            }
            return true;
        }
    }

    private final Gson _gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom _random = new SecureRandom();
    private final List<Entry> _routes = new ArrayList<Entry>();
    private final Map<String, Account> _accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Token> _tokens = new HashMap<String, Token>();
    private final Map<String, Ticket> _tickets = new LinkedHashMap<String, Ticket>();
    private final Map<String, Ticket> _ticketCodes = new HashMap<String, Ticket>();
    private final Map<String, Invite> _invites = new LinkedHashMap<String, Invite>();
    private final Map<String, Request> _requests = new LinkedHashMap<String, Request>();
    private final Map<String, String> _confirmations = new HashMap<String, String>();
    private final List<Message> _outbox = new ArrayList<Message>();
    private HttpServer _server;
    private ExecutorService _executor;
    private String _baseUrl;
    private long _nextId = 1001;

    public BrirotoServer()
    {
        SdkRoutes.install(this);
        MiscRoutes.install(this);
        CardChatGroupRoutes.install(this);
    }

    public static void main(String[] args) throws IOException
    {
        BrirotoServer server = new BrirotoServer();
        server.start((args.length > 0) ? Integer.parseInt(args[0]) : 0);
        System.out.println("Serving " + server.getBaseUrl());
    }

    //
    // Life cycle
    //

    public void start() throws IOException
    {
        start(0);
    }

    public synchronized void start(int port) throws IOException
    {
        if (null != _server)
        {
            return;
        }
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "briroto-server");
            thread.setDaemon(true);
            return thread;
        });
        _server.setExecutor(_executor);
        _server.createContext("/", this::handle);
        _server.start();
        _baseUrl = "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    public synchronized void stop()
    {
        if (null == _server)
        {
            return;
        }
        _server.stop(0);
        _executor.shutdownNow();
        _server = null;
        _executor = null;
    }

    /** "http://127.0.0.1:<port>/", the base URL for the SDK. */
    public synchronized String getBaseUrl()
    {
        return _baseUrl;
    }

    /** The host part of the invite links ("127.0.0.1:<port>/"), as config's invite_urls lists it. */
    public synchronized String getInviteServer()
    {
        return _baseUrl.substring("http://".length());
    }

    /** Adds a path ("*" matches one segment); routes added later are tried first. */
    public synchronized void route(String method, String pattern, boolean auth, Route route)
    {
        _routes.add(0, new Entry(method, pattern, auth, route));
    }

    //
    // Direct access for tests
    //

    /** A new account, as account/create makes it for a device. */
    public synchronized Account createAccount(String nickname)
    {
        Account account = newAccount(null);
        account.nickname = nickname;
        return account;
    }

    /** A token for the account, as account/login issues it. */
    public synchronized String login(String userId, String password)
    {
        Account account = _accounts.get(userId);
        return ((null == account) || !account.password.equals(password)) ? null : issueToken(account);
    }

    /** Starts a ticket of the user now; name (the sharer's nickname) and message become its first properties. */
    public synchronized Ticket createTicket(String userId, long duration, String message)
    {
        Account owner = _accounts.get(userId);
        JsonArray rows = new JsonArray();
        long now = now();
        if (null != owner.nickname)
        {
            rows.add(row(now, "name", owner.nickname));
        }
        if (null != message)
        {
            rows.add(row(now, "message", message));
        }
        try
        {
            return newTicket(owner, duration, rows);
        }
        catch (Failure failure)
        {
            throw new IllegalArgumentException(failure.getMessage());
        }
    }

    /** Records a position of the user, as users/self/locations does. */
    public synchronized void addLocation(String userId, long time, double lat, double lng)
    {
        addPoint(_accounts.get(userId), new Long[] { time, Math.round(lat * 1e6), Math.round(lng * 1e6), null, null, null, null, null });
    }

    /** Creates an invite of the ticket, as create_invite does with send=server for server-sent types. */
    public synchronized Invite createInvite(String ticketId, String type, String address)
    {
        try
        {
            return newInvite(_tickets.get(ticketId), type, address, null, null, SERVER_SEND.contains(type));
        }
        catch (Failure failure)
        {
            throw new IllegalArgumentException(failure.getMessage());
        }
    }

    public synchronized Account getAccount(String id)
    {
        return _accounts.get(id);
    }

    public synchronized List<Account> getAccounts()
    {
        return new ArrayList<Account>(_accounts.values());
    }

    public synchronized Ticket getTicket(String id)
    {
        return _tickets.get(id);
    }

    public synchronized List<Ticket> getTickets(String userId)
    {
        List<Ticket> result = new ArrayList<Ticket>();
        for (Ticket ticket : _tickets.values())
        {
            if (ticket.owner.id.equals(userId))
            {
                result.add(ticket);
            }
        }
        return result;
    }

    /** The invite with the code (any spelling the SDK accepts), or null. */
    public synchronized Invite getInvite(String code)
    {
        return _invites.get(normalizeCode(code));
    }

    public synchronized Request getRequest(String code)
    {
        return _requests.get(normalizeCode(code));
    }

    public synchronized List<Request> getRequests()
    {
        return new ArrayList<Request>(_requests.values());
    }

    public synchronized List<Message> getOutbox()
    {
        return new ArrayList<Message>(_outbox);
    }

    /** The code account/confirm sent to the address, until an account creation uses it. */
    public synchronized String getConfirmationCode(String type, String address)
    {
        return _confirmations.get(type + ":" + address);
    }

    /** The account an unexpired token was issued to, or null. */
    public synchronized Account getTokenAccount(String token)
    {
        Token entry = (null == token) ? null : _tokens.get(token);
        return ((null == entry) || (entry.expires <= now())) ? null : entry.account;
    }

    /** Drops every issued token, so the next call of each client gets 401 and signs in again. */
    public synchronized void revokeTokens()
    {
        _tokens.clear();
    }

    public synchronized long now()
    {
        return System.currentTimeMillis();
    }

    /** A client of this server's HTTP API, for setting up other users in tests. */
    public Client client(String apiKey)
    {
        return new Client(getBaseUrl(), apiKey);
    }

    //
    // HTTP
    //

    private void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        JsonObject answer;
        try
        {
            String path = exchange.getRequestURI().getRawPath();
            String[] raw = path.replaceAll("^/+|/+$", "").split("/");
            String[] segments = new String[raw.length];
            for (int i = 0; i < raw.length; ++i)
            {
                segments[i] = URLDecoder.decode(raw[i], StandardCharsets.UTF_8);
            }
            byte[] data;
            try (InputStream in = exchange.getRequestBody())
            {
                data = in.readAllBytes();
            }
            String text = new String(data, StandardCharsets.UTF_8).trim();
            JsonElement body = text.isEmpty() ? null : JsonParser.parseString(text);
            Call call = new Call(exchange.getRequestMethod().toUpperCase(), segments,
                parseQuery(exchange.getRequestURI().getRawQuery()), body);
            answer = dispatch(call, exchange.getRequestHeaders().getFirst("Authorization"));
        }
        catch (Failure failure)
        {
            status = failure.status;
            answer = failureEnvelope(failure.error, failure.getMessage());
        }
        catch (RuntimeException e)
        {
            status = 400;
            answer = failureEnvelope("invalid_argument", String.valueOf(e.getMessage()));
        }
        byte[] out = _gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody())
        {
            os.write(out);
        }
    }

    private synchronized JsonObject dispatch(Call call, String authorization) throws Failure
    {
        for (Entry entry : _routes)
        {
            if (!entry.matches(call.method, call.segments))
            {
                continue;
            }
            if (entry.auth)
            {
                call.account = authorize(authorization);
            }
            return okEnvelope(entry.route.answer(call));
        }
        throw new Failure(404, "not_found", call.method + " " + String.join("/", call.segments));
    }

    private Account authorize(String authorization) throws Failure
    {
        String prefix = "Bearer ";
        Token token = ((null != authorization) && authorization.startsWith(prefix))
            ? _tokens.get(authorization.substring(prefix.length()).trim()) : null;
        if ((null == token) || (token.expires <= now()))
        {
            throw new Failure(401, "unauthorized", "a valid access token is needed");
        }
        return token.account;
    }

    private JsonObject okEnvelope(JsonElement response)
    {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", "ok");
        if ((null == response) || response.isJsonObject())
        {
            // "time" goes first: some SDK parsers hand the rest of the object to another handler
            JsonObject payload = new JsonObject();
            payload.addProperty("time", now());
            if (null != response)
            {
                for (Map.Entry<String, JsonElement> item : response.getAsJsonObject().entrySet())
                {
                    payload.add(item.getKey(), item.getValue());
                }
            }
            envelope.add("response", payload);
        }
        else
        {
            envelope.add("response", response);
            envelope.addProperty("time", now());
        }
        return envelope;
    }

    private JsonObject failureEnvelope(String error, String detail)
    {
        JsonObject payload = new JsonObject();
        payload.addProperty("time", now());
        payload.addProperty("error", error);
        payload.addProperty("error_detail", detail);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", "failure");
        envelope.add("response", payload);
        return envelope;
    }

    private static Map<String, String> parseQuery(String query)
    {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (null == query)
        {
            return result;
        }
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            String name = (eq < 0) ? pair : pair.substring(0, eq);
            String value = (eq < 0) ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    //
    // State changes shared by the routes and the direct methods (called with the lock held)
    //

    Account newAccount(String deviceId)
    {
        Account account = new Account(Long.toString(_nextId++), randomString(24), now());
        account.deviceId = deviceId;
        _accounts.put(account.id, account);
        return account;
    }

    Account findAccount(String id)
    {
        return _accounts.get(id);
    }

    Account findAccount(String type, String identity)
    {
        for (Account account : _accounts.values())
        {
            if (type.equals(account.type) && identity.equals(account.identity))
            {
                return account;
            }
        }
        return null;
    }

    String issueToken(Account account)
    {
        String token = randomString(40);
        _tokens.put(token, new Token(account, now() + TOKEN_LIFETIME_S * 1000L));
        return token;
    }

    /** Sends a 6-digit code to the address and remembers it for the account creation that follows. */
    void sendConfirmation(String type, String address)
    {
        String code = String.format("%06d", _random.nextInt(1000000));
        _confirmations.put(type + ":" + address, code);
        _outbox.add(new Message(type, address, "Your confirmation code is " + code, code));
    }

    /** True when no code is pending for the address or the code matches it (it is then used up). */
    boolean checkConfirmation(String type, String address, String code)
    {
        String key = type + ":" + address;
        String expected = _confirmations.get(key);
        if ((null == code) || (null == expected))
        {
            return null == code;
        }
        if (!expected.equals(code))
        {
            return false;
        }
        _confirmations.remove(key);
        return true;
    }

    Ticket newTicket(Account owner, long duration, JsonArray rows) throws Failure
    {
        if (duration < 0)
        {
            throw new Failure("invalid_argument", "negative duration");
        }
        long now = now();
        Ticket ticket = new Ticket(Long.toString(_nextId++), newCode(8), owner, now);
        ticket.duration = Math.min(duration, MAX_TICKET_DURATION);
        ticket.endTime = now + ticket.duration;
        appendRows(ticket, rows);
        _tickets.put(ticket.id, ticket);
        _ticketCodes.put(ticket.code, ticket);
        return ticket;
    }

    void appendRows(Ticket ticket, JsonArray rows) throws Failure
    {
        if (null == rows)
        {
            return;
        }
        for (JsonElement element : rows)
        {
            if (!element.isJsonObject() || (null == str(element.getAsJsonObject(), "n")))
            {
                throw new Failure("invalid_argument", "a property row needs a name");
            }
        }
        for (JsonElement element : rows)
        {
            JsonObject row = element.getAsJsonObject().deepCopy();
            if (!row.has("t"))
            {
                row.addProperty("t", now());
            }
            String name = str(row, "n");
            JsonElement value = row.get("v");
            boolean set = (null != value) && !value.isJsonNull() && !row.has("pid");
            if (set && "name".equals(name) && value.isJsonPrimitive())
            {
                ticket.owner.nickname = value.getAsString();
            }
            else if (set && "completed".equals(name) && value.isJsonPrimitive() && value.getAsBoolean())
            {
                ticket.completed = true;
            }
            ticket.properties.add(row);
        }
    }

    /** Sets the ticket's whole length (end = start + duration); an ended or deleted ticket cannot start again. */
    void updateDuration(Ticket ticket, long duration) throws Failure
    {
        long now = now();
        long end = ticket.startTime + Math.min(duration, MAX_TICKET_DURATION);
        if (duration < 0)
        {
            throw new Failure("invalid_argument", "negative duration");
        }
        if (ticket.deleted || ((end > now) && !ticket.isActive(now)))
        {
            throw new Failure("incorrect_state", "the ticket has ended");
        }
        if (ticket.isActive(now))
        {
            ticket.duration = end - ticket.startTime;
            ticket.endTime = end;
        }
    }

    Invite newInvite(Ticket ticket, String type, String address, String wantedCode, String text, boolean serverSend) throws Failure
    {
        if ((null == ticket) || ticket.deleted)
        {
            throw new Failure(404, "ticket_not_found", "no such ticket");
        }
        if (!ticket.isActive(now()))
        {
            throw new Failure("incorrect_state", "the ticket has ended");
        }
        if (!isInviteType(type))
        {
            throw new Failure("invalid_argument", "unknown invite type " + type);
        }
        if (serverSend && ((null == address) || address.isEmpty()) && !"group".equals(type))
        {
            throw new Failure("invalid_argument", "the server needs an address to send to");
        }
        String code = normalizeCode(wantedCode);
        if (null != code)
        {
            Invite known = _invites.get(code);
            if ((null != known) && (known.ticket == ticket) && !known.deleted)
            {
                // A retried create: the invite exists already
                return known;
            }
            if ((null != known) || _ticketCodes.containsKey(code) || _requests.containsKey(code) || (8 != code.replace("-", "").length()))
            {
                throw new Failure("invalid_argument", "the code is taken or not a ticket code");
            }
        }
        else
        {
            code = newCode(8);
        }
        Invite invite = new Invite(code, ticket, type, now());
        invite.address = address;
        invite.url = _baseUrl + code;
        JsonElement message = ticket.property("message");
        // The text sent to the recipient always carries the link
        String base = (null != text) ? text : (((null != message) && message.isJsonPrimitive()) ? message.getAsString() : null);
        invite.text = ((null == base) || base.isEmpty()) ? invite.url : (base.contains(invite.url) ? base : base + " " + invite.url);
        invite.status = serverSend ? "sent" : "need_to_send";
        if (serverSend && (null != address))
        {
            _outbox.add(new Message(type, address, invite.text, code));
        }
        ticket.invites.add(invite);
        _invites.put(code, invite);
        return invite;
    }

    Request newRequest(Account owner, String type, long duration, String message, JsonObject destination, JsonObject recipient) throws Failure
    {
        if (!isInviteType(type) || (duration < 0))
        {
            throw new Failure("invalid_argument", "unknown invite type or negative duration");
        }
        String address = (null != recipient) ? str(recipient, "address") : null;
        boolean serverSend = SERVER_SEND.contains(type) && !"sms".equals(type);
        if (serverSend && (null == address))
        {
            throw new Failure("invalid_argument", "the server needs an address to send to");
        }
        Request request = new Request(newCode(6), owner, type, now());
        request.duration = Math.min(duration, MAX_TICKET_DURATION);
        request.message = message;
        request.destination = destination;
        request.recipient = recipient;
        request.url = _baseUrl + request.code;
        request.status = serverSend ? "sent" : "need_to_send";
        if (serverSend)
        {
            String text = (((null == message) || message.isEmpty()) ? "" : message + " ") + request.url;
            _outbox.add(new Message(type, address, text, request.code));
        }
        _requests.put(request.code, request);
        return request;
    }

    /** Keeps the point for the account and adds it to the trail of each of its active tickets. */
    void addPoint(Account account, Long[] point)
    {
        account.locations.add(point);
        long now = now();
        for (Ticket ticket : _tickets.values())
        {
            if ((ticket.owner == account) && ticket.isActive(now) && !ticket.handedOff)
            {
                ticket.trail.add(point);
            }
        }
    }

    Ticket findTicketByCode(String code)
    {
        return _ticketCodes.get(code);
    }

    Ticket findTicket(String id)
    {
        return _tickets.get(id);
    }

    Invite findInvite(String code)
    {
        return _invites.get(code);
    }

    Request findRequest(String code)
    {
        return _requests.get(code);
    }

    List<Ticket> allTickets()
    {
        return new ArrayList<Ticket>(_tickets.values());
    }

    static boolean isInviteType(String type)
    {
        for (String name : INVITE_TYPES)
        {
            if (name.equals(type))
            {
                return true;
            }
        }
        return false;
    }

    /** A fresh code of the given length in the SDK's form: groups of 3 for 6 characters, else 4. */
    String newCode(int length)
    {
        while (true)
        {
            StringBuilder chars = new StringBuilder(length);
            for (int i = 0; i < length; ++i)
            {
                chars.append(CODE_CHARS.charAt(_random.nextInt(CODE_CHARS.length())));
            }
            String code = normalizeCode(chars.toString());
            if (!_invites.containsKey(code) && !_ticketCodes.containsKey(code) && !_requests.containsKey(code))
            {
                return code;
            }
        }
    }

    /** The standard form of a code (upper case, dash-grouped), or null when it is no valid code. */
    public static String normalizeCode(String code)
    {
        if (null == code)
        {
            return null;
        }
        StringBuilder chars = new StringBuilder();
        for (char c : code.toUpperCase().toCharArray())
        {
            if (Character.isLetterOrDigit(c) && (c < 128))
            {
                chars.append(c);
            }
            else if ((c != '-') && !Character.isWhitespace(c))
            {
                return null;
            }
        }
        int length = chars.length();
        if ((length < 6) || (length > 12))
        {
            return null;
        }
        int group = (6 == length) ? 3 : 4;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; ++i)
        {
            if ((i > 0) && (0 == i % group))
            {
                result.append('-');
            }
            result.append(chars.charAt(i));
        }
        return result.toString();
    }

    private String randomString(int length)
    {
        StringBuilder result = new StringBuilder(length);
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < length; ++i)
        {
            result.append(chars.charAt(_random.nextInt(chars.length())));
        }
        return result.toString();
    }

    static JsonObject row(long time, String name, String value)
    {
        JsonObject row = new JsonObject();
        row.addProperty("t", time);
        row.addProperty("n", name);
        row.addProperty("v", value);
        return row;
    }

    static String str(JsonObject object, String name)
    {
        JsonElement value = (null == object) ? null : object.get(name);
        return ((null == value) || value.isJsonNull() || !value.isJsonPrimitive()) ? null : value.getAsString();
    }

    /**
     * Calls this server over HTTP as a device would: signUp() creates an account and signs in, then
     * call() sends a request with the token and returns the envelope.
     */
    public static class Client
    {
        private final String _baseUrl;
        private final String _apiKey;
        private String _userId;
        private String _password;
        private String _token;

        public Client(String baseUrl, String apiKey)
        {
            _baseUrl = baseUrl;
            _apiKey = apiKey;
        }

        public String getUserId()
        {
            return _userId;
        }

        public String getToken()
        {
            return _token;
        }

        /** account/create then account/login; returns the new user id. */
        public String signUp() throws IOException
        {
            String key = URLEncoder.encode(_apiKey, StandardCharsets.UTF_8);
            JsonObject account = ok("POST", "account/create?api_key=" + key, new JsonObject()).getAsJsonObject();
            _userId = str(account, "id");
            _password = str(account, "password");
            JsonObject credentials = new JsonObject();
            credentials.addProperty("username", _userId);
            credentials.addProperty("password", _password);
            _token = str(ok("POST", "account/login?api_key=" + key, credentials).getAsJsonObject(), "access_token");
            return _userId;
        }

        /** Creates a ticket lasting duration ms with the sharer's name and a message; returns {id, code, start_time, end_time}. */
        public JsonObject createTicket(long duration, String name, String message) throws IOException
        {
            long now = System.currentTimeMillis();
            JsonArray rows = new JsonArray();
            if (null != name)
            {
                rows.add(row(now, "name", name));
            }
            if (null != message)
            {
                rows.add(row(now, "message", message));
            }
            JsonObject body = new JsonObject();
            body.addProperty("duration", duration);
            body.add("properties", rows);
            return ok("POST", "users/self/create_ticket", body).getAsJsonObject();
        }

        /** Posts positions as users/self/locations: each {time ms, lat, lng}. */
        public void postLocations(double[]... points) throws IOException
        {
            JsonArray list = new JsonArray();
            for (double[] point : points)
            {
                JsonArray item = new JsonArray();
                item.add((long)point[0]);
                item.add(Math.round(point[1] * 1e6));
                item.add(Math.round(point[2] * 1e6));
                list.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("locations", list);
            body.addProperty("events", 0);
            ok("POST", "users/self/locations", body);
        }

        /** Creates an invite of the ticket, sent by the server for the types it sends; returns its code. */
        public String createInvite(String ticketId, String type, String address) throws IOException
        {
            String path = "tickets/" + ticketId + "/create_invite?type=" + type + "&send=" + (SERVER_SEND.contains(type) ? "server" : "client")
                + ((null == address) ? "" : "&address=" + URLEncoder.encode(address, StandardCharsets.UTF_8));
            return str(ok("POST", path, null).getAsJsonObject(), "id");
        }

        /** The "response" of a call answered with "ok"; IllegalStateException otherwise. */
        public JsonElement ok(String method, String path, JsonElement body) throws IOException
        {
            JsonObject envelope = call(method, path, body);
            if (!"ok".equals(str(envelope, "result")))
            {
                throw new IllegalStateException(method + " " + path + ": " + envelope);
            }
            return envelope.get("response");
        }

        /** The whole answer envelope of a call. */
        public JsonObject call(String method, String path, JsonElement body) throws IOException
        {
            HttpURLConnection connection = (HttpURLConnection)new URL(_baseUrl + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (null != _token)
            {
                connection.setRequestProperty("Authorization", "Bearer " + _token);
            }
            if (null != body)
            {
                byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(data);
                }
            }
            int status = connection.getResponseCode();
            try (InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream())
            {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            finally
            {
                connection.disconnect();
            }
        }
    }
}
