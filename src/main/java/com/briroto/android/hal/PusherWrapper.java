/*
 * Wraps one Pusher connection so callers can connect, subscribe to rooms and get decoded chat
 * messages back. Every public method is synchronized on this object, which guards _pusher.
 * connect() must come before subscribe(), because subscribe() and unsubscribe() do nothing while
 * _pusher is null. Events arrive on the Pusher client's own thread in messageEvent(). That method
 * decodes the message there and then posts the listener call to the stored handler.
 */
package com.briroto.android.hal;

import com.briroto.android.api.GChatMessage;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.lib.json.JsonSerializer;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

/**
 * GPusherWrapper over the Pusher Java client. Each chat room is a channel named by its room id;
 * a posted message arrives as a "message" event whose data is the message JSON. Messages are
 * handed to the listener on the handler of the thread that called connect().
 *
 * The service host comes from the cluster unless the system property "briroto.pusher.host"
 * ("host" or "host:port") points it elsewhere, e.g. at a local stand-in; "briroto.pusher.tls"
 * ("true"/"false", default false with an explicit host) chooses wss or ws there.
 */
class PusherWrapper implements GPusherWrapper
{
    public static final String HOST_PROPERTY = "briroto.pusher.host";
    public static final String TLS_PROPERTY = "briroto.pusher.tls";
    public static final String EVENT_MESSAGE = "message";

    @Override
    public synchronized void connect(String appKey, String cluster, GPusherListener listener)
    {
        _listener = listener;
        // The client and handler are built only on the first connect after creation or
        // disconnect(). A later connect() keeps the existing client, and thus its app key and host
        // settings, and only swaps the listener.
        if (null == _pusher)
        {
            _handler = HalFactory.createHandler();
            _pusher = new Pusher(appKey, createOptions(cluster));
        }
        _pusher.connect(new ConnectionEventListener()
        {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change)
            {
                Debug.log(1, "[PusherWrapper] " + change.getPreviousState() + " -> " + change.getCurrentState());
            }

            @Override
            public void onError(String message, String code, Exception e)
            {
                Debug.log(4, "[PusherWrapper] Error " + code + ": " + message);
            }
        }, ConnectionState.ALL);
    }

    @Override
    public synchronized void disconnect()
    {
        if (null != _pusher)
        {
            _pusher.disconnect();
            // Dropping the client means the next connect() builds a new one; any channel
            // subscriptions are not carried over. _handler is not cleared here, and a null
            // _listener makes late messages be ignored.
            _pusher = null;
        }
        _listener = null;
    }

    @Override
    public synchronized boolean isConnected()
    {
        return (null != _pusher) && (ConnectionState.CONNECTED == _pusher.getConnection().getState());
    }

    @Override
    public synchronized void subscribe(String channel)
    {
        // The existing-channel check keeps a second subscribe to the same room from binding a
        // second listener, which would deliver each message twice.
        if ((null == _pusher) || Helpers.isEmpty(channel) || (null != _pusher.getChannel(channel)))
        {
            return;
        }
        try
        {
            Channel subscribed = _pusher.subscribe(channel);
            subscribed.bind(EVENT_MESSAGE, new SubscriptionEventListener()
            {
                @Override
                public void onEvent(PusherEvent event)
                {
                    messageEvent(event);
                }
            });
        }
        catch (Exception e)
        {
            Debug.ex(e, false);
        }
    }

    @Override
    public synchronized void unsubscribe(String channel)
    {
        if ((null == _pusher) || Helpers.isEmpty(channel) || (null == _pusher.getChannel(channel)))
        {
            return;
        }
        try
        {
            _pusher.unsubscribe(channel);
        }
        catch (Exception e)
        {
            Debug.ex(e, false);
        }
    }

    private static PusherOptions createOptions(String cluster)
    {
        PusherOptions options = new PusherOptions();
        String host = System.getProperty(HOST_PROPERTY);
        // With no override the cluster picks the host, and TLS is always on.
        if (Helpers.isEmpty(host))
        {
            options.setCluster(cluster);
            options.setUseTLS(true);
            return options;
        }

        boolean tls = Boolean.parseBoolean(System.getProperty(TLS_PROPERTY, "false"));
        int colon = host.lastIndexOf(':');
        int port = tls ? 443 : 80;
        if (colon > 0)
        {
            try
            {
                // The host is trimmed only after the port parses. So "myhost:abc" stays whole as
                // the host, and the default port is used.
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            }
            catch (NumberFormatException e)
            {
            }
        }
        options.setHost(host);
        options.setUseTLS(tls);
        if (tls)
        {
            options.setWssPort(port);
        }
        else
        {
            options.setWsPort(port);
        }
        return options;
    }

    /**
     * Runs on the Pusher event thread: decodes the message and passes it on on the handler.
     */
    private void messageEvent(PusherEvent event)
    {
        final String roomId = event.getChannelName();
        // Data that does not yield a primitive, or an event without a channel name, is dropped
        // without notifying anyone.
        GPrimitive data = JsonSerializer.toPrimitive(event.getData());
        if (Helpers.isEmpty(roomId) || (null == data))
        {
            return;
        }
        final GChatMessage message = LibFactory.createChatMessage();
        message.decode(data);

        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                // The listener is read when the task runs, not when it is posted. A disconnect()
                // between the two therefore suppresses the callback.
                GPusherListener listener = _listener;
                if (null != listener)
                {
                    listener.messageReceived(roomId, message);
                }
            }
        };
        GHandler handler = _handler;
        if (null != handler)
        {
            handler.post(task);
        }
        else
        {
            task.run();
        }
    }

    private Pusher _pusher;
    /**
     * _handler and _listener are read by the event thread outside the lock, so they are volatile.
     * _pusher is touched only inside synchronized methods.
     */
    private volatile GHandler _handler;
    private volatile GPusherListener _listener;
}
