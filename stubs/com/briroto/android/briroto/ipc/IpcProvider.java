// Stand-in for the phone app's IPC service (package com.briroto.android.briroto), which the car-mode app binds.
package com.briroto.android.briroto.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.rpc.GConnection;
import com.briroto.android.rpc.GMessageGateway;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.RpcConstants;
import com.briroto.android.rpc.RpcFactory;
import com.briroto.android.rpc.RpcMessages;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * The phone app's Messenger service: what 1 registers the client's replyTo, 2 drops it, 3 carries
 * one JSON RPC message in the Bundle key "message". Messages go to the SDK's RpcProvider over the
 * phone app's own GBriroto; the provider's answers go back to the registered client, and the
 * requests it passes on to the app (favourites) are answered from that GBriroto, as is a ticket
 * invite the car accepts (viewed). The bind intent carries the SDK server's base URL and api key
 * as extras.
 */
public class IpcProvider extends Service implements GMessageGateway
{
    public static final String ACTION = "com.briroto.android.briroto.ipc.IpcProvider";
    public static final String EXTRA_BASE_URL = "baseUrl";
    public static final String EXTRA_API_KEY = "apiKey";

    private final Messenger _messenger = new Messenger(new IncomingHandler());
    private GBriroto _briroto;
    private GRpcComponent _provider;
    private GConnection _connection;
    private Messenger _client;
    private int _clients;

    @Override
    public IBinder onBind(Intent intent)
    {
        if (null == _provider)
        {
            _briroto = BrirotoFactory.createBriroto(this, intent.getStringExtra(EXTRA_BASE_URL),
                    intent.getStringExtra(EXTRA_API_KEY));
            _briroto.start();
            _provider = RpcFactory.createProvider();
            _provider.attachGateway(this);
            _provider.start(_briroto);
            _provider.addListener(new Requests());
        }
        return _messenger.getBinder();
    }

    @Override
    public void onDestroy()
    {
        if (null != _provider)
        {
            _provider.stop();
            _briroto.stop();
        }
        super.onDestroy();
    }

    /**
     * The phone app's GBriroto, the one the provider answers from.
     */
    public GBriroto getBriroto()
    {
        return _briroto;
    }

    /**
     * What the phone app answers itself when the provider passes a request on (type 3 events).
     */
    private class Requests implements GEventListener
    {
        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
        {
            if (3 == type && 0 != (code & 32))
            {
                _provider.invoke((GConnection)extra, "favorites_list", RpcMessages.packParameters(_briroto));
            }
            else if (3 == type && 0 != (code & 2) && ((GPrimitive)extra).getBool("accepted"))
            {
                // The car accepted a ticket invite: the phone app views it.
                _briroto.decodeInvite(((GPrimitive)extra).getString("code"), 0);
            }
        }
    }

    private class IncomingHandler extends Handler
    {
        IncomingHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case RpcConstants.IPC_REGISTER_CLIENT:
                    // One client at a time: a new registration replaces the previous one.
                    if (null != _connection)
                    {
                        _provider.disconnected(_connection);
                    }
                    _client = msg.replyTo;
                    _connection = RpcFactory.createConnection("client" + (++_clients), 200L);
                    _provider.connected(_connection);
                    break;
                case RpcConstants.IPC_UNREGISTER_CLIENT:
                    if (null != _connection)
                    {
                        disconnect(_connection);
                    }
                    break;
                case RpcConstants.RPC_MESSAGE:
                    if (null != _connection)
                    {
                        _provider.dataReceived(_connection, msg.getData().getString("message"));
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void sendData(GConnection connection, GPrimitive data)
    {
        sendData(connection, JsonSerializer.toString(data));
    }

    @Override
    public void sendData(GConnection connection, String data)
    {
        if (connection != _connection || null == _client)
        {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("message", data);
        Message msg = Message.obtain(null, RpcConstants.RPC_MESSAGE);
        msg.setData(extras);
        try
        {
            _client.send(msg);
        }
        catch (RemoteException e)
        {
            disconnect(connection);
        }
    }

    @Override
    public void disconnect(GConnection connection)
    {
        if (connection == _connection)
        {
            _connection = null;
            _client = null;
            _provider.disconnected(connection);
        }
    }
}
