/*
 * Keeps the running Application in a static field so any code can reach it through get(), and
 * fronts one private preferences file. Writes are batched: putPref and removePref share one lazily
 * made editor, and nothing reaches storage until commitPrefs runs.
 */
package com.briroto.android.briroto;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.briroto.android.api.GBriroto;

/**
 * Application-wide singleton: the running Application, its preferences and its GBriroto.
 */
public abstract class G extends Application
{
    private static final String PREFERENCES_NAME = "com.briroto.android.auto.preferences";

    private static G _instance;

    private SharedPreferences.Editor _editor;

    public static G get()
    {
        // Null until the Application's onCreate has run.
        return _instance;
    }

    @Override
    public void onCreate()
    {
        _instance = this;
        super.onCreate();
    }

    /**
     * The GBriroto the app works with.
     */
    public abstract GBriroto getBriroto();

    public boolean isDevOrDebugMode()
    {
        // True when the manifest marks the app debuggable.
        return 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Mode flags are bits kept in the preferences; bit 1 unlocks debug languages.
     */
    public boolean getModeFlag(int flag)
    {
        // Example: stored ModeFlags 5 with flag 1 gives true, with flag 2 gives false; a missing
        // value reads as 0.
        return 0 != (prefs().getInt("ModeFlags", 0) & flag);
    }

    public String getStringPref(String key, String defaultValue)
    {
        return prefs().getString(key, defaultValue);
    }

    public void putPref(String key, String value)
    {
        editor().putString(key, value);
    }

    public void removePref(String key)
    {
        editor().remove(key);
    }

    public void commitPrefs()
    {
        if (null != _editor)
        {
            // commit writes synchronously; dropping the editor lets the next put start a fresh
            // batch.
            _editor.commit();
            _editor = null;
        }
    }

    private SharedPreferences prefs()
    {
        return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editor()
    {
        if (null == _editor)
        {
            _editor = prefs().edit();
        }
        return _editor;
    }
}
