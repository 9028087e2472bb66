package com.briroto.android.lib;

/**
 * Fetches chat messages: GET chat/rooms/<room id>/messages?after=<last sequence id>; the answer's
 * response is the room with its "messages".
 */
class ChatFetchRequest extends BaseApiRequest
{
    public ChatFetchRequest(RequestListener listener, String roomId, long lastSequence)
    {
        this.listener = listener;
        this.roomId = roomId;
        this.lastSequence = lastSequence;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("chat/rooms/");
        url.append(roomId);
        url.append("/messages?after=");
        // The room id goes in without encoding; the sequence id is written in decimal.
        url.append(lastSequence);
        return true;
    }

    private String roomId;
    private long lastSequence;
}
