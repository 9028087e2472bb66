package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * One server call: path and body, the JSON answer and its processing.
 * Method types: 1 GET, 2 POST, 3 PUT, 4 DELETE.
 */
public interface GApiEndpoint extends GCommon
{
    /**
     * Must return one of the four method codes listed above.
     */
    int methodType();
    /** Appends the path relative to the base URL; true if a query string was added. */
    boolean url(StringBuilder url);
    /** Request body, or null for none. */
    String post();
    /** True to send the app's user agent. */
    boolean userAgent();
    /**
     * Asked of a queued endpoint when another one is invoked: 0 queue both, 2 the new one
     * replaces this one, 4 the new one is dropped.
     */
    int shouldAdd(GApiEndpoint endpoint);
    /** First retry interval in ms, 0 for the job's default. */
    int getInitialRetryInterval();
    /** Feeds the response body; false if it could not be parsed. */
    boolean parse(String response);
    /** Acts on the parsed answer; true on success. */
    boolean process();
    /** Drops anything parsed so far, before a retry. */
    void cancel();
}
