package com.briroto.android.lib;

/**
 * Reads the consent stored on the server: GET users/self/consent; the answer's response is the
 * consent object.
 */
class ConsentSyncRequest extends BaseRequest
{
    public ConsentSyncRequest(RequestListener listener)
    {
        // Uses the listener field from BaseRequest; process() is not overridden here.
        this.listener = listener;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/consent");
        return false;
    }
}
