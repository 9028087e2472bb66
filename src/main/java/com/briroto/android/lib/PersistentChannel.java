package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.hal.Helpers;
import com.briroto.android.ws.GWebSocket;
import com.briroto.android.ws.GWebSocketListener;
import com.briroto.android.ws.WebSocketFactory;

/**
 * WebSocket wrapper that reconnects with back-off after each disconnect or failure until close()
 * is called.
 */
public class PersistentChannel implements GWebSocket
{
    //========================================
    // GWebSocket interface
    //========================================
    public void open(String url, GWebSocketListener listener)
    {
        // not thread or process safe, make sure we haven't started yet
        if (started)
        {
            // A channel opens only once. After close(), open() still does nothing, because started
            // stays true.
            return;
        }

        // mark as opened and remember the connection parameters
        opened = true;
        started = true;
        this.url = url;
        this.listener = listener;

        // create the socket and attempt to connect
        connect();
    }

    public void setStateHandler(GHandler stateHandler)
    {
        // This reaches the socket directly and throws when no socket exists, such as before open()
        // or while a retry is waiting.
        this.stateHandler = stateHandler;
        socket.setStateHandler(stateHandler);
    }

    public void setDataHandler(GHandler dataHandler)
    {
        this.dataHandler = dataHandler;
        socket.setDataHandler(dataHandler);
    }

    public void validateUtf8(boolean flag)
    {
        // The setting is applied to each socket created in connect(). Changing it after open()
        // affects only reconnects.
        utf8Validated = flag;
    }

    public void close()
    {
        // not thread safe, see if this has already happened
        if (!opened)
        {
            // already closed
            return;
        }

        // mark as closed
        opened = false;

        // close the socket if it's open
        if (null != socket)
        {
            socket.close();
            socket = null;
        }

        // check for retry timer, cancel it if it was running
        if (null != retryTimer)
        {
            // Cancels a pending reconnect so that connect() is not run after close.
            handler.cancel(retryTimer);
            retryTimer = null;
        }

        // Clearing listener is what makes the inner callbacks ignore late events from the old
        // socket.
        listener = null;
    }

    public void send(String str)
    {
        if (null != socket)
        {
            socket.send(str);
        }
    }

    public void send(byte[] data)
    {
        if (null != socket)
        {
            socket.send(data);
        }
    }


    //========================================
    // Implementation
    //========================================
    /**
     * Initializes a new instance of a PersistentChannel object.
     * @param handler Handler used to schedule retry attempts.
     * @return  Newly instantiated PersistentChannel object.
     */
    public PersistentChannel(GHandler handler)
    {
        this.handler = handler;
        this.backOff = new BackOffPolicyImpl();
    }

    /**
     * Internal WebSocketListener for proxying callbacks.
     */
    private static class ChannelListener implements GWebSocketListener
    {
        public ChannelListener(PersistentChannel channel)
        {
            this.channel = channel;
        }

        public void connected(GWebSocket socket)
        {
            // make sure we're not closed in some weird timing scenario
            if (channel.listener == null)
            {
                return;
            }

            // now connected
            channel.connected = true;

            // reset backoff state
            channel.backOff.reset();

            // notify
            channel.listener.connected(channel);
        }

        public void disconnected(GWebSocket socket)
        {
            // make sure if hasn't been closed yet
            if (channel.listener == null)
            {
                return;
            }

            // if there is a retry timer, let it expire normally
            if (channel.retryTimer != null)
            {
                // A reconnect is already pending, so the disconnect is not reported twice and a
                // second timer is not scheduled.
                return;
            }

            // not connected
            channel.connected = false;

            // set to retry connection
            channel.scheduleRetry();
        }

        public void failed(GWebSocket socket, int errorCode)
        {
            // treat a failure as a disconnect so a retry is scheduled
            disconnected(socket);
        }

        public void messageReceived(GWebSocket socket, String data)
        {
            // notify
            if (channel.listener != null)
            {
                channel.listener.messageReceived(channel, data);
            }
        }

        public void messageReceived(GWebSocket socket, byte[] data)
        {
            // notify
            if (channel.listener != null)
            {
                channel.listener.messageReceived(channel, data);
            }
        }

        private PersistentChannel channel;
    }

    /**
     * Internal Runnable for re-trying.
     */
    private static class RetryTimer implements Runnable
    {
        public RetryTimer(PersistentChannel channel)
        {
            this.channel = channel;
        }

        public void run()
        {
            Debug.log(3, "PersistedChannel.RetryTimer.run");
            channel.performRetry();
        }

        private PersistentChannel channel;
    }

    private void connect()
    {
        // A new socket is made on every attempt. The previous one was dropped in scheduleRetry()
        // or close().
        socket = WebSocketFactory.createWebSocket();

        // apply the UTF-8 validation setting
        socket.validateUtf8(utf8Validated);

        // apply the handlers set on the channel
        if (null != stateHandler)
        {
            socket.setStateHandler(stateHandler);
        }
        if (null != dataHandler)
        {
            socket.setDataHandler(dataHandler);
        }

        socket.open(url, new ChannelListener(Helpers.wrapThis(this)));
    }

    protected void scheduleRetry()
    {
        // clear the socket
        socket = null;
        // The outer listener hears about every lost connection before the retry is queued.
        listener.disconnected(Helpers.wrapThis(this));

        // setup a retry task
        retryTimer = new RetryTimer(Helpers.wrapThis(this));

        // reconnect using exponential back-off policy
        handler.postDelayed(retryTimer, backOff.getNextBackOffMillis());
    }

    /**
     * Execute a retry.
     */
    public void performRetry()
    {
        // clear the retry timer
        retryTimer = null;

        // actually connect
        connect();
    }

    //========================================
    // Data members
    //========================================
    private BackOffPolicyImpl backOff;
    private GHandler handler;
    private GWebSocketListener listener;
    private boolean opened = false;
    private boolean started = false;
    private String url;
    private GWebSocket socket;
    protected boolean connected;
    private RetryTimer retryTimer;
    private boolean utf8Validated = false;
    private GHandler stateHandler;
    private GHandler dataHandler;
}
