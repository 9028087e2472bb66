package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Queues the directions query for the configured provider.
 */
class DirectionsFetcher
{
    /**
     * Providers with routing credentials in "data" go through the routing service, source 4 through
     * the server (extras hold base_url and access_token); anything else fails at once.
     */
    public static void fetch(GJobQueue jobQueue, GPrimitive providerOptions, GPrimitive extras, GDirectionsPrivate response)
    {
        // Source 4 is tested first, so it goes to the server even when "data" is present, and its
        // job is built from extras rather than the provider options.
        if ((null != jobQueue) && (null != providerOptions) && (4 == providerOptions.getLong(Helpers.staticString("src"))))
        {
            jobQueue.addJob(new RouteRequestJob(extras, response));
            return;
        }
        if ((null == jobQueue) || (null == providerOptions) || (null == providerOptions.get(Helpers.staticString("data"))))
        {
            // The failure is reported synchronously, before fetch() returns.
            response.failed();
            return;
        }
        jobQueue.addJob(new RouteRequestJob(providerOptions, response));
    }
}
