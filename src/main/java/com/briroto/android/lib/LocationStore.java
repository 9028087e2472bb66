/*
 * Saves one self location through ConfigStorage as a small keyed record (t, lat, lng and an
 * optional acc) and reads it back as a Location. start must open the storage before load or save
 * is used, and stop closes it. deleteStored removes the file for a prefix without opening it.
 */
package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.Helpers;

/**
 * Keeps the last known self location across runs, in the "location_v2" store.
 */
class LocationStore
{
    private static final String FILE_NAME = "location_v2";

    private ConfigStorage _storage = new ConfigStorage();

    public static void deleteStored(GDirectory directory, String prefix)
    {
        directory.deleteFile(ConfigStorage.buildFileName(prefix, Helpers.staticString(FILE_NAME)));
    }

    public void start(GContextHolder contextHolder, String prefix)
    {
        _storage.open(contextHolder, prefix, null, Helpers.staticString(FILE_NAME));
    }

    public void stop()
    {
        _storage.stop();
    }

    /**
     * The stored location, or null when none was saved.
     */
    public GLocation load()
    {
        GPrimitive data = _storage.load();
        // A record without lat counts as no location.
        if ((null == data) || !data.hasKey(Helpers.staticString("lat")))
        {
            return null;
        }
        // Only the time, position and horizontal accuracy survive a round trip. Every other field
        // comes back as NaN.
        return new Location(data.getLong(Helpers.staticString("t")),
            data.getDouble(Helpers.staticString("lat")), data.getDouble(Helpers.staticString("lng")),
            Float.NaN, Float.NaN, Float.NaN,
            data.hasKey(Helpers.staticString("acc")) ? (float)data.getDouble(Helpers.staticString("acc")) : Float.NaN,
            Float.NaN);
    }

    public void save(GLocation location)
    {
        // A null or invalid fix is not written, so the previous record stays as it was.
        if ((null == location) || !location.hasLocation())
        {
            return;
        }
        GPrimitive data = CoreFactory.createPrimitive(2);
        data.put(Helpers.staticString("t"), location.getTime());
        data.put(Helpers.staticString("lat"), location.getLatitude());
        data.put(Helpers.staticString("lng"), location.getLongitude());
        if (location.hasHAccuracy())
        {
            // Accuracy is stored as a double, and load casts it back to float.
            data.put(Helpers.staticString("acc"), (double)location.getHAccuracy());
        }
        _storage.save(data);
    }
}
