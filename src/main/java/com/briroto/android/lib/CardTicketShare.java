/*
 * Shares a card ticket from the self member, and finds the shared ticket for any member. start
 * attaches the card ticket to the member, adds an invite and the card id to the ticket, and hands
 * the ticket to briroto.sendTicket. TicketEventListener then either cancels, or posts the ticket
 * id and invite code through TicketPostRequest, whose SendCallback completes the invite.
 * resolveTicket finds an existing ticket by ticket id or invite code, or else decodes the invite
 * and waits in InviteCodeListener. stop posts a TicketDeleteRequest and expires the ticket unless
 * the server answers invalid_access.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class CardTicketShare extends CardActionBase
{
    /**
     * Set from cardTicket by start and by stop, and null until one of them runs; expireTicket
     * allows for the null.
     */
    private GTicket                 ticket;
    /**
     * Created by sendCardTicket. cancelSend, cancelSendOnError, onSendSuccess and sendTicketUpdate
     * all read it, so they rely on a send having begun.
     */
    private GInvite                 invite;
    private GCardMemberPrivate      member;
    private GCardTicketPrivate      cardTicket;

    /**
     * Takes the member from the card's self member, so this form suits sharing through start and
     * stop.
     */
    public CardTicketShare(GBrirotoPrivate briroto, GCardPrivate card, GCardTicketPrivate cardTicket)
    {
        this.briroto    = briroto;
        this.card       = card;
        this.member     = (GCardMemberPrivate)card.getSelfMember();
        this.cardTicket = cardTicket;
    }

    /**
     * Leaves the inherited card field unset. start, stop and sendCardTicket read card, so this
     * form fits resolveTicket.
     */
    public CardTicketShare(GBrirotoPrivate briroto, GCardMemberPrivate member, GCardTicketPrivate cardTicket)
    {
        this.briroto    = briroto;
        this.member     = member;
        this.cardTicket = cardTicket;
    }

    private void clearMemberTicket()
    {
        member.setTicket(null);
    }

    /**
     * Stores the resolved ticket on the card ticket, then notifies the member's listeners with
     * event code 24, mods 4 and the member as target.
     */
    private void attachTicket(GTicketPrivate ticket)
    {
        cardTicket.setTicket(ticket);
        member.eventsOccurred(briroto, 24, 4, member);
    }

    private void sendCardTicket()
    {
        // The invite gets the card ticket's reference and is added to the ticket before the send.
        // Its outcome is reported later by cancelSend, cancelSendOnError or onSendSuccess.
        invite = (GInvitePrivate) BrirotoFactory.createInvite(6, null, null);
        invite.setReference(cardTicket.getReference());

        ticket.addInvite(invite);

        // The card id goes into the ticket data under card_id. The listener is registered before
        // sendTicket, and a false return from sendTicket cancels at once rather than waiting for
        // an event.
        GPrimitive cardData = CoreFactory.createPrimitive(card.getId());
        ticket.appendData(0, Helpers.staticString("card_id"), cardData);
        ticket.addListener(new TicketEventListener(Helpers.wrapThis(this)));

        if (!briroto.sendTicket(ticket))
        {
            cancelSend();
        }
    }

    /**
     * A member that is the self member is looked up by ticket id in the history manager; any other
     * member is looked up by invite code.
     */
    public void resolveTicket()
    {
        if (member.isSelf()) {
            resolveTicketById();
        } else {
            resolveInviteCode();
        }
    }

    private void resolveInviteCode()
    {
        // A ticket the user manager already knows is attached at once; otherwise the invite is
        // decoded and InviteCodeListener waits for the matching user ticket. A null sink from
        // decodeInvite ends the attempt with nothing attached.
        String inviteCode = cardTicket.getInviteCode();
        GTicketPrivate ticket = (GTicketPrivate)briroto.getUserManager().findTicketByInviteCode(inviteCode);
        if (ticket != null)
        {
            attachTicket(ticket);
            return;
        }

        GEventSink sink = briroto.decodeInvite(inviteCode, 1);
        if (null == sink)
        {
            return;
        }

        // The same listener instance is registered on both the decode sink and briroto.
        InviteCodeListener listener = new InviteCodeListener(Helpers.wrapThis(this), inviteCode);
        sink.addListener(listener);
        briroto.addListener(listener);
    }

    private void resolveTicketById()
    {
        String ticketId = cardTicket.getTicketId();
        // With no match the card ticket is left unchanged; this path has no fallback to the invite
        // code.
        GTicketPrivate ticket = (GTicketPrivate)briroto.getHistoryManager().findTicketByTicketId(ticketId);
        if (ticket != null)
        {
            attachTicket(ticket);
        }
    }

    public void start()
    {
        // Order matters here. The member is given the card ticket, with its card id already set,
        // before sendCardTicket runs, and cancelSend clears it again if the send fails.
        ticket = cardTicket.getTicket();
        cardTicket.setCardId(card.getId());
        member.setTicket(cardTicket);
        sendCardTicket();
    }

    public void stop()
    {
        // Reads the ticket from cardTicket, so expireTicket can act even when start never ran on
        // this instance.
        ticket = cardTicket.getTicket();
        briroto.getServerPost().invokeEndpoint(new TicketDeleteRequest(new StopCallback(Helpers.wrapThis(this)), card), true, true);
    }

    private void expireTicket()
    {
        if (null == ticket)
        {
            return;
        }

        ticket.expire();
    }

    @SuppressWarnings("unchecked")
    private static class TicketEventListener implements GEventListener
    {
        public TicketEventListener(CardTicketShare owner)
        {
            this.owner = owner;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int code, int mods, Object target)
        {
            // Only code 4 is handled. The 0x110000 test runs first, so mods 0x101000 cancels:
            // 0x101000 & 0x110000 = 0x100000, even though bit 0x1000 is also set. Either branch
            // removes this listener. Mods with neither bit leave it registered for the next event.
            if (4 == code)
            {
                int flags = 0x110000;
                if ((mods & flags) != 0)
                {
                    owner.cancelSend();
                    owner.ticket.removeListener(Helpers.wrapThis(this));
                }
                else if ((mods & 0x1000) != 0)
                {
                    owner.sendTicketUpdate();
                    owner.ticket.removeListener(Helpers.wrapThis(this));
                }
            }
        }

        private CardTicketShare owner;
    }

    private static class SendCallback extends CardListener<CardTicketShare>
    {
        public SendCallback(CardTicketShare owner)
        {
            bind(owner);
        }

        @Override
        public void handleEvents(BaseRequest request, GPrimitive payload)
        {
            // On success the server payload is applied to the card ticket before the invite is
            // completed as sent.
            owner.onSendSuccess(payload);
        }

        @Override
        public void requestFailed(BaseRequest request, String error)
        {
            // invalid_access removes the card and leaves the invite uncompleted. Any other error
            // completes the invite as failed and clears the member's ticket.
            if (error.equals("invalid_access"))
            {
                owner.removeCard2();
                return;
            }

            owner.cancelSendOnError();
        }
    }

    private void cancelSendOnError()
    {
        invite.completeClientSideSend(false);
        clearMemberTicket();
    }

    private void cancelSend()
    {
        invite.completeClientSideSend(false);
        clearMemberTicket();
    }

    private void onStopError() {
        expireTicket();
    }

    private void onSendSuccess(GPrimitive payload)
    {
        CardMemberCodec.applyTicketResponse(cardTicket, payload);
        invite.completeClientSideSend(true);
    }

    private void sendTicketUpdate()
    {
        cardTicket.setTicketId(ticket.getId());
        cardTicket.setInviteCode(invite.getCode());
        briroto.getServerPost().invokeEndpoint(new TicketPostRequest(new SendCallback(Helpers.wrapThis(this)), card, cardTicket), true, true);
    }

    @SuppressWarnings("unchecked")
    private static class InviteCodeListener implements GEventListener
    {
        public InviteCodeListener(CardTicketShare owner, String inviteCode)
        {
            this.owner = owner;
            this.inviteCode = inviteCode;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int code, int mods, Object target)
        {
            // Code 1 with bit 0x100000 carries a GUserTicket. A ticket whose code differs from
            // inviteCode is ignored, and the listener stays registered.
            if (1 == code)
            {
                if ((mods & 0x100000) != 0)
                {
                    GUserTicket userTicket = (GUserTicket)target;
                    if (!Helpers.safeEquals(userTicket.getTicket().getCode(), inviteCode))
                    {
                        return;
                    }

                    // The ticket is marked non-standalone and given the card ticket's reference
                    // before viewTicket and attachTicket. The listener then leaves briroto, and
                    // doPost is called with 5000.
                    GTicketPrivate ticket = (GTicketPrivate)userTicket.getTicket();
                    ticket.setStandalone(false);
                    ticket.setReference(owner.cardTicket.getReference());

                    briroto.viewTicket(userTicket);
                    owner.attachTicket((GTicketPrivate)userTicket.getTicket());
                    briroto.removeListener(Helpers.wrapThis(this));
                    ((GBrirotoPrivate)briroto).getServerPost().doPost(5000);
                }
            }
            else if (2 == code)
            {
                // Code 2 with bit 2 ends the wait: the member's ticket is cleared and the listener
                // is removed from briroto.
                int states = 2;
                if ((mods & states) != 0)
                {
                    owner.clearMemberTicket();
                    briroto.removeListener(Helpers.wrapThis(this));
                }
            }
        }

        private CardTicketShare owner;
        private String inviteCode;
    }

    private static class StopCallback extends CardListener<CardTicketShare>
    {
        public StopCallback(CardTicketShare owner)
        {
            bind(owner);
        }

        @Override
        public void handleEvents(BaseRequest request, GPrimitive payload)
        {
            // Success expires the ticket, and onStopError does the same, so only invalid_access
            // skips the expiry.
            owner.expireTicket();
        }

        @Override
        public void requestFailed(BaseRequest request, String error)
        {
            if (error.equals("invalid_access")) {
                owner.removeCard2();
                return;
            }

            owner.onStopError();
        }
    }
}
