package com.here.sdk.analytics.internal;

import java.util.List;

/**
 * A connection to one named database. Values always go in as arguments bound to '?' placeholders.
 */
public abstract class SQLiteDatabaseConnect {
    /**
     * In SQLiteDatabaseConnectImpl an open connection returns true without reopening, and execute
     * and query open on demand, so calling open first is optional.
     */
    public abstract boolean open();

    public abstract void close();

    public abstract boolean isOpen();

    /**
     * Runs a statement that returns no rows; false (and a listener error) when it fails.
     */
    public abstract boolean execute(String sql, String[] args);

    /**
     * Runs a query and returns its rows, each a list of column values as strings (null for NULL);
     * null when it fails.
     */
    public abstract List<List<String>> query(String sql, String[] args);
}
