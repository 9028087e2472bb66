package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Deletes an invite from a card, marks it as removed while the request is pending, and restores it
 * if the request fails.
 */
class CardInviteRemover extends CardActionBase
{
    public CardInviteRemover(GBrirotoPrivate briroto, GCardPrivate card, GCardInvitePrivate cardInvite)
    {
        this.briroto    = briroto;
        this.card       = card;
        this.cardInvite = cardInvite;
        this.invite     = (GInvitePrivate)cardInvite.getInvite();
    }

    /**
     * Sends the request that deletes the invite from the card.
     */
    public void start()
    {
        // The state is saved before it is changed so that restoreState() can undo it on failure.
        previousState = invite.getState();
        invite.setState(5);
        briroto.getServerPost().invokeEndpoint(new DeleteInviteRequest(new InviteResponseHandler(Helpers.wrapThis(this)),
                card, cardInvite), true, true);
    }

    /**
     * Puts back the state saved in start() and refreshes the card so the views show the invite
     * again.
     */
    private void restoreState()
    {
        // Restore previous state
        invite.setState(previousState);

        // Update views
        new CardRefresh(briroto, card, false, true, false).start();
    }

    /**
     * Runs only after the server confirms the delete; the invite is then marked final and removed
     * from the card.
     */
    private void discardInvite()
    {
        invite.setState(6);
        card.removeInvite(cardInvite);
    }

    private static class InviteResponseHandler extends CardListener<CardInviteRemover>
    {
        /**
         * Constructor
         *
         * @param owner Card action that this class is helping
         */
        public InviteResponseHandler(CardInviteRemover owner)
        {
            bind(owner);
        }

        /**
         * @see com.briroto.android.lib.CardListener#handleEvents(com.briroto.android.lib.BaseApiRequest, com.briroto.android.core.GPrimitive)
         */
        @Override
        public void handleEvents(BaseRequest request, GPrimitive result)
        {
            owner.discardInvite();
        }

        /**
         * @see com.briroto.android.lib.BaseRequest.RequestListener#requestFailed(com.briroto.android.lib.BaseRequest, java.lang.String)
         */
        @Override
        public void requestFailed(BaseRequest request, String reason)
        {
            // An invalid_access error goes to the shared handler and skips the state restore.
            if (reason.equals("invalid_access")) {
                owner.removeCard2();
            } else {
                owner.restoreState();
            }
        }
    }

    private static class DeleteInviteRequest extends BaseApiRequest
    {
        public DeleteInviteRequest(RequestListener listener, GCardPrivate card, GCardInvitePrivate invite)
        {
            this.listener   = listener;
            this.card       = card;
            this.cardInvite = invite;
        }

        /**
         * @see com.briroto.android.lib.BaseApiRequest#methodType()
         */
        @Override
        public int methodType()
        {
            return 4;
        }

        /**
         * @see com.briroto.android.lib.BaseApiRequest#url(StringBuilder)
         */
        @Override
        public boolean url(StringBuilder url)
        {
            url.append("cards/");
            url.append(card.getId());
            url.append("/invites/");
            url.append(cardInvite.getId());
            // The activity flag is sent with every delete request.
            url.append("?activity=true");
            return true;
        }

        /** Card that we are working with */
        private GCardPrivate card;

        /** Invite we are trying to delete */
        private GCardInvitePrivate cardInvite;
    }

    /** Invite we are trying to remove */
    private GCardInvitePrivate cardInvite;

    /** Invite that we are trying to remove */
    private GInvitePrivate invite;

    /** Holds state before we tried to send */
    private int previousState;
}
