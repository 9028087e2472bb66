package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHttpConnection;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.JsonParser;

/**
 * Base of the server requests. Subclasses build the path (url), the method and the body (post);
 * the answer is parsed into handler. Without a process() override the listener gets the
 * envelope's data and the whole answer on "ok", else the server's error code.
 */
class BaseRequest implements GApiEndpoint
{
    /**
     * Result of a request.
     */
    public interface RequestListener extends GCommon
    {
        void requestSucceeded(BaseRequest request, GPrimitive data, GPrimitive meta);
        void requestFailed(BaseRequest request, String error);
    }

    protected RequestListener listener;
    protected BaseResponseHandler handler;

    /**
     * Each request owns its handler: parse() fills it and process() reads it.
     */
    public BaseRequest()
    {
        handler = new BaseResponseHandler();
    }

    @Override
    public int methodType()
    {
        return 1;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        return false;
    }

    @Override
    public String post()
    {
        return null;
    }

    @Override
    public boolean userAgent()
    {
        return false;
    }

    @Override
    public int shouldAdd(GApiEndpoint endpoint)
    {
        return 0;
    }

    @Override
    public int getInitialRetryInterval()
    {
        return 0;
    }

    @Override
    public void cancel()
    {
        // A fresh handler discards what was parsed; a later process() then sees result "" and
        // reports failure.
        handler = new BaseResponseHandler();
    }

    @Override
    public boolean parse(String response)
    {
        // No handler or an empty answer counts as a parse failure.
        if (null == handler || Helpers.isEmpty(response))
        {
            return false;
        }
        JsonParser parser = new JsonParser();
        // The handler needs the stack to pop itself when the root value closes; it is set before
        // the push so it is there for the first callback.
        handler.handlerStack = parser;
        parser.pushHandler(handler);
        return parser.parse(response);
    }

    @Override
    public boolean process()
    {
        // result starts as "", so an answer never parsed goes to requestFailed.
        if (handler.result.equals("ok"))
        {
            if (null != listener)
            {
                listener.requestSucceeded(this, handler.getData(), handler.getMeta());
            }
            // The return reports the outcome even when no listener is set.
            return true;
        }
        if (null != listener)
        {
            // The error is "" when the answer named none.
            listener.requestFailed(this, Helpers.safeStr(handler.error));
        }
        return false;
    }

    /**
     * Sets URL, method, body and headers of a connection for the endpoint. serverUrl is the full
     * base URL ending in '/'; a null token sends no Authorization header.
     */
    public static void prepareConnection(GHttpConnection connection, GApiEndpoint endpoint, String serverUrl, String token)
    {
        StringBuilder url = new StringBuilder(256);
        // Paths are appended as they are, e.g. base + "users/<id>/pois", so the base needs its
        // trailing '/'.
        url.append(serverUrl);
        // The boolean url() returns is not used here.
        endpoint.url(url);
        connection.setUrl(url.toString());

        String body = endpoint.post();
        // The method depends on the body too, so post() must run first.
        connection.setRequestMethod(HttpJob.pickMethod(endpoint.methodType(), body));
        connection.setRequestHeader(Helpers.staticString("Accept"), Helpers.staticString("application/json"));
        // Content-Type and body are set only for a non-empty body.
        if (!Helpers.isEmpty(body))
        {
            connection.setRequestHeader(Helpers.staticString("Content-Type"), Helpers.staticString("application/json"));
            connection.setRequestData(body);
        }
        HttpJob.setAuthorization(connection, token);
        if (endpoint.userAgent())
        {
            connection.setRequestHeader(Helpers.staticString("User-Agent"),
                    Platform.getOsName() + "/" + Platform.getOsVersion() + " " + Platform.getDeviceName());
        }
    }
}
