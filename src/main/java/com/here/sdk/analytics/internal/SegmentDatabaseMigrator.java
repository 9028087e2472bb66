package com.here.sdk.analytics.internal;

import java.util.List;

/**
 * Moves stored segments out of the database an earlier version of the library wrote.
 */
public abstract class SegmentDatabaseMigrator {
    public abstract boolean hasLegacyDatabase();

    /**
     * @return the stored segment payloads, oldest first; empty when there are none
     */
    public abstract List<String> readLegacySegments();

    public abstract boolean deleteLegacyDatabase();
}
