/*
 * Implements modify_ticket. call encodes a ticket and an extension value into a body dictionary.
 * handle decodes the requested modifications, finds the matching ticket in the history manager and
 * applies them. It first adds any invites the ticket accepts. Then it either extends the ticket
 * when extend_for is non-zero, or changes its duration, message and destination. A missing body, a
 * decoding error, an unknown ticket id and a non-long extend_for are reported through
 * MethodErrorResponse.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

class MethodModifyTicket implements GRpcMethod
{
    @Override
    public String getName()
    {
        //  modify_ticket(modifications)
        return Helpers.staticString("modify_ticket");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) 
    {
        // Parameters 
        GTicket ticket = (GTicket)parameters.at(0);
        // extendFor must be non-null, since getLong is called on it unconditionally when encoding.
        GPrimitive extendFor = (GPrimitive)parameters.at(1);

        // Build a message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Populate arguments (dictionary)
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        MessageTicket.encodeTicket(ticket, arguments, false, extendFor.getLong());

        // Attach arguments
        message.put(Helpers.staticString("body"), arguments); 

        // Send data
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> objects) 
    {
        // Extract briroto object
        GBriroto briroto = RpcMessages.providerUnpackBriroto(objects);

        // Extract arguments
        GPrimitive arguments = message.get(Helpers.staticString("body"));
        if (arguments == null)
        {
            // Body is missing
            GPrimitive params = CoreFactory.createPrimitive(RpcErrors.INVALID_BODY());
            connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(),
                RpcMessages.packParameters(getName(), params, null));
            return;
        }

        // Decode requested modifications
        GTicketPrivate modifications = LibFactory.createTicket(false);
        // decodeTicket returns null on success; a non-null string is sent back as the error code
        // itself, with no detail value.
        String ticketId = MessageTicket.decodeTicket(modifications, arguments);
        if (ticketId != null)
        {
            // Report an error
            GPrimitive params = CoreFactory.createPrimitive(ticketId);
            connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(),
                RpcMessages.packParameters(getName(), params, null));
            return;
        }

        // Find ticket
        GTicket ticket = briroto.getHistoryManager().findTicketByTicketId(modifications.getId());
        // The id comes from the decoded modifications, so the ticket must already exist in the
        // history manager.
        if (ticket == null)
        {
            // Report an error
            GPrimitive params = CoreFactory.createPrimitive(RpcErrors.TICKET_ID_NOT_FOUND());
            connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(),
                RpcMessages.packParameters(getName(), params, modifications.getId()));
            return;
        }

        // Check for any pending invites
        GArray<GInvite> invites = modifications.getInvites();
        // Invites the ticket rejects are skipped without an error. Accepted ones are added before
        // extend_for is validated, so a later INVALID_EXTEND_FOR reply does not undo them.
        for (int i = 0; i < invites.length(); ++i)
        {
            GInvite invite = invites.at(i);
            if (ticket.canAddInvite(invite) == false)
                continue;

            // Add the invite
            ticket.addInvite(invite);
        }

        // Modify ticket
        if (arguments.hasKey(Helpers.staticString("extend_for")))
        {
            // Verify type
            GPrimitive extensionPrimitive = arguments.get(Helpers.staticString("extend_for"));
            // The type is checked only when the key is present; a non-long value aborts before any
            // extension or modification is applied.
            if (!extensionPrimitive.isLong())
            {
                // Report an error
                GPrimitive params = CoreFactory.createPrimitive(RpcErrors.INVALID_EXTEND_FOR());
                connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(),
                    RpcMessages.packParameters(getName(), params, null));
                return;
            }
        }

        long extension = arguments.getLong(Helpers.staticString("extend_for"));
        // A non-zero extension only extends the ticket. Duration, message and destination changes
        // in the same request are applied only when the extension is zero.
        if (extension != 0)
        {
            ticket.extend((int)extension);
        }
        else
        {
            // Alter initial duration (-1 means infinite)
            long duration = modifications.getDuration();
            // A zero duration is never passed to modify as 0; it becomes -1 instead.
            if (duration == 0)
                duration = -1;

            // Alter message
            String message2 = modifications.getMessage();
            // A message equal to the ticket's current one is passed to modify as null; safeEquals
            // compares strings that may be null.
            if (Helpers.safeEquals(message2, ticket.getMessage()))
                message2 = null;

            // Modify ticket
            ticket.modify((int)duration, message2, modifications.getDestination());
        }
    }
}
