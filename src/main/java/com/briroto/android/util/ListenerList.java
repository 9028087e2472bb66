/*
 * Holds a list of distinct, non-null items and hands out a snapshot copy for iteration. The copy
 * is cached and reused until add, remove or clear changes the list.
 */
package com.briroto.android.util;

import java.util.LinkedList;
import java.util.List;

public class ListenerList<T>
{
    //=========================================================================
    // Methods
    //=========================================================================

    public void add(T item)
    {
        if (item != null)
        {
            if (_items == null)
            {
                _items = new LinkedList<T>();
            }
            else if (_items.contains(item))
            {
                return;
            }

            _items.add(item);
            _immutableList = null;
        }
    }

    public void clear()
    {
        if ((_items != null) && (_items.size() > 0))
        {
            _items.clear();

            _immutableList = null;
        }
    }

    public List<T> getImmutableList()
    {
        if (_immutableList == null)
        {
            // A clone, so later changes do not affect a snapshot a caller is iterating. The same
            // object is returned until the next change.
            _immutableList = (_items != null) ? (LinkedList<T>)_items.clone() : new LinkedList<T>();
        }

        return _immutableList;
    }

    public void remove(T item)
    {
        // The snapshot is dropped only when something was actually removed.
        if ((_items != null) && _items.remove(item))
        {
            _immutableList = null;
        }
    }

    //=========================================================================
    // Members
    //=========================================================================

    private LinkedList<T> _immutableList;
    private LinkedList<T> _items;
}
