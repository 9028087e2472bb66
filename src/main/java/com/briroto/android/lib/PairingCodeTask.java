/*
 * Requests a pairing code for the account tied to the API key and reports the outcome.
 * PairingCodeResponse collects the error, result, code and expiry fields of the JSON reply. On
 * success, process copies the code and expiry into the caller's result primitive and tells the
 * pairing manager. Otherwise it turns the error fields into a ServerError and sends it to both the
 * pairing manager and the account listener.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

class PairingCodeTask extends BaseRequest
{
    private static class PairingCodeResponse extends BaseResponseHandler
    {
        public PairingCodeResponse() { }

        @Override
        public boolean endObject(int depth)
        {
            // Only closing an object at depth 1 pops this handler, and objects closed at other
            // depths leave it on the stack.
            if(1 == depth)
            {
                handlerStack.popHandler();
            }
            return true;
        }

        @Override
        public boolean primitive(int p_type, GJsonPrimitive primitive)
        {
            if(key.equals("error"))
            {
                error = primitive.ownString(true);
            }
            else if(key.equals("error_detail"))
            {
                errorDetail = primitive.ownString(true);
            }
            else if(key.equals("time"))
            {
                time = primitive.getLong();
            }
            else if(key.equals("result"))
            {
                result = primitive.ownString(true);
            }
            else if(key.equals("type"))
            {
                // The type value is taken and then dropped, so it is read but never kept.
                primitive.ownString(true);
            }
            else if(key.equals("code"))
            {
                code = primitive.ownString(true);
            }
            else if(key.equals("expires"))
            {
                expires = primitive.getLong();
            }
            return true;
        }

        public String code;
        public long expires;
    }


    public PairingCodeTask(GBrirotoPrivate briroto, GAccountListener listener, GPrimitive result)
    {
        pairingManager = (GPairingManagerPrivate)briroto.getPairingManager();
        this.listener = listener;
        apiKey = briroto.getApiKey();
        response = new PairingCodeResponse();
        // handler, from the base class, and response are set to the same object, and cancel keeps
        // them paired the same way.
        handler = response;
        this.result = result;
    }

    /**
     * @see com.briroto.android.lib.BaseRequest#cancel()
     */
    @Override
    public void cancel()
    {
        // A fresh response discards anything parsed so far, so a later process call sees only
        // default fields.
        response = new PairingCodeResponse();
        handler = response;
    }

    /**
     * @see com.briroto.android.lib.BaseRequest#process()
     */
    @Override
    public boolean process()
    {
        // Any result other than ok takes the error path below, which uses error and errorDetail as
        // they were parsed.
        if (response.result.equals("ok")) {
            result.put(Helpers.staticString("code"), response.code);
            result.put(Helpers.staticString("expires"), response.expires);

            /* broadcast success */
            pairingManager.getCodeSucceeded(response.code);

            /* success */
            return true;
        }

        /* create error */
        ServerError error = new ServerError(1, response.error, response.errorDetail);

        /* broadcast error */
        pairingManager.getCodeFailed(error);

        /* call user back */
        listener.failedToCreate(true, 2, error);

        /* bail */
        return false;
    }

    /**
     * @see com.briroto.android.lib.BaseRequest#url(java.lang.StringBuilder)
     */
    @Override
    public boolean url(StringBuilder url)
    {
        url.append("account/pairing?api_key=");
        // The key is URL-encoded because it is sent as a query parameter.
        url.append(Helpers.urlEncode(apiKey));
        return true;
    }

    /**
     * @see com.briroto.android.lib.BaseRequest#methodType()
     */
    @Override
    public int methodType()
    {
        return 1;
    }


    /** Pairing manager on the briroto obj */
    private GPairingManagerPrivate pairingManager;
    /** Account listener callback that was passed in */
    private GAccountListener listener;
    /** Briroto API key */
    private String apiKey;
    /** Pairing code response object */
    private PairingCodeResponse response;
    /** Pairing code result */
    private GPrimitive result;
}
