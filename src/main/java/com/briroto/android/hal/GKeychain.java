package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Named string secrets; the flag keeps an entry to this device only.
 */
public interface GKeychain extends GCommon {
	/**
	 * Null when no entry is stored under the key.
	 */
	public String load(String key, boolean deviceOnly);

	/**
	 * FileKeychain treats a null value as remove().
	 */
	public void save(String key, String value, boolean deviceOnly);

	public void remove(String key, boolean deviceOnly);
}
