/*
 * Receives the remote service's connection callbacks on the binder and reports each change to the
 * application through Auto.get().spreadEvent, while audio connection changes are ignored. The
 * session and remote display callbacks raise the same event, so a receiver cannot tell which one
 * fired.
 */
package com.briroto.android.briroto.partners.drabefen;

import android.os.Bundle;
import android.os.RemoteException;

import com.briroto.android.briroto.Auto;
import com.drabefen.android.commonapi.IConnectionListener;

/**
 * Forwards DrabeFen session and remote display changes as DRABEFEN_CONNECTION_CHANGED events
 * with a Boolean state.
 */
public class DrabeFenConnectionListener extends IConnectionListener.Stub
{
    @Override
    public void onAudioConnectionsChanged(Bundle audioConnections) throws RemoteException
    {
    }

    @Override
    public void onDrabeFenSessionChanged(boolean sessionEstablished) throws RemoteException
    {
        if (sessionEstablished)
        {
            Auto.get().spreadEvent(MLE.DRABEFEN_LISTENER, MLE.DRABEFEN_CONNECTION_CHANGED, Boolean.TRUE);
        }
        else
        {
            Auto.get().spreadEvent(MLE.DRABEFEN_LISTENER, MLE.DRABEFEN_CONNECTION_CHANGED, Boolean.FALSE);
        }

    }

    @Override
    public void onRemoteDisplayConnectionChanged(int clientID) throws RemoteException
    {
        // A client id of 0 counts as disconnected, and any other value, negative ones included,
        // counts as connected.
        if (clientID == 0)
        {
            Auto.get().spreadEvent(MLE.DRABEFEN_LISTENER, MLE.DRABEFEN_CONNECTION_CHANGED, Boolean.FALSE);
        }
        else
        {
            Auto.get().spreadEvent(MLE.DRABEFEN_LISTENER, MLE.DRABEFEN_CONNECTION_CHANGED, Boolean.TRUE);
        }
    }
}
