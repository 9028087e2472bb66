/*
 * Plain mutable holder for the three ids that identify a card member; setters store values as
 * given with no checks, and every field starts null.
 */
package com.briroto.android.lib;

/**
 * Who a card member is: member id, card id and user id.
 */
class CardMemberDescriptorImpl implements GCardMemberDescriptorPrivate
{
    public CardMemberDescriptorImpl()
    {
    }

    @Override public String getId() { return _id; }
    @Override public void setId(String id) { _id = id; }
    @Override public String getCardId() { return _cardId; }
    @Override public void setCardId(String cardId) { _cardId = cardId; }
    @Override public String getUserId() { return _userId; }
    @Override public void setUserId(String userId) { _userId = userId; }

    private String _id;
    private String _cardId;
    private String _userId;
}
