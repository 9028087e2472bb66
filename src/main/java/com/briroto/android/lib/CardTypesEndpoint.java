/*
 * Builds a request for the fixed "cards/types" path; url appends no query string and returns
 * false, and methodType returns 1.
 */
package com.briroto.android.lib;

class CardTypesEndpoint extends BaseRequest
{
    public CardTypesEndpoint(RequestListener listener)
    {
        // save parameters
        this.listener = listener;
    }

    @Override
    public int methodType()
    {
        return 1;
    }

    @Override
    public boolean url(StringBuilder result)
    {
        result.append("cards/types");
        return false;
    }
}
