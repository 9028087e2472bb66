/*
 * Sends one BaseRequest to a server address given without a scheme, and on success lets the
 * request process its parsed answer.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Sends one request to a given server (without scheme) and processes its answer on the handler;
 * used before the library has a session (account confirmation).
 */
class SingleRequestJob extends HttpJob
{
    public SingleRequestJob(boolean sslEnabled, String serverUrl, BaseRequest request)
    {
        // The scheme comes from sslEnabled, so serverUrl must not contain one.
        _url = (sslEnabled ? StaticConfig.HTTPS() : StaticConfig.HTTP()) + serverUrl;
        _request = request;
        // Only a positive interval from the request overrides the default back-off.
        if (request.getInitialRetryInterval() > 0)
        {
            backOffPolicy.setInitialIntervalMillis(request.getInitialRetryInterval());
        }
    }

    @Override
    public void onPreProcess()
    {
        _request.cancel();
        BaseRequest.prepareConnection(connection, _request, _url, null);
    }

    @Override
    public boolean checkResponse(int responseCode, int responseLength)
    {
        // Both 2xx and 4xx answers with a body are accepted, so server error bodies reach parse;
        // empty bodies and other codes fail.
        return responseLength > 0 && ((responseCode >= 200 && responseCode < 300) || (responseCode >= 400 && responseCode < 500));
    }

    @Override
    public void onProcessResponse()
    {
        if (!_request.parse(connection.getResponseDataString()))
        {
            // A body that cannot be parsed also marks the job failed.
            succeeded = false;
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
        if (isSucceeded())
        {
            try
            {
                _request.process();
            }
            catch (Exception e)
            {
                // Exceptions from process are logged, so they do not escape onComplete.
                Helpers.ex(e, false);
            }
        }
    }

    private String _url;
    private BaseRequest _request;
}
