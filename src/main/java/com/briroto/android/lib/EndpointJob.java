package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Sends the endpoints of a batch over HTTP, one per run: the answer is parsed on the worker, the
 * endpoint processed on the handler, then the job queues itself for the next endpoint. Failed
 * runs are retried with back-off by HttpJob. url is the server without scheme (null: the base
 * URL); the scheme follows the server post's SSL setting.
 */
class EndpointJob extends HttpJob
{
    protected GBrirotoPrivate briroto;
    protected EndpointBatch batch;
    protected String url;
    protected int attempts;
    /** The token the last run was sent with. */
    protected String sentToken;

    public EndpointJob(GBrirotoPrivate briroto, EndpointBatch batch)
    {
        this.briroto = briroto;
        this.batch = batch;
        this.url = null;
        this.attempts = 0;
        // The first endpoint may ask for its own retry interval
        GApiEndpoint first = batch.current();
        if ((null != first) && (first.getInitialRetryInterval() > 0))
        {
            // Only the first endpoint's interval is applied; later endpoints in the batch share
            // this back-off policy.
            backOffPolicy.setInitialIntervalMillis(first.getInitialRetryInterval());
        }
    }

    /** Full server URL ending in '/'. */
    protected String serverUrl()
    {
        GServerPost serverPost = briroto.getServerPost();
        if (null == url)
        {
            return briroto.getBaseUrl();
        }
        // The scheme from StaticConfig is put in front of url.
        return ((null != serverPost && serverPost.isSslEnabled()) ? StaticConfig.HTTPS() : StaticConfig.HTTP()) + url;
    }

    @Override
    public void onPreProcess()
    {
        GApiEndpoint endpoint = batch.current();
        if (null == endpoint || batch.isFinished())
        {
            // Nothing left to send: skip the request
            active = true;
            return;
        }
        ++attempts;
        // This runs on every attempt, retries included, before the connection is prepared.
        endpoint.cancel();
        GServerPost serverPost = briroto.getServerPost();
        String token = (null != serverPost) ? serverPost.getAccessToken() : null;
        // Recorded so onComplete() can tell whether the refused token is still the current one.
        sentToken = token;
        BaseRequest.prepareConnection(connection, endpoint, serverUrl(), token);
    }

    /** A client error with a body is an answer to process, not a reason to retry. */
    @Override
    public boolean checkResponse(int responseCode, int responseLength)
    {
        if (responseLength <= 0)
        {
            return false;
        }
        // Example: 200 or 404 with a body is processed. 401, any other code, and an empty body
        // count as failures for HttpJob to retry.
        return (responseCode >= 200 && responseCode < 300) || (responseCode >= 400 && responseCode < 500 && 401 != responseCode);
    }

    @Override
    public void onProcessResponse()
    {
        GApiEndpoint endpoint = batch.current();
        if ((null != endpoint) && !endpoint.parse(connection.getResponseDataString()))
        {
            // A body that fails to parse fails the run even when the HTTP code was accepted.
            succeeded = false;
        }
    }

    @Override
    public void onComplete()
    {
        // This applies only to the base URL (url null) and only when a request was actually sent
        // (active false).
        if (!active && !isSucceeded() && 401 == responseCode && null == url)
        {
            // The token was refused: drop it (unless a newer one replaced it meanwhile) and sign
            // in again before the retry
            GConfigPrivate config = briroto.getConfigPrivate();
            if ((null != config) && Helpers.safeEquals(sentToken, briroto.getServerPost().getAccessToken()))
            {
                config.forgetAccessToken();
            }
            briroto.getServerPost().authenticate();
        }

        super.onComplete();

        // A skipped run finishes the batch as a success. A failed run returns here and is left to
        // HttpJob, whose abort ends in finish(false).
        if (active || !isSucceeded())
        {
            if (active)
            {
                batch.finish(true);
            }
            return;
        }

        GApiEndpoint endpoint = batch.current();
        try
        {
            endpoint.process();
        }
        catch (Exception e)
        {
            // A failing process() is only logged; the batch still moves on to the next endpoint.
            Helpers.ex(e, false);
        }

        if (batch.advance())
        {
            // Next endpoint: a fresh run once this completion is over
            attempts = 0;
            GJobQueue queue = this.queue;
            if (null != queue)
            {
                // The same job is requeued with no delay and carries the batch to the next
                // endpoint.
                queue.retryDelayed(Helpers.<GJob>wrapThis(this), 0);
            }
        }
        else
        {
            batch.finish(true);
        }
    }

    @Override
    public void onAbort()
    {
        super.onAbort();
        // Reports failure to the listener unless the batch already finished.
        batch.finish(false);
    }
}
