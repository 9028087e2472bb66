/*
 * Keeps drawables keyed by url and hands them to images, queuing a fetch job when an image's url
 * is not cached. start must run before load can queue any work: it binds the briroto instance and
 * builds the job queue on that instance's handler. stop tears both down, so a load after stop
 * settles at once without a job. Fetched drawables come back through ImageLoadJob.onComplete into
 * the same cache that find and cache read and write.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.Helpers;

/**
 * The briroto instance's image cache: drawables by url in memory, fetched over http on a job
 * queue of its own when missing.
 */
class ImageCacheImpl implements GImageCachePrivate
{
    public ImageCacheImpl()
    {
        _drawables = new MemoryCache(64, 8);
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        _jobQueue = new JobQueueImpl(briroto.getHandler());
        _jobQueue.start(2);
        _jobQueue.setActive(true);
    }

    @Override
    public void stop()
    {
        if (null != _jobQueue)
        {
            _jobQueue.stop(true);
            // Clearing the reference makes load, setActive and getJobQueue see a stopped cache;
            // getJobQueue then returns null.
            _jobQueue = null;
        }
        // Drawables are dropped through the same call that is used under memory pressure.
        _drawables.onLowMemory();
        _briroto = null;
    }

    @Override
    public void setActive(boolean active)
    {
        if (null != _jobQueue)
        {
            _jobQueue.setActive(active);
        }
    }

    @Override
    public void onLowMemory()
    {
        _drawables.onLowMemory();
    }

    @Override
    public GJobQueue getJobQueue()
    {
        return _jobQueue;
    }

    @Override
    public GDrawable find(String url)
    {
        return (GDrawable)_drawables.extract(url);
    }

    /**
     * A loaded image gives its drawable to the cache; an empty one takes the cached drawable.
     */
    @Override
    public void cache(GImagePrivate image, String url)
    {
        if ((null == image) || Helpers.isEmpty(url))
        {
            return;
        }
        GDrawable drawable = image.getDrawable();
        if (null != drawable)
        {
            _drawables.cache(url, drawable);
        }
        else
        {
            fill(image, find(url));
        }
    }

    @Override
    public void load(GImagePrivate image)
    {
        String url = image.getUrl();
        // A cache hit completes the image right away, including its event, and no job is queued.
        if (fill(image, find(url)))
        {
            return;
        }
        // Without a bound instance, a queue or a url, the image is settled here instead of waiting
        // on a job that could never run.
        if ((null == _briroto) || (null == _jobQueue) || Helpers.isEmpty(url))
        {
            image.setState(3);
            return;
        }
        image.setState(1);
        _jobQueue.addJob(new ImageLoadJob(this, _briroto, image, url));
    }

    private boolean fill(GImagePrivate image, GDrawable drawable)
    {
        // Returns false on a miss so load knows to fetch; cache calls it only for its effect on
        // the image.
        if (null == drawable)
        {
            return false;
        }
        image.setDrawable(drawable);
        image.setState(2);
        if (null != _briroto)
        {
            // The event is raised only while an instance is bound; after stop the image is still
            // filled but no event is sent.
            image.eventsOccurred(_briroto, 7, 1, image);
        }
        return true;
    }

    /**
     * Fetches one image and, when it arrives, keeps its drawable in the cache.
     */
    private static class ImageLoadJob extends ImageFetchJob
    {
        ImageLoadJob(ImageCacheImpl owner, GBrirotoPrivate briroto, GImagePrivate image, String url)
        {
            _owner = owner;
            this.briroto = briroto;
            this.image = image;
            this.baseUrl = url;
        }

        @Override
        public void onComplete()
        {
            super.onComplete();
            // Runs after the base job's completion; only a non-null drawable is stored, under the
            // url the job was built with, so a failed fetch leaves the cache untouched.
            if (null != drawable)
            {
                _owner._drawables.cache(baseUrl, drawable);
            }
        }

        private ImageCacheImpl _owner;
    }

    private GBrirotoPrivate _briroto;
    private GJobQueue _jobQueue;
    private final MemoryCache _drawables;
}
