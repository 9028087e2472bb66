/*
 * Lowercases each key given to put, containsKey and both getProperty overloads before delegating
 * to Properties, so keys stored through put match lookups in any letter case.
 */
package com.bosch.myspin.serversdk.utils;

import android.annotation.SuppressLint;

import java.util.Properties;

/**
 * Utility class to get case insensitive access to a {@link Properties} object.
 */
@SuppressLint("DefaultLocale")
public final class CaseInsensitiveProperties extends Properties {
    @Override
    public synchronized boolean containsKey(final Object key) {
        // The cast rejects non-String keys, and lowercasing uses the default locale.
        return super.containsKey(((String) key).toLowerCase());
    }

    @Override
    public String getProperty(final String key) {
        return super.getProperty(key.toLowerCase());
    }

    @Override
    public Object put(final Object key, final Object value) {
        return super.put(((String) key).toLowerCase(), value);
    }

    @Override
    public String getProperty(final String key, final String defaultValue) {
        return super.getProperty(key.toLowerCase(), defaultValue);
    }
}
