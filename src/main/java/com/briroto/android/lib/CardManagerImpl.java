/*
 * Keeps the list of cards and the table of card types, reconciles the list with the server and
 * raises manager events on listener 21. start opens the stored file, applies any saved types,
 * starts a type sync and requests the card list. The CardsListener answer reaches cardsReceived,
 * which adds, updates and removes cards, then marks the manager synced. Cards added while started
 * are started and announced; stop stops every card, closes storage and drops all listeners. Push
 * notifications lead to a single card refresh, a type sync or a full list request.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardType;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * The user's cards and the card types, synced from the server ("cards", "cards/types") and kept
 * in "cards_v2". Events: CARD_MANAGER_CARD_ADDED/REMOVED (21, 2/4), SYNCED (21, 8),
 * SYNC_FAILED (21, 0x10), CARD_TYPES_UPDATED (21, 0x20).
 */
class CardManagerImpl implements GCardManagerPrivate
{
    /**
     * Base name of the stored file; buildFileName combines it with a prefix, and deleteStored uses
     * the same pair, so it removes the file that start opens.
     */
    private static final String FILE_NAME = "cards_v2";

    private CommonSink _sink = new CommonSink(Helpers.staticString("CardManager"));
    private ConfigStorage _storage = new ConfigStorage();
    private GBrirotoPrivate _briroto;
    private GVector<GCard> _cards = new GVector<GCard>();
    private GHashtable<String, CardType> _types = new GHashtable<String, CardType>();
    /**
     * The last types data saved or loaded; saveCardTypes writes it under the types key.
     */
    private GPrimitive _typesData;
    private boolean _synced;
    private boolean _active;

    public static void deleteStored(GDirectory directory, String prefix)
    {
        // Static, so the file can be removed without a started manager.
        directory.deleteFile(ConfigStorage.buildFileName(prefix, Helpers.staticString(FILE_NAME)));
    }

    @Override
    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        _storage.open(briroto.getContextHolder(), briroto.getPrefix(), null, Helpers.staticString(FILE_NAME));
        // Only a root that holds a types entry is applied, so a missing or empty file goes
        // straight on to the sync.
        GPrimitive root = _storage.load();
        if ((null != root) && (null != root.get(Helpers.staticString("types"))))
        {
            _typesData = root.get(Helpers.staticString("types"));
            new CardTypeSync(briroto).updateCardTypes(_typesData);
        }
        new CardTypeSync(briroto).start();
        refreshCards();
    }

    @Override
    public void stop()
    {
        // A manager that was never started, or is already stopped, returns at once.
        if (null == _briroto)
        {
            return;
        }
        for (GCard card : _cards)
        {
            ((GCardPrivate)card).stop();
        }
        // Cards are dropped after each is stopped, with no REMOVED events; the next start requests
        // the list from the server again.
        _cards.removeAllElements();
        _storage.stop();
        // All listeners are dropped, so they must be added again after a new start.
        _sink.removeAllListeners();
        _briroto = null;
    }

    @Override
    public boolean isStarted()
    {
        return null != _briroto;
    }

    @Override
    public void setActive(boolean active)
    {
        _active = active;
        // Becoming active refreshes only when started and when the config allows card refresh;
        // going inactive only stores the flag.
        if (active && (null != _briroto) && _briroto.getConfigPrivate().isCardRefreshEnabled())
        {
            refreshCards();
        }
    }

    @Override
    public GArray<GCard> getCards()
    {
        return _cards;
    }

    @Override
    public GCard findCardByCardId(String cardId)
    {
        // Empty or null ids never match, so a card without an id can't be found this way.
        if (Helpers.isEmpty(cardId))
        {
            return null;
        }
        for (GCard card : _cards)
        {
            if (cardId.equals(card.getId()))
            {
                return card;
            }
        }
        return null;
    }

    /**
     * Known type, or a new empty entry for a new id so a sync can fill it in.
     */
    @Override
    public GCardType findCardTypeById(String typeId)
    {
        if (Helpers.isEmpty(typeId))
        {
            return null;
        }
        CardType type = _types.get(typeId);
        if (null == type)
        {
            // For a non-empty id the lookup therefore never returns null, and every id asked for
            // stays in the table.
            type = new CardType();
            type.setId(typeId);
            _types.put(typeId, type);
        }
        return type;
    }

    @Override
    public boolean anyActiveTracked()
    {
        for (GCard card : _cards)
        {
            // Returns true as soon as any member of any card holds a card ticket whose ticket is
            // active; cards with no members add nothing.
            for (GCardMember member : card.getMembers())
            {
                if ((null != member.getTicket()) && (null != member.getTicket().getTicket())
                    && member.getTicket().getTicket().isActive())
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean addCard(GCardPrivate card)
    {
        // Returns false for null or for a card already listed, so the list holds each card once.
        if ((null == card) || _cards.contains(card))
        {
            return false;
        }
        _cards.addElement(card);
        if (null != _briroto)
        {
            card.start(_briroto);
            // ADDED (2) goes out only while started; a card added while stopped is listed but
            // neither started nor announced.
            eventsOccurred(_briroto, 21, 2, card);
        }
        return true;
    }

    @Override
    public boolean removeCard(GCardPrivate card)
    {
        if (!_cards.removeElement(card))
        {
            return false;
        }
        if (null != _briroto)
        {
            // REMOVED (4) is raised before the card is stopped, so listeners still see a started
            // card.
            eventsOccurred(_briroto, 21, 4, card);
        }
        card.stop();
        return true;
    }

    @Override
    public void setSynced(boolean synced)
    {
        // Only the first change to true raises SYNCED (8); later successful lists stay silent
        // until setSynced(false) runs.
        boolean first = synced && !_synced;
        _synced = synced;
        if (first && (null != _briroto))
        {
            eventsOccurred(_briroto, 21, 8, null);
        }
    }

    public boolean isSynced()
    {
        return _synced;
    }

    /**
     * A card push: refreshes the named card, or the list when it is unknown.
     */
    @Override
    public void handleCardNotification(GPrimitive data)
    {
        // A missing payload or card_id becomes null; findCardByCardId treats that as unknown, so
        // the whole list is refreshed.
        String cardId = (null == data) ? null : data.getString(Helpers.staticString("card_id"));
        GCardPrivate card = (GCardPrivate)findCardByCardId(cardId);
        if (null == card)
        {
            refreshCards();
        }
        else
        {
            card.refresh();
        }
    }

    @Override
    public void handleCardTypesNotification()
    {
        if (null != _briroto)
        {
            new CardTypeSync(_briroto).start();
        }
    }

    @Override
    public void handleCardsFeedNotification(GPrimitive data)
    {
        // The payload is not read; every feed push requests the full list.
        refreshCards();
    }

    @Override
    public void saveCardTypes(GPrimitive data)
    {
        _typesData = data;
        // Saving replaces the whole stored root with just the types entry.
        GPrimitive root = new Primitive(2);
        root.put(Helpers.staticString("types"), data);
        _storage.save(root);
        if (null != _briroto)
        {
            // Raised on every save, even when the data is unchanged.
            eventsOccurred(_briroto, 21, 0x20, null);
        }
    }

    /**
     * A card invite code: a card is created for it and joined.
     */
    @Override
    public void decodeInvite(GEventSink eventSink, String cardId, int type, GInvite value)
    {
        if (null == _briroto)
        {
            return;
        }
        GCardPrivate card = LibFactory.createCard();
        // The cardId argument becomes the new card's invite code; the card is given no id here.
        card.setInviteCode(cardId);
        GCardInvitePrivate invite = LibFactory.createCardInvite();
        // The card is listed and announced before the join starts, and the caller's sink then gets
        // an event with the card as its param.
        addCard(card);
        new CardInviteJoin(_briroto, card, invite).start();
        eventSink.eventsOccurred(_briroto, 2, 1, card);
    }

    private void refreshCards()
    {
        if (null == _briroto)
        {
            return;
        }
        _briroto.getServerPost().invokeEndpoint(new CardsRequest(new CardsListener(this)), true);
    }

    /**
     * The server list replaces the local one: cards are matched by id, missing ones removed.
     */
    void cardsReceived(GPrimitive list)
    {
        if (null == _briroto)
        {
            return;
        }
        // Collects every card named in the server list, so the sweep below can tell which local
        // cards are gone.
        GVector<GCard> seen = new GVector<GCard>();
        int count = (null == list) ? 0 : list.size();
        for (int i = 0; i < count; ++i)
        {
            GPrimitive json = list.get(i);
            // Each element must be non-null; its id decides whether an existing card is updated or
            // a new one is made.
            String id = json.getString(Helpers.staticString("id"));
            GCardPrivate card = (GCardPrivate)findCardByCardId(id);
            boolean isNew = (null == card);
            if (isNew)
            {
                card = LibFactory.createCard();
                card.setId(id);
            }
            card.setTypeId(json.getString(Helpers.staticString("type_id")));
            // For an existing started card, setName raises NAME_UPDATED only if the server name
            // differs.
            card.setName(json.getString(Helpers.staticString("name")));
            card.setCreatedTime(json.getLong(Helpers.staticString("created_time")));
            card.setLastModifiedTime(json.getLong(Helpers.staticString("last_modified_time")));
            CardRefresh.applyMembers(card, json.get(Helpers.staticString("members")));
            // New cards are added after their fields and members are filled in, so ADDED listeners
            // see a complete card.
            if (isNew)
            {
                addCard(card);
            }
            seen.addElement(card);
        }
        // Walks backward so that a removal doesn't shift the entries still to be visited; e.g.
        // with local [A, B, C] and server [A, C], index 1 removes B.
        for (int i = _cards.size() - 1; i >= 0; --i)
        {
            GCard card = _cards.elementAt(i);
            if (!seen.contains(card))
            {
                removeCard((GCardPrivate)card);
            }
        }
        // Runs even for an empty or null list, after which every local card has been removed.
        setSynced(true);
    }

    void cardsFailed()
    {
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 21, 0x10, null);
        }
    }

    /**
     * Passes request callbacks on to the manager; the meta data is not used.
     */
    private static class CardsListener implements BaseRequest.RequestListener
    {
        private CardManagerImpl _manager;

        CardsListener(CardManagerImpl manager)
        {
            _manager = manager;
        }

        @Override
        public void requestSucceeded(BaseRequest request, GPrimitive data, GPrimitive meta)
        {
            _manager.cardsReceived(data);
        }

        @Override
        public void requestFailed(BaseRequest request, String error)
        {
            _manager.cardsFailed();
        }
    }

    /**
     * A card type as the server describes it.
     */
    private static class CardType implements GCardTypePrivate
    {
        private String _id;
        private String _name;
        private String _category;
        private String _description;
        /**
         * Filled through the private interface; notifications accumulate until clearNotifications
         * runs.
         */
        private GVector<GPrimitive> _notifications = new GVector<GPrimitive>();

        public String getId() { return _id; }
        public String getName() { return _name; }
        public String getCategory() { return _category; }
        public String getDescription() { return _description; }
        public GArray<GPrimitive> getNotifications() { return _notifications; }

        @Override public void setId(String id) { _id = id; }
        @Override public void setName(String name) { _name = name; }
        @Override public void setCategory(String category) { _category = category; }
        @Override public void setDescription(String description) { _description = description; }
        @Override public void addNotification(GPrimitive primitive) { _notifications.addElement(primitive); }
        @Override public void clearNotifications() { _notifications.removeAllElements(); }
    }

    // GEventSink, through the sink
    public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    public Object getContext(long key) { return _sink.getContext(key); }
    public boolean hasContext(long key) { return _sink.hasContext(key); }
    public void clearContext(long key) { _sink.clearContext(key); }
    public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    public void deriveContext(GEventSink source) { _sink.deriveContext(source); }
    public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
    {
        // Manager events go out with this manager as the source.
        _sink.eventsOccurred((GEventSink)Helpers.wrapThis(this), briroto, type, code, param);
    }
}
