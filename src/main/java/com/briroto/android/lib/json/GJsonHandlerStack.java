package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;

/**
 * Stack of JSON handlers; the top one receives the events.
 */
public interface GJsonHandlerStack extends GCommon
{
    public void pushHandler(GJsonHandler newHandler);

    /**
     * Pushes a handler that sees depths counted from startDepth.
     */
    public void pushHandler(GJsonHandler newHandler, int startDepth);

    /**
     * Removes the top handler; the one beneath it receives later events.
     */
    public void popHandler();
}
