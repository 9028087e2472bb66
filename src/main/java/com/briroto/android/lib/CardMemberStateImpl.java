/*
 * Holds a member's state data and last-acknowledge time, and sends a stored state-changed event
 * when the data is replaced while started. start binds the instance; stop unbinds it and also
 * drops the event. After a stop, a new event must be set as well as a new start before setData
 * notifies again.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

/**
 * A card member's state data and the time it was last acknowledged. A change while started
 * sends the member's state-changed event.
 */
class CardMemberStateImpl implements GCardMemberStatePrivate
{
    public CardMemberStateImpl()
    {
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    @Override
    public void stop()
    {
        _briroto = null;
        _event = null;
    }

    @Override
    public void setLastAcknowledgeTime(long time)
    {
        // This is a plain store: unlike setData, it sends no event.
        _lastAcknowledgeTime = time;
    }

    public long getLastAcknowledgeTime()
    {
        return _lastAcknowledgeTime;
    }

    @Override
    public void setStateChangedEvent(GEvent event)
    {
        _event = event;
    }

    public GPrimitive getData()
    {
        return _data;
    }

    public void setData(GPrimitive data)
    {
        _data = data;
        // Both a bound instance and a stored event are required; setting null data still sends the
        // event.
        if ((null != _briroto) && (null != _event))
        {
            _event.send(_briroto);
        }
    }

    private GBrirotoPrivate _briroto;
    private GEvent _event;
    private GPrimitive _data;
    private long _lastAcknowledgeTime;
}
