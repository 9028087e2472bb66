package com.here.sdk.analytics.internal;

/**
 * Small persistent string store.
 */
public abstract class KeyValueStorage {
    /**
     * @return the stored value, or null when the key is not set
     */
    public abstract String getString(String key);

    /**
     * In KeyValueStorageImpl a null value acts like remove and deletes the key.
     */
    public abstract void setString(String key, String value);

    public abstract boolean contains(String key);

    public abstract void remove(String key);
}
