package com.briroto.android.lib;

import com.briroto.android.api.GServerError;

/**
 * Error reported by the server: a type plus the server's error code and detail text.
 */
class ServerError implements GServerError
{
    /**
     * Stores the three values unchanged. Nothing is checked or parsed.
     */
    public ServerError(int type, String error, String detail)
    {
        _type = type;
        _error = error;
        _detail = detail;
    }

    @Override
    public int getType()
    {
        return _type;
    }

    public String getError()
    {
        return _error;
    }

    private int _type;
    private String _error;
    private String _detail;
}
