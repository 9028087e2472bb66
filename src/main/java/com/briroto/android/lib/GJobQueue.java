package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Queue of jobs served by worker threads.
 */
public interface GJobQueue extends GCommon
{
    /**
     * The argument is the number of worker threads.
     */
    void start(int workers);
    /**
     * abortJobs chooses whether jobs still queued are aborted on stop.
     */
    void stop(boolean abortJobs);
    void setActive(boolean active);
    /**
     * pop may return null once this is true, so workers check it.
     */
    boolean isExiting();
    void addJob(GJob job);
    void removeJob(GJob job);
    /** Blocks until a job is available or the queue exits; may return null. */
    GJob pop();
    /** Adds the job again after the given delay in milliseconds. */
    void retryDelayed(GJob job, int delayMs);
    /** Re-adds every job waiting for a delayed retry right away; reset also clears their back-off. */
    void retryAll(boolean reset);
}
