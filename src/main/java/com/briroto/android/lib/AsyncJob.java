package com.briroto.android.lib;

/**
 * Job that works on a worker thread and completes on the queue's handler.
 */
class AsyncJob extends BaseJob
{
    public AsyncJob() {}

    /**
     * Returning true makes the queue complete this job on its handler.
     */
    @Override
    public boolean useHandler()
    {
        return true;
    }
}
