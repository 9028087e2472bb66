/*
 * Holds the favorite tickets in memory, filled lazily from storage the first time any method needs
 * them, and writes the whole list back after each accepted server update. load must run before the
 * list is first read, because the lazy read goes through the storage that load opens; start
 * attaches the SDK object that server calls and events go through, and stop closes storage and
 * detaches it. checkFavoritesVersion asks the server only when the announced version differs from
 * the held one. updateFavorites replaces the list in place unless its timestamp is older, then
 * saves and notifies listeners.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Favorite ticket templates, kept in "favorites_v2" together with the server version they match.
 * A newer server version replaces the local list and fires FAVORITES_CHANGED (18, 1).
 */
class FavoritesManagerImpl implements GFavoritesManagerPrivate
{
    /**
     * deleteStored passes this same base name, with the prefix, to ConfigStorage.buildFileName,
     * and load passes it with the prefix to the storage it opens.
     */
    private static final String FILE_NAME = "favorites_v2";

    private Storage _storage = new Storage();
    private GBrirotoPrivate _briroto;
    /**
     * Null until favorites() first runs; that call also fills _version and _timestamp from
     * storage, so all three fields hold stored values only after it.
     */
    private GVector<GTicket> _favorites;
    private String _version;
    /**
     * Server time of the held list: 0 when nothing was stored, so the first update with any
     * non-negative time is applied.
     */
    private long _timestamp;

    public static void deleteStored(GDirectory directory, String prefix)
    {
        // Static, so the stored file can be removed without creating, loading or starting a
        // manager.
        directory.deleteFile(ConfigStorage.buildFileName(prefix, Helpers.staticString(FILE_NAME)));
    }

    @Override
    public void load(GContextHolder contextHolder, String prefix)
    {
        _storage.open(contextHolder, prefix, null, Helpers.staticString(FILE_NAME));
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    @Override
    public void stop()
    {
        _storage.stop();
        _briroto = null;
    }

    @Override
    public GArray<GTicket> getFavorites()
    {
        return favorites();
    }

    @Override
    public void checkFavoritesVersion(String version)
    {
        // _version stays null until the stored list has been read or an update arrived, so in a
        // run that has not yet read its list the announced version is compared with null.
        if ((null == _briroto) || Helpers.safeEquals(version, _version))
        {
            return;
        }
        _briroto.getServerPost().invokeEndpoint(new FavoritesListEndpoint(_briroto), true);
    }

    /**
     * The server list (array of encoded tickets) at its version becomes the local list.
     */
    @Override
    public void updateFavorites(GPrimitive favorites, String version, long timestamp)
    {
        // The stored list is read first, so that it cannot overwrite the new version and time
        GVector<GTicket> list = favorites();
        // Only a strictly older time is dropped: with 1000 held, 999 is ignored while 1000 or 1001
        // replaces the list, so re-sending the same update rewrites and fires again.
        if (timestamp < _timestamp)
        {
            return;
        }
        _version = version;
        _timestamp = timestamp;
        // Empties the same vector that getFavorites returns, so a caller still holding that array
        // sees the new contents.
        list.removeAllElements();
        decodeList(favorites, list);
        // Saved before listeners are told, so the stored file already holds the new version and
        // time when they run.
        save();
        fire();
    }

    private void fire()
    {
        if (null != _briroto)
        {
            _briroto.eventsOccurred(_briroto, 18, 1, null);
        }
    }

    private GVector<GTicket> favorites()
    {
        if (null == _favorites)
        {
            _favorites = new GVector<GTicket>();
            // A null root leaves an empty list, a null version and timestamp 0.
            GPrimitive root = _storage.load();
            if (null != root)
            {
                _version = root.getString(Helpers.staticString("ver"));
                _timestamp = root.getLong(Helpers.staticString("ts"));
                decodeList(root.get(Helpers.staticString("favs")), _favorites);
            }
        }
        return _favorites;
    }

    private GPrimitive encodeList()
    {
        GPrimitive list = new Primitive(1);
        for (GTicket ticket : favorites())
        {
            // Tickets that are not GPersistable are skipped here, so they are left out of the
            // saved file.
            if (ticket instanceof GPersistable)
            {
                GPrimitive data = new Primitive(2);
                ((GPersistable)ticket).encode(data, 0);
                list.put(data);
            }
        }
        return list;
    }

    private static void decodeList(GPrimitive list, GVector<GTicket> into)
    {
        // A null list counts as empty, so a missing "favs" key or a null server value gives no
        // tickets instead of failing.
        int count = (null == list) ? 0 : list.size();
        for (int i = 0; i < count; ++i)
        {
            GTicketPrivate ticket = LibFactory.createTicket(false);
            if (ticket instanceof GPersistable)
            {
                ((GPersistable)ticket).decode(list.get(i));
                into.addElement(ticket);
            }
        }
    }

    private void save()
    {
        GPrimitive root = new Primitive(2);
        root.put(Helpers.staticString("favs"), encodeList());
        // The "ver" key is written only when a version is held; "ts" is always written.
        if (null != _version)
        {
            root.put(Helpers.staticString("ver"), _version);
        }
        root.put(Helpers.staticString("ts"), _timestamp);
        _storage.save(root);
    }
}
