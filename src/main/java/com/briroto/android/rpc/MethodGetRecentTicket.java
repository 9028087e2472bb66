package com.briroto.android.rpc;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Sends "get_recent_ticket" for a ticket id; the handler also accepts an invite code and replies
 * with MethodRecentTicket or an error response.
 */
class MethodGetRecentTicket implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_recent_ticket");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) {
        // The id is a plain String, not a GPrimitive, unlike the other parameters in these calls.
        String id = (String)parameters.at(0);
        GPrimitive stats = (GPrimitive)parameters.at(1);

        // RPC pattern: Methods send the rpc 'call': CALL->RESPONSE.

        // build the rpc call packet
        GPrimitive call = RpcMessages.createMessage(getName());

        // locate/create the arguments object.
        GPrimitive arguments = CoreFactory.createPrimitive(2);

        arguments.put(Helpers.staticString("id"), id);
        arguments.put(Helpers.staticString("stats"), stats);

        // put the arguments into the call packet
        call.put(Helpers.staticString("arguments"), arguments);

        // send the call packet
        gateway.sendData(connection, call);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive parameters, GArray<Object> payload) {
        GBriroto briroto = RpcMessages.providerUnpackBriroto(payload);
        GHistoryManager historyManager = briroto.getHistoryManager();

        // RPC pattern: Methods send the rpc 'call': CALL->RESPONSE.

        // get the arguments
        GPrimitive arguments = parameters.get(Helpers.staticString("arguments"));
        if (arguments == null) {
            return;
        }

        GTicket ticket = null;

        String id = arguments.getString( Helpers.staticString("id") );
        // An id, when present, takes precedence; a code is consulted only when no id was sent.
        if (id != null) {
            ticket = historyManager.findTicketByTicketId(id);
            if(ticket == null) {
                // marshal into the per method all encompassing parameters argument
                GPrimitive jreason = CoreFactory.createPrimitive(RpcErrors.TICKET_ID_NOT_FOUND());
                // An unknown id is answered with an error naming this method, the
                // TICKET_ID_NOT_FOUND reason and the id tried.
                GArray<Object> respond_fail = RpcMessages.packParameters(getName(), jreason, id);

                connection.getProtocol().call(gateway,
                        connection,
                        MethodErrorResponse.name(),
                        respond_fail);
                return;
            }
        } else {
            // no id, fall back to the invite code
            String code = arguments.getString(Helpers.staticString("code"));
            // Neither id nor code: the error carries a null detail, since there is nothing to echo
            // back.
            if(code == null) {
                // marshal into the per method all encompassing parameters argument
                GPrimitive jreason = CoreFactory.createPrimitive(RpcErrors.CODE_OR_ID_REQUIRED());
                GArray<Object> respond_fail = RpcMessages.packParameters(getName(), jreason, null);

                connection.getProtocol().call(gateway,
                        connection,
                        MethodErrorResponse.name(),
                        respond_fail);
                return;
            }

            // look up the ticket by invite code
            ticket = historyManager.findTicketByInviteCode(code);
            // Lookup goes through history, so only tickets the history manager holds can be found.
            if(ticket == null) {
                // marshal into the per method all encompassing parameters argument
                GPrimitive jreason = CoreFactory.createPrimitive(RpcErrors.INVITE_CODE_NOT_FOUND());
                GArray<Object> respond_fail = RpcMessages.packParameters(getName(), jreason, code);

                connection.getProtocol().call(gateway,
                        connection,
                        MethodErrorResponse.name(),
                        respond_fail);
                return;
            }
        }

        GPrimitive stats = arguments.get(Helpers.staticString("stats"));
        // Stats default to false when absent.
        if (stats == null) {
            stats = CoreFactory.createPrimitive(false);
        }

        // marshal into the per method all encompassing parameters argument
        GArray<Object> ticket_response = RpcMessages.packParameters(briroto, ticket, stats);

        // invoke the method, allow it to marshal back a response.
        MethodRecentTicket protocol = new MethodRecentTicket();
        protocol.call(gateway, connection, ticket_response);
    }
}
