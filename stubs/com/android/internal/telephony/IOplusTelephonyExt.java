// Stand-in for the vendor telephony extension service's binder interface; not the real one.
package com.android.internal.telephony;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The calls that the app makes on the "oplus_telephony_ext" service. */
public interface IOplusTelephonyExt extends IInterface {
    void registerCallback(String pkgName, IOplusTelephonyExtCallback callback) throws RemoteException;

    void unRegisterCallback(IOplusTelephonyExtCallback callback) throws RemoteException;

    Bundle requestForTelephonyEvent(int slotId, int eventId, Bundle data) throws RemoteException;

    IBinder getRemoteMessenger() throws RemoteException;

    void setNrModeChangedAllow(boolean allow) throws RemoteException;

    boolean getNrModeChangedAllow() throws RemoteException;

    Bundle getNrModeChangedEvent() throws RemoteException;

    void setSupSlotSaSupport(boolean enable) throws RemoteException;

    boolean getSupSlotSaSupport() throws RemoteException;

    boolean canSupSlotSaSupport() throws RemoteException;

    int getCardType(int phoneId) throws RemoteException;

    /** Local binder: asInterface hands back the object itself, no parcel transact. */
    abstract class Stub extends Binder implements IOplusTelephonyExt {
        public static final String DESCRIPTOR = "com.android.internal.telephony.IOplusTelephonyExt";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, unlike an AIDL-generated stub, which
         * wraps it in a proxy.
         */
        public static IOplusTelephonyExt asInterface(IBinder binder) {
            return binder == null ? null : (IOplusTelephonyExt) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
