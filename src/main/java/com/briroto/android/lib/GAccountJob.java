/*
 * Builds the account-creation POST and reports its result to the account listener. Each
 * constructor fills _info and _deviceId. url adds the API key and an optional type from _info.
 * post sends _info, or an empty object, with device_id added if set and missing. process reports
 * success only when the answer is "ok" and has both id and password. Any other answer reports
 * failure with error code 2.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Creates the server account: POST account/create?api_key=<key>[&type=<type>] with a body of
 * {"device_id"} (new account), {"id","password","device_id"} (imported account) or the account
 * description from a provider. The answer's response holds {"id","password"}.
 */
class GAccountJob extends BaseRequest
{
    public GAccountJob(GBrirotoPrivate briroto, GAccountListener listener)
    {
        this(briroto, listener, (GPrimitive)null);
    }

    public GAccountJob(GBrirotoPrivate briroto, GAccountListener listener, GPrimitive info)
    {
        _accountListener = listener;
        _apiKey = briroto.getApiKey();
        _info = info;
        // Null when there is no config; post then sends no device_id.
        _deviceId = (null != briroto.getConfigPrivate()) ? briroto.getConfigPrivate().getDeviceId() : null;
    }

    public GAccountJob(GBrirotoPrivate briroto, GAccountListener listener, String id, String password, String legacyId)
    {
        // Builds through the general constructor, then replaces _info and puts the legacy id in
        // place of the config's device id, so it is sent as device_id.
        this(briroto, listener, (GPrimitive)null);
        _info = new Primitive(2);
        _info.put(Helpers.staticString("id"), id);
        _info.put(Helpers.staticString("password"), password);
        _deviceId = legacyId;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("account/create?api_key=");
        url.append(Helpers.urlEncode(_apiKey));
        // The type comes only from provider info; the id/password form has no "type" key and so
        // adds no type parameter.
        String type = (null != _info) ? _info.getString(Helpers.staticString("type")) : null;
        if (!Helpers.isEmpty(type))
        {
            url.append("&type=");
            url.append(Helpers.urlEncode(type));
        }
        // True because the api_key query string is always added.
        return true;
    }

    @Override
    public String post()
    {
        GPrimitive body = (null != _info) ? _info : new Primitive(2);
        // A device_id already in the info wins. Since the key is put into _info itself, a repeated
        // post finds it and adds nothing more.
        if (!Helpers.isEmpty(_deviceId) && !body.hasKey(Helpers.staticString("device_id")))
        {
            body.put(Helpers.staticString("device_id"), _deviceId);
        }
        return JsonSerializer.toString(body);
    }

    @Override
    public boolean process()
    {
        GPrimitive data = handler.getData();
        String id = (null != data) ? data.getString(Helpers.staticString("id")) : null;
        String password = (null != data) ? data.getString(Helpers.staticString("password")) : null;
        // An empty id or password counts as failure even when the result is "ok".
        if (handler.result.equals("ok") && !Helpers.isEmpty(id) && !Helpers.isEmpty(password))
        {
            _accountListener.accountCreated(id, password);
            return true;
        }
        // Rejected input is final; anything else may be retried
        boolean canRetry = !handler.error.equals("invalid_argument");
        _accountListener.failedToCreate(canRetry, 2, new ServerError(1, handler.error, handler.errorDetail));
        return false;
    }

    private GAccountListener _accountListener;
    private String _apiKey;
    private String _deviceId;
    private GPrimitive _info;
}
