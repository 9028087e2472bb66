package com.here.sdk.analytics.internal;

/**
 * Log levels from the most verbose to the least; LogHelpers compares them by ordinal.
 */
public enum DebugOutputLevel {
    /**
     * Declaration order sets the ordinals, so reordering or inserting a level changes every
     * ordinal comparison.
     */
    ALL,
    INFO,
    WARN,
    ERROR
}
