package com.bosch.myspin.serversdk.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * This thread is a HandlerThread that initializes the MessageQueue when it is started.
 * A callback may be passed to the constructor - and becomes effective on the Looper of the thread.
 */
public final class LooperHandlerThread extends HandlerThread {
    private Handler handler;
    private Handler.Callback callback;

    /**
     * Constructor
     * @param name - name of the thread
     * @param callback - callback will be used when creating the Handler
     */
    public LooperHandlerThread(String name, Handler.Callback callback) {
        super(name);
        this.callback = callback;
    }

    /**
     * Synchronized getter for the Handler.
     * Will be initialized by calling {@code Looper.prepare()} and {@link LooperHandlerThread#onLooperPrepared}
     * @return the handler created on the looper of this thread
     */
    public synchronized Handler getHandler() {
        // getLooper() blocks until the thread has prepared its looper, or returns null if the
        // thread is not alive.
        getLooper();
        // The loop guards against spurious wakeups and waits until onLooperPrepared has set the
        // handler.
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt is logged and the wait continues, so this call returns only once a
                // handler exists.
                e.printStackTrace();
            }
        }
        return handler;
    }

    @Override
    protected synchronized void onLooperPrepared() {
        if(callback != null) {
            // The no-looper Handler constructors bind to this thread's looper because this runs on
            // that thread.
            handler = new Handler(callback);
        } else {
            handler = new Handler();
        }
        // Wakes every caller blocked in getHandler().
        notifyAll();
    }
}
