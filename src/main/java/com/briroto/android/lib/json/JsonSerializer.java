/*
 * Converts between JSON text and GPrimitive trees. Parsing pushes a PrimitiveBuilder onto a
 * JsonParser's handler stack; the parser then drives the builder's start, end, pair and primitive
 * callbacks. The builder assembles nested containers using a stack of open containers plus two
 * parallel stacks of pending keys and flags. Writing walks a tree recursively through
 * PrimitiveWriter, picks the output for each node by its type code and appends everything into one
 * StringBuilder.
 */
package com.briroto.android.lib.json;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Primitive;

import java.util.Enumeration;

public class JsonSerializer
{
    public static GPrimitive toPrimitive(String jsonString)
    {
        // Parse the string with this handler at the top of the parser's handler stack.
        JsonParser parser = new JsonParser();
        // The parser itself is passed as the handler stack so the builder can pop itself off it;
        // stop depth 1 is the depth at which a closing container ends the builder's work.
        PrimitiveBuilder handler = new PrimitiveBuilder(parser, 1);
        parser.pushHandler(handler);
        boolean parsed = parser.parse(jsonString);
        // The stack is cleared after parsing, so the result is taken from the handler and not from
        // the parser. Input with no value or malformed input gives null, not a partial tree.
        parser.clearStack();

        return parsed ? handler.getResult() : null;
    }

    public static String toString(GPrimitive json)
    {
        // 1024 is only the starting capacity of the StringBuilder; longer output grows it.
        return toString(json, 1024);
    }

    public static String toString(GPrimitive json, int capacity)
    {
        StringBuilder sb = new StringBuilder(capacity);
        PrimitiveWriter.appendValue(sb, json);

        return sb.toString();
    }

    private static class PrimitiveWriter
    {
        /**
         * Each key is JSON-encoded, quoted and followed by a colon and its value. The comma is
         * decided by looking ahead with hasMoreElements, so none trails the last entry: keys a and
         * b holding longs 1 and 2 give {"a":1,"b":2}, and no keys give {}.
         */
        private static void appendObject(StringBuilder sb, GPrimitive json)
        {
            sb.append('{');
            Enumeration<String> keys = json.getKeys();
            while (keys.hasMoreElements())
            {
                String key = keys.nextElement();
                sb.append('"');
                sb.append(Helpers.jsonEncode(key));
                sb.append("\":");
                GPrimitive entry = json.get(key);
                appendValue(sb, entry);
                if (keys.hasMoreElements())
                {
                    sb.append(',');
                }
            }
            sb.append('}');
        }

        /**
         * A comma follows every index below size - 1, so size 3 writes commas after elements 0 and
         * 1 only, and size 0 writes [].
         */
        private static void appendArray(StringBuilder sb, GPrimitive json)
        {
            sb.append('[');
            int size = json.size();
            for (int i = 0; i < size; ++i)
            {
                GPrimitive entry = json.get(i);
                appendValue(sb, entry);
                if (i < size - 1)
                {
                    sb.append(',');
                }
            }
            sb.append(']');
        }

        /**
         * Dispatches on the GPrimitive type code and recurses through appendObject and appendArray
         * for nested containers. A null reference is written as the literal null, the same as a
         * node of type 64.
         */
        public static void appendValue(StringBuilder sb, GPrimitive json)
        {
            if (json == null)
            {
                sb.append("null");
                return;
            }

            int type = json.type();
            switch (type)
            {
                case 2: // object
                    appendObject(sb, json);
                    break;

                case 1: // array
                    appendArray(sb, json);
                    break;

                case 4: // double
                    double d = json.getDouble();
                    // JSON has no NaN, so NaN is written as null. Other doubles use Java's double
                    // formatting, so 0.5 gives 0.5 and 1e10 gives 1.0E10.
                    if (Double.isNaN(d))
                    {
                        sb.append("null");
                    }
                    else
                    {
                        sb.append(d);
                    }
                    break;

                case 8: // long
                    long l = json.getLong();
                    sb.append(l);
                    break;

                case 16: // boolean
                    boolean b = json.getBool();
                    if (b)
                    {
                        sb.append("true");
                    }
                    else
                    {
                        sb.append("false");
                    }
                    break;

                case 32: // string
                    String s = json.getString();
                    // There are two checks. A string that Helpers.isEmpty reports as empty is
                    // written as "" without being encoded, and if the encoding itself comes back
                    // empty the same "" is written.
                    if (Helpers.isEmpty(s))
                    {
                        sb.append("\"\"");
                    }
                    else
                    {
                        String es = Helpers.jsonEncode(s);
                        if (Helpers.isEmpty(es))
                        {
                            sb.append("\"\"");
                        }
                        else
                        {
                            sb.append('"');
                            sb.append(es);
                            sb.append('"');
                        }
                    }
                    break;

                case 64: // null
                    sb.append("null");
                    break;
            }
        }
    }

    /**
     * Event handler that builds a GPrimitive tree from parser callbacks. A nested container is not
     * linked to its parent when it opens. On close, endObject or endArray appends it to a parent
     * array, while a parent object receives it in endPair under the pending key. Scalars are
     * stored at once by primitive(), which flags the pair so that endPair does not also store
     * _last under the same key.
     */
    public static class PrimitiveBuilder extends JsonHandlerBasic
    {
        public PrimitiveBuilder(GJsonHandlerStack handlerStack, int stopDepth)
        {
            _handlerStack = handlerStack;
            _stopDepth = stopDepth;
            _containerStack = new GVector<GPrimitive>();
            _result = null;
            _current = null;
            _last = null;
            _keys = new GVector<String>();
            _pairDone = new GVector<GPrimitive>();
        }

        /**
         * Maps the parser's scalar type codes (1 boolean, 2 long, 3 double, 4 string), which
         * differ from the GPrimitive codes used by PrimitiveWriter. Any other code yields a
         * default-constructed Primitive.
         */
        private GPrimitive fromJsonPrimitive(GJsonPrimitive jsonPrimitive)
        {
            switch (jsonPrimitive.getType())
            {
                case 1: // boolean
                    boolean b = jsonPrimitive.getBool();
                    return new Primitive(b);

                case 2: // long
                    long l = jsonPrimitive.getLong();
                    return new Primitive(l);

                case 3: // double
                    double d = jsonPrimitive.getDouble();
                    return new Primitive(d);

                case 4: // string
                    String s = jsonPrimitive.ownString(false);
                    return new Primitive(s);
            }
            return new Primitive();
        }

        public GPrimitive getResult()
        {
            return _result;
        }

        // JsonHandler overrides
        @Override
        public boolean startObject(int depth)
        {
            Primitive container;
            // Type code 2 creates an object container. It becomes _current so that following pairs
            // and values land in it, and the first container opened becomes the root _result.
            _current = container = new Primitive(2);
            _containerStack.addElement(container);
            if (_result == null)
            {
                _result = _current;
            }
            return true;
        }

        @Override
        public boolean startPair(int depth, String name)
        {
            // The key text is copied into a new String and pushed together with a false flag. The
            // two stacks stay the same height, so lastElement on each refers to the same pending
            // pair.
            _keys.addElement(new String(name.toCharArray()));
            _pairDone.addElement(new Primitive(false));
            return true;
        }

        @Override
        public boolean endPair(int depth)
        {
            // No container was started: the single parsed value becomes the result.
            if (_result == null) {
                _result = _current;

                // We are deserializing just the one JSON entity and are done,
                // so pop ourselves off the handler stack.
                _handlerStack.popHandler();
                return true;
            }

            // An empty flag stack means no pair is pending, so there is nothing to store and the
            // builder removes itself from the handler stack.
            int lastKeyIdx = _pairDone.size();
            if (lastKeyIdx == 0)
            {
                _handlerStack.popHandler();
                return true;
            }

            GPrimitive lastKeyWasAdded = _pairDone.lastElement();
            // False means primitive() stored nothing for this pair, so the value is the container
            // that just closed, held in _last. For {"a":{"b":1}}, the inner object is put under a
            // here, after its own endObject has already run.
            if (lastKeyWasAdded.getBool() == false)
            {
                String ps = _keys.lastElement();
                _current.put(ps,_last);
            }
            // The key and the flag are popped together to keep the two stacks aligned.
            _keys.removeElementAt(_keys.size() - 1);
            _pairDone.removeElementAt(lastKeyIdx - 1);
            return true;
        }

        @Override
        public boolean endObject(int depth)
        {
            // The closed container is kept in _last, then the enclosing container becomes current
            // again, or null once the root closes.
            _last = _current;
            _containerStack.removeElementAt(_containerStack.size() - 1);
            if (_containerStack.size() > 0)
            {
                _current = _containerStack.lastElement();
            }
            else
            {
                _current = null;
            }

            // Only an array parent receives the child here; an object parent gets it later in
            // endPair.
            if ((_current != null) && (_current.type() == 1))
            {
                _current.put(_last);
            }
            if (_stopDepth == depth)
            {
                // We are done with the one JSON entry, so pop ourselves off the handler stack.
                _handlerStack.popHandler();
            }
            return true;
        }

        @Override
        public boolean startArray(int depth)
        {
            Primitive container;
            _current = container = new Primitive(1);
            _containerStack.addElement(container);
            if (_result == null)
            {
                _result = _current;
            }
            return true;
        }

        @Override
        public boolean endArray(int depth)
        {
            // Same steps as endObject: the closed array is kept in _last and attached now only if
            // the parent is an array.
            _last = _current;
            _containerStack.removeElementAt(_containerStack.size() - 1);
            if (_containerStack.size() > 0)
            {
                _current = _containerStack.lastElement();
            }
            else
            {
                _current = null;
            }

            if ((_current != null) && (_current.type() == 1))
            {
                _current.put(_last);
            }

            if (_stopDepth == depth)
            {
                // We are done with the one JSON entry, so pop ourselves off the handler stack.
                _handlerStack.popHandler();
            }
            return true;
        }

        @Override
        public boolean primitive(int depth, GJsonPrimitive jsonPrimitive)
        {
            GPrimitive created = fromJsonPrimitive(jsonPrimitive);

            if (_result == null)
            {
                // A bare value outside of any array or object.
                _current = created;
            }
            else if (_current.type() == 1)
            {
                // Inside an array, values are appended in the order they arrive.
                _current.put(created);
            }
            else if (_current.type() == 2)
            {
                String ps = _keys.lastElement();
                _current.put(ps, created);

                // Mark the element we're pushing, because the pair entry coming later doesn't know we did what we did, so that it won't re-set it.
                GPrimitive pushedIt = _pairDone.lastElement();
                pushedIt.set(true);
            }

            return true;
        }

        // Members
        private GJsonHandlerStack _handlerStack;
        /**
         * Depth at which a closing container ends this handler's work and pops it off the handler
         * stack.
         */
        private int _stopDepth;
        /**
         * Open containers, innermost last; while any are open, the top one is _current.
         */
        private GVector<GPrimitive> _containerStack;
        /**
         * Root of the tree: the first container opened, or for a bare value the value set in
         * endPair; null until then.
         */
        private GPrimitive _result;
        private GPrimitive _current;
        /**
         * Most recently closed container, waiting for endPair to attach it or already appended to
         * an array parent.
         */
        private GPrimitive _last;
        /**
         * Names of pairs still open, innermost last.
         */
        private GVector<String> _keys;
        /**
         * One boolean Primitive per open pair, true once primitive() has stored that pair's value.
         */
        private GVector<GPrimitive> _pairDone;
    }
}
