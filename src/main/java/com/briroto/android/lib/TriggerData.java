/*
 * Holds the fields shared by local triggers and converts them to and from a keyed GPrimitive
 * record. The four-argument constructor builds a new trigger with a freshly generated id. The
 * one-argument constructor sets only the type, and decode then fills in the rest from a stored
 * record. encode writes type and auto-send always, writes id and name only when set, and writes
 * the ticket only when it can persist itself.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * Fields every local trigger shares: type, id, name, auto-send flag and the ticket sent when it
 * fires. Trigger classes delegate to it.
 */
class TriggerData
{
    private int _type;
    private String _id;
    private String _name;
    private boolean _autoSend;
    private GTicket _ticket;
    private GTimeConstraint _timeConstraint;

    /**
     * For decoding; the other fields come from decode.
     */
    public TriggerData(int type)
    {
        _type = type;
    }

    /**
     * Each new trigger gets a fresh id; the name is the caller's label for it.
     */
    public TriggerData(int type, String name, boolean autoSend, GTicket ticket)
    {
        _type = type;
        _id = Platform.generateDeviceId();
        _name = name;
        _autoSend = autoSend;
        _ticket = ticket;
    }

    public int getType()
    {
        return _type;
    }

    public String getId()
    {
        return _id;
    }

    public String getName()
    {
        return _name;
    }

    public boolean autoSend()
    {
        return _autoSend;
    }

    public GTicket getTicket()
    {
        return _ticket;
    }

    public GTimeConstraint getTimeConstraint()
    {
        return _timeConstraint;
    }

    public void decode(GPrimitive data)
    {
        _type = (int)data.getLong(Helpers.staticString("type"));
        _id = data.getString(Helpers.staticString("id"));
        _name = data.getString(Helpers.staticString("name"));
        _autoSend = data.getBool(Helpers.staticString("auto"));
        // The ticket is restored only when the record has a "tckt" entry; otherwise _ticket keeps
        // whatever value it already had.
        GPrimitive ticket = data.get(Helpers.staticString("tckt"));
        if (null != ticket)
        {
            GTicketPrivate restored = LibFactory.createTicket(false);
            // A factory ticket that is not GPersistable cannot be decoded, so it is dropped and
            // _ticket stays unchanged.
            if (restored instanceof GPersistable)
            {
                ((GPersistable)restored).decode(ticket);
                _ticket = restored;
            }
        }
    }

    public void encode(GPrimitive data, int level)
    {
        data.put(Helpers.staticString("type"), _type);
        // Null id and name are left out rather than stored, so a record may lack these keys.
        if (null != _id)
        {
            data.put(Helpers.staticString("id"), _id);
        }
        if (null != _name)
        {
            data.put(Helpers.staticString("name"), _name);
        }
        data.put(Helpers.staticString("auto"), _autoSend);
        // The ticket is nested as its own primitive under "tckt", which is the shape decode reads
        // back; the level is passed through unchanged.
        if (_ticket instanceof GPersistable)
        {
            GPrimitive ticket = CoreFactory.createPrimitive(2);
            ((GPersistable)_ticket).encode(ticket, level);
            data.put(Helpers.staticString("tckt"), ticket);
        }
    }
}
