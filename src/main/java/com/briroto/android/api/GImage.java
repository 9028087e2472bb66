package com.briroto.android.api;

import com.briroto.android.core.GDrawable;

/**
 * An image loaded on demand; fires events when its state changes.
 */
public interface GImage extends GEventSink
{
    public int getState();
    public GDrawable getDrawable();
    /**
     * Returns a boolean; state changes then arrive as events of this sink.
     */
    public boolean load();
    public void unload();
    public String getUrl();
}
