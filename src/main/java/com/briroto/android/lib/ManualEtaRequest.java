/*
 * Builds the manual-ETA request body from PhaseChangeRequest.pickupBody, which chooses the pickup
 * identifier, and adds the minutes to it. The listener is stored in the inherited listener field.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Sets a pickup's ETA by hand: POST pickup/manual_eta with {"eta_minutes"} plus "foreign_id" when
 * given, else "request_invite_code".
 */
class ManualEtaRequest extends BaseRequest
{
    public ManualEtaRequest(RequestListener listener, String inviteCode, String foreignId, long minutes)
    {
        this.listener = listener;
        this.inviteCode = inviteCode;
        this.foreignId = foreignId;
        this.minutes = minutes;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("pickup/manual_eta");
        // No query string is added, so the return is false.
        return false;
    }

    @Override
    public String post()
    {
        GPrimitive body = PhaseChangeRequest.pickupBody(inviteCode, foreignId);
        body.put(Helpers.staticString("eta_minutes"), minutes);
        return JsonSerializer.toString(body);
    }

    private String inviteCode;
    private String foreignId;
    private long minutes;
}
