/*
 * Parses the top-level fields of a ticket response into the given ticket and delegates nested
 * parts to other handlers. "invites" goes to an InviteListHandler that fills a local list, and a
 * depth-2 "destination" object goes to a DestinationHandler. The collected invites are added to
 * the ticket only when the top-level object ends.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Handler to parse out ticket info
 */
public class TicketInviteHandler extends BaseResponseHandler
{
    public GTicketPrivate m_ticket;
    /**
     * Filled by the pushed InviteListHandler and drained into the ticket in endObject at depth 1.
     */
    private GVector<GInvitePrivate> m_invites;

    public TicketInviteHandler(GJsonHandlerStack stack, GTicketPrivate ticket)
    {
        handlerStack = stack;
        m_ticket = ticket;
        m_invites = new GVector<GInvitePrivate>();
    }

    @Override
    public boolean endObject(int depth)
    {
        // Invites are added in parse order, and the handler pops itself afterward.
        if (1 == depth) {
            int numInvites = m_invites.size();
            for (int i = 0; i < numInvites; ++i) {
                GInvitePrivate invite = m_invites.elementAt(i);
                m_ticket.addInviteCore(invite);
            }
            handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive value)
    {
        // Only depth-1 keys are applied, and unknown keys are ignored.
        if (1 == depth) {
            if (key.equals("message")) {
                m_ticket.setMessage(value.ownString(false));
            }
            else if (key.equals("duration")) {
                m_ticket.setDuration(value.getLong());
            }
            else if (key.equals("no_reply")) {
                m_ticket.setRequestNoReply(value.getBool());
            }
            else if (key.equals("scenario")) {
                m_ticket.setRequestScenario(value.ownString(true));
            }
        }

        return true;
    }

    @Override
    public boolean startObject(int depth)
    {
        if ((2 == depth) && (key.equals("destination"))) {
            handlerStack.pushHandler(new DestinationHandler(handlerStack, Helpers.wrapThis(this)), 1);
        }
        return true;
    }

    @Override
    public boolean startPair(int depth, String name)
    {
        // The key is stored first so primitive and startObject can see which pair they belong to.
        key = name;

        if ((1 == depth) && (name.equals("invites"))) {
            InviteListHandler handler = new InviteListHandler(handlerStack, m_invites);
            handlerStack.pushHandler(handler, 1);
        }

        return true;
    }
}
