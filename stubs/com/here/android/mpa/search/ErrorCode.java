// Stand-in for HERE's Android SDK type com.here.android.mpa.search.ErrorCode.
package com.here.android.mpa.search;

/**
 * Outcome of a search request.
 */
public enum ErrorCode {
    NONE, UNKNOWN, CANCELLED, BUSY, BAD_REQUEST, UNAUTHORIZED, FORBIDDEN, NOT_FOUND, SERVER_INTERNAL,
    NETWORK_COMMUNICATION, HTTP, INVALID_PARAMETER, INVALID_RESPONSE, QUERY_LOCATION_CONTEXT_MISSING
}
