/*
 * Holds one directions query and its outcome, and acts as an event sink for listeners waiting on
 * it. The caller marks fetching with fetchingStarted, then calls exactly one of set, failed or
 * noRouteFound. Each of those goes through finish, which records the state and fires event type 19
 * with code 1. The listener handling, context storage and event dispatch are all forwarded to a
 * CommonSink.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Result of one directions query. States: 0 new, 1 fetching, 2 done, 3 failed, 4 no route. Each
 * final state fires event 19 with bit 1 on the listeners.
 */
class DirectionsRequest implements GDirectionsPrivate
{
    public DirectionsRequest(long requestTime, GLatLng origin, GLatLng destination, int travelMode)
    {
        _requestTime = requestTime;
        _origin = origin;
        _destination = destination;
        _travelMode = travelMode;
        // The sink holds the listeners and contexts that the GEventSink methods below forward to.
        _sink = new CommonSink(Helpers.staticString("Directions"));
    }

    @Override
    public void fetchingStarted(GBriroto briroto)
    {
        // Kept so finish can pass the library object with the event; if a result arrives before
        // this call, the event carries null.
        _briroto = briroto;
        _state = 1;
    }

    @Override
    public void set(long etaTime, long originalEtaTime, GTrack track)
    {
        _eta = etaTime;
        _originalEta = originalEtaTime;
        _track = track;
        // ETA and track are stored before finish, so listeners that react to the event can already
        // read them.
        finish(2);
    }

    @Override
    public void failed()
    {
        finish(3);
    }

    @Override
    public void noRouteFound()
    {
        finish(4);
    }

    private void finish(int state)
    {
        _state = state;
        // The wrapped this is the event parameter, so listeners get the request itself and can
        // read its state and results.
        eventsOccurred(_briroto, 19, 1, Helpers.<GDirectionsPrivate>wrapThis(this));
    }

    @Override public int getState() { return _state; }
    @Override public GLatLng getOrigin() { return _origin; }
    @Override public GLatLng getDestination() { return _destination; }
    @Override public int getTravelMode() { return _travelMode; }
    @Override public long getRequestTime() { return _requestTime; }
    @Override public GTrack getTrack() { return _track; }

    public long getEta() { return _eta; }
    public long getOriginalEta() { return _originalEta; }

    // GEventSink
    @Override public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    @Override public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    @Override public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    @Override public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    @Override public Object getContext(long key) { return _sink.getContext(key); }
    @Override public boolean hasContext(long key) { return _sink.hasContext(key); }
    @Override public void clearContext(long key) { _sink.clearContext(key); }
    @Override public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    @Override public void deriveContext(GEventSink destination) { _sink.deriveContext(destination); }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
    {
        // This object, not the sink, is given as the event source, so listeners see the directions
        // request as the sender.
        _sink.eventsOccurred(Helpers.<GEventSink>wrapThis(this), briroto, type, code, param);
    }

    private CommonSink _sink;
    private GBriroto _briroto;
    private long _requestTime;
    private GLatLng _origin;
    private GLatLng _destination;
    private int _travelMode;
    /**
     * Starts at 0 (new) and becomes 1 in fetchingStarted; finish sets 2, 3 or 4.
     */
    private int _state;
    private long _eta;
    private long _originalEta;
    private GTrack _track;
}
