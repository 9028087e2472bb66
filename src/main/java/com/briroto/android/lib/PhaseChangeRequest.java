/*
 * Builds a request that sets the phase of a pickup, sent as method type 2 to the relative path
 * pickup/phase with a JSON body. The body comes from the static pickupBody, which names the
 * pickup, and the new phase is added after it.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Moves a pickup to another phase: POST pickup/phase with {"phase"} plus "foreign_id" when given,
 * else "request_invite_code".
 */
class PhaseChangeRequest extends BaseRequest
{
    public PhaseChangeRequest(RequestListener listener, String phase, String inviteCode, String foreignId)
    {
        this.listener = listener;
        this.phase = phase;
        this.inviteCode = inviteCode;
        this.foreignId = foreignId;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("pickup/phase");
        return false;
    }

    @Override
    public String post()
    {
        // Keys keep insertion order, so a foreign id "F1" with the phase "arrived" gives
        // foreign_id first and then phase.
        GPrimitive body = pickupBody(inviteCode, foreignId);
        body.put(Helpers.staticString("phase"), phase);
        return JsonSerializer.toString(body);
    }

    /** Object naming the pickup: foreign_id when present, else request_invite_code. */
    static GPrimitive pickupBody(String inviteCode, String foreignId)
    {
        GPrimitive body = new Primitive(2);
        // When foreignId is empty the invite code is used instead, so the body carries exactly one
        // of the two keys; the invite code is put even when it is null.
        if (!Helpers.isEmpty(foreignId))
        {
            body.put(Helpers.staticString("foreign_id"), foreignId);
        }
        else
        {
            body.put(Helpers.staticString("request_invite_code"), inviteCode);
        }
        return body;
    }

    private String phase;
    private String inviteCode;
    private String foreignId;
}
