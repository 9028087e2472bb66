package com.briroto.android.lib;

import com.briroto.android.hal.Platform;

/**
 * Standard platform back-off and timeout implementation.
 */
class BackOffPolicyImpl implements GBackOffPolicy
{
    /**
     * @return
     *      The multiplier used for back-off intervals.
     */
    public static double getDefaultMultiplier()
    {
        return 1.5;
    }

    /**
     * @return
     *      The jitter factor used for producing randomized back-off intervals.
     */
    public static double getJitterFactor()
    {
        return 0.5;
    }

    /**
     *  Default constructor
     */
    public BackOffPolicyImpl()
    {
        _initialInterval = INITIAL_BACK_OFF;
        _multiplier = getDefaultMultiplier();
        reset();
    }

    /**
     * Generates a random interval based on a random double and a requested interval.
     *
     * @param random  A randomized double from Platform.random().
     * @param interval  A desired interval to randomize.
     * @return  A new randomized interval near the requested interval.
     */
    private static int randomizedInterval(double random, int interval)
    {
        // Spread the interval by the jitter factor on both sides
        double delta = getJitterFactor() * interval;
        // Picks a value between interval - delta and interval + delta. For 1000 ms, delta is 500,
        // giving 500 + random * 1001, about 500 to 1500 ms.
        double randomized = ((double)interval) - delta + random * (interval + delta - (((double)interval) - delta) + 1);

        // Truncate the randomized value to an int
        return (int)randomized;
    }

    /**
     * Advances the current interval according to the configured multiplier.
     */
    private void advanceInterval()
    {
        // Cap the back-off to the max back-off interval.
        if (_backOffInterval >= (MAX_INTERVAL / _multiplier)) {
            _backOffInterval = MAX_INTERVAL;
        }
        else {
            _backOffInterval = (int)((double)_backOffInterval * _multiplier);
        }
    }

    /**
     * @return
     *      The next back-off interval for this policy.
     */
    @Override
    public int getNextBackOffMillis()
    {
        // The returned value uses the interval before advancing, so the first wait is around the
        // initial interval.
        int next = randomizedInterval(Platform.random(), _backOffInterval);
        advanceInterval();
        return next;
    }

    /**
     * @return the OS connection timeout for this policy.
     */
    @Override
    public int getOsConnectTimeout()
    {
        // Return the current backoff interval + OS contribution (2 seconds).
        _osConnectTimeout = Math.min(_backOffInterval + OS_CONNECT_TIMEOUT_CONTRIBUTION, OS_CONNECT_TIMEOUT_MAXIMUM);
        return _osConnectTimeout;
    }

    /**
     * @return the OS read timeout for this policy.
     */
    @Override
    public int getOsReadTimeout()
    {
        return OS_READ_TIMEOUT;
    }

    /**
     * @return the Briroto platform timeout for this policy.
     */
    @Override
    public long getPlatformTimeout()
    {
        // Our platform timeout should count the connect timeout, the socket read timeout, plus our contribution.
        return _osConnectTimeout + OS_READ_TIMEOUT + BRIROTO_PLATFORM_CONTRIBUTION;
    }

    /**
     * Sets the standard backoff and timeout values.
     *
     * @param intervalMillis  The initial millisecond current backoff interval (before randomization).
     */
    @Override
    public void setInitialIntervalMillis(int intervalMillis)
    {
        _initialInterval = intervalMillis;
        // Changing the initial interval restarts the back-off from the new value.
        reset();
    }

    /**
     * Sets the standard backoff multiplier.
     *
     * @param multiplier  The backoff exponential multiplier applied each time the current interval is advanced.
     */
    @Override
    public void setMultiplier(double multiplier)
    {
        // A new multiplier only affects later advances; the current interval is kept.
        _multiplier = multiplier;
    }

    /**
     * Sets the current back-off interval to be the maximum.
     */
    @Override
    public void maxOutBackOffInterval()
    {
        _backOffInterval = MAX_INTERVAL;
    }

    /**
     * Resets the current back-off interval.
     */
    @Override
    public void reset()
    {
        _backOffInterval = _initialInterval;
    }

    /** Initial back-off interval. */
    protected int      _initialInterval;
    /** Exponential back-off interval multiplier. */
    protected double   _multiplier;
    /** Current back-off interval. */
    protected int      _backOffInterval;
    /** Current connect timeout. */
    protected int      _osConnectTimeout;

    // Timeouts
    /** Initial back-off interval. */
    private static final int    INITIAL_BACK_OFF                 = 1000; // 1 second
    /** OS read timeout in ms. */
    private static final int    OS_READ_TIMEOUT                  = 28000; // 28 seconds
    /** Max OS connect timeout in ms. */
    private static final int    OS_CONNECT_TIMEOUT_MAXIMUM       = 28000; // 28 seconds
    /** The contribution to our connect timeout of the exponential back-off interval. */
    private static final int    OS_CONNECT_TIMEOUT_CONTRIBUTION  = 2000; // 2 seconds
    /** Our contribution to our platform's big timeout in ms. */
    private static final int    BRIROTO_PLATFORM_CONTRIBUTION    = 2000; // 2 seconds
    /** Maximum back-off interval. */
    private static final int    MAX_INTERVAL                     = 60000;
}
