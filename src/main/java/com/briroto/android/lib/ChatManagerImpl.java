/*
 * Keeps the chat rooms the app has registered, fills them from server fetches and from a Pusher
 * push connection, and reports results as events through a shared sink. start must run first: it
 * stores the Briroto instance, creates the push wrapper, opens storage and loads saved read
 * positions. registerChannel connects, creates an empty room, fetches its history and subscribes.
 * Pushed messages then arrive through spreadMessageReceived. sendMessage records one pending
 * message per room, so the pushed echo of that message is ignored and the server response adds it
 * instead. Read positions live in a map keyed by room id and are written to storage whenever a
 * room is marked read.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GChatRoom;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPredefinedMessage;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GPusherListener;
import com.briroto.android.hal.GPusherWrapper;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Manager-class for fetching chat rooms.
 */
class ChatManagerImpl implements GChatManagerPrivate {
    /**
     * Set by start. Server calls and fireEvent read it, so nothing else may run before start.
     */
    private GBrirotoPrivate briroto;
    /**
     * Listener and context bookkeeping is delegated to this sink. eventsOccurred forwards through
     * it with this manager as the source.
     */
    private CommonSink sink = new CommonSink(Helpers.staticString("ChatManager"));
    /**
     * Rooms keyed by room id. registerChannel adds an empty room, onRoomFetched adds or merges,
     * and unregisterChannel removes.
     */
    private GHashtable<String, GChatRoom> rooms = new GHashtable<String, GChatRoom>();
    /**
     * Holds at most one message per room that is waiting for its send response. A second send to
     * the same room before the first returns replaces the entry, so only the newer message is
     * matched against pushed echoes.
     */
    private GHashtable<String, GChatMessage> pendingMessages = new GHashtable<String, GChatMessage>();
    /**
     * Last read sequence number per room id. start loads it from storage and setRoomAsRead updates
     * it. onRoomFetched copies a stored value into each newly decoded room.
     */
    private GHashtable<String, Long> readSequenceNumbers = new GHashtable<String, Long>();
    /**
     * Raw server response per org id. It is decoded into predefined message objects only when
     * getPredefinedMessages is called.
     */
    private GHashtable<String, GPrimitive> predefinedMessages = new GHashtable<String, GPrimitive>();
    private GPusherWrapper pusher;
    private boolean synced = false;
    /**
     * Both enterprise and appName are set in start and passed into every SendMessageRequest.
     */
    private boolean enterprise = false;
    private String appName;
    /**
     * Backs the saved read state under the chat_rooms name opened in start.
     */
    private Storage store = new Storage();

    /**
     * Walks the room's messages from newest to oldest, assuming ids ascend, and stops at the first
     * id not greater than the incoming one. Example: local ids 5, 7, 9 with incoming 8: 9 is
     * skipped and 7 < 8 returns false, so 8 gets added. Incoming 7 returns true. An empty room
     * returns false.
     */
    private boolean containsMessage(GChatRoom room, GChatMessage message) {
        long id = message.getId();

        GArray<GChatMessage> localMessages = room.getChatMessages();
        for (int i = localMessages.length() - 1; i >= 0; --i) {
            GChatMessage localMessage = localMessages.at(i);

            // already have it
            if (localMessage.getId() == id) return true;

            // somehow missed it, consume later
            if (localMessage.getId() < id) return false;
        }

        return false;
    }

    private void subscribe(String channelName) {
        pusher.subscribe(channelName);
    }

    /**
     * Returns early when already connected, so registerChannel and unregisterChannel can call it
     * every time. The listener gets a wrapped reference to this manager, so pushed messages reach
     * spreadMessageReceived.
     */
    private void connect() {
        // Already connected
        if (pusher.isConnected()) {
            return;
        }

        String prodKey = Helpers.staticString("PUSHER_PRODUCTION_APP_KEY");
        String devKey = Helpers.staticString("PUSHER_STAGING_APP_KEY");
        // A base URL equal to this one host selects the production key. Any other base URL,
        // including null, selects the staging key.
        boolean isStaging = !Helpers.safeEquals(briroto.getBaseUrl(), Helpers.staticString("s-api.example"));

        String appKey = prodKey;
        if (isStaging) {
            appKey = devKey;
        }

        String pusherCluster = Helpers.staticString("us2");

        pusher.connect(appKey, pusherCluster, new PusherMessageAdapter(Helpers.<ChatManagerImpl>wrapThis(this)));
    }

    private void unsubscribe(String channelName) {
        pusher.unsubscribe(channelName);
    }

    /**
     * API CALLS
     */

    private void onPredefinedMessages(GPrimitive prim, String orgId) {
        // Replaces any earlier response for the org, so the newest fetch wins.
        predefinedMessages.put(orgId, prim);
        fireEvent(32, orgId);
    }

    /**
     * Decodes the response into a fresh room and restores its saved read position. It then merges
     * the room into the registered one, or stores it as new when none is registered, such as after
     * unregisterChannel removed it while the request was pending.
     */
    private void onRoomFetched(GPrimitive prim, String roomId) {
        ChatRoomImpl room = new ChatRoomImpl();
        room.decode(prim);

        // Saved positions are keyed by room id, so this finds one only when the decoded name
        // equals that id.
        Long readSequenceNumber = readSequenceNumbers.get(room.getName());
        if (readSequenceNumber != null) {
            room.setLastReadSequenceNumber(readSequenceNumber.longValue());
        }

        GChatRoomPrivate existing = (GChatRoomPrivate) getChatRoom(roomId);
        if (existing != null) {
            existing.merge(room);
        }
        else {
            rooms.put(roomId, room);
        }

        // Code 4 marks a successful fetch. RoomFetchCallback fires 8 on failure.
        fireEvent(4, roomId);
    }

    /**
     * Routes a send response back. Success decodes and adds the message via onMessageSent; failure
     * fires code 2 with the room id. On failure the room's pending entry stays in pendingMessages
     * until a later send replaces it or a later success removes it.
     */
    private static class SendMessageCallback implements BaseRequest.RequestListener {
        private ChatManagerImpl manager;
        private String roomId;

        public SendMessageCallback(ChatManagerImpl manager, String roomId) {
            this.manager = manager;
            this.roomId = roomId;
        }

        @Override
        public void requestSucceeded(BaseRequest request, GPrimitive json, GPrimitive origJson) {
            manager.onMessageSent(json, roomId);
        }

        @Override
        public void requestFailed(BaseRequest request, String description) {
            manager.fireEvent(2, roomId);
        }
    }

    /**
     * Success stores the org's raw response and fires 32. Failure fires 64 and leaves any cached
     * response untouched.
     */
    private static class PredefinedFetchCallback implements BaseRequest.RequestListener {
        private ChatManagerImpl manager;
        private String orgId;

        public PredefinedFetchCallback(ChatManagerImpl manager, String orgId) {
            this.manager = manager;
            this.orgId = orgId;
        }

        @Override
        public void requestSucceeded(BaseRequest request, GPrimitive json, GPrimitive origJson) {
            manager.onPredefinedMessages(json, orgId);
        }

        @Override
        public void requestFailed(BaseRequest request, String description) {
            manager.fireEvent(64, orgId);
        }
    }

    /**
     * Carries the room id so the response merges into the right room. Failure fires 8.
     */
    private static class RoomFetchCallback implements BaseRequest.RequestListener {
        private ChatManagerImpl manager;
        private String roomId;

        public RoomFetchCallback(ChatManagerImpl manager, String roomId) {
            this.manager = manager;
            this.roomId = roomId;
        }

        @Override
        public void requestSucceeded(BaseRequest request, GPrimitive json, GPrimitive origJson) {
            manager.onRoomFetched(json, roomId);
        }

        @Override
        public void requestFailed(BaseRequest request, String description) {
            manager.fireEvent(8, roomId);
        }
    }

    /**
     * Bridges the push wrapper to the manager. Each pushed message goes through the duplicate and
     * pending checks in spreadMessageReceived.
     */
    private static class PusherMessageAdapter implements GPusherListener {
        private ChatManagerImpl manager;
        public PusherMessageAdapter(ChatManagerImpl manager) {
            this.manager = manager;
        }

        @Override
        public void messageReceived(String roomId, GChatMessage message) {
            manager.spreadMessageReceived(roomId, message);
        }

    }

    /**
     * A pushed message counts as the pending one when its author and contents both match the
     * room's pending message. Ids are not compared, because sendMessage builds the pending message
     * with only contents and author set.
     */
    private boolean isPendingMessage(String roomId, GChatMessage message) {
        GChatMessage pendingMessage = pendingMessages.get(roomId);
        if (pendingMessage == null) return false;

        boolean isPending = Helpers.safeEquals(message.getAuthor(), pendingMessage.getAuthor())
                && Helpers.safeEquals(message.getContents(), pendingMessage.getContents());

        return isPending;
    }

    /**
     * Orders Long values ascending. loadReadState sorts with it so the lowest room ids come first
     * and are the ones trimmed.
     */
    private static class SequenceComparator implements Comparator {
        public int compareSequence(Long object1, Long object2)
        {
            long s1 = object1.longValue();
            long s2 = object2.longValue();
            int ret;

            if (s1 < s2) ret = -1;
            else if (s1 > s2) ret = 1;
            else ret = 0;

            return ret;
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareSequence((Long)object1, (Long)object2);
        }
    }

    /**
     * Adds each stored entry's id and read_sequence_number to readSequenceNumbers. When storage
     * returns nothing, the map is left as it was.
     */
    private void loadReadState() {
        GPrimitive json = store.load();
        if (json == null) {
            return;
        }

        GPrimitive roomsJson = json.get(Helpers.staticString("rooms"));
        if (roomsJson != null) {
            for (int i = 0, size = roomsJson.size(); i < size; ++i) {
                GPrimitive roomJson = roomsJson.get(i);

                String name = roomJson.getString(Helpers.staticString("id"));
                long sequenceNumber = roomJson.getLong(Helpers.staticString("read_sequence_number"));

                readSequenceNumbers.put(name, sequenceNumber);
            }
        }

        // keep only the entries with the highest room ids
        int maxElements = 512;
        // Caps the map at 512 entries. Each key is parsed as a number, the numbers are sorted
        // ascending, and the lowest are dropped. Example: 520 stored rooms gives 520 - 512 = 8
        // removals, the 8 smallest ids.
        if (readSequenceNumbers.size() > maxElements) {
            GVector<Long> roomsToBeRemoved = new GVector<Long>(readSequenceNumbers.size());
            Enumeration<String> enumeration = readSequenceNumbers.keys();
            while (enumeration.hasMoreElements()) {
                String roomId = enumeration.nextElement();
                long roomIdNumber = Helpers.toLong(roomId);
                roomsToBeRemoved.addElement(CoreFactory.createLong(roomIdNumber));
            }
            roomsToBeRemoved.sort(new SequenceComparator());

            for (int i = 0 ; i < roomsToBeRemoved.size() - maxElements; ++i) {
                Long id = roomsToBeRemoved.elementAt(i);
                // Keys are rebuilt from the parsed number, so a removal matches only keys that
                // come back unchanged through toLong and toString.
                String name = Helpers.toString(id.longValue());
                readSequenceNumbers.remove(name);
            }
        }
    }

    /**
     * Writes one entry per room id in readSequenceNumbers. A registered room's live read position
     * is preferred over the map value. The whole stored record is then replaced.
     */
    private void saveReadState() {
        GPrimitive json = new Primitive(2);
        GPrimitive roomsJson = new Primitive(1);
        Enumeration<String> rooms = readSequenceNumbers.keys();
        while (rooms.hasMoreElements()) {
            String name = rooms.nextElement();
            GPrimitive roomJson = new Primitive(2);

            roomJson.put(Helpers.staticString("id"), name);

            GChatRoom chatRoom = this.rooms.get(name);
            if(chatRoom != null){
                roomJson.put(Helpers.staticString("read_sequence_number"), chatRoom.getLastReadSequenceNumber());
            }else{
                Long sequenceNumber = readSequenceNumbers.get(name);
                roomJson.put(Helpers.staticString("read_sequence_number"), sequenceNumber.longValue());
            }

            roomsJson.put(roomJson);
        }
        json.put(Helpers.staticString("rooms"), roomsJson);

        store.save(json);
    }

    /**
     * Received when a message we sent has been posted for a particular chat-channel
     */
    private void onMessageSent(GPrimitive prim, String roomId) {
        // Removed first, so the echo filter stops matching this room once the server has confirmed
        // the send.
        pendingMessages.remove(roomId);

        ChatMessage sentMessage = new ChatMessage();
        sentMessage.decode(prim);

        // A room removed in the meantime gets no message. setRoomAsRead then logs and returns, but
        // event 1 still fires.
        GChatRoomPrivate room = (GChatRoomPrivate) getChatRoom(roomId);
        if (room != null) {
            room.addMessage(sentMessage);
        }

        // Sending counts as reading: the room is marked read and the read state is saved.
        setRoomAsRead(roomId);

        fireEvent(1, roomId);
    }

    /**
     * Every event from this manager uses type 31, with the code and the room or org id as data.
     */
    private void fireEvent(int type, Object data) {
        eventsOccurred(briroto, 31, type, data);
    }

    /**
     * registerChannel passes 0 and setActive passes each room's current sequence number. Results
     * arrive in onRoomFetched through RoomFetchCallback.
     */
    private void fetchMessages(String roomId, long lastSeq) {
        RoomFetchCallback roomCallback = new RoomFetchCallback(Helpers.<ChatManagerImpl>wrapThis(this), roomId);
        ChatFetchRequest chatRequest = new ChatFetchRequest(roomCallback, roomId, lastSeq);
        briroto.getServerPost().invokeEndpoint(chatRequest, true);
    }

    /**
     * CONSTRUCTOR
     */
    public ChatManagerImpl()
    {
    }

    /**
     * EVENTSOURCE METHODS
     */

    @Override
    public boolean addListener(GEventListener listener) {
        return sink.addListener(listener);
    }

    @Override
    public void associateContext(long id, Object context) {
        sink.associateContext(id, context);
    }

    @Override
    public void clearContext(long id) {
        sink.clearContext(id);
    }

    @Override
    public void deriveContext(GEventSink sink) {
        this.sink.deriveContext(sink);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object obj) {
        sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, obj);
    }

    /**
     * A non-empty orgId always triggers a fresh request. The return value only says whether a
     * response was already cached, so a caller can show that through getPredefinedMessages while
     * the refresh runs. An empty orgId logs and returns false without sending anything.
     */
    @Override
    public boolean fetchPredefinedMessages(String orgId) {
        if (Helpers.isEmpty(orgId)) {
            Debug.log(1, Helpers.staticString("ChatManager.fetchPredefinedMessages failed. Empty org id"));
            return false;
        }

        boolean hasCached = predefinedMessages.containsKey(orgId);

        PredefinedFetchCallback chatCallback = new PredefinedFetchCallback(Helpers.<ChatManagerImpl>wrapThis(this), orgId);
        ChatMessagesRequest fetchRequest = new ChatMessagesRequest(chatCallback, orgId);
        briroto.getServerPost().invokeEndpoint(fetchRequest, true);

        return hasCached;
    }

    @Override
    public GChatRoom getChatRoom(String roomId) {
        return (roomId == null) ? null : rooms.get(roomId);
    }

    @Override
    public GArray<GChatRoom> getChatRoomList() {
        // Returns a new vector in the table's enumeration order, so later room changes don't alter
        // it.
        int size = rooms.size();
        GVector<GChatRoom> result = new GVector<GChatRoom>(size);
        Enumeration<String> roomIds = rooms.keys();
        while (roomIds.hasMoreElements()) {
            result.addElement(getChatRoom(roomIds.nextElement()));
        }
        return result;
    }

    @Override
    public Object getContext(long id) {
        return sink.getContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return sink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return sink.getListeners();
    }

    @Override
    public GArray<GPredefinedMessage> getPredefinedMessages(String orgId) {
        // Decodes the cached response on every call, so each call returns new objects. An org
        // without a cached response yields an empty vector.
        GPrimitive prim = predefinedMessages.get(orgId);
        if (prim == null) {
            return new GVector<GPredefinedMessage>();
        }
        
        int size = prim.size();
        GVector<GPredefinedMessage> elements = new GVector<GPredefinedMessage>(size);
        GArray<GPrimitive> array = prim.getArray();
        for (int i = 0; i < size; i++) {
            GPersistable message = new PredefinedMessageData();
            message.decode(array.at(i));
            elements.addElement((GPredefinedMessage)message);
        }

        return elements;
    }

    @Override
    public boolean hasContext(long id) {
        return sink.hasContext(id);
    }

    @Override
    public boolean isConnected(){
        // Reads the push wrapper created in start.
        return pusher.isConnected();
    }

    @Override
    public boolean isSynced() {
        return synced;
    }

    @Override
    public void registerChannel(String channel) {
        // Does nothing for a channel that is already registered, so repeat calls neither refetch
        // nor resubscribe. The empty room is stored before the fetch and subscribe, so responses
        // and pushes have a room to land in.
        GChatRoom room = rooms.get(channel);
        if (room == null) {
            // Just make sure we're connected
            connect();

            // Create room instance
            GChatRoomPrivate baseRoom = new ChatRoomImpl();
            baseRoom.setName(channel);
            rooms.put(channel, baseRoom);

            // fetch existing messages, then subscribe
            fetchMessages(channel, 0);

            subscribe(channel);
        }
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return sink.removeListener(listener);
    }

    @Override
    public void sendMessage(String contents, String roomId) {
        sendMessage(contents, roomId, -1L);
    }

    @Override
    public void setActive(boolean active) {
        // Only activation refetches: each registered room asks for messages after its current
        // sequence number. Passing false does nothing.
        if(active){
            Enumeration<String> roomIds = rooms.keys();
            while (roomIds.hasMoreElements()) {
                String roomId = roomIds.nextElement();
                GChatRoom localRoom = rooms.get(roomId);
                fetchMessages(roomId, localRoom.getSequenceNumber());
            }
        }
    }

    @Override
    public void setRoomAsRead(String roomId) {
        // Empty ids and unregistered rooms only log. Otherwise the room's last read sequence
        // number is recorded under its id and the full read state is saved at once.
        if (Helpers.isEmpty(roomId)) {
            Debug.log(1, Helpers.staticString("ChatManager.setRoomAsRead failed. Empty roomId"));
            return;
        }
        GChatRoomPrivate room = (GChatRoomPrivate)getChatRoom(roomId);
        if (room == null) {
            Debug.log(1, Helpers.staticString("ChatManager.setRoomAsRead failed. Room does not exist"));
            return;
        }

        room.markAsRead();

        // store read state
        readSequenceNumbers.put(roomId, room.getLastReadSequenceNumber());
        saveReadState();
    }

    /**
     * Received when a message has been posted for a particular chat-channel
     */
    @Override
    public void spreadMessageReceived(String roomId, GChatMessage message) {
        // Drops messages for unknown rooms, messages the room already holds, and echoes of the
        // room's own pending send. Any other message is added and code 16 fires.
        GChatRoomPrivate room = (GChatRoomPrivate) getChatRoom(roomId);

        if (room == null) {
            // can't handle events on an unknown room
            return;
        }

        if (containsMessage(room, message)) {
            // already received
            return;
        }

        if (isPendingMessage(roomId, message)) {
            Debug.log(1, Helpers.staticString("ChatManager.pendingMessage received as event before API response"));
            // we have a pending request ; consume in the result, not the event-side
            return;
        }

        room.addMessage(message);

        fireEvent(16, roomId);
    }

    @Override
    public void start(GBrirotoPrivate briroto) {
        this.briroto = briroto;
        // Created here, so isConnected and connect need start to have run first.
        pusher = HalFactory.createPusherWrapper();

        GContextHolder contextHolder = this.briroto.getContextHolder();
        store.open(contextHolder, this.briroto.getPrefix(), null, Helpers.staticString("chat_rooms"));

        enterprise = this.briroto.getConfig().isEnterprise();
        appName = Helpers.urlEncode(Platform.getAppName(contextHolder.getContext()));

        // Runs last, because it reads the storage opened above.
        loadReadState();
    }

    @Override
    public void stop() {
        store.stop();

        // The null check lets stop run even when start never created the wrapper.
        if (pusher != null) {
            pusher.disconnect();
        }
    }

    @Override
    public void unregisterChannel(String channel) {
        // Removes the room if present and leaves its saved read position in readSequenceNumbers.
        // It connects if needed before unsubscribing.
        GChatRoom chatRoom = rooms.get(channel);
        if (chatRoom != null) {
            rooms.remove(channel);
        }
        // Just make sure we're connected
        connect();
        unsubscribe(channel);
    }

    @Override
    public void sendMessage(String contents, String roomId, long code) {
        // The two-argument overload passes -1 as the code. Empty contents, an empty room id or an
        // unregistered room each log and send nothing.
        if (Helpers.isEmpty(contents)) {
            Debug.log(1, Helpers.staticString("ChatManager.sendMessageWithCode failed. Empty message"));
            return;
        }
        if (Helpers.isEmpty(roomId)) {
            Debug.log(1, Helpers.staticString("ChatManager.sendMessageWithCode failed. Empty roomId"));
            return;
        }
        GChatRoom room = getChatRoom(roomId);
        if (room == null) {
            Debug.log(1, Helpers.staticString("ChatManager.sendMessageWithCode failed. Room is not yet registered"));
            return;
        }

        GChatMessagePrivate message = new ChatMessage();
        message.setContents(contents);
        // The current user's nickname becomes the author, which isPendingMessage matches against
        // pushed messages.
        message.setAuthor(briroto.getUserManager().getSelf().getNickname());
        pendingMessages.put(roomId, message);

        SendMessageCallback chatCallback = new SendMessageCallback(Helpers.<ChatManagerImpl>wrapThis(this), roomId);
        SendMessageRequest chatRequest = new SendMessageRequest(chatCallback, message, roomId, appName, enterprise, code);
        briroto.getServerPost().invokeEndpoint(chatRequest, true);
    }
}
