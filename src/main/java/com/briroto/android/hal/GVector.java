/*
 * Adapts java.util.Vector to GArray: at and length map to elementAt and size, so an out-of-range
 * index throws as Vector does.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GArray;

import java.util.Vector;

/**
 * A Vector that is also a GArray.
 */
public class GVector<T> extends Vector<T> implements GArray<T> {
	public GVector() {
		super();
	}

	public GVector(int capacity) {
		super(capacity);
	}

	@Override
	public T at(int index) {
		return elementAt(index);
	}

	@Override
	public int length() {
		return size();
	}

	/**
	 * Vector.clone is shallow, so the copy shares its elements; the cast narrows the Object it
	 * returns.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized GVector<T> clone() {
		return (GVector<T>)super.clone();
	}
}
