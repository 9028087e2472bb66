package com.briroto.android.core;

import java.util.Enumeration;

/**
 * JSON-like value tree. type() gives the kind: 1 array, 2 object, 4 double, 8 long, 16 boolean,
 * 32 string, 64 null. Getters convert between the scalar kinds where that makes sense.
 */
public interface GPrimitive extends GCommon {
	/**
	 * Each kind is a separate bit, so a mask tests several kinds at once: type() & (4 | 8) is
	 * nonzero for any number.
	 */
	public int type();

	public boolean isArray();

	public boolean isObject();

	public boolean isLong();

	public boolean isString();

	public boolean isNull();

	// Scalar values.
	public double getDouble();

	public long getLong();

	public boolean getBool();

	public String getString();

	public void set(boolean value);

	public void setArray();

	// Array and object size.
	public int size();

	// Array access.
	public GPrimitive get(int index);

	public double getDouble(int index);

	public String getString(int index);

	public GArray<GPrimitive> getArray();

	/**
	 * put without a key appends to an array, while the keyed forms set a member of an object.
	 */
	public void put(GPrimitive value);

	public void put(String value);

	public void put(double value);

	public void put(long value);

	public void remove(int index);

	// Object access.
	public boolean hasKey(String key);

	public GPrimitive get(String key);

	public double getDouble(String key);

	public long getLong(String key);

	public boolean getBool(String key);

	public String getString(String key);

	public Enumeration<String> getKeys();

	public void put(String key, GPrimitive value);

	public void put(String key, double value);

	public void put(String key, long value);

	public void put(String key, boolean value);

	public void put(String key, String value);

	/**
	 * This stores an explicit null member, of type 64, unlike remove, which drops the key.
	 */
	public void putNull(String key);

	public void remove(String key);

	/**
	 * Copies every key of the given object into this one; existing keys are replaced only when
	 * overwrite is set.
	 */
	public void merge(GPrimitive source, boolean overwrite);

	public GPrimitive clone();
}
