/*
 * Implements a cancellable one-shot timer: start posts mRunnable to the main looper, cancel
 * removes it, and mIsPending, read and written under the instance lock, decides whether a run
 * still calls the listener.
 */
package com.here.sdk.analytics.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the listener on the main looper timeoutMillis after start.
 */
class DeferredCallImpl extends DeferredCall {
    private final DeferredCallListener mListener;
    private final long mTimeoutMillis;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsPending;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (DeferredCallImpl.this) {
                // Lets cancel stop a run that the looper had already dequeued before the flag was
                // cleared.
                if (!mIsPending) {
                    return;
                }
                mIsPending = false;
            }
            // Called after the lock is released, so a slow listener does not block start, cancel
            // or isPending.
            mListener.onDeferredCall();
        }
    };

    DeferredCallImpl(DeferredCallListener listener, long timeoutMillis) {
        this.mListener = listener;
        // Negative delays become 0, e.g. -50 posts the run at once.
        this.mTimeoutMillis = Math.max(0, timeoutMillis);
    }

    /**
     * Starting a pending call again restarts its delay.
     */
    public synchronized void start() {
        mHandler.removeCallbacks(mRunnable);
        mIsPending = true;
        mHandler.postDelayed(mRunnable, mTimeoutMillis);
    }

    public synchronized void cancel() {
        mHandler.removeCallbacks(mRunnable);
        mIsPending = false;
    }

    public synchronized boolean isPending() {
        return mIsPending;
    }
}
