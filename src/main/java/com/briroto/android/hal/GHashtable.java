package com.briroto.android.hal;

import com.briroto.android.core.GMap;

import java.util.Hashtable;

/**
 * A Hashtable that is also a GMap.
 */
public class GHashtable<K, V> extends Hashtable<K, V> implements GMap<K, V> {
	/**
	 * As a Hashtable it throws NullPointerException on a null key or value.
	 */
	public GHashtable() {
		super();
	}

	public GHashtable(int capacity) {
		super(capacity);
	}
}
