/*
 * Sequence read by enumeration or for-each, with its length and both ends.
 */
package com.briroto.android.core;

import java.util.Enumeration;

/**
 * Read-only linked sequence.
 */
public interface GList<T> extends GCommon, Iterable<T> {
	public Enumeration<T> elements();

	public int length();

	public T getFirst();

	public T getLast();
}
