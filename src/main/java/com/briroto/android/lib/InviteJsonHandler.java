/*
 * Streaming JSON callback handler that fills a user, a ticket and a reference string from an
 * invite document as tokens arrive. startPair remembers the current key, and each primitive is
 * routed by that key and its nesting level: 2 for top-level fields, 3 for user and ticket fields,
 * and 4 for the members of a destination or recipient object. It pops itself off the stack when
 * the object at its starting depth ends.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

class InviteJsonHandler extends JsonHandlerBasic
{
    public GUserPrivate user;
    public GTicketPrivate ticket;
    public String reference;

    private int depth;
    private GJsonHandlerStack stack;

    /**
     * These flags tell endObject what to build from the level-4 object just closed; startObject
     * sets them from the key that opened it.
     */
    private boolean inDestination;
    private boolean inRecipient;

    private String    key;
    private String    name;
    /**
     * Both start as NaN, so a destination lacking "lat" or "lng" gets a NaN coordinate rather than
     * zero.
     */
    private double    lat;
    private double    lng;
    private String    type;
    private String    address;

    public InviteJsonHandler(GJsonHandlerStack stack, int depth)
    {
        this.stack = stack;
        this.depth = depth;

        user = new UserImpl();
        ticket = new TicketImpl(false);

        inDestination = false;
        inRecipient = false;
        lat = Double.NaN;
        lng = Double.NaN;
    }

    @Override
    public boolean endObject(int level)
    {
        // A closing level-4 object is built from the values gathered since it opened: a
        // destination becomes a PlaceImpl, and a recipient becomes an InviteImpl whose type comes
        // from the "type" string.
        if (4 == level)
        {
            if (inDestination)
            {
                PlaceImpl place = new PlaceImpl(lat, lng, name);
                ticket.setDestination(place);
            }
            else if (inRecipient)
            {
                int cls = InviteImpl.typeStringToEnum(type);
                InviteImpl invite = new InviteImpl(cls, null, name, address);
                ticket.addInvite(invite);
            }
        }
        else if (level == depth)
        {
            // Hands parsing back to the previous handler once the object this handler was pushed
            // for has ended.
            stack.popHandler();
        }
        return true;
    }

    @Override
    public boolean primitive(int level, GJsonPrimitive value)
    {
        switch (level)
        {
            case 2:
            {
                if (key.equals("reference"))
                {
                    reference = value.ownString(true);
                }
                else if (key.equals("owner"))
                {
                    user.setId(value.ownString(true));
                }
                break;
            }

            // The key alone decides the target: "id", "name" and "avatar" go to the user, and
            // "duration", "end_time" and "message" go to the ticket, whichever level-3 object
            // holds them.
            case 3:
            {
                if (key.equals("id"))
                {
                    user.setId(value.ownString(true));
                }
                else if (key.equals("name"))
                {
                    user.setNicknameCore(value.ownString(false));
                }
                else if (key.equals("avatar"))
                {
                    GImagePrivate gip = (GImagePrivate)user.getAvatar();
                    gip.setUrl(value.ownString(false));
                }
                else if (key.equals("duration"))
                {
                    ticket.setDuration(value.getLong());
                }
                else if (key.equals("end_time"))
                {
                    ticket.setExpireTime(value.getLong(), true);
                }
                else if (key.equals("message"))
                {
                    ticket.setMessage(value.ownString(false));
                }
                break;
            }

            case 4:
            {
                if (key.equals("name"))
                {
                    name = value.ownString(false);
                }
                else if (key.equals("lat"))
                {
                    lat = value.getDouble();
                }
                else if (key.equals("lng"))
                {
                    lng = value.getDouble();
                }
                else if (key.equals("type"))
                {
                    type = value.ownString(true);
                }
                else if (key.equals("address"))
                {
                    address = value.ownString(false);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean startObject(int level)
    {
        if (4 == level)
        {
            // Only name is cleared for a new level-4 object; lat, lng, type and address keep their
            // earlier values until overwritten.
            name = null;
            if (key.equals("destination"))
            {
                inDestination = true;
                inRecipient = false;
            }
            else if (key.equals("recipient"))
            {
                inDestination = false;
                inRecipient = true;
            }
        }
        return true;
    }

    @Override
    public boolean startPair(int level, String pairKey)
    {
        // Stored for the startObject or primitive call that follows, which reads it to know what
        // the value belongs to.
        key = pairKey;
        return true;
    }

    @Override
    public boolean endPair(int level)
    {
        return true;
    }
}
