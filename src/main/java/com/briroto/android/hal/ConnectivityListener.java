/*
 * Listens for the system connectivity broadcast and, when the device goes from disconnected to
 * connected, asks the running SDK instance to post its pending data. start stores the context and
 * instance, seeds the last known state and registers. stop unregisters once and drops the
 * instance, so later broadcasts do nothing. onReceive compares the new state with the stored one
 * and acts only when the connection comes back.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Posts pending data as soon as the device gets a connection back.
 */
class ConnectivityListener extends BroadcastReceiver
{
    @SuppressWarnings("deprecation")
    public void start(Context context, GBrirotoPrivate briroto)
    {
        this.context = context;
        this.briroto = briroto;
        // Seeding the state before registering means a first broadcast that reports an existing
        // connection does not count as a restore.
        this.connected = ConnectivityChecker.isConnected(context);
        try
        {
            registerSystemReceiver(context, this, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            // Set only after registration succeeds, so stop never unregisters a receiver that was
            // never registered.
            registered = true;
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
    }

    public void stop()
    {
        if (registered)
        {
            registered = false;
            try
            {
                // unregisterReceiver throws IllegalArgumentException for a receiver it does not
                // know; any error here is ignored.
                context.unregisterReceiver(this);
            }
            catch (Throwable t)
            {
            }
        }
        briroto = null;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean now = ConnectivityChecker.isConnected(context);
        boolean was = connected;
        // The state is updated before the early return, so every broadcast keeps it current, even
        // after stop.
        connected = now;

        // Copied to a local so the check and the calls below use one reference even if stop clears
        // the field meanwhile.
        GBrirotoPrivate briroto = this.briroto;
        // Example: was false and now true goes on. Was true and now true, or now false, returns.
        if ((null == briroto) || !now || was)
        {
            return;
        }

        Debug.log(1, "[ConnectivityListener] Connection restored");
        // Posting is skipped while the instance has not started.
        if (briroto.isStarted())
        {
            briroto.getServerPost().doPost();
        }
    }

    /**
     * Registers for a system broadcast; on Android 13 and later the receiver is not exported, which
     * still lets system broadcasts in.
     */
    static void registerSystemReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter)
    {
        if (android.os.Build.VERSION.SDK_INT >= 33)
        {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(receiver, filter);
        }
    }

    private Context context;
    private GBrirotoPrivate briroto;
    private boolean connected;
    private boolean registered;
}
