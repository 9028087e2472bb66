/*
 * Holds a predefined message's id, creation time and text, decoded from and encoded to a
 * GPrimitive under "_id", "created_time" and "message".
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPredefinedMessage;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class PredefinedMessageData implements GPredefinedMessage
{
    @Override
    public void decode(GPrimitive source)
    {
        // extract simple fields
        id = source.getLong(Helpers.staticString("_id"));

        // get simple fields
        createdTime = source.getLong(Helpers.staticString("created_time"));
        message = source.getString(Helpers.staticString("message"));
    }

    @Override
    public void encode(GPrimitive dest, int format)
    {
        // store common bits
        dest.put(Helpers.staticString("_id"), id);
        dest.put(Helpers.staticString("created_time"), createdTime);
        dest.put(Helpers.staticString("message"), message);
    }

    @Override
    public long getCreatedTime()
    {
        return createdTime;
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public String getMessage()
    {
        return message;
    }

    //
    // Private
    //

    private long createdTime;
    private long id;
    private String message;
}
