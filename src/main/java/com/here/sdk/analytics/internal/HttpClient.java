package com.here.sdk.analytics.internal;

/**
 * One HTTP request: set headers, body and timeout, then start; the listener gets the outcome.
 */
public abstract class HttpClient {
    public abstract void addHeader(String name, String value);

    public abstract void setBody(byte[] body);

    public abstract void setTimeout(int timeoutMillis);

    /**
     * Settings are read when the request begins, so set them before start; a second start only
     * logs.
     */
    public abstract void start();

    public abstract void cancel();
}
