/*
 * Wraps a CommonSink and forwards every listener and context call to it unchanged, so it behaves
 * like any other event sink under its own name, which is "Invite" by default.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * A free-standing event sink handed to callers of an asynchronous operation (invite decoding,
 * confirmation codes) so they can listen to its outcome.
 */
class InviteSink implements GEventSink
{
    public InviteSink()
    {
        this(Helpers.staticString("Invite"));
    }

    public InviteSink(String name)
    {
        // The name is passed to CommonSink only; this class keeps no copy of it.
        _sink = new CommonSink(name);
    }

    @Override public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    @Override public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    @Override public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    @Override public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    @Override public Object getContext(long key) { return _sink.getContext(key); }
    @Override public boolean hasContext(long key) { return _sink.hasContext(key); }
    @Override public void clearContext(long key) { _sink.clearContext(key); }
    @Override public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    @Override public void deriveContext(GEventSink sink) { _sink.deriveContext(sink); }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object param)
    {
        // Passes the wrapper itself as the source, so listeners receive this sink rather than the
        // inner CommonSink it delegates to.
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, listener, events, param);
    }

    private CommonSink _sink;
}
