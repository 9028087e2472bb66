/*
 * Implements every GJsonHandler callback to return true, so a parser driving this handler is never
 * asked to cancel; a subclass overrides only the events it cares about.
 */
package com.briroto.android.lib.json;

/**
 * Handler that accepts every event and does nothing; subclasses override what they need.
 */
public class JsonHandlerBasic implements GJsonHandler
{
    @Override
    public boolean startObject(int depth)
    {
        return true;
    }

    @Override
    public boolean endObject(int depth)
    {
        return true;
    }

    @Override
    public boolean startArray(int depth)
    {
        return true;
    }

    @Override
    public boolean endArray(int depth)
    {
        return true;
    }

    @Override
    public boolean startPair(int depth, String name)
    {
        return true;
    }

    @Override
    public boolean endPair(int depth)
    {
        return true;
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive primitive)
    {
        return true;
    }

    /**
     * Also returns true, so a reported error does not by itself make this handler ask the parser
     * to cancel.
     */
    @Override
    public boolean error(String message)
    {
        return true;
    }
}
