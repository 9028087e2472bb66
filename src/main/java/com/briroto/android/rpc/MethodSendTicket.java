/*
 * Moves a ticket across a connection and, on the receiving side, sends it through the local
 * instance after filtering its invites. call encodes args.at(0) into the message body. handle
 * decodes the body, rebuilds the invite list by invite type and linked-account state, stamps each
 * kept invite with the connection's brand, and sends the ticket. Before sending, it stores the
 * current SMS send mode in a TicketInviteListener attached to the ticket and switches the mode to
 * 3. The listener later restores the saved mode and detaches itself.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

/**
 * RPC method that forwards a ticket from a client connection and sends it through the local
 * Briroto instance.
 */
class MethodSendTicket implements GRpcMethod
{
    @Override
    public void call(GMessageGateway handler, GConnection connection, GArray<Object> args)
    {
        GTicket ticket = (GTicket)args.at(0);
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        MessageTicket.encodeTicket(ticket, body);
        message.put(Helpers.staticString("body"), body);
        handler.sendData(connection, message);
    }

    @Override
    public String getName()
    {
        return Helpers.staticString("send_ticket");
    }

    /**
     * Returns true only for a non-null account whose state is 2; a missing account counts as not
     * linked.
     */
    private boolean isAccountLinked(GLinkedAccount account) {
        return (null != account && 2 == account.getState());
    }

    @Override
    public void handle(GMessageGateway handler, GConnection connection, GPrimitive message, GArray<Object> args)
    {
        GBriroto briroto = RpcMessages.providerUnpackBriroto(args);
        GLinkedAccountsManager linkedAccounts = briroto.getLinkedAccountsManager();

        GPrimitive data = message.get(Helpers.staticString("body"));
        if (null == data) {
            GPrimitive fault = CoreFactory.createPrimitive(RpcErrors.INVALID_BODY());
            connection.getProtocol().call(handler, connection, MethodErrorResponse.name(), RpcMessages.packParameters(getName(), fault, null));
            return;
        }

        // Removing "state" before decoding keeps the peer from setting the decoded ticket's state.
        data.remove(Helpers.staticString("state"));
        GTicketPrivate rted = LibFactory.createTicket(false);
        String errorMessage = MessageTicket.decodeTicket(rted, data, briroto);
        if (null != errorMessage) {
            GPrimitive fault = CoreFactory.createPrimitive(errorMessage);
            connection.getProtocol().call(handler, connection, MethodErrorResponse.name(), RpcMessages.packParameters(getName(), fault, null));
            return;
        }

        // The list is cloned before removeAllInvites, so the loop still sees every decoded invite
        // while the ticket is refilled with only the invites that are kept.
        GArray<GInvite> invites = rted.getInvites().clone();
        rted.removeAllInvites();

        int length = invites.length();
        // With no invites nothing is sent, no listener is attached and the SMS mode is left
        // untouched.
        if (0 == length) {
            return;
        }

        // The brand is whatever an earlier session_init stored on this connection; when it is
        // null, invites keep their own brand.
        String brand = connection.getBrand();
        for (int i = 0; i < length; ++i) {
            GInvite invite = invites.at(i);
            switch (invite.getType()) {
                // Type 10 is forwarded only while the linked account of the type queried here is
                // in state 2; otherwise the invite is dropped without any reply.
                case 10: {
                    GLinkedAccount evernote = linkedAccounts.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_EVERNOTE());
                    if (isAccountLinked(evernote)) {
                        if (null != brand) {
                            invite.setBrand(brand);
                        }
                        rted.addInvite(invite);
                    }
                    break;
                }

                case 5: {
                    // Invites of this type are never forwarded.
                    break;
                }

                // Type 4 follows the same rule as type 10, checked against a different
                // linked-account type.
                case 4: {
                    GLinkedAccount twitter = linkedAccounts.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_TWITTER());
                    if (isAccountLinked(twitter)) {
                        if (null != brand) {
                            invite.setBrand(brand);
                        }
                        rted.addInvite(invite);
                    }
                    break;
                }

                // Any other invite type is forwarded unconditionally, with the brand applied when
                // one is set.
                default: {
                    if (null != brand) {
                        invite.setBrand(brand);
                    }
                    rted.addInvite(invite);
                    break;
                }
            }
        }

        // The listener is created before the mode changes, so it holds the value that was in
        // effect before this ticket.
        rted.addListener(new TicketInviteListener(briroto.getSmsSendMode()));
        briroto.setSmsSendMode(3);
        briroto.sendTicket(rted);
    }

    // Restores the previous SMS send mode once every invite of the ticket has settled.
    private static class TicketInviteListener
        implements GEventListener {

        /**
         * Mode to restore; set once in the constructor and never changed.
         */
        private int _smsSendMode;

        public TicketInviteListener(int smsSendMode) {
            _smsSendMode = smsSendMode;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int detail, Object extra) {
            // Only type 4 events whose detail has a bit inside 0x0001F000 are examined. Any other
            // type 4 event falls through to default and is ignored. Example: detail 0x00001000
            // passes the mask test; 0x00000800 does not.
            switch (type) {
                case 4: {
                    if (0 != (detail & 0x0001F000)) {
                        GTicket ticket = (GTicket) extra;
                        GArray<GInvite> invites = ticket.getInvites();
                        boolean finished = true;
                        // The scan stops at the first invite whose state is not 4, 7 or 8; one
                        // such invite leaves the mode unchanged and the listener attached. A
                        // ticket with no invites counts as finished.
                        for (int i = 0, j = invites.length(); i < j; ++i) {
                            GInvite invite = invites.at(i);
                            int state = invite.getState();
                            if (4 != state
                                && 7 != state
                                && 8 != state) {
                                finished = false;
                                break;
                            }
                        }

                        if (finished) {
                            // The saved mode is restored first, then the listener removes itself
                            // so it does not act on later events of this ticket.
                            briroto.setSmsSendMode(_smsSendMode);
                            ticket.removeListener(Helpers.wrapThis(this));
                        }

                        return;
                    }
                }

                default: {
                    break;
                }
            }
        }
    }
}
