package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GPrimitive implementation: a JSON value. Objects keep their keys in insertion order. Scalar
 * getters convert between the scalar kinds; getters on a missing key give null, 0 or false.
 */
public class Primitive implements GPrimitive
{
    /**
     * The codes are separate bits and match the public constructor's codes. _type always holds
     * exactly one of them.
     */
    private static final int ARRAY  = 1;
    private static final int OBJECT = 2;
    private static final int DOUBLE = 4;
    private static final int LONG   = 8;
    private static final int BOOL   = 16;
    private static final int STRING = 32;
    private static final int NULL   = 64;

    /**
     * A null value.
     */
    public Primitive()
    {
        _type = NULL;
    }

    /**
     * An empty value of the given type code: 1 array, 2 object, 4 double, 8 long, 16 boolean,
     * 32 string; any other code gives a null value.
     */
    public Primitive(int type)
    {
        switch (type)
        {
            case ARRAY:  setArray(); break;
            case OBJECT: setObject(); break;
            case DOUBLE: set(0.0); break;
            case LONG:   set(0L); break;
            case BOOL:   set(false); break;
            case STRING: set(""); break;
            // Any other code, such as 0 or a combination like 3, falls back to null.
            default:     setNull(); break;
        }
    }

    public Primitive(long value)
    {
        set(value);
    }

    public Primitive(double value)
    {
        set(value);
    }

    public Primitive(boolean value)
    {
        set(value);
    }

    /**
     * A string value; a null string gives a null value.
     */
    public Primitive(String value)
    {
        set(value);
    }

    //----------------------------------------
    // Type
    //----------------------------------------
    public int type()
    {
        return _type;
    }

    public boolean isArray()  { return _type == ARRAY; }
    public boolean isObject() { return _type == OBJECT; }
    public boolean isLong()   { return _type == LONG; }
    public boolean isString() { return _type == STRING; }
    public boolean isNull()   { return _type == NULL; }

    //----------------------------------------
    // Scalars
    //----------------------------------------
    /**
     * Numbers convert, booleans give 1 or 0, strings are parsed; a null value gives NaN and a
     * container 0.
     */
    public double getDouble()
    {
        switch (_type)
        {
            case DOUBLE: return _double;
            case LONG:   return (double)_long;
            case BOOL:   return _bool ? 1.0 : 0.0;
            case STRING: return Helpers.toDouble(_string);
            // A null value gives NaN, but getDouble(key) on a missing key gives 0, so callers can
            // tell the two apart.
            case NULL:   return Double.NaN;
        }
        return 0;
    }

    public long getLong()
    {
        switch (_type)
        {
            // The Java cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2. NaN gives 0, and
            // values out of range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
            case DOUBLE: return (long)_double;
            case LONG:   return _long;
            case BOOL:   return _bool ? 1L : 0L;
            case STRING: return Helpers.toLong(_string);
        }
        return 0;
    }

    /**
     * Numbers are true when non-zero; strings when "true" (any case) or a non-zero number.
     */
    public boolean getBool()
    {
        switch (_type)
        {
            case DOUBLE: return _double != 0;
            case LONG:   return _long != 0;
            case BOOL:   return _bool;
            // "TRUE" and "0.5" are true; "0" is false.
            case STRING: return "true".equalsIgnoreCase(_string) || Helpers.toDouble(_string) != 0;
        }
        return false;
    }

    /**
     * Scalars as text; null for null values and containers.
     */
    public String getString()
    {
        switch (_type)
        {
            // A double always prints with a fraction, so 1.0 gives "1.0", while the long 1 gives
            // "1".
            case DOUBLE: return Double.toString(_double);
            case LONG:   return Long.toString(_long);
            case BOOL:   return _bool ? "true" : "false";
            case STRING: return _string;
        }
        return null;
    }

    private void set(double value)
    {
        clear(DOUBLE);
        _double = value;
    }

    private void set(long value)
    {
        clear(LONG);
        _long = value;
    }

    /**
     * Unlike the other setters this one is public, and it turns even an array or object into a
     * boolean, dropping its content.
     */
    public void set(boolean value)
    {
        clear(BOOL);
        _bool = value;
    }

    private void set(String value)
    {
        // A null string becomes a null value rather than a STRING holding null, so isString()
        // implies a non-null _string.
        if (value == null)
        {
            setNull();
            return;
        }
        clear(STRING);
        _string = value;
    }

    private void setNull()
    {
        clear(NULL);
    }

    /**
     * Makes this an empty array, dropping any previous content.
     */
    public void setArray()
    {
        clear(ARRAY);
        _array = new GVector<GPrimitive>();
    }

    /**
     * Makes this an empty object, dropping any previous content.
     */
    private void setObject()
    {
        clear(OBJECT);
        _object = new LinkedHashMap<String, GPrimitive>();
    }

    //----------------------------------------
    // Containers
    //----------------------------------------
    /**
     * Element count of an array, key count of an object, 0 otherwise.
     */
    public int size()
    {
        if (_type == ARRAY)
        {
            return _array.size();
        }
        if (_type == OBJECT)
        {
            return _object.size();
        }
        return 0;
    }

    /**
     * The element at index, or null when this is not an array or the index is out of range.
     */
    public GPrimitive get(int index)
    {
        if (_type != ARRAY || index < 0 || index >= _array.size())
        {
            return null;
        }
        return _array.elementAt(index);
    }

    public double getDouble(int index)
    {
        GPrimitive item = get(index);
        // Out of range gives 0, but a stored null element gives NaN.
        return (item == null) ? 0 : item.getDouble();
    }

    public String getString(int index)
    {
        GPrimitive item = get(index);
        return (item == null) ? null : item.getString();
    }

    /**
     * The live element list of an array, or null for other types.
     */
    public GArray<GPrimitive> getArray()
    {
        // Changes made through the returned list change this value.
        return (_type == ARRAY) ? _array : null;
    }

    /**
     * Appends to an array. A null value is stored as a null primitive; on other types nothing
     * happens.
     */
    public void put(GPrimitive value)
    {
        if (_type == ARRAY)
        {
            // Elements added here are never Java null, so later reads need no null check for them.
            _array.addElement((value != null) ? value : new Primitive());
        }
    }

    public void put(String value)
    {
        put(new Primitive(value));
    }

    public void put(double value)
    {
        put(new Primitive(value));
    }

    public void put(long value)
    {
        put(new Primitive(value));
    }

    public void remove(int index)
    {
        if (_type == ARRAY && index >= 0 && index < _array.size())
        {
            _array.removeElementAt(index);
        }
    }

    public boolean hasKey(String key)
    {
        // A null key or a non-object always gives false.
        return (_type == OBJECT) && (key != null) && _object.containsKey(key);
    }

    /**
     * The value under key, or null when this is not an object or has no such key.
     */
    public GPrimitive get(String key)
    {
        if (_type != OBJECT || key == null)
        {
            return null;
        }
        return _object.get(key);
    }

    public double getDouble(String key)
    {
        GPrimitive item = get(key);
        return (item == null) ? 0 : item.getDouble();
    }

    public long getLong(String key)
    {
        GPrimitive item = get(key);
        return (item == null) ? 0 : item.getLong();
    }

    public boolean getBool(String key)
    {
        GPrimitive item = get(key);
        return (item != null) && item.getBool();
    }

    public String getString(String key)
    {
        GPrimitive item = get(key);
        return (item == null) ? null : item.getString();
    }

    /**
     * The keys of an object, in insertion order. The enumeration works on a copy, so the object
     * may be changed while enumerating.
     */
    public Enumeration<String> getKeys()
    {
        if (_type != OBJECT)
        {
            return Collections.enumeration(Collections.<String>emptyList());
        }
        return Collections.enumeration(new ArrayList<String>(_object.keySet()));
    }

    /**
     * Stores a value under key in an object; a null value is stored as a null primitive. On other
     * types, or with a null key, nothing happens.
     */
    public void put(String key, GPrimitive value)
    {
        if (_type == OBJECT && key != null)
        {
            // Storing an existing key replaces its value but keeps the key's original position in
            // the order.
            _object.put(key, (value != null) ? value : new Primitive());
        }
    }

    public void put(String key, double value)
    {
        put(key, new Primitive(value));
    }

    public void put(String key, long value)
    {
        put(key, new Primitive(value));
    }

    public void put(String key, boolean value)
    {
        put(key, new Primitive(value));
    }

    public void put(String key, String value)
    {
        put(key, new Primitive(value));
    }

    public void putNull(String key)
    {
        put(key, new Primitive());
    }

    public void remove(String key)
    {
        if (_type == OBJECT && key != null)
        {
            _object.remove(key);
        }
    }

    /**
     * Copies the keys of source into this object; an existing key is replaced only when overwrite
     * is set, except that two objects under the same key are merged key by key. Copied values are
     * cloned.
     */
    public void merge(GPrimitive source, boolean overwrite)
    {
        if (_type != OBJECT || source == null || source.type() != OBJECT)
        {
            return;
        }
        Enumeration<String> keys = source.getKeys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            GPrimitive from = source.get(key);
            GPrimitive to = get(key);
            // Nested objects are merged whatever overwrite says. For example, this {a:{x:1}}
            // merged with {a:{y:2}} gives {a:{x:1,y:2}}, even with overwrite false.
            if (to != null && from != null && to.type() == OBJECT && from.type() == OBJECT)
            {
                to.merge(from, overwrite);
            }
            else if (to == null || overwrite)
            {
                // The clone keeps later changes to source out of this object. A scalar target is
                // replaced by a source object only when overwrite is set.
                put(key, (from != null) ? from.clone() : null);
            }
        }
    }

    /**
     * A deep copy.
     */
    public GPrimitive clone()
    {
        Primitive copy = new Primitive();
        // Scalar fields are copied as they are. The string is shared, which is harmless since Java
        // strings are immutable.
        copy._type = _type;
        copy._double = _double;
        copy._long = _long;
        copy._bool = _bool;
        copy._string = _string;
        if (_type == ARRAY)
        {
            copy._array = new GVector<GPrimitive>(_array.size());
            for (GPrimitive item : _array)
            {
                // Null elements stay null in the copy.
                copy._array.addElement((item != null) ? item.clone() : null);
            }
        }
        else if (_type == OBJECT)
        {
            copy._object = new LinkedHashMap<String, GPrimitive>();
            for (Map.Entry<String, GPrimitive> entry : _object.entrySet())
            {
                GPrimitive item = entry.getValue();
                copy._object.put(entry.getKey(), (item != null) ? item.clone() : null);
            }
        }
        return copy;
    }

    /**
     * The value as JSON text.
     */
    @Override
    public String toString()
    {
        return JsonSerializer.toString(this);
    }

    /**
     * Every field is reset so only the one matching _type holds data, and any previous container
     * is released.
     */
    private void clear(int type)
    {
        _type = type;
        _double = 0;
        _long = 0;
        _bool = false;
        _string = null;
        _array = null;
        _object = null;
    }

    private int _type;
    private double _double;
    private long _long;
    private boolean _bool;
    private String _string;
    private GVector<GPrimitive> _array;
    private LinkedHashMap<String, GPrimitive> _object;
}
