package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Doubly linked list that hands out its nodes, so an item can be removed in constant time.
 */
interface LinkedList2<T> extends GCommon
{
    /**
     * Adds the item and returns its node.
     */
    LinkedNode<T> add(T item);

    LinkedNode<T> getTail();

    /**
     * Removes by node, as returned by add, without searching.
     */
    void remove(LinkedNode<T> node);

    int size();

    void clear();
}
