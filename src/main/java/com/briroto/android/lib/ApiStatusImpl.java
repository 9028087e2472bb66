/*
 * Wraps a single message string, which getMessage and toString both return unchanged.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GApiStatus;

/**
 * A status message handed to the API.
 */
class ApiStatusImpl implements GApiStatus
{
    public ApiStatusImpl(String message)
    {
        _message = message;
    }

    public String getMessage()
    {
        return _message;
    }

    @Override
    public String toString()
    {
        return _message;
    }

    private String _message;
}
