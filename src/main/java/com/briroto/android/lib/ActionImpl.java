/*
 * Holds one server action as five optional fields and converts it to and from a GPrimitive map
 * under the keys prompt, path, params, method and object. The no-argument constructor builds an
 * empty action for decode to fill, while the full constructor sets every field directly.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAction;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * An action a trigger runs on the server: a prompt for the user and the request to make (path,
 * method, parameters and body object).
 */
class ActionImpl implements GAction
{
    public ActionImpl()
    {
    }

    public ActionImpl(String prompt, String path, GPrimitive params, String method, GPrimitive object)
    {
        _prompt = prompt;
        _path = path;
        _params = params;
        _method = method;
        _object = object;
    }

    public String getPrompt() { return _prompt; }
    public String getPath() { return _path; }
    public GPrimitive getParams() { return _params; }
    public String getMethod() { return _method; }
    public GPrimitive getObject() { return _object; }

    /**
     * Null fields are skipped rather than written, so target only gains the keys this action
     * actually has.
     */
    @Override
    public void encode(GPrimitive target, int options)
    {
        if (null != _prompt)
        {
            target.put(Helpers.staticString("prompt"), _prompt);
        }
        if (null != _path)
        {
            target.put(Helpers.staticString("path"), _path);
        }
        if (null != _params)
        {
            target.put(Helpers.staticString("params"), _params);
        }
        if (null != _method)
        {
            target.put(Helpers.staticString("method"), _method);
        }
        if (null != _object)
        {
            target.put(Helpers.staticString("object"), _object);
        }
    }

    /**
     * All five fields are overwritten from source, so whatever source returns for a missing key
     * replaces the old value in a reused instance.
     */
    @Override
    public void decode(GPrimitive source)
    {
        _prompt = source.getString(Helpers.staticString("prompt"));
        _path = source.getString(Helpers.staticString("path"));
        _params = source.get(Helpers.staticString("params"));
        _method = source.getString(Helpers.staticString("method"));
        _object = source.get(Helpers.staticString("object"));
    }

    private String _prompt;
    private String _path;
    private GPrimitive _params;
    private String _method;
    private GPrimitive _object;
}
