/*
 * Gives access to chat rooms and predefined messages, and is also a GEventSink, so callers can
 * register listeners and attach context to it. Rooms are listed or looked up by room id, and
 * messages are sent to a room id. Predefined messages are fetched for an organization id, and the
 * same id is used to read them.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * Chat rooms and predefined messages.
 */
public interface GChatManager extends GEventSink
{
    public boolean isConnected();
    public boolean isSynced();
    public GArray<GChatRoom> getChatRoomList();
    public GChatRoom getChatRoom(String roomId);
    public void sendMessage(String contents, String roomId);
    /**
     * Overload that sends a long code along with the contents and the room id.
     */
    public void sendMessage(String contents, String roomId, long code);
    public void setRoomAsRead(String roomId);
    public void registerChannel(String channel);
    public void unregisterChannel(String channel);
    /**
     * Reports its outcome as a boolean; getPredefinedMessages reads the messages for the same
     * orgId.
     */
    public boolean fetchPredefinedMessages(String orgId);
    public GArray<GPredefinedMessage> getPredefinedMessages(String orgId);
}
