/*
 * Keeps a customer's pickup in step with the server and exposes actions on it. Once start() has
 * run and an invite code or foreign id is set, a Poller fetches the pickup every 15 seconds, and
 * FetchCallback hands the reply to applyPickupData. The action methods (arrived, hold, ETA,
 * arrival data, feedback) each post one request, and the matching callback updates the cached
 * pickup and fires an event. All events leave through a CommonSink as type 30, with the event code
 * in the count slot. ChatListener and syncChatChannels tie the pickup's chat room to the chat
 * manager and to a persisted list of room ids.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChatManager;
import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GChatRoom;
import com.briroto.android.api.GCustomerPickup;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.BaseRequest.RequestListener;

import java.util.Enumeration;

/* package */ class CustomerPickupManager implements GCustomerPickupManagerPrivate
{
    /**
     * Runs the fetch now and then again every POLLING_TIME ms on the briroto handler. The chain
     * ends when _briroto is null.
     */
    private static class Poller implements Runnable
    {
        @Override
        public void run()
        {
            if(null == _briroto)
            {
                return;
            }

            // fetchPickup does its own started and identifier checks, so a poll on a stopped
            // manager sends nothing. The next poll is scheduled whatever the request's outcome,
            // because the reply arrives later through FetchCallback.
            fetchPickupFor(_briroto);
            scheduleNext();
        }

        /**
         * The first fetch happens synchronously on the caller's thread. If briroto is null (the
         * manager was never started), run() returns at once and nothing is ever posted.
         */
        public void start(final GBrirotoPrivate briroto)
        {
            _briroto = briroto;
            run();
        }

        public void cancel()
        {
            if (null != _briroto)
            {
                // This must remove the same runnable that postDelayed queued. Clearing _briroto
                // afterwards also stops a run that is already executing from posting again.
                _briroto.getHandler().cancel(Helpers.<Poller>wrapThis(this));
                _briroto = null;
            }
        }

        /**
         * Goes through the briroto's manager accessor rather than a held reference, so the poll
         * reaches whatever manager that briroto currently returns.
         */
        public static void fetchPickupFor(final GBrirotoPrivate briroto)
        {
            briroto.getCustomerPickupManagerPrivate().fetchPickup();
        }

        private void scheduleNext()
        {
            if (null != _briroto)
            {
                _briroto.getHandler().postDelayed(Helpers.<Poller>wrapThis(this), POLLING_TIME);
            }
        }

        //  Data
        private GBrirotoPrivate _briroto;
    }

    /**
     * Success replaces or keeps the cached pickup through applyPickupData.
     */
    private static class FetchCallback implements RequestListener
    {
        public FetchCallback(final CustomerPickupManager parent)
        {
            _manager = parent;
        }

        @Override
        public void requestSucceeded(final BaseRequest request, final GPrimitive data, final GPrimitive errors)
        {
            _manager.applyPickupData(data);
        }

        /**
         * A failed fetch fires no event and changes no state. Polling carries on, so the next
         * cycle simply tries again.
         */
        @Override
        public void requestFailed(final BaseRequest request, final String error)
        {
        }

        private CustomerPickupManager _manager;
    }

    /**
     * On success the local pickup is moved to the arrived phase without waiting for the next poll.
     * Failure only fires an event.
     */
    private static class ArrivedCallback implements RequestListener
    {
        public ArrivedCallback(final CustomerPickupManager parent)
        {
            _manager = parent;
        }

        @Override
        public void requestSucceeded(final BaseRequest request, final GPrimitive data, final GPrimitive errors)
        {
            _manager.notifyArrived();
        }

        @Override
        public void requestFailed(final BaseRequest request, final String error)
        {
            _manager.fireEvent(8);
        }

        private CustomerPickupManager _manager;
    }

    private static class HoldCallback implements RequestListener
    {
        public HoldCallback(final CustomerPickupManager parent)
        {
            _manager = parent;
        }

        @Override
        public void requestSucceeded(final BaseRequest request, final GPrimitive data, final GPrimitive errors)
        {
            _manager.applyHold();
        }

        @Override
        public void requestFailed(final BaseRequest request, final String error)
        {
            _manager.fireEvent(1024);
        }

        private CustomerPickupManager _manager;
    }

    /**
     * _eta holds the value already rounded to whole minutes by setManualETA, so the cached pickup
     * gets the same number that was sent.
     */
    private static class ManualEtaCallback implements RequestListener
    {
        public ManualEtaCallback(final CustomerPickupManager parent, final long eta)
        {
            _manager = parent;
            _eta = eta;
        }

        @Override
        public void requestSucceeded(final BaseRequest request, final GPrimitive data, final GPrimitive errors)
        {
            _manager.applyManualEta(_eta);
        }

        @Override
        public void requestFailed(final BaseRequest request, final String error)
        {
            _manager.fireEvent(2);
        }

        private long _eta;
        private CustomerPickupManager _manager;
    }

    /**
     * Keeps the exact object that was sent, so that on success the cached pickup stores what the
     * server accepted.
     */
    private static class ArrivalDataCallback implements RequestListener
    {
        public ArrivalDataCallback(final CustomerPickupManager parent, final GPickupArrivalData arrivalData)
        {
            _manager = parent;
            _arrivalData = arrivalData;
        }

        @Override
        public void requestSucceeded(final BaseRequest request, final GPrimitive data, final GPrimitive errors)
        {
            _manager.applyArrivalData(_arrivalData);
        }

        @Override
        public void requestFailed(final BaseRequest request, final String error)
        {
            _manager.fireEvent(32);
        }

        private GPickupArrivalData _arrivalData;
        private CustomerPickupManager _manager;
    }

    /**
     * Feedback changes no local pickup state. Success and failure each fire their own event code.
     */
    private static class FeedbackCallback implements RequestListener
    {
        public FeedbackCallback(final CustomerPickupManager parent)
        {
            _manager = parent;
        }

        @Override
        public void requestSucceeded(final BaseRequest request, final GPrimitive data, final GPrimitive errors)
        {
            _manager.fireEvent(2048);
        }

        @Override
        public void requestFailed(final BaseRequest request, final String error)
        {
            _manager.fireEvent(4096);
        }

        private CustomerPickupManager _manager;
    }

    // Listens to the chat manager and forwards new messages of the current pickup's chat room
    private static class ChatListener implements GEventListener
    {
        /**
         * Registers only if the briroto has a chat manager at construction time. With none, this
         * listener never receives chat events.
         */
        public ChatListener(final GBrirotoPrivate briroto)
        {
            _briroto = briroto;
            GEventSink chatManagerSink = briroto.getChatManager();

            if (null != chatManagerSink)
            {
                chatManagerSink.addListener(createListener());
            }
        }

        protected GEventListener createListener()
        {
            return Helpers.<GEventListener>wrapThis(this);
        }

        @Override
        public void eventsOccurred(final GBriroto briroto, final int type, final int count, final Object source)
        {
            if (31 == type && 0 != (0x15 & count))
            {
                // getting a notification for a new chat message
                String chatRoomId = (String) source;

                // The manager is looked up through the briroto on every event, not held here.
                GCustomerPickupManagerPrivate customerPickupManager = _briroto.getCustomerPickupManagerPrivate();

                GCustomerPickup currentPickup = customerPickupManager.getCurrentPickup();

                // If there is no current pickup, or the room id differs from the pickup's room,
                // the event is dropped. A match fires event 256 on the pickup manager through
                // spreadChatEvent.
                if (null != currentPickup && Helpers.safeEquals(chatRoomId, currentPickup.getChatRoomId()))
                {
                    // the chat is for us
                    // forward the event
                    customerPickupManager.spreadChatEvent();
                }
            }
        }

        /**
         * Unregisters through a fresh createListener() wrapper, the same way the constructor
         * registered.
         */
        public void stop()
        {
            GEventSink chatManagerSink = _briroto.getChatManager();

            if (null != chatManagerSink)
            {
                chatManagerSink.removeListener(createListener());
            }
        }

        private GBrirotoPrivate _briroto;
    }

    /**
     * Nothing is usable until start() supplies the briroto. Before that, every request method
     * returns false.
     */
    public CustomerPickupManager()
    {
    }

    @Override
    public boolean addListener(final GEventListener listener)
    {
        return _eventSink.addListener(listener);
    }

    @Override
    public boolean arrived()
    {
        if (!_started)
        {
            Debug.log(4, "[CustomerPickupManager.arrived] Failed to arrive. CustomerPickupManager not started.");
            return false;
        }

        if (!hasIdentifiers())
        {
            Debug.log(4, "[CustomerPickupManager.arrived] Failed to arrive. No invite code or foreign id set.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.arrived]");

        RequestListener callback = new ArrivedCallback(Helpers.<CustomerPickupManager>wrapThis(this));
        BaseRequest request = new PhaseChangeRequest(callback, BrirotoConstants.CUSTOMER_PICKUP_PHASE_ARRIVED(), _inviteCode, _foreignId);
        _briroto.getServerPost().invokeEndpoint(request, true);

        return true;
    }

    @Override
    public void associateContext(final long key, final Object context)
    {
        _eventSink.associateContext(key, context);
    }

    @Override
    public void clearContext(final long key)
    {
        _eventSink.clearContext(key);
    }

    @Override
    public void deriveContext(final GEventSink other)
    {
        _eventSink.deriveContext(other);
    }

    /**
     * Events are re-emitted through the CommonSink, with this manager passed as the emitting sink.
     */
    @Override
    public void eventsOccurred(final GBriroto briroto, final int type, final int count, final Object source)
    {
        _eventSink.eventsOccurred(Helpers.<CustomerPickupManager>wrapThis(this), briroto, type, count, source);
    }

    /**
     * Returns true once the request has been handed to the server post, not when it succeeds. The
     * result arrives later through FetchCallback.
     */
    @Override
    public boolean fetchPickup()
    {
        if (!_started)
        {
            Debug.log(4, "[CustomerPickupManager.fetchPickup] Failed. CustomerPickupManager not started.");
            return false;
        }

        if (!hasIdentifiers())
        {
            Debug.log(4, "[CustomerPickupManager.fetchPickup] Failed. No invite code or foreign id set.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.fetchPickup]");

        RequestListener listener = new FetchCallback(Helpers.<CustomerPickupManager>wrapThis(this));
        BaseRequest request = new PickupRequest(listener, _inviteCode, _foreignId);

        _briroto.getServerPost().invokeEndpoint(request, true);

        return true;
    }

    @Override
    public GArray<GChatMessage> getChatMessages()
    {
        // The field is read once into a local, so every later check uses the same pickup even if a
        // poll replaces it.
        GCustomerPickup currentPickup = _currentPickup;
        if (null == currentPickup)
        {
            Debug.log(4, "[CustomerPickupManager.getChatMessages] Failed to get messages. No current Pickup");
            return null;
        }

        String chatChannelId = currentPickup.getChatRoomId();

        if (null == chatChannelId)
        {
            Debug.log(4, "[CustomerPickupManager.getChatMessages] Failed to get messages. Current Pickup has no chat channel id");
            return null;
        }

        GChatManager manager = _briroto.getChatManager();
        // Null is returned in three cases: no pickup, no room id, or no room for that id in the
        // chat manager.
        GChatRoom chatChannel = manager.getChatRoom(chatChannelId);

        if (null != chatChannel)
        {
            return chatChannel.getChatMessages();
        }

        return null;
    }

    @Override
    public Object getContext(final long key)
    {
        return _eventSink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _eventSink.getContextKeys();
    }

    @Override
    public GCustomerPickup getCurrentPickup()
    {
        return _currentPickup;
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _eventSink.getListeners();
    }

    @Override
    public boolean hasContext(final long key)
    {
        return _eventSink.hasContext(key);
    }

    /**
     * Works like arrived() but requests the hold phase. HoldCallback applies that phase locally on
     * success.
     */
    @Override
    public boolean holdPickup()
    {
        if (!_started)
        {
            Debug.log(4, "[CustomerPickupManager.holdPickup] Failed to hold. CustomerPickupManager not started.");
            return false;
        }

        if (!hasIdentifiers())
        {
            Debug.log(4, "[CustomerPickupManager.holdPickup] Failed to hold. No invite code or foreign id set.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.holdPickup]");

        RequestListener callback = new HoldCallback(Helpers.<CustomerPickupManager>wrapThis(this));
        BaseRequest request = new PhaseChangeRequest(callback, BrirotoConstants.CUSTOMER_PICKUP_PHASE_HOLD(), _inviteCode, _foreignId);
        _briroto.getServerPost().invokeEndpoint(request, true);

        return true;
    }

    @Override
    public boolean removeListener(final GEventListener listener)
    {
        return _eventSink.removeListener(listener);
    }

    @Override
    public boolean sendArrivalData(final GPickupArrivalData arrivalData)
    {
        if (!_started)
        {
            Debug.log(4, "[CustomerPickupManager.sendArrivalData] Failed to send. CustomerPickupManager not started.");
            return false;
        }

        if (!hasIdentifiers())
        {
            Debug.log(4, "[CustomerPickupManager.sendArrivalData] Failed to send. No invite code or foreign id set.");
            return false;
        }

        // The identifier checks run before the null check, so a null argument on an unstarted
        // manager is logged as "not started".
        if (null == arrivalData)
        {
            Debug.log(4, "[CustomerPickupManager.sendArrivalData] Failed to send. arrivalData is null.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.sendArrivalData]");

        RequestListener callback = new ArrivalDataCallback(Helpers.<CustomerPickupManager>wrapThis(this), arrivalData);
        BaseRequest request = new PickupArrivalEndpoint(callback, _inviteCode, _foreignId, arrivalData);
        _briroto.getServerPost().invokeEndpoint(request, true);

        return true;
    }

    @Override
    public boolean sendChatMessage(final String message)
    {
        GCustomerPickup currentPickup = _currentPickup;
        if (null == currentPickup)
        {
            Debug.log(4, "[CustomerPickupManager.sendChatMessage] Failed to send. No current Pickup");
            return false;
        }

        String chatChannelId = currentPickup.getChatRoomId();

        if (null == chatChannelId)
        {
            Debug.log(4, "[CustomerPickupManager.sendChatMessage] Failed to send. Current Pickup has no chat channel id");
            return false;
        }

        // Sending is allowed in the completed phase and in any phase the pickup lists as
        // chat-enabled. The method returns true once the chat manager is given the message, with
        // no confirmation of delivery.
        if (!canSendChat(_currentPickup))
        {
            Debug.log(4, "[CustomerPickupManager.sendChatMessage] Failed to send. Sending is not allowed in the current phase");
            return false;
        }

        GChatManager manager = _briroto.getChatManager();
        manager.sendMessage(message, chatChannelId);
        return true;
    }

    /**
     * stars, comment and canContact are passed to the request unchanged, with no range check here.
     */
    @Override
    public boolean sendFeedback(final int stars, final String comment, final boolean canContact)
    {
        if (!_started)
        {
            Debug.log(4, "[CustomerPickupManager.sendFeedback] Failed to send. CustomerPickupManager not started.");
            return false;
        }

        if (!hasIdentifiers())
        {
            Debug.log(4, "[CustomerPickupManager.sendFeedback] Failed to send. No invite code or foreign id set.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.sendFeedback]");

        RequestListener callback = new FeedbackCallback(Helpers.<CustomerPickupManager>wrapThis(this));
        BaseRequest request = new PickupFeedbackRequest(callback, _inviteCode, _foreignId, stars, comment, canContact);
        _briroto.getServerPost().invokeEndpoint(request, true);

        return true;
    }

    /**
     * Turning this on with no identifiers set stops polling instead, because setPolling requires
     * an identifier.
     */
    @Override
    public void setActive(final boolean isActive)
    {
        setPolling(isActive);
    }

    /**
     * Nothing happens when the id is unchanged. Two nulls count as equal under safeEquals.
     */
    @Override
    public void setForeignId(final String foreignId)
    {
        if (!Helpers.safeEquals(foreignId, _foreignId))
        {
            // Clearing the cached pickup means the next successful fetch counts as a first load
            // and fires 192, not 64.
            _currentPickup = null;
            _foreignId = foreignId;

            // Restarts polling with an immediate fetch. If both identifiers are now empty, polling
            // stops instead.
            setPolling(true);
        }
    }

    @Override
    public void setInviteCode(final String inviteCode)
    {
        if (!Helpers.safeEquals(inviteCode, _inviteCode))
        {
            _currentPickup = null;
            _inviteCode = inviteCode;

            setPolling(true);
        }
    }

    /**
     * Example of the rounding: msDiff 90000 gives (90000 + 59999) / 60000 = 2 minutes, and msDiff
     * 60000 gives 1. With 0 or a negative value such as -90000, integer division truncates toward
     * zero: -30001 / 60000 = 0.
     */
    @Override
    public boolean setManualETA(final long msDiff)
    {
        if (!_started)
        {
            Debug.log(4, "[CustomerPickupManager.setManualETA] Failed to set ETA. CustomerPickupManager not started.");
            return false;
        }

        if (!hasIdentifiers())
        {
            Debug.log(4, "[CustomerPickupManager.setManualETA] Failed to set ETA. No invite code or foreign id set.");
            return false;
        }

        Debug.log(2, "[CustomerPickupManager.setManualETA]");

        // round up to whole minutes
        long minutesDiff = (msDiff + msToMin1 - 1) / msToMin1;

        RequestListener callback = new ManualEtaCallback(Helpers.<CustomerPickupManager>wrapThis(this), minutesDiff);
        BaseRequest request = new ManualEtaRequest(callback, _inviteCode, _foreignId, minutesDiff);
        _briroto.getServerPost().invokeEndpoint(request, true);

        return true;
    }

    /**
     * Called by ChatListener when a message arrives for the current pickup's room.
     */
    @Override
    public void spreadChatEvent()
    {
        fireEvent(256);
    }

    /**
     * The cast throws ClassCastException for any GBriroto that is not a GBrirotoPrivate. start()
     * does not begin polling; setActive or an identifier setter does.
     */
    @Override
    public void start(final GBriroto briroto)
    {
        GBrirotoPrivate brirotoPriv = (GBrirotoPrivate) briroto;
        _briroto = brirotoPriv;

        _chatStore.open(brirotoPriv.getContextHolder(), _briroto.getPrefix(), null, Helpers.staticString("pickup_chat_ids"));
        // _chatRoomIds must be loaded before any fetch reply reaches syncChatChannels, which reads
        // and rewrites it.
        _chatRoomIds = load();

        _started = true;
        // _started is set before the listener exists, so chat events arriving right after
        // registration already find a started manager.
        _chatListener = new ChatListener(_briroto);
    }

    /**
     * Teardown order: polling stops before _briroto is cleared, because the poller posts on its
     * handler.
     */
    @Override
    public void stop()
    {
        if (null != _poller)
        {
            _poller.cancel();
            _poller = null;
        }

        if (null != _chatListener)
        {
            _chatListener.stop();
            _chatListener = null;
        }

        // _currentPickup and the identifiers are kept, so getCurrentPickup still returns the last
        // pickup after stop().
        _chatStore.stop();

        // A pending fetch reply is ignored from here on, because applyPickupData checks _started.
        _started = false;
        // _briroto becomes null, and after that any late request callback fires events with a null
        // briroto.
        _briroto = null;
    }

    /**
     * The event fires even without a cached pickup, and then carries a null source.
     */
    private void notifyArrived()
    {
        if (null != _currentPickup)
        {
            ((GCustomerPickupPrivate) _currentPickup).setPhase(BrirotoConstants.CUSTOMER_PICKUP_PHASE_ARRIVED());
        }

        fireEvent(68);
    }

    /**
     * The event fires even with no cached pickup, and then carries a null source.
     */
    private void applyArrivalData(final GPickupArrivalData arrivalData)
    {
        if (null != _currentPickup)
        {
            ((GCustomerPickupPrivate) _currentPickup).setCustomerArrivalData(arrivalData);
        }

        fireEvent(80);
    }

    /**
     * The phase is set locally right after the server accepts it, so listeners see the hold before
     * the next poll confirms it.
     */
    private void applyHold()
    {
        if (null != _currentPickup)
        {
            ((GCustomerPickupPrivate) _currentPickup).setPhase(BrirotoConstants.CUSTOMER_PICKUP_PHASE_HOLD());
        }

        fireEvent(576);
    }

    /**
     * eta is in whole minutes, not milliseconds.
     */
    private void applyManualEta(final long eta)
    {
        if (null != _currentPickup)
        {
            ((GCustomerPickupPrivate) _currentPickup).setManualEta(eta);
        }

        fireEvent(65);
    }

    /**
     * Replies that come in after stop() are dropped here.
     */
    private void applyPickupData(final GPrimitive pickupData)
    {
        if (!_started)
        {
            return;
        }

        // The reply is always parsed into a new pickup. It is kept only if it is the first one or
        // differs from the cached one under isEqual, so identical poll results fire nothing.
        GCustomerPickupPrivate newPickup = new PickupImpl(pickupData);

        if (null == _currentPickup)
        {
            _currentPickup = newPickup;

            // Chat rooms are synced before the event, so listeners reacting to it already find the
            // room registered.
            syncChatChannels();
            fireEvent(192);
        }
        else if (!newPickup.isEqual(_currentPickup))
        {
            // A changed pickup fires 64, while a first load fires 192, so listeners can tell the
            // two apart.
            _currentPickup = newPickup;

            syncChatChannels();
            fireEvent(64);
        }
    }

    /**
     * Either identifier is enough. An invite code with a null foreign id still counts.
     */
    private boolean hasIdentifiers()
    {
        return !Helpers.isEmpty(_inviteCode) || !Helpers.isEmpty(_foreignId);
    }

    /**
     * The enabled phases come from the cached pickup, while the phase comes from the argument.
     * Every caller here passes _currentPickup for both.
     */
    private boolean canSendChat(final GCustomerPickup pickup)
    {
        Iterable<String> enabledPhases = _currentPickup.getChatEnabledPhases();
        String currentPhase = pickup.getPhase();

        // Completed always allows chat, whatever the enabled list holds. With an empty list, any
        // other phase returns false.
        if (Helpers.safeEquals(BrirotoConstants.CUSTOMER_PICKUP_PHASE_COMPLETED(), currentPhase))
        {
            return true;
        }

        for (String phase : enabledPhases)
        {
            if (Helpers.safeEquals(phase, currentPhase))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Every manager event uses type 30 and puts its code where the count normally goes. The
     * current pickup, possibly null, is the source.
     */
    private void fireEvent(final int type)
    {
        eventsOccurred(_briroto, 30, type, _currentPickup);
    }

    /**
     * Any existing poller is cancelled before a new one starts, so at most one poll chain runs at
     * a time.
     */
    private void setPolling(final boolean isPolling)
    {
        if (isPolling && hasIdentifiers())
        {
            if (null != _poller)
            {
                _poller.cancel();
            }
            // A fresh instance is used because cancel() leaves a Poller with no briroto, and run()
            // then returns at once.
            _poller = new Poller();
            // start() fetches at once and then posts itself every POLLING_TIME ms until cancel()
            // clears _briroto.
            _poller.start(_briroto);
        }
        else
        {
            // _poller is null whenever no poll chain is running, and stop() depends on that.
            if (null != _poller)
            {
                _poller.cancel();
                _poller = null;
            }
        }
    }

    /**
     * Keeps the chat manager and the persisted room id list in line with the current pickup's chat
     * room. The list is written back only if something changed. It needs start() to have run,
     * since _briroto and _chatRoomIds are set there.
     */
    private void syncChatChannels()
    {
        // connect to the chat channel of the Pickup
        GChatManager chatManager = _briroto.getChatManager();

        // Only a change triggers a write to the store. Otherwise every poll that alters the pickup
        // would save the list again.
        boolean changed = false;

        // if we have one
        GCustomerPickup pickup = _currentPickup;
        // With no pickup or no room id, nothing is unregistered or saved.
        if (null != pickup)
        {
            String chatChannelId = pickup.getChatRoomId();
            if (null != chatChannelId)
            {
                // unregister from all other channels
                int len = _chatRoomIds.size();

                // Every stored id that differs from the current room is unregistered. Example:
                // stored [A, B] with current room B unregisters A.
                for (int i = 0; i < len; ++i)
                {
                    String roomId = _chatRoomIds.getString(i);
                    if (!Helpers.safeEquals(roomId, chatChannelId))
                    {
                        chatManager.unregisterChannel(roomId);
                        changed = true;
                    }
                }

                // The list is reset only when the current room is newly registered. If the room
                // already exists, the other ids stay stored and are unregistered again on later
                // syncs.
                if (null == chatManager.getChatRoom(chatChannelId) && canSendChat(_currentPickup))
                {
                    // Resets the list to an empty array, so after the put it holds only the
                    // current room id. In the example the stored list becomes [B].
                    _chatRoomIds.setArray();

                    chatManager.registerChannel(chatChannelId);
                    _chatRoomIds.put(chatChannelId);
                    changed = true;
                }
            }
        }

        if (changed)
        {
            save();
        }
    }

    /**
     * If nothing has been stored yet, a fresh primitive is used. It becomes the list that
     * syncChatChannels resets before its first put.
     */
    private GPrimitive load()
    {
        GPrimitive ids = _chatStore.load();
        if (null == ids)
        {
            ids = new Primitive(1);
        }

        return ids;
    }

    /**
     * Writes the whole id list to the store opened in start().
     */
    private void save()
    {
        _chatStore.save(_chatRoomIds);
    }

    //  Data
    private String _inviteCode;
    /**
     * Together with _inviteCode, this identifies the pickup in every request. Changing either one
     * drops the cached pickup.
     */
    private String _foreignId;
    /**
     * Replaced only by applyPickupData and cleared only by the identifier setters. The action
     * callbacks mutate it in place.
     */
    private GCustomerPickup _currentPickup;
    private Poller _poller;
    private CommonSink _eventSink = new CommonSink(Helpers.staticString("CustomerPickupManager"));
    /**
     * Gates every server request and the handling of fetch replies.
     */
    private boolean _started;
    /**
     * Set in start() and cleared in stop(). Between those calls it may be null, and event firing
     * passes that null on.
     */
    private GBrirotoPrivate _briroto;

    private ConfigStorage _chatStore = new ConfigStorage();
    /**
     * The persisted ids of chat rooms this manager has registered. After a sync that registers a
     * room, it holds only the current pickup's room.
     */
    private GPrimitive _chatRoomIds;

    // Listens to chat events while started and forwards new messages of the current pickup's chat room
    private ChatListener _chatListener;

    private static final int POLLING_TIME = 15 * 1000; // 15 seconds

    private static final long msToMin1 = 60 * 1000; // 1 min in milliseconds
}
