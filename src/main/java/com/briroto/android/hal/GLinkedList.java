/*
 * LinkedList usable as a GList, adding Enumeration access and a length alias for size.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GList;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * A LinkedList that is also a GList.
 */
public class GLinkedList<T> extends LinkedList<T> implements GList<T> {
	public GLinkedList() {
		super();
	}

	@Override
	public Enumeration<T> elements() {
		// The enumeration is backed by the list's iterator, so changing the list while enumerating
		// fails fast.
		return Collections.enumeration(this);
	}

	@Override
	public int length() {
		return size();
	}
}
