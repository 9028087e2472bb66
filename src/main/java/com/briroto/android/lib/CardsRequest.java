/*
 * Request for the "cards" URL segment, using method type 1 and the listener given at construction.
 */
package com.briroto.android.lib;

class CardsRequest extends BaseRequest
{
    //
    // Constructor
    //
    public CardsRequest(RequestListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int methodType()
    {
        return (1);
    }

    @Override
    public boolean url(StringBuilder b)
    {
        b.append("cards");
        return (false);
    }
}
