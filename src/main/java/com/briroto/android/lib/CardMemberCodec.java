/*
 * Copies fields from parsed server JSON onto card member, member state, card ticket and card type
 * objects, changing the passed objects in place and returning nothing. decode fills a member and
 * hands its nested "ticket" and "request" objects to applyTicketResponse and its nested "state" to
 * decodeState. CardRefresh.applyMembers calls decode for each member in a refresh reply. Every
 * method returns without doing anything when either argument is null.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Applies server JSON for card members, member state, card tickets and card types.
 */
class CardMemberCodec
{
    public static void decode(GCardMemberPrivate member, GPrimitive json)
    {
        if ((null == member) || (null == json))
        {
            return;
        }
        // The top-level member fields are set without a hasKey check, unlike in
        // applyTicketResponse, so each setter is called even when the reply lacks that key.
        member.setId(json.getString(Helpers.staticString("id")));
        member.setCardId(json.getString(Helpers.staticString("card_id")));
        member.setUserId(json.getString(Helpers.staticString("user_id")));
        member.setInviteId(json.getString(Helpers.staticString("invite_id")));
        member.setCreatedTime(json.getLong(Helpers.staticString("created_time")));
        member.setLastModifiedTime(json.getLong(Helpers.staticString("last_modified_time")));

        GPrimitive inviter = json.get(Helpers.staticString("inviter"));
        if (null != inviter)
        {
            // A new descriptor replaces the inviter each time "inviter" is present; when it is
            // absent the member keeps its previous inviter.
            GCardMemberDescriptorPrivate descriptor = LibFactory.createCardMemberDescriptor();
            descriptor.setId(inviter.getString(Helpers.staticString("id")));
            descriptor.setCardId(inviter.getString(Helpers.staticString("card_id")));
            descriptor.setUserId(inviter.getString(Helpers.staticString("user_id")));
            member.setInviter(descriptor);
        }

        GPrimitive ticket = json.get(Helpers.staticString("ticket"));
        // The ticket the member holds already is kept (a new one would expire our own)
        if ((null != ticket) && ((null == member.getTicket())
            || !Helpers.safeEquals(member.getTicket().getTicketId(), ticket.getString(Helpers.staticString("ticket_id")))))
        {
            // Example: the member holds ticket "t1"; a reply ticket_id of "t1" skips this block,
            // while "t2" (or no held ticket) builds a fresh card ticket with state 0 and fills it
            // from the reply.
            GCardTicketPrivate cardTicket = LibFactory.createCardTicket(0);
            applyTicketResponse(cardTicket, ticket);
            member.setTicket(cardTicket);
        }

        GPrimitive request = json.get(Helpers.staticString("request"));
        if (null != request)
        {
            // Unlike the ticket, the request is rebuilt and replaced whenever "request" is
            // present, without an id comparison.
            GCardTicketPrivate cardRequest = LibFactory.createCardTicket(0);
            applyTicketResponse(cardRequest, request);
            member.setRequest(cardRequest);
        }

        GPrimitive state = json.get(Helpers.staticString("state"));
        // The state object is updated in place, never replaced; if the member has no state or one
        // of another type, the "state" JSON is ignored.
        if ((null != state) && (member.getState() instanceof GCardMemberStatePrivate))
        {
            decodeState((GCardMemberStatePrivate)member.getState(), state);
        }
    }

    public static void decodeState(GCardMemberStatePrivate state, GPrimitive json)
    {
        if ((null == state) || (null == json))
        {
            return;
        }
        // When the key is missing, the stored acknowledge time is kept.
        if (json.hasKey(Helpers.staticString("last_acknowledge_time")))
        {
            state.setLastAcknowledgeTime(json.getLong(Helpers.staticString("last_acknowledge_time")));
        }
    }

    /**
     * Each field is guarded by hasKey, so a partial object updates only the keys it lists and
     * leaves the ticket's other fields as they were.
     */
    public static void applyTicketResponse(GCardTicketPrivate ticket, GPrimitive json)
    {
        if ((null == ticket) || (null == json))
        {
            return;
        }
        if (json.hasKey(Helpers.staticString("card_id")))
        {
            ticket.setCardId(json.getString(Helpers.staticString("card_id")));
        }
        if (json.hasKey(Helpers.staticString("card_member_id")))
        {
            ticket.setCardMemberId(json.getString(Helpers.staticString("card_member_id")));
        }
        if (json.hasKey(Helpers.staticString("invite_code")))
        {
            ticket.setInviteCode(json.getString(Helpers.staticString("invite_code")));
        }
        if (json.hasKey(Helpers.staticString("ticket_id")))
        {
            ticket.setTicketId(json.getString(Helpers.staticString("ticket_id")));
        }
        if (json.hasKey(Helpers.staticString("created_time")))
        {
            ticket.setCreatedTime(json.getLong(Helpers.staticString("created_time")));
        }
        if (json.hasKey(Helpers.staticString("reference")))
        {
            ticket.setReference(json.getString(Helpers.staticString("reference")));
        }
    }

    public static void updateCardType(GCardTypePrivate cardType, GPrimitive json)
    {
        if ((null == cardType) || (null == json))
        {
            return;
        }
        // The id, name, category and description are set unconditionally. The notifications are
        // cleared and refilled only when the key is present, so a missing list keeps the old ones,
        // while an empty array (size 0) clears them and adds nothing.
        cardType.setId(json.getString(Helpers.staticString("id")));
        cardType.setName(json.getString(Helpers.staticString("name")));
        cardType.setCategory(json.getString(Helpers.staticString("category")));
        cardType.setDescription(json.getString(Helpers.staticString("description")));
        GPrimitive notifications = json.get(Helpers.staticString("notifications"));
        if (null != notifications)
        {
            cardType.clearNotifications();
            int count = notifications.size();
            for (int i = 0; i < count; ++i)
            {
                cardType.addNotification(notifications.get(i));
            }
        }
    }
}
