package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

/**
 * Server error together with the data of the request that failed.
 */
class ErrorImpl extends ServerError
{
    public ErrorImpl(int type, String error, String detail, GPrimitive request)
    {
        super(type, error, detail);
        // The request data is kept as given, so handlers can see what failed.
        _request = request;
    }

    public GPrimitive getRequest()
    {
        return _request;
    }

    private GPrimitive _request;
}
