/*
 * Keeps an ordered list of URI loaders and hands a URI to the first one whose isMatches accepts
 * it. Registration puts loaders at the front, so newer loaders shadow older ones for the same
 * URIs. stop halts every loader and empties the list.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;

/**
 * Routes a content URI to the first registered loader that claims it; the most recently
 * registered loader is asked first.
 */
class ContentResolverImpl implements GContentResolver
{
    private GVector<UriLoader> _loaders = new GVector<UriLoader>();

    @Override
    public void registerProvider(UriLoader loader)
    {
        if ((null != loader) && !_loaders.contains(loader))
        {
            // Inserting at index 0 makes the newest loader the first one asked. A loader already
            // present keeps its old place.
            _loaders.insertElementAt(loader, 0);
        }
    }

    @Override
    public void unregisterProvider(UriLoader loader)
    {
        if (_loaders.removeElement(loader))
        {
            // Only a loader that was actually registered gets stopped.
            loader.stop();
        }
    }

    @Override
    public GCommon load(GUri uri)
    {
        if (null == uri)
        {
            return null;
        }
        for (UriLoader loader : _loaders)
        {
            if (loader.isMatches(uri))
            {
                return loader.load(uri);
            }
        }
        return null;
    }

    @Override
    public void stop()
    {
        for (UriLoader loader : _loaders)
        {
            loader.stop();
        }
        // After this the resolver is empty, and loaders must be registered again before load can
        // find one.
        _loaders.removeAllElements();
    }
}
