/*
 * Deletes one object from a card on the server and mirrors the outcome locally. start sends the
 * request. On success the object is removed from the card and the response activity is applied. On
 * failure the error code picks one of three paths: drop the whole card, raise a card event that
 * keeps the object, or remove the object anyway.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class CardObjectRemover extends CardActionBase
{
    private GCardObjectPrivate cardObject;

    public CardObjectRemover(GBrirotoPrivate briroto, GCardPrivate card, GCardObjectPrivate cardObject)
    {
        this.briroto  = briroto;
        this.card     = card;
        this.cardObject = cardObject;
    }

    private void onObjectRemoved(GPrimitive jsonData)
    {
        card.removeObjectInternal(cardObject);
    }

    /**
     * Only "invalid_access" and "failed_to_remove" get special handling; every other error string,
     * including unknown ones, falls through to local removal.
     */
    private void onRemoveFailed(String error)
    {
        if (error.equals("invalid_access"))
        {
            onInvalidAccess();
        }
        else if (error.equals("failed_to_remove"))
        {
            card.eventsOccurred(briroto, 22, 4096, cardObject);
        }
        else
        {
            // any other error: drop the object locally
            card.removeObjectInternal(cardObject);
        }
    }

    /**
     * Access denial is handled by removing the whole card, not just this object.
     */
    private void onInvalidAccess()
    {
        // nuke this card
        removeCard2();
    }

    public void start()
    {
        // build request to remove card object from server
        RemoveCardObjectRequest deleteRequest = new RemoveCardObjectRequest(new CardObjectListener(Helpers.wrapThis(this)), card, cardObject);
        briroto.getServerPost().invokeEndpoint(deleteRequest, true, true);
    }

    private static class CardObjectListener extends CardListener<CardObjectRemover>
    {
        public CardObjectListener(CardObjectRemover remover)
        {
            bind(remover);
        }

        @Override
        public void handleEvents(BaseRequest request, GPrimitive jsonData)
        {
            ((CardObjectRemover)owner).onObjectRemoved(jsonData);
        }

        @Override
        public void requestFailed(BaseRequest request, String error)
        {
            // uh-oh. something went wrong
            ((CardObjectRemover)owner).onRemoveFailed(error);
        }
    }
}
