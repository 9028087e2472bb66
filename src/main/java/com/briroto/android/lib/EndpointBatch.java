package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;

/**
 * Endpoints sent one after another by one EndpointJob; the listener hears once when the batch is
 * finished.
 */
class EndpointBatch implements GCommon
{
    public EndpointBatch(GBrirotoPrivate briroto, InviteCallback listener, GVector<GApiEndpoint> endpoints)
    {
        _briroto = briroto;
        _listener = listener;
        // A null list becomes an empty one, so current() returns null at once and no method has to
        // handle null.
        _endpoints = (null != endpoints) ? endpoints : new GVector<GApiEndpoint>();
        _index = 0;
        _finished = false;
    }

    /** Endpoint to send next, or null when all were sent. */
    public GApiEndpoint current()
    {
        return (_index < _endpoints.size()) ? _endpoints.elementAt(_index) : null;
    }

    /** Moves on to the next endpoint; false when none is left. */
    public boolean advance()
    {
        // The index can run past the end; current() then returns null.
        ++_index;
        return _index < _endpoints.size();
    }

    public GVector<GApiEndpoint> getEndpoints()
    {
        return _endpoints;
    }

    public boolean isFinished()
    {
        return _finished;
    }

    /** Reports the outcome to the listener, once. */
    public void finish(boolean success)
    {
        // Later calls are ignored, so the listener never hears both success and failure.
        if (_finished)
        {
            return;
        }
        _finished = true;
        // The batch is marked finished even when nobody listens.
        if (null == _listener)
        {
            return;
        }
        if (success)
        {
            _listener.onSuccess(this);
        }
        else
        {
            _listener.onFailure(this);
        }
    }

    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    private GBrirotoPrivate _briroto;
    private InviteCallback _listener;
    private GVector<GApiEndpoint> _endpoints;
    private int _index;
    private boolean _finished;
}
