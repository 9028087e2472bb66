/*
 * Gathers a destination's name, lat and lng from the pairs of the object at level 1. When that
 * object closes, it sets them as a PlaceImpl on the invite handler's ticket and pops itself off
 * the handler stack.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;

class DestinationHandler
    extends BaseResponseHandler
{
    private TicketInviteHandler inviteHandler;
    private String name;
    private double lat;
    private double lng;

    public DestinationHandler(GJsonHandlerStack handlerStack, TicketInviteHandler inviteHandler)
    {
        this.handlerStack = handlerStack;
        this.inviteHandler = inviteHandler;
        // A coordinate that is missing from the JSON stays 0; a missing name stays null.
        this.lat = 0;
        this.lng = 0;
    }

    @Override
    public boolean primitive(int level, GJsonPrimitive value)
    {
        if(level == 1)
        {
            if(key.equals("name"))
            {
                this.name = value.ownString(false);
            }
            else if(key.equals("lat"))
            {
                this.lat = value.getDouble();
            }
            else if(key.equals("lng"))
            {
                this.lng = value.getDouble();
            }
        }
        return true;
    }

    @Override
    public boolean endObject(int level)
    {
        if(level == 1)
        {
            this.inviteHandler.m_ticket.setDestination(new PlaceImpl(this.lat, this.lng, this.name));
            // Popping after the destination is set hands later events back to the handler below.
            handlerStack.popHandler();
        }
        return true;
    }
}
