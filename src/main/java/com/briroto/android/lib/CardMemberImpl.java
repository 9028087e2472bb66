package com.briroto.android.lib;

import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardMemberState;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Implementation of the GCardMember interface.
 */

class CardMemberImpl implements GCardMemberPrivate
{
    /**
     * Constructor
     */
    public CardMemberImpl()
    {
        // The sink carries listeners and context data for this member.
        _sink = new CommonSink(Helpers.staticString("CardMember"));
        _state = new CardMemberStateImpl();
        _deleting = false;
    }

    /**
     * Helper function to fetch a card's request ticket information if needed.
     */
    private void fetchRequestIfNeeded()
    {
        // No need to fetch data if it's our own ticket, or we've already got it.
        if((isSelf()) ||
           (null == _request) ||
           (null != _request.getTicket()))
        {
            // Our own ticket is never fetched, and nothing is fetched without a request or when
            // its ticket is already loaded.
            return;
        }

        // Get the card member
        GCardMemberPrivate member = Helpers.wrapThis(this);

        // Run the request
        new RequestCardTicketTask(_briroto, member, _request).fetchRequestTicket();
    }

    /**
     * Helper function to fetch a card's ticket information if needed
     */
    private void fetchTicketIfNeeded()
    {
        // No need to fetch data if we've already got it!
        if((null == _ticket) ||
           (null != _ticket.getTicket()))
        {
            // A ticket is fetched only once and only if a card ticket is present.
            return;
        }

        // Get the card member
        GCardMemberPrivate member = Helpers.wrapThis(this);

        // Run the task
        new CardTicketTask(_briroto, member, _ticket).fetchTicket();
    }

    /**
     * Expires a card member's ticket.
     */
    private void expireSelfTicket()
    {
        // Nothing to expire unless it's our own ticket!
        if((null == _briroto) ||
           (!_briroto.isStarted()) ||
           (!isSelf()))
        {
            // Only our own ticket can be expired, and only while the Briroto instance is running.
            return;
        }

        // Nothing to expire unless we've got a ticket!
        if(null == _ticket)
        {
            return;
        }

        // Get the ticket. And if active, expire it!
        GTicket ticket = _ticket.getTicket();
        if((null != ticket) &&
           (ticket.isActive()))
        {
            // Inactive tickets are left alone, so expiring twice has no effect.
            ticket.expire();
        }
    }

    // GCardMember interface


    /**
     * Notification interface, used to register the caller for asynchronous
     * callbacks on state change.
     *
     * @param listener Listener to add.
     *
     * @return True if the listener was added, else false.
     */
    public boolean addListener(GEventListener listener)
    {
        return _sink.addListener(listener);
    }

    /**
     * Provides a way to tag the event sink with an additional piece of
     * data identified as an integer key, so that later when events are
     * coming out of the event sink, further information can be
     * extracted.
     *
     * @param key     A unique identifier for the piece of context data.
     * @param context A custom interface providing support for naming,
     *                reclamation, persistence, etc on a piece of context
     *                data.
     *
     * @see GCardMember#clearContext(long)
     * @see GCardMember#getContext(long)
     */
    public void associateContext(long key, Object context)
    {
        _sink.associateContext(key, context);
    }

    /**
     * Remove a context data item.
     *
     * @param key Associated key of context item to retrieve.
     *
     * @see GCardMember#associateContext(long, Object)
     */
    public void clearContext(long key)
    {
        _sink.clearContext(key);
    }

    /**
     * Make a perfect clone of an eventsink, including internal context
     * data, but without copying any listeners.
     *
     * @param sink Event sink to make a match for.
     */
    public void deriveContext(GEventSink sink)
    {
        _sink.deriveContext(sink);
    }

    /**
     * Method to deliver a set of events asynchronously.
     *
     * @param briroto Briroto object to report.
     * @param category    Major category that the listener is being
     *                    notified about.
     * @param type    Events included in this notification.
     * @param object  An object associated with the event. May be null.
     */
    public void eventsOccurred(GBriroto briroto, int category, int type, Object object)
    {
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, category, type, object);
    }

    /**
     * Acquire GCardMemberState object containing the current state of the member.
     *
     * The GCardMemberState object contains the current state, and a primitive.
     *
     * Because of the way data arrives from the server, multiple updates occurring
     * nearly simultaneously may not present intermediate information values.  When
     * this happens, intermediate informational calls will execute as usual, and
     * the latest updated values will be returned in the returned object.
     *
     * EVENT_STATE_CHANGED: _state holds the new state primitive value.
     *
     * @return GCardMemberState object containing the current state of the member.
     *
     * @see GCardMember#getRequest()
     * @see GCardMember#getTicket()
     */
    @Override
    public GCardMemberState getState()
    {
        return _state;
    }

    /**
     * Get the cardId for this member.
     *
     * @return Id for this card.
     */
    @Override
    public String getCardId()
    {
        return _cardId;
    }

    /**
     * Fetch the current context information associated with the
     * specified key.
     *
     * @param key Associated key of context item to retrieve.
     *
     * @return Requested context data
     *
     * @see GCardMember#associateContext(long, Object)
     */
    @Override
    public Object getContext(long key)
    {
        return _sink.getContext(key);
    }

    /**
     * Retrieve a list of currently defined context keys.
     *
     * @return Context enumerator.
     */
    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _sink.getContextKeys();
    }

    /**
     * Acquire member creation timestamp in milliseconds.
     *
     * @return Creation timestamp in milliseconds.
     */
    @Override
    public long getCreatedTime()
    {
        return _createdTime;
    }

    /**
     * Acquire card member id.
     *
     * @return id Card member id.
     **/
    @Override
    public String getId()
    {
        return _id;
    }

    /**
     * Acquire the invite Id associated with this member.
     *
     * @return Invite Id associated with the user.
     */
    public String getInviteId()
    {
        return _inviteId;
    }

    /**
     * Retrieve descriptor of who invited this member to the card.
     *
     * @return Inviter of the member.
     */
    public GCardMemberDescriptor getInviter()
    {
        return _inviter;
    }

    /**
     * Acquire member last modified timestamp in milliseconds.
     *
     * @return Last modified timestamp in milliseconds.
     */
    @Override
    public long getLastModifiedTime()
    {
        return _lastModifiedTime;
    }

    /**
     * Get the listeners currently receiving state change notifications.
     * The returned object is a referenced copy and should not be modified.
     *
     * @return Listener array.
     */
    @Override
    public GArray<GEventListener> getListeners()
    {
        return _sink.getListeners();
    }

    /**
     * Retrieve a request for our participation on a card.
     *
     * @return Request ticket associated with member.
     */
    @Override
    public GCardTicket getRequest()
    {
        return _request;
    }

    /**
     * Returns the associated ticket for the card.
     *
     * @return Ticket for the user.
     */
    @Override
    public GCardTicket getTicket()
    {
        return _ticket;
    }

    /**
     * Acquire user id of the member.
     *
     * @return User id of the member.
     */
    @Override
    public String getUserId()
    {
        return _userId;
    }

    /**
     * Informational call to determine if a context key is currently
     * registered.
     *
     * @param key Associated key of context item to probe.
     *
     * @return True if the context key has data associated with it.
     *
     * @see GCardMember#associateContext(long, Object)
     */
    @Override
    public boolean hasContext(long key)
    {
        return _sink.hasContext(key);
    }

    /**
     * True if this member is in the process of being deleted.
     *
     * @return True if the card member is being deleted.
     */
    @Override
    public boolean isDeleting()
    {
        return _deleting;
    }

    /**
     * True if this user is the currently logged in briroto user.
     *
     * @return True if the card member represents the currently logged in briroto user.
     */
    @Override
    public boolean isSelf()
    {
        // A member without an id is treated as ourselves
        if (Helpers.isEmpty(_id)) {
            // An empty id counts as self, which also stops request fetches for such members.
            return true;
        }

        if (null == _briroto)
        {
            return false;
        }

        // The user is looked up by user id to ask whether it is the logged-in user.
        GUser user = _briroto.getUserManager().findOrCreateUserByUserId(_userId);
        if (null == user)
        {
            return false;
        }

        return user.isSelf();
    }

    /**
     * Remove a listener from the list of receivers.
     *
     * @return  True if the listener was removed, false if the listener was not registered.
     */
    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _sink.removeListener(listener);
    }

    /**
     * Simple attribute setter function used to set the CardId used to
     * fetch card data.
     *
     * @param cardId  New CardId to use.
     */
    @Override
    public void setCardId(String cardId)
    {
        _cardId = cardId;
    }

    /**
     * Timestamp of when this member was created.
     *
     * @param created Creation timestamp in milliseconds.
     */
    @Override
    public void setCreatedTime(long created)
    {
        _createdTime = created;
    }

    /**
     * Marks when this card member is in the process of being deleted.
     *
     * @param deleting True if the card member is being deleted.
     */
    @Override
    public void setDeleting(boolean deleting)
    {
        _deleting = deleting;
    }

    /**
     * Set the membership id.
     *
     * @param id Id to set.
     **/
    @Override
    public void setId(String id)
    {
        _id = id;
    }

    /**
     * Populate invite Id associated with the user.
     *
     * @param inviteId Invite Id associated with the user.
     */
    public void setInviteId(String inviteId)
    {
        _inviteId = inviteId;
    }

    /**
     * Set the inviter for this membership.
     *
     * @param inviter Descriptor of who invited this member.
     */
    public void setInviter(GCardMemberDescriptor inviter)
    {
        _inviter = inviter;
    }

    /**
     * Timestamp of when this member's information was last updated.
     *
     * @param modified Last modified timestamp in milliseconds.
     */
    @Override
    public void setLastModifiedTime(long modified)
    {
        _lastModifiedTime = modified;
    }

    /**
     * Invoked when a card member's request is set. Will
     * fill in the member's Request Ticket data if it hasn't already been
     * fetched.
     *
     * @param request The new request ticket for this card member.
     */
    @Override
    public void setRequest(GCardTicketPrivate request)
    {
        // No change? Nothing to do?
        if(request == _request)
        {
            // Setting the same request again raises no events and starts no fetch.
            return;
        }

        // Already requested, but a different request? Clear the old one first.
        if((null != _request) &&
           (null != request))
        {
            // Replacing one request with another first clears it, so listeners see a removal event
            // before the new one.
            setRequest(null);
        }

        // Store the new request.
        _request = request;
        if (null == _briroto)
        {
            // Before start() the request is stored silently; start() runs the fetch later.
            return;
        }
        GCardMemberPrivate card = Helpers.wrapThis(this);
        // Card category (24): request received (16) or removed (32)
        if (_request != null)
        {
            // Category 24 with event 16 means a request was received; 32 means it was removed.
            eventsOccurred(_briroto, 24, 16, card);
        }
        else
        {
            eventsOccurred(_briroto, 24, 32, card);
        }

        // Attempt to fetch request's associated ticket data if applicable.
        fetchRequestIfNeeded();
    }

    /**
     * Invoked when a card member's ticket is set. Will
     * fill in the member's Ticket data if it hasn't already been
     * fetched.
     *
     * @param ticket The new ticket for this card member.
     */
    @Override
    public void setTicket(GCardTicketPrivate ticket)
    {
        boolean joined = false;

        // No change? Nothing to do?
        if(ticket == _ticket)
        {
            // Setting the same ticket again raises no events and expires nothing.
            return;
        }

        // Already accepted, but a different ticket? Clear the old one first.
        if((null != _ticket) &&
           (null != ticket))
        {
            // Swapping tickets clears the old one first, so a "left" event precedes the new
            // "joined" event.
            setTicket(null);
        }

        // Expire our ticket.
        expireSelfTicket();

        // Mark this card member as having joined.
        _ticket = ticket;
        if (null == _briroto)
        {
            // Before start() the ticket is stored without events; start() fetches its data later.
            return;
        }
        GCardMemberPrivate card = Helpers.wrapThis(this);
        // Card category (24): joined (1) or left (2)
        if(_ticket != null)
        {
            joined = true;
            // Category 24 with event 1 signals joining; event 2 signals leaving.
            eventsOccurred(_briroto, 24, 1, card);
        }
        else
        {
            eventsOccurred(_briroto, 24, 2, card);
        }

        // Attempt to fetch ticket data
        if(joined)
        {
            fetchTicketIfNeeded();
        }
    }

    /**
     * Set the user id of the member.
     *
     * @param userId User id of the member.
     */
    @Override
    public void setUserId(String userId)
    {
        _userId = userId;
    }

    /**
     * Starts the CardMember by creating and running the necessary internal tasks to maintain the ticket.
     *
     * @param briroto  Parent BrirotoImpl
     */
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // Save off a reference to the BrirotoImpl instance
        _briroto = briroto;

        // Start our state
        _state.start(briroto);

        // Create the event used to notify about member state changes (card category 24, event 256)
        GCardMember member = Helpers.wrapThis(this);
        // State changes are reported as card category 24, event 256, with this member as source.
        _state.setStateChangedEvent(new CardMemberEvent(member, 24, 256, member));

        // Attempt to fetch ticket data
        fetchTicketIfNeeded();

        // And attempt to fetch the ticket for a request
        fetchRequestIfNeeded();
    }

    /**
     * Stops the member and expires our own ticket.
     */
    public void stop()
    {
        // Expire our ticket
        expireSelfTicket();

        // Stop and clear internal state
        _state.stop();
        // Listeners are dropped after the ticket is expired so they miss no events from that step.
        _sink.removeAllListeners();
        _ticket = null;
        _request = null;
        _briroto = null;
    }

    /** Event sink. */
    private CommonSink _sink;
    /** Briroto implementation. */
    private GBrirotoPrivate _briroto;
    /** CardId. */
    private String _cardId;
    /** User id of the member. */
    private String _userId;
    /** Invite Id associated with the user. */
    private String _inviteId;
    /** Id of the member information. */
    private String _id;
    /** A slightly more detailed state machine. */
    private GCardMemberStatePrivate _state;
    /** Ticket request information. */
    private GCardTicketPrivate _request;
    /** Ticket information for this member. */
    private GCardTicketPrivate _ticket;
    /** Timestamp of when this card member was initially created. */
    private long _createdTime;
    /** Timestamp of when this card member was last modified. */
    private long _lastModifiedTime;
    /** Descriptor of who invited this member */
    private GCardMemberDescriptor _inviter;
    /** True if we're in the midst of deleting this member. */
    private boolean _deleting;
}
