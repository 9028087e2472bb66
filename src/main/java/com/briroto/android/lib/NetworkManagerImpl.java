/*
 * Tracks whether the network is failing, based on the request outcomes reported through
 * requestCompleted, and holds the last push availability value passed in. FAILURE_THRESHOLD
 * failures in a row set the error flag and fire event type 5 with code 1. The next success clears
 * the flag and fires code 2. Events go out only while a GBrirotoPrivate is held, that is between
 * start and stop, and stop also drops every listener. Listener and context calls are forwarded to
 * one CommonSink.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;

/**
 * Follows request outcomes: after consecutive failures the network counts as failing until a
 * request succeeds again. Also keeps the push availability last reported.
 */
class NetworkManagerImpl implements GNetworkManagerPrivate
{
    /** Failures in a row before the network is reported as failing. */
    private static final int FAILURE_THRESHOLD = 3;

    private CommonSink _sink = new CommonSink(Helpers.staticString("NetworkManager"));
    private GBrirotoPrivate _briroto;
    private int _failures;
    private boolean _error;
    /**
     * Negative means no value has been reported yet, so getPushAvailability falls back to the
     * platform value.
     */
    private int _pushAvailability = -1;

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        _failures = 0;
        // Resetting here makes a restart begin with no failures counted and no error reported.
        _error = false;
    }

    @Override
    public void stop()
    {
        _sink.removeAllListeners();
        _briroto = null;
    }

    @Override
    public boolean isNetworkError()
    {
        return _error;
    }

    @Override
    public int getPushAvailability()
    {
        return (_pushAvailability < 0) ? Platform.getPushAvailability() : _pushAvailability;
    }

    @Override
    public void updatePushAvailability(int requests)
    {
        _pushAvailability = requests;
    }

    /**
     * Fires NETWORK_START_FAILING on the failure that crosses the threshold and NETWORK_RECOVERED
     * on the first success after it.
     */
    @Override
    public void requestCompleted(boolean success)
    {
        if (success)
        {
            _failures = 0;
            if (_error)
            {
                _error = false;
                // Only the success that ends an error period fires; successes while healthy just
                // reset the count.
                fire(2);
            }
            return;
        }
        ++_failures;
        // The !_error check makes this fire once per failing period: with a threshold of 3, the
        // third failure fires code 1 and the fourth and later failures fire nothing.
        if (!_error && (_failures >= FAILURE_THRESHOLD))
        {
            _error = true;
            fire(1);
        }
    }

    private void fire(int code)
    {
        // Before start or after stop nothing is fired, though the counters still change.
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 5, code, null);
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
        // The sink receives the wrapped this as the event source.
        _sink.eventsOccurred((GEventSink)Helpers.wrapThis(this), briroto, type, code, param);
    }
}
