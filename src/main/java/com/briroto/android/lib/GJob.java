package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;

/**
 * A unit of work run by a GJobQueue: onProcess on a worker thread, then onComplete (or onAbort)
 * on the handler when useHandler() is true, then onDetach.
 */
public interface GJob extends GCommon
{
    /**
     * abort marks the job; isAborted reports it, so onProcess can be checked against it.
     */
    void abort();
    boolean isAborted();
    boolean useHandler();
    void onAbort();
    void onComplete();
    void onDetach();
    void onProcess();
    void onRetry();
    /**
     * Hands the job the queue and handler it runs with; onComplete and onAbort use the handler
     * only when useHandler() is true.
     */
    void onSchedule(GJobQueue queue, GHandler handler);
    /**
     * reset and onRetry let one job object run again after a retry.
     */
    void reset();
}
