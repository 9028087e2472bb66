/*
 * Fetches an invite by its code and turns the reply into either a viewed ticket or a reported
 * ticket request. InviteResponseHandler reads the top-level result, and at level 2 the type key
 * chooses a sub-handler. ticket_invite pushes a TicketHandler, ticket_request pushes an
 * InviteJsonHandler, and any other type marks the reply as failed. process() sends an ok reply to
 * handleTicketInvite or handleTicketRequest and then tells the listener with the success code; any
 * other reply reports the failure code. url() builds the path and query from the option flags, the
 * paging cursor and the trimming setting.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

//-------------------------------------------------------------------------------------------------
class InviteTicketRequest extends BaseRequest
{
    //---------------------------------------------------------------------------------------------
    // Private definitions
    //---------------------------------------------------------------------------------------------
    protected static class InviteResponseHandler extends BaseResponseHandler
    {
        //-----------------------------------------------------------------------------------------
        // Public methods
        //-----------------------------------------------------------------------------------------
        public InviteResponseHandler()
        {
        }

        //-----------------------------------------------------------------------------------------
        // Handler methods
        //-----------------------------------------------------------------------------------------
        @Override
        public boolean endObject(int level)
        {
            boolean success = true;

            // A close at level 1 ends the whole reply, so this handler leaves the stack at that
            // point.
            if (1 == level)
            {
                // Ok to exit
                handlerStack.popHandler();
            }

            return success;
        }

        @Override
        public boolean primitive(int level, GJsonPrimitive primitive)
        {
            switch (level)
            {
                case 1:
                    if (key.equals("result"))
                    {
                        result = primitive.ownString(true);
                    }
                    break;
                case 2:
                    if (key.equals("type"))
                    {
                        // The sub-handler pushed below gets the level it was created at, and it
                        // takes over the following parse events for the ticket body.
                        String type = primitive.getString(true);

                        // Create TicketHandler?
                        if (type.equals("ticket_invite"))
                        {
                            inviteTicket = new TicketHandler(handlerStack, level);
                            handlerStack.pushHandler(inviteTicket);
                        }
                        else if (type.equals("ticket_request"))
                        {
                            requestTicket = new InviteJsonHandler(handlerStack, level);
                            handlerStack.pushHandler(requestTicket);
                        }
                        else
                        {
                            // An unknown type sets result to failure and error to invite_code, so
                            // process() reports failure unless a later result key overwrites this.
                            result = Helpers.staticString("failure");
                            error = Helpers.staticString("invite_code");
                        }
                    }
                    else if (key.equals("time"))
                    {
                        time = primitive.getLong();
                    }
                    else if (key.equals("error"))
                    {
                        error = primitive.ownString(true);
                    }
                    else if (key.equals("error_detail"))
                    {
                        errorDetail = primitive.ownString(true);
                    }
                    break;
            }

            return true;
        }

        //-----------------------------------------------------------------------------------------
        // Data
        //-----------------------------------------------------------------------------------------
        public TicketHandler inviteTicket;
        /**
         * process() checks inviteTicket first and ignores requestTicket when both are set.
         */
        public InviteJsonHandler requestTicket;
    }

    //---------------------------------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------------------------------
    public InviteTicketRequest(GBrirotoPrivate briroto, String invite, GEventSink listener, int options, GInvite gInvite)
    {
        // Copy values
        this.briroto = briroto;
        this.inviteCode = invite;
        this.listener = listener;
        // The defaults are event type 2, success code 1 and failure code 2. Subclasses can change
        // these protected fields, and a successCode of 0 stops process() from sending the success
        // event.
        this.eventType = 2;
        this.successCode = 1;
        this.failureCode = 2;
        this.flags = options;
        this.invite = gInvite;
        // While this is true the server's default limit applies; when it is false, url() adds
        // limit=0.
        this.limitEnabled = true;

        // Option bit 1 asks for properties only, and bit 2 starts tracking after a full view. With
        // options 3, trackAfterJoin is set, but it is never acted on because handleTicketInvite
        // uses it only when propertiesOnly is false.
        this.propertiesOnly = (0 != (options & 1));
        this.trackAfterJoin = (0 != (options & 2));
        this.nextCursor = 0;
        // Read once, here, so a later config change does not affect this request's URL.
        this.trimmingEnabled = briroto.getConfigPrivate().isTrackTrimmingEnabled();

        // Prepare response object
        this.response = new InviteResponseHandler();
        handler = this.response;
    }

    protected void applyReferenceToInvites(GTicketPrivate ticket)
    {
        // Copy reference from request to all invites
        GArray<GInvite> invites = ticket.getInvites();
        // A null invites array is treated as empty.
        int count = (null != invites ? invites.length() : 0);

        for (int ii = 0; ii < count; ++ii)
        {
            ((GInvitePrivate)invites.at(ii)).setReference(this.inviteCode);
        }
    }

    protected boolean reportFailure()
    {
        // Not able to process return result code; pass failure up
        if (null != this.listener)
        {
            // The invite code goes as the extra object so the listener can tell which invite
            // failed. Without a listener the failure is only returned.
            this.listener.eventsOccurred(this.briroto, this.eventType,
                                         this.failureCode, this.inviteCode);
        }

        // Return false on all non-success cases
        return false;
    }

    //---------------------------------------------------------------------------------------------
    // BaseRequest
    //---------------------------------------------------------------------------------------------
    @Override
    public void cancel()
    {
        // Prepare response object
        this.response = new InviteResponseHandler();
        // A fresh handler drops any ticket, user and result from an interrupted parse.
        handler = this.response;
    }

    @Override
    public boolean process()
    {
        boolean processed = false;

        // Check for success
        if (this.response.result.equals("ok"))
        {
            // We have received an invite
            if (null != this.response.inviteTicket)
            {
                // If an ok reply has neither sub-handler, processed stays false, but the success
                // event below is still sent.
                processed = this.handleTicketInvite();
            }

            // We have received a request
            else if (null != this.response.requestTicket)
            {
                processed = this.handleTicketRequest();
            }

            // Broadcast that invite was processed
            if ((null != this.listener) && (0 != this.successCode))
            {
                // This is sent after the handler methods have run, so listeners are told only once
                // the ticket has been dealt with.
                this.listener.eventsOccurred(this.briroto, this.eventType,
                                             this.successCode, this.inviteCode);
            }
        }
        else
        {
            processed = this.reportFailure();
        }

        return processed;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("invites/");
        url.append(this.inviteCode);
        // ch is the separator for the next parameter: '?' until one is written, '&' after that.
        // With limit off, cursor 5 and trimming off, the URL is
        // invites/CODE?limit=0&next=5&full_trail=true.
        char ch = '?';
        if (this.propertiesOnly)
        {
            // A properties request skips the limit and the cursor; only full_trail can follow it.
            url.append("/properties");
        }
        else
        {
            if (!this.limitEnabled)
            {
                url.append("?limit=0");
                ch = '&';
            }

            if (0 != this.nextCursor)
            {
                url.append(ch);
                url.append("next=");
                url.append(this.nextCursor);
                ch = '&';
            }
        }

        // With trimming disabled in the config, the full trail is asked for whatever the mode.
        if (!this.trimmingEnabled)
        {
            url.append(ch);
            url.append("full_trail=true");
            ch = '&';
        }

        // True once a query string has been appended
        return ('&' == ch);
    }

    @Override
    public boolean userAgent()
    {
        return true;
    }

    //---------------------------------------------------------------------------------------------
    // Internal methods
    //---------------------------------------------------------------------------------------------
    protected boolean handleTicketRequest()
    {
        GTicketPrivate ticket;
        // Ticket requests are reported through the briroto event sink, not added to the user
        // manager's viewed tickets.
        GUserManagerPrivate userManager = (GUserManagerPrivate)this.briroto.getUserManager();

        // Extract data objects from response
        InviteJsonHandler requestTicket = this.response.requestTicket;
        // The user and ticket come from the request handler. The ticket gets the invite code, plus
        // the reply's reference if there is one.
        GUserPrivate user = requestTicket.user;
        ticket = requestTicket.ticket;

        // Make sure ticket is complete
        ticket.setCode(this.inviteCode);
        String reference = this.response.requestTicket.reference;
        if (!Helpers.isEmpty(reference))
        {
            ticket.setReference(reference);
        }
        // The invites inside the ticket take the invite code as their reference, while the ticket
        // itself takes the reply's reference.
        this.applyReferenceToInvites(ticket);

        // Make sure user object has correct data
        {
            // Resolve user (add to user manager/update existing)
            user = userManager.resolveUser(user);

            // Create event
            TicketEvent event = new TicketEvent(user, ticket, this.invite);

            // Report event
            this.briroto.eventsOccurred(this.briroto, 1, 2097152, event);
        }

        // Done
        return true;
    }

    protected boolean handleTicketInvite()
    {
        GTicketPrivate ticket;
        GTicketPrivate requestTicket;
        GUserPrivate user;
        GUserManagerPrivate userManager = (GUserManagerPrivate)this.briroto.getUserManager();

        // Extract data objects from response
        TicketHandler handler = this.response.inviteTicket;
        user = handler.user;
        ticket = handler.ticket;

        // Grab last position if the track has any
        GTrackPrivate track = (GTrackPrivate)ticket.getTrack();
        // Only a non-empty track gives the user a position, and the last location in the list is
        // the one used.
        if (track.length() > 0)
        {
            GLocation location = (GLocation)track.getLocationsRaw().getLast();
            user.setLocation(location);
        }

        // Make sure ticket is complete
        ticket.setCode(this.inviteCode);
        // Both the code and the id are set to the invite code.
        ticket.setId(this.inviteCode);
        // A ticket viewed through its own invite stands alone (a card that takes it clears this)
        ticket.setStandalone(true);
        ticket.updateState(this.briroto.getTime());

        // Any ticket request invites to process?
        requestTicket = this.response.inviteTicket.reply;
        // A reply can carry a ticket request alongside the invite. Its invites get this invite
        // code as their reference before it is attached to the ticket.
        if (null != requestTicket)
        {
            this.applyReferenceToInvites(requestTicket);
            ticket.setRequestTicket(requestTicket);
        }

        // Copy the reference from the response into the ticket
        {
            String reference = this.response.inviteTicket.reference;

            if (! Helpers.isEmpty(reference))
            {
                ticket.setReference(reference);
            }
        }

        // Resolve user (add to user manager/update existing)
        user = (GUserPrivate)userManager.resolveUser(user);

        // User could not be resolved
        if (null == user)
        {
            // An unresolved user still counts as handled, but no event is raised and nothing is
            // viewed.
            return true;
        }

        // Create event
        TicketEvent event = new TicketEvent(user, ticket, this.invite);

        // Check if ticket is properties only (invite info)
        if (this.propertiesOnly)
        {
            // Clear the next cursor
            ticket.setNext(0);

            // If we already have the ticket, ignore for now
            {
                // If the user already holds a ticket with this code, the properties event is
                // skipped.
                if (null != user.findTicketByInviteCode(this.inviteCode))
                {
                    return true;
                }
            }

            // Invoke event
            this.briroto.eventsOccurred(this.briroto, 1, 1048576, event);
        }
        else
        {
            // Add to user manager, and start viewing
            userManager.viewTicket(event);

            // If view and track after join mode, start tracking
            if (this.trackAfterJoin)
            {
                // Get tracked user
                GUser trackedUser = userManager.findUserByUserId(user.getId());

                // Start tracking
                if (null != trackedUser)
                {
                    // The user is looked up again by id, so tracking starts on the user manager's
                    // own copy; if none is found, nothing is tracked.
                    userManager.startTracking(trackedUser);
                }
            }
        }

        // Done
        return true;
    }

    //---------------------------------------------------------------------------------------------
    // Private data
    //---------------------------------------------------------------------------------------------
    protected int eventType;
    protected int successCode;
    protected int failureCode;
    protected InviteResponseHandler response;
    protected GBrirotoPrivate briroto;
    protected String inviteCode;
    private GEventSink listener;
    private int flags;
    private GInvite invite;

    protected boolean limitEnabled;
    private boolean propertiesOnly;
    private boolean trackAfterJoin;
    /**
     * A nonzero cursor adds next= to the URL, and 0 asks for the first page.
     */
    protected long nextCursor;
    private boolean trimmingEnabled;
}
