/*
 * Builds and runs a server request that creates an invite for a ticket, then delivers it. A
 * subclass sets the ticket, invite, briroto and event codes, calls loadFromInvite to copy the
 * invite's fields, and supplies appendPath; url then assembles the query string and post
 * serializes the request ticket into a cached JSON body. The response is fed through
 * InviteResponseParser, and process applies the parsed code, URL, text and times to the invite,
 * then either records the server's state, marks it created, or hands it to InviteSender for
 * client-side delivery by clipboard, SMS or linked application. Failures map the server error
 * string to an InviteError and fire the fail event.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GClipboard;
import com.briroto.android.hal.GSmsListener;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

class BaseInviteRequest extends BaseRequest
{
    /**
     * Parsed response fields live here; the same instance is installed as the base handler in the
     * constructor, and cancel replaces both together.
     */
    private InviteResponseParser response = new InviteResponseParser();
    protected GTicketPrivate ticket;
    protected GBrirotoPrivate briroto;
    protected GInvitePrivate invite;
    protected GEventSink eventSink;
    /**
     * The event id and codes are set by subclasses and passed to eventSink in process, either
     * directly or through InviteSender.
     */
    protected int eventId;
    protected int errorEventCode;
    protected int failEventCode;
    protected int smsEventCode;

    protected String reference;
    protected String subtype;
    /**
     * Not read from the invite in loadFromInvite; a subclass sets it, and url adds it only when
     * non-empty.
     */
    protected String text;
    protected String address;
    private String name;
    protected int type;
    protected String code;
    private String brand;
    private boolean visible;
    private boolean createOnly;
    /**
     * True when the server delivers the invite; it decides send=server or send=client in url and
     * which branch process takes, and loadFromInvite forces it false for create-only invites.
     */
    private boolean serverSend;
    /**
     * Body built on the first post call and returned as is afterwards; cancel does not clear it,
     * so a retried request reuses the same body.
     */
    private String cachedPost;

    /**
     * Streaming handler for the create response: top-level (group 1) keys give the result, and
     * keys one level down (group 2) give the invite's code, status, URL, text, times and error
     * strings. Fields absent from the response keep their defaults.
     */
    private static class InviteResponseParser
        extends BaseResponseHandler
    {
        public InviteResponseParser()
        {
            // Defaults used when the response omits them: created time 0 and state 4, which
            // process stores for a server-sent invite whose response lacks a status.
            created = 0L;
            state = 4;
        }

        @Override
        public boolean endObject(int group)
        {
            // If we're ending the primary object, pop back to the parent
            if (1 == group)
            {
                // Closing the top-level object hands parsing back to the handler beneath this one
                // on the stack; nested objects closing leave this handler in place.
                handlerStack.popHandler();
            }

            return true;
        }

        @Override
        public boolean primitive(int group, GJsonPrimitive primitive)
        {
            // Generally we are at level 1 or 2
            if (1 == group)
            {
                // Top level items
                if (key.equals("result"))
                {
                    result = primitive.ownString(true);
                }
            }
            else if (2 == group)
            {
                // Most items actually live in the 'invite' group
                if (key.equals("id"))
                {
                    // The invite code is normalized by TicketCode.cleanupInviteCode before being
                    // stored.
                    code = TicketCode.cleanupInviteCode(primitive.ownString(true));
                }
                else if (key.equals("status"))
                {
                    // The status string is mapped to the numeric invite state through
                    // InviteUtils.parseStatus.
                    state = InviteUtils.parseStatus(primitive.getString(true));
                }
                else if (key.equals("url"))
                {
                    url = primitive.ownString(true);
                }
                else if (key.equals("text"))
                {
                    text = primitive.ownString(false);
                }
                else if (key.equals("created"))
                {
                    created = primitive.getLong();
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
            }

            // Keys at any other depth, and unknown keys, are ignored; returning true lets parsing
            // continue.
            return true;
        }

        public String code;
        public String url;
        public String text;
        public long created;
        public int state;
    }

    /**
     * Delivers an already created invite from the device according to the invite type, and reports
     * the outcome to the listener with the three event codes supplied at construction.
     */
    public static class InviteSender
        implements GCommon
    {
        private GTicketPrivate ticket;
        private GBrirotoPrivate briroto;
        private GInvitePrivate invite;
        private GEventSink listener;
        private int eventId;
        private int unavailableEventCode;
        private int successEventCode;
        private int failureEventCode;

        public InviteSender(GBrirotoPrivate briroto, GTicketPrivate ticket, GInvitePrivate invite, GEventSink listener, int eventId, int unavailableEventCode, int successEventCode, int failureEventCode)
        {
            this.briroto = briroto;
            this.ticket = ticket;
            this.invite = invite;
            this.listener = listener;
            this.eventId = eventId;
            this.unavailableEventCode = unavailableEventCode;
            this.successEventCode = successEventCode;
            this.failureEventCode = failureEventCode;
        }

        public void sendInvite()
        {
            // Update the invite in question
            int eventCode;
            // The invite is set to state 3 before dispatch, so a type with no case below leaves it
            // in that state without firing any event.
            invite.setState(3);

            // Which type of invite are we sending?
            switch (invite.getType())
            {
                case 9:
                {
                    // Copy the invite to the clipboard
                    GClipboard clipboard = HalFactory.createClipboard(briroto.getContextHolder().getContext());
                    // With a message, the clipboard gets the message, a space and the URL; without
                    // one, just the URL. The copy is done at once, so success is reported
                    // immediately.
                    if (Helpers.isEmpty(ticket.getMessage()))
                    {
                        clipboard.copy(invite.getUrl());
                    }
                    else
                    {
                        clipboard.copy(ticket.getMessage() + Helpers.staticString(" ") + invite.getUrl());
                    }

                    // Update the invite
                    invite.completeClientSideSend(true);

                    // And let anyone listening know
                    if (null != listener)
                    {
                        listener.eventsOccurred(briroto, eventId, successEventCode, listener);
                    }

                    break;
                }

                case 3:
                {
                    // Do we have the ability to send SMS messages?
                    final int sendResult = briroto.canDeviceSendSms();
                    // canDeviceSendSms results: 1 means try now, 2 means report unavailable, and
                    // any other value falls through with no event. A false return from sendSms
                    // means the send never started, so failure is reported at once; a true return
                    // leaves the outcome to SmsCompletionListener calling onSendResult later.
                    if (1 == sendResult)
                    {
                        // Yes it can, let's actually attempt to send the invite
                        invite.initiateClientSideSend();

                        // Attempt to send
                        if (!briroto.getSmsProvider().sendSms(invite.getAddress(), invite.getText(), new SmsCompletionListener(Helpers.wrapThis(this))))
                        {
                            // It failed, complete it
                            invite.completeClientSideSend(false);

                            // Let anyone listening know
                            if (null != listener)
                            {
                                listener.eventsOccurred(briroto, eventId, failureEventCode, listener);
                            }
                        }
                    }
                    else if (2 == sendResult)
                    {
                        // No, it can't so this can't be completed
                        if (null != listener)
                        {
                            listener.eventsOccurred(briroto, eventId, unavailableEventCode, listener);
                        }
                    }

                    break;
                }

                // These types are not delivered from the device, so only the unavailable code is
                // reported and the invite stays in state 3.
                case 4:
                case 5:
                case 6:
                case 8:
                case 10:
                {
                    // Everything else is server side presently so this can't be completed
                    if (null != listener)
                    {
                        listener.eventsOccurred(briroto, eventId, unavailableEventCode, listener);
                    }

                    break;
                }

                case 11:
                {
                    // Attempt to send to the linked application            
                    GApplicationsManagerPrivate mgr = (GApplicationsManagerPrivate)briroto.getApplicationsManager();
                    // The applications manager's boolean result decides both the invite's
                    // completion flag and whether success or failure is reported.
                    boolean sent = mgr.send(ticket, invite);
                    eventCode = sent ? successEventCode : failureEventCode;

                    // Update the invite
                    invite.completeClientSideSend(sent);

                    // And let anyone listening know
                    if (null != listener)
                    {
                        listener.eventsOccurred(briroto, eventId, eventCode, listener);
                    }

                    break;
                }
            }
        }

        /**
         * Callback from SmsCompletionListener. It returns without effect if briroto has stopped or
         * the invite is no longer in state 2, so a late result cannot overwrite an invite that has
         * moved on; otherwise it completes the invite and reports success or failure.
         */
        public void onSendResult(boolean success)
        {
            // If anything has changed since we fired of the request
            if (!briroto.isStarted())
            {
                return;
            }

            // If anything has changed since we fired off the request
            if (2 != invite.getState())
            {
                return;
            }

            // Update the invite
            invite.completeClientSideSend(success);

            // Setup the proper event           
            if (null != listener)
            {
                // And let anyone listening know
                listener.eventsOccurred(briroto, eventId, success ? successEventCode : failureEventCode, listener);
            }
        }
    }

    /**
     * Bridges the SMS provider's callbacks to InviteSender.onSendResult; the error code and text
     * are dropped, and a provider that goes away counts as a failed send.
     */
    private static class SmsCompletionListener implements GSmsListener
    {
        private InviteSender sender;

        public SmsCompletionListener(InviteSender sender)
        {
            this.sender = sender;
        }

        @Override
        public void complete(boolean sent, int errorCode, String errorText, GCommon optional)
        {
            sender.onSendResult(sent);
        }

        @Override
        public void serviceNoLongerAvailable()
        {
            sender.onSendResult(false);
        }
    }

    public BaseInviteRequest()
    {
        // Attach the handler now
        handler = response;
    }

    /**
     * Copies the invite's fields into this request and marks the invite as state 1. It must run
     * after briroto is set, because type 3 asks briroto whether the server can send; createOnly is
     * applied last so it overrides both server-send decisions.
     */
    public void loadFromInvite()
    {
        // Note the invite has now kicked off
        invite.setState(1);

        // Load all of the data values
        type = invite.getType();
        serverSend = InviteUtils.isServerSendType(type);
        if (3 == type)
        {
            // For type 3, server sending depends on the briroto setup rather than the type alone.
            serverSend = InviteUtils.canServerSend(briroto);
        }
        subtype = invite.getSubtype();
        name = invite.getName();
        address = invite.getAddress();
        code = invite.getCode();
        brand = invite.getBrand();
        visible = invite.isVisible();
        createOnly = invite.isCreateOnly();
        reference = invite.getReference();

        // If we're only attempting to create the invite, don't actually send it
        if (createOnly)
        {
            serverSend = false;
        }
    }

    /**
     * Installs a fresh parser so a retried request starts from the default field values rather
     * than a previous partial parse; cachedPost is kept.
     */
    @Override
    public void cancel()
    {
        // Reset the response parser
        response = new InviteResponseParser();
        handler = response;
    }

    /**
     * Returns null when the invite has no request ticket, otherwise the cached body if one was
     * built. The local ticket here is the invite's request ticket, not the ticket field.
     */
    @Override
    public String post()
    {
        // Access the ticket
        GTicketPrivate ticket = (GTicketPrivate)invite.getRequestTicket();
        if (ticket == null)
        {
            return null;
        }

        // Already generated our cached POST data?
        if (!Helpers.isEmpty(cachedPost))
        {
            return cachedPost;
        }

        // Initialize the Json primitive
        GPrimitive json = new Primitive(2);

        // Fill out the ticket details as appropriate
        json.put(Helpers.staticString("duration"), ticket.getDurationRaw());
        // An expiry of 0 is left out; message, destination name, invite name and subtype are
        // likewise sent only when non-empty, while duration and no_reply are always present.
        long expiry = ticket.getExpireTime();
        if (0 != expiry)
        {
            json.put(Helpers.staticString("end_time"), expiry);
        }
        String message = ticket.getMessage();
        if (!Helpers.isEmpty(message))
        {
            json.put(Helpers.staticString("message"), message);
        }

        // And destination
        GPlace place = ticket.getDestination();
        // The destination is included only when a place exists and has a location.
        if ((null != place) && place.hasLocation())
        {
            GPrimitive dest = new Primitive(2);
            dest.put(Helpers.staticString("lat"), place.getLatitude());
            dest.put(Helpers.staticString("lng"), place.getLongitude());
            String name = place.getName();
            if (!Helpers.isEmpty(name))
            {
                dest.put(Helpers.staticString("name"), name);
            }

            json.put(Helpers.staticString("destination"), dest);
        }

        // And finally, invites
        GArray<GInvite> invites = ticket.getInvites();
        int count = invites.length();
        if (count > 0)
        {
            GPrimitive jinvites = new Primitive(1);
            for (int ii = 0; ii < count; ++ii)
            {
                // Create the array
                GPrimitive invite = new Primitive(2);
                GInvite inv = invites.at(ii);
                invite.put(Helpers.staticString("type"), InviteUtils.typeName(inv.getType()));
                invite.put(Helpers.staticString("address"), inv.getAddress());
                String invname = inv.getName();
                if (!Helpers.isEmpty(invname))
                {
                    invite.put(Helpers.staticString("name"), invname);
                }
                String subtype = inv.getSubtype();
                if (!Helpers.isEmpty(subtype))
                {
                    invite.put(Helpers.staticString("subtype"), subtype);
                }

                jinvites.put(invite);
            }

            json.put(Helpers.staticString("invites"), jinvites);
        }

        // Add whether or not the ticket should have replies turned off
        json.put(Helpers.staticString("no_reply"), ticket.getRequestNoReply());

        String scenario = ticket.getRequestScenario();
        // Scenario is checked only for null, so an empty string is still sent.
        if (scenario != null)
        {
            json.put(Helpers.staticString("scenario"), scenario);
        }

        // OK, now generate the JSON string
        int dataSize = 128 * json.size();
        cachedPost = JsonSerializer.toString(json, dataSize);

        return cachedPost;
    }

    /**
     * Success needs result "ok" plus a code and URL in the response; the invite is updated before
     * any event fires, so listeners see the new values.
     */
    @Override
    public boolean process()
    {
        // Did we parse the response successfully?
        int error;
        if (response.result.equals("ok") && (response.code != null) && (response.url != null))
        {
            // We successfully parsed a response, update the invite
            invite.setCode(response.code);
            invite.setUrl(response.url);
            invite.setText(response.text);
            invite.setCreatedTime(response.created);

            if (serverSend)
            {
                // The server sends the invite, note its state and notify the listener
                invite.setState(response.state);
                if (null != eventSink)
                {
                    // A server-sent invite reports errorEventCode here, the same code InviteSender
                    // receives as its success code below.
                    eventSink.eventsOccurred(briroto, eventId, errorEventCode, eventSink);
                }
            }
            else if (createOnly)
            {
                // Created (invite will not be sent)
                invite.setState(3);
                if (null != eventSink)
                {
                    eventSink.eventsOccurred(briroto, eventId, smsEventCode, eventSink);
                }
            }
            else
            {
                // Now we actually send out the shares via the appropriate channels
                InviteSender sender = new InviteSender(briroto, ticket, invite, eventSink, eventId, smsEventCode, errorEventCode, failEventCode);
                // By argument order, smsEventCode becomes the sender's unavailable code,
                // errorEventCode its success code and failEventCode its failure code.
                sender.sendInvite();
            }

            // This was a success
            onSuccess();
            return true;
        }
        else
        {
            // Attempt to parse the error message
            if (response.error.equals("invalid_linked_account_token"))
            {
                // Invalid token
                error = 8;

                // Requery linked accounts
                briroto.getLinkedAccountsManager().refresh();
            }
            else if (response.error.equals("not_linked"))
            {
                // Not linked
                error = 7;

                // Requery linked accounts
                briroto.getLinkedAccountsManager().refresh();
            }
            else if (response.error.equals("error_ts0f"))
            {
                error = 10;
            }
            else
            {
                // Unknown error
                error = 1;
            }

            // This invite failed
            invite.setState(7);
            invite.setError(new InviteError(error, response.error, response.errorDetail));

            // Notify the listener
            if (null != eventSink)
            {
                eventSink.eventsOccurred(briroto, eventId, failEventCode, eventSink);
            }

            return false;
        }
    }

    /**
     * Writes the subclass path, then the query: locale, region, type name and send mode always,
     * then each optional field only when set. For a client-sent invite with only an address, it
     * reads path?locale=..&region=..&type=..&send=client&address=... Locale and region are
     * appended without URL encoding, unlike the free-text fields, and the invite code goes under
     * the bot key.
     */
    @Override
    public boolean url(StringBuilder sb)
    {
        appendPath(sb);
        sb.append("?locale=");
        sb.append(Platform.getLanguage());

        sb.append("&region=");
        sb.append(Platform.getRegion());
        sb.append("&type=");
        sb.append(InviteUtils.typeName(type));
        if (serverSend)
        {
            sb.append("&send=server");
        }
        else
        {
            sb.append("&send=client");
        }
        if (!Helpers.isEmpty(subtype))
        {
            sb.append("&subtype=");
            sb.append(Helpers.urlEncode(subtype));
        }
        if (!Helpers.isEmpty(address))
        {
            sb.append("&address=");
            sb.append(Helpers.urlEncode(address));
        }
        if (!Helpers.isEmpty(code))
        {
            sb.append("&bot=");
            sb.append(Helpers.urlEncode(code));
        }
        if (!Helpers.isEmpty(name))
        {
            sb.append("&name=");
            sb.append(Helpers.urlEncode(name));
        }
        if (visible)
        {
            // Make invitation visible to all
            sb.append("&visible=all");
        }
        if (!Helpers.isEmpty(text))
        {
            sb.append("&text=");
            sb.append(Helpers.urlEncode(text));
        }
        if (!Helpers.isEmpty(brand))
        {
            sb.append("&brand=");
            sb.append(Helpers.urlEncode(brand));
        }

        if (!Helpers.isEmpty(reference))
        {
            sb.append("&reference=");
            sb.append(Helpers.urlEncode(reference));
        }

        // Hook for subclasses to add parameters after all the standard ones.
        appendExtras(sb);

        return true;
    }

    public void appendExtras(StringBuilder sb)
    {
        // Default implementation does nothing
    }

    /**
     * This base version throws, so every concrete request must override it to write its endpoint
     * path.
     */
    public void appendPath(StringBuilder sb)
    {
        throw new NullPointerException();
    }

    /**
     * Hook run only after a successful process, once the invite has been updated.
     */
    public void onSuccess()
    {
        // Default implementation does nothing
    }

    /**
     * Method code 2 is also used by CardObjectRequest, the other request here that builds a body
     * in post.
     */
    @Override
    public int methodType()
    {
        return 2;
    }
}
