package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

/**
 * Base of the response parsers pushed on a handler stack. The key of the current pair is kept in
 * key. Unless a subclass overrides the callbacks, the whole answer is built into a tree and read
 * as the server envelope:
 * {"result":"ok"|"failure","response":{...,"time":t,"error":code,"error_detail":text},...}
 * getData() is the "response" value, getMeta() the whole answer (e.g. its "activity").
 */
class BaseResponseHandler extends JsonHandlerBasic
{
    public GJsonHandlerStack handlerStack;
    /**
     * Name of the last pair; values attach under it while an object is open.
     */
    public String key = "";
    public String result = "";
    public String error = "";
    public String errorDetail;
    public long time;

    private GVector<GPrimitive> _containers = new GVector<GPrimitive>();
    private GPrimitive _meta;
    private GPrimitive _data;

    public BaseResponseHandler() {}

    public GPrimitive getData()
    {
        return _data;
    }

    public GPrimitive getMeta()
    {
        return _meta;
    }

    @Override
    public boolean startPair(int depth, String name)
    {
        // Only the name is recorded; the value's own callback attaches it under this key.
        key = name;
        return true;
    }

    @Override
    public boolean startObject(int depth)
    {
        return open(new Primitive(2));
    }

    @Override
    public boolean startArray(int depth)
    {
        return open(new Primitive(1));
    }

    @Override
    public boolean endObject(int depth)
    {
        return close(2);
    }

    @Override
    public boolean endArray(int depth)
    {
        return close(1);
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive primitive)
    {
        GPrimitive value;
        switch (primitive.getType())
        {
            case 1: value = new Primitive(primitive.getBool()); break;
            case 2: value = new Primitive(primitive.getLong()); break;
            case 3: value = new Primitive(primitive.getDouble()); break;
            case 4: value = new Primitive(primitive.ownString(false)); break;
            // Types 1 to 4 map to bool, long, double and string; any other type becomes an empty
            // Primitive.
            default: value = new Primitive(); break;
        }
        attach(value);
        return true;
    }

    private boolean open(GPrimitive container)
    {
        // The outermost container is the whole answer and becomes the meta.
        if (0 == _containers.size())
        {
            _meta = container;
        }
        else
        {
            attach(container);
        }
        // Pushed after attaching, so the container goes into its parent rather than into itself.
        _containers.addElement(container);
        return true;
    }

    /** Subclasses may take over some callbacks only, so a close that does not match is ignored. */
    private boolean close(int type)
    {
        int size = _containers.size();
        // A close with nothing open, such as after the root closed, is also ignored.
        if ((0 == size) || (type != _containers.lastElement().type()))
        {
            return true;
        }
        _containers.removeElementAt(size - 1);
        // Size was 1: the root just closed, so the envelope is read and the handler leaves the
        // stack.
        if (1 == size)
        {
            readEnvelope();
            if (null != handlerStack)
            {
                handlerStack.popHandler();
            }
        }
        return true;
    }

    private void attach(GPrimitive value)
    {
        // A value with no open container, such as a bare top-level value, is dropped and _meta
        // stays null.
        if (0 == _containers.size())
        {
            return;
        }
        GPrimitive parent = _containers.lastElement();
        if (1 == parent.type())
        {
            parent.put(value);
        }
        else
        {
            parent.put(key, value);
        }
    }

    private void readEnvelope()
    {
        // A top-level array is no envelope: result stays "" and the request fails.
        if (2 != _meta.type())
        {
            return;
        }
        result = Helpers.safeStr(_meta.getString(Helpers.staticString("result")));
        _data = _meta.get(Helpers.staticString("response"));
        // Error fields sit beside the payload, or at the top when the payload is not an object
        GPrimitive fields = ((null != _data) && (2 == _data.type())) ? _data : _meta;
        // When the key is missing, error keeps its value, which is "" for a fresh handler. With
        // {"result":"failure","response":"x","error":"E"} the payload is not an object, so error
        // is read from the top as "E".
        if (fields.hasKey(Helpers.staticString("error")))
        {
            error = Helpers.safeStr(fields.getString(Helpers.staticString("error")));
        }
        errorDetail = fields.getString(Helpers.staticString("error_detail"));
        time = fields.getLong(Helpers.staticString("time"));
    }
}
