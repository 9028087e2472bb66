/*
 * Builds the chat request that stores one message in a room: url() gives the room's messages path,
 * and post() builds the JSON body from the message's contents and the constructor's settings.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Sends a chat message: POST chat/rooms/<room id>/messages with {"contents","app","enterprise",
 * "code"}; the answer's response is the stored message.
 */
class SendMessageRequest extends BaseApiRequest
{
    /**
     * Only the message contents are read, and only when post() builds the body.
     */
    public SendMessageRequest(RequestListener listener, GChatMessagePrivate message, String roomId, String appName, boolean enterprise, long code)
    {
        this.listener = listener;
        this.message = message;
        this.roomId = roomId;
        this.appName = appName;
        this.enterprise = enterprise;
        this.code = code;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // roomId is appended as given, without encoding.
        url.append("chat/rooms/");
        url.append(roomId);
        url.append("/messages");
        return false;
    }

    @Override
    public String post()
    {
        // app is left out when appName is null or empty; enterprise and code are always sent.
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("contents"), message.getContents());
        if (!Helpers.isEmpty(appName))
        {
            body.put(Helpers.staticString("app"), appName);
        }
        body.put(Helpers.staticString("enterprise"), enterprise);
        body.put(Helpers.staticString("code"), code);
        return JsonSerializer.toString(body);
    }

    private GChatMessagePrivate message;
    private String roomId;
    private String appName;
    private boolean enterprise;
    private long code;
}
