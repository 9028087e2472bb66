/*
 * Base job that keeps the queue and handler handed to it at scheduling, plus an abort flag.
 * onSchedule stores both and clears the flag, and onDetach drops them. Every other hook does
 * nothing, except onProcess, which throws a NullPointerException, so a runnable job must override
 * it.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GHandler;

class BaseJob implements GJob
{
    protected GJobQueue queue;
    protected GHandler handler;

    protected boolean aborted;

    //
    // Constructor
    //
    public BaseJob()
    {
        queue = null;
        aborted = false;
    }

    //
    // GJob implementation
    //
    public void abort()
    {
        aborted = true;
    }

    public boolean isAborted()
    {
        return (aborted);
    }

    public boolean useHandler()
    {
        return (false);
    }

    //
    // GJob / GJobPrivate implementation
    //
    public void onAbort() {}

    public void onComplete() {}

    public void onDetach()
    {
        queue = null;
        handler = null;
    }

    public void onProcess()
    {
        // Not meant to run on the base job
        throw null;
    }

    public void onRetry() {}

    public void onSchedule(GJobQueue inQueue, GHandler inHandler)
    {
        queue = inQueue;
        handler = inHandler;
        // Clearing the flag here lets a job aborted earlier run again after it is rescheduled.
        aborted = false;
    }

    public void reset() {}
}
