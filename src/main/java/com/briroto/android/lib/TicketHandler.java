package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Parses one ticket object; invites are buffered and attached only after the object ends, so they
 * are complete when added.
 */
public class TicketHandler
    extends BaseResponseHandler
{
    public GTicketPrivate ticket;
    public long maxTime;
    private GVector<GInvitePrivate> invites;

    public TicketHandler(GJsonHandlerStack handlerStack)
    {
        this.handlerStack = handlerStack;
        this.ticket = new TicketImpl(false);
        this.maxTime = 0;
        this.invites = new GVector<GInvitePrivate>();
    }

    @Override
    public boolean endObject(int level)
    {
        if(1 == level)
        {
            // Track the latest update time and attach each invite to the ticket
            int count = this.invites.size();
            for (int i=0; i<count; i++)
            {
                GInvitePrivate invite = this.invites.elementAt(i);
                // maxTime keeps the newest timestamp seen. The created time is checked only when
                // the last view time does not raise it; e.g. view 5, created 9, max 7 yields 9.
                long update = invite.getLastViewTime();
                if (update > this.maxTime)
                {
                    this.maxTime = update;
                }
                else
                {
                    update = invite.getCreatedTime();
                    if (update > this.maxTime)
                    {
                        this.maxTime = update;
                    }
                }

                InviteUtils.updateInvite(null, invite, invite);
                this.ticket.addInviteCore(invite);
            }

            handlerStack.popHandler();
        }

        return true;
    }

    @Override
    public boolean primitive(int level, GJsonPrimitive value)
    {
        if(1 == level)
        {
            if(key.equals("id"))
            {
                ticket.setId(value.ownString(true));
            }
            else if(key.equals("sibling"))
            {
                // "sibling" true means the ticket is not ours.
                ticket.setMine(!value.getBool());
            }
            else if(key.equals("start_time"))
            {
                ticket.setStartTime(value.getLong());
            }
            else if(key.equals("end_time"))
            {
                ticket.setExpireTime(value.getLong(), true);
            }
        }

        return true;
    }

    @Override
    public boolean startPair(int level, String key)
    {
        // The key is saved for primitive(), which uses it to decide which field the value belongs
        // to.
        this.key = key;

        if(1 == level)
        {
            if(this.key.equals("properties"))
            {
                handlerStack.pushHandler(new TicketPropertyHandler(handlerStack, ticket), 0);
            }
            else if(this.key.equals("invites"))
            {
                handlerStack.pushHandler(new InvitesHandler(handlerStack, invites), 0);
            }
        }

        return true;
    }
}
