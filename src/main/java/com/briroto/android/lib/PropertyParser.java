/*
 * Parses a JSON array of property objects event by event. startPair records each key and, for "v",
 * pushes a PrimitiveBuilder onto handlerStack so the value's own events go to it. primitive stores
 * t, pid and n, and endObject collects the built value and calls applyProperty. endArray at level
 * 1 pops this handler, and subclasses override applyProperty to consume each value.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Parsing of property arrays.
 */
class PropertyParser
{
    /**
     * Handles a properties or data array pushed at level 1: each element is an object with keys
     * t (time), pid (point id), n (name) and v (value). applyProperty gets each value once its
     * object has ended, with time, pointId and propertyName set.
     */
    public static class PropertyHandler extends BaseResponseHandler
    {
        protected String propertyName;
        protected long pointId;
        /**
         * Non-null only between a "v" key and the end of its object, so an object without "v"
         * never reaches applyProperty.
         */
        private JsonSerializer.PrimitiveBuilder valueParser;

        public PropertyHandler() {}

        public void applyProperty(GPrimitive value) {}

        @Override
        public boolean endArray(int level)
        {
            if (1 == level)
            {
                handlerStack.popHandler();
            }
            return true;
        }

        @Override
        public boolean endObject(int level)
        {
            if ((2 == level) && (null != valueParser))
            {
                GPrimitive value = valueParser.getResult();
                // Cleared so that a following object lacking "v" does not apply this value again.
                valueParser = null;
                applyProperty(value);
            }
            return true;
        }

        @Override
        public boolean primitive(int level, GJsonPrimitive primitive)
        {
            // Only the keys of a property object itself are read here.
            if (2 == level)
            {
                if (key.equals("t"))
                {
                    time = primitive.getLong();
                }
                else if (key.equals("pid"))
                {
                    pointId = primitive.getLong();
                }
                else if (key.equals("n"))
                {
                    propertyName = primitive.ownString(true);
                }
            }
            return true;
        }

        @Override
        public boolean startObject(int level)
        {
            if (2 == level)
            {
                // Only pointId is reset per object; time and propertyName keep the previous
                // object's values when t or n is absent.
                pointId = 0;
            }
            return true;
        }

        @Override
        public boolean startArray(int level)
        {
            return true;
        }

        @Override
        public boolean startPair(int level, String name)
        {
            key = name;
            if ((2 == level) && name.equals("v"))
            {
                valueParser = new JsonSerializer.PrimitiveBuilder(handlerStack, level);
                handlerStack.pushHandler(valueParser);
            }
            return true;
        }
    }
}
