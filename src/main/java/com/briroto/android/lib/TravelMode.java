/*
 * Holds a travel mode number and optional server settings, and converts between mode numbers and
 * their names for persistence and for ticket rows.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * A ticket's travel mode (BrirotoConstants.TRAVEL_MODE_*) with the settings the server sent.
 */
class TravelMode implements GTravelMode, GPersistable
{
    public TravelMode(int mode, GPrimitive settings)
    {
        _mode = mode;
        _settings = settings;
    }

    private static String[] names()
    {
        // Array position is the mode number: default 0, drive 1, cycle 2, walk 3, airline 4,
        // transit 5.
        return new String[] { Helpers.staticString("default"), Helpers.staticString("drive"),
            Helpers.staticString("cycle"), Helpers.staticString("walk"), Helpers.staticString("airline"),
            Helpers.staticString("transit") };
    }

    /**
     * Unknown or missing names give the default mode (0).
     */
    public static int parseType(String type)
    {
        String[] names = names();
        for (int ii = 0; ii < names.length; ++ii)
        {
            if (names[ii].equals(type))
            {
                // Example: "walk" gives 3, while null or "boat" matches nothing and gives 0.
                return ii;
            }
        }
        return 0;
    }

    public static String typeToString(int mode)
    {
        String[] names = names();
        // Out-of-range numbers such as -1 or 9 give "default".
        return ((mode >= 0) && (mode < names.length)) ? names[mode] : names[0];
    }

    @Override
    public long getMode()
    {
        return _mode;
    }

    public GPrimitive getSettings()
    {
        return _settings;
    }

    @Override
    public void encode(GPrimitive target, int options)
    {
        target.put(Helpers.staticString("type"), typeToString(_mode));
        // Settings are written only when present; decode then reads back whatever the settings key
        // holds.
        if (null != _settings)
        {
            target.put(Helpers.staticString("settings"), _settings);
        }
    }

    @Override
    public void decode(GPrimitive source)
    {
        _mode = parseType(source.getString(Helpers.staticString("type")));
        _settings = source.get(Helpers.staticString("settings"));
    }

    private int _mode;
    private GPrimitive _settings;
}
