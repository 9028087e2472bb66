package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventSink;

/**
 * An event prepared for a sink (a card member, a manager) and sent to its listeners later.
 */
class CardMemberEvent implements GEvent
{
    public CardMemberEvent(GEventSink sink, int type, int events, Object param)
    {
        _sink = sink;
        _type = type;
        _events = events;
        _param = param;
    }

    @Override
    public void send(GBriroto briroto)
    {
        // The sink is used as given; it must not be null.
        _sink.eventsOccurred(briroto, _type, _events, _param);
    }

    /**
     * Sends the event from the briroto handler, if the instance is still started by then.
     */
    public static void postEvent(final GBrirotoPrivate briroto, GEventSink sink, int type, int events, Object param)
    {
        final GEvent event = new CardMemberEvent(sink, type, events, param);
        briroto.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (briroto.isStarted())
                {
                    event.send(briroto);
                }
            }
        });
    }

    private GEventSink _sink;
    private int _type;
    private int _events;
    private Object _param;
}
