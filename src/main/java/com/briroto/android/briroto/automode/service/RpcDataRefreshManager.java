/*
 * Schedules one-shot RPC refresh requests on a Handler, each fired five seconds after it is
 * switched on. When active, refreshRunnable asks for recent tickets twice, once with each flag
 * pair, and clears active as it runs. Map watching does the same for the user list. Nothing
 * reposts either runnable, so each activation yields at most one request.
 */
package com.briroto.android.briroto.automode.service;

import android.os.Handler;

import com.briroto.android.rpc.RpcMethods;

public class RpcDataRefreshManager
{
    private static RpcDataRefreshManager instance;

    private Handler handler = new Handler();
    private boolean active = false;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag first lets the next setActive(true) count as a change and post
            // again; otherwise that call would hit the early return and be ignored.
            active = false;
            RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), false, true);
            RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), true, false);
        }
    };

    private Runnable usersRunnable = new Runnable() {
        @Override
        public void run() {
            RpcMethods.getUsers(RpcMessenger.instance().getConsumer());
        }
    };


    private RpcDataRefreshManager()
    {
    }

    public static RpcDataRefreshManager instance()
    {
        if (instance == null)
            instance = new RpcDataRefreshManager();
        return instance;
    }

    public void setActive(boolean indicator)
    {
        // Repeating the current value is a no-op, so two setActive(true) calls in a row never
        // queue two refreshes.
        if (indicator == active)
            return;

        active = indicator;
        if (active)
            handler.postDelayed(refreshRunnable, 5 * 1000L);
        else
            handler.removeCallbacks(refreshRunnable);
    }

    public void setWatchingMap(boolean indicator)
    {
        // Unlike setActive there is no state guard, so each true call posts another copy of
        // usersRunnable.
        if (indicator)
            handler.postDelayed(usersRunnable, 5 * 1000L);
        else
            handler.removeCallbacks(usersRunnable);
    }

}
