/*
 * Defines a three-call Binder interface for fetching a display configuration bundle and a client
 * pixel format bundle and for unregistering, with both the receiving and the calling side. A call
 * on a DisplayManagerProxy writes the interface token into a Parcel and sends it under code 1, 2
 * or 3. Stub.onTransact reads that code, calls the matching abstract method on the local
 * implementation and writes the result back. Each Bundle travels behind an int flag so null
 * survives the trip. A static defaultImpl, set once through setDefaultImpl, answers calls whose
 * transact returns false.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDisplayManager extends IInterface {

    Bundle getClientPixelFormat() throws RemoteException;

    Bundle getDisplayConfiguration() throws RemoteException;

    void unregister() throws RemoteException;

    abstract class Stub extends Binder implements IDisplayManager {

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // callers in the same process get the object itself from asInterface instead of a
            // proxy.
            attachInterface(this, "com.drabefen.android.commonapi.IDisplayManager");
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a new proxy that marshals every call through the binder.
         */
        public static IDisplayManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("com.drabefen.android.commonapi.IDisplayManager");
            if (iin == null || !(iin instanceof IDisplayManager)) {
                return new DisplayManagerProxy(iBinder);
            }
            return (IDisplayManager) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 maps to getDisplayConfiguration, code 2 to getClientPixelFormat and code 3 to
         * unregister, matching the codes the proxy sends; any code not handled here goes to
         * Binder's own handling.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = "com.drabefen.android.commonapi.IDisplayManager";
            if (i == 1) {
                // Checks the token that the proxy wrote with writeInterfaceToken before the method
                // runs.
                parcel.enforceInterface(str);
                Bundle b = getDisplayConfiguration();
                // The no-exception marker must come first because the proxy calls readException
                // before reading any result.
                parcel2.writeNoException();
                if (b != null) {
                    // A flag of 1 is followed by the bundle and a flag of 0 stands for null; the
                    // proxy reads the flag and only builds a Bundle when it is nonzero.
                    parcel2.writeInt(1);
                    b.writeToParcel(parcel2, 1);
                } else {
                    parcel2.writeInt(0);
                }
                return true;
            } else if (i != 2) {
                if (i == 3) {
                    parcel.enforceInterface(str);
                    unregister();
                    parcel2.writeNoException();
                    return true;
                } else if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                } else {
                    // For this code no interface check is made and the reply is only the
                    // descriptor string, with no exception marker.
                    parcel2.writeString(str);
                    return true;
                }
            } else {
                parcel.enforceInterface(str);
                Bundle b2 = getClientPixelFormat();
                parcel2.writeNoException();
                if (b2 != null) {
                    parcel2.writeInt(1);
                    b2.writeToParcel(parcel2, 1);
                } else {
                    parcel2.writeInt(0);
                }
                return true;
            }
        }

        private static class DisplayManagerProxy implements IDisplayManager {

            /**
             * Shared by every proxy, since it is static, and read through Stub.getDefaultImpl.
             */
            public static IDisplayManager defaultImpl;
            private IBinder remote;

            DisplayManagerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public Bundle getDisplayConfiguration() throws RemoteException {
                String str = "com.drabefen.android.commonapi.IDisplayManager";
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(str);
                    // If transact returns false and a default implementation is set, the call is
                    // answered by that implementation; with none set, the reply is read as usual.
                    if (!this.remote.transact(1, _data, _reply, 0)) {
                        IDisplayManager impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            return Stub.getDefaultImpl().getDisplayConfiguration();
                        }
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return Bundle.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    // Both parcels are recycled in every case, including when readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Bundle getClientPixelFormat() throws RemoteException {
                String str = "com.drabefen.android.commonapi.IDisplayManager";
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(str);
                    if (!this.remote.transact(2, _data, _reply, 0)) {
                        IDisplayManager impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            return Stub.getDefaultImpl().getClientPixelFormat();
                        }
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        return Bundle.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregister() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.IDisplayManager");
                    if (!this.remote.transact(3, _data, _reply, 0)) {
                        IDisplayManager impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            Stub.getDefaultImpl().unregister();
                            return;
                        }
                    }
                    // There is no payload to read, but this still rethrows any exception the
                    // remote side reported.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Only the first non-null implementation is stored; later calls and null arguments return
         * false and leave the stored value unchanged.
         */
        public static boolean setDefaultImpl(IDisplayManager iDisplayManager) {
            if (DisplayManagerProxy.defaultImpl != null || iDisplayManager == null) {
                return false;
            }
            DisplayManagerProxy.defaultImpl = iDisplayManager;
            return true;
        }

        public static IDisplayManager getDefaultImpl() {
            return DisplayManagerProxy.defaultImpl;
        }
    }

    /**
     * Does nothing: both getters and asBinder return null, and unregister is empty.
     */
    class Default implements IDisplayManager {
        public Bundle getDisplayConfiguration() throws RemoteException {
            return null;
        }

        public Bundle getClientPixelFormat() throws RemoteException {
            return null;
        }

        public void unregister() throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
