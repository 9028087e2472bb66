/*
 * Timing contract for a retrying job: the next back-off delay, reset or push to the maximum,
 * tuning of start interval and multiplier, plus connect, read and platform timeouts.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Retry intervals and network timeouts of a job.
 */
interface GBackOffPolicy extends GCommon
{
    /**
     * Returns an int of milliseconds, while the platform timeout below is a long.
     */
    int getNextBackOffMillis();
    int getOsConnectTimeout();
    int getOsReadTimeout();
    long getPlatformTimeout();
    void maxOutBackOffInterval();
    void reset();
    void setInitialIntervalMillis(int intervalMillis);
    void setMultiplier(double multiplier);
}
