/*
 * Stores strings in one private SharedPreferences file named by PREFERENCES_NAME, shared by every
 * instance built from the same Application.
 */
package com.here.sdk.analytics.internal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the values in the application's private shared preferences.
 */
class KeyValueStorageImpl extends KeyValueStorage {
    private static final String PREFERENCES_NAME = "com.here.sdk.analytics.storage";
    private final SharedPreferences mPreferences;

    KeyValueStorageImpl(Application application) {
        this.mPreferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void setString(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            // commit writes synchronously and returns only after the file is written, so a value
            // is on disk when setString returns; remove works the same way.
            mPreferences.edit().putString(key, value).commit();
        }
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
