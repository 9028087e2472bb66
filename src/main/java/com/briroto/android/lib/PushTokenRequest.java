/*
 * Builds one push-token call. methodType and post switch on whether the token is null, and url
 * appends the URL-encoded type. On an "ok" result, process saves or clears the token for that type
 * in the config.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Registers the device's push token: POST users/self/push_tokens/<type> with {"token"}, or, for a
 * null token, DELETE users/self/push_tokens/<type>. The config remembers the registered token.
 */
class PushTokenRequest extends BaseRequest
{
    public PushTokenRequest(GBrirotoPrivate briroto, String type, String token)
    {
        this.briroto = briroto;
        this.type = type;
        this.token = token;
    }

    @Override
    public int methodType()
    {
        // 4 for removing a null token, 2 for registering one; post sends a body only in the second
        // case.
        return (null == token) ? 4 : 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/push_tokens/");
        url.append(Helpers.urlEncode(type));
        return false;
    }

    @Override
    public String post()
    {
        if (null == token)
        {
            return null;
        }
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("token"), token);
        return JsonSerializer.toString(body);
    }

    @Override
    public int shouldAdd(GApiEndpoint endpoint)
    {
        // A newer registration of the same type replaces this one
        return ((endpoint instanceof PushTokenRequest) && Helpers.safeEquals(type, ((PushTokenRequest)endpoint).type)) ? 2 : 0;
    }

    @Override
    public boolean process()
    {
        // Any other result leaves the stored token untouched.
        if (!handler.result.equals("ok"))
        {
            return false;
        }
        // The config change follows the server's answer, so with a null token the type's stored
        // token is cleared only after an "ok".
        GConfigPrivate config = briroto.getConfigPrivate();
        if (null == token)
        {
            config.clearRegistrationToken(type);
        }
        else
        {
            config.saveRegistrationToken(type, token);
        }
        return true;
    }

    private GBrirotoPrivate briroto;
    private String type;
    private String token;
}
