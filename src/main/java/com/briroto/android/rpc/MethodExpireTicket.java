package com.briroto.android.rpc;

import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * RPC method "expire_ticket": expires one ticket, chosen by id or invite code, or all active
 * tickets when no argument is given.
 */
class MethodExpireTicket implements GRpcMethod
{
    /**
     * The briroto argument is not used and is there only to keep the signature symmetric with
     * expireAll.
     */
    public static void expire(GBrirotoPrivate briroto, GTicket ticket)
    {
        ticket.expire();
    }

    public static void expireAll(GBrirotoPrivate briroto)
    {
        // Every active ticket in the history list is expired, wherever it stands.
        GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
        int length = tickets.length();
        for (int ii = 0; ii < length; ii++)
        {
            GTicket ticket = tickets.at(ii);
            if (!ticket.isActive()) {
                // Skip inactive tickets.
                continue;
            }
            ticket.expire();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        //  Retrieve parameters from array. If none passed, expire all.
        String id = (p != null) && (p.length() > 0) ? (String)p.at(0) : null;
        
        //  Build message.
        GPrimitive msg = RpcMessages.createMessage(getName());
        
        //  If parameter specified, add it to the message.
        if (id != null)
        {
            GPrimitive arguments = CoreFactory.createPrimitive(2);
            arguments.put(Helpers.staticString("id"), id);
            msg.put(Helpers.staticString("arguments"), arguments);
        }
        
        //  Send final message.
        gateway.sendData(connection, msg);
    }

    @Override
    public String getName()
    {
        return Helpers.staticString("expire_ticket");
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(p);
        GHistoryManager historyManager = briroto.getHistoryManager();
        GTicket ticket = null;

        // Parse arguments.
        GPrimitive arguments = msg.get(Helpers.staticString("arguments"));
        String code = null;
        // A message with no "arguments" leaves ticket null and falls through to expireAll.
        if (arguments != null)
        {
            // ticket id
            String id = arguments.getString(Helpers.staticString("id"));
            // The id takes priority: when "id" is present, "code" is ignored even if it is also
            // sent.
            if (id != null)
            {
                // Lookup specified briroto.
                ticket = historyManager.findTicketByTicketId(id);
                if (ticket == null)
                {
                    // Specified briroto does not exist.
                    // Send error response.
                    GPrimitive error = CoreFactory.createPrimitive(RpcErrors.TICKET_ID_NOT_FOUND());
                    connection.getProtocol().call(gateway,
                                                  connection,
                                                  MethodErrorResponse.name(),
                                                  RpcMessages.packParameters(getName(), error, id));
                    return;
                }
            }
            else
            {
                // invite code
                code = arguments.getString(Helpers.staticString("code"));
                // "arguments" was present but held neither key. This is an error, not a request to
                // expire all.
                if (code == null)
                {
                    // Error - no code or id specified.
                    // Send error response.
                    GPrimitive error = CoreFactory.createPrimitive(RpcErrors.CODE_OR_ID_REQUIRED());
                    connection.getProtocol().call(gateway,
                                                  connection,
                                                  MethodErrorResponse.name(),
                                                  RpcMessages.packParameters(getName(), error, null));
                    return;
                }

                // Lookup specified briroto.
                ticket = historyManager.findTicketByInviteCode(code);
                if (ticket == null)
                {
                    // Specified briroto does not exist.
                    // Send error response.
                    GPrimitive error = CoreFactory.createPrimitive(RpcErrors.INVITE_CODE_NOT_FOUND());
                    connection.getProtocol().call(gateway,
                                                  connection,
                                                  MethodErrorResponse.name(),
                                                  RpcMessages.packParameters(getName(), error, code));

                    return;
                }
            }
        }

        // Expire ticket(s).
        if (ticket != null) {
            expire(briroto, ticket);
        } else {
            expireAll(briroto);
        }
    }
}
