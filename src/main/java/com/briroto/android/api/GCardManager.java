/*
 * Lists the user's cards in a GArray and finds a card by its card id or a card type by its type
 * id.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * Cards of the current user.
 */
public interface GCardManager extends GEventSink
{
    public GArray<GCard> getCards();
    public GCard findCardByCardId(String cardId);
    public boolean anyActiveTracked();
    public GCardType findCardTypeById(String typeId);
}
