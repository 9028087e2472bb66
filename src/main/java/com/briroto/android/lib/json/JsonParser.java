/*
 * Parses a JSON string by recursive descent over a char buffer, using JsonTokener for tokens and
 * reporting each array, object, pair, scalar and error as an event to the current handler along
 * with the nesting depth. Handlers sit on a stack and can push or pop others mid-parse, each able
 * to see depths counted from its own start depth; a separate data stack is left for handlers to
 * share state. A handler that returns false aborts the parse by throwing ParseCancellation, which
 * parse() turns into a true result. A single GJsonPrimitive pointing into the buffer is reused for
 * every scalar.
 */
package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class JsonParser implements GJsonParser
{
    //
    // Cancellation
    //

    static private class ParseCancellation extends Exception {}

    //
    // Members
    //

    private GJsonHandler handler;
    /**
     * Three parallel vectors with one entry per pushed handler: the handler, the depth at the
     * moment it was pushed, and the start depth it was given.
     */
    private GVector<GJsonHandler> handlers = new GVector<GJsonHandler>(4);
    private GVector<Long> handlerOffsets = new GVector<Long>(4);
    private GVector<Long> handlerDepths = new GVector<Long>(4);
    /**
     * Raised before an object or array start event and lowered after its end event, so the
     * top-level value is at depth 0 and members of a top-level object at depth 1.
     */
    private int depth = 0;

    /**
     * The parse itself never touches this stack; only the push/top/pop calls from handlers do.
     */
    private GVector<GCommon> dataStack = new GVector<GCommon>(4);

    private JsonTokener tokenizer = new JsonTokener();
    /**
     * Every later check reads token._type right after tokenizer.readToken(), so this must be the
     * tokenizer's live token rather than a copy.
     */
    private JsonToken token = tokenizer.getToken();
    /**
     * The same primitive is overwritten for each scalar, so a handler that keeps a value past its
     * event must copy it, as ownString() does.
     */
    private GJsonPrimitive primitive = new GJsonPrimitive();

    //
    // GJsonHandler control
    //

    @Override
    public void pushData(GCommon data)
    {
        dataStack.addElement(data);
    }

    @Override
    public GCommon topData()
    {
        return dataStack.lastElement();
    }

    @Override
    public void popData()
    {
        dataStack.removeElementAt(dataStack.size() - 1);
    }

    @Override
    public void pushHandler(GJsonHandler newHandler)
    {
        handlers.addElement(newHandler);
        // In this form the new handler's depths carry on from the current depth, and both recorded
        // values are equal.
        handlerOffsets.addElement(Long.valueOf((long)depth));
        handlerDepths.addElement(Long.valueOf((long)depth));
        handler = newHandler;
    }

    @Override
    public void pushHandler(GJsonHandler newHandler, int startDepth)
    {
        handlers.addElement(newHandler);
        handlerOffsets.addElement(Long.valueOf((long)depth));
        handlerDepths.addElement(Long.valueOf((long)startDepth));
        // Depth is remapped: at depth 3, pushing with startDepth 0 records offset 3 and start 0,
        // and the new handler's next object is seen at depth 1.
        depth = startDepth;
        handler = newHandler;
    }

    @Override
    public void popHandler()
    {
        int size = handlers.size();
        handlers.removeElementAt(size - 1);

        long offset = handlerOffsets.elementAt(size - 1);
        long startDepth = handlerDepths.elementAt(size - 1);
        handlerOffsets.removeElementAt(size - 1);
        handlerDepths.removeElementAt(size - 1);
        // The current handler becomes null once the last one is popped.
        handler = (size - 1) > 0 ? handlers.lastElement() : null;

        // Maps the depth back into the outer handler's count: offset 3, start depth 0 and current
        // depth 1 give 3 + (1 - 0) = 4.
        depth = (int)(offset + (depth - startDepth));
    }

    @Override
    public void clearStack()
    {
        handlers.removeAllElements();
        dataStack.removeAllElements();
        handler = null;
    }

    //
    // GJsonHandler handlers
    //

    public void throwCancellation() throws Exception
    {
        // Throwing unwinds the whole recursion at once; parse() catches this type and reports
        // success.
        throw new ParseCancellation();
    }

    public boolean startArray() throws Exception
    {
        // The array's start and end events carry the same raised depth, since the decrement comes
        // only after endArray.
        ++depth;
        if (!handler.startArray(depth))
        {
            throwCancellation();
        }

        return true;
    }

    public boolean endArray() throws Exception
    {
        if (!handler.endArray(depth))
        {
            throwCancellation();
        }

        --depth;
        return true;
    }

    public boolean startObject() throws Exception
    {
        ++depth;
        if (!handler.startObject(depth))
        {
            throwCancellation();
        }

        return true;
    }

    public boolean endObject() throws Exception
    {
        if (!handler.endObject(depth))
        {
            throwCancellation();
        }

        --depth;
        return true;
    }

    public boolean startPair(String key) throws Exception
    {
        if (!handler.startPair(depth, key))
        {
            throwCancellation();
        }

        return true;
    }

    public boolean endPair() throws Exception
    {
        if (!handler.endPair(depth))
        {
            throwCancellation();
        }

        return true;
    }

    public boolean primitive(GJsonPrimitive value) throws Exception
    {
        if (!handler.primitive(depth, value))
        {
            throwCancellation();
        }

        return true;
    }

    public boolean error(String message) throws Exception
    {
        // With no handler, errors are ignored and parsing carries on as the caller decides.
        if (null == handler)
        {
            return true;
        }

        // Let the handler decide.
        if (!handler.error(message))
        {
            throwCancellation();
        }

        return true;
    }

    //
    // Internal parsers
    //

    private boolean reportError(String message, JsonToken token) throws Exception
    {
        // Only the message reaches the handler; the return value is always false so callers can
        // return it directly.
        error(Helpers.staticString(message));
        return false;
    }

    private boolean errorAndSkip(String message, JsonToken token, int aboutToken)
            throws Exception
    {
        reportError(message, token);
        return skipToEnd(aboutToken);
    }

    /**
     * Always returns false, so a caller returning its result passes the failure up through each
     * enclosing parse call.
     */
    private boolean skipToEnd(int aboutToken)
    {
        // Read tokens until the end token (type 1).
        do
        {
            tokenizer.readToken();
        }
        while (token._type != 1 && token._type != 1);

        return false;
    }

    /**
     * Clearing _processed makes the reused primitive decode this token's text afresh instead of
     * returning the previous value.
     */
    private void setPrimitiveType(int type)
    {
        primitive._processed = false;
        primitive._start = token._start;
        primitive._end = token._end;
        primitive._type = type;
    }

    private void skipWhitespace() throws Exception
    {
        // Token type 14 is an ignored token.
        do
        {
            // At least one token is always read, so this also advances past the token that came
            // before.
            tokenizer.readToken();
        }
        while (token._type == 14);
    }

    private boolean parseArray() throws Exception
    {
        startArray();

        // Handle empty array [].
        tokenizer.skipSpaces();
        // Peeking at the character handles [] without a value parse, which would report a syntax
        // error on ']'.
        char curChar = tokenizer.getCurrentChar();
        if (']' == curChar)
        {
            tokenizer.readToken();
            endArray();

            return true;
        }

        do
        {
            // Read next value
            if (!parseValue())
            {
                endArray();
                // The array end is reported before skipping, so every start event handlers saw
                // still gets its end event.
                return skipToEnd(5);
            }

            // Next token should be comma (12) or end-of-array (5).
            boolean valid = tokenizer.readToken();
            int tokenType = token._type;
            // Comments between a value and its separator are skipped; the loop also stops when no
            // token can be read.
            while (token._type == 14 && valid)
            {
                valid = tokenizer.readToken();
                tokenType = token._type;
            }

            // Check trailing object member.
            if ( !valid || (tokenType != 12 && tokenType != 5) )
            {
                endArray();
                return errorAndSkip("Missing ',' or ']' in array declaration",
                                    tokenizer.getToken(), 5);
            }

            // Closing array?
            if (tokenType == 5)
            {
                // A trailing comma fails: for [1,] the loop goes on, parseValue reads ']' (type
                // 5), reports a syntax error and returns false.
                endArray();
                return true;
            }
        }
        while (true);
    }

    private boolean parseObject() throws Exception
    {
        startObject();
        do
        {
            // Get next token.
            if (!tokenizer.readToken())
            {
                return errorAndSkip("Missing '}' or object member name",
                                      tokenizer.getToken(), 3);
            }

            // Skip over all comments.
            boolean valid = true;
            // Comments before a member name are skipped here.
            while (token._type == 14 && valid)
            {
                valid = tokenizer.readToken();
            }

            if (!valid)
            {
                endObject();
                // Breaking out leads to the "Missing '}'" error after the loop.
                break;
            }

            int tokenType = token._type;

            // End of object (3)?
            if (tokenType == 3)
            {
                endObject();
                // This accepts {} and also a trailing comma: in {"a":1,} the comma continues the
                // loop and the next token read is '}'.
                return true;
            }

            // Read key for this pair (string token, 6).
            if (tokenType != 6)
            {
                endObject();
                break;
            }

            // Start pair.
            setPrimitiveType(4);
            // The key is decoded destructively in the buffer, which is harmless as the key token
            // is not read again.
            startPair(primitive.getString(true));

            // Next token should be ':' (13).
            if (!tokenizer.readToken() || token._type != 13)
            {
                endPair();
                endObject();
                return errorAndSkip("Missing ':' after object member name",
                                    tokenizer.getToken(), 3);
            }

            // Read next value
            if (!parseValue())
            {
                endPair();
                endObject();
                return skipToEnd(3);
            }

            // Next token should be comma or end-of-object.
            boolean hasToken = tokenizer.readToken();
            if (hasToken)
            {
                tokenType = token._type;
                if (tokenType == 3 || tokenType == 12 ||
                        tokenType == 14)
                {
                    // Read all the comments
                    do
                    {
                        tokenType = token._type;
                        // The loop also stops when reading fails, leaving tokenType at the last
                        // token seen.
                        if (tokenType != 14 || !hasToken)
                        {
                            break;
                        }
                        else
                        {
                            hasToken = tokenizer.readToken();
                        }
                    }
                    while (true);

                    // End structure.
                    endPair();

                    // Check if we are at the end of the object.
                    if (tokenType == 3)
                    {
                        // endPair is sent before the object end, keeping pair and object events
                        // nested.
                        endObject();
                        return true;
                    }

                    // Otherwise, time for next value.
                    continue;
                }
            }

            // Any other token, or no token, closes the pair and the object before reporting.
            endPair();
            endObject();
            return errorAndSkip("Missing ',' or '}' in object declaration",
                                tokenizer.getToken(), 3);
        }
        while (true);

        // Reached through break when reading fails among comments before a member name, or the
        // member name is not a string.
        return errorAndSkip("Missing '}' or object member name",
                            tokenizer.getToken(), 3);
    }

    private boolean parseValue() throws Exception
    {
        // Skip over all ignored tokens.
        skipWhitespace();

        // Tokenizer types map to primitive types as 6 to 4, 7 to 2, 8 to 3, true and false to 1,
        // and null to 5.
        switch (token._type)
        {
            case 2: // object begin
                return parseObject();
            case 4: // array begin
                return parseArray();
            case 6: // string
                setPrimitiveType(4);
                primitive(primitive);
                break;
            case 7: // integer
                setPrimitiveType(2);
                primitive(primitive);
                break;
            case 8: // double
                setPrimitiveType(3);
                primitive(primitive);
                break;
            case 9: // true
                // Only _type and _bool are set for booleans; getBool() reads _bool alone.
                primitive._type = 1;
                primitive._bool = true;
                primitive(primitive);
                break;
            case 10: // false
                primitive._type = 1;
                primitive._bool = false;
                primitive(primitive);
                break;
            case 11: // null
                primitive._type = 5;
                primitive(primitive);
                break;
            default:
                // No skipping happens here; the enclosing array or object parse decides how to
                // recover.
                return reportError("Syntax error: value, object or array expected.", token);
        }

        return true;
    }

    //
    // GJsonParser implementation
    //

    @Override
    public boolean parse(String json)
    {
        if (json == null)
        {
            // Null and empty input return false without any handler event.
            return false;
        }

        // Obtain length, since we must perform tokenization on raw char buffer presently.
        int len = json.length();
        if (len == 0)
        {
            // Empty string, nothing to do.
            return false;
        }

        try
        {
            // Create usable char buffer.
            char[] buffer = json.toCharArray();

            // Set up tokenizer.
            tokenizer.init(buffer, 0, len);
            // The primitive shares the tokenizer's buffer, so string escapes are decoded in place
            // in this copy while json itself is left unchanged.
            primitive._buffer = buffer;

            // Parse.
            return parseValue();
        }
        catch (ParseCancellation e)
        {
            // This is okay, we can just eat the exception, we issued it ourselves.
            return true;
        }
        catch (Exception ignored)
        {
            // Any other exception ends the parse with false and no error event to the handler.
            return false;
        }
    }
}
