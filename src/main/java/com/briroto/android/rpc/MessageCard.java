/*
 * Translates card data between the library's card objects and GPrimitive key/value trees for RPC
 * messages. Each decode method reads named keys from a primitive and fills a caller-supplied or
 * factory-created object, descending into nested members, tickets, requests, invites and inviters.
 * Each encode method does the reverse, writing optional sections only when the source value is
 * present. Card-level methods delegate to the member and invite helpers, and the ticket methods
 * hand destinations to MessageTicket's place codec. Decoders assume the caller created the target
 * object, and the list decoder appends rather than replaces.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCardInvitePrivate;
import com.briroto.android.lib.GCardMemberDescriptorPrivate;
import com.briroto.android.lib.GCardMemberPrivate;
import com.briroto.android.lib.GCardPrivate;
import com.briroto.android.lib.GCardTicketPrivate;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.lib.Primitive;

class MessageCard
{
    /**
     * Scalar fields are copied unconditionally. The members and invites arrays are optional, and
     * each element becomes a new factory-made object that is decoded and then added to the card in
     * array order.
     */
    public static void decodeCard(GCardPrivate card, GPrimitive pCard)
    {
        card.setId(pCard.getString(Helpers.staticString("id")));
        card.setTypeId(pCard.getString(Helpers.staticString("type_id")));
        card.setName(pCard.getString(Helpers.staticString("name")));

        GPrimitive pMembers = pCard.get(Helpers.staticString("members"));
        if (pMembers != null)
        {
            int membersCount = pMembers.size();
            for (int j=0; j<membersCount; j++)
            {
                GPrimitive pMember = pMembers.get(j);
                GCardMemberPrivate member = LibFactory.createCardMember();
                decodeMember(member, pMember);
                card.addMember(member);
            }
        }

        GPrimitive pInvites = pCard.get(Helpers.staticString("invites"));
        if (pInvites != null)
        {
            int invitesCount = pInvites.size();
            for (int j=0; j<invitesCount; j++)
            {
                GPrimitive pInvite = pInvites.get(j);
                GCardInvitePrivate invite = LibFactory.createCardInvite();
                decodeCardInvite(invite, pInvite);
                card.addInvite(invite);
            }
        }
    }

    /**
     * Writes only id, type_id and name, because both section flags are false; members and invites
     * are never sent from this overload.
     */
    public static void encodeCard(GCardPrivate card, GPrimitive pCard)
    {
        encodeCard(card, pCard, false, false);
    }

    /**
     * Field keys match those decodeCard reads, so a card encoded with both flags true can be
     * decoded back by it.
     */
    public static void encodeCard(GCardPrivate card, GPrimitive pCard,  boolean members, boolean invites)
    {
        pCard.put(Helpers.staticString("id"), card.getId());
        pCard.put(Helpers.staticString("type_id"), card.getTypeId());
        pCard.put(Helpers.staticString("name"), card.getName());

        // The members key is written only when the flag is set and the list is non-empty; for
        // example, flag true with zero members leaves the key absent, which decodeCard treats the
        // same as no members.
        if (members)
        {
            GArray<GCardMember> memberList = card.getMembers();
            int membersCount = memberList.length();
            if (membersCount > 0)
            {
                // The container built with 1 is filled by unkeyed put calls, one per member, while
                // each member entry built with 2 receives keyed values; the same pairing is used
                // for invites and invitee lists below.
                GPrimitive pMembers = (new Primitive(1));
                for (int j=0; j<membersCount; j++)
                {
                    GCardMember member = memberList.at(j);
                    GPrimitive pMember = (new Primitive(2));
                    encodeMember(member, pMember);
                    pMembers.put(pMember);
                }
                pCard.put(Helpers.staticString("members"), pMembers);
            }
        }

        if (invites)
        {
            GArray<GCardInvite> inviteList = card.getInvites();
            int invitesCount = inviteList.length();
            if (invitesCount > 0)
            {
                GPrimitive pInvites = (new Primitive(1));
                for (int j=0; j<invitesCount; j++)
                {
                    GCardInvite invite = inviteList.at(j);
                    GPrimitive pInvite = (new Primitive(2));
                    encodeCardInvite(invite, pInvite);
                    pInvites.put(pInvite);
                }
                pCard.put(Helpers.staticString("invites"), pInvites);
            }
        }
    }

    /**
     * A null source leaves the vector untouched; otherwise one new card per element is decoded and
     * passed to addElement in source order, so existing vector contents are kept.
     */
    public static void decodeCards(GVector<GCard> cards, GPrimitive pCards)
    {
        if(null == pCards)
        {
            return;
        }

        int cardCount = pCards.size();
        for(int i=0; i<cardCount; i++)
        {
            GPrimitive pCard = pCards.get(i);
            GCardPrivate card = LibFactory.createCard();
            decodeCard(card, pCard);
            cards.addElement(card);
        }
    }

    /**
     * Each element must be a GCardPrivate for the cast to succeed, and the short encodeCard
     * overload is used, so only id, type_id and name reach the output list for each card.
     */
    public static void encodeCards(GArray<GCard> cards, GPrimitive pCards)
    {
        int cardCount = cards.length();
        for(int i=0; i<cardCount; i++)
        {
            GCardPrivate card = (GCardPrivate)cards.at(i);
            GPrimitive pCard = CoreFactory.createPrimitive(2);
            encodeCard(card, pCard);
            pCards.put(pCard);
        }
    }

    public static void decodeMember(GCardMemberPrivate member, GPrimitive pMember)
    {
        member.setId(pMember.getString(Helpers.staticString("member_id")));
        member.setUserId(pMember.getString(Helpers.staticString("user_id")));

        // Ticket and request are each optional; both become card tickets from the same factory
        // call, told apart by the 1 or 2 argument, and share the invite_code and ticket_id keys.
        GPrimitive pTicket = pMember.get(Helpers.staticString("ticket"));
        if (pTicket != null)
        {
            GCardTicketPrivate ticket = LibFactory.createCardTicket(1);
            ticket.setInviteCode(pTicket.getString(Helpers.staticString("invite_code")));
            ticket.setTicketId(pTicket.getString(Helpers.staticString("ticket_id")));
            member.setTicket(ticket);
        }

        GPrimitive pRequest = pMember.get(Helpers.staticString("request"));
        if (pRequest != null)
        {
            GCardTicketPrivate request = LibFactory.createCardTicket(2);
            request.setInviteCode(pRequest.getString(Helpers.staticString("invite_code")));
            request.setTicketId(pRequest.getString(Helpers.staticString("ticket_id")));

            GPrimitive pInvitees = pRequest.get(Helpers.staticString("invitees"));
            // Only an invitees type of list yields descriptors, each carrying just a member_id;
            // any other type, such as the all that encodeMember writes for an empty target list,
            // leaves the request with no card members.
            if (Helpers.safeEquals(pInvitees.getString(Helpers.staticString("type")), Helpers.staticString("list")))
            {
                GPrimitive pList = pInvitees.get(Helpers.staticString("members"));
                int listCount = pList.size();
                for(int j=0; j<listCount; j++)
                {
                    GPrimitive pDescriptor = pList.get(j);
                    GCardMemberDescriptorPrivate descriptor = LibFactory.createCardMember();
                    descriptor.setId(pDescriptor.getString(Helpers.staticString("member_id")));
                    request.addCardMember(descriptor);
                }
            }
            member.setRequest(request);
        }
    }

    /**
     * Mirrors decodeMember: ids always, then ticket and request sub-objects only when present.
     */
    public static void encodeMember(GCardMember member, GPrimitive pMember)
    {
        pMember.put(Helpers.staticString("member_id"), member.getId());
        pMember.put(Helpers.staticString("user_id"), member.getUserId());

        GCardTicket ticket = member.getTicket();
        if (ticket != null)
        {
            GPrimitive pTicket = (new Primitive(2));
            pTicket.put(Helpers.staticString("invite_code"), ticket.getInviteCode());
            pTicket.put(Helpers.staticString("ticket_id"), ticket.getTicketId());
            pMember.put(Helpers.staticString("ticket"), pTicket);
        }

        GCardTicket request = member.getRequest();
        if (request != null)
        {
            GPrimitive pRequest = (new Primitive(2));
            pRequest.put(Helpers.staticString("invite_code"), request.getInviteCode());
            pRequest.put(Helpers.staticString("ticket_id"), request.getTicketId());

            // targetCount stays 0 when getCardMembers returns null, so a null list and an empty
            // list both encode as type all; for example, two descriptors produce type list with a
            // two-entry members array holding only their member_id values.
            int targetCount = 0;
            GPrimitive pInvitees = (new Primitive(2));
            GArray<GCardMemberDescriptor> targets = request.getCardMembers();
            if (targets != null)
            {
                targetCount = targets.length();
            }
            if (targetCount > 0)
            {
                pInvitees.put(Helpers.staticString("type"), Helpers.staticString("list"));

                GPrimitive pList = (new Primitive(1));
                for (int j=0; j<targetCount; j++)
                {
                    GCardMemberDescriptor descriptor = targets.at(j);
                    GPrimitive pDescriptor = (new Primitive(2));
                    pDescriptor.put(Helpers.staticString("member_id"), descriptor.getId());
                    pList.put(pDescriptor);
                }
                pInvitees.put(Helpers.staticString("members"), pList);
            }
            else
            {
                pInvitees.put(Helpers.staticString("type"), Helpers.staticString("all"));
            }

            pRequest.put(Helpers.staticString("invitees"), pInvitees);
            pMember.put(Helpers.staticString("request"), pRequest);
        }
    }

    public static void decodeCardInvite(GCardInvitePrivate invite, GPrimitive pInvite)
    {
        invite.setId(pInvite.getString(Helpers.staticString("invite_id")));
        invite.setCreatedTime(pInvite.getLong(Helpers.staticString("created_time")));

        // The invite data object is created and attached on every decode, even when type, name and
        // address are absent, so an invite encoded with null invite data comes back with a
        // non-null one. The type string passes through BrirotoTools so the stored type is the enum
        // form.
        GInvitePrivate inviteData = (GInvitePrivate)BrirotoFactory.createInvite(6, null, null);
        inviteData.setType(BrirotoTools.inviteTypeStringToEnum(pInvite.getString(Helpers.staticString("type"))));
        inviteData.setName(pInvite.getString(Helpers.staticString("name")));
        inviteData.setAddress(pInvite.getString(Helpers.staticString("address")));
        invite.setInvite(inviteData);

        // The inviter is optional and carries only member_id and user_id.
        GPrimitive pInviter= pInvite.get(Helpers.staticString("inviter"));
        if (pInviter != null)
        {
            GCardMemberDescriptorPrivate inviter = LibFactory.createCardMember();
            inviter.setId(pInviter.getString(Helpers.staticString("member_id")));
            inviter.setUserId(pInviter.getString(Helpers.staticString("user_id")));
            invite.setInviter(inviter);
        }
    }

    public static void encodeCardInvite(GCardInvite invite, GPrimitive pInvite)
    {
        pInvite.put(Helpers.staticString("invite_id"), invite.getId());
        pInvite.put(Helpers.staticString("created_time"), invite.getCreatedTime());

        // type, name and address are written only when invite data exists; the type enum is turned
        // back into its string form for the message.
        GInvite inviteData = invite.getInvite();
        if (inviteData != null)
        {
            pInvite.put(Helpers.staticString("type"), BrirotoTools.inviteTypeEnumToString(inviteData.getType()));
            pInvite.put(Helpers.staticString("name"), inviteData.getName());
            pInvite.put(Helpers.staticString("address"), inviteData.getAddress());
        }

        GCardMemberDescriptor inviter = invite.getInviter();
        if (inviter != null)
        {
            GPrimitive pInviter= new Primitive(2);
            pInviter.put(Helpers.staticString("member_id"), inviter.getId());
            pInviter.put(Helpers.staticString("user_id"), inviter.getUserId());
            pInvite.put(Helpers.staticString("inviter"), pInviter);
        }
    }

    /**
     * Duration, message and reference are read directly; the destination is optional and decoded
     * into a placeholder place created at 0.0, 0.0.
     */
    public static void decodeTicket(GTicketPrivate ticket, GPrimitive pTicket)
    {
        ticket.setDuration(pTicket.getLong(Helpers.staticString("duration")));
        ticket.setMessage(pTicket.getString(Helpers.staticString("message")));
        ticket.setReference(pTicket.getString(Helpers.staticString("reference")));

        GPrimitive pDestination = pTicket.get(Helpers.staticString("destination"));
        if(null != pDestination)
        {
            GPlacePrivate destination = (GPlacePrivate)BrirotoFactory.createPlace(0.0, 0.0, null);
            // The destination is kept only when decodePlace returns null; any non-null result
            // leaves the ticket without a destination.
            if(MessageTicket.decodePlace(destination, pDestination) == null)
            {
                ticket.setDestination(destination);
            }
        }
    }

    /**
     * Duration is always written. Message is skipped when Helpers.isEmpty reports it empty,
     * whereas reference is skipped only when null, so an empty reference string is still sent.
     */
    public static void encodeTicket(GTicket ticket, GPrimitive pTicket)
    {
        pTicket.put(Helpers.staticString("duration"), ticket.getDuration());

        String message = ticket.getMessage();
        if(!Helpers.isEmpty(message))
        {
            pTicket.put(Helpers.staticString("message"), message);
        }

        //  Add in the destination (if needed).
        GPlace destination = ticket.getDestination();
        if (destination != null)
        {
            GPrimitive pDestination = new Primitive(2);
            MessageTicket.encodePlace(destination, pDestination);
            pTicket.put(Helpers.staticString("destination"), pDestination);
        }

        //  Only support the *optional* ticket reference, if caller passed one.
        String reference = ticket.getReference();
        if (null != reference)
        {
            pTicket.put(Helpers.staticString("reference"), reference);
        }
    }
}
