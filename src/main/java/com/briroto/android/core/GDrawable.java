package com.briroto.android.core;

/**
 * Opaque image container; platform code casts it to its own drawable types.
 */
public interface GDrawable extends GCommon {
}
