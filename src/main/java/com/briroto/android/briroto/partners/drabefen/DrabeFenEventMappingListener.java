/*
 * Binder stub whose event-configuration and event-mapping callbacks do nothing; an instance is
 * passed in when the event-mapping manager is requested.
 */
package com.briroto.android.briroto.partners.drabefen;

import android.os.Bundle;
import android.os.RemoteException;

import com.drabefen.android.commonapi.IEventMappingListener;

public class DrabeFenEventMappingListener extends IEventMappingListener.Stub
{
    @Override
    public void onEventConfigurationChanged(Bundle bundle) throws RemoteException
    {
    }

    @Override
    public void onEventMappingChanged(Bundle bundle) throws RemoteException
    {
    }
}
