package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GCalendarListener;
import com.briroto.android.hal.GCalendarProvider;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Caches the provider's events and rebroadcasts changes through a shared sink; briroto and
 * provider are non-null only between start and stop.
 */
class CalendarManagerImpl
    implements GCalendarManager, GCalendarListener
{
    private GCalendarProvider provider;
    private GBrirotoPrivate briroto;
    private long lastRefreshTime = 0;
    private GVector<GCalendarEvent> events = new GVector<GCalendarEvent>();
    private CommonSink sink = new CommonSink(Helpers.staticString("Calendar"));

    private GCalendarManager asManager() { return Helpers.wrapThis(this); }
    private GCalendarListener asListener() { return Helpers.wrapThis(this); }

    public CalendarManagerImpl()
    {
        // Nothing to do
    }

    @Override
    public boolean addListener(GEventListener l)
    {
        return sink.addListener(l);
    }

    @Override
    public void associateContext(long lKey, Object ctx)
    {
        sink.associateContext(lKey, ctx);
    }

    @Override
    public void calendarChanged(GCalendarProvider provider)
    {
        // If we've already been stopped the briroto instance will have been cleared
        if ((null != briroto) && briroto.isStarted())
        {
            // Note the current event list
            events = provider.getEvents();

            // Note the current time
            lastRefreshTime = Concurrent.getTime();

            // Dispatch the updates events to anyone who's listening
            eventsOccurred(briroto, 65540, 1, asManager());
        }
    }

    @Override
    public void clearContext(long lKey)
    {
        sink.clearContext(lKey);
    }

    @Override
    public void deriveContext(GEventSink otherSink)
    {
        sink.deriveContext(otherSink);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int mode, Object param)
    {
        // Events always carry the manager wrapper as sender, never the raw listener.
        sink.eventsOccurred(asManager(), briroto, type, mode, param);
    }

    @Override
    public Object getContext(long lKey)
    {
        return sink.getContext(lKey);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    @Override
    public GArray<GCalendarEvent> getEvents()
    {
        // If we've been started and it's been a while since we've
        // last refreshed
        if ((null != briroto) && ((Concurrent.getTime() - lastRefreshTime) > 600000L))
        {
            provider.refresh();
        }

        return events;
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }

    @Override
    public boolean hasContext(long lKey)
    {
        return sink.hasContext(lKey);
    }

    @Override
    public void refresh()
    {
        // If we've been started
        if (null != briroto)
        {
            provider.refresh();
        }
    }

    @Override
    public boolean removeListener(GEventListener l)
    {
        return sink.removeListener(l);
    }

    @Override
    public void setActive(boolean active)
    {
        // Going inactive zeroes the timestamp so the next getEvents call after start always
        // refreshes.
        if (!active)
        {
            lastRefreshTime = 0;
        }
    }

    @Override
    public void start(GBriroto briroto)
    {
        this.briroto = (GBrirotoPrivate)briroto;
        provider = HalFactory.createCalendarProvider(this.briroto.getContextHolder().getContext());
        provider.start(asListener(), this.briroto.getHandler());
    }

    @Override
    public void stop()
    {
        // Calling stop without a prior start throws, since provider is null.
        provider.stop();
        provider = null;
        briroto = null;
    }

    @Override
    public long getSnapshotDuration()
    {
        // Return the length of time (ms)
        return 57600000L;
    }

    @Override
    public long getSnapshotLookback()
    {
        // Amount of time (ms) to look back when searching for a matching event
        return 3600000L;
    }
}
