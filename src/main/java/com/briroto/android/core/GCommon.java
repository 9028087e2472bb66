package com.briroto.android.core;

/**
 * Marker for every object the SDK hands across its cross-platform API.
 */
public interface GCommon {
}
