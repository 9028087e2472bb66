package com.briroto.android.api;

import com.briroto.android.core.GArray;
import java.util.Enumeration;

/**
 * Object that fires events to its listeners and keeps context values under numeric keys.
 */
public interface GEventSink extends GEventListener
{
    public boolean addListener(GEventListener listener);
    public boolean removeListener(GEventListener listener);
    public GArray<GEventListener> getListeners();
    /**
     * Keys are longs; getContextKeys returns them boxed as Long.
     */
    public void associateContext(long key, Object context);
    public Object getContext(long key);
    public boolean hasContext(long key);
    public void clearContext(long key);
    public Enumeration<Long> getContextKeys();
    /** Copies all context values of the given sink into this one. */
    public void deriveContext(GEventSink source);
}
