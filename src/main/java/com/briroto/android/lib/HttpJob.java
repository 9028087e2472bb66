package com.briroto.android.lib;

import com.briroto.android.hal.GHttpConnection;
import com.briroto.android.hal.Helpers;

/**
 * Base for HTTP jobs. It runs on a handler, applies a timeout timer and retries with back-off
 * until the policy returns STOP.
 */
public class HttpJob extends AsyncJob
{
    /**
     * Base job to fulfill the basic HTTP job needs.
     * Extend this to actually implement your G* specific job.
     *
     */
    public HttpJob() {}

    // This job uses a handler.
    @Override
    public boolean useHandler() { return true; }

    // Abort the job and cancel any connection in progress.
    @Override
    public void abort()
    {
        // Mark the job aborted first, then cancel() closes any open connection so a blocking call
        // can return.
        super.abort();

        this.cancel();
    }

    @Override
    public void onAbort()
    {
        super.onAbort();
    }

    // Cancel is called by abort or by the network timeout timer to signal
    // that we're past due.
    public void cancel()
    {
        // Clearing succeeded here makes onComplete treat a cancelled job as failed and schedule a
        // retry.
        this.active = false;
        this.succeeded = false;
        // The connection is null until onProcess runs for the first time.
        if (this.connection != null) {
            this.connection.close();
        }
    }

    // Called when the job is handed out from the queue.  If the job was previously
    // aborted, then don't even bother processing.
    @Override
    public void onProcess()
    {
        // Flags are reset on every run because retried jobs come back through this method.
        this.active = false;
        this.succeeded = false;
        // A fresh connection is made per attempt, so a connection closed by cancel() is never
        // reused.
        this.connection = LibFactory.createHttpConnection();
        this.onPreProcess();

        // onPreProcess may set active, and an abort may already be in place; either one skips the
        // request.
        if (!this.active && !this.aborted) {
            // Sync the timeouts in the job with the platform
            connection.setConnectTimeout(this.backOffPolicy.getOsConnectTimeout());
            connection.setReadTimeout(this.backOffPolicy.getOsReadTimeout());

            // Create a timer to track if the network has stalled -- jobs must execute in
            // a frame
            TimeoutTimer timeout = null;
            // Without a handler there is no stall timer, and onComplete will not retry.
            if (this.handler != null)
            {
                timeout = new TimeoutTimer(Helpers.<HttpJob>wrapThis(this));
                this.handler.postDelayed(timeout, this.backOffPolicy.getPlatformTimeout());
            }

            // Create a connection from the parameters
            try {
                // Failures are only logged. The outcome is judged below through the response code
                // and length.
                connection.establish();
            } catch (Exception e) {
                Helpers.ex(e, false);
            }

            // We were able to acquire a connection, clean up
            if (null != timeout)
            {
                // Disabling the timer covers the case where the timer already fired or is still
                // queued when it gets cancelled.
                timeout.disable();
                this.handler.cancel(timeout);
            }

            // If the connection was cancelled, then just get out
            if (this.active || this.aborted) {
                return;
            }

            // Get the code
            this.responseCode = connection.getResponseCode();
            int responseLength = connection.getResponseDataLength();

            // Cancelled while reading the response
            if (this.active || this.aborted) {
                return;
            }

            // Check if the connection is complete and verify results with the job
            this.succeeded = this.checkResponse(this.responseCode, responseLength);
            // alwaysProcessResponse lets subclasses read error bodies even when the check fails.
            if (this.succeeded || this.alwaysProcessResponse)
            {
                // If we got here, then everything is working, process the response
                this.onProcessResponse();

                // Close the connection - it should be considered dead
                connection.close();
            }
        }
    }

    // When the job comes up for completing execution there are no formal error mechanisms.
    // What happens is that the data populated by the onProcessResponse step is simply not
    // available.  Check the "active" flag at this point.  If something didn't work,
    // schedule this job to retry it again.
    @SuppressWarnings("unused")
    @Override
    public void onComplete()
    {
        super.onComplete();

        // Success resets the back-off, so the next failure starts again from the shortest
        // interval.
        if (this.active || this.isSucceeded())
        {
            this.retryCount = 0;
            this.backOffPolicy.reset();
        }
        else
        {
            Helpers.log(4,
                    Helpers.staticString("HttpJob.onComplete request failed with code: ") +
                    Helpers.toString(this.responseCode) +
                    Helpers.staticString(" url: ") +
                    Helpers.safeStr(this.connection.getUrl()));

            // Was never officially completed, try again?
            if (this.handler == null) {
                // No retries without a handler
                return;
            }

            // retryCount is raised before the interval is computed, so the first retry passes 1.
            int interval = this.getRetryInterval(++this.retryCount);
            // STOP (-1) from the back-off policy ends the retries silently.
            if (HttpJob.STOP != interval) {
                Helpers.log(4,
                        Helpers.staticString("HttpJob.onComplete retry scheduled after failures: ") +
                        Helpers.toString(this.retryCount));
                this.queue.retryDelayed(Helpers.wrapThis(this), interval);
            }
        }
    }

    // Reset the job, preparing it to go back on the work queue
    @Override
    public void reset()
    {
        // Retry state is cleared along with the base job state so a requeued job starts fresh.
        super.reset();
        this.retryCount = 0;
        this.backOffPolicy.reset();
    }

    // Set the 'Bearer' authorization token
    public void setAuthorization( String authorization )
    {
        // Uses the connection from the current run, so the header can only be set after onProcess
        // has created it, for example in onPreProcess.
        setAuthorization( connection, authorization );
    }

    public boolean isSucceeded( )
    {
        return this.succeeded;
    }

    public int getRetryInterval( int retryCount )
    {
        // If the response code indicates that we should exponentially back of, set the
        // max backoff value immediately.
        if ( this.responseCode >= HttpJob.RESPONSE_CODE_MAX_RETRY_LOWER_BOUND && this.responseCode <= HttpJob.RESPONSE_CODE_MAX_RETRY_UPPER_BOUND )
        {
            this.backOffPolicy.maxOutBackOffInterval();
        }

        // The job didn't complete, try it again, the supplied back off policy needs to
        // be checked here to see if we're allowed to continue...
        return this.backOffPolicy.getNextBackOffMillis();
    }

    // Method codes: 0 = unknown, 1 = GET, 2 = POST, 3 = PUT, 4 = DELETE
    public static int httpMethodStringToEnum( String httpMethod )
    {
        // The match is exact and case-sensitive: "post" returns 0. A null argument throws
        // NullPointerException.
        if ( httpMethod.equals("POST") )
        {
            return 2;
        }
        else if ( httpMethod.equals("GET") )
        {
            return 1;
        }
        else if ( httpMethod.equals("PUT") )
        {
            return 3;
        }
        else if ( httpMethod.equals("DELETE") )
        {
            return 4;
        }

        return 0;
    }

    public static String httpMethodEnumToString( int httpMethod )
    {
        switch( httpMethod )
        {
            case 2: return Helpers.staticString("POST");
            case 1: return Helpers.staticString("GET");
            case 3: return Helpers.staticString("PUT");
            case 4: return Helpers.staticString("DELETE");
        }
        // Unknown codes, 0 included, map to "GET".
        return Helpers.staticString("GET");
    }

    public static int pickMethod( int httpMethod, String httpPostData )
    {
        return pickMethod(httpMethod, !Helpers.isEmpty(httpPostData));
    }

    public static int pickMethod( int httpMethod, boolean httpPostData )
    {
        // 0 (unknown) defaults to GET, and a GET that has a body becomes POST. Example:
        // pickMethod(0, "a=1") returns 2, while pickMethod(3, "a=1") stays 3.
        if (0 == httpMethod) {
            httpMethod = 1;
        }        if (httpPostData && 1 == httpMethod) {
            return 2;
        }        return httpMethod;
    }

    public static void setAuthorization(GHttpConnection connection, String authorization )
    {
        // A null token leaves the request with no Authorization header; an empty string still
        // sends "Bearer ".
        if ( null == authorization )
        {
            return;
        }

        StringBuilder sb = new StringBuilder( 64 );
        // Example: the token "abc" gives the header value "Bearer abc".
        sb.append( "Bearer " );
        sb.append( authorization );

        connection.setRequestHeader(Helpers.staticString("Authorization"), sb.toString());
    }

    public void onPreProcess()
    {
        // For subclasses
    }

    public void onProcessResponse()
    {
        // For subclasses
    }

    /**
     * A zero response code or zero length fails, so an empty-body response such as 204 counts as a
     * failure unless a subclass overrides this.
     */
    public boolean checkResponse( int responseCode, int responseLength )
    {
        // Requires a non-zero response code and response data
        if ( responseCode == 0 || responseLength == 0 ) {
            return false;
        }
        return true;
    }

    public static final int RESPONSE_CODE_MAX_RETRY_LOWER_BOUND = 400;

    public static final int RESPONSE_CODE_MAX_RETRY_UPPER_BOUND = 599;

    protected GHttpConnection connection = null;
    protected int responseCode = 0;
    protected boolean alwaysProcessResponse = false;
    protected boolean active = false;
    protected boolean succeeded = false;
    protected GBackOffPolicy backOffPolicy = LibFactory.createExponentialBackOff();

    /**
     * Posted to the handler to cancel a stalled job. The disabled flag stops a timer that already
     * fired from cancelling a later attempt.
     */
    private static class TimeoutTimer implements Runnable
    {
        public TimeoutTimer(HttpJob parent)
        {
            this.job = parent;
            this.disabled = false;
        }

        public void disable()
        {
            this.disabled = true;
        }

        @Override
        public void run()
        {
            // If this got called after the job finished, just get out
            if (this.disabled) {
                return;
            }

            Helpers.log(3, "HttpJob.TimeoutTimer.run");
            job.cancel();
        }

        private HttpJob job;
        private boolean disabled;
    }

    protected int retryCount = 0;

    public static final int STOP = -1;
}
