/*
 * Keeps at most one place search in flight: search checks that the engine is started and that the
 * request and provider are usable, cancels any earlier job, records the request and queues a
 * PlaceSearchJob. The job reports back through completed or failed, which act only when the
 * reported request is the very object last recorded, so answers for replaced or cancelled searches
 * are dropped. Listeners and contexts live in a CommonSink that every GEventSink method delegates
 * to, and stop cancels, removes all listeners and detaches.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Runs one place search at a time with the configured places provider. Results arrive as
 * PLACE_SEARCH_COMPLETED (16, 1) with the response, failures as PLACE_SEARCH_FAILED (16, 2) with
 * the request; a new search replaces the running one.
 */
class PlaceSearchEngineImpl implements GPlaceSearchEnginePrivate, GEventSink
{
    private CommonSink _sink = new CommonSink(Helpers.staticString("PlaceSearchEngine"));
    private GBrirotoPrivate _briroto;
    /**
     * _job and _request are set together in search and cleared together everywhere else, so both
     * null means no search is running.
     */
    private PlaceSearchJob _job;
    private GPlaceSearchRequest _request;

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    @Override
    public void stop()
    {
        cancelSearch();
        _sink.removeAllListeners();
        _briroto = null;
    }

    /**
     * False when stopped, when the request is empty or when no provider with the credentials in
     * "data" is configured.
     */
    public boolean search(GPlaceSearchRequest request)
    {
        if ((null == _briroto) || (null == request) || Helpers.isEmpty(request.getSearchTerm()))
        {
            return false;
        }
        GPrimitive provider = _briroto.getConfig().getPlacesProvider();
        // A provider entry without its "data" object counts as not configured, so nothing is
        // queued.
        if ((null == provider) || (null == provider.get(Helpers.staticString("data"))))
        {
            return false;
        }
        // Runs before the new job is assigned, so the old job is still referenced and can be taken
        // off the queue.
        cancelSearch();
        _request = request;
        _job = new PlaceSearchJob(_briroto, this, request, provider);
        _briroto.getJobQueue().addJob(_job);
        return true;
    }

    public void cancelSearch()
    {
        // If the engine or its queue is gone the job cannot be removed, but the fields are still
        // cleared, so a late answer from that job fails the check in completed or failed.
        if ((null != _job) && (null != _briroto) && (null != _briroto.getJobQueue()))
        {
            _briroto.getJobQueue().removeJob(_job);
        }
        _job = null;
        _request = null;
    }

    @Override
    public void completed(PlaceSearchResponse response)
    {
        // A reference comparison, not equals: an equal but separate request object is treated as a
        // different search.
        if (response.getRequest() != _request)
        {
            return;
        }
        // Cleared before the event is sent, so a listener that starts a new search from inside the
        // event keeps its new job and request.
        _job = null;
        _request = null;
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 16, 1, response);
        }
    }

    @Override
    public void failed(GPlaceSearchRequest request)
    {
        if (request != _request)
        {
            return;
        }
        _job = null;
        _request = null;
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 16, 2, request);
        }
    }

    // GEventSink, through the sink
    public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    public Object getContext(long key) { return _sink.getContext(key); }
    public boolean hasContext(long key) { return _sink.hasContext(key); }
    public void clearContext(long key) { _sink.clearContext(key); }
    public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    public void deriveContext(GEventSink source) { _sink.deriveContext(source); }
    public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
    {
        // The sink receives the engine, passed through Helpers.wrapThis, as the event source
        // rather than the sink itself.
        _sink.eventsOccurred((GEventSink)Helpers.wrapThis(this), briroto, type, code, param);
    }
}
