/*
 * Null-tolerant string helpers: emptyIfNull maps null to an empty string, and isEmpty treats null
 * and zero length alike.
 */
package com.here.sdk.analytics.util;

public final class StringHelper {
    private StringHelper() {
    }

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
