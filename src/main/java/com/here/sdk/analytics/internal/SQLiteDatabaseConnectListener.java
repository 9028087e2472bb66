package com.here.sdk.analytics.internal;

public interface SQLiteDatabaseConnectListener {
    /**
     * A statement or query failed, or the database could not be opened.
     */
    void onDatabaseError(String message);
}
