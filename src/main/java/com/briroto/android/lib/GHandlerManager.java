package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Delayed tasks that pause while inactive and resume with the time left.
 */
public interface GHandlerManager extends GCommon
{
    /**
     * Pass the same task object to cancel that was given to postDelayed.
     */
    void postDelayed(Runnable task, long delay);
    void cancel(Runnable task);
    /**
     * While inactive, posted tasks wait; on resume they run after the time they had left.
     */
    void setActive(boolean active);
    void stop();
}
