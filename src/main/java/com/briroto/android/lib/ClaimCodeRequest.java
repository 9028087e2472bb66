/*
 * Sends a pairing code as the JSON body of a POST and passes the outcome to the pairing manager.
 * An "ok" result reports success with the paired email. Any other result reports failure with the
 * server's error and detail.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Claims a pairing code shown on another device: POST account/pairing/claim with {"code"}; the
 * answer's response holds the paired account's "email".
 */
class ClaimCodeRequest extends BaseRequest
{
    public ClaimCodeRequest(GPairingManagerPrivate pairingManager, String code)
    {
        this.pairingManager = pairingManager;
        this.code = code;
    }

    @Override
    public int methodType()
    {
        // Method type 2 is POST, per the GApiEndpoint numbering.
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("account/pairing/claim");
        // False because the path carries no query string.
        return false;
    }

    @Override
    public String post()
    {
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("code"), code);
        return JsonSerializer.toString(body);
    }

    @Override
    public boolean process()
    {
        if (handler.result.equals("ok"))
        {
            GPrimitive data = handler.getData();
            // The email is null when the answer has no data, yet the pairing still counts as
            // succeeded.
            pairingManager.pairingSucceeded((null != data) ? data.getString(Helpers.staticString("email")) : null);
            return true;
        }
        // Every result other than "ok" ends here, wrapped as server error type 1.
        pairingManager.pairingFailed(new ServerError(1, handler.error, handler.errorDetail));
        return false;
    }

    private GPairingManagerPrivate pairingManager;
    private String code;
}
