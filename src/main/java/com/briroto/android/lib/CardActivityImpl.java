/*
 * Keeps a card's activity events in a vector sorted by created time, and reports changes through
 * the owning card while started. start and stop set and clear the Briroto handle. Without the
 * handle, or without a card, raise does nothing, so events added before start change the list
 * silently. addEvents merges incoming events by id, and updateLatestSynced and setSynced record
 * sync progress. A new feed starts out needing a fetch.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardEvent;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

/**
 * A card's activity feed, ordered by creation time. Changes are reported on the card activity
 * listener (23) through the owning card: CHANGED (1) when events arrive, SYNCED (2) once synced.
 */
class CardActivityImpl implements GCardActivityPrivate
{
    public CardActivityImpl(GCardPrivate card)
    {
        _card = card;
        _events = new GVector<GCardEvent>();
        _needToFetch = true;
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    @Override
    public void stop()
    {
        _briroto = null;
    }

    @Override public void setCardId(String cardId) { _cardId = cardId; }
    public String getCardId() { return _cardId; }
    @Override public void setFetching(boolean fetching) { _fetching = fetching; }
    @Override public boolean isFetching() { return _fetching; }
    @Override public void setNeedToFetch(boolean needToFetch) { _needToFetch = needToFetch; }
    @Override public boolean needToFetch() { return _needToFetch; }
    @Override public GCardEvent getLatestSynched() { return _latestSynced; }
    public boolean isSynced() { return _synced; }

    public GArray<GCardEvent> getEvents()
    {
        return _events;
    }

    /**
     * New events (by id) are inserted in creation order; known ones are replaced.
     */
    @Override
    public void addEvents(GVector<GCardEvent> events)
    {
        boolean changed = false;
        for (int ii = 0, count = (null == events) ? 0 : events.size(); ii < count; ++ii)
        {
            // Each element must be a CardEventImpl; any other GCardEvent type throws
            // ClassCastException on this cast.
            CardEventImpl event = (CardEventImpl)events.elementAt(ii);
            // A known id replaces the old entry in place and keeps its position, even if its
            // created time differs.
            int existing = indexOf(event.getId());
            if (existing >= 0)
            {
                _events.setElementAt(event, existing);
            }
            else
            {
                int at = _events.size();
                // Walks back past entries created later, so the new event lands after any with an
                // equal time; e.g. times [10, 30] and a new 20 give at = 1 and the list [10, 20,
                // 30].
                while ((at > 0) && (((CardEventImpl)_events.elementAt(at - 1)).getCreatedTime() > event.getCreatedTime()))
                {
                    --at;
                }
                _events.insertElementAt(event, at);
            }
            // Any incoming event, new or replacing, counts as a change, so CHANGED fires once per
            // call with a non-empty vector.
            changed = true;
        }
        if (changed)
        {
            raise(1);
        }
    }

    private int indexOf(String id)
    {
        // A null id matches nothing and returns -1, so events without ids are always inserted as
        // new.
        for (int ii = 0, count = _events.size(); (null != id) && (ii < count); ++ii)
        {
            if (id.equals(((CardEventImpl)_events.elementAt(ii)).getId()))
            {
                return ii;
            }
        }
        return -1;
    }

    @Override
    public void clearEvents()
    {
        // Clearing an already empty list raises nothing and leaves the latest synced event as it
        // is.
        if (_events.size() > 0)
        {
            _events.removeAllElements();
            _latestSynced = null;
            raise(1);
        }
    }

    /**
     * The newest event becomes the last one known to be synced.
     */
    @Override
    public void updateLatestSynced()
    {
        int count = _events.size();
        // Relies on the created-time order kept by addEvents; an empty list clears the mark.
        _latestSynced = (count > 0) ? _events.elementAt(count - 1) : null;
    }

    @Override
    public void setSynced(boolean synced)
    {
        boolean was = _synced;
        _synced = synced;
        // Only a change from false to true raises SYNCED; repeated true calls and resets to false
        // stay silent.
        if (synced && !was)
        {
            raise(2);
        }
    }

    private void raise(int events)
    {
        if ((null != _briroto) && (null != _card))
        {
            _card.eventsOccurred(_briroto, 23, events, this);
        }
    }

    private GCardPrivate _card;
    private GBrirotoPrivate _briroto;
    private String _cardId;
    private boolean _fetching;
    private boolean _needToFetch;
    private boolean _synced;
    private GVector<GCardEvent> _events;
    private GCardEvent _latestSynced;
}
