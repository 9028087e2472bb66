/*
 * Serializes a ticket on the sending side and, on the receiving side, turns the decoded ticket
 * into one outgoing request per invitee. call encodes args.at(0) into the "body" entry of a
 * message named by getName and hands the message to the gateway. handle reads that body back and
 * reports a missing body or a decode problem through the error-response method. Otherwise it
 * builds, for each invite, a request ticket that carries the local user and the original duration
 * and destination. The SMS send mode is set to 3 for the loop and put back afterwards.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

class MethodSendRequest implements GRpcMethod
{
    @Override
    public void call(GMessageGateway handler, GConnection connection, GArray<Object> args)
    {
        // call expects the ticket at index 0; the cast throws ClassCastException for any other
        // type.
        GTicket ticket = (GTicket)args.at(0);
        GPrimitive data = CoreFactory.createPrimitive(2);
        MessageTicket.encodeTicket(ticket, data);
        GPrimitive message = RpcMessages.createMessage(getName());
        message.put(Helpers.staticString("body"), data);
        handler.sendData(connection, message);
    }

    @Override
    public String getName()
    {
        return Helpers.staticString("send_request");
    }

    @Override
    public void handle(GMessageGateway handler, GConnection connection, GPrimitive message, GArray<Object> args)
    {
        GBriroto briroto = RpcMessages.providerUnpackBriroto(args);

        GPrimitive data = message.get(Helpers.staticString("body"));
        if (null == data) {
            GPrimitive fault = CoreFactory.createPrimitive(RpcErrors.INVALID_BODY());
            connection.getProtocol().call(handler, connection, MethodErrorResponse.name(), RpcMessages.packParameters(getName(), fault, null));
            return;
        }

        // The incoming "state" entry is dropped before decoding, so the decoded ticket takes no
        // state from the peer.
        data.remove(Helpers.staticString("state"));
        GTicketPrivate rted = LibFactory.createTicket(false);
        // decodeTicket returns null on success; any non-null string is sent back as the fault
        // text, and no request is made.
        String errorMessage = MessageTicket.decodeTicket(rted, data, briroto);
        if (null != errorMessage) {
            GPrimitive fault = CoreFactory.createPrimitive(errorMessage);
            connection.getProtocol().call(handler, connection, MethodErrorResponse.name(), RpcMessages.packParameters(getName(), fault, null));
            return;
        }

        GArray<GInvite> invites = rted.getInvites();
        // The current mode is saved so it can be restored after the loop. With an empty invite
        // list the mode is only set and restored, and no request is made.
        int smsSendMode = briroto.getSmsSendMode();
        briroto.setSmsSendMode(3);

        // Send a separate request ticket to each invitee, asking them to share back with us.
        for (int i = 0; i < invites.length(); ++i) {
            // Each iteration builds a fresh self-invite and request ticket, so invitees never
            // share a request object. The wrapper ticket passed to requestTicket holds only this
            // one invitee, with its request ticket attached.
            GUser user = briroto.getUserManager().getSelf();
            GInvite invite = BrirotoFactory.createInvite(1, user.getNickname(), user.getId());
            GTicketPrivate request = LibFactory.createTicket(false);
            request.setDuration(rted.getDuration());
            request.setDestination(rted.getDestination());
            request.addInvite(invite);
            GInvite destination = invites.at(i);
            destination.setRequestTicket(request);
            GTicket ticket = LibFactory.createTicket(false);
            ticket.addInvite(destination);
            briroto.requestTicket(ticket);
        }

        briroto.setSmsSendMode(smsSendMode);
    }
}
