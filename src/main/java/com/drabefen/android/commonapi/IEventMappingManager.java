/*
 * Exposes a single unregister call across processes over Binder. Stub.asInterface returns the
 * local Stub in the same process and an EventMappingManagerProxy elsewhere; the proxy sends code 1
 * with the interface token, and the Stub's onTransact checks the token and calls unregister on the
 * subclass. A process-wide fallback, set once through setDefaultImpl, takes the call when the
 * remote side does not handle code 1, and Default does nothing.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEventMappingManager extends IInterface {

    void unregister() throws RemoteException;

    abstract class Stub extends Binder implements IEventMappingManager {

        public Stub() {
            attachInterface(this, "com.drabefen.android.commonapi.IEventMappingManager");
        }

        public static IEventMappingManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("com.drabefen.android.commonapi.IEventMappingManager");
            // Anything other than a local IEventMappingManager is wrapped in a proxy.
            if (iin == null || !(iin instanceof IEventMappingManager)) {
                return new EventMappingManagerProxy(iBinder);
            }
            return (IEventMappingManager) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Transaction codes: 1 is unregister. Codes must match the proxy's.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = "com.drabefen.android.commonapi.IEventMappingManager";
            switch (i) {
                case 1: {
                    // Throws a SecurityException when the caller's token names another interface.
                    parcel.enforceInterface(str);
                    unregister();
                    // unregister returns nothing, so the reply holds only the no-exception header
                    // that the proxy's readException checks.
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

        private static class EventMappingManagerProxy implements IEventMappingManager {

            public static IEventMappingManager defaultImpl;
            private IBinder remote;

            EventMappingManagerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void unregister() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.IEventMappingManager");
                    // The fallback runs only when transact reports the code unhandled; a
                    // RemoteException from transact propagates instead.
                    if (!this.remote.transact(1, _data, _reply, 0)) {
                        IEventMappingManager impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            impl.unregister();
                            return;
                        }
                    }
                    // Rethrows any exception recorded in the reply header.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool on every exit, including the fallback
                    // return.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(IEventMappingManager impl) {
            // Only the first non-null implementation is kept; later calls return false and change
            // nothing.
            if (EventMappingManagerProxy.defaultImpl != null || impl == null) {
                return false;
            }
            EventMappingManagerProxy.defaultImpl = impl;
            return true;
        }

        public static IEventMappingManager getDefaultImpl() {
            return EventMappingManagerProxy.defaultImpl;
        }
    }

    class Default implements IEventMappingManager {
        public void unregister() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
