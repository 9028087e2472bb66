/*
 * Loops taking jobs from a GJobQueue one at a time until the queue reports it is exiting. Each job
 * is processed unless already aborted, removed from the queue, then finished by a
 * JobCompletionRunnable that calls onAbort or onComplete and then onDetach, either posted to the
 * handler or run right here.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GHandler;

class JobQueueWorker implements Runnable
{
    public JobQueueWorker(GJobQueue jobQueue, GHandler handler)
    {
        this.jobQueue = jobQueue;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        try
        {
            while(true)
            {
                // exit loop
                if (jobQueue.isExiting())
                {
                    break;
                }

                // get top job
                GJob job = jobQueue.pop();
                
                // see if we're exiting
                if (jobQueue.isExiting())
                {
                    // Checked again after pop so a job popped during shutdown is neither processed
                    // nor completed.
                    break;
                }
                
                // if no job available, just move to next iteration
                if (job == null)
                {
                    continue;
                }

                // run job
                try
                {
                    // ensure this isn't an aborted job
                    if (!job.isAborted())
                    {
                        // process job
                        job.onProcess();
                    }
                }
                catch (Exception e)
                {
                    // A failing onProcess is only logged; the job is still removed and completed,
                    // so it never stays in the queue.
                    Debug.ex(e, true);
                }
                
                // remove job from queue
                jobQueue.removeJob(job);

                // see if we're exiting
                if (jobQueue.isExiting())
                {
                    break;
                }

                // complete processing for this job on the handler or right away
                Runnable completionRunnable = new JobCompletionRunnable(job);

                // useHandler picks where completion runs: true posts it to the handler, false runs
                // it here inside its own catch so one failure does not end the loop.
                if (job.useHandler())
                {
                    handler.post(completionRunnable);
                }
                else
                {
                    try
                    {
                        completionRunnable.run();
                    }
                    catch (Exception e)
                    {
                        Debug.ex(e, true);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Debug.ex(e, true);
        }

        // cleanup
        jobQueue = null;
    }

    class JobCompletionRunnable implements Runnable
    {
        public JobCompletionRunnable(GJob job)
        {
            this.job = job;
        }

        @Override
        public void run()
        {
            // Abort state is read at completion time, so a job aborted during onProcess gets
            // onAbort rather than onComplete; onDetach runs in both cases.
            if (job.isAborted())
            {
                job.onAbort();
            }
            else
            {
                job.onComplete();
            }

            job.onDetach();
        }

        private GJob job;
    }

    private GHandler handler;
    private GJobQueue jobQueue;
}
