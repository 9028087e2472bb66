/*
 * Defines a Binder callback interface that carries three kinds of notice to a client: a Bundle of
 * audio connections, a session flag and an int client id. Stub unmarshals each call and dispatches
 * it to the abstract method, while the private proxy marshals it with the same code and argument
 * order. A Bundle travels behind an int presence flag and a boolean as an int, so null and false
 * survive the trip. Default ignores every call.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnectionListener extends IInterface {

    void onAudioConnectionsChanged(Bundle audioConnections) throws RemoteException;

    void onDrabeFenSessionChanged(boolean sessionEstablished) throws RemoteException;

    void onRemoteDisplayConnectionChanged(int clientID) throws RemoteException;

    abstract class Stub extends Binder implements IConnectionListener {

        public Stub() {
            attachInterface(this, "com.drabefen.android.commonapi.IConnectionListener");
        }

        /**
         * A null binder gives null and a same-process Stub is returned directly; any other binder
         * is wrapped in a proxy that sends each callback through transact.
         */
        public static IConnectionListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("com.drabefen.android.commonapi.IConnectionListener");
            if (iin == null || !(iin instanceof IConnectionListener)) {
                return new ConnectionListenerProxy(iBinder);
            }
            return (IConnectionListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Transaction codes: 1 is onAudioConnectionsChanged, 2 is onDrabeFenSessionChanged, 3 is onRemoteDisplayConnectionChanged. Codes must match the proxy's.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = "com.drabefen.android.commonapi.IConnectionListener";
            switch (i) {
                case 1: {
                    parcel.enforceInterface(str);
                    // Flag 0 means the sender passed null, so no Bundle data follows. Any other
                    // value means a Bundle was written right after the flag in the same parcel.
                    Bundle _audioConnections = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
                    onAudioConnectionsChanged(_audioConnections);
                    parcel2.writeNoException();
                    return true;
                }
                case 2: {
                    parcel.enforceInterface(str);
                    // Any nonzero int reads as true. The proxy writes only 1 or 0.
                    boolean _sessionEstablished = parcel.readInt() != 0;
                    onDrabeFenSessionChanged(_sessionEstablished);
                    parcel2.writeNoException();
                    return true;
                }
                case 3: {
                    parcel.enforceInterface(str);
                    int _clientID = parcel.readInt();
                    onRemoteDisplayConnectionChanged(_clientID);
                    parcel2.writeNoException();
                    return true;
                }
                // Replies with the descriptor string alone, without checking an interface token.
                case 1598968902:
                    parcel2.writeString(str);
                    return true;
                default:
                    // Unknown codes fall to Binder's own handling, whose false result the sending
                    // proxy sees from transact.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class ConnectionListenerProxy implements IConnectionListener {

            /**
             * This static fallback is separate from ICommonAPIService's. It is shared by all
             * proxies of this interface and set once.
             */
            public static IConnectionListener defaultImpl;
            private IBinder remote;

            ConnectionListenerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onAudioConnectionsChanged(Bundle audioConnections) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.IConnectionListener");
                    // Example: for a null Bundle only 0 is written, so the stub reads 0 and passes
                    // null. For a non-null Bundle, 1 is written, then its contents, which the stub
                    // reads back with Bundle.CREATOR.
                    if (audioConnections != null) {
                        _data.writeInt(1);
                        audioConnections.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A false result means the remote did not handle code 1. A set fallback then
                    // receives the same Bundle and the reply is left unread.
                    if (!this.remote.transact(1, _data, _reply, 0)) {
                        IConnectionListener impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            impl.onAudioConnectionsChanged(audioConnections);
                            return;
                        }
                    }
                    // Surfaces any exception the receiving side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Runs on every exit path, returning both pooled parcels.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDrabeFenSessionChanged(boolean sessionEstablished) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.IConnectionListener");
                    // Encoded as an int because the stub decodes it with a nonzero test.
                    _data.writeInt(sessionEstablished ? 1 : 0);
                    if (!this.remote.transact(2, _data, _reply, 0)) {
                        IConnectionListener impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            impl.onDrabeFenSessionChanged(sessionEstablished);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onRemoteDisplayConnectionChanged(int clientID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.IConnectionListener");
                    _data.writeInt(clientID);
                    // Code 3 must match onRemoteDisplayConnectionChanged in the stub. If the codes
                    // ever differ, calls reach the wrong method.
                    if (!this.remote.transact(3, _data, _reply, 0)) {
                        IConnectionListener impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            impl.onRemoteDisplayConnectionChanged(clientID);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Returns false without change for a null argument or once a fallback is already set, so
         * the first non-null implementation stays.
         */
        public static boolean setDefaultImpl(IConnectionListener impl) {
            if (ConnectionListenerProxy.defaultImpl != null || impl == null) {
                return false;
            }
            ConnectionListenerProxy.defaultImpl = impl;
            return true;
        }

        public static IConnectionListener getDefaultImpl() {
            return ConnectionListenerProxy.defaultImpl;
        }
    }

    class Default implements IConnectionListener {
        public void onAudioConnectionsChanged(Bundle audioConnections) throws RemoteException {
        }

        public void onDrabeFenSessionChanged(boolean sessionEstablished) throws RemoteException {
        }

        public void onRemoteDisplayConnectionChanged(int clientID) throws RemoteException {
        }

        /**
         * Returning null means a proxy writing this object as an argument sends a null binder.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
