/*
 * Reads each element of an activity array as one event's fields and appends a new event per
 * element to the given vector.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardEvent;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Turns a card "activity" array into card events.
 */
class CardEventParser
{
    public static void parseEvents(GVector<GCardEvent> events, GPrimitive activity)
    {
        // A null target or a null array leaves the vector untouched.
        if ((null == events) || (null == activity))
        {
            return;
        }
        int count = activity.size();
        for (int i = 0; i < count; ++i)
        {
            GPrimitive json = activity.get(i);
            // Null elements are skipped, so the vector may grow by fewer than count.
            if (null == json)
            {
                continue;
            }
            GCardEventPrivate event = LibFactory.createCardEvent();
            event.setId(json.getString(Helpers.staticString("id")));
            event.setCardId(json.getString(Helpers.staticString("card_id")));
            event.setCardMemberId(json.getString(Helpers.staticString("card_member_id")));
            event.setUserId(json.getString(Helpers.staticString("user_id")));
            event.setCreatedTime(json.getLong(Helpers.staticString("created_time")));
            event.setLastModifiedTime(json.getLong(Helpers.staticString("last_modified_time")));
            event.setKind(json.getString(Helpers.staticString("kind")));
            event.setType(json.getString(Helpers.staticString("type")));
            // The data value is stored as a primitive without being read into.
            event.setData(json.get(Helpers.staticString("data")));
            // Events are appended in array order; sorting by creation time is left to
            // CardActivityImpl.addEvents.
            events.addElement(event);
        }
    }
}
