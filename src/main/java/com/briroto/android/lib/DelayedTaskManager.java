package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds delayed tasks so they can be paused and resumed. Each deadline is stored as an absolute
 * time, so resuming posts only the time remaining.
 */
class DelayedTaskManager implements GHandlerManager
{
    public DelayedTaskManager(GHandler handler)
    {
        this.handler = handler;
        scheduledTimes = new GHashtable<>();
        taskMap = new GHashtable<>();
    }

    @Override
    public void cancel(Runnable task)
    {
        // find delayed runnable for this task
        Runnable runnable = taskMap.get(task);
        if (runnable == null)
        {
            return;
        }

        // remove references
        scheduledTimes.remove(runnable);
        taskMap.remove(task);

        // cancel
        handler.cancel(runnable);
    }

    @Override
    public void postDelayed(Runnable task, long delay)
    {
        // drop any earlier wrapper for this task
        cancel(task);

        // setup delay to execute on handler
        DelayedTaskRunnable wrap = new DelayedTaskRunnable(Helpers.wrapThis(this), task);
        // Example: a 5000 ms delay posted at time 1000 is due at 6000. If the manager is resumed
        // at 4000, the task is reposted with a 2000 ms delay.
        scheduledTimes.put(wrap, Concurrent.getTime() + delay);
        // Posting the same task again replaces its taskMap entry; the older wrapper was cancelled
        // above, so it no longer runs.
        taskMap.put(task, wrap);

        // check if currently running
        if (running)
        {
            // While inactive, the task is only recorded; setActive(true) posts it.
            handler.postDelayed(wrap, delay);
        }
    }

    @Override
    public void setActive(boolean active)
    {
        // update active
        running = active;

        if (active)
        {
            // re-schedule runnables
            Vector<Runnable> runnables = new GVector<>(scheduledTimes.size());

            Enumeration<Runnable> tasks = scheduledTimes.keys();

            while (tasks.hasMoreElements())
            {
                // get runnable and time values
                Runnable runnable = tasks.nextElement();
                long time = scheduledTimes.get(runnable);

                // check current time
                long now = Concurrent.getTime();
                if (time > now)
                {
                    // calculate remaining delay
                    long delay = time - now;

                    // schedule on handler
                    handler.postDelayed(runnable, delay);
                }
                else
                {
                    // run this now
                    runnables.addElement(runnable);
                }
            }

            // run expired tasks
            int size = runnables.size();

            for (int ii = 0; ii < size; ++ii)
            {
                // Expired tasks run after the scan finishes, because runDelayed removes entries
                // from scheduledTimes and would otherwise change it during the enumeration.
                runnables.elementAt(ii).run();
            }
        }
        else
        {
            // cancel scheduled runnables
            Enumeration<Runnable> runnables = scheduledTimes.keys();

            while (runnables.hasMoreElements())
            {
                Runnable runnable = runnables.nextElement();

                // cancel on handler
                handler.cancel(runnable);
            }
        }
    }

    @Override
    public void stop()
    {
        // cancel all existing tasks
        Enumeration<Runnable> tasks = scheduledTimes.keys();

        while (tasks.hasMoreElements())
        {
            // get task and cancel
            Runnable runnable = tasks.nextElement();
            handler.cancel(runnable);
        }

        // clear tasks ready for re-use
        scheduledTimes.clear();
        taskMap.clear();
    }

    // find delayed runnable and execute
    protected void runDelayed(Runnable delayedTask, Runnable task)
    {
        // check for runnable, if not found no need to process
        if (!scheduledTimes.containsKey(delayedTask))
        {
            return;
        }

        // found, remove from table
        scheduledTimes.remove(delayedTask);
        taskMap.remove(task);

        // run task
        task.run();
    }

    // helper class for running delayed runnables
    private static class DelayedTaskRunnable implements Runnable
    {
        public DelayedTaskRunnable(DelayedTaskManager mgr, Runnable task)
        {
            manager = mgr;
            this.task = task;
        }

        @Override
        public void run()
        {
            // execute delayed
            manager.runDelayed(Helpers.wrapThis(this), task);
        }

        private DelayedTaskManager manager;
        private Runnable task;
    }

    // current handler
    private GHandler handler;

    // scheduled run time for each delayed runnable
    private GHashtable<Runnable, Long> scheduledTimes;

    // table to map real runnables with delayed runnables
    private GHashtable<Runnable, Runnable> taskMap;

    // current state, active or not
    private boolean running = false;
}
