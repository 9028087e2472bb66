/*
 * Wraps another throwable as this Throwable's cause, keeping it checked.
 */
package com.briroto.android.briroto;

public class HandledException extends Throwable
{
    public HandledException(Throwable throwable)
    {
        super(throwable);
    }
}
