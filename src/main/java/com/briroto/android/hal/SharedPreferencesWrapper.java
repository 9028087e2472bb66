/*
 * Reads and writes long and string values in one private SharedPreferences file. Each write opens
 * its own editor, applies a single change and commits it at once.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.content.SharedPreferences;

class SharedPreferencesWrapper implements GSharedPreferences
{
    /**
     * The name of the preferences file that every instance of this wrapper shares.
     */
    private static final String PERSISTED_SHARED_PREFERENCES = "com.briroto.android.v2.preferences";
    
    private SharedPreferences preferences;
    
    public SharedPreferencesWrapper(Context context)
    {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PERSISTED_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }    
    
    public long getLong(String key, long default_value) 
    {
        return this.preferences.getLong(key, default_value);
    }
     
    public String getString(String key, String default_value) 
    {
        return this.preferences.getString(key, default_value);
    }
    
    public void putLong(String key, long value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // commit writes synchronously and blocks until it finishes. Its boolean result is ignored
        // here, so a failed write goes unreported.
        editor.commit();
    }

    public void putString(String key, String value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public void remove(String key)
   {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();        
    }
}
