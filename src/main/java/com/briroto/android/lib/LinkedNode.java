/*
 * Declares a doubly linked list node that holds one item and has settable links in both
 * directions.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

interface LinkedNode<T> extends GCommon {
    public T getItem();
    public LinkedNode<T> getNext();
    public LinkedNode<T> getPrevious();
    public void setItem(T item);
    public void setNext(LinkedNode<T> node);
    public void setPrevious(LinkedNode<T> node);
}
