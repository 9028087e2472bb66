/*
 * Joins a card through its invite code. start() sends a CardInviteRequest through the server post
 * queue, and the nested callback reads the type of the reply. A card_member reply is decoded into
 * a new member, which is added to the card. Any other reply, or a failed request, raises event 22
 * on the card with status 16384, and the invite goes along as the extra object.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

//-------------------------------------------------------------------------------------------------
class CardInviteJoin extends CardActionBase
{
    //---------------------------------------------------------------------------------------------
    // Private definitions
    //---------------------------------------------------------------------------------------------
    private static class CardInviteCallback extends CardActionBase.CardListener<CardInviteJoin>
    {
        public CardInviteCallback(CardInviteJoin owner)
        {
            // bind ties the callback to its owner, so handleEvents and requestFailed can reach
            // this join through owner.
            this.bind(owner);
        }

        @Override
        public void handleEvents(BaseRequest endpoint, GPrimitive result)
        {
            // Get new state
            String type = result.getString(Helpers.staticString("type"));

            // Did it succeed?
            if (type.equals("card_member"))
            {
                // A card_member reply means the join worked, and the reply body itself is the
                // member record, so it is decoded as a whole.
                this.owner.addMemberFromPrimitive(result);
            }
            else
            {
                // Every other reply type is reported the same way as a transport failure, so
                // listeners see one failure event whatever went wrong.
                this.owner.notifyFailure();
            }
        }

        @Override
        public void requestFailed(BaseRequest endpoint, String error)
        {
            this.owner.notifyFailure();
        }
    }

    //---------------------------------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------------------------------
    public CardInviteJoin(GBrirotoPrivate briroto, GCardPrivate card, GCardInvitePrivate invite)
    {
        this.briroto = briroto;
        this.card = card;
        this.invite = invite;
    }

    //---------------------------------------------------------------------------------------------
    // Internal methods
    //---------------------------------------------------------------------------------------------
    private void notifyFailure()
    {
        // Add callback message
        int status = 16384;
        // The invite is passed as the extra object so that listeners can tell which invite failed.
        this.card.eventsOccurred(this.briroto, 22, status, this.invite);
    }

    private void addMemberFromPrimitive(GPrimitive result)
    {
        GCardMemberPrivate member = LibFactory.createCardMember();
        CardMemberCodec.decode(member, result);
        // A card joined by code alone has no id until the server answers. The decoded member
        // carries the card id, so the card takes its id from the member before the member is
        // added.
        if (Helpers.isEmpty(this.card.getId()))
        {
            this.card.setId(member.getCardId());
        }
        this.card.addMember(member);
    }

    //---------------------------------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------------------------------
    public void start()
    {
        // Send join event to server
        // A card joined from its invite code alone has no id yet: the code names the card
        BaseApiRequest endpoint = new CardInviteRequest(new CardInviteCallback(Helpers.wrapThis(this)),
                                                        this.card.getInviteCode(),
                                                        Helpers.isEmpty(this.card.getId()) ? this.card.getInviteCode() : this.card.getId());
        this.briroto.getServerPost().invokeEndpoint(endpoint, true, true);
    }

    //---------------------------------------------------------------------------------------------
    // Private data
    //---------------------------------------------------------------------------------------------
    private GCardInvitePrivate invite;
}
