/*
 * Posts a pickup arrival report to "pickup/arrival_data" as a JSON object built from the invite
 * code or foreign id and a GPickupArrivalData, with methodType 2 and no query string.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class PickupArrivalEndpoint extends BaseRequest
{
    public PickupArrivalEndpoint(
        RequestListener listener,
        String invite,
        String foreignId,
        GPickupArrivalData data
    )
    {
        // save parameters
        inviteCode = invite;
        this.foreignId = foreignId;
        pickupData = data;
        this.listener = listener;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public String post()
    {
        // store common bits
        GPrimitive dict = new Primitive(2);

        // Exactly one identifier is sent: the foreign id when it is non-empty, otherwise the
        // invite code.
        if (!Helpers.isEmpty(foreignId))
        {
            dict.put(Helpers.staticString("foreign_id"), foreignId);
        }
        else
        {
            dict.put(Helpers.staticString("request_invite_code"), inviteCode);
        }

        // The pickup data must be non-null; its six values are read when post is called, not when
        // the endpoint is built.
        dict.put(Helpers.staticString("stall"), pickupData.getStallLabel());
        dict.put(Helpers.staticString("license_plate"), pickupData.getLicensePlate());
        dict.put(Helpers.staticString("car_make"), pickupData.getCarMake());
        dict.put(Helpers.staticString("car_model"), pickupData.getCarModel());
        dict.put(Helpers.staticString("car_color"), pickupData.getCarColor());
        dict.put(Helpers.staticString("in_store_pickup"), pickupData.isPickupInStore());

        return JsonSerializer.toString(dict);
    }

    @Override
    public boolean url(StringBuilder result)
    {
        result.append("pickup/arrival_data");
        // false reports that no query string was appended.
        return false;
    }

    private String inviteCode;
    private String foreignId;
    private GPickupArrivalData pickupData;
}
