package com.briroto.android.briroto.automode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.briroto.ipc.IpcProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Sits between the car app and the phone app's IPC service: passes every message on and keeps the
 * RPC messages (JSON) the car app sent, in order.
 */
final class PhoneAppTap
{
    private final List<String> _sent = new ArrayList<String>();

    /**
     * Makes the car app's bind reach the tap instead of the phone app's service; call before the
     * activity starts.
     */
    static PhoneAppTap install(IpcProvider phoneApp)
    {
        PhoneAppTap tap = new PhoneAppTap();
        // The phone app's own binder: everything the tap gets is handed on to it.
        Messenger target = new Messenger(phoneApp.onBind(new Intent(IpcProvider.ACTION)));
        PhoneAppHost.install(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                // Only what-3 messages carry RPC JSON under "message". The rest are passed on
                // without being recorded.
                if (3 == msg.what)
                {
                    tap._sent.add(msg.getData().getString("message"));
                }
                try
                {
                    // The Looper recycles msg once handleMessage returns, so a copy is sent. The
                    // copy keeps replyTo, so the phone app answers the car app directly and
                    // replies never pass the tap.
                    target.send(Message.obtain(msg));
                }
                catch (RemoteException e)
                {
                    throw new AssertionError(e);
                }
            }
        }).getBinder());
        return tap;
    }

    /**
     * The messages sent so far whose method is the given one.
     */
    List<String> sent(String method)
    {
        List<String> found = new ArrayList<String>();
        for (String message : _sent)
        {
            if (message.contains("\"method\":\"" + method + "\""))
            {
                found.add(message);
            }
        }
        return found;
    }
}
