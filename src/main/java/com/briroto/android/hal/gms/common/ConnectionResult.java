package com.briroto.android.hal.gms.common;

/**
 * Result of a failed Play services connection.
 */
public abstract class ConnectionResult
{
    /**
     * The Play services error code of the failed connection.
     */
    public abstract int getErrorCode();
}
