package com.briroto.android.core;

/**
 * One persisted GPrimitive document.
 */
public interface GStorageUnit extends GCommon {
	/**
	 * The stored document, or null when nothing is stored.
	 */
	public GPrimitive load();

	/**
	 * Stores the document so that a later load() returns it.
	 */
	public void save(GPrimitive data);
}
