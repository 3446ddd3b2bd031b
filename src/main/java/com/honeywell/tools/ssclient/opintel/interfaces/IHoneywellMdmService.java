/*
 * Defines a Binder interface with one call, adding a package to or removing it from a battery
 * optimization whitelist, along with the usual Stub/Proxy pair. A client turns an IBinder into the
 * interface through Stub.asInterface: in the same process it gets the local object, and otherwise
 * it gets a Proxy. The Proxy packs the arguments into a Parcel and sends the call, and
 * Stub.onTransact unpacks them in the same order and replies with a boolean.
 */
package com.honeywell.tools.ssclient.opintel.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import timber.log.Timber;

/**
 * The interface supported/provided by the Honeywell MDM Binder service.
 */
public interface IHoneywellMdmService extends IInterface
{

    abstract class Stub extends Binder implements IHoneywellMdmService
    {
        /**
         * Written as an interface token by the Proxy and checked by the Stub; both sides must use
         * the same string for the call to be accepted.
         */
        private static final String DESCRIPTOR = "com.honeywell.android.mdm.service.IHoneywellMdmService";

        /**
         * IBinder.FIRST_CALL_TRANSACTION is 1, so this transaction code is 54, used by both the
         * Proxy and the Stub.
         */
        static final int TRANSACTION_setBatteryOptimizationsModesWhitelist = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_descriptor = IBinder.INTERFACE_TRANSACTION;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHoneywellMdmService asInterface(final IBinder iBinder){
            IHoneywellMdmService hwMDMService = null;
            if (iBinder != null) {
                // Returns the object attached with attachInterface only when that object is in
                // this process; a null binder skips the lookup and the method returns null.
                final IInterface qiInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if(qiInterface instanceof IHoneywellMdmService) {
                    hwMDMService = (IHoneywellMdmService) qiInterface;
                }
                else {
                    // Any other binder, whether remote or of another type, gets wrapped so that
                    // its calls go through transact.
                    hwMDMService = new Stub.Proxy(iBinder);
                }
            }
            return hwMDMService;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            boolean bReturn = false;
            switch(code)
            {
                // Answers the interface query by returning the descriptor, so the remote side can
                // confirm which interface this binder implements.
                case TRANSACTION_descriptor:
                    reply.writeString(DESCRIPTOR);
                    bReturn = true;
                    break;
                case TRANSACTION_setBatteryOptimizationsModesWhitelist:
                    Timber.d("MDMService setBatteryOptimizationsModesWhitelist Case");
                    // Rejects a Parcel whose token does not match DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the arguments in the order the Proxy writes them, string then int,
                    // with a nonzero int meaning true; e.g. bAdd=true is sent as 1 and read back
                    // as true.
                    boolean result = setBatteryOptimizationsModesWhitelist(data.readString(), data.readInt() != 0);
                    // Writes the no-exception header first, because the Proxy calls readException
                    // before it reads the result int.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    bReturn = true;
                    break;
                default:
                    Timber.d("MDMService Default Case");
                    // Passes unknown codes to Binder so that the standard system transactions
                    // still work.
                    bReturn = super.onTransact(code, data, reply, flags);
                    break;
            }
            return bReturn;
        }
        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IHoneywellMdmService
        {
            private final IBinder mRemote;

            Proxy(final IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean setBatteryOptimizationsModesWhitelist(String packageName, boolean bAdd) throws RemoteException {
                // Both Parcels come from the shared pool and go back in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    Timber.d("Enter setBatteryOptimizationsModesWhitelist");
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(bAdd ? 1 : 0);
                    // Flag 0 makes this a blocking two-way call, so _reply is filled in before the
                    // next line runs.
                    mRemote.transact(TRANSACTION_setBatteryOptimizationsModesWhitelist, _data, _reply, 0);
                    // Throws again in this process any exception the service wrote into the reply,
                    // before the result is read.
                    _reply.readException();
                    boolean result = _reply.readInt() != 0;
                    Timber.d("Exit setBatteryOptimizationsModesWhitelist");
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Battery whitelist options for the include package.
     * @param packageName the package to be included in the whitelist
     * @param bAdd true to add, false to remove
     */
    boolean setBatteryOptimizationsModesWhitelist(final String packageName, final boolean bAdd) throws RemoteException;

}
