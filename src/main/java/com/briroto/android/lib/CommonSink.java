/*
 * Keeps a list of event listeners and a Long-keyed map of context objects, and delivers events to
 * the listeners on the Briroto handler's main thread. The five-argument eventsOccurred checks the
 * calling thread and the dispatching_ flag. Calls made off the main thread, or while a dispatch is
 * already running, are reposted to the handler as EventDispatch runnables; other calls go straight
 * to the four-argument loop. While that loop runs, add and remove requests are queued as
 * PendingChange records. They are applied in order once the loop ends.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * The base implementation of the event sink contract.
 * This class implements add/remove listener
 * functionality as well as assoc/clear/has/get context,
 * additionally optimized to handle addition/removal
 * during the firing of events.
 */
public class CommonSink implements GCommon {
    // Pending change class
    private static class PendingChange implements GCommon
    {
        /**
         * Records one deferred listener operation: action 1 adds and action 2 removes, as read
         * back after the dispatch loop.
         */
        public PendingChange(GEventListener listener, int action) {
            listener_ = listener;
            action_ = action;
        }

        public GEventListener getListener() {
            return listener_;
        }

        public int getAction() {
            return action_;
        }

        public GEventListener listener_;
        public int action_;
    }

    /**
     * Runnable posted to the Briroto handler that later calls the four-argument eventsOccurred on
     * the given sink, so an event can leave a background thread or wait until a running dispatch
     * has finished.
     */
    private static class EventDispatch implements Runnable
    {
        public EventDispatch(GEventSink listener, GBriroto briroto, int eventId, int events, Object valueObject) {
            listener_ = listener;
            briroto_ = briroto;
            eventId_ = eventId;
            events_ = events;
            valueObject_ = valueObject;
        }

        @Override
        public void run() {
            listener_.eventsOccurred(briroto_, eventId_, events_, valueObject_);
        }

        private GEventSink listener_;
        private GBriroto briroto_;
        private int eventId_;
        private int events_;
        private Object valueObject_;
    }

    /**
     * @param name The name of the sink being created (for debugging purposes).
     */
    public CommonSink(String name) {
        // Initialize
        name_ = name;
        listeners_ = new GVector<GEventListener>();
        // Starts outside a dispatch, so the first add and remove calls change listeners_ at once.
        dispatching_ = false;
        pendingChanges_ = new GVector<PendingChange>();
        contexts_ = new GHashtable<Long, Object>();
    }

    ////////////////////////////////
    // Listeners
    ////////////////////////////////

    public boolean addListener(GEventListener listener) {
        boolean result = false;
        if (null != listener) {
            if (dispatching_) {
                // Defer change
                pendingChanges_.addElement(new PendingChange(listener, 1));
                // A deferred add reports true even though addListenerNow may still reject it as a
                // duplicate when it is applied; a null listener always yields false.
                result = true;
            }
            else {
                result = this.addListenerNow(listener);
            }
        }
        return result;
    }

    /**
     * Adds a listener immediately.  Use when you /know/ the operation is safe
     * and listeners are not in the process of being dispatched.
     *
     * @param  listener  The listener being added
     */
    private boolean addListenerNow(GEventListener listener) {
        // Duplicates are found by comparing hash codes first and calling equals only on a match; a
        // duplicate logs a warning and returns false, leaving the list unchanged.
        boolean result = true;

        // Make sure we don't already have this listener
        int hashCode = listener.hashCode();
        int size = listeners_.size();
        for (int ii=0; ii<size; ++ii) {
            GEventListener item = listeners_.elementAt(ii);
            if (item.hashCode() == hashCode) {
                if (item.equals(listener)) {
                    Debug.log(Debug.WARNING, "[CommonSink.addListenerCore] Trying to subscribe the same " +
                        "listener "+listener.toString()+" on "+name_);
                    return false;
                }
            }
        }

        // Add the new listener
        listeners_.addElement(listener);

        return result;
    }

    public GArray<GEventListener> getListeners() {
        // Returns the live vector rather than a copy, so callers see later additions and removals.
        return listeners_;
    }

    public boolean removeListener(GEventListener listener) {
        boolean result = false;
        if (null != listener) {
            if (dispatching_) {
                // Defer change
                pendingChanges_.addElement(new PendingChange(listener, 2));
                // Like addListener, a deferred remove reports true whether or not the listener is
                // present; outside dispatch the result comes from removeElement.
                result = true;
            }
            else {
                result = listeners_.removeElement(listener);
            }
        }
        return result;
    }

    public boolean removeAllListeners() {
        boolean result = false;
        if (dispatching_) {
            // Defer change
            int size = listeners_.size();
            // Queues a remove for each listener present now; a listener whose add was queued
            // earlier in the same dispatch is not yet in listeners_, so it survives once the queue
            // is applied.
            for (int ii=0; ii<size; ++ii) {
                GEventListener listener = listeners_.elementAt(ii);
                pendingChanges_.addElement(new PendingChange(listener, 2));
            }
            result = true;
        }
        else {
            listeners_.removeAllElements();
            result = true;
        }
        return result;
    }

    /**
     * Fast method to remove all listeners from a sink.
     *
     * @param sink The sink to be cleared out
     */
    public static void removeAllListeners(GEventSink sink) {
        // Iterates a clone so that removals the sink applies immediately do not shift the list
        // being walked.
        GArray<GEventListener> listeners = sink.getListeners().clone();
        int length = listeners.length();
        for (int ii = 0; ii < length; ++ii) {
            sink.removeListener(listeners.at(ii));
        }
    }

    ////////////////////////////////
    // Context
    ////////////////////////////////

    public boolean hasContext(long key) {
        return contexts_.containsKey(key);
    }

    public void associateContext(long key, Object ref) {
        contexts_.put(key, ref);
    }

    public Object getContext(long key) {
        return contexts_.get(key);
    }

    public void clearContext(long key) {
        contexts_.remove(Long.valueOf(key));
    }

    public Enumeration<Long> getContextKeys() {
        return contexts_.keys();
    }

    /**
     * Copies every context of the given sink into this one, replacing any value already stored
     * under the same key.
     */
    public void deriveContext(GEventSink destination) {
        // Walk the keys of the given sink and copy its contexts into this one
        Enumeration<Long> keys = destination.getContextKeys();
        while (keys.hasMoreElements()) {
            Long key = keys.nextElement();
            contexts_.put(key, destination.getContext(key));
        }
    }

    ////////////////////////////////
    // GEventSink
    ////////////////////////////////

    public void eventsOccurred(GEventSink eventSink, GBriroto briroto, int eventId, int events, Object valueObject) {
        // Do we have any listeners at all?
        if (0 == listeners_.size()) {
            // With no listeners nothing is posted or dispatched, and the handler is never
            // consulted.
            return;
        }

        if (null == briroto) {
            return;
        }

        // Off the main thread the event is reposted through EventDispatch, so the listeners run
        // later on the handler's thread.
        if (!briroto.getHandler().isMainThread()) {
            Debug.log(Debug.INFO, "[CommonSink.eventsOccurred] Listener fired event on background " + Helpers.toString(eventId));
            briroto.getHandler().post(new EventDispatch(eventSink, briroto, eventId, events, valueObject));
            return;
        }

        // A reentrant event, for example one fired by a listener during the loop, is posted
        // instead of nested, so the running loop and its size snapshot are not disturbed.
        if (dispatching_) {
            Debug.log(Debug.INFO, "[CommonSink.eventsOccurred] Reentrant event was detected on " + name_ +
                    " listener: " + Helpers.toString(eventId) + " events: " + Helpers.toString(events));
            briroto.getHandler().post(new EventDispatch(eventSink, briroto, eventId, events, valueObject));
            return;
        }

        this.eventsOccurred(briroto, eventId, events, valueObject);
    }

    /**
     * Uses the list size captured before the loop; listeners added or removed meanwhile are queued
     * and do not change it.
     */
    public void eventsOccurred(GBriroto briroto, int eventId, int events, Object valueObject) {
        // Mark as dispatching
        dispatching_ = true;

        // Walk listeners and dispatch events
        int size = listeners_.size();
        for (int ii=0; ii<size; ++ii) {
            GEventListener l = listeners_.elementAt(ii);
            try
            {
                l.eventsOccurred(briroto, eventId, events, valueObject);
            }
            catch (Exception e)
            {
                // A listener that throws is logged, and the loop continues with the next one.
                Debug.log(Debug.INFO, "[CommonSink.eventsOccurred] " + l.toString() + ".eventsOccurred trown an exception");
            }
        }

        // Done dispatching
        dispatching_ = false;

        // Apply changes
        int pendingSize = pendingChanges_.size();
        // dispatching_ is already false here, so addListenerNow and removeElement act directly; a
        // queued add followed by a queued remove of the same listener leaves it absent.
        for (int ii=0; ii<pendingSize; ++ii) {
            PendingChange pendingChange = pendingChanges_.elementAt(ii);
            if (1 == pendingChange.getAction()) {
                // Add
                this.addListenerNow(pendingChange.getListener());
            }
            else if (2 == pendingChange.getAction()) {
                // Remove
                listeners_.removeElement(pendingChange.getListener());
            }
        }
        // The queue is emptied only after every change has been applied, so the next dispatch
        // starts with no stale entries.
        pendingChanges_.removeAllElements();
    }

    // Private/protected members
    private GVector<GEventListener> listeners_;
    /**
     * True only while the four-argument eventsOccurred is walking listeners; add and remove calls
     * read it to choose between deferring and applying.
     */
    private boolean dispatching_;
    private GVector<PendingChange> pendingChanges_;
    private GHashtable<Long, Object> contexts_;
    private String name_;
}
