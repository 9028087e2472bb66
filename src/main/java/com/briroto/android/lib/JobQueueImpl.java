/*
 * Queues jobs for a pool of daemon threads and times their retries on the handler. addJob appends
 * to the pending list under _lock and wakes one waiter. pop hands the oldest pending job to a
 * caller, waiting while none is pending, and records it as running. Retries from retryDelayed wait
 * in _delayed, which has its own monitor, until a RetryRunnable posted to the handler re-adds
 * them, or until retryAll, removeJob or stop cancels them. stop clears the worker array, so start
 * can run again afterwards.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;

import java.util.Enumeration;
import java.util.LinkedList;

/**
 * Job queue served by worker threads (JobQueueWorker). Completion runs on the handler; delayed
 * retries are timed on the handler too.
 */
class JobQueueImpl implements GJobQueue
{
    public JobQueueImpl(GHandler handler)
    {
        _handler = handler;
        _pending = new LinkedList<GJob>();
        _running = new GVector<GJob>();
        _delayed = new GHashtable<GJob, Runnable>();
        _active = true;
    }

    @Override
    public void start(int workers)
    {
        synchronized (_lock)
        {
            // A second start while workers exist is ignored. stop sets _workers back to null, so
            // start after stop builds a new set of threads.
            if (null != _workers)
            {
                return;
            }
            _exiting = false;
            // At least one thread always starts: start(0) or a negative count still creates one
            // worker, named JobQueue-0.
            _workers = new Thread[Math.max(1, workers)];
            for (int i = 0; i < _workers.length; ++i)
            {
                _workers[i] = new Thread(new JobQueueWorker(this, _handler), "JobQueue-" + i);
                // Daemon threads do not keep the process alive on their own.
                _workers[i].setDaemon(true);
                _workers[i].start();
            }
        }
    }

    @Override
    public void stop(boolean abortJobs)
    {
        // Jobs to abort are gathered under the lock, and abort and onDetach run after it is
        // released, so _lock is not held during them.
        GVector<GJob> dropped = new GVector<GJob>();
        synchronized (_lock)
        {
            _exiting = true;
            _workers = null;
            dropped.addAll(_pending);
            _pending.clear();
            if (abortJobs)
            {
                // Running jobs are aborted only when abortJobs is set.
                dropped.addAll(_running);
            }
            // Wakes every thread blocked in pop. Each one sees _exiting and returns null.
            _lock.notifyAll();
        }
        cancelDelayed();
        for (GJob job : dropped)
        {
            job.abort();
            job.onDetach();
        }
    }

    @Override
    public void setActive(boolean active)
    {
        boolean resumed;
        synchronized (_lock)
        {
            // Only a change from inactive to active counts as a resume, so setting active twice
            // retries nothing the second time.
            resumed = active && !_active;
            _active = active;
        }
        // Coming back to the foreground retries whatever waits on a back-off timer
        if (resumed)
        {
            retryAll(false);
        }
    }

    @Override
    public boolean isExiting()
    {
        synchronized (_lock)
        {
            return _exiting;
        }
    }

    @Override
    public void addJob(GJob job)
    {
        if (null == job)
        {
            return;
        }
        synchronized (_lock)
        {
            // A job already pending is not queued twice, and nothing is accepted once stop has
            // run. The check looks only at _pending, so a job that is running can still be
            // re-added.
            if (_exiting || _pending.contains(job))
            {
                return;
            }
            job.onSchedule(this, _handler);
            _pending.addLast(job);
            // notify wakes a single waiting thread, which is enough for one new job.
            _lock.notify();
        }
    }

    @Override
    public void removeJob(GJob job)
    {
        synchronized (_lock)
        {
            _running.removeElement(job);
            _pending.remove(job);
        }
        Runnable retry;
        // _delayed is locked on its own, after _lock is released, so removing the timer never
        // holds both monitors.
        synchronized (_delayed)
        {
            retry = _delayed.remove(job);
        }
        if (null != retry && null != _handler)
        {
            _handler.cancel(retry);
        }
    }

    @Override
    public GJob pop()
    {
        synchronized (_lock)
        {
            // The wait happens once. A wakeup that finds the list still empty falls through to the
            // null return below.
            if (!_exiting && _pending.isEmpty())
            {
                try
                {
                    _lock.wait();
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait returns null, the same as an exit.
                    return null;
                }
            }
            if (_exiting || _pending.isEmpty())
            {
                return null;
            }
            GJob job = _pending.removeFirst();
            _running.addElement(job);
            return job;
        }
    }

    @Override
    public void retryDelayed(GJob job, int delayMs)
    {
        // Retries are dropped once stop has run.
        if (isExiting())
        {
            return;
        }
        // Without a handler there is no timer, so the delay is ignored and the job is re-added at
        // once.
        if (null == _handler)
        {
            job.onRetry();
            addJob(job);
            return;
        }
        // Even an immediate retry goes through the handler, so it is added after the current
        // completion (and its onDetach) is over
        Runnable retry = new RetryRunnable(job);
        synchronized (_delayed)
        {
            // A later retry for the same job replaces the map entry. The older runnable still
            // fires, but it no longer finds itself mapped and does nothing.
            _delayed.put(job, retry);
        }
        // Negative delays are raised to 0.
        _handler.postDelayed(retry, Math.max(0, delayMs));
    }

    @Override
    public void retryAll(boolean reset)
    {
        GVector<GJob> jobs = new GVector<GJob>();
        synchronized (_delayed)
        {
            // Timers are cancelled and jobs collected while holding _delayed. reset, onRetry and
            // addJob run after that lock is released, since addJob takes _lock.
            for (Enumeration<GJob> e = _delayed.keys(); e.hasMoreElements(); )
            {
                GJob job = e.nextElement();
                jobs.addElement(job);
                _handler.cancel(_delayed.get(job));
            }
            _delayed.clear();
        }
        for (GJob job : jobs)
        {
            // With reset set, each job's reset runs before its onRetry.
            if (reset)
            {
                job.reset();
            }
            job.onRetry();
            addJob(job);
        }
    }

    private void cancelDelayed()
    {
        synchronized (_delayed)
        {
            for (Enumeration<GJob> e = _delayed.keys(); e.hasMoreElements(); )
            {
                _handler.cancel(_delayed.get(e.nextElement()));
            }
            _delayed.clear();
        }
    }

    private class RetryRunnable implements Runnable
    {
        public RetryRunnable(GJob job)
        {
            _job = job;
        }

        @Override
        public void run()
        {
            synchronized (_delayed)
            {
                // Already re-added by retryAll or cancelled
                if (_delayed.get(_job) != this)
                {
                    return;
                }
                // The entry is removed before the job is re-added, so a later removeJob or
                // retryAll finds no timer to cancel for this run.
                _delayed.remove(_job);
            }
            // A job aborted after its retry was scheduled stays dropped
            if (_job.isAborted())
            {
                return;
            }
            _job.onRetry();
            addJob(_job);
        }

        private GJob _job;
    }

    /**
     * _lock guards _pending, _running, _workers, _active and _exiting. _delayed is guarded by its
     * own monitor.
     */
    private final Object _lock = new Object();
    private GHandler _handler;
    private LinkedList<GJob> _pending;
    private GVector<GJob> _running;
    private GHashtable<GJob, Runnable> _delayed;
    private Thread[] _workers;
    private boolean _active;
    private boolean _exiting;
}
