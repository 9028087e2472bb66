package com.briroto.android.core;

/**
 * Key/value map.
 */
public interface GMap<K, V> extends GCommon, java.util.Map<K, V> {
}
