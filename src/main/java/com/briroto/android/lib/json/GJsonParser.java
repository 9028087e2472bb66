package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;

/**
 * Event-style JSON parser with a handler stack and a data stack for the handlers' own use.
 */
public interface GJsonParser extends GJsonHandlerStack
{
    public boolean parse(String json);

    /**
     * This data stack is for the handlers and is separate from the handler stack.
     */
    public void pushData(GCommon data);

    public GCommon topData();

    public void popData();

    public void clearStack();
}
