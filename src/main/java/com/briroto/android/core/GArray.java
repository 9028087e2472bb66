/*
 * Indexed read access, for-each iteration and cloning for SDK collections.
 */
package com.briroto.android.core;

/**
 * Read-only indexed collection.
 */
public interface GArray<T> extends GCommon, Iterable<T> {
	public T at(int index);

	public int length();

	public GArray<T> clone();
}
