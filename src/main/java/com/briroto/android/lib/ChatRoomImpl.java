/*
 * Keeps a chat room's messages ordered by sequence id and tracks the highest sequence id seen and
 * the last one read. decode and merge add each message through addMessage, which skips duplicate
 * ids and keeps the order. setChatMessages instead takes a list as given, without sorting or
 * removing duplicates. encode stores only the room's own fields, not its messages.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GChatRoom;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * A chat room: its messages and the sequence numbers of the newest and the last read message.
 */
class ChatRoomImpl implements GChatRoomPrivate, GPersistable
{
    public ChatRoomImpl()
    {
        // Starting with an empty list means addMessage and getChatMessages never meet null.
        _messages = new GVector<GChatMessage>();
    }

    @Override public String getName() { return _name; }
    @Override public void setName(String name) { _name = name; }
    public long getCreatedTime() { return _createdTime; }
    @Override public void setCreatedTime(long createdTime) { _createdTime = createdTime; }
    @Override public long getSequenceNumber() { return _sequenceNumber; }
    @Override public void setSequenceNumber(long sequenceNumber) { _sequenceNumber = sequenceNumber; }
    @Override public long getLastReadSequenceNumber() { return _lastReadSequenceNumber; }
    @Override public void setLastReadSequenceNumber(long sequenceNumber) { _lastReadSequenceNumber = sequenceNumber; }
    @Override public GArray<GChatMessage> getChatMessages() { return _messages; }

    @Override
    public void setChatMessages(GVector<GChatMessage> messages)
    {
        // The given vector is kept as is. _sequenceNumber only grows: with a current value of 10
        // and messages at 3 and 7, it stays 10.
        _messages = (null == messages) ? new GVector<GChatMessage>() : messages;
        for (int ii = 0, count = _messages.size(); ii < count; ++ii)
        {
            _sequenceNumber = Math.max(_sequenceNumber, _messages.elementAt(ii).getSequenceId());
        }
    }

    /**
     * Messages are kept in sequence order; one already held (same id) is not added twice.
     */
    @Override
    public void addMessage(GChatMessage message)
    {
        if (null == message)
        {
            return;
        }
        // A message whose id matches any held message is dropped, even if its sequence id differs.
        int at = _messages.size();
        for (int ii = 0; ii < at; ++ii)
        {
            if (_messages.elementAt(ii).getId() == message.getId())
            {
                return;
            }
        }
        // Steps back past every message with a larger sequence id, so equal ids keep their arrival
        // order. Example: [1, 4, 9] plus 5 → at goes from 3 to 2, giving [1, 4, 5, 9].
        while ((at > 0) && (_messages.elementAt(at - 1).getSequenceId() > message.getSequenceId()))
        {
            --at;
        }
        _messages.insertElementAt(message, at);
        // Inserting an older message never lowers the highest sequence id.
        _sequenceNumber = Math.max(_sequenceNumber, message.getSequenceId());
    }

    /**
     * Takes the other room's name, times and messages, keeping the furthest read position.
     */
    @Override
    public void merge(GChatRoom source)
    {
        // Merging null or the room itself does nothing.
        if ((null == source) || (source == this))
        {
            return;
        }
        if (null != source.getName())
        {
            _name = source.getName();
        }
        if (source instanceof ChatRoomImpl)
        {
            // The created time is read only from another ChatRoomImpl, through its field; the
            // larger value wins.
            _createdTime = Math.max(_createdTime, ((ChatRoomImpl)source)._createdTime);
        }
        _sequenceNumber = Math.max(_sequenceNumber, source.getSequenceNumber());
        // Both counters take the maximum, so older data never moves the read position back.
        // Example: ours 5/3, source 8/6 → 8/6; the added messages may raise the first counter
        // further.
        _lastReadSequenceNumber = Math.max(_lastReadSequenceNumber, source.getLastReadSequenceNumber());
        GArray<GChatMessage> messages = source.getChatMessages();
        for (int ii = 0, count = (null == messages) ? 0 : messages.length(); ii < count; ++ii)
        {
            addMessage(messages.at(ii));
        }
    }

    @Override
    public void markAsRead()
    {
        // Everything up to the highest sequence id seen counts as read; the two getters then
        // return the same value.
        _lastReadSequenceNumber = _sequenceNumber;
    }

    /**
     * Only the room itself is written (name, times, sequence numbers); decode also reads a
     * "messages" array when one is given.
     */
    @Override
    public void encode(GPrimitive target, int options)
    {
        // The options argument is not consulted. Because no messages are written, a new room
        // decoded from this output has an empty message list.
        if (null != _name)
        {
            target.put(Helpers.staticString("name"), _name);
        }
        target.put(Helpers.staticString("created_time"), _createdTime);
        target.put(Helpers.staticString("sequence_number"), _sequenceNumber);
        target.put(Helpers.staticString("last_read_sequence_number"), _lastReadSequenceNumber);
    }

    @Override
    public void decode(GPrimitive source)
    {
        // The plain fields are overwritten first. Each decoded message then goes through
        // addMessage, which may raise _sequenceNumber above the stored value and keeps messages
        // already in the list.
        _name = source.getString(Helpers.staticString("name"));
        _createdTime = source.getLong(Helpers.staticString("created_time"));
        _sequenceNumber = source.getLong(Helpers.staticString("sequence_number"));
        _lastReadSequenceNumber = source.getLong(Helpers.staticString("last_read_sequence_number"));
        GPrimitive messages = source.get(Helpers.staticString("messages"));
        for (int ii = 0, count = (null == messages) ? 0 : messages.size(); ii < count; ++ii)
        {
            // Each array entry becomes a new ChatMessage decoded from its JSON before insertion.
            ChatMessage message = new ChatMessage();
            message.decode(messages.get(ii));
            addMessage(message);
        }
    }

    private String _name;
    private long _createdTime;
    private long _sequenceNumber;
    private long _lastReadSequenceNumber;
    private GVector<GChatMessage> _messages;
}
