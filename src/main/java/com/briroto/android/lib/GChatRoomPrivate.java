/*
 * Internal chat room mutators: name and creation time, current and last-read sequence numbers,
 * replacing or appending messages, merging another room, and marking it read.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GChatRoom;
import com.briroto.android.hal.GVector;

public interface GChatRoomPrivate extends GChatRoom 
{    
    public void setName(String name);
    public void setCreatedTime(long createdTime);
    public void setSequenceNumber(long sequenceNumber);
    public void setLastReadSequenceNumber(long sequenceNumber);
    public void setChatMessages(GVector<GChatMessage> messages);
    public void addMessage(GChatMessage message);
    public void merge(GChatRoom source);
    public void markAsRead();    
}
