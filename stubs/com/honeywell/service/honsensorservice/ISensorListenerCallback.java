/*
 * Stand-in for the listener interface of the device sensor service (AIDL package
 * com.honeywell.service.honsensorservice, not served), in the form the AIDL compiler gives: the
 * service calls onSensorChanged for each sample of a sensor the listener registered for.
 */
package com.honeywell.service.honsensorservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISensorListenerCallback extends IInterface {

    void onSensorChanged(HonSensorEvent event) throws RemoteException;

    abstract class Stub extends Binder implements ISensorListenerCallback {
        static final String DESCRIPTOR = "com.honeywell.service.honsensorservice.ISensorListenerCallback";
        static final int TRANSACTION_onSensorChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISensorListenerCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISensorListenerCallback) {
                return (ISensorListenerCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            if (code == TRANSACTION_onSensorChanged) {
                data.enforceInterface(DESCRIPTOR);
                onSensorChanged(data.readInt() != 0 ? HonSensorEvent.CREATOR.createFromParcel(data) : null);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISensorListenerCallback {
            private final IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSensorChanged(final HonSensorEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(event != null ? 1 : 0);
                    if (event != null) {
                        event.writeToParcel(data, 0);
                    }
                    mRemote.transact(TRANSACTION_onSensorChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
