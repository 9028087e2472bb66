/*
 * Sends the sign-in request. On success it stores the access token with an absolute expiry and
 * tells the account listener. The api key is read from the library once, at construction. A result
 * other than ok, or a missing or empty token, is reported through failedToLogin with the server's
 * error.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Signs in: POST account/login?api_key=<key> with {"username","password"}. The answer's response
 * holds {"access_token", "expires_in" (seconds), "created" (ms)}; the token is saved to config.
 */
class LoginRequest extends BaseRequest
{
    public LoginRequest(GBrirotoPrivate briroto, String username, String password, GAccountListener listener)
    {
        _briroto = briroto;
        _apiKey = briroto.getApiKey();
        _username = username;
        _password = password;
        _accountListener = listener;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("account/login?api_key=");
        // The key goes into the query string, so it is URL-encoded, and the return is true because
        // a query was added.
        url.append(Helpers.urlEncode(_apiKey));
        return true;
    }

    @Override
    public String post()
    {
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("username"), _username);
        body.put(Helpers.staticString("password"), _password);
        return JsonSerializer.toString(body);
    }

    @Override
    public boolean process()
    {
        GPrimitive data = handler.getData();
        // data may be null. The token check below then fails, so data is dereferenced only on the
        // success path.
        String token = (null != data) ? data.getString(Helpers.staticString("access_token")) : null;
        if (handler.result.equals("ok") && !Helpers.isEmpty(token))
        {
            long expiresIn = data.getLong(Helpers.staticString("expires_in"));
            if (expiresIn <= 0)
            {
                // No lifetime given: keep the token for a day
                expiresIn = 86400L;
            }
            // The expiry is an absolute time in ms: getTime plus seconds times 1000. Example:
            // expires_in 3600 at time T saves T + 3600000.
            _briroto.getConfigPrivate().saveAccessToken(token, _briroto.getTime() + expiresIn * 1000L);
            _accountListener.loggedIn(_username, data.getLong(Helpers.staticString("created")));
            return true;
        }
        _accountListener.failedToLogin(2, new ServerError(1, handler.error, handler.errorDetail));
        return false;
    }

    private GBrirotoPrivate _briroto;
    private String _apiKey;
    private String _username;
    private String _password;
    private GAccountListener _accountListener;
}
