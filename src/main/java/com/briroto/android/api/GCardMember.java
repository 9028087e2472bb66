package com.briroto.android.api;

/**
 * A member of a card, with its current share and request.
 */
public interface GCardMember extends GEventSink, GCardMemberDescriptor
{
    public boolean isSelf();
    public long getCreatedTime();
    public long getLastModifiedTime();
    public GCardMemberState getState();
    public GCardTicket getTicket();
    public GCardTicket getRequest();
}
