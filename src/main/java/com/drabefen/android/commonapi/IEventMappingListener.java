/*
 * Carries two notifications, each with an optional Bundle, from one process to a listener object
 * in another over Binder. Stub.asInterface gives the local Stub when the binder is in this process
 * and an EventMappingListenerProxy otherwise. Each proxy method writes the interface token, a
 * presence flag and the Bundle, then calls transact with that method's code; the Stub's onTransact
 * reverses those steps and calls the matching method on the subclass. A shared defaultImpl, set
 * once through setDefaultImpl, takes the call instead when the remote side does not handle the
 * code, and Default ignores both notifications.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEventMappingListener extends IInterface {

    void onEventConfigurationChanged(Bundle bundle) throws RemoteException;

    void onEventMappingChanged(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IEventMappingListener {

        public Stub() {
            attachInterface(this, "com.drabefen.android.commonapi.IEventMappingListener");
        }

        public static IEventMappingListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("com.drabefen.android.commonapi.IEventMappingListener");
            // Any binder that is not a local IEventMappingListener, including one from another
            // process, is wrapped in a proxy that parcels each call.
            if (iin == null || !(iin instanceof IEventMappingListener)) {
                return new EventMappingListenerProxy(iBinder);
            }
            return (IEventMappingListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Transaction codes: 1 is onEventConfigurationChanged, 2 is onEventMappingChanged. Codes must match the proxy's.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = "com.drabefen.android.commonapi.IEventMappingListener";
            switch (i) {
                case 1: {
                    parcel.enforceInterface(str);
                    // A leading int says whether a Bundle follows: 0 delivers null and reads
                    // nothing more, anything else rebuilds the Bundle from the rest of the parcel.
                    Bundle _bundle = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
                    onEventConfigurationChanged(_bundle);
                    parcel2.writeNoException();
                    return true;
                }
                case 2: {
                    parcel.enforceInterface(str);
                    // Same layout as code 1, so the proxy must write the flag before the Bundle
                    // for both methods.
                    Bundle _bundle = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
                    onEventMappingChanged(_bundle);
                    parcel2.writeNoException();
                    return true;
                }
                case 1598968902:
                    // Answers with the descriptor alone and checks no token, so any caller can
                    // learn which interface this binder serves.
                    parcel2.writeString(str);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class EventMappingListenerProxy implements IEventMappingListener {

            /**
             * Static, so one fallback serves every proxy of this interface in the process.
             */
            public static IEventMappingListener defaultImpl;
            private IBinder remote;

            EventMappingListenerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onEventConfigurationChanged(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.IEventMappingListener");
                    // A null bundle is sent as just the flag 0, which the stub turns back into
                    // null.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.remote.transact(1, _data, _reply, 0)) {
                        IEventMappingListener impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            // The fallback gets the caller's original Bundle, not a copy read back
                            // from the parcel.
                            impl.onEventConfigurationChanged(bundle);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    // Both parcels are recycled on every exit, including the early fallback
                    // return.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onEventMappingChanged(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drabefen.android.commonapi.IEventMappingListener");
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.remote.transact(2, _data, _reply, 0)) {
                        IEventMappingListener impl = Stub.getDefaultImpl();
                        if (impl != null) {
                            impl.onEventMappingChanged(bundle);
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

        public static boolean setDefaultImpl(IEventMappingListener impl) {
            // The first non-null listener wins; a second call or a null argument returns false and
            // changes nothing.
            if (EventMappingListenerProxy.defaultImpl != null || impl == null) {
                return false;
            }
            EventMappingListenerProxy.defaultImpl = impl;
            return true;
        }

        public static IEventMappingListener getDefaultImpl() {
            return EventMappingListenerProxy.defaultImpl;
        }
    }

    class Default implements IEventMappingListener {
        public void onEventConfigurationChanged(Bundle bundle) throws RemoteException {
        }

        public void onEventMappingChanged(Bundle bundle) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
