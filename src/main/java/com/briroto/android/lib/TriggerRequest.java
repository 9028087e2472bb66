/*
 * Addresses a trigger at triggers/<id> with method code 4; unlike the other requests here, url
 * returns false.
 */
package com.briroto.android.lib;

class TriggerRequest extends BaseRequest
{
    private String triggerId;

    public TriggerRequest(RequestListener listener, String triggerId)
    {
        this.listener = listener;
        this.triggerId = triggerId;
    }

    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("triggers/");
        sb.append(triggerId);

        return false;
    }

    @Override
    public int methodType() {
        return 4;
    }
}
