package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

/**
 * One instance is attached per pending load and detaches itself after the first event that is not
 * state 1.
 */
class ImageLoader implements GEventListener
{
    public interface GLoadListener extends GCommon
    {
        void imageLoaded(GImage image);
    }

    private ImageLoader(GLoadListener listener)
    {
        _listener = listener;
    }

    protected static void notifyOnLoad(GLoadListener listener, GImage image)
    {
        if (listener != null)
        {
            listener.imageLoaded(image);
        }
    }

    /**
     * The image must not be null. The listener may be null, in which case loading is still started
     * but nobody is told.
     */
    public static void load(GImage image, GLoadListener listener)
    {
        //  Already loaded? 
        if (image.getDrawable() != null)
        {
            //  Just inform them we're done.
            notifyOnLoad(listener, image);
        }
        else
        {
            //  Does this need to be loaded? (state 3 means nothing more to do)
            int state = image.getState();
            // In state 3 the listener is never called, not even with a failure.
            if (3 == state)
            {
                return;
            }

            //  Add ourself.
            ImageLoader wrapper = new ImageLoader(listener);
            // The listener is added before load() so an event raised during load is not missed.
            image.addListener(wrapper);

            //  If not loading (state 1), fire off a load.
            if (1 != state)
            {
                image.load();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////
    // Implements GEventListener interface
    ////////////////////////////////////////////////////////////////////

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int id1, Object id2)
    {
        //  Is this an image event?
        if (7 == type)
        {
            //  Is it a new event?
            if (ETI_IMAGE_NEW == (id1 & ETI_IMAGE_NEW))
            {
                //  If it finished loading.
                GImage image = (GImage) id2;
                int state = image.getState();
                // State 1 events are progress while loading, so the wrapper stays attached for the
                // final one.
                if (1 == state)
                {
                    return;
                }

                //  Notify the caller.
                if (image.getDrawable() != null)
                {
                    notifyOnLoad(_listener, image);
                }

                //  All done.
                image.removeListener(Helpers.wrapThis(this));
                // Clearing the listener keeps a late duplicate event from notifying twice.
                _listener = null;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////
    // Internal data
    ////////////////////////////////////////////////////////////////////

    private GLoadListener                _listener;

    ////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////

    private static final int             ETI_IMAGE_NEW = 1;
}
