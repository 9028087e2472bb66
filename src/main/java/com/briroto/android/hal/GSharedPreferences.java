/*
 * Persistent key/value settings contract for long and string values; getters take a fallback, and
 * put and remove each change one key.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Small persistent key/value settings.
 */
public interface GSharedPreferences extends GCommon {
	public long getLong(String key, long default_value);

	public String getString(String key, String default_value);

	public void putLong(String key, long value);

	public void putString(String key, String value);

	public void remove(String key);
}
