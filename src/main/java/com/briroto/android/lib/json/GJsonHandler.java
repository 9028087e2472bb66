package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;

/**
 * Receives parse events from a GJsonParser. Each callback returns false to cancel parsing.
 */
public interface GJsonHandler extends GCommon
{
    /**
     * Depths are counted from the start depth given to pushHandler, when one was given.
     */
    public boolean startObject(int depth);

    public boolean endObject(int depth);

    public boolean startArray(int depth);

    public boolean endArray(int depth);

    public boolean startPair(int depth, String name);

    public boolean endPair(int depth);

    /**
     * The primitive is shared by the parser; copy what is needed before returning.
     */
    public boolean primitive(int depth, GJsonPrimitive primitive);

    /**
     * Receives the parser's error message; like the other callbacks, returning false cancels
     * parsing.
     */
    public boolean error(String message);
}
