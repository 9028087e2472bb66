package com.here.sdk.analytics.internal;

/**
 * Callbacks for one request made through PlatformCalls.createHttpClient.
 */
public interface HttpClientListener {
    /**
     * The server answered; statusCode is the HTTP status and body the response (or error) body.
     */
    void onHttpResponse(int statusCode, byte[] body);

    /**
     * The request could not be completed (no connection, timeout, cancelled).
     */
    void onHttpError(String message);
}
