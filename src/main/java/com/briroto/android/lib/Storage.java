package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GStorageUnit;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * One JSON document in a file of the app's private directory, named
 * buildFileName(prefix, name). load() returns null when nothing (readable) is stored.
 */
class Storage implements GStorageUnit
{
    public Storage() {}

    /** Name of the file holding document name for the given prefix (owner key), e.g. "pfx_places_v2.json". */
    public static String buildFileName(String key, String name)
    {
        StringBuilder sb = new StringBuilder(64);
        // An empty or null key adds neither prefix nor '_': ("", "places") gives "places.json". A
        // key is filename-encoded before the '_'.
        if (!Helpers.isEmpty(key))
        {
            sb.append(Helpers.filenameEncode(key)).append('_');
        }
        sb.append(name).append(Helpers.staticString(".json"));
        return sb.toString();
    }

    /** Keychain key of a secure entry: owner, optional app id hash, entry name. */
    public static String buildKeyName(String owner, String appIdHash, String name)
    {
        StringBuilder sb = new StringBuilder(64);
        // Each empty part is left out along with its dot: ("o", null, "n") gives "o.n" and (null,
        // "h", "n") gives "h.n".
        if (!Helpers.isEmpty(owner))
        {
            sb.append(owner).append('.');
        }
        if (!Helpers.isEmpty(appIdHash))
        {
            sb.append(appIdHash).append('.');
        }
        sb.append(name);
        return sb.toString();
    }

    /**
     * Opens the document; subdir is a folder below the library's directory (null for the library
     * directory itself).
     */
    public void open(GContextHolder contextHolder, String prefix, String subdir, String name)
    {
        // If no directory is opened here, exists() is false, load() returns null and save() does
        // nothing.
        _directory = HalFactory.openDirectory(contextHolder.getContext(), subdir, true);
        _fileName = buildFileName(prefix, name);
    }

    public boolean exists()
    {
        return (null != _directory) && _directory.hasFile(_fileName);
    }

    @Override
    public GPrimitive load()
    {
        GPrimitive data = null;
        if (null != _directory)
        {
            String text = _directory.readText(_fileName);
            // A missing or empty file gives null and is not parsed.
            if (!Helpers.isEmpty(text))
            {
                data = JsonSerializer.toPrimitive(text);
            }
        }
        return data;
    }

    @Override
    public void save(GPrimitive data)
    {
        // Null data is ignored, so the stored document is kept rather than emptied.
        if ((null == _directory) || (null == data))
        {
            return;
        }
        _directory.writeText(_fileName, JsonSerializer.toString(data));
    }

    public void stop()
    {
        // Until the next open(), exists() is false, load() is null and save() does nothing.
        _directory = null;
    }

    private GDirectory _directory;
    private String _fileName;
}
