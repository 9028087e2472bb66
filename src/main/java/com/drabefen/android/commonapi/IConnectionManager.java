/*
 * Lets one process ask another over Binder whether a session is established and tell it to
 * unregister. Stub.asInterface turns an IBinder into this interface, giving the Stub itself in the
 * same process and a ConnectionManagerProxy otherwise. The proxy writes the interface token into a
 * Parcel and calls transact with a method code; the receiving Stub's onTransact checks the token,
 * runs the concrete method and writes the reply. When the remote side does not handle a code, the
 * proxy hands the call to a process-wide fallback installed once through setDefaultImpl.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnectionManager extends IInterface {

    boolean isDrabeFenSessionEstablished() throws RemoteException;

    void unregister() throws RemoteException;

    abstract class Stub extends Binder implements IConnectionManager {

        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it, so calls within the same process skip parceling.
            attachInterface(this, "com.drabefen.android.commonapi.IConnectionManager");
        }

        public static IConnectionManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("com.drabefen.android.commonapi.IConnectionManager");
            // A binder from another process yields null here and gets a proxy; a local object
            // registered under this descriptor but not of this type gets one too.
            if (iin == null || !(iin instanceof IConnectionManager)) {
                return new ConnectionManagerProxy(iBinder);
            }
            return (IConnectionManager) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Transaction codes: 1 is isDrabeFenSessionEstablished, 2 is unregister. Codes must match the proxy's.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = "com.drabefen.android.commonapi.IConnectionManager";
            switch (i) {
                case 1: {
                    // Throws a SecurityException when the token the caller wrote names another
                    // interface, so the proxy must write this descriptor first.
                    parcel.enforceInterface(str);
                    boolean _result = isDrabeFenSessionEstablished();
                    parcel2.writeNoException();
                    // The reply holds the no-exception header, then the boolean as 1 or 0, the
                    // order in which the proxy reads it back.
                    parcel2.writeInt(_result ? 1 : 0);
                    return true;
                }
                case 2: {
                    parcel.enforceInterface(str);
                    unregister();
                    parcel2.writeNoException();
                    return true;
                }
                case 1598968902:
                    parcel2.writeString(str);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class ConnectionManagerProxy implements IConnectionManager {

            public static IConnectionManager defaultImpl;
            private IBinder remote;

            ConnectionManagerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean isDrabeFenSessionEstablished() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.IConnectionManager");
                    // transact returns false when the remote side does not handle code 1; only
                    // then is the fallback used, and a RemoteException from transact skips it.
                    if (!this.remote.transact(1, _data, _reply, 0)) {
                        IConnectionManager impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            return impl.isDrabeFenSessionEstablished();
                        }
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    // Recycling in finally returns both parcels to the pool on every exit,
                    // including the fallback return and a thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregister() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.IConnectionManager");
                    if (!this.remote.transact(2, _data, _reply, 0)) {
                        IConnectionManager impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            impl.unregister();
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

        public static boolean setDefaultImpl(IConnectionManager impl) {
            // Only the first non-null implementation is kept; later calls return false and leave
            // it in place.
            if (ConnectionManagerProxy.defaultImpl != null || impl == null) {
                return false;
            }
            ConnectionManagerProxy.defaultImpl = impl;
            return true;
        }

        public static IConnectionManager getDefaultImpl() {
            return ConnectionManagerProxy.defaultImpl;
        }
    }

    class Default implements IConnectionManager {
        public boolean isDrabeFenSessionEstablished() throws RemoteException {
            return false;
        }

        public void unregister() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
