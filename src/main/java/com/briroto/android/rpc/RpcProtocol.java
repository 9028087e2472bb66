/*
 * Keeps a table from method name to GRpcMethod and dispatches through it in two directions. call
 * sends an outgoing request by name, and handle parses incoming JSON text and passes it to the
 * handler named by its method field. A protocol from create knows only the session request and
 * response; upgrade adds the method set for a given version, each version first applying the one
 * below it. Both dispatch paths return false rather than failing when the name is missing or
 * unknown.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class RpcProtocol implements GRpcProtocol
{
    public RpcProtocol()
    {
        // The bare constructor leaves the table empty; create is what puts the session methods in
        // place.
        _methods = new GHashtable<>();
    }

    public static GRpcProtocol create()
    {
        GRpcProtocol protocol = new RpcProtocol();

        // Initial methods.
        protocol.addMethod(new MethodSessionRequest());
        protocol.addMethod(new MethodSessionResponse());

        return protocol;
    }

    @Override
    public void addMethod(final GRpcMethod method)
    {
        // Whatever getName returns is the only name that call and handle can match this method by.
        _methods.put(method.getName(), method);
    }

    @Override
    public boolean call(final GMessageGateway dispatcher, final GConnection connection, final String methodName, final GArray<Object> args)
    {
        final GRpcMethod method = _methods.get(methodName);
        if (method != null)
        {
            // The handler's own outcome is not checked; true means only that a method with that
            // name was found.
            method.call(dispatcher, connection, args);
            return true;
        }

        return false;
    }

    @Override
    public double getConsumerVersion()
    {
        return _consumerVersion;
    }

    @Override
    public boolean handle(final GMessageGateway dispatcher, final GConnection connection, final String data, final GArray<Object> params)
    {
        // Checks run in this order: empty text, then parse, then method name, then lookup, and
        // each failure returns false without calling any handler.
        if (Helpers.isEmpty(data))
        {
            return false;
        }

        final GPrimitive msg = JsonSerializer.toPrimitive(data);
        if (msg == null)
        {
            return false;
        }

        final String name = msg.getString(Helpers.staticString("method"));
        if (Helpers.isEmpty(name))
        {
            return false;
        }

        // Look up the method.
        final GRpcMethod method = _methods.get(name);
        if (method == null)
        {
            return false;
        }

        // The whole parsed message is passed on, not just its arguments, together with the params
        // the owning component supplied.
        method.handle(dispatcher, connection, msg, params);

        return true;
    }

    @Override
    public boolean upgrade(final double version)
    {
        // Update currently required version.
        if (version > _consumerVersion)
        {
            _consumerVersion = version;
        }

        // Versions are matched by exact double equality, so only the literals 1.0 through 1.6
        // select a method set; 1.25 adds nothing and returns false.
        if (1.0 == version)
        {
            // Initial methods.
            addMethod(new MethodSessionInit());

            // Favourites
            addMethod(new MethodGetFavorites());
            addMethod(new MethodFavoritesList());

            // Social tokens
            addMethod(new MethodGetSocialTokens());
            addMethod(new MethodSocialTokensList());

            // Device calendar
            addMethod(new MethodGetCalendarEvents());
            addMethod(new MethodCalendarEventsList());

            // Device calls list
            addMethod(new MethodGetCallLog());
            addMethod(new MethodCallLog());

            // Invite avatar
            addMethod(new MethodGetInviteAvatar());
            addMethod(new MethodInviteAvatar());

            // Pending notifications
            addMethod(new MethodGetPendingNotifications());
            addMethod(new MethodDismissNotification());

            // System health and battery
            addMethod(new MethodGetSystemHealth());
            addMethod(new MethodSystemHealth());
            addMethod(new MethodSetBatteryForce());

            // Tickets
            addMethod(new MethodGetRecentTickets());
            addMethod(new MethodRecentTicketsList());
            addMethod(new MethodGetRecentTicket());
            addMethod(new MethodRecentTicket());
            addMethod(new MethodGetSharingState());
            addMethod(new MethodSharingState());
            addMethod(new MethodSendTicket());
            addMethod(new MethodModifyTicket());
            addMethod(new MethodExpireTicket());
            addMethod(new MethodSendRequest());
            addMethod(new MethodRequestInvite());
            addMethod(new MethodRequestInviteResponse());

            // Users
            addMethod(new MethodGetUsers());
            addMethod(new MethodUsersList());
            addMethod(new MethodGetUserAvatar());
            addMethod(new MethodUserAvatar());
            addMethod(new MethodGetUserSnapshot());
            addMethod(new MethodUserSnapshot());

            // Ticket invites
            addMethod(new MethodTicketInvite());
            addMethod(new MethodTicketInviteResponse());

            return true;
        }

        if (1.1 == version)
        {
            // Ensure previous versions upgraded.
            upgrade(1.0);

            // Device errors
            addMethod(new MethodErrorResponse());

            // Destinations (from 1.1 protocol)
            addMethod(new MethodGetDestinations());
            addMethod(new MethodDestinationsList());

            return true;
        }

        if (1.2 == version)
        {
            // Ensure previous versions upgraded.
            upgrade(1.1);

            // Device phone favorites
            addMethod(new MethodGetPhoneFavorites());
            addMethod(new MethodPhoneFavoritesList());

            // Stop watching user
            addMethod(new MethodStopWatchingUser());

            return true;
        }

        if (1.3 == version)
        {
            // Ensure previous versions upgraded.
            upgrade(1.2);

            // Ticket location updates
            addMethod(new MethodLocationUpdateLegacy());
            addMethod(new MethodGetLocationUpdates());

            // Self user
            addMethod(new MethodGetSelfUser());
            addMethod(new MethodSelfUser());

            return true;
        }

        if (1.4 == version)
        {
            // Ensure previous versions upgraded.
            upgrade(1.3);

            // Consumer location data
            addMethod(new MethodConsumerLocationData());

            // Location updates
            addMethod(new MethodLocationUpdate());

            return true;
        }

        if (1.5 == version)
        {
            // Ensure previous versions upgraded.
            upgrade(1.4);

            // Pairing
            addMethod(new MethodStartPairing());
            addMethod(new MethodCancelPairing());
            addMethod(new MethodPairingResponse());

            return true;
        }

        if (1.6 == version)
        {
            // Ensure previous versions upgraded.
            upgrade(1.5);

            // Cards
            addMethod(new MethodGetCards());
            addMethod(new MethodCardsList());
            addMethod(new MethodGetCardDetails());
            addMethod(new MethodCardDetails());

            // Share / Request / Stop using cards
            addMethod(new MethodShareToCard());
            addMethod(new MethodShareToCardResponse());
            addMethod(new MethodStopSharingToCard());
            addMethod(new MethodStopSharingToCardResponse());
            addMethod(new MethodRequestToCard());
            addMethod(new MethodRequestToCardResponse());

            return true;
        }

        return false;
    }

    private GHashtable<String, GRpcMethod> _methods;
    /**
     * Starts at 0.0, so getConsumerVersion reports 0.0 until upgrade is first called.
     */
    private double _consumerVersion = 0.0d;
}
