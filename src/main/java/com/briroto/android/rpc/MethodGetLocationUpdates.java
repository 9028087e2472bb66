package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GTrackPrivate;
import com.briroto.android.lib.GUserManagerPrivate;

/**
 * Handles "get_location_updates" register and unregister commands, attaching a TrackListener that
 * streams location updates back over the connection.
 */
class MethodGetLocationUpdates implements GRpcMethod {
    /**
     * Static and shared by all connections, keyed by invite code or by user id; created lazily on
     * the first "register", so it stays null until then.
     */
    private static GHashtable<String,GEventListener> _trackListeners;

    /**
     * Code takes precedence over id; returns false when the key is already tracked or nothing
     * matches, so the caller activates Briroto only on a real start.
     */
    private static boolean startTracking(GBriroto briroto, GUserManager userManager, String id, String code, GEventListener listener) {
        if (code != null) {
            // protect against duplicate start
            GEventListener trackListener = _trackListeners.get(code);
            if (trackListener != null) {
                return false;
            }
            // An invite code is registered only when a ticket with that code exists; otherwise
            // nothing is stored.
            GTicket ticket = userManager.findTicketByInviteCode(code);
            if (ticket != null) {
                ticket.addListener(listener);
                _trackListeners.put(code, listener);
                userManager.startTracking(ticket.getUser());
                return true;
            }
        }
        else if (id != null) {
            // protect against duplicate start
            GEventListener trackListener = _trackListeners.get(id);
            if (trackListener != null) {
                return false;
            }
            GUser user = userManager.findUserByUserId(id);
            // Tracking one's own user listens on Briroto itself and starts the location manager
            // instead of user tracking.
            if ((user != null) && user.isSelf()) {
                briroto.addListener(listener);
                _trackListeners.put(id, listener);
                briroto.getLocationManager().startLocation();
                return true;
            }
            if (user != null) {
                // Another user can be tracked only while it has an active ticket to attach the
                // listener to.
                GTicket ticket = user.getActive();
                if (ticket != null) {
                    ticket.addListener(listener);
                    ((TrackListener) listener)._ticket = ticket;
                    _trackListeners.put(id, listener);
                    userManager.startTracking(user);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks id before code, the reverse of startTracking, and falls back to code when no listener
     * is stored under a known id.
     */
    private static boolean stopTracking(GBriroto briroto, GUserManager userManager, String id, String code) {
        // stop only the case we're tracking
        if (id != null) {
            GUser user = userManager.findUserByUserId(id);
            if (user == null) {
                return false;
            }
            GEventListener listener = _trackListeners.get(id);
            if (user.isSelf() && (listener != null)) {
                briroto.removeListener(listener);
                _trackListeners.remove(id);
                briroto.getLocationManager().stopLocation(false);
                return true;
            }
            if (listener != null) {
                GTicket ticket = ((TrackListener) listener)._ticket;
                // The listener is removed from the ticket it was added to at start.
                ticket.removeListener(listener);
                _trackListeners.remove(id);
                userManager.stopTracking(user);
                return true;
            }
        }
        // stop only the case we're tracking
        if (code != null) {
            GTicket ticket = userManager.findTicketByInviteCode(code);
            if (ticket == null) {
                return false;
            }
            GUser user = ticket.getUser();
            GEventListener listener = _trackListeners.get(code);
            if (listener != null) {
                ticket.removeListener(listener);
                _trackListeners.remove(code);
                userManager.stopTracking(user);
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return Helpers.staticString("get_location_updates");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) {
        // Parameters are positional: command, code, id; code and id are sent only when they are
        // non-empty.
        GPrimitive command = (GPrimitive) parameters.at(0);
        GPrimitive code = (GPrimitive) parameters.at(1);
        GPrimitive id = (GPrimitive) parameters.at(2);

        // RPC pattern: Methods send the rpc 'call': CALL->RESPONSE.

        // build the rpc call packet
        GPrimitive call = RpcMessages.createMessage(getName());

        // locate/create the arguments object.
        GPrimitive arguments = CoreFactory.createPrimitive(2);

        // put the command
        arguments.put(Helpers.staticString("command"), command);

        if (code != null && !Helpers.isEmpty(code.getString())) {
            arguments.put(Helpers.staticString("code"), code);
        }
        if (id != null && !Helpers.isEmpty(id.getString())) {
            arguments.put(Helpers.staticString("id"), id);
        }

        // put the arguments into the call packet
        call.put(Helpers.staticString("arguments"), arguments);

        // send the call packet
        gateway.sendData(connection, call);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive parameters, GArray<Object> payload) {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(payload);
        GUserManagerPrivate userManager = briroto.getUserManagerPrivate();

        // RPC pattern: Methods send the rpc 'call': CALL->RESPONSE.

        // get the arguments
        GPrimitive arguments = parameters.get(Helpers.staticString("arguments"));

        if (arguments == null) {
            return;
        }

        String code = arguments.getString(Helpers.staticString("code"));
        String id = arguments.getString(Helpers.staticString("id"));

        String command = arguments.getString(Helpers.staticString("command"));
        // Commands other than "register" and "unregister" are ignored, as is a call with no
        // command.
        if (command != null) {
            if (Helpers.safeEquals(command, Helpers.staticString("register"))) {
                // The map is created here, so an "unregister" that arrives before any "register"
                // does nothing.
                if (_trackListeners == null) {
                    _trackListeners = new GHashtable<String, GEventListener>();
                }
                if (startTracking(briroto, userManager, id, code, new TrackListener(gateway, connection, briroto, id, code))) {
                    // Briroto is set active on every successful start and inactive on every
                    // successful stop; it counts these calls, so it stays active while another
                    // tracker runs.
                    briroto.setActive(true);
                }
            }
            else if (Helpers.safeEquals(command, Helpers.staticString("unregister"))) {
                if (_trackListeners != null) {
                    if (stopTracking(briroto, userManager, id, code)) {
                        briroto.setActive(false);
                    }
                }
            }
        }
    }

    /**
     * Forwards ticket updates and batched own-location fixes for one registration to its
     * connection.
     */
    private static class TrackListener implements GEventListener {
        private GMessageGateway _gateway;
        private GConnection _connection;
        private GBrirotoPrivate _briroto;
        private String _userId;
        private String _code;
        private GTicket _ticket;
        private GLinkedList<GLocation> _selfLocationQueue;
        private boolean _firstSend;
        public TrackListener(GMessageGateway gateway, GConnection connection, GBrirotoPrivate briroto, String id, String code) {
            _connection = connection;
            _gateway = gateway;
            _briroto = briroto;
            _userId = id;
            _code = code;
            _firstSend = true;
            _selfLocationQueue = new GLinkedList<GLocation>();
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int events, int type0, Object object) {
            if (events == 4) {
                // For event group 4, bit 0x80 sends the ticket and bit 0x40 refreshes the client's
                // user list; both may fire for the same event.
                if ( 0 != (type0 & 0x80) ) {
                    send((GTicket) object);
                }

                // the ticket changed, tell the client to refresh its list of users
                if (0 != (type0 & 0x40)) {
                    updateUsers();
                }
            }

            if (events == 1) {
                // Own-location event: one location is queued per event, the track's newest point
                // or, on an empty track, the user's location.
                if ( 0 != (type0 & 0x100))
                {
                    // get our own user and active ticket
                    GUser user = briroto.getUserManager().getSelf();
                    // Assumes the self user has an active ticket while tracking; a null one would
                    // fail here.
                    GTicket ticket = user.getActive();

                    if( 0 == ticket.getTrack().length() )
                    {
                        _selfLocationQueue.addLast(user.getLocation());
                    }
                    else
                    {
                        // the active ticket's latest track location
                        _selfLocationQueue.addLast( ticket.getTrack().getLocations().getLast() );
                    }

                    // we send every 5 at least or the first update
                    if(_selfLocationQueue.length()  >= QUEUE_SEND_THRESHOLD || _firstSend) {
                        _firstSend = false;
                        // set the location queue into the ticket's track
                        GTrackPrivate tpriv = (GTrackPrivate)ticket.getTrack();
                        tpriv.setNewLocations(_selfLocationQueue);

                        // send the ticket's location to the client
                        send(ticket);
                        // Cleared only after setNewLocations and send, so the queue contents must
                        // have been consumed by then.
                        _selfLocationQueue.clear();
                    }
                }
            }
        }

        private void send(GTicket ticket) {
            // The code and user id are echoed back so the client can match the update to its
            // registration.
            GArray<Object> location = RpcMessages.packParameters(_briroto, ticket, _code, _userId);

            // send the location update
            _connection.getProtocol().call(_gateway,
                          _connection,
                          Helpers.staticString("location_update"),
                          location);
        }

        private void updateUsers() {
            // pack the standalone user list request into the rpc method
            // call the method
            GPrimitive listKey = CoreFactory.createPrimitive( Helpers.staticString("standalone") );
            GPrimitive bWithInvites = CoreFactory.createPrimitive(true);
            // Asks MethodUsersList for the "standalone" list with invites included.
            GArray<Object> parameters = RpcMessages.packParameters(_briroto, listKey, bWithInvites);
            MethodUsersList protocol = new MethodUsersList();
            protocol.call(_gateway, _connection, parameters);
        }

        private static final int QUEUE_SEND_THRESHOLD = 5;
    }
}
