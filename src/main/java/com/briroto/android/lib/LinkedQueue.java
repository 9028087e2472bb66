package com.briroto.android.lib;

/**
 * Linked list implementation optimized for queues.
 */
class LinkedQueue<T> implements LinkedList2<T>
{
    private LinkedNode<T> head;
    private LinkedNode<T> tail;
    private int size;

    /**
     * Create a list instance.
     */
    public LinkedQueue()
    {
        size = 0;
    }

    /**
     * LinkedList interface methods
     */

    @Override
    public void clear()
    {
        // Release all nodes
        LinkedNode<T> node = head;
        while (node != null)
        {
            // Move to next node
            LinkedNode<T> tmp = node;
            node = node.getNext();

            // Zero everything out
            tmp.setItem(null);
            tmp.setNext(null);
            tmp.setPrevious(null);
        }

        // Make sure list is empty
        head = null;
        tail = null;
        size = 0;
    }

    @Override
    public LinkedNode<T> getTail()
    {
        return tail;
    }

    @Override
    public LinkedNode<T> add(T item)
    {
        return append(item);
    }

    @Override
    public int size()
    {
        return size;
    }

    @Override
    public void remove(LinkedNode<T> node)
    {
        unlink(node);
    }

    /*
     Utilities
     */

    /**
     * Removes a node from the list.
     * @param node Node to remove
     * @return Item that was part of the node
     */
    private T unlink(LinkedNode<T> node)
    {
        // Get data that we are releasing
        T item = node.getItem();

        // Update cross links
        LinkedNode<T> next = node.getNext();
        LinkedNode<T> prev = node.getPrevious();
        if (prev == null)
        {
            head = next;
        }
        else
        {
            prev.setPrevious(next);
            node.setNext(null);
        }
        if (next == null)
        {
            tail = prev;
        }
        else
        {
            next.setNext(prev);
            node.setPrevious(null);
        }

        // Clean up linked node
        node.setItem(null);

        // One less item in the list
        size--;

        return item;
    }

    /**
     * The new node becomes head, and on an empty list it is also tail. Each call increments size
     * by one.
     */
    private LinkedNode<T> append(T item)
    {
        // Allocate a new node
        LinkedNode<T> node = new QueueNode<T>(
                null,
                item,
                head);

        // Update cross links
        LinkedNode<T> prev = head;
        head = node;
        if (prev == null)
        {
            tail = node;
        }
        else
        {
            prev.setNext(node);
        }

        // One more item in the list
        size++;

        return node;
    }

    /**
     * Simple node implementation.
     */
    private static class QueueNode<Y> implements LinkedNode<Y>
    {
        private Y item;
        private LinkedNode<Y> next;
        private LinkedNode<Y> prev;

        public QueueNode(LinkedNode<Y> prev, Y item, LinkedNode<Y> next)
        {
            this.item = item;
            this.next = next;
            this.prev = prev;
        }

        @Override
        public void setPrevious(LinkedNode<Y> node)
        {
            next = node;
        }

        @Override
        public void setItem(Y data)
        {
            item = data;
        }

        @Override
        public Y getItem()
        {
            return item;
        }

        @Override
        public LinkedNode<Y> getNext()
        {
            return next;
        }

        @Override
        public LinkedNode<Y> getPrevious()
        {
            return prev;
        }

        @Override
        public void setNext(LinkedNode<Y> node)
        {
            prev = node;
        }
    }
}
