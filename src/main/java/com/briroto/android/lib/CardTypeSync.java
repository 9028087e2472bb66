package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Fetches the card types from the server and applies them to the types already known to the card
 * manager.
 */
class CardTypeSync extends CardActionBase
{
    /**
     * Constructor
     *
     * @param briroto Shared context of the app
     */
    public CardTypeSync(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;
    }

    /**
     * Requests the card types from the server.
     */
    public void start()
    {
        briroto.getServerPost().invokeEndpoint(new CardTypesEndpoint(new CardTypesResponseHandler(Helpers.wrapThis(this))), true, true);
    }

    /**
     * Applies card types that came from elsewhere without saving them again.
     */
    public void updateCardTypes(GPrimitive root)
    {
        applyCardTypes(root, false);
    }

    private void applyCardTypes(GPrimitive root, boolean save)
    {
        // Grab manager
        GCardManagerPrivate manager = briroto.getCardManagerPrivate();

        // Process all card types
        int count = root.size();
        for (int index = 0; index < count; ++index)
        {
            GPrimitive cardType  = root.get(index);
            String     id        = cardType.getString(Helpers.staticString("id"));
            // Each entry is matched to an existing card type by its "id"; the result is handed to
            // the codec without a null check.
            GCardTypePrivate current = (GCardTypePrivate)manager.findCardTypeById(id);
            CardMemberCodec.updateCardType(current, cardType);
        }

        // Persist the card types
        if (save)
        {
            // Only server responses are saved, so data that was loaded locally is not written
            // back.
            manager.saveCardTypes(root);
        }

        // Post a card manager event
        EventDispatcher.postEvent(briroto, manager, 21, 32, null);
    }

    /**
     * Response handler for the card types request
     */
    private static class CardTypesResponseHandler extends CardListener<CardTypeSync>
    {
        /**
         * Constructor
         *
         * @param owner Card action that this class is helping
         */
        public CardTypesResponseHandler(CardTypeSync owner)
        {
            bind(owner);
        }

        /**
         * @see com.briroto.android.lib.CardListener#handleEvents(com.briroto.android.lib.BaseApiRequest, com.briroto.android.core.GPrimitive)
         */
        @Override
        public void handleEvents(BaseRequest request, GPrimitive result)
        {
            owner.applyCardTypes(result, true);
        }

        /**
         * @see com.briroto.android.lib.BaseRequest.RequestListener#requestFailed(com.briroto.android.lib.BaseRequest, java.lang.String)
         */
        @Override
        public void requestFailed(BaseRequest request, String reason) { /* nothing */ }
    }
}
