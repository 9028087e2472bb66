/*
 * Base holder for an item attached to a card: ids, a type string, a GPrimitive data payload and
 * the instance it is started on. start records the instance and the card id; stop clears only the
 * instance. Ids, type and data therefore survive a stop, and getBriroto returns null until the
 * next start. The subclasses set their type string in their constructors.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GPrimitive;

/**
 * Something attached to a card (a place, an invite, ...): its type and data, and who added it.
 */
class CardObjectImpl implements GCardObjectPrivate
{
    public CardObjectImpl()
    {
    }

    @Override
    public void start(GBrirotoPrivate briroto, String cardId)
    {
        _briroto = briroto;
        // start overwrites any card id given earlier through setCardId.
        _cardId = cardId;
    }

    @Override
    public void stop()
    {
        _briroto = null;
    }

    @Override public GBriroto getBriroto() { return _briroto; }
    @Override public void setId(String id) { _id = id; }
    public String getId() { return _id; }
    @Override public void setMemberId(String memberId) { _memberId = memberId; }
    public String getMemberId() { return _memberId; }
    @Override public void setCardId(String cardId) { _cardId = cardId; }
    public String getCardId() { return _cardId; }
    @Override public void setUserId(String userId) { _userId = userId; }
    public String getUserId() { return _userId; }
    @Override public void setType(String type) { _type = type; }
    public String getType() { return _type; }
    @Override public void setData(GPrimitive data) { _data = data; }
    @Override public GPrimitive getData() { return _data; }

    private GBrirotoPrivate _briroto;
    private String _id;
    private String _memberId;
    private String _cardId;
    private String _userId;
    private String _type;
    private GPrimitive _data;
}
