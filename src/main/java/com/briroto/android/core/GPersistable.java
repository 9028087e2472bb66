package com.briroto.android.core;

/**
 * Object that can store itself into and restore itself from a GPrimitive tree.
 */
public interface GPersistable extends GCommon {
	/**
	 * Reads back a tree that encode wrote into the given object.
	 */
	public void decode(GPrimitive obj);

	public void encode(GPrimitive obj, int level);
}
