/*
 * Represents an image by an optional url and an optional drawable, with a state of 0 none, 1
 * loading or 2 loaded. load returns at once when a drawable exists or a fetch is pending, and
 * otherwise asks the attached cache to fetch the url, so attachCache must come first. Changing the
 * url, or unload on a url image, drops the drawable and resets the state so a later load fetches
 * again. Listeners and event dispatch go through a CommonSink, with this image as the source.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * An image known by url and/or drawable. Once a cache is attached, load() fetches the url
 * through it; the image listener (7) hears IMAGE_CHANGED (1) when the state moves.
 */
class CachedImage implements GImagePrivate
{
    // Image states (BrirotoConstants.IMAGE_STATE_*)
    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;

    public CachedImage()
    {
        this(null, null);
    }

    public CachedImage(String url, GDrawable drawable)
    {
        _sink = new CommonSink(Helpers.staticString("Image"));
        _url = url;
        _drawable = drawable;
        // An image built with a drawable is already loaded, and load() will not fetch it.
        _state = (null != drawable) ? STATE_LOADED : STATE_NONE;
    }

    @Override public String getUrl() { return _url; }
    @Override public GDrawable getDrawable() { return _drawable; }
    @Override public int getState() { return _state; }
    /**
     * These setters raise no IMAGE_CHANGED event themselves.
     */
    @Override public void setState(int state) { _state = state; }
    @Override public void setDrawable(GDrawable drawable) { _drawable = drawable; }

    /**
     * A new url drops the drawable of the old one.
     */
    @Override
    public void setUrl(String url)
    {
        // Setting an equal url keeps the current drawable and state.
        if (!Helpers.safeEquals(url, _url))
        {
            _url = url;
            _drawable = null;
            _state = STATE_NONE;
        }
    }

    @Override
    public void attachCache(GImageCache cache)
    {
        _cache = cache;
        // Only an image that already has both a url and a drawable is stored in the cache at
        // attach time.
        if ((null != cache) && (null != _url) && (null != _drawable))
        {
            cache.cache(Helpers.wrapThis(this), _url);
        }
    }

    /**
     * True when the drawable is there or is being fetched.
     */
    @Override
    public boolean load()
    {
        if (null != _drawable)
        {
            return true;
        }
        // Prevents a second fetch while the first is still pending.
        if (STATE_LOADING == _state)
        {
            return true;
        }
        // Without a cache or a url nothing can be fetched, and false tells a caller such as
        // AvatarUploaderImpl that the load failed.
        if ((null == _cache) || Helpers.isEmpty(_url))
        {
            return false;
        }
        // The state is set before calling the cache, so a callback raised during the call sees
        // loading and a nested load() returns early.
        _state = STATE_LOADING;
        _cache.load(Helpers.wrapThis(this));
        return true;
    }

    /**
     * Frees the drawable of a url image; it can be loaded again later.
     */
    @Override
    public void unload()
    {
        // An image with only a drawable keeps it, since there would be no url to load it back
        // from.
        if (null != _url)
        {
            _drawable = null;
            _state = STATE_NONE;
        }
    }

    @Override public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    @Override public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    @Override public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    @Override public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    @Override public Object getContext(long key) { return _sink.getContext(key); }
    @Override public boolean hasContext(long key) { return _sink.hasContext(key); }
    @Override public void clearContext(long key) { _sink.clearContext(key); }
    @Override public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    @Override public void deriveContext(GEventSink sink) { _sink.deriveContext(sink); }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object param)
    {
        // The wrapped image is passed as the source, the same object handed to the cache.
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, listener, events, param);
    }

    private CommonSink _sink;
    private String _url;
    private GDrawable _drawable;
    private int _state;
    private GImageCache _cache;
}
