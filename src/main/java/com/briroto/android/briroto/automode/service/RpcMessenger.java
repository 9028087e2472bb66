/*
 * Bridges an RPC consumer and a remote provider service over Android Messenger IPC. start binds to
 * the provider. On connection the code stores its messenger, sends a register message carrying the
 * reply messenger, and reports an "auto" connection to the consumer. Outgoing data goes out as
 * code 3 with a JSON string under "message". Replies arrive in IncomingHandler, which hands that
 * string back to the consumer. stop sends code 2 and then unbinds.
 */
package com.briroto.android.briroto.automode.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;
import com.briroto.android.rpc.GConnection;
import com.briroto.android.rpc.GMessageGateway;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.RpcFactory;

public class RpcMessenger extends Service implements GMessageGateway {

    public static final String PROVIDER_SERVICE = "com.briroto.android.briroto.ipc.IpcProvider";
    private static RpcMessenger instance;
    private boolean bound;
    private Context context;
    private GRpcComponent consumer;
    private Messenger serviceMessenger = null;
    /**
     * Passed as replyTo in register and disconnect messages so the provider's replies reach
     * IncomingHandler; onBind also returns its binder.
     */
    private final Messenger replyMessenger = new Messenger(new IncomingHandler());
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            serviceMessenger = new Messenger(service);
            bound = true;
            // Must come after bound is set, because sendRegister returns early while bound is
            // false.
            sendRegister();
            if (consumer != null) {
                // The name "auto" must match the getConnection("auto") lookups used for incoming
                // data and for stop.
                GConnection connection = RpcFactory.createConnection("auto", 200L);
                connection.setBrand("auto");
                consumer.connected(connection);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
            bound = false;
        }
    };


    /**
     * Attaching this as gateway routes the consumer's outgoing traffic to the sendData methods
     * here.
     */
    public RpcMessenger()
    {
        consumer = RpcFactory.createConsumer();
        consumer.attachGateway(this);
        consumer.start(null);
    }

    /**
     * Code 1 registers replyMessenger with the provider; a RemoteException is only logged.
     */
    private void sendRegister()
    {
        if (!bound)
            return;

        Message msg = Message.obtain(null, 1);
        msg.replyTo = replyMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e("RpcMessenger", String.valueOf(e.getMessage()), e);
        }
    }


    public static RpcMessenger instance()
    {
        if (instance == null)
            instance = new RpcMessenger();
        return instance;
    }


    @Override
    public void disconnect(GConnection connection) {
        try {
            if (serviceMessenger != null) {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            }
        } catch (RemoteException e) {
            // Nothing to do if the service is gone.
        }
    }

    public GRpcComponent getConsumer()
    {
        return consumer;
    }

    public boolean isBound()
    {
        return bound;
    }


    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            Bundle extras = msg.getData();
            String data = extras.getString("message");
            Log.d("RpcMessenger", data);
            consumer.dataReceived(consumer.getConnection("auto"), data);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("RpcMessenger", "RpcMessenger binding");
        return replyMessenger.getBinder();
    }

    /**
     * Serializes to JSON and forwards to the String overload; any Throwable is swallowed, so a
     * failure just means nothing is sent.
     */
    @Override
    public void sendData(GConnection connection, GPrimitive data) {
        try
        {
            sendData(connection, JsonSerializer.toString(data));
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * The context is kept because stop needs it to unbind. setPackage makes the intent explicit
     * for that package.
     */
    public void start(Context context)
    {
        this.context = context;
        Intent intent = new Intent(PROVIDER_SERVICE);
        intent.setPackage("com.briroto.android.briroto");
        this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * The disconnect message goes out before unbinding, while serviceMessenger is still usable.
     * bound is cleared here because onServiceDisconnected is not called for a deliberate unbind.
     */
    public void stop()
    {
        disconnect(consumer.getConnection("auto"));

        context.unbindService(serviceConnection);
        bound = false;
    }


    /**
     * Silently drops data while unbound; otherwise wraps it in a Bundle under "message" and sends
     * it with code 3.
     */
    @Override
    public void sendData(GConnection connection, String data) {
        if (!bound)
            return;

        Bundle extras = new Bundle();
        extras.putString("message", data);

        Message msg = Message.obtain(null, 3);
        msg.setData(extras);

        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e("RpcMessenger", e.getMessage() );
        }
    }
    

}
