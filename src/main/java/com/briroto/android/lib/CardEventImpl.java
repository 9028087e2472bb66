/*
 * Plain holder for one activity event's fields. CardEventParser fills it through the setters, and
 * CardActivityImpl reads it, matching events by id and ordering them by created time.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

/**
 * One entry of a card's activity feed.
 */
class CardEventImpl implements GCardEventPrivate
{
    /**
     * Creates an event with every field null or zero; no setter has to run before another.
     */
    public CardEventImpl()
    {
    }

    @Override public void setCardId(String cardId) { _cardId = cardId; }
    @Override public void setId(String id) { _id = id; }
    @Override public void setCardMemberId(String cardMemberId) { _cardMemberId = cardMemberId; }
    @Override public void setUserId(String userId) { _userId = userId; }
    @Override public void setCreatedTime(long createdTime) { _createdTime = createdTime; }
    @Override public void setLastModifiedTime(long lastModifiedTime) { _lastModifiedTime = lastModifiedTime; }
    @Override public void setKind(String kind) { _kind = kind; }
    @Override public void setType(String type) { _type = type; }
    /**
     * The data primitive is stored by reference as given.
     */
    @Override public void setData(GPrimitive data) { _data = data; }

    public String getCardId() { return _cardId; }
    public String getId() { return _id; }
    public String getCardMemberId() { return _cardMemberId; }
    public String getUserId() { return _userId; }
    public long getCreatedTime() { return _createdTime; }
    public long getLastModifiedTime() { return _lastModifiedTime; }
    public String getKind() { return _kind; }
    public String getType() { return _type; }
    public GPrimitive getData() { return _data; }

    private String _cardId;
    private String _id;
    private String _cardMemberId;
    private String _userId;
    /**
     * Creation time as parsed from created_time; CardActivityImpl sorts its list on this value.
     */
    private long _createdTime;
    private long _lastModifiedTime;
    private String _kind;
    private String _type;
    private GPrimitive _data;
}
