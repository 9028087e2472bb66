/*
 * Defines a Binder interface through which a client passes its package name to a service, with a
 * version int on the first call, and receives connection and event-mapping manager interfaces,
 * each tied to a listener binder the client supplies. Stub is the receiving side: onTransact
 * checks the interface token, reads arguments in the order the proxy wrote them, calls the
 * abstract method, and writes a no-exception header before any result binder. The private proxy is
 * the calling side, packing arguments into a Parcel and sending them with the matching code.
 * Default does nothing and returns null from every method.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICommonAPIService extends IInterface {

    void applicationStarted(String packageName, int apiVersion) throws RemoteException;

    void applicationStopping(String packageName) throws RemoteException;

    IConnectionManager getConnectionManager(String packageName, IConnectionListener listener) throws RemoteException;

    IEventMappingManager getEventMappingManager(String packageName, IEventMappingListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ICommonAPIService {

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on this binder
            // returns it and asInterface can skip the proxy in the same process.
            attachInterface(this, "com.drabefen.android.commonapi.ICommonAPIService");
        }

        /**
         * A null binder gives null. A Stub living in this process is returned as is, so calls are
         * plain method calls. Any other binder is wrapped in a proxy that marshals each call
         * through transact.
         */
        public static ICommonAPIService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("com.drabefen.android.commonapi.ICommonAPIService");
            if (iin == null || !(iin instanceof ICommonAPIService)) {
                return new CommonAPIServiceProxy(iBinder);
            }
            return (ICommonAPIService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Transaction codes: 1 is applicationStarted, 2 is applicationStopping, 3 is getConnectionManager, 4 is getEventMappingManager. Codes must match the proxy's.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = "com.drabefen.android.commonapi.ICommonAPIService";
            switch (i) {
                case 1: {
                    // Rejects a parcel whose interface token is not this descriptor before any
                    // argument is read.
                    parcel.enforceInterface(str);
                    String _packageName = parcel.readString();
                    // Reads must follow the proxy's write order exactly: the string first, then
                    // the int.
                    int _apiVersion = parcel.readInt();
                    applicationStarted(_packageName, _apiVersion);
                    // The header must come before any result, because the proxy calls
                    // readException before reading the binder.
                    parcel2.writeNoException();
                    return true;
                }
                case 2: {
                    parcel.enforceInterface(str);
                    String _packageName = parcel.readString();
                    applicationStopping(_packageName);
                    parcel2.writeNoException();
                    return true;
                }
                case 3: {
                    parcel.enforceInterface(str);
                    String _packageName = parcel.readString();
                    // A null binder from the caller becomes a null listener, which is passed on to
                    // getConnectionManager unchanged.
                    IConnectionListener _listener = IConnectionListener.Stub.asInterface(parcel.readStrongBinder());
                    IConnectionManager _result = getConnectionManager(_packageName, _listener);
                    parcel2.writeNoException();
                    // A null manager is written as a null binder, and the proxy's asInterface then
                    // turns it back into null.
                    parcel2.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case 4: {
                    parcel.enforceInterface(str);
                    String _packageName = parcel.readString();
                    IEventMappingListener _listener = IEventMappingListener.Stub.asInterface(parcel.readStrongBinder());
                    IEventMappingManager _result = getEventMappingManager(_packageName, _listener);
                    parcel2.writeNoException();
                    parcel2.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                // For this code the stub replies with the descriptor string only, without checking
                // an interface token.
                case 1598968902:
                    parcel2.writeString(str);
                    return true;
                default:
                    // Codes not handled here go to Binder's own handling; when that returns false,
                    // the caller's transact also returns false.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class CommonAPIServiceProxy implements ICommonAPIService {

            /**
             * Static, so one fallback is shared by every proxy of this interface. It is set only
             * through setDefaultImpl.
             */
            public static ICommonAPIService defaultImpl;
            private IBinder remote;

            CommonAPIServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * Returns the wrapped remote binder, so passing this proxy on in another call sends
             * the original binder, not a new one.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            public void applicationStarted(String packageName, int apiVersion) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.ICommonAPIService");
                    _data.writeString(packageName);
                    _data.writeInt(apiVersion);
                    // transact returns false when the remote did not handle the code. In that
                    // case, if a fallback is set, the call goes to it and the reply is never read.
                    if (!this.remote.transact(1, _data, _reply, 0)) {
                        ICommonAPIService impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            impl.applicationStarted(packageName, apiVersion);
                            return;
                        }
                    }
                    // Rethrows an exception that the receiving side wrote into the reply;
                    // otherwise it consumes the no-exception header.
                    _reply.readException();
                } finally {
                    // Runs on normal return, on the early fallback return and on exceptions, so
                    // both pooled parcels go back every time.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void applicationStopping(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.ICommonAPIService");
                    _data.writeString(packageName);
                    if (!this.remote.transact(2, _data, _reply, 0)) {
                        ICommonAPIService impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            impl.applicationStopping(packageName);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public IConnectionManager getConnectionManager(String packageName, IConnectionListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.ICommonAPIService");
                    _data.writeString(packageName);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(3, _data, _reply, 0)) {
                        ICommonAPIService impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            return impl.getConnectionManager(packageName, listener);
                        }
                    }
                    _reply.readException();
                    // Wraps the returned binder. If the manager lives in this process, the caller
                    // gets that object itself rather than a proxy.
                    return IConnectionManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public IEventMappingManager getEventMappingManager(String packageName, IEventMappingListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.ICommonAPIService");
                    _data.writeString(packageName);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(4, _data, _reply, 0)) {
                        ICommonAPIService impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            return impl.getEventMappingManager(packageName, listener);
                        }
                    }
                    _reply.readException();
                    return IEventMappingManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Only the first non-null implementation is kept: a null argument or any later call
         * returns false and leaves the existing one in place.
         */
        public static boolean setDefaultImpl(ICommonAPIService impl) {
            if (CommonAPIServiceProxy.defaultImpl != null || impl == null) {
                return false;
            }
            CommonAPIServiceProxy.defaultImpl = impl;
            return true;
        }

        public static ICommonAPIService getDefaultImpl() {
            return CommonAPIServiceProxy.defaultImpl;
        }
    }

    class Default implements ICommonAPIService {
        public void applicationStarted(String packageName, int apiVersion) throws RemoteException {
        }

        public void applicationStopping(String packageName) throws RemoteException {
        }

        public IConnectionManager getConnectionManager(String packageName, IConnectionListener listener) throws RemoteException {
            return null;
        }

        public IEventMappingManager getEventMappingManager(String packageName, IEventMappingListener listener) throws RemoteException {
            return null;
        }

        /**
         * Because asBinder is null, a proxy that writes this object as a listener sends a null
         * binder.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
