/*
 * Binder plumbing for a single-method callback that carries a boolean across processes.
 * PATestCallbackStub receives transaction code 1 and calls onCallback, and its private proxy sends
 * that same transaction to a remote stub.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PATestCallback extends IInterface {
    void onCallback(boolean z) throws RemoteException;

    /**
     * Subclasses implement onCallback. The constructor registers this object under the descriptor,
     * so asInterface in the same process returns it directly instead of a proxy.
     */
    public static abstract class PATestCallbackStub extends Binder implements PATestCallback {
        public PATestCallbackStub() {
            attachInterface(this, "com.oplus.engineernetwork.rf.rftoolkit.IPATestCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Code 1 is the outcome written by the proxy below; other codes go to Binder.
            if (i == 1) {
                parcel.enforceInterface("com.oplus.engineernetwork.rf.rftoolkit.IPATestCallback");
                // The boolean travels as an int: the proxy writes 1 or 0, and any nonzero value
                // reads back as true.
                onCallback(parcel.readInt() != 0);
                parcel2.writeNoException();
                return true;
            }
            return super.onTransact(i, parcel, parcel2, i2);
        }

        /**
         * Returns null for a null binder. It returns the local object when the binder is in this
         * process and implements the interface, and otherwise a new proxy wrapping it.
         */
        public static PATestCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.engineernetwork.rf.rftoolkit.IPATestCallback");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof PATestCallback)) ? new PATestCallbackProxy(iBinder) : (PATestCallback) queryLocalInterface;
        }

        private static class PATestCallbackProxy implements PATestCallback {
            private IBinder remote;

            PATestCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onCallback(boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.engineernetwork.rf.rftoolkit.IPATestCallback");
                    obtain.writeInt(z ? 1 : 0);
                    // With flags 0 the call blocks until the remote side replies. readException
                    // rethrows any exception written by the remote stub, and the finally recycles
                    // both parcels in every case.
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
