package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * An error returned by the server.
 */
public interface GServerError extends GCommon
{
    public int getType();
}
