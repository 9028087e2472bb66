/*
 * Holds listeners through weak references, so registering does not keep them alive. Each dispatch
 * calls a visitor on every listener still reachable. Adding and removing lock the list; dispatch
 * copies the references under the lock and calls listeners after releasing it, so callbacks can
 * add or remove listeners.
 */
package app.geo.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class WeakListenerSet<T> {
    protected List<WeakReference<T>> listeners = new ArrayList();

    WeakListenerSet() {
    }

    int size() {
        return this.listeners.size();
    }

    /**
     * Hands the dispatch to ClassRegistry.runOnUiThread rather than running it on the caller's
     * thread.
     */
    public void notifyListeners(final Listener<T> listener) {
        this.notifyListenersThen(listener, null);
    }

    /**
     * after runs in the same runnable once every listener has been called.
     */
    public void notifyListenersThen(final Listener<T> listener, final Runnable after) {
        ClassRegistry.runOnUiThread(new Runnable() {
            public void run() {
                WeakListenerSet.this.dispatchListeners(listener);
                if (after != null) {
                    after.run();
                }

            }
        });
    }

    /**
     * Compares by identity and removes every matching reference; passing null removes all
     * references whose targets were collected.
     */
    public void removeListener(T listener) {
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                WeakReference reference = (WeakReference) iterator.next();
                if (reference.get() == listener) {
                    iterator.remove();
                }
            }

        }
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice per dispatch.
     */
    public void addListener(WeakReference<T> listener) {
        Preconditions.checkNotNull(listener, "Cannot add null WeakReference");
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Runs on the caller's thread; collected targets are skipped but their references stay in the
     * list.
     */
    public void dispatchListeners(Listener<T> listener) {
        List refs = new ArrayList();
        synchronized (this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                WeakReference ref = (WeakReference) iterator.next();
                if (ref != null) {
                    refs.add(ref);
                }
            }
        }

        Iterator iterator = refs.iterator();

        while (iterator.hasNext()) {
            WeakReference ref = (WeakReference) iterator.next();
            Object instance = ref.get();
            if (instance != null) {
                listener.accept((T) instance);
            }
        }

    }

    interface Listener<T> {
        void accept(T value);
    }
}
