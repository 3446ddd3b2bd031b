/*
 * Stand-in for the interface of the device sensor service (AIDL package
 * com.honeywell.service.honsensorservice, not served), in the form the AIDL compiler gives:
 * RegisterSensor(sensor type, rate, listener) has the service send that sensor's samples to the
 * listener. standins.honsensor.HonSensorService implements it.
 */
package com.honeywell.service.honsensorservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISensorServiceInterface extends IInterface {

    void RegisterSensor(int sensorType, long rate, ISensorListenerCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISensorServiceInterface {
        static final String DESCRIPTOR = "com.honeywell.service.honsensorservice.ISensorServiceInterface";
        static final int TRANSACTION_RegisterSensor = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISensorServiceInterface asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISensorServiceInterface) {
                return (ISensorServiceInterface) local;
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
            if (code == TRANSACTION_RegisterSensor) {
                data.enforceInterface(DESCRIPTOR);
                int sensorType = data.readInt();
                long rate = data.readLong();
                RegisterSensor(sensorType, rate, ISensorListenerCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISensorServiceInterface {
            private final IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void RegisterSensor(final int sensorType, final long rate, final ISensorListenerCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sensorType);
                    data.writeLong(rate);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_RegisterSensor, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
