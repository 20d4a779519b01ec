// Stand-in for the vendor telephony extension service's callback interface; not the real one.
package com.android.internal.telephony;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Receives the event reports of the "oplus_telephony_ext" service. */
public interface IOplusTelephonyExtCallback extends IInterface {
    void onTelephonyEventReport(int slotId, int eventId, Bundle data) throws RemoteException;

    /** Local binder, as an AIDL stub would be for an in-process caller. */
    abstract class Stub extends Binder implements IOplusTelephonyExtCallback {
        public static final String DESCRIPTOR = "com.android.internal.telephony.IOplusTelephonyExtCallback";

        /**
         * Without an onTransact override, calls from another process reach no method, unlike an
         * AIDL-generated stub.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
