package com.briroto.android.lib;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Keeps up to max objects by key, the least recently used going first. Every evictCheck
 * insertions the cache is trimmed back to max, so it may briefly hold a few more.
 */
class MemoryCache implements GMemoryCache
{
    public MemoryCache(int max, int evictCheck)
    {
        _max = Math.max(1, max);
        _evictCheck = Math.max(1, evictCheck);
        // Access order is on, so each get moves an entry to the end and iteration starts at the
        // least recently used.
        _entries = new LinkedHashMap<String, Object>(16, 0.75f, true);
    }

    @Override
    public synchronized void cache(String key, Object value)
    {
        if (null == key)
        {
            return;
        }
        // A null value removes the key instead of caching.
        if (null == value)
        {
            _entries.remove(key);
            return;
        }
        _entries.put(key, value);
        // Replacing an existing key also counts as an insertion. Example: max 100 and evictCheck
        // 10 hold up to 109 entries between trims, then trim back to 100 on the 10th insertion.
        if (++_inserts >= _evictCheck)
        {
            _inserts = 0;
            trim(_max);
        }
    }

    @Override
    public synchronized Object extract(String key)
    {
        // A hit counts as a use and moves the entry to the end.
        return (null == key) ? null : _entries.get(key);
    }

    @Override
    public synchronized void remove(String key)
    {
        _entries.remove(key);
    }

    /**
     * Drops the older half.
     */
    @Override
    public synchronized void onLowMemory()
    {
        // Integer halving: 7 entries keep 3.
        trim(_entries.size() / 2);
    }

    private void trim(int size)
    {
        Iterator<String> keys = _entries.keySet().iterator();
        while ((_entries.size() > size) && keys.hasNext())
        {
            keys.next();
            // Removing through the iterator keeps the iteration valid while trimming.
            keys.remove();
        }
    }

    private final int _max;
    private final int _evictCheck;
    private int _inserts;
    private final LinkedHashMap<String, Object> _entries;
}
